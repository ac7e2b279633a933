package com.calvetro.shared.jobs;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.FileListVariable;

/**
 * Starter of the preprocessing-only pipelines: the FASTQ files that the preprocessing modules
 * read from its INPUT_FILES.
 */
public class PreprocessingPipelineStarter extends WorkflowStartupJob {

	public static final String JOB_NAME = "Preprocessing Pipeline";
	public static final String JOB_ID = "preprocessing_pipeline";

	public static final String INPUT_FILES = "INPUT_FILES";

	/** The no-argument form takes single-end reads. */
	public PreprocessingPipelineStarter() {
		this(false);
	}

	/** With forPairEnd the FASTQ list holds one "read1,read2" line per pair. */
	public PreprocessingPipelineStarter(boolean forPairEnd) {
		this(JOB_ID, JOB_NAME, forPairEnd);
		jobDesc.setDesc("Input files of the preprocessing pipeline.");
	}

	protected PreprocessingPipelineStarter(String jobId, String jobName, boolean forPairEnd) {
		super(jobId, jobName);
		((FileListVariable) getVariable(INPUT_FILES)).setIsPairedFiles(forPairEnd);
	}

	@Override
	protected void createInputs() {
		super.createInputs();
		VariableDescriptor varFastq = VariableDescriptor.createDescriptorFor(INPUT_FILES,
				VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
		varFastq.isRequired = true;
		varFastq.setVariableName("FASTQ");
		varFastq.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		varFastq.addAcceptedFileFormat("FASTQ", false, true);
		jobDesc.addVariable(varFastq);
	}
}
