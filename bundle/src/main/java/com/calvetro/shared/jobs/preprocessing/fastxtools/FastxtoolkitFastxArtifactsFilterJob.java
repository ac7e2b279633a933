/*
 * Runs fastx_artifacts_filter on each input file and writes <base>_noartifacts.fastq into the
 * output folder. A pair gets two separate runs through the base class's default pair command, and
 * its OUTPUT_FILES item lists both filtered files separated by a comma.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTX Artifacts Filter: Removes artifact reads (reads made of a single nucleotide).
 */
public class FastxtoolkitFastxArtifactsFilterJob extends PreProcessingJob {

	public static final String JOB_ID = "fastx_artifacts_filter";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Artifacts Filter";

	public FastxtoolkitFastxArtifactsFilterJob() {
		super(JOB_ID, JOB_NAME, "Removes artifact reads (reads made of a single nucleotide).");
	}

	@Override
	protected String outputFile(String base) {
		// This non-null path is what OUTPUT_FILES receives, so the filtered reads, not the input,
		// go on to the next job.
		return inOutputFolder(base, "_noartifacts.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// in is quoted by the base class; the output path is quoted here.
		return "fastx_artifacts_filter -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
