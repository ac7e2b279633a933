/*
 * Builds the bash script for a workflow job that maps RNA-seq reads to a genome with BLAT and
 * turns the alignments into AUGUSTUS intron and exonpart hint files. The overridden hooks register
 * descriptors in jobDesc: inputs for the genome, species, pair-end flag and FASTQ files, one
 * internal variable, and the option groups for each external script. createRules ties the second
 * FASTQ file to the pair-end flag. generateCommand appends the text from getBlatCmd, which is four
 * tracked blocks that run in order. Each block reads files that the previous block wrote under
 * ${outputFolder}, and a shell variable for the reads is shared between blocks.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.JobVariable;

import java.util.List;

/**
 * Job that emits a bash script turning RNA-seq reads into AUGUSTUS intron and exonpart hints
 * through BLAT. Inputs are the genome, the species and one or two FASTQ files. Options for each
 * external script are grouped under one key prefix (BLAT2HINTS_, FILTERPSL_, INTRON2EXEX_,
 * PSLMAP_), and getBlatCmd picks them up by that prefix.
 */
public class AugustusHintsRnaseqBlatJob extends ISWFJob
{
	/**
	 * Identifier and display name passed to the superclass constructor.
	 */
	public static final String JOB_ID = "augustus_hints";
	public static final String JOB_NAME = "Augustus Hints RNASeq - BLAT";
	/**
	 * Keys under which the variables are registered in jobDesc and later fetched with getVariable.
	 * A key must match between registration and lookup, or the lookup finds a different variable
	 * or none.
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
	
	
	/**
	 * Key of the only variable that createOutputs registers. It has the Internal role, not an
	 * output role.
	 */
	public static final String INT_BAM_FILE = "INT_BAM_FILE";
	

	//blat2hints
	public static final String BLAT2HINTS_PRIORITY = "BLAT2HINTS_PRIORITY";
	public static final String BLAT2HINTS_MAXGAPLEN = "BLAT2HINTS_MAXGAPLEN";
	public static final String BLAT2HINTS_MININTRONLEN = "BLAT2HINTS_MININTRONLEN";
	public static final String BLAT2HINTS_MAXINTRONLEN = "BLAT2HINTS_MAXINTRONLEN";
	public static final String BLAT2HINTS_MAXQGAPLEN = "BLAT2HINTS_MAXQGAPLEN";
	public static final String BLAT2HINTS_EPCUTOFF = "BLAT2HINTS_EPCUTOFF";
	public static final String BLAT2HINTS_SOURCE = "BLAT2HINTS_SOURCE";
	public static final String BLAT2HINTS_INTRONSONLY = "BLAT2HINTS_INTRONSONLY";
	public static final String BLAT2HINTS_NOMULT = "BLAT2HINTS_NOMULT";
	public static final String BLAT2HINTS_REMOVEREDUNDANT = "BLAT2HINTS_REMOVEREDUNDANT";
	public static final String BLAT2HINTS_MAXCOVERAGE = "BLAT2HINTS_MAXCOVERAGE";
	public static final String BLAT2HINTS_SSON = "BLAT2HINTS_SSON";
	public static final String BLAT2HINTS_TRUNKSS = "BLAT2HINTS_TRUNKSS";
	public static final String BLAT2HINTS_COLOFFSET = "BLAT2HINTS_COLOFFSET";
	public static final String BLAT2HINTS_SCORE = "BLAT2HINTS_SCORE";
	public static final String BLAT2HINTS_CLONEFILE = "BLAT2HINTS_CLONEFILE";
	public static final String BLAT2HINTS_TERMINUSFILE = "BLAT2HINTS_TERMINUSFILE";
	public static final String BLAT2HINTS_MAXGENELEN = "BLAT2HINTS_MAXGENELEN";
	
	
	//FilterPSL
	public static final String FILTERPSL_PAIRBED = "FILTERPSL_PAIRBED";
	public static final String FILTERPSL_MINID = "FILTERPSL_MINID";
	public static final String FILTERPSL_MINCOVER = "FILTERPSL_MINCOVER";
	public static final String FILTERPSL_UNIQ = "FILTERPSL_UNIQ";
	public static final String FILTERPSL_UNIQTHRESH = "FILTERPSL_UNIQTHRESH";
	public static final String FILTERPSL_BEST = "FILTERPSL_BEST";
	public static final String FILTERPSL_COMMONGENEFILE = "FILTERPSL_COMMONGENEFILE";
	public static final String FILTERPSL_NOINTRONS = "FILTERPSL_NOINTRONS";	
	public static final String FILTERPSL_PAIRED = "FILTERPSL_PAIRED";
	public static final String FILTERPSL_MAXINTRONLEN = "FILTERPSL_MAXINTRONLEN";
	
	
	//Intron2Exec
	public static final String INTRON2EXEX_FLANK = "INTRON2EXEX_FLANK";
	

