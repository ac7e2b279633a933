package com.calvetro.shared.jobs.preprocessing;

/**
 * cutadapt on each file, or on both files of a pair in one run (-p names the second output).
 */
public class PreProcessingCUTADAPTJob extends PreProcessingJob {

	public static final String JOB_ID = "CUTADAPT";
	public static final String JOB_NAME = "CUTADAPT";

	public PreProcessingCUTADAPTJob() {
		super(JOB_ID, JOB_NAME, "Cutadapt finds and removes adapter sequences, primers and other unwanted sequence from the reads.");
	}

	@Override
	protected String outputFile(String base) {
		return inOutputFolder(base, "_cutadapt.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "cutadapt -o \"" + outputFile(base) + "\" " + in;
	}

	@Override
	protected String pairCommand(String in1, String in2, String base1, String base2) {
		return st("cutadapt -o \"" + outputFile(base1) + "\" -p \"" + outputFile(base2) + "\" " + in1 + " " + in2);
	}
}
