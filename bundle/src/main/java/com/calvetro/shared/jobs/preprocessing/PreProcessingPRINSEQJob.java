package com.calvetro.shared.jobs.preprocessing;

/**
 * PRINSEQ (prinseq-lite.pl) on each file or pair. The good reads go to &lt;base&gt;_prinseq.fastq, for a
 * pair to &lt;base1&gt;_prinseq_1.fastq and &lt;base1&gt;_prinseq_2.fastq, as prinseq names them.
 */
public class PreProcessingPRINSEQJob extends PreProcessingJob {

	public static final String JOB_ID = "PRINSEQ";
	public static final String JOB_NAME = "PRINSEQ";

	public PreProcessingPRINSEQJob() {
		super(JOB_ID, JOB_NAME, "PRINSEQ filters, reformats and trims the reads of FASTQ files.");
	}

	@Override
	protected String outputFile(String base) {
		return inOutputFolder(base, "_prinseq.fastq");
	}

	@Override
	protected String pairOutput(String base1, String base2) {
		return inOutputFolder(base1, "_prinseq_1.fastq") + "," + inOutputFolder(base1, "_prinseq_2.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "prinseq-lite.pl -fastq " + in + " -out_good \"" + inOutputFolder(base, "_prinseq") + "\"";
	}

	@Override
	protected String pairCommand(String in1, String in2, String base1, String base2) {
		return st("prinseq-lite.pl -fastq " + in1 + " -fastq2 " + in2 + " -out_good \"" + inOutputFolder(base1, "_prinseq") + "\"");
	}
}
