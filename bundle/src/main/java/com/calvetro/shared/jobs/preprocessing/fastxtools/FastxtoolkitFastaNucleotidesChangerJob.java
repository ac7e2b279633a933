/*
 * Runs fasta_nucleotide_changer on each FASTA file and writes <base>_dna.fasta into the output
 * folder. Each file of a pair is converted separately through the default pair command. Returning
 * FASTA from getInputFormat sets what the input variable accepts.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTA Nucleotides Changer: Converts RNA sequences of FASTA files to DNA (U to T).
 */
public class FastxtoolkitFastaNucleotidesChangerJob extends PreProcessingJob {

	public static final String JOB_ID = "fasta_nucleotide_changer";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Nucleotides Changer";

	public FastxtoolkitFastaNucleotidesChangerJob() {
		super(JOB_ID, JOB_NAME, "Converts RNA sequences of FASTA files to DNA (U to T).");
	}

	@Override
	protected String getInputFormat() {
		// The input variable's label, help text and accepted format all use this value.
		return "FASTA";
	}

	@Override
	protected String outputFile(String base) {
		// For base ${inputFile1BaseName} this gives
		// ${outputFolder}/${inputFile1BaseName}_dna.fasta, which is also what OUTPUT_FILES
		// receives.
		return inOutputFolder(base, "_dna.fasta");
	}

	@Override
	protected String fileCommand(String in, String base) {
		// The -d flag is passed on as it stands; the output path is quoted because it holds
		// ${outputFolder}.
		return "fasta_nucleotide_changer -d -i " + in + " -o \"" + outputFile(base) + "\"";
	}
}
