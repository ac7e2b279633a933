/*
 * Runs FastqMidCleaner on each input file and writes <base>_midcleaned.fastq into the output
 * folder. A pair gets one run per file through the base class's default pair command, and its
 * OUTPUT_FILES item becomes "out1,out2".
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.utils.Constants;

/**
 * Removes the multiplex identifier (MID) tags from the reads of each file.
 */
public class PreProcessingFastqMidCleanerJob extends PreProcessingJob {

	public static final String JOB_ID = "FastqMidCleaner";
	public static final String JOB_NAME = "FastqMidCleaner";

	public PreProcessingFastqMidCleanerJob() {
		super(JOB_ID, JOB_NAME, "Removes the MID (multiplex identifier) tags from the reads of FASTQ files.");
	}

	@Override
	protected String outputFile(String base) {
		// Both the command and the OUTPUT_FILES entry read this path, so a change of suffix
		// applies to both.
		return inOutputFolder(base, "_midcleaned.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// The tool path starts with Constants.PIPELINE_BASE_PATH; in is already quoted by the
		// caller.
		return Constants.PIPELINE_BASE_PATH + "FastqMidCleaner -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
