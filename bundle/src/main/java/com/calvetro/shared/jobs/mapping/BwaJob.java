/*
 * Declares the BWA job's inputs, outputs and options into jobDesc, a rule tying the index prefix
 * to the build choice, and the bash it emits. That bash is an index step followed by a parallel
 * mapping step per input. generateCommand reads the variables back by the same constant names, so
 * the names must stay in step.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Maps read pairs to a reference with BWA-MEM. With INPUT_INDEX_CHOICE checked the index is
 * built from the reference FASTA into the output folder under INPUT_INDEX_PREFIX; unchecked, the
 * FASTA path is the prefix of an existing index. Each pair gives a sorted and indexed BAM in the
 * output folder, listed in OUTPUT_FILES.
 */
public class BwaJob extends ISWFJob {

	public static final String JOB_NAME = "BWA";
	public static final String JOB_ID = "bwa";

	/**
	 * SharedCatalog's template mappings feed the previous task's OUTPUT_FILES into this
	 * INPUT_FILES by these same strings.
	 */
	public static final String INPUT_FILES = "INPUT_FILES";
	public static final String INPUT_INDEX_FASTA_FILE = "INPUT_INDEX_FASTA_FILE";
	public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
	public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
	public static final String OUTPUT_FILES = "OUTPUT_FILES";

	public BwaJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Maps read pairs to a reference with BWA-MEM and writes one sorted, indexed BAM per pair.");
	}

	@Override
	protected void createInputs() {
		VariableDescriptor var = VariableDescriptor.FileList(INPUT_FILES, VariableRole.Input);
		var.isRequired = true;
		var.setVariableName("FASTQ Pairs");
		var.addAcceptedFileFormat("FASTQ", true, true);
		jobDesc.addVariable(var);

		var = VariableDescriptor.File(INPUT_INDEX_FASTA_FILE, VariableRole.Input);
		var.isRequired = true;
		var.setVariableName("Reference FASTA");
		var.setHelpMsg("The reference; when no index is built, the prefix of its existing BWA index.");
		jobDesc.addVariable(var);
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor var = VariableDescriptor.Files(OUTPUT_FILES, VariableRole.Output);
		var.setVariableName("BAM Files");
		jobDesc.addVariable(var);
	}

	@Override
	protected void createOptions() {
		VariableDescriptor var = VariableDescriptor.Checked(INPUT_INDEX_CHOICE, VariableRole.Option);
		var.setVariableName("Build Index");
		var.setHelpMsg("Build the BWA index of the reference FASTA before mapping.");
		jobDesc.addVariable(var);

		var = VariableDescriptor.String(INPUT_INDEX_PREFIX, VariableRole.Option);
		var.setVariableName("Index Prefix");
		var.setHelpMsg("File name prefix of the index built in the output folder.");
		// With the default, bwa index writes its files under ${outputFolder}/db, such as db.bwt.
		var.setDefaultValue("db");
		var.setIsFileName(true);
		jobDesc.addVariable(var);
	}

	@Override
	protected void createRules() {
		// The prefix option is enabled only while Build Index is true; the Else branch of the
		// command never reads it.
		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True,
				VariablesRule.Action.Enable, true);
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		String bwa = "bwa";
		String samtools = "samtools";
		JobVariable fasta = getVariable(INPUT_INDEX_FASTA_FILE);
		// Named after the first file of each pair: with base name reads_1 the BAM is
		// ${outputFolder}/reads_1.bam.
		String bam = "${outputFolder}/${inputFile1BaseName}.bam";

		// Both branches assign bwaIndex, and this step must come before the mapping step, which
		// reads it.
		builder.append(BashHelper.If(BashConditions.True(getVariable(INPUT_INDEX_CHOICE)))
				.Then(BashHelper.assign("bwaIndex", "${outputFolder}/" + getVariable(INPUT_INDEX_PREFIX).$()) + "\n"
						+ BashHelper.command_withTrack(fasta.$(),
								bwa + " index -p \"${bwaIndex}\" \"" + fasta.$() + "\"", "bwa index"))
				.Else(BashHelper.assign("bwaIndex", fasta.$())));
		// ${_inputFile2:+...} passes the second file only when it is non-empty, so single files
		// map as single-end. samtools index runs only when the sort, the pipeline's last command,
		// succeeds.
		builder.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FILES),
				BashHelper.arrayAdd(getVariable(OUTPUT_FILES), bam), "bwa mem",
				bwa + " mem \"${bwaIndex}\" \"${_inputFile1}\" ${_inputFile2:+\"${_inputFile2}\"} | " + samtools
						+ " sort -o \"" + bam + "\" - && " + samtools + " index \"" + bam + "\""));
	}
}
