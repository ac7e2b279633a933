/*
 * Runs FastqCollapser on each input file and writes <base>_collapsed.fastq into the output folder.
 * A pair is handled by the base class's default pair command, which runs the tool twice, once on
 * each file.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.utils.Constants;

/**
 * Collapses identical reads of each file into one.
 */
public class PreProcessingFastqCollapserJob extends PreProcessingJob {

	public static final String JOB_ID = "FastqCollapser";
	public static final String JOB_NAME = "FastqCollapser";

	public PreProcessingFastqCollapserJob() {
		super(JOB_ID, JOB_NAME, "Collapses identical reads of FASTQ files into a single read.");
	}

	@Override
	protected String outputFile(String base) {
		// For base ${inputFile1BaseName} this gives
		// ${outputFolder}/${inputFile1BaseName}_collapsed.fastq, and the same string becomes the
		// OUTPUT_FILES item.
		return inOutputFolder(base, "_collapsed.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// in arrives already quoted from the base class, so only the output path is quoted here.
		return Constants.PIPELINE_BASE_PATH + "FastqCollapser -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
