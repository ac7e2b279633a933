package com.calvetro.shared.jobs.preprocessing;

/**
 * Trimmomatic in single-end (SE) mode per file or paired-end (PE) mode per pair, with one sliding
 * window quality trimming step. For a pair the paired outputs go on; the reads whose mate was
 * dropped are kept in the *_unpaired.fastq files.
 */
public class PreProcessingTrimmomaticJob extends PreProcessingJob {

	public static final String JOB_ID = "trimmomatic";
	public static final String JOB_NAME = "Trimmomatic";

	private static final String STEPS = " SLIDINGWINDOW:4:20";

	public PreProcessingTrimmomaticJob() {
		super(JOB_ID, JOB_NAME, "Trimmomatic trims and crops Illumina FASTQ data and removes adapters.");
	}

	@Override
	protected String outputFile(String base) {
		return inOutputFolder(base, "_trimmed.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "trimmomatic SE " + in + " \"" + outputFile(base) + "\"" + STEPS;
	}

	@Override
	protected String pairCommand(String in1, String in2, String base1, String base2) {
		return st("trimmomatic PE " + in1 + " " + in2 + " \"" + outputFile(base1) + "\" \""
				+ inOutputFolder(base1, "_unpaired.fastq") + "\" \"" + outputFile(base2) + "\" \""
				+ inOutputFolder(base2, "_unpaired.fastq") + "\"" + STEPS);
	}
}
