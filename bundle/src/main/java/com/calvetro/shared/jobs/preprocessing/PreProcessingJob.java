package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Base of the preprocessing tools. INPUT_FILES is a FileList of read files, one file or one
 * "read1,read2" pair a line; OUTPUT_FILES gets one item per input item in the same layout: the
 * output file, or "out1,out2" for a pair. A tool that leaves the reads unchanged (quality reports)
 * passes its input item on. The tool runs once per item, in parallel; a pair runs the pair command.
 */
public abstract class PreProcessingJob extends ISWFJob {

	public static final String INPUT_FILES = "INPUT_FILES";
	public static final String OUTPUT_FILES = "OUTPUT_FILES";

	/** True when the batch item is a pair, i.e. it names a second file. */
	protected static final String IS_PAIR = "[ -n \"${_inputFile2}\" ]";

	protected PreProcessingJob(String jobId, String jobName, String desc) {
		super(jobId, jobName);
		jobDesc.setDesc(desc);
	}

	/** The format of the input files: FASTQ, or FASTA for the FASTA tools. */
	protected String getInputFormat() {
		return "FASTQ";
	}

	@Override
	protected void createInputs() {
		VariableDescriptor inputVar = VariableDescriptor.FileList(INPUT_FILES, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input " + getInputFormat() + " files");
		inputVar.setHelpMsg(getInputFormat() + " files, one a line; a line \"read1,read2\" gives a pair of files.");
		inputVar.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		inputVar.addAcceptedFileFormat(getInputFormat(), false, true);
		jobDesc.addVariable(inputVar);
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor outputVar = VariableDescriptor.FileList(OUTPUT_FILES, VariableRole.Output);
		outputVar.setVariableName("Output files");
		jobDesc.addVariable(outputVar);
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
	}

	/**
	 * The reads file the tool writes for the input whose base name is the reference base, e.g.
	 * ${outputFolder}/${inputFile1BaseName}_trimmed.fastq; null when the reads pass unchanged.
	 */
	protected abstract String outputFile(String base);

	/** The command for one input file (in is a quoted reference to it). */
	protected abstract String fileCommand(String in, String base);

	/** The OUTPUT_FILES item of a single file; null passes the input on. */
	protected String singleOutput(String base) {
		return outputFile(base);
	}

	/** The OUTPUT_FILES item of a pair, "out1,out2"; null passes the input pair on. */
	protected String pairOutput(String base1, String base2) {
		String out1 = outputFile(base1);
		return out1 == null ? null : out1 + "," + outputFile(base2);
	}

	protected String singleCommand(String in, String base) {
		return st(fileCommand(in, base));
	}

	/** By default each file of the pair is processed on its own. */
	protected String pairCommand(String in1, String in2, String base1, String base2) {
		return st(fileCommand(in1, base1)) + st(fileCommand(in2, base2));
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FileListVariable inputFiles = (FileListVariable) getVariable(INPUT_FILES);
		JobVariable outputFiles = getVariable(OUTPUT_FILES);
		String in1 = "\"${_inputFile1}\"";
		String in2 = "\"${_inputFile2}\"";
		String base1 = "${inputFile1BaseName}";
		String base2 = "${inputFile2BaseName}";
		String single = singleOutput(base1);
		String pair = pairOutput(base1, base2);
		// Outputs are collected in the main shell, before the tool runs in the background.
		String preCmd = BashHelper.IF(IS_PAIR,
				BashHelper.arrayAdd(outputFiles, pair == null ? "${_inputFile}" : pair),
				BashHelper.arrayAdd(outputFiles, single == null ? "${_inputFile}" : single));
		String cmd = BashHelper.IF(IS_PAIR, pairCommand(in1, in2, base1, base2), singleCommand(in1, base1));
		builder.append(BashHelper.BatcherParallelSingleton(inputFiles, preCmd, getFriendlyName(), cmd));
	}

	/** ${outputFolder}/&lt;base&gt;&lt;suffix&gt;. */
	protected static String inOutputFolder(String base, String suffix) {
		return "${outputFolder}/" + base + suffix;
	}
}
