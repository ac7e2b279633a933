/*
 * Runs fasta_formatter on each FASTA file and writes <base>_formatted.fasta. A pair is processed
 * one file at a time by the base class's default pair command, and the pair's OUTPUT_FILES item is
 * the two formatted paths joined by a comma.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTA Formatter: Rewrites FASTA files with each sequence on a single line.
 */
public class FastxtoolkitFastaFormatterJob extends PreProcessingJob {

	public static final String JOB_ID = "fasta_formatter";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Formatter";

	public FastxtoolkitFastaFormatterJob() {
		super(JOB_ID, JOB_NAME, "Rewrites FASTA files with each sequence on a single line.");
	}

	@Override
	protected String getInputFormat() {
		// The base class builds the input variable's name, help text and accepted file format from
		// this value, so the job asks for FASTA rather than FASTQ.
		return "FASTA";
	}

	@Override
	protected String outputFile(String base) {
		return inOutputFolder(base, "_formatted.fasta");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// The output path is quoted here because it holds ${outputFolder}; in comes already
		// quoted.
		return "fasta_formatter -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
