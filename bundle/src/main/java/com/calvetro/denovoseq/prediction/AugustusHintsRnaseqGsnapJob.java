/*
 * Defines a workflow job that builds a bash script turning RNA-Seq reads into AUGUSTUS hint files.
 * The job takes a genome, an AUGUSTUS species and one or two FASTQ files. The overridden hooks
 * register input, internal and option descriptors on jobDesc; generateCommand then appends the
 * script that getGsnapCmd assembles from those same variables. Option descriptors carry a command
 * parameter and, for most, a "=" separator, so each tool's options can be rendered as one string
 * chosen by ID prefix. Paired or single-end branches are picked inside the script through the
 * INPUT_FASTQ_PAIR checkbox. Stages hand data on through fixed file names in ${outputFolder}, so
 * their order in the concatenated script matters.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.VariablesRule.Action;
import com.calvetro.workflow.VariablesRule.Condition;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.JobVariable;

import java.util.List;

/**
 * Every descriptor registered below is stored on the inherited jobDesc; getVariable and
 * getOptionParameters, which this class calls but does not define, read the registered values back
 * when the script is built.
 */
public class AugustusHintsRnaseqGsnapJob extends ISWFJob {

	/**
	 * JOB_ID and JOB_NAME go to the ISWFJob constructor. The "augustus" resource folder read by
	 * loadSupportedSpecies is named separately and does not depend on these values.
	 */
	public static final String JOB_ID = "augustus_hints";
	public static final String JOB_NAME = "Augustus Hints RNASeq - GSNAP";

	/**
	 * These strings are the keys under which the input descriptors are registered, and getVariable
	 * later looks them up by the same keys, so a value here and its registration must match
	 * exactly.
	 */
	public static final String INPUT_FASTQ_FILE1 = "INPUT_FASTQ_FILE1";
	public static final String INPUT_FASTQ_FILE2 = "INPUT_FASTQ_FILE2";
	public static final String INPUT_FASTQ_PAIR = "INPUT_FASTQ_PAIR";
	public static final String INPUT_FASTQ_MAPPER = "INPUT_FASTQ_MAPPER";

	public static final String INPUT_PROTEIN_FILES = "INPUT_PROTEIN_FILES";
	public static final String INPUT_PROTEIN_ALIGNER = "INPUT_PROTEIN_ALIGNER";

	public static final String INPUT_REPEAT_FILES = "INPUT_REPEAT_FILES";
	public static final String INPUT_EST_FILES = "INPUT_EST_FILES";
	public static final String INPUT_SPECIES = "INPUT_SPECIES";
	public static final String INPUT_GENOME = "INPUT_GENOME";
	
	
	public static final String INPUT_HINTS_METHOD = "INPUT_HINTS_METHOD";
	
	public static final String OPTION_HINTS_METHOD_RNASEQ = "RNASeq";

	public static final String OPTION_MAPPER_BLAT = "BLAT";
	
	public static final String INT_BAM_FILE = "INT_BAM_FILE";
	
	
	
	/**
	 * Not every ID in this group gets a descriptor in createOptionsFilterBam. The script writes
	 * --uniq, --paired and --pairwiseAlignment as literal flags on the filterBam command lines
	 * instead.
	 */
	public static final String FILTERBAM_BEST = "FILTERBAM_BEST";
	public static final String FILTERBAM_NOINTRONS = "FILTERBAM_NOINTRONS";
	public static final String FILTERBAM_PAIRED = "FILTERBAM_PAIRED";
	public static final String FILTERBAM_UNIQ = "FILTERBAM_UNIQ";
	public static final String FILTERBAM_INSERTLIMIT = "FILTERBAM_INSERTLIMIT";
	public static final String FILTERBAM_MAXINTRONLEN = "FILTERBAM_MAXINTRONLEN";
	public static final String FILTERBAM_MAXSORTESTEST = "FILTERBAM_MAXSORTESTEST";
	public static final String FILTERBAM_MINCOVER = "FILTERBAM_MINCOVER";
	public static final String FILTERBAM_MINID = "FILTERBAM_MINID";
	public static final String FILTERBAM_MININTRONLEN = "FILTERBAM_MININTRONLEN";
	public static final String FILTERBAM_UNIQTHRESH = "FILTERBAM_UNIQTHRESH";
	public static final String FILTERBAM_COMMONGENEFILE = "FILTERBAM_COMMONGENEFILE";
	public static final String FILTERBAM_PAIBEDFILE = "FILTERBAM_PAIBEDFILE";
	public static final String FILTERBAM_PAIRWISEALIGNMENTS = "FILTERBAM_PAIRWISEALIGNMENTS";

	
	
