/*
 * Writes a per-position nucleotide chart of each read file as <base>_nucleotides.png, with
 * <base>_stats.txt left beside it. outputFile returns null, so singleOutput and pairOutput are
 * null as well, and the base class adds the input item itself, file or "read1,read2", to
 * OUTPUT_FILES unchanged.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;

/**
 * FASTX Nucleotide Distribution: Chart of the nucleotide distribution per read position (written as &lt;name&gt;_nucleotides.png); the reads pass on unchanged.
 */
public class FastxtoolkitFastxNucleotideDistJob extends PreProcessingJob {

	public static final String JOB_ID = "fastx_nucleotide_distribution";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Nucleotide Distribution";

	public FastxtoolkitFastxNucleotideDistJob() {
		super(JOB_ID, JOB_NAME, "Chart of the nucleotide distribution per read position (written as <name>_nucleotides.png); the reads pass on unchanged.");
	}

	@Override
	protected String outputFile(String base) {
		// Null here makes pairOutput null too, since it checks the first file's output.
		return null;
	}

	@Override
	protected String fileCommand(String in, String base) {
		// The chart is drawn from the stats file; && skips the graph step when fastx_quality_stats
		// fails. For base ${inputFile1BaseName} both files are named from
		// ${outputFolder}/${inputFile1BaseName}.
		return "fastx_quality_stats -i " + in + " -o \"${outputFolder}/" + base + "_stats.txt\" && fastx_nucleotide_distribution_graph.sh -i \"${outputFolder}/" + base + "_stats.txt\" -o \"${outputFolder}/" + base + "_nucleotides.png\"";
	}
}
