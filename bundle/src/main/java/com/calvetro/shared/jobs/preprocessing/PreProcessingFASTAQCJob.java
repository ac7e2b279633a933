package com.calvetro.shared.jobs.preprocessing;

/**
 * FastQC quality report of each read file, written into the output folder. The reads themselves
 * pass on unchanged, so OUTPUT_FILES holds the input files.
 */
public class PreProcessingFASTAQCJob extends PreProcessingJob {

	public static final String JOB_ID = "FASTQC";
	public static final String JOB_NAME = "FASTQC";

	public PreProcessingFASTAQCJob() {
		super(JOB_ID, JOB_NAME, "FastQC quality control report of high throughput sequence data (FASTQ files).");
	}

	@Override
	protected String outputFile(String base) {
		return null;
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "fastqc -o \"${outputFolder}\" " + in;
	}
}
