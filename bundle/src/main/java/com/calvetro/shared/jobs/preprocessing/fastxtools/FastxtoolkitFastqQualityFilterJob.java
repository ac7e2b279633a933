package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTQ Quality Filter: Keeps the reads whose bases have at least quality 20 in 80% of their length.
 */
public class FastxtoolkitFastqQualityFilterJob extends PreProcessingJob {

	public static final String JOB_ID = "fastq_quality_filter";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ Quality Filter";

	public FastxtoolkitFastqQualityFilterJob() {
		super(JOB_ID, JOB_NAME, "Keeps the reads whose bases have at least quality 20 in 80% of their length.");
	}

	@Override
	protected String outputFile(String base) {
		return inOutputFolder(base, "_filtered.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "fastq_quality_filter -q 20 -p 80 -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
