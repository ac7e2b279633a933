/*
 * Builds a workflow job whose bash command runs an AUGUSTUS hints pipeline on RNA-Seq reads with
 * BLAT, even though protein, repeat and EST keys are declared. The create* overrides register
 * descriptors in jobDesc: genome, a species list read from a tab-separated resource, a pair-end
 * flag, one or two FASTQ files, an internal BAM placeholder, and option descriptors for startalign
 * and align2hints. generateCommand appends the script that getBlatCmd assembles. That script maps
 * reads, filters and sorts PSL alignments, and derives intron hints. It then builds exon-exon
 * sequences, remaps reads to them and writes intron and exon hint GFF files. Data passes between
 * blocks through files in ${outputFolder} and the shell variables reads and pairOpt, so the blocks
 * must keep their concatenated order.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.JobVariable;

import java.util.List;

public class AugustusHintsProteinJob extends ISWFJob {
	/**
	 * Both values are passed to the ISWFJob constructor together with two flags.
	 */
	public final static String JOB_ID = "augustus_hints";
	public final static String JOB_NAME = "Augustus Hints Protein";

	///////////////////////////////////////////
	/// input variables //////
	///////////////////////////////////////////
	public final static String INPUT_FASTQ_FILE1 = "INPUT_FASTQ_FILE1";
	public final static String INPUT_FASTQ_FILE2 = "INPUT_FASTQ_FILE2";
	public final static String INPUT_FASTQ_PAIR = "INPUT_FASTQ_PAIR";
	public final static String INPUT_FASTQ_MAPPER = "INPUT_FASTQ_MAPPER";

	public final static String INPUT_PROTEIN_FILES = "INPUT_PROTEIN_FILES";
	public final static String INPUT_PROTEIN_ALIGNER = "INPUT_PROTEIN_ALIGNER";

	public final static String INPUT_REPEAT_FILES = "INPUT_REPEAT_FILES";

	public final static String INPUT_EST_FILES = "INPUT_EST_FILES";

	/**
	 * Keys under which createInputs registers descriptors; runRNASeq and getBlatCmd read the same
	 * keys back through getVariable.
	 */
	public final static String INPUT_SPECIES = "INPUT_SPECIES";
	public final static String INPUT_GENOME = "INPUT_GENOME";
	public final static String INPUT_HINTS_METHOD = "INPUT_HINTS_METHOD";
	public final static String OPTION_HINTS_METHOD_RNASEQ = "RNASeq";
	public final static String OPTION_MAPPER_BLAT = "BLAT";
	///////////////////////////////////////////
	/// internal variables //////
	///////////////////////////////////////////
	public final static String INT_BAM_FILE = "INT_BAM_FILE";

	///////////////////////////////////////////
	/// Options //////
	///////////////////////////////////////////

	///////////////////////////////////////////
	/// StartAlign Option variables //////
	///////////////////////////////////////////
	public final static String STARTALIGN_CPU = "STARTALIGN_CPU";
	/**
	 * Each STARTALIGN_ key names a descriptor built in createOptionsStartAlign and tagged with the
	 * startalign sub-program.
	 */
	public final static String STARTALIGN_LIST = "STARTALIGN_LIST";
	public final static String STARTALIGN_MAXINTRONLEN = "STARTALIGN_MAXINTRONLEN";
	public final static String STARTALIGN_REG = "STARTALIGN_REG";
	public final static String STARTALIGN_OFFSET = "STARTALIGN_OFFSET";
	public final static String STARTALIGN_PRG = "STARTALIGN_PRG";
	public final static String STARTALIGN_POS = "STARTALIGN_POS";
	///////////////////////////////////////////
	/// Align2hints Option variables //////
	///////////////////////////////////////////
	public final static String ALIGN2HINTS_CDSTARTCUTOFF = "ALIGN2HINTS_CDSTARTCUTOFF";
	/**
	 * Each ALIGN2HINTS_ key names a descriptor built in createOptionsAlign2Hints and tagged with
	 * the align2hints sub-program.
	 */
	public final static String ALIGN2HINTS_MAXINTRONLEN = "ALIGN2HINTS_MAXINTRONLEN";
	public final static String ALIGN2HINTS_MININTRONLEN = "ALIGN2HINTS_MININTRONLEN";
	public final static String ALIGN2HINTS_PRIORITY = "ALIGN2HINTS_PRIORITY";

	public final static String ALIGN2HINTS_PRG = "ALIGN2HINTS_PRG";
	public final static String ALIGN2HINTS_SOURCE = "ALIGN2HINTS_SOURCE";
	/**
	 * Sub-program names attached with setSubProgName to every option created in the two option
	 * builders.
	 */
	private final static String PROGRAM_STARTALIGN = "startalign";
	private final static String PROGRAM_ALIG2NHINTS = "align2hints";

	public AugustusHintsProteinJob() {
		super(JOB_ID, JOB_NAME, true, false);
		// The text goes on jobDesc, the same descriptor object the create* methods add variables
		// to.
		jobDesc.setDesc(
				"AUGUSTUS hints: AUGUSTUS may also incorporate hints on the gene structure coming from extrinsic sources such as EST, MS/MS, protein alignments and syntenic genomic alignments.");
	}

	@Override
	protected void createInputs() {
		// One local reference is reused, so each descriptor must reach jobDesc.addVariable before
		// the next createDescriptorFor overwrites it.
		VariableDescriptor inputVar;
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_GENOME, VariableDescriptor.VariableType.File,
				VariableDescriptor.VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input Genome File");
		inputVar.setHelpMsg("Input Genome File");
		jobDesc.addVariable(inputVar);
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableDescriptor.VariableType.SelectionList,
				VariableDescriptor.VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Species name");
		// The cast holds because the descriptor was created with the SelectionList type; the list
		// is filled before the descriptor is added.
		loadSupportedSpecies((SelectionListVariableDescriptor) inputVar);
		inputVar.setHelpMsg("Species name");
		jobDesc.addVariable(inputVar);

		CheckedVariableDescriptor isPairEnd = VariableDescriptor.Checked(INPUT_FASTQ_PAIR,
				VariableDescriptor.VariableRole.Input);
		isPairEnd.setVariableName("Pair End mode");
		isPairEnd.setHelpMsg("FASTQ file is pair-end. if not selected then input is single-end");
		jobDesc.addVariable(isPairEnd);

		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE1, VariableDescriptor.VariableType.File,
				VariableDescriptor.VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input FASTQ");
		inputVar.setHelpMsg("Input FASTQ File");
		jobDesc.addVariable(inputVar);

		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE2, VariableDescriptor.VariableType.File,
				VariableDescriptor.VariableRole.Input);
		// Marked required like the first file, but the script reads it only inside the pair-end
		// branch, and createRules ties its enabling to the True condition of the pair-end flag.
		inputVar.isRequired = true;
		inputVar.setVariableName("Input FASTQ 2");
		inputVar.setHelpMsg("Input FASTQ File 2, in case of pair end");
		jobDesc.addVariable(inputVar);
	}

	/**
	 * Reads the species resource of the augustus job line by line. Lines starting with # are
	 * skipped. Every other line needs at least two tab-separated fields: the first becomes the
	 * option value, and the second is passed as first argument and, with " Species" appended, as
	 * third. Example: value A, tab, label B gives addOptionValue("B", "A", "B Species"). A line
	 * without a tab, including an empty one, yields one field, so tokens[1] throws
	 * ArrayIndexOutOfBoundsException. Fields after the second are ignored.
	 */
	private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies) {
		List<String> text = loadJobResource("augustus", "species");
		for (String line : text) {
			if (line.startsWith("#"))
				continue;
			String tokens[] = line.split("\t");
			String optionValue = tokens[0];
			varSpecies.addOptionValue(tokens[1], optionValue, tokens[1] + " Species");
		}
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor intVar;
		// Declared with the Internal role rather than Input or Option; runRNASeq fetches it by
		// INT_BAM_FILE.
		intVar = VariableDescriptor.createDescriptorFor(INT_BAM_FILE, VariableDescriptor.VariableType.File,
				VariableDescriptor.VariableRole.Internal);
		intVar.setVariableName("tmp bam");
		jobDesc.addVariable(intVar);

	}

	@Override
	protected void createOptions() {
		createOptionsStartAlign();
		createOptionsAlign2Hints();

	}

	private void createOptionsStartAlign() {
		IntVariableDescriptor intVar;

		// Every option follows the same steps: create with the Option role, name it, set a string
		// default, set the command-line flag, tag the sub-program, then add it to jobDesc.
		intVar = VariableDescriptor.Int(STARTALIGN_CPU, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("startAlign: Specifies the maximum number of CPUs that can be used during.");
		intVar.setDefaultValue("1");
		intVar.setCommandParamater("--CPU");
		intVar.setSubProgName(PROGRAM_STARTALIGN);
		jobDesc.addVariable(intVar);

		FileVariableDescriptor fileVar;

		fileVar = VariableDescriptor.File(STARTALIGN_LIST, VariableDescriptor.VariableRole.Option);
		fileVar.setVariableName("startAlign: Contains contig and protein ID. Format: contigID proteinID");
		fileVar.setCommandParamater("--list");
		fileVar.setSubProgName(PROGRAM_STARTALIGN);
		jobDesc.addVariable(fileVar);

		intVar = VariableDescriptor.Int(STARTALIGN_MAXINTRONLEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName(
				"startAlign: Exonerate option: Alignments with longer gaps are discarded (default 30000).");
		intVar.setDefaultValue("30000");
		intVar.setCommandParamater("--maxintronlen");
		intVar.setSubProgName(PROGRAM_STARTALIGN);
		jobDesc.addVariable(intVar);

		CheckedVariableDescriptor checkedVar;

		checkedVar = VariableDescriptor.Checked(STARTALIGN_REG, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("startAlign: Use region parts and not whole sequences.");
		checkedVar.setDefaultValue(true);
		checkedVar.setCommandParamater("--reg");
		checkedVar.setSubProgName(PROGRAM_STARTALIGN);
		jobDesc.addVariable(checkedVar);

		intVar = VariableDescriptor.Int(STARTALIGN_OFFSET, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("startAlign: This may bp are added before and after cutout coordinates.");
		intVar.setDefaultValue("0");
		intVar.setCommandParamater("--offset");
		intVar.setSubProgName(PROGRAM_STARTALIGN);
		jobDesc.addVariable(intVar);

		SelectionListVariableDescriptor selectVar;
		selectVar = VariableDescriptor.SelectionList(STARTALIGN_PRG, VariableDescriptor.VariableRole.Option);
		selectVar.setVariableName("startAlign: Alignment program to call.");
		selectVar.addOptionValue("align prog1", "prg1", "prg1");
		selectVar.addOptionValue("align prog2", "prg2", "prg2");
		selectVar.setSubProgName(PROGRAM_STARTALIGN);
		jobDesc.addVariable(selectVar);

		fileVar = VariableDescriptor.File(STARTALIGN_POS, VariableDescriptor.VariableRole.Option);
		fileVar.setVariableName(
				"startAlign: Contains information on conting and genome sequences. \nFormat: contigID nr_of_prots_mapped start end strand chrID.");
		fileVar.setCommandParamater("--pos");
		fileVar.setSubProgName(PROGRAM_STARTALIGN);
		jobDesc.addVariable(fileVar);

	}

	private void createOptionsAlign2Hints() {
		IntVariableDescriptor intVar;

		// Defaults for align2hints are a 15 bp CDSpart cutoff, intron lengths between 41 and
		// 350000, priority 4 and source P.
		intVar = VariableDescriptor.Int(ALIGN2HINTS_CDSTARTCUTOFF, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("align2hints: This may bp are cut off of each CDSpart hint w.r.t. the cds.");
		intVar.setDefaultValue("15");
		intVar.setCommandParamater("--CDSpart_cutoff");
		intVar.setSubProgName(PROGRAM_ALIG2NHINTS);
		jobDesc.addVariable(intVar);

		intVar = VariableDescriptor.Int(ALIGN2HINTS_MAXINTRONLEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("align2hints: Alignments with longer gaps are discarded.");
		intVar.setDefaultValue("350000");
		intVar.setCommandParamater("--maxintronlen");
		intVar.setSubProgName(PROGRAM_ALIG2NHINTS);
		jobDesc.addVariable(intVar);

		intVar = VariableDescriptor.Int(ALIGN2HINTS_MININTRONLEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("align2hints: Alignments with gaps shorter than this and longer than maxgaplen are discarded.");
		intVar.setDefaultValue("41");
		intVar.setCommandParamater("--minintronlen");
		intVar.setSubProgName(PROGRAM_ALIG2NHINTS);
		jobDesc.addVariable(intVar);
		

		intVar = VariableDescriptor.Int(ALIGN2HINTS_PRIORITY, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("align2hints: Priority of hint group.");
		intVar.setDefaultValue("4");
		intVar.setCommandParamater("--priority");
		intVar.setSubProgName(PROGRAM_ALIG2NHINTS);
		jobDesc.addVariable(intVar);

		SelectionListVariableDescriptor selectVar;
		selectVar = VariableDescriptor.SelectionList(ALIGN2HINTS_PRG, VariableDescriptor.VariableRole.Option);
		selectVar.setVariableName("align2hints: Alignment program of input file.");
		selectVar.addOptionValue("align prog1", "prg1", "prg1");
		selectVar.addOptionValue("align prog2", "prg2", "prg2");
		// Index 0 preselects the first entry, whose value is prg1.
		selectVar.setDefaultIndexValue(0);
		selectVar.setSubProgName(PROGRAM_ALIG2NHINTS);
		jobDesc.addVariable(selectVar);

		StringVariableDescriptor stringVar;

		stringVar = VariableDescriptor.String(ALIGN2HINTS_SOURCE, VariableDescriptor.VariableRole.Option);
		stringVar.setVariableName("align2hints: Source idetifier");
		stringVar.setDefaultValue("P");
		stringVar.setCommandParamater("--source");
		stringVar.setSubProgName(PROGRAM_ALIG2NHINTS);
		jobDesc.addVariable(stringVar);

	}

	@Override
	protected void createRules() {
		// Three rules are keyed on the pair-end checkbox. FASTQ_FILE1 gets an Enable rule for both
		// the False and the True condition, and FASTQ_FILE2 gets one for True only, with a
		// different last flag.
		VariablesRule rule;
		rule = new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1),
				VariablesRule.Condition.False, VariablesRule.Action.Enable, false);
		rule = new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1),
				VariablesRule.Condition.True, VariablesRule.Action.Enable, false);
		rule = new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE2),
				VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// The command is always the BLAT RNA-Seq pipeline; INPUT_HINTS_METHOD is not consulted
		// here.
		runRNASeq(builder);
	}

	private void runRNASeq(StringBuilder builder) {
		final String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
		JobVariable genomeFile = getVariable(INPUT_GENOME);
		JobVariable speciesName = getVariable(INPUT_SPECIES);
		JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
		JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
		JobVariable bamVariable = getVariable(INT_BAM_FILE);
		// step1 : fastq to psl + filter mapping mismatches
		builder.append(getBlatCmd());
	}

	/**
	 * Returns the whole pipeline as one string of four command_withTrack blocks, in execution
	 * order: blat Mapping, hints, blat mapping and hints. Later blocks read files that earlier
	 * ones wrote in ${outputFolder}, and the third block reuses ${reads} set in the first.
	 */
	private String getBlatCmd() {
		final String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
		// blat is taken from the user bin path, while the perl scripts, augustus and aln2wig come
		// from Constants.PIPELINE_AUGUSTUS_EXE.
		JobVariable genomeFile = getVariable(INPUT_GENOME);
		JobVariable speciesName = getVariable(INPUT_SPECIES);
		JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
		JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
		// The option strings for the four scripts are spliced in verbatim. They follow
		// blat2hints.pl, filterPSL.pl --uniq in the third block and map.psl with no separating
		// space, so any non-empty value must begin with one.
		final String optionsBlat2Hints = getOptionParameters("BLAT2HINTS_");
		final String optionsFilterPsl = getOptionParameters("FILTERPSL_");
		final String optionsIntron2Exec = getOptionParameters("INTRON2EXEX_");
		final String optionsPslMap = getOptionParameters("PSLMAP_");

		// The first block sets reads to FASTQ 1, or in pair-end mode concatenates both files into
		// reads.fastq and uses that. It aligns the reads to the genome with blat (step size 5,
		// identity at least 92). filterPSL.pl --uniq then filters the result; in pair-end mode
		// rows are first sorted on column 10, the query name, so a name's alignments are adjacent
		// for --paired. The closing double sort orders by target name, then start: sorting
		// (chr2,500),(chr1,900),(chr1,100) numerically on column 16 and then stably on 14 gives
		// (chr1,100),(chr1,900),(chr2,500).
		String cmd = "";
		{
			// The hints block turns output.fs.psl into intron hints with blat2hints.pl. It runs
			// augustus with --introns=on, keeping the full prediction in aug.prelim.gff and only
			// lines with a tab-delimited intron field in aug.introns.gff. Both sets merge into
			// unique seqname:start-end keys, so a row chr1 src intron 1200 1450 becomes
			// chr1:1200-1450. intron2exex.pl builds exex.fa and map.psl from that list and the
			// genome.
			cmd += BashHelper.command_withTrack(
					genomeFile.$(), st(BashHelper.assign("reads", fastq1.$()))
							+ BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
									.Then(st("cat " + fastq1.$() + " " + fastq2.$() + " > ${outputFolder}/reads.fastq")
											+ st(BashHelper.assign("reads", "${outputFolder}/reads.fastq")))
							+ st(getUserManager().getBinPath() + "/blat -noHead -stepSize=5 -minIdentity=92  "
							+ genomeFile.$() + " ${reads} ${outputFolder}/output.psl")

							+ BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
									.Then("cat  ${outputFolder}/output.psl | sort -k 10,10 | perl " + Constants.PIPELINE_AUGUSTUS_EXE
											+ "/scripts/filterPSL.pl --uniq   --paired " + optionsFilterPsl
											+ " > ${outputFolder}/output.f.psl")
									.Else("cat  ${outputFolder}/output.psl | perl " + Constants.PIPELINE_AUGUSTUS_EXE
											+ "/scripts/filterPSL.pl --uniq " + optionsFilterPsl
											+ " > ${outputFolder}/output.f.psl ")
							+ st("cat  ${outputFolder}//output.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/output.fs.psl"),
					"blat Mapping")
					+ BashHelper.command_withTrack("${outputFolder}/output.fs.psl",
							st("perl " + Constants.PIPELINE_AUGUSTUS_EXE + "/scripts/blat2hints.pl" + optionsBlat2Hints
									+ " --in=${outputFolder}//output.fs.psl --out=${outputFolder}/output.hints.introns.gff")

									+ st(Constants.PIPELINE_AUGUSTUS_EXE + "/bin/augustus --species=" + speciesName.$()
											+ " --introns=on " + genomeFile.$()
											+ " | tee ${outputFolder}/aug.prelim.gff | grep -P \"\\tintron\\t\" > ${outputFolder}/aug.introns.gff")

									+ st("cat  ${outputFolder}/output.hints.introns.gff  ${outputFolder}/aug.introns.gff | perl -ne '@_ = split; print \"@_[0]:@_[3]-@_[4]\\n\";' | sort -u > ${outputFolder}/introns.lst")

									+ st("perl " + Constants.PIPELINE_AUGUSTUS_EXE
											+ "/scripts/intron2exex.pl --introns=${outputFolder}/introns.lst --seq="
											+ genomeFile.$() + " --exex=${outputFolder}/exex.fa --map=${outputFolder}/map.psl"
											+ optionsIntron2Exec),
							"hints");

			// This block aligns the reads against exex.fa (identity 93, score 60) and passes the
			// hits through map.psl with pslMap.pl into spliced.psl. pairOpt is assigned only in
			// pair-end mode, so an unset $pairOpt expands to nothing in bash. Rows of
			// output.fs.psl whose eighth field, tBaseInsert in PSL, is at most 35 are joined with
			// spliced.psl. A row with 120 inserted target bases is dropped and one with 20 is
			// kept. The joined rows are sorted by query name and filtered again into remap.f.psl.
			cmd += BashHelper.command_withTrack("${outputFolder}/introns.lst",
					st(getUserManager().getBinPath()
							+ "/blat  -noHead -stepSize=5 -minIdentity=93 -minScore=60 ${outputFolder}/exex.fa "
							+ "${reads} ${outputFolder}/exex.blat.psl")
					+ st("perl " + Constants.PIPELINE_AUGUSTUS_EXE
							+ "/scripts/pslMap.pl --in=${outputFolder}/exex.blat.psl --map=${outputFolder}/map.psl --out=${outputFolder}/spliced.psl "
							+ optionsPslMap)
					+ BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
							.Then(BashHelper.assign("pairOpt", " --paired "))
					+ st("cat ${outputFolder}/output.fs.psl | perl -ne '@_ = split; print if ($_[7] <= 35);' | cat /dev/stdin ${outputFolder}/spliced.psl | sort -k 10,10 | perl "
							+ Constants.PIPELINE_AUGUSTUS_EXE + "/scripts/filterPSL.pl --uniq" + optionsFilterPsl
							+ " $pairOpt > ${outputFolder}/remap.f.psl"),
					"blat mapping")
					+ BashHelper.command_withTrack("${outputFolder}/output.fs.psl",
							st("cat  ${outputFolder}/remap.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/remap.fs.psl")

							+ st("perl " + Constants.PIPELINE_AUGUSTUS_EXE + "/scripts/blat2hints.pl" + optionsBlat2Hints
									+ " --in=${outputFolder}/remap.fs.psl --out=${outputFolder}/output.hints.introns.gff")

									+ st(Constants.PIPELINE_AUGUSTUS_EXE
											+ "/bin/aln2wig -f ${outputFolder}/remap.fs.psl > ${outputFolder}/cov.wig")

									+ st("cat ${outputFolder}/cov.wig | perl " + Constants.PIPELINE_AUGUSTUS_EXE
											+ "/scripts/wig2hints.pl --width=10 --margin=10 --minthresh=2 --minscore=4 --prune=0.1 --src=W --type=ep --UCSC=unstranded.track --radius=4.5 --pri=4 --strand=\".\" > ${outputFolder}/output.hints.exons.gff"),
							"hints");
		}
		// The last block sorts remap.f.psl the same way into remap.fs.psl and reruns blat2hints.pl
		// on it, overwriting the first pass's output.hints.introns.gff. It builds coverage with
		// aln2wig into cov.wig, and wig2hints.pl turns that into exon hints with fixed parameters
		// (source W, priority 4).
		return cmd;

	}

}