	//PSLMAP
	public static final String PSLMAP_FILTERUNSPLICED = "PSLMAP_FILTERUNSPLICED";
	public static final String PSLMAP_MINMATCH = "PSLMAP_MINMATCH";
	


	public AugustusHintsRnaseqBlatJob()
	{
		super(JOB_ID, JOB_NAME, true, false);
		jobDesc.setDesc("AUGUSTUS hints: AUGUSTUS may also incorporate hints on the gene structure coming from extrinsic sources such as EST, MS/MS, protein alignments and syntenic genomic alignments.");
	}
	
	@Override
	protected void createInputs()
	{
		
		
		VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_GENOME, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		inputVar.isRequired =true;
		inputVar.setVariableName("Input Genome File");
		inputVar.setHelpMsg("Input Genome File");
		jobDesc.addVariable(inputVar);
		
		
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableDescriptor.VariableType.SelectionList, VariableDescriptor.VariableRole.Input);
		inputVar.isRequired =true;
		inputVar.setVariableName("Species name");
		// Fills the selectable values from the species resource. The chosen value is passed to
		// augustus as --species in step 2 of getBlatCmd.
		loadSupportedSpecies((SelectionListVariableDescriptor)inputVar);
		inputVar.setHelpMsg("Species name");
		jobDesc.addVariable(inputVar);
		
		
		
		// When checked, filterPSL gets --paired in both step 1 and step 3 and the second FASTQ
		// input is enabled. Unchecked means single-end reads.
		CheckedVariableDescriptor isPairEnd = VariableDescriptor.Checked(INPUT_FASTQ_PAIR, VariableDescriptor.VariableRole.Input);
		isPairEnd.setVariableName("Pair End mode");
		isPairEnd.setHelpMsg("FASTQ file is pair-end. if not selected then input is single-end");
		jobDesc.addVariable(isPairEnd);
		
		
		// Step 1 of the script starts the reads shell variable from this file. In single-end mode
		// BLAT maps this file alone.
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE1, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		inputVar.isRequired =true;
		inputVar.setVariableName("Input FASTQ");
		inputVar.setHelpMsg("Input FASTQ File");
		jobDesc.addVariable(inputVar);
		
