package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTA Clipping Histogram: Chart of the lengths of the sequences of FASTA files (written as &lt;name&gt;_clipping.png); the sequences pass on unchanged.
 */
public class FastxtoolkitFastaClippingHistogramJob extends PreProcessingJob {

	public static final String JOB_ID = "fasta_clipping_histogram";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Clipping Histogram";

	public FastxtoolkitFastaClippingHistogramJob() {
		super(JOB_ID, JOB_NAME, "Chart of the lengths of the sequences of FASTA files (written as <name>_clipping.png); the sequences pass on unchanged.");
	}

	@Override
	protected String getInputFormat() {
		return "FASTA";
	}

	@Override
	protected String outputFile(String base) {
		return null;
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "fasta_clipping_histogram.pl " + in + " \"${outputFolder}/" + base + "_clipping.png\"";
	}
}
