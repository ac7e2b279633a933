package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.utils.Constants;

/**
 * Keeps the reads of a pair whose mate is in the other file, so both files hold the same reads in
 * the same order. A single file has no mate file: it passes on unchanged.
 */
public class PreProcessingFastqIntersectJob extends PreProcessingJob {

	public static final String JOB_ID = "FastqIntersect";
	public static final String JOB_NAME = "FastqIntersect";

	public PreProcessingFastqIntersectJob() {
		super(JOB_ID, JOB_NAME, "Keeps the reads present in both files of a pair (\"read1,read2\" lines).");
	}

	@Override
	protected String outputFile(String base) {
		return inOutputFolder(base, "_intersect.fastq");
	}

	@Override
	protected String singleOutput(String base) {
		return null;
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "echo " + in + " has no mate file, passed on unchanged";
	}

	@Override
	protected String pairCommand(String in1, String in2, String base1, String base2) {
		return st(Constants.PIPELINE_BASE_PATH + "FastqIntersect -i " + in1 + " -i2 " + in2 + " -o \""
				+ outputFile(base1) + "\" -o2 \"" + outputFile(base2) + "\"");
	}
}
