package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;

/**
 * FASTX Barcode Splitter: splits the reads of each file by the barcodes at their beginning into
 * &lt;name&gt;_bcsplit_&lt;barcode&gt;.fastq (and ..._unmatched.fastq). Which files appear is known only
 * when the tool has run, so OUTPUT_FILES gets every file written, one a line, after all runs end.
 */
public class FastxtoolkitFastxBarcodeSplitterJob extends PreProcessingJob {

	public static final String JOB_ID = "fastx_barcode_splitter";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Barcode Splitter";
	public static final String BARCODE_FILE = "BARCODE_FILE";

	public FastxtoolkitFastxBarcodeSplitterJob() {
		super(JOB_ID, JOB_NAME, "Splits the reads of FASTQ files by the barcodes given in a barcodes file (one \"name barcode\" a line).");
	}

	@Override
	protected void createInputs() {
		super.createInputs();
		VariableDescriptor barcodes = VariableDescriptor.File(BARCODE_FILE, VariableRole.Input);
		barcodes.isRequired = true;
		barcodes.setVariableName("Barcodes file");
		barcodes.setHelpMsg("Text file with one barcode a line: its name, a blank and the barcode sequence.");
		jobDesc.addVariable(barcodes);
	}

	@Override
	protected String outputFile(String base) {
		return null;
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "fastx_barcode_splitter.pl --bcfile \"" + getVariable(BARCODE_FILE).$() + "\" --bol --prefix \"${outputFolder}/"
				+ base + "_bcsplit_\" --suffix .fastq < " + in;
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FileListVariable inputFiles = (FileListVariable) getVariable(INPUT_FILES);
		String cmd = BashHelper.IF(IS_PAIR,
				pairCommand("\"${_inputFile1}\"", "\"${_inputFile2}\"", "${inputFile1BaseName}", "${inputFile2BaseName}"),
				singleCommand("\"${_inputFile1}\"", "${inputFile1BaseName}"));
		builder.append(BashHelper.BatcherParallelSingleton(inputFiles, "", getFriendlyName(), cmd));
		// Without any split file the pattern stays unexpanded, so the first item is checked to exist.
		builder.append(st("splitFiles=(\"${outputFolder}\"/*_bcsplit_*.fastq)")
				+ st("[ -f \"${splitFiles[0]}\" ] && " + BashHelper.arrayAdd(getVariable(OUTPUT_FILES), "${splitFiles[@]}").trim()));
	}
}