	/**
	 * Every ID in this group is registered in createOptionsBam2Hints. The rendered string is
	 * passed unchanged to both bam2hints runs: the first-round run and the run on the joined
	 * alignments.
	 */
	public static final String BAM2HINTS_PRIORITY = "BAM2HINTS_PRIORITY";
	public static final String BAM2HINTS_MAXGAPLEN = "BAM2HINTS_MAXGAPLEN";
	public static final String BAM2HINTS_MININTRONLEN = "BAM2HINTS_MININTRONLEN";
	public static final String BAM2HINTS_MAXINTRONLEN = "BAM2HINTS_MAXINTRONLEN";
	public static final String BAM2HINTS_MINENDBLOCKLEN = "BAM2HINTS_MINENDBLOCKLEN";
	public static final String BAM2HINTS_MAXQGAPLEN = "BAM2HINTS_MAXQGAPLEN";
	public static final String BAM2HINTS_EXONHINTS = "BAM2HINTS_EXONHINTS";
	public static final String BAM2HINTS_EPCUTOFF = "BAM2HINTS_EPCUTOFF";
	public static final String BAM2HINTS_SOURCE = "BAM2HINTS_SOURCE";
	public static final String BAM2HINTS_INTRONSONLY = "BAM2HINTS_INTRONSONLY";
	public static final String BAM2HINTS_NOMULT = "BAM2HINTS_NOMULT";
	public static final String BAM2HINTS_REMOVEREDUNDANT = "BAM2HINTS_REMOVEREDUNDANT";
	public static final String BAM2HINTS_MAXCOVERAGE = "BAM2HINTS_MAXCOVERAGE";
	public static final String BAM2HINTS_SSON = "BAM2HINTS_SSON";
	public static final String BAM2HINTS_TRUNKSS = "BAM2HINTS_TRUNKSS";
	public static final String BAM2HINTS_SCORE = "BAM2HINTS_SCORE";
	public static final String BAM2HINTS_MAXGENELEN = "BAM2HINTS_MAXGENELEN";

	/**
	 * The EXEX spelling matches the "INTRON2EXEX_" prefix used to collect intron2exex.pl options;
	 * the two must stay in step.
	 */
	public static final String INTRON2EXEX_FLANK = "INTRON2EXEX_FLANK";
	
	/**
	 * Every ID in this group is registered in createOptionsWig2Hints. The rendered string feeds
	 * the single wig2hints.pl call at the end of the script.
	 */
	public static final String WIG2HINTS_WIDTH = "WIG2HINTS_WIDTH";
	public static final String WIG2HINTS_MARGIN = "WIG2HINTS_MARGIN";
	public static final String WIG2HINTS_MINTHRES = "WIG2HINTS_MINTHRES";
	public static final String WIG2HINTS_MINSCORE = "WIG2HINTS_MINSCORE";
	public static final String WIG2HINTS_TYPE = "WIG2HINTS_TYPE";
	public static final String WIG2HINTS_PRI = "WIG2HINTS_PRI";
	public static final String WIG2HINTS_RADIUS = "WIG2HINTS_RADIUS";
	public static final String WIG2HINTS_STRAND = "WIG2HINTS_STRAND";
	public static final String WIG2HINTS_PRUNE = "WIG2HINTS_PRUNE";
	public static final String WIG2HINTS_SRC = "WIG2HINTS_SRC";
	public static final String WIG2HINTS_UCSC = "WIG2HINTS_UCSC";
	
	/**
	 * The description text set on jobDesc here does not enter the generated script.
	 */
	public AugustusHintsRnaseqGsnapJob() {
		super(JOB_ID, JOB_NAME, true, false);

		jobDesc
				.setDesc("AUGUSTUS hints: AUGUSTUS may also incorporate hints "
						+ "on the gene structure coming from extrinsic sources such as "
						+ "EST, MS/MS, protein alignments and syntenic genomic alignments.");

	}

	/**
	 * Both FASTQ descriptors are marked required here. Whether FASTQ 2 is enabled is left to the
	 * rules in createRules.
	 */
	@Override
	protected void createInputs() {
		
		// The genome path is used four ways in the script: as the input to gmap_build for the
		// first index, as the sequence AUGUSTUS predicts on, as --seq for intron2exex.pl, and as
		// the tracked path of the first script block.
		VariableDescriptor inputVar=VariableDescriptor.createDescriptorFor(INPUT_GENOME,
				VariableType.File, VariableRole.Input);
		inputVar.isRequired=true;
		inputVar.setVariableName("Input Genome File");
		inputVar.setHelpMsg("Input Genome File");
		jobDesc.addVariable(inputVar);

		// The selected value is the ID from the first column of the species resource. It is
		// spliced into --species= for augustus and also into the second GSNAP index name,
		// ${outputFolder}/<id>_exex, so it must be usable inside a file path.
		inputVar=VariableDescriptor.createDescriptorFor(INPUT_SPECIES,
				VariableType.SelectionList, VariableRole.Input);
		inputVar.isRequired=true;
		inputVar.setVariableName("Species name");
		// The options are filled from the resource before the descriptor is added to jobDesc, so
		// the list is complete when the variable is registered.
		loadSupportedSpecies((SelectionListVariableDescriptor) inputVar);
		inputVar.setHelpMsg("Species name");
		jobDesc.addVariable(inputVar);
		
		
		// This checkbox drives the rules in createRules and every paired/single branch in the
		// generated script.
		CheckedVariableDescriptor isPairEnd = VariableDescriptor.Checked(
				INPUT_FASTQ_PAIR, VariableRole.Input);
		isPairEnd.setVariableName("Pair End mode");
		isPairEnd
				.setHelpMsg("FASTQ file is pair-end. if not selected then input is single-end");
		jobDesc.addVariable(isPairEnd);

		// FASTQ 1 is passed to gsnap in every branch of both mapping rounds.
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE1,
				VariableType.File, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input FASTQ");
		inputVar.setHelpMsg("Input FASTQ File");
		jobDesc.addVariable(inputVar);

		// FASTQ 2 appears only in the Then branches of the paired-end checks, next to FASTQ 1.
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE2,
				VariableType.File, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input FASTQ 2");
		inputVar.setHelpMsg("Input FASTQ File 2, in case of pair end");
		jobDesc.addVariable(inputVar);
		

	}
	
