/*
 * Runs fastq_to_fasta on each FASTQ file and writes <base>.fasta into the output folder. The file
 * of a pair are each converted on their own through the default pair command.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTQ to FASTA: Converts FASTQ files to FASTA files.
 */
public class FastxtoolkitFastqToFastaJob extends PreProcessingJob {

	public static final String JOB_ID = "fastq_to_fasta";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ to FASTA";

	public FastxtoolkitFastqToFastaJob() {
		super(JOB_ID, JOB_NAME, "Converts FASTQ files to FASTA files.");
	}

	@Override
	protected String outputFile(String base) {
		// The suffix adds only the extension, with no tag, so base reads gives
		// ${outputFolder}/reads.fasta.
		return inOutputFolder(base, ".fasta");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// Command and OUTPUT_FILES item share outputFile, so they always name the same path.
		return "fastq_to_fasta -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
