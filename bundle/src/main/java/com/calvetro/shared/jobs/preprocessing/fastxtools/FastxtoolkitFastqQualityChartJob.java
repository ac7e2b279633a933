package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTQ Quality Chart: Quality score box plot of the reads of FASTQ files (written as &lt;name&gt;_quality.png); the reads pass on unchanged.
 */
public class FastxtoolkitFastqQualityChartJob extends PreProcessingJob {

	public static final String JOB_ID = "fastq_quality_boxplot";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ Quality Chart";

	public FastxtoolkitFastqQualityChartJob() {
		super(JOB_ID, JOB_NAME, "Quality score box plot of the reads of FASTQ files (written as <name>_quality.png); the reads pass on unchanged.");
	}

	@Override
	protected String outputFile(String base) {
		return null;
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "fastx_quality_stats -i " + in + " -o \"${outputFolder}/" + base + "_stats.txt\" && fastq_quality_boxplot_graph.sh -i \"${outputFolder}/" + base + "_stats.txt\" -o \"${outputFolder}/" + base + "_quality.png\"";
	}
}
