package com.calvetro.shared.jobs;

/**
 * Starter of the preprocessing and mapping pipelines: the FASTQ files that the preprocessing
 * modules, and then the mapper, read from its INPUT_FILES.
 */
public class MappingPipelineStarter extends PreprocessingPipelineStarter {

	public static final String JOB_NAME = "Mapping Pipeline";
	public static final String JOB_ID = "mapping_pipeline";

	/** The no-argument form takes single-end reads. */
	public MappingPipelineStarter() {
		this(false);
	}

	public MappingPipelineStarter(boolean forPairEnd) {
		super(JOB_ID, JOB_NAME, forPairEnd);
		jobDesc.setDesc("Input files of the preprocessing and mapping pipeline.");
	}
}
