package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTX Statistics: Quality and nucleotide statistics per read position (written as &lt;name&gt;_stats.txt); the reads pass on unchanged.
 */
public class FastxtoolkitFastxStatisticsJob extends PreProcessingJob {

	public static final String JOB_ID = "fastx_quality_stats";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Statistics";

	public FastxtoolkitFastxStatisticsJob() {
		super(JOB_ID, JOB_NAME, "Quality and nucleotide statistics per read position (written as <name>_stats.txt); the reads pass on unchanged.");
	}

	@Override
	protected String outputFile(String base) {
		return null;
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "fastx_quality_stats -i " + in + " -o \"${outputFolder}/" + base + "_stats.txt\"";
	}
}