		// Declared required, but createRules enables this input only when the pair-end flag is
		// true.
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE2, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		inputVar.isRequired =true;
		inputVar.setVariableName("Input FASTQ 2");
		inputVar.setHelpMsg("Input FASTQ File 2, in case of pair end");
		jobDesc.addVariable(inputVar);
		
		
	}



	/**
	 * Each line of the "augustus"/"species" resource that does not start with '#' must hold at
	 * least two tab-separated columns. The first becomes the option value, and the second is shown
	 * as "<second> Species". A blank line or a line without a tab throws
	 * ArrayIndexOutOfBoundsException at tokens[1]. Columns after the second are ignored.
	 */
	private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies)
	{
		
		// Only a '#' in the very first column marks a comment. A line with a space or tab before
		// '#' is parsed as data.
		List<String> text = loadJobResource("augustus", "species");
		for (String line : text)
		{
			if(line.startsWith("#"))
				continue;
			
			// String.split drops trailing empty strings, so a line such as "fly\t" yields one
			// token and also fails at tokens[1].
			String[] tokens = line.split("\t");
			String optionValue = tokens[0];	
			// For the line "fly\tfruit fly", the value is "fly" and the label is "fruit fly
			// Species". Both the first argument and the label come from the second column.
			varSpecies.addOptionValue(tokens[1],optionValue, tokens[1] + " Species");
		}
	}

	
	/**
	 * The hint files are written by the script itself under ${outputFolder}. None of them is
	 * registered here as a variable.
	 */
	@Override
	protected void createOutputs() 
	{
		
		VariableDescriptor intVar;
		
		intVar = VariableDescriptor.createDescriptorFor(INT_BAM_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Internal);
		intVar.setVariableName("tmp bam");
		jobDesc.addVariable(intVar);
		
	}

	
	/**
	 * Each helper registers the options of one external script under that script's key prefix.
	 */
	@Override
	protected void createOptions() 
	{
		// Because options are routed to scripts by key prefix, a new option reaches a script only
		// if its key starts with that script's prefix. The order of these calls does not decide
		// which script receives an option.
		createOptionsBlat2Hints();
		createOptionsFilterPsl();
		createOptionsIntron2Exec();
		createOptionPslMap();
	}

	private void createOptionPslMap()
	{
		CheckedVariableDescriptor checkedVar;
		IntVariableDescriptor intVar;
		// Set by default, so pslMap.pl in step 3 receives --filterunspliced. Per the option text,
		// junction alignments that do not cover an intron in map.psl are then left out of
		// spliced.psl.
		checkedVar = VariableDescriptor.Checked(PSLMAP_FILTERUNSPLICED, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("PslMap: Alignments in in.psl that do not cover an intron in map.psl are not reported in out.psl.");
		checkedVar.setDefaultValue(true);
		checkedVar.setCommandParamater("--filterunspliced");
		jobDesc.addVariable(checkedVar);
		
		// Options that set "=" as separator render as one token, for example --minmatch=60.
		// Checked options set no separator and carry only the flag.
		intVar = VariableDescriptor.Int(PSLMAP_MINMATCH, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("PslMap: Filter out alignments with a number of matches (first column) that is below this.");
		intVar.setDefaultValue("60");
		intVar.setCommandParamater("--minmatch");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
	}

	private void createOptionsFilterPsl()
	{
		FileVariableDescriptor fileVar;
		IntVariableDescriptor intVar;
		CheckedVariableDescriptor checkedVar;
		DoubleVariableDescriptor doubleVar;
		
		// No default value is set, so the user supplies the path for the pairedness coverage file.
		fileVar = VariableDescriptor.File(FILTERPSL_PAIRBED, VariableDescriptor.VariableRole.Option);
		fileVar.setVariableName("FilterPsl: file name of pairedness coverage: a .bed format file in which for each position\nthe number of filtered read pairs is reported that contain the position in or between the reads.");
		fileVar.setCommandParamater("--pairbed");
		fileVar.setCommandParamaterSep("=");
		jobDesc.addVariable(fileVar);
		
		// Step 1 BLAT already runs with -minIdentity=92, so with the default of 20 this filter
		// passes any read that BLAT reported by identity. minCover then decides whether the read
		// is kept.
		intVar = VariableDescriptor.Int(FILTERPSL_MINID, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("FilterPsl: Minimal percentage of identity.");
		intVar.setDefaultValue("20");
		intVar.setCommandParamater("--minId");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// With the default of 80, a 100-base read is kept only if its alignment covers at least 80
		// of its bases, per the option text.
		intVar = VariableDescriptor.Int(FILTERPSL_MINCOVER, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("FilterPsl: Minimal percentage of coverage of the query read.");
		intVar.setDefaultValue("80");
		intVar.setCommandParamater("--minCover");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);

		// Every filterPSL command in getBlatCmd also passes --uniq literally, so unchecking this
		// option does not turn uniqueness filtering off. --paired likewise comes from
		// INPUT_FASTQ_PAIR, not from an option here.
		checkedVar = VariableDescriptor.Checked(FILTERPSL_UNIQ, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("FilterPsl: Take only best match and only, when second best is much worse");
		checkedVar.setDefaultValue(true);
		checkedVar.setCommandParamater("--uniq");
		jobDesc.addVariable(checkedVar);
		
		
		// Per the option text, with 0.96 a read whose best match scores 100 is kept only if its
		// second best scores at most 96.
		doubleVar = VariableDescriptor.Double(FILTERPSL_UNIQTHRESH, VariableDescriptor.VariableRole.Option);
		doubleVar.setVariableName("FilterPsl: Threshold % for uniq, second best must be at most this fraction of best.");
		doubleVar.setDefaultValue("0.96");
		doubleVar.setCommandParamater("--uniqthresh");
		doubleVar.setCommandParamaterSep("=");
		jobDesc.addVariable(doubleVar);
		
		
		// Off by default, so the --uniq filtering described above applies. Per its text, this
		// option would instead output every best match that meets minId and minCover.
		checkedVar = VariableDescriptor.Checked(FILTERPSL_BEST, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("FilterPsl: Output all best matches that satisfy minId and minCover.");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--best");
		jobDesc.addVariable(checkedVar);
	
		
		// No default value. A chosen path names where filterPSL writes reads that map to several
		// different genes.
		fileVar = VariableDescriptor.File(FILTERPSL_COMMONGENEFILE, VariableDescriptor.VariableRole.Option);
		fileVar.setVariableName("FilterPsl: File name in which to write cases where one read maps to several different genes.");
		fileVar.setCommandParamater("--commongenefile");
		fileVar.setCommandParamaterSep("=");
		jobDesc.addVariable(fileVar);
		
		
		// Off by default. The step 1 alignments contain long gaps for introns, and this flag, per
		// its text, would disallow such gaps.
		checkedVar = VariableDescriptor.Checked(FILTERPSL_NOINTRONS, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("FilterPsl: Do not allow longer gaps (for RNA-RNA alignments).");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--nointrons");
		jobDesc.addVariable(checkedVar);
		
		// Renders as --maxintronlen like BLAT2HINTS_MAXINTRONLEN, but the FILTERPSL_ prefix routes
		// it only to filterPSL.pl, where it bounds the separation of paired reads rather than the
		// intron length.
		intVar = VariableDescriptor.Int(FILTERPSL_MAXINTRONLEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("FilterPsl: Maximal separation of paired reads.");
		intVar.setDefaultValue("500000");
		intVar.setCommandParamater("--maxintronlen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
	}

	private void createOptionsIntron2Exec()
	{
		IntVariableDescriptor intVar;
		// With the default of 75, each junction sequence that intron2exex.pl writes to exex.fa
		// carries up to 75 bases from each side of an intron, so up to 150 bases in all.
		intVar = VariableDescriptor.Int(INTRON2EXEX_FLANK, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("Intron2Exec: Amount of flanking 'exon' sequence on both sides of the intron.");
		intVar.setDefaultValue("75");
		intVar.setCommandParamater("--flank");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
	}
	
	private void createOptionsBlat2Hints()
	{
		IntVariableDescriptor intVar;
		// The default of 4 equals the --pri=4 that step 4 hard-codes for wig2hints.pl. Intron
		// hints and coverage-derived exonpart hints therefore share one priority unless this
		// option is changed.
		intVar = VariableDescriptor.Int(BLAT2HINTS_PRIORITY, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("blat2hints: Priority of hint group.");
		intVar.setDefaultValue("4");
		intVar.setCommandParamater("--priority");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		intVar = VariableDescriptor.Int(BLAT2HINTS_MAXGAPLEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("blat2hints: Gap at most this length are simply closed.");
		intVar.setDefaultValue("14");
		intVar.setCommandParamater("--maxgaplen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// With the defaults, blat2hints closes a genome gap of up to 14 bases and discards an
		// alignment with a gap of 15 to 40 bases. A gap of 41 to 350000 bases is taken as an
		// intron. Keep this value above maxgaplen, or the discard band disappears.
		intVar = VariableDescriptor.Int(BLAT2HINTS_MININTRONLEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("blat2hints: Alignments with gaps shorter than this and longer than maxgaplen are discarded.");
		intVar.setDefaultValue("41");
		intVar.setCommandParamater("--minintronlen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		// With the default, an alignment with a gap longer than 350000 bases is discarded. The
		// FILTERPSL_MAXINTRONLEN default of 500000 is a separate limit on paired-read separation.
		intVar = VariableDescriptor.Int(BLAT2HINTS_MAXINTRONLEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("blat2hints: Alignment with longer gaps are discarded.");
		intVar.setDefaultValue("350000");
		intVar.setCommandParamater("--maxintronlen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		
		// Gaps in the read itself are allowed only up to 5 bases by default, which is much tighter
		// than the 14-base closing limit for genome gaps.
		intVar = VariableDescriptor.Int(BLAT2HINTS_MAXQGAPLEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("blat2hints: Maximum length of gap in query (cDNA) sequence.");
		intVar.setDefaultValue("5");
		intVar.setCommandParamater("--maxQgaplen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		
		intVar = VariableDescriptor.Int(BLAT2HINTS_EPCUTOFF, VariableDescriptor.VariableRole.Option);
		// With the default 10, each exonpart hint at an alignment end is shortened by 10 bp.
		intVar.setVariableName("blat2hints: This may bp are cut off of each exonpart hint at end of alignment.");
		intVar.setDefaultValue("10");
		intVar.setCommandParamater("--ep_cutoff");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		
		// The default "E" labels the intron hints. Step 4 hard-codes --src=W for the exonpart
		// hints from wig2hints.pl, so the two hint files can be told apart by their source.
		StringVariableDescriptor stringVar = VariableDescriptor.String(BLAT2HINTS_SOURCE, VariableDescriptor.VariableRole.Option);
		stringVar.setVariableName("blat2hints: Source idetifier");
		stringVar.setDefaultValue("E");
		stringVar.setCommandParamater("--source");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(stringVar);
		
		CheckedVariableDescriptor checkedVar;
		// On by default, so blat2hints.pl writes only intron hints. The exonpart hints come from
		// the aln2wig and wig2hints.pl path in step 4, which matches this option's text.
		checkedVar = VariableDescriptor.Checked(BLAT2HINTS_INTRONSONLY, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("blat2hints: Only retrieve intron hints (e.g. because the exon(part) hints are retrieved by converting to a wig track)");
		checkedVar.setDefaultValue(true);
		checkedVar.setCommandParamater("--intronsonly");
		jobDesc.addVariable(checkedVar);
		
		// Off by default, so identical intron hints seen in several reads are summarized into a
		// single hint.
		checkedVar = VariableDescriptor.Checked(BLAT2HINTS_NOMULT, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("blat2hints: Do not summarize multiple identical intron hints to a single one.");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--nomult");
		jobDesc.addVariable(checkedVar);
		
		checkedVar = VariableDescriptor.Checked(BLAT2HINTS_REMOVEREDUNDANT, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("blat2hints: Only keep the strongest hint for a region.");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--remove_redundant");
		jobDesc.addVariable(checkedVar);
		
		//BLAT2HINTS_MAXCOVERAGE
		intVar = VariableDescriptor.Int(BLAT2HINTS_MAXCOVERAGE, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("blat2hints: Maximal number of hints at a given position.");
		intVar.setDefaultValue("2000");
		intVar.setCommandParamater("--maxcoverage");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		
		checkedVar = VariableDescriptor.Checked(BLAT2HINTS_SSON, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("blat2hints: Include splice site (dss, ass) hints in output.");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--ssOn");
		jobDesc.addVariable(checkedVar);
		
		
		
		checkedVar = VariableDescriptor.Checked(BLAT2HINTS_TRUNKSS, VariableDescriptor.VariableRole.Option);
		checkedVar.setVariableName("blat2hints: Include splice sites hints from the ends of a truncated alignment (contig too short)");
		checkedVar.setDefaultValue(false);
		checkedVar.setCommandParamater("--trunkSS");
		jobDesc.addVariable(checkedVar);
		
	
		// 0 matches what this job feeds blat2hints.pl: files written by blat itself with -noHead.
		intVar = VariableDescriptor.Int(BLAT2HINTS_COLOFFSET, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("blat2hints: Column offset, 0 for direct blat output, 1 for psl format from UCSC database.");
		intVar.setDefaultValue("0");
		intVar.setCommandParamater("--coloffset");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
		DoubleVariableDescriptor doubleVar;
		doubleVar = VariableDescriptor.Double(BLAT2HINTS_SCORE, VariableDescriptor.VariableRole.Option);
		doubleVar.setVariableName("blat2hints: Fill this number in in the score column.");
		doubleVar.setDefaultValue("0");
		doubleVar.setCommandParamater("--score");
		jobDesc.addVariable(doubleVar);
		
		
		FileVariableDescriptor fileVar;
		
		// No default value. Clone grouping uses BLAT2HINTS_MAXGENELEN as the largest distance at
		// which alignments of one clone count as one gene.
		fileVar = VariableDescriptor.File(BLAT2HINTS_CLONEFILE, VariableDescriptor.VariableRole.Option);
		fileVar.setVariableName("blat2hints: Provide a file with clone names so close alignments from the same clone can be groupes.\nAUGUSTUS will try to put those hints into a single transcripts even if different ends of the clones were sequenced");
		fileVar.setCommandParamater("--clonefile");
		fileVar.setCommandParamaterSep("=");
		jobDesc.addVariable(fileVar);
		
		fileVar = VariableDescriptor.File(BLAT2HINTS_TERMINUSFILE, VariableDescriptor.VariableRole.Option);
		fileVar.setVariableName("blat2hints: provide a file with EST terminus information to infer tss/tts hints.\nAUGUSTUS will use tss/tts hints to predict transcription start/termination sites.");
		fileVar.setCommandParamater("--terminusfile");
		fileVar.setCommandParamaterSep("=");
		jobDesc.addVariable(fileVar);
		
		
		// With the default, two alignments of one clone that are more than 400000 bases apart are
		// not treated as the same gene.
		intVar = VariableDescriptor.Int(BLAT2HINTS_MAXGENELEN, VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("blat2hints: Alignments of the same clone are considered to be of the same gene if not separated by more than this.");
		intVar.setDefaultValue("400000");
		intVar.setCommandParamater("--maxgenelen");
		intVar.setCommandParamaterSep("=");
		jobDesc.addVariable(intVar);
		
	}

	@Override
	protected void createRules()
	{
		// FILE1 gets an Enable rule under both the false and the true value of the pair-end flag,
		// so neither mode turns it off.
		new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1), VariablesRule.Condition.False, VariablesRule.Action.Enable, false);
		new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1), VariablesRule.Condition.True, VariablesRule.Action.Enable, false);
		// Ties the second FASTQ input to the pair-end flag, so single-end runs leave it disabled.
		new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE2), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
	}

	

	@Override
	protected void generateCommand(StringBuilder builder) 
	{
		// Appends to whatever the builder already holds. Nothing is cleared first.
		runRNASeq(builder);
	}




	/**
	 * The command consists only of what getBlatCmd returns.
	 */
	private void runRNASeq(StringBuilder builder)
	{
		 
		String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
		
		JobVariable genomeFile = getVariable(INPUT_GENOME);
		JobVariable speciesName = getVariable(INPUT_SPECIES);
		JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
		JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
		JobVariable bamVar  = getVariable(INT_BAM_FILE);
		
		builder.append(getBlatCmd());

	}
	
	/**
	 * Concatenates four tracked blocks: "blat Mapping", "hints", "blat mapping" and "hints". Files
	 * chain through ${outputFolder} as follows: output.psl, output.f.psl, output.fs.psl,
	 * output.hints.introns.gff plus introns.lst, exex.fa plus map.psl, exex.blat.psl, spliced.psl,
	 * remap.f.psl, remap.fs.psl, cov.wig and output.hints.exons.gff. Reordering the blocks would
	 * leave a step reading a file that is not yet written. In each block, the pair "sort -n -k
	 * 16,16" and then "sort -s -k 14,14" orders PSL rows by target name, and within one name by
	 * numeric target start, for example chr1:900 before chr2:500.
	 */
	private String getBlatCmd()
	{
		
		String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
		
		// The genome is the BLAT target in step 1. It is also the input to the preliminary
		// augustus run and the --seq that intron2exex.pl cuts junction sequences from in step 2.
		JobVariable genomeFile = getVariable(INPUT_GENOME);
		// The species is used only in step 2, where augustus predicts genes with --introns=on. The
		// output is saved as aug.prelim.gff, and the lines containing "\tintron\t" are kept in
		// aug.introns.gff.
		JobVariable speciesName = getVariable(INPUT_SPECIES);
		// The script assigns this path to the shell variable reads. That variable feeds both BLAT
		// runs: step 1 against the genome and step 3 against exex.fa.
		JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
		// Read only in pair-end mode. There it is concatenated after FASTQ 1 into
		// ${outputFolder}/reads.fastq, and reads is reassigned to that file, so both BLAT runs see
		// both files.
		JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
		
		
		// Each call gathers the options whose keys start with the given prefix, which is why every
		// option key in this class carries one. blat2hints.pl and the step-3 filterPSL call append
		// these strings with no space before them, so a non-empty result must begin with a space.
		String optionsBlat2Hints = getOptionParameters("BLAT2HINTS_");
		// These options reach both filterPSL.pl calls, and each call also passes --uniq literally.
		// In step 1 pair-end mode, rows are first sorted on PSL column 10, the query name, so
		// alignments of the same read name are adjacent. Step 3 keeps only output.fs.psl rows
		// whose eighth column, the bases inserted in the target, is at most 35. It adds
		// spliced.psl, sorts by query name and filters again. The pairOpt variable holds "
		// --paired " only in pair-end mode and is unset otherwise, so there it expands to nothing.
		String optionsFilterPsl = getOptionParameters("FILTERPSL_");
		// Step 2 builds introns.lst from the blat2hints intron hints and the augustus intron
		// lines. Each line is written as column 1, then ':', column 4, '-' and column 5, for
		// example "chr1:1200-1500", and sort -u keeps one copy of an intron found by both sources.
		// intron2exex.pl then writes the junction sequences to exex.fa and their genome
		// coordinates to map.psl, with these options appended after --map.
		String optionsIntron2Exec = getOptionParameters("INTRON2EXEX_");
		// In step 3, pslMap.pl takes the reads that BLAT aligned to exex.fa with -minIdentity=93
		// and -minScore=60, maps them through map.psl, and writes genome coordinates to
		// spliced.psl. Step 4 sorts remap.f.psl and runs blat2hints.pl again, writing to the same
		// output.hints.introns.gff path as step 2. aln2wig then builds the coverage track cov.wig,
		// from which wig2hints.pl, with hard-coded parameters, writes the exonpart hints.
		String optionsPslMap = getOptionParameters("PSLMAP_");
		
		
		// Step 1: spliced alignment of the reads to the genome (BLAT), then filtering and sorting of the psl file.
		return BashHelper.command_withTrack(genomeFile.$(),
				
				
							st(BashHelper.assign("reads", fastq1.$()))+
							BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR))).Then(st("cat "+fastq1.$()+" "+fastq2.$()+" > ${outputFolder}/reads.fastq")+st(BashHelper.assign("reads", "${outputFolder}/reads.fastq")))+
							st(getUserManager().getBinPath()+"/blat -noHead -stepSize=5 -minIdentity=92  "+genomeFile.$()+" ${reads} ${outputFolder}/output.psl")+
							BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR))).Then( 
									"cat  ${outputFolder}/output.psl | sort -k 10,10 | perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/filterPSL.pl --uniq   --paired "+optionsFilterPsl+" > ${outputFolder}/output.f.psl")
							.Else("cat  ${outputFolder}/output.psl | perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/filterPSL.pl --uniq "+optionsFilterPsl+" > ${outputFolder}/output.f.psl ")
							+
							st("cat  ${outputFolder}//output.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/output.fs.psl")
				
				
				
				, "blat Mapping")+	
		
		// Step 2: intron hints, preliminary gene prediction and exon-exon junction sequences.
		  		BashHelper.command_withTrack("${outputFolder}/output.fs.psl",
		  		
		  		st("perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/blat2hints.pl"+optionsBlat2Hints+" --in=${outputFolder}//output.fs.psl --out=${outputFolder}/output.hints.introns.gff")+
		  		st(Constants.PIPELINE_AUGUSTUS_EXE+"/bin/augustus --species="+speciesName.$()+" --introns=on "+genomeFile.$()+" | tee ${outputFolder}/aug.prelim.gff | grep -P "+"\"\\tintron\\t\" > ${outputFolder}/aug.introns.gff")+
		  		st("cat  ${outputFolder}/output.hints.introns.gff  ${outputFolder}/aug.introns.gff | perl -ne '@_ = split; print \"@_[0]:@_[3]-@_[4]\\n\";' | sort -u > ${outputFolder}/introns.lst")+	
		  		st("perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/intron2exex.pl --introns=${outputFolder}/introns.lst --seq="+genomeFile.$()+" --exex=${outputFolder}/exex.fa --map=${outputFolder}/map.psl"+optionsIntron2Exec)
		  		
		  		
		  		
		  		, "hints")+		
		  
		// Step 3: blat the reads to the exon-exon junctions and map them back to the genome.
          		  		  BashHelper.command_withTrack("${outputFolder}/introns.lst", 
          		  				
          		  				st(getUserManager().getBinPath()+"/blat  -noHead -stepSize=5 -minIdentity=93 -minScore=60 ${outputFolder}/exex.fa ${reads} ${outputFolder}/exex.blat.psl")
          		  				+st("perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/pslMap.pl --in=${outputFolder}/exex.blat.psl --map=${outputFolder}/map.psl --out=${outputFolder}/spliced.psl "+optionsPslMap)
          		  				+BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
          		  					.Then(BashHelper.assign("pairOpt", " --paired "))
		          		  		+st("cat ${outputFolder}/output.fs.psl | perl -ne '@_ = split; print if ($_[7] <= 35);' | cat /dev/stdin ${outputFolder}/spliced.psl | sort -k 10,10 | perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/filterPSL.pl --uniq"+optionsFilterPsl+" $pairOpt > ${outputFolder}/remap.f.psl"),
          		  		"blat mapping")+
          		  		
		// Step 4: include the mapping to exon-exon junctions in the hints and derive exonpart hints from the coverage.
         		  		BashHelper.command_withTrack("${outputFolder}/output.fs.psl", 
         		  				
         		  				st("cat  ${outputFolder}/remap.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/remap.fs.psl")
         		  				+st("perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/blat2hints.pl"+optionsBlat2Hints+" --in=${outputFolder}/remap.fs.psl --out=${outputFolder}/output.hints.introns.gff")
         		  			+st(Constants.PIPELINE_AUGUSTUS_EXE + "/bin/aln2wig -f ${outputFolder}/remap.fs.psl > ${outputFolder}/cov.wig")
         		  			+st("cat ${outputFolder}/cov.wig | perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/wig2hints.pl --width=10 --margin=10 --minthresh=2 --minscore=4 --prune=0.1 --src=W --type=ep --UCSC=unstranded.track --radius=4.5 --pri=4 --strand=\".\" > ${outputFolder}/output.hints.exons.gff")
         		  		
         		  		, "hints");

	}
}