	/**
	 * Each line not starting with "#" must hold at least two tab-separated columns, an ID and then
	 * a name. A blank line or a line without a tab throws ArrayIndexOutOfBoundsException on
	 * tokens[1], which aborts input creation. For example, a line "x<TAB>Y" passes "Y" and "x" as
	 * the first two arguments and "Y Species" as the third.
	 */
	private void loadSupportedSpecies(
			SelectionListVariableDescriptor varSpecies) {

		// Each returned element is one line of the species resource. Every line that is not a "#"
		// comment becomes one selection option.
		final List<String> text = this.loadJobResource("augustus", "species");

		for (String line : text) {
			// Lines starting with "#" are treated as comments in the species resource.
			if (line.startsWith("#"))
				continue;
			// String.split drops trailing empty strings. So "x<TAB>", with nothing after the tab,
			// yields the single token "x" and fails on tokens[1] just like a line without a tab.
			// Any columns after the second are ignored.
			String[] tokens = line.split("\t");
			String optionValue = tokens[0];// ID
			varSpecies.addOptionValue(tokens[1], optionValue, tokens[1]
					+ " Species");// Name

		}

	}

	/**
	 * No output descriptor is registered. The hint files exist only as fixed names inside
	 * ${outputFolder}.
	 */
	@Override
	protected void createOutputs() {
		
		// The generated script writes its BAM files under fixed names in ${outputFolder} rather
		// than through this variable.
		VariableDescriptor intVar=VariableDescriptor.createDescriptorFor(INT_BAM_FILE,
				VariableType.File, VariableRole.Internal);
		intVar.setVariableName("tmp bam");
		jobDesc.addVariable(intVar);

		
	}

	/**
	 * Each of the four groups registers descriptors whose IDs start with its tool's prefix. That
	 * prefix is what later routes each option to the right command line.
	 */
	@Override
	protected void createOptions() {
		
		createOptionsFilterBam();
		createOptionsBam2Hints();
		createOptionsIntron2Exec();
		createOptionsWig2Hints();
		
	}
	
