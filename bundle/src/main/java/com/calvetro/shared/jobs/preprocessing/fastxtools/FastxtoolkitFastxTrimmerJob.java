package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTX Trimmer: Shortens the reads to a given first and last base; at its defaults it keeps the whole read.
 */
public class FastxtoolkitFastxTrimmerJob extends PreProcessingJob {

	public static final String JOB_ID = "fastx_trimmer";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Trimmer";

	public FastxtoolkitFastxTrimmerJob() {
		super(JOB_ID, JOB_NAME, "Shortens the reads to a given first and last base; at its defaults it keeps the whole read.");
	}

	@Override
	protected String outputFile(String base) {
		return inOutputFolder(base, "_trimmed.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "fastx_trimmer -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
