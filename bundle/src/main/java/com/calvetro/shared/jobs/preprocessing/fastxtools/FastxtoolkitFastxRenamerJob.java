/*
 * Runs fastx_renamer on each input file and writes <base>_renamed.fastq into the output folder. A
 * pair gets one run per file through the base class's default pair command.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTX Renamer: Renames the reads to numbers.
 */
public class FastxtoolkitFastxRenamerJob extends PreProcessingJob {

	public static final String JOB_ID = "fastx_renamer";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Renamer";

	public FastxtoolkitFastxRenamerJob() {
		super(JOB_ID, JOB_NAME, "Renames the reads to numbers.");
	}

	@Override
	protected String outputFile(String base) {
		// This path is both the OUTPUT_FILES item and the -o target of the command.
		return inOutputFolder(base, "_renamed.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// -n COUNT is passed to the tool as it stands; in is already quoted.
		return "fastx_renamer -n COUNT -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