	/**
	 * This group registers only the flank option. Its rendered string, for example --flank=75, is
	 * appended after --map on the intron2exex.pl command line.
	 */
	private void createOptionsIntron2Exec(){
		IntVariableDescriptor intVar;

		// The flank is the length of exon sequence kept on each side of an intron when
		// intron2exex.pl builds exex.fa. With 75, each junction sequence is about 150 bp, which
		// the second gsnap round maps reads to.
		intVar=VariableDescriptor.Int(INTRON2EXEX_FLANK, VariableRole.Option);
		intVar.setVariableName("Intron2Exec: Amount of flanking 'exon' sequence on both sides of the intron.");
		intVar.setDefaultValue("75");
		intVar.setCommandParamater("--flank");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
	}
	
	
	/**
	 * The rendered string from this group goes to both filterBam calls: the first on
	 * ${tmpName}.ss.bam and the second on join_bams.s.bam.
	 */
	private void createOptionsFilterBam(){
		IntVariableDescriptor intVar;
		DoubleVariableDescriptor doubleVar;
		FileVariableDescriptor fileVar;

		// With "=" as separator each option is rendered as name=value, for example --best=0; the
		// other options in these groups follow the same pattern.
		intVar=VariableDescriptor.Int(FILTERBAM_BEST, VariableRole.Option);
		intVar.setVariableName("filterbam: output all best matches that satisfy minId and minCover.");
		intVar.setDefaultValue("0");
		intVar.setCommandParamater("--best");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// This option is an int rather than a checked flag, so it is always rendered with its
		// value, as --noIntrons=0 by default.
		intVar=VariableDescriptor.Int(FILTERBAM_NOINTRONS, VariableRole.Option);
		intVar.setVariableName("filterbam: do not allow longer gaps -for RNA-RNA alignments-.");
		intVar.setDefaultValue("0");
		intVar.setCommandParamater("--noIntrons");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar=VariableDescriptor.Int(FILTERBAM_INSERTLIMIT, VariableRole.Option);
		intVar.setVariableName("filterbam:  maximum assumed size of inserts.");
		intVar.setDefaultValue("10");
		intVar.setCommandParamater("--insertLimit");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// This default is larger than bam2hints --maxintronlen=350000. A pair separated by 400000
		// bp survives this filter, but any alignment gap longer than 350000 bp is then dropped by
		// bam2hints.
		intVar=VariableDescriptor.Int(FILTERBAM_MAXINTRONLEN, VariableRole.Option);
		intVar.setVariableName("filterbam:  maximal separation of paired reads.");
		intVar.setDefaultValue("500000");
		intVar.setCommandParamater("--maxIntronLen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar=VariableDescriptor.Int(FILTERBAM_MAXSORTESTEST, VariableRole.Option);
		intVar.setVariableName("filterbam: maximal sortedness.");
		intVar.setDefaultValue("100000");
		intVar.setCommandParamater("--maxSortesTest");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// Both thresholds are percentages. A 100 bp read aligned over 79 bases fails --minCover=80
		// even at full identity, and a read aligned over all 100 bases with 9 mismatches (91%)
		// fails --minId=92.
		intVar=VariableDescriptor.Int(FILTERBAM_MINCOVER, VariableRole.Option);
		intVar.setVariableName("filterbam: minimal percentage of coverage of the query read");
		intVar.setDefaultValue("80");
		intVar.setCommandParamater("--minCover");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar=VariableDescriptor.Int(FILTERBAM_MINID, VariableRole.Option);
		intVar.setVariableName("filterbam: minimal percentage of identity");
		intVar.setDefaultValue("92");
		intVar.setCommandParamater("--minId");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar=VariableDescriptor.Int(FILTERBAM_MININTRONLEN, VariableRole.Option);
		intVar.setVariableName("filterbam: minimal percentage of identity");
		intVar.setDefaultValue("35");
		intVar.setCommandParamater("--minIntronLen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// This is a fraction, not a percent. With 0.96 and a best alignment scoring 100, the
		// second best must score at most 96 for the read to be treated as unique.
		doubleVar=VariableDescriptor.Double(FILTERBAM_UNIQTHRESH, VariableRole.Option);
		doubleVar.setVariableName("filterbam: threshold % for uniq, second best must be at most this fraction of best");
		doubleVar.setDefaultValue("0.96");
		doubleVar.setCommandParamater("--uniqThresh");
		doubleVar.setCommandParamaterSep("=");
		jobDesc.addVariable(doubleVar);
		
		fileVar=VariableDescriptor.File(FILTERBAM_COMMONGENEFILE, VariableRole.Option);
		fileVar.setVariableName("filterbam: Pfile name in which to write cases where one read maps to several different genes");
		fileVar.setCommandParamater("--commonGeneFile");
		fileVar.setCommandParamaterSep("=");
		jobDesc.addVariable(fileVar);
		
		fileVar=VariableDescriptor.File(FILTERBAM_COMMONGENEFILE, VariableRole.Option);
		fileVar.setVariableName("filterbam: Pfile name in which to write cases where one read maps to several different genes");
		fileVar.setCommandParamater("--commonGeneFile");
		fileVar.setCommandParamaterSep("=");
		jobDesc.addVariable(fileVar);
		
		fileVar=VariableDescriptor.File(FILTERBAM_PAIBEDFILE, VariableRole.Option);
		fileVar.setVariableName("filterbam: file name of pairedness coverage.");
		fileVar.setCommandParamater("--paiBedFile");
		fileVar.setCommandParamaterSep("=");
		jobDesc.addVariable(fileVar);
		
	
	}
	/**
	 * These options shape both bam2hints runs. The first run's output feeds the preliminary
	 * AUGUSTUS prediction, and the second run's output is the final hints.2.introns.gff.
	 */
	private void createOptionsBam2Hints(){
		
		IntVariableDescriptor intVar;
		
		intVar=VariableDescriptor.Int(BAM2HINTS_PRIORITY, VariableRole.Option);
		intVar.setVariableName("bam2hints: Priority of hint group.");
		intVar.setDefaultValue("4");
		intVar.setCommandParamater("--priority");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// Together with --minintronlen=32, the defaults give three gap classes: gaps of at most 14
		// bp are closed, alignments with gaps of 15 to 31 bp are discarded, and gaps from 32 bp up
		// to --maxintronlen=350000 count as introns.
		intVar=VariableDescriptor.Int(BAM2HINTS_MAXGAPLEN, VariableRole.Option);
		intVar.setVariableName("bam2hints: Gap at most this length are simply closed.");
		intVar.setDefaultValue("14");
		intVar.setCommandParamater("--maxgaplen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar=VariableDescriptor.Int(BAM2HINTS_MININTRONLEN, VariableRole.Option);
		intVar.setVariableName("bam2hints: Alignments with gaps shorter than this and longer than maxgaplen are discarded.");
		intVar.setDefaultValue("32");
		intVar.setCommandParamater("--minintronlen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar=VariableDescriptor.Int(BAM2HINTS_MAXINTRONLEN, VariableRole.Option);
		intVar.setVariableName("bam2hints: Alignment with longer gaps are discarded.");
		intVar.setDefaultValue("350000");
		intVar.setCommandParamater("--maxintronlen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// With the default 8, an alignment block at the end of a read shorter than 8 bp is not
		// accepted as a "dangling" exon.
		intVar=VariableDescriptor.Int(BAM2HINTS_MINENDBLOCKLEN, VariableRole.Option);
		intVar.setVariableName("bam2hints: Minimum length of a 'dangling' exon.");
		intVar.setDefaultValue("8");
		intVar.setCommandParamater("--MinEndBlockLen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar=VariableDescriptor.Int(BAM2HINTS_MAXQGAPLEN, VariableRole.Option);
		intVar.setVariableName("bam2hints: Maximum length of gap in query (cDNA).");
		intVar.setDefaultValue("5");
		intVar.setCommandParamater("--maxQgaplen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// This is an int rendered as --exonhints=0, not a flag. With --intronsonly also on by
		// default, bam2hints contributes only intron hints.
		intVar=VariableDescriptor.Int(BAM2HINTS_EXONHINTS, VariableRole.Option);
		intVar.setVariableName("bam2hints: Compute exonpart, exon and splice site hints in addition to intron hints.");
		intVar.setDefaultValue("0");
		intVar.setCommandParamater("--exonhints");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// With the default 10, each exonpart hint loses 10 bp at the end of the alignment, so a 60
		// bp terminal block yields a 50 bp hint.
		intVar=VariableDescriptor.Int(BAM2HINTS_EPCUTOFF, VariableRole.Option);
		intVar.setVariableName("bam2hints: This may bp are cut off of each exonpart hint at end of alignment.");
		intVar.setDefaultValue("10");
		intVar.setCommandParamater("--ep_cutoff");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		
		StringVariableDescriptor stringVar;
		stringVar=VariableDescriptor.String(BAM2HINTS_SOURCE, VariableRole.Option);
		stringVar.setVariableName("bam2hints: Source idetifier");
		stringVar.setDefaultValue("E");
		stringVar.setCommandParamater("--source");
		stringVar.setCommandParamaterSep("=");
		jobDesc.addVariable(stringVar);
		
		CheckedVariableDescriptor checkedVar;
		// Flag options set no separator, so they are passed as a bare switch such as
		// --intronsonly.
		checkedVar=VariableDescriptor.Checked(BAM2HINTS_INTRONSONLY, VariableRole.Option);
		checkedVar.setVariableName("bam2hints: Only retrieve intron hints (e.g. because the exon(part) hints are retrieved by converting to a wig track.");
		// On by default because exonpart hints come from a separate path, bam2wig followed by
		// wig2hints.pl on the coverage track, so bam2hints only has to contribute introns.
		checkedVar.setDefaultValue(true);
		checkedVar.setCommandParamater("--intronsonly");
		jobDesc.addVariable(checkedVar);
		
		checkedVar=VariableDescriptor.Checked(BAM2HINTS_NOMULT, VariableRole.Option);
		checkedVar.setVariableName("bam2hints: Do not summarize multiple identical intron hints to a single one.");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--nomult");
		checkedVar.setCommandParamaterSep("=");
		jobDesc.addVariable(checkedVar);
		
		
		
		checkedVar=VariableDescriptor.Checked(BAM2HINTS_REMOVEREDUNDANT, VariableRole.Option);
		checkedVar.setVariableName("bam2hints: Only keep the strongest hint for a region.");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--remove_redundant");
		jobDesc.addVariable(checkedVar);

		// This caps the hints kept at one position at 2000. The label notes that high values make
		// Augustus slow where thousands of cDNA alignments pile up.
		intVar=VariableDescriptor.Int(BAM2HINTS_MAXCOVERAGE, VariableRole.Option);
		intVar.setVariableName("bam2hints: Maximal number of hints at a given position. A high value causes long running\ntime of AUGUSTUS in regions with thousands of cDNA alignments.");
		intVar.setDefaultValue("2000");
		intVar.setCommandParamater("--maxcoverage");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// Both splice-site options are off by default. As flags they are rendered only when
		// checked.
		checkedVar=VariableDescriptor.Checked(BAM2HINTS_SSON, VariableRole.Option);
		checkedVar.setVariableName("bam2hints: Include splice site (dss, ass) hints in output.");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--ssOn");
		jobDesc.addVariable(checkedVar);
		
		checkedVar=VariableDescriptor.Checked(BAM2HINTS_TRUNKSS, VariableRole.Option);
		checkedVar.setVariableName("bam2hints: Include splice sites hints from the ends of a truncated alignment (contig too short).");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--trunkSS");
		jobDesc.addVariable(checkedVar);
		

		// Whatever number is set here is written into the score column of every hint line
		// bam2hints emits.
		intVar=VariableDescriptor.Int(BAM2HINTS_SCORE, VariableRole.Option);
		intVar.setVariableName("bam2hints: Fill this number in in the score column.");
		intVar.setDefaultValue("0");
		intVar.setCommandParamater("--score");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		
		// This default is larger than --maxintronlen=350000. An alignment spanning 380000 bp is
		// within the gene length limit, but if it holds a single 380000 bp gap it is still
		// discarded for that gap.
		intVar=VariableDescriptor.Int(BAM2HINTS_MAXGENELEN, VariableRole.Option);
		intVar.setVariableName("bam2hints: Alignments of the same clone are considered to be of the same gene if not separated by more than this (400000).\nAlignments that span more than this are ignored, but better filter long introns through alignment program.");
		intVar.setDefaultValue("400000");
		intVar.setCommandParamater("--maxgenelen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		

		
		
		
	}

	
	/**
	 * These options go into the last command of the script, where wig2hints.pl reads the coverage
	 * track on standard input and writes hints.exons.gff.
	 */
	private void createOptionsWig2Hints(){
		
		IntVariableDescriptor intVar;
		
		// Width and margin both default to 10, the same length as the 10 bp hint interval given by
		// the radius default below.
		intVar=VariableDescriptor.Int(WIG2HINTS_WIDTH, VariableRole.Option);
		intVar.setVariableName("wig2hints: Width.");
		intVar.setDefaultValue("10");
		intVar.setCommandParamater("--width");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar=VariableDescriptor.Int(WIG2HINTS_MARGIN, VariableRole.Option);
		intVar.setVariableName("wig2hints: Margin.");
		intVar.setDefaultValue("10");
		intVar.setCommandParamater("--margin");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		DoubleVariableDescriptor doubleVar;
		// Both values work together: an interval is first cut where coverage crosses 2, then kept
		// only if its average score is at least 4. An interval whose coverage stays above 2 but
		// averages 3 is dropped.
		doubleVar=VariableDescriptor.Double(WIG2HINTS_MINTHRES, VariableRole.Option);
		doubleVar.setVariableName("wig2hints: Horizontal cutoff for determining intervals.");
		doubleVar.setDefaultValue("2");
		doubleVar.setCommandParamater("--minthresh");
		doubleVar.setCommandParamaterSep("=");
		jobDesc.addVariable(doubleVar);
		
		doubleVar=VariableDescriptor.Double(WIG2HINTS_MINSCORE, VariableRole.Option);
		doubleVar.setVariableName("wig2hints: Consider only intervals with an average score at least this high.");
		doubleVar.setDefaultValue("4");
		doubleVar.setCommandParamater("--minscore");
		doubleVar.setCommandParamaterSep("=");
		jobDesc.addVariable(doubleVar);
		
		
		StringVariableDescriptor stringVar;
		stringVar=VariableDescriptor.String(WIG2HINTS_TYPE, VariableRole.Option);
		stringVar.setVariableName("wig2hints: Default_ print this in the third column");
		// Together with --src=W below and the bam2hints source E, these labels are matched against
		// the extrinsic config passed to augustus, whose file name lists sources including E and
		// W. A new source label needs a config that knows it.
		stringVar.setDefaultValue("ep");
		stringVar.setCommandParamater("--type");
		stringVar.setCommandParamaterSep("=");
		jobDesc.addVariable(stringVar);
		
		// The default priority 4 equals the bam2hints --priority default, so by default the
		// exonpart hints and the intron hints carry the same priority.
		intVar=VariableDescriptor.Int(WIG2HINTS_PRI, VariableRole.Option);
		intVar.setVariableName("wig2hints: Do not summarize multiple identical intron hints to a single one.");
		intVar.setDefaultValue("4");
		intVar.setCommandParamater("--pri");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		doubleVar=VariableDescriptor.Double(WIG2HINTS_RADIUS, VariableRole.Option);
		// The interval length is 2*radius+1, so the default 4.5 gives hint intervals of 10 bp.
		doubleVar.setVariableName("wig2hints: Length of hint interval is 2*radius+1.");
		doubleVar.setDefaultValue("4.5");
		doubleVar.setCommandParamater("--radius");
		doubleVar.setCommandParamaterSep("=");
		jobDesc.addVariable(doubleVar);
		
		// The default "." leaves the strand column unset, since the coverage track is built
		// without strand information.
		stringVar=VariableDescriptor.String(WIG2HINTS_STRAND, VariableRole.Option);
		stringVar.setVariableName("wig2hints: Print this in the strand column");
		stringVar.setDefaultValue(".");
		stringVar.setCommandParamater("--strand");
		stringVar.setCommandParamaterSep("=");
		jobDesc.addVariable(stringVar);
		
		// With the default 0.1, on an island whose average coverage is 50, boundary areas with
		// coverage below 5 are removed.
		doubleVar=VariableDescriptor.Double(WIG2HINTS_PRUNE, VariableRole.Option);
		doubleVar.setVariableName("wig2hints: Remove boundary areas that have coverage less than f*100% of the average over the island.");
		doubleVar.setDefaultValue("0.1");
		doubleVar.setCommandParamater("--prune");
		doubleVar.setCommandParamaterSep("=");
		jobDesc.addVariable(doubleVar);
		
		
		stringVar=VariableDescriptor.String(WIG2HINTS_SRC, VariableRole.Option);
		stringVar.setVariableName("wig2hints: Print src=s in the last column");
		stringVar.setDefaultValue("W");
		stringVar.setCommandParamater("--src");
		stringVar.setCommandParamaterSep("=");
		jobDesc.addVariable(stringVar);
		
		// The default is a bare file name with no ${outputFolder} prefix, unlike every other file
		// the script names.
		stringVar=VariableDescriptor.String(WIG2HINTS_UCSC, VariableRole.Option);
		stringVar.setVariableName("wig2hints: Filename for track of UCSC genome browser custom track.");
		stringVar.setCommandParamater("--UCSC");
		stringVar.setCommandParamaterSep("=");
		stringVar.setDefaultValue("unstranded.track");
		jobDesc.addVariable(stringVar);
		
		
		
	}

	/**
	 * Each rule ties a target variable to the INPUT_FASTQ_PAIR checkbox through a Condition, an
	 * Action and a boolean argument. The rule objects are created here and not kept in fields of
	 * this class.
	 */
	@Override
	protected void createRules() {
		//FASTQ inputs depend on pair-end mode
		new VariablesRule(getVariable(INPUT_FASTQ_PAIR),
				getVariable(INPUT_FASTQ_FILE1), Condition.False,
				Action.Enable, false);
		new VariablesRule(getVariable(INPUT_FASTQ_PAIR),
				getVariable(INPUT_FASTQ_FILE1), Condition.True,
				Action.Enable, false);
		// In single-end runs FASTQ 2 is never used, since all Else branches in getGsnapCmd pass
		// only FASTQ 1 to gsnap.
		new VariablesRule(getVariable(INPUT_FASTQ_PAIR),
				getVariable(INPUT_FASTQ_FILE2), Condition.True,
				Action.Enable, true);

	}
	
	/**
	 * The whole job is the RNA-Seq hints script. Nothing is added before or after what runRNASeq
	 * appends.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {

		// run RNASeq
		runRNASeq(builder);

	}


	/**
	 * Augustus script for RNASeq
	 * 
	 * @param builder
	 */
	
	private void runRNASeq(final StringBuilder builder) {

		// Extrinsic config files are taken from this directory under the user's bin path.
		final String augustusScriptBasePath = getUserManager().getBinPath()
				+ "augustus_gpro/";
		
		// These values are looked up again in getGsnapCmd, which is where the script actually uses
		// them.
		JobVariable genomeFile = getVariable(INPUT_GENOME);
		JobVariable speciesName = getVariable(INPUT_SPECIES);
		
		JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
		JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
		
		JobVariable bamFiles = getVariable(INT_BAM_FILE);
		
		

		//Step 1 .Mapping to Genoma
		builder.append(getGsnapCmd());
		//Step1 GSNAP Mapping Results File: outputFolder+ "/+tmpname+.sam"
	}
	
	
	/**
	 * Builds the whole bash script as one string and runs two mapping rounds. First, reads are
	 * mapped to the genome with novel splicing, and bam2hints plus a first Augustus run yield
	 * candidate introns. Those introns become exon-exon sequences that the reads are mapped to
	 * again. The second-round hits are lifted back to genome coordinates, merged with the
	 * first-round alignments, and turned into intron hints (hints.2.introns.gff) and
	 * coverage-based exonpart hints (hints.exons.gff).
	 */
	String getGsnapCmd(){
		// No separator is added after getBinPath here, while the samtools and bamtools calls
		// prepend "/". A bin path ending in "/", such as /opt/bin/, therefore gives
		// /opt/bin/augustus_gpro/extrinsic.M.RM.E.W.P.PB.cfg and /opt/bin//samtools, and both
		// resolve.
		final String augustusScriptBasePath = getUserManager().getBinPath()+ "augustus_gpro/";
		// $() yields the script-side reference to the variable's value, which is concatenated
		// straight into the command text.
		JobVariable genomeFile = getVariable(INPUT_GENOME);
		// The species value appears both in augustus --species= and in the second GSNAP index
		// name, ${outputFolder}/<species>_exex, which gmap_build writes and the second gsnap round
		// reads.
		JobVariable speciesName = getVariable(INPUT_SPECIES);
		
		// FASTQ 1 feeds both gsnap rounds. FASTQ 2 is added only in the paired branches.
		JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
		JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
		
		JobVariable bamFiles = getVariable(INT_BAM_FILE);
		
		// Each option string is selected by the prefix of the variable ID, which is why every
		// option constant's value starts with its tool's prefix. Changing a value's prefix moves
		// that option to another tool's command line or drops it.
		String optionsFilterBam=getOptionParameters("FILTERBAM_");
		// The first run writes intron.hints.gff. AUGUSTUS then predicts on the genome with those
		// hints; its output is copied to aug.prelim.gff by tee, and the lines with a tab-delimited
		// "intron" feature are kept in tmp.aug.1.introns.gff.
		String optionsBam2Hints=getOptionParameters("BAM2HINTS_");
		// intron2exex.pl reads introns.lst, built by the perl one-liner from columns 1, 4 and 5 of
		// the AUGUSTUS output and the hints. A GFF line for chr1 from 1000 to 1500 becomes
		// "chr1:1000-1500", and sort -u removes introns found by both sources. The script then
		// writes exex.fa and the coordinate map map.psl.
		String optionsIntron2Exec=getOptionParameters("INTRON2EXEX_");
		// These options are placed before the output redirect, and the wig track reaches
		// wig2hints.pl through the pipe from cat.
		String optionsWig2Hints=getOptionParameters("WIG2HINTS_");

		// Each command_withTrack call takes a path, a script body and a label. From the second
		// block on, the path is the file the previous block produced, so the blocks form a chain
		// in concatenation order. This first block sets tmpName to "reads", so the following files
		// are named reads.sam, reads.bam and so on. It builds ${outputFolder}/genoma_index and
		// maps with --novelsplicing=1, so spliced alignments can reveal introns not yet known.
		String gsnapCmd = BashHelper.command_withTrack(genomeFile.$() ,
				

							st(BashHelper.assign("tmpName", "reads"))
							//Build Genoma
							+st(Constants.PIPELINE_GMAP + "/bin/gmap_build -d ${outputFolder}/genoma_index " + genomeFile.$())
	
							//mapping
							+BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
							.Then(st(Constants.PIPELINE_GMAP + "/bin/gsnap  --nofails --novelsplicing=1 --format=sam -d  ${outputFolder}/genoma_index "+fastq1.$()+" "+fastq2.$()+" >  ${outputFolder}/${tmpName}.sam"))
							.Else(st(Constants.PIPELINE_GMAP + "/bin/gsnap  --nofails --novelsplicing=1 --format=sam -d  ${outputFolder}/genoma_index "+fastq1.$()+" >  ${outputFolder}/${tmpName}.sam"))
							
					, "Gsnap Mapping")
					
					/// SAM to BAM
				+	BashHelper.command_withTrack("${outputFolder}/${tmpName}.sam",						
						st(getUserManager().getBinPath() + "/samtools  view  -bS  -o  ${outputFolder}/${tmpName}.bam  ${outputFolder}/${tmpName}.sam")  	
						+st(getUserManager().getBinPath() + "/samtools  sort -o  ${outputFolder}/${tmpName}.s.bam  ${outputFolder}/${tmpName}.bam")
						+st(getUserManager().getBinPath() + "/samtools  sort -o  ${outputFolder}/${tmpName}.ss.bam  ${outputFolder}/${tmpName}.s.bam")
				, "bam Sorting")
				
				+	BashHelper.command_withTrack("${outputFolder}/${tmpName}.ss.bam",						
							BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
							.Then(st(Constants.PIPELINE_AUGUSTUS_EXE+ "/bin/filterBam --uniq --paired --pairwiseAlignment "+optionsFilterBam+" --in ${outputFolder}/${tmpName}.ss.bam --out ${outputFolder}/${tmpName}.f.bam"))
							.Else(st(Constants.PIPELINE_AUGUSTUS_EXE+ "/bin/filterBam --uniq          --pairwiseAlignment "+optionsFilterBam+" --in ${outputFolder}/${tmpName}.ss.bam --out ${outputFolder}/${tmpName}.f.bam"))
							.toString()
				, "filter alignments")

				+	BashHelper.command_withTrack("${outputFolder}/${tmpName}.f.bam",	
							st(getUserManager().getBinPath() + "/samtools  sort -o  ${outputFolder}/${tmpName}.fs.bam  ${outputFolder}/${tmpName}.f.bam")
							+st(getUserManager().getBinPath() + "/samtools  view -H  ${outputFolder}/${tmpName}.fs.bam  > ${outputFolder}/header.txt")
				, "bam Sorting")
				
				+BashHelper.command_withTrack("${outputFolder}/${tmpName}.fs.bam",
							st(Constants.PIPELINE_AUGUSTUS_EXE+ "/bin/bam2hints "+optionsBam2Hints+" --in=${outputFolder}/${tmpName}.fs.bam --out=${outputFolder}/intron.hints.gff")
							+st(Constants.PIPELINE_AUGUSTUS_EXE+ "/bin/augustus --species="+speciesName.$()+" --extrinsicCfgFile="+augustusScriptBasePath+"extrinsic.M.RM.E.W.P.PB.cfg --alternatives-from-evidence=true --hintsfile=${outputFolder}/intron.hints.gff --allow_hinted_splicesites=atac --introns=on --genemodel=complete "+genomeFile.$()+" > ${outputFolder}/tmp.aug.1.out")
							+st("cat ${outputFolder}/tmp.aug.1.out | tee ${outputFolder}/aug.prelim.gff | grep -P \"\\tintron\\t\" > ${outputFolder}/tmp.aug.1.introns.gff")
							+st("cat ${outputFolder}/tmp.aug.1.out ${outputFolder}/intron.hints.gff  | perl -ne '@array = split(/\\t/, $_);print \"$array[0]:$array[3]-$array[4]\\n\";' | sort -u > ${outputFolder}/introns.lst")
							+st(
									"perl "+
								Constants.PIPELINE_AUGUSTUS_EXE+ "/scripts/intron2exex.pl --introns=${outputFolder}/introns.lst --seq="+genomeFile.$()+" --exex=${outputFolder}/exex.fa --map=${outputFolder}/map.psl "
								+optionsIntron2Exec)
				, "alignments2hints")
				
				
			+BashHelper.command_withTrack("${outputFolder}/exex.fa",
						st(Constants.PIPELINE_GMAP + "/bin/gmap_build -d ${outputFolder}/"+speciesName.$()+"_exex ${outputFolder}/exex.fa")
						
						+BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
						.Then(st(Constants.PIPELINE_GMAP + "/bin/gsnap  --nofails --format=sam -d  ${outputFolder}/"+speciesName.$()+"_exex "+fastq1.$()+" "+fastq2.$()+" >  ${outputFolder}/${tmpName}.2.sam"))
						.Else(st(Constants.PIPELINE_GMAP + "/bin/gsnap  --nofails --format=sam -d  ${outputFolder}/"+speciesName.$()+"_exex "+fastq1.$()+" >  ${outputFolder}/${tmpName}.2.sam"))
						
			, "Gsnap Mapping")
			
		+BashHelper.command_withTrack("${outputFolder}/${tmpName}.2.sam",							
				st("perl "+Constants.PIPELINE_AUGUSTUS_EXE+ "/scripts/samMap.pl  ${outputFolder}/${tmpName}.2.sam ${outputFolder}/map.psl ${outputFolder}/${tmpName}.2.global.sam")
				
				+st(getUserManager().getBinPath() + "/bamtools filter -in ${outputFolder}/${tmpName}.bam -out  ${outputFolder}/${tmpName}.noN.bam -script "+Constants.PIPELINE_AUGUSTUS_EXE+"/auxprogs/auxBamFilters/operation_N_filter.txt")
				+st(
						"cat ${outputFolder}/header.txt ${outputFolder}/${tmpName}.2.global.sam > ${outputFolder}/${tmpName}.2.global.h.sam")
						+st(getUserManager().getBinPath() + "/samtools  view  -bS  -o  ${outputFolder}/${tmpName}.2.global.h.bam  ${outputFolder}/${tmpName}.2.global.h.sam")
						+st(getUserManager().getBinPath() + "/samtools  merge  ${outputFolder}/join_bams.bam  ${outputFolder}/${tmpName}.2.global.h.bam  ${outputFolder}/${tmpName}.noN.bam")
						+st(getUserManager().getBinPath() + "/samtools  sort -o  ${outputFolder}/join_bams.s.bam  ${outputFolder}/join_bams.bam")
						
						+BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
						.Then(st(Constants.PIPELINE_AUGUSTUS_EXE+ "/bin/filterBam --uniq --paired --pairwiseAlignment "+optionsFilterBam+" --in ${outputFolder}/join_bams.s.bam --out ${outputFolder}/join_bams.sf.bam"))
						.Else(st(Constants.PIPELINE_AUGUSTUS_EXE+ "/bin/filterBam --uniq                              "+optionsFilterBam+" --in ${outputFolder}/join_bams.s.bam --out ${outputFolder}/join_bams.sf.bam"))
						
						+st(getUserManager().getBinPath() + "/samtools  sort -o  ${outputFolder}/join_bams.ssf.bam  ${outputFolder}/join_bams.sf.bam")
						// Produce intron hints from the joined alignments
						+st(Constants.PIPELINE_AUGUSTUS_EXE + "/bin/bam2hints "+optionsBam2Hints+" --in=${outputFolder}/join_bams.ssf.bam --out=${outputFolder}/hints.2.introns.gff")
						+st(Constants.PIPELINE_AUGUSTUS_EXE + "/bin/bam2wig ${outputFolder}/join_bams.ssf.bam > ${outputFolder}/join_bams.ssf.wig")
				
				+st("cat ${outputFolder}/join_bams.ssf.wig | "+Constants.PIPELINE_AUGUSTUS_EXE + "/scripts/wig2hints.pl "+optionsWig2Hints+" >  ${outputFolder}/hints.exons.gff")
		, "bam processing");


		// In the last block, samMap.pl uses map.psl to lift the second-round hits from exex.fa
		// back to genome coordinates. header.txt, taken from the filtered first-round BAM, is
		// prepended so that samtools view -bS has the reference lines it needs to write BAM. The
		// result is merged with the first-round reads.bam after the operation_N_filter script,
		// then sorted, filtered and sorted again. That final BAM yields both hints.2.introns.gff
		// and the wig coverage track. No step removes the intermediate files.
		return gsnapCmd;
	}
}
