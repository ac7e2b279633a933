/*
 * Runs fastx_clipper on each input file and writes <base>_clipped.fastq into the output folder.
 * The two files of a pair are clipped separately by the default pair command and listed as
 * "out1,out2".
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTX Clipper: Removes the adapter sequence from the reads.
 */
public class FastxtoolkitFastxClipperJob extends PreProcessingJob {

	public static final String JOB_ID = "fastx_clipper";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Clipper";

	public FastxtoolkitFastxClipperJob() {
		super(JOB_ID, JOB_NAME, "Removes the adapter sequence from the reads.");
	}

	@Override
	protected String outputFile(String base) {
		// For base ${inputFile2BaseName}, the second file of a pair, this gives
		// ${outputFolder}/${inputFile2BaseName}_clipped.fastq.
		return inOutputFolder(base, "_clipped.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// No adapter argument is added; the tool gets only input and output.
		return "fastx_clipper -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
