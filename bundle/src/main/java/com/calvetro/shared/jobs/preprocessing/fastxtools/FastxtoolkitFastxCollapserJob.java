package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTX Collapser: Collapses identical reads into a single sequence, written as FASTA with the read count in its name.
 */
public class FastxtoolkitFastxCollapserJob extends PreProcessingJob {

	public static final String JOB_ID = "fastx_collapser";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Collapser";

	public FastxtoolkitFastxCollapserJob() {
		super(JOB_ID, JOB_NAME, "Collapses identical reads into a single sequence, written as FASTA with the read count in its name.");
	}

	@Override
	protected String outputFile(String base) {
		return inOutputFolder(base, "_collapsed.fasta");
	}

	@Override
	protected String fileCommand(String in, String base) {
		return "fastx_collapser -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
