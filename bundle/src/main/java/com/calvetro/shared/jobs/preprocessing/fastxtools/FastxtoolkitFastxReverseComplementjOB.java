/*
 * Runs fastx_reverse_complement on each input file and writes <base>_revcomp.fastq into the output
 * folder. Each file of a pair is processed separately by the default pair command, and the pair's
 * OUTPUT_FILES item is "out1,out2".
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTX Reverse Complement: Writes the reverse complement of each read.
 */
public class FastxtoolkitFastxReverseComplementjOB extends PreProcessingJob {

	public static final String JOB_ID = "fastx_reverse_complement";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Reverse Complement";

	public FastxtoolkitFastxReverseComplementjOB() {
		super(JOB_ID, JOB_NAME, "Writes the reverse complement of each read.");
	}

	@Override
	protected String outputFile(String base) {
		// For base ${inputFile1BaseName} this gives
		// ${outputFolder}/${inputFile1BaseName}_revcomp.fastq.
		return inOutputFolder(base, "_revcomp.fastq");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// The output path is quoted here since it holds ${outputFolder}; in comes quoted from the
		// base class.
		return "fastx_reverse_complement -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
