/*
 * Declares an AUGUSTUS hint-generation step for a workflow engine and writes the bash script that
 * turns one kind of evidence into GFF hint files. createInputs fills jobDesc with the genome, the
 * species, the method selector and the evidence files for each method. createRules links their
 * enabled state to the selected method and to the pair-end flag. generateCommand appends four
 * method blocks, each guarded by a shell test, and the RNA-seq block nests four mapper pipelines
 * built by separate helpers that hand files to each other through ${outputFolder}. The option
 * builders register tool flags as descriptors that carry a command-line name and, usually, a
 * separator. The public key constants are the only link between a descriptor's registration, the
 * rules that reference it and the script text that reads it.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

import java.util.List;

import static com.calvetro.utils.Constants.PIPELINE_AUGUSTUS_EXE;
import static com.calvetro.utils.Constants.PIPELINE_GMAP;
import static com.calvetro.workflow.executer.BashConditions.Equal;
import static com.calvetro.workflow.executer.BashConditions.True;
import static com.calvetro.workflow.executer.BashHelper.If;
import static com.calvetro.workflow.executer.BashHelper.assign;
import static com.calvetro.workflow.executer.BashHelper.command_withTrack;

/**
 * A workflow job that writes a bash script producing AUGUSTUS hint files for a genome. The hints
 * come from one of four kinds of evidence: RNA-seq reads, proteins, ESTs or a repeat table. Input
 * descriptors are registered on jobDesc, and generateCommand assembles the shell text.
 */
public class AugustusHintsJob extends ISWFJob {

/**
 * JOB_ID and JOB_NAME are the first two arguments the constructor passes to the superclass.
 */
public static final String JOB_ID = "augustus_hints";
    public static final String JOB_NAME = "Augustus Hints";

    // inputs
    public static final String INPUT_FASTQ_FILE1 = "INPUT_FASTQ_FILE1";
    public static final String INPUT_FASTQ_FILE2 = "INPUT_FASTQ_FILE2";
    public static final String INPUT_FASTQ_PAIR = "INPUT_FASTQ_PAIR";
    public static final String INPUT_FASTQ_MAPPER = "INPUT_FASTQ_MAPPER";
   
    /**
     * Protein evidence keys. createRules enables both only when the method is Proteins, and
     * runProtein reads them as the --prot file and the --prg program.
     */
    public static final String INPUT_PROTEIN_FILES = "INPUT_PROTEIN_FILES";
    public static final String INPUT_PROTEIN_ALIGNER = "INPUT_PROTEIN_ALIGNER";
    
    /**
     * Repeat and EST file keys, enabled by createRules for the Repeats and ESTs methods and read
     * only by runRepeats and runESTS.
     */
    public static final String INPUT_REPEAT_FILES = "INPUT_REPEAT_FILES";
    public static final String INPUT_EST_FILES = "INPUT_EST_FILES";

    /**
     * Species and genome are required, and no rule in createRules targets them. Every method's
     * script uses the genome, and the RNA-seq branches pass the species to augustus.
     */
    public static final String INPUT_SPECIES = "INPUT_SPECIES";
    public static final String INPUT_GENOME = "INPUT_GENOME";
    
    /**
     * The method selector. Its value, obtained with getValue, is compared in the generated shell
     * against the OPTION_HINTS_METHOD_ strings, once per method block.
     */
    public static final String INPUT_HINTS_METHOD = "INPUT_HINTS_METHOD";
    
    /**
     * The hints-method and mapper strings are both the values offered in the selection lists and
     * what createRules and the generated script compare against. Changing one here changes both
     * sides at once.
     */
    public static final String OPTION_HINTS_METHOD_PROTEINS="Proteins";
    public static final String OPTION_HINTS_METHOD_RNASEQ="RNASeq";
    public static final String OPTION_HINTS_METHOD_REPEATS="Repeats";
    public static final String OPTION_HINTS_METHOD_ESTs="ESTs";
    
    /**
     * Mapper choices, tested in runRNASeq against INPUT_FASTQ_MAPPER. BLAT selects getBlatCmd,
     * GSNAP selects getGsnapCmd, TOPHAT/BOWTIE selects getTophatCmd and PacBio selects
     * getPacbioCmd. The slash in TOPHAT/BOWTIE is part of the compared text.
     */
    public static final String OPTION_MAPPER_BLAT="BLAT";
    public static final String OPTION_MAPPER_GSNAP="GSNAP";
    public static final String OPTION_MAPPER_TOPHAT_BOWTIE="TOPHAT/BOWTIE";
    public static final String OPTION_MAPPER_PacBio="PacBio";
    
    /**
     * Protein aligner choices offered by INPUT_PROTEIN_ALIGNER. The chosen string is passed
     * verbatim as --prg to both startAlign.pl and align2hints.pl.
     */
    public static final String OPTION_ALIGNER_exonerate="exonerate";
    public static final String OPTION_ALIGNER_genomeThreader="genomeThreader";
    public static final String OPTION_ALIGNER_spaln="spaln";
    
    // intermediate
    public static final String INT_BAM_FILE = "INT_BAM_FILE";

    // options
    // filterPslCdna
    public static final String PSLCNDAFILTER_LOCAL_NEAR_BEST = "PSLCNDAFILTER_LOCAL_NEAR_BEST";
    public static final String PSLCNDAFILTER_GLOBAL_NEAR_BEST = "PSLCNDAFILTER_GLOBAL_NEAR_BEST";
    public static final String PSLCNDAFILTER_IGNORE_NS = "PSLCNDAFILTER_IGNORE_NS";
    public static final String PSLCNDAFILTER_IGNORE_INTRONS = "PSLCNDAFILTER_IGNORE_INTRONS";
    public static final String PSLCNDAFILTER_MIN_ID = "PSLCNDAFILTER_MIN_ID";
    public static final String PSLCNDAFILTER_MIN_COVER = "PSLCNDAFILTER_MIN_COVER";
    public static final String PSLCNDAFILTER_DECAY_MIN_COVER = "PSLCNDAFILTER_DECAY_MIN_COVER";
    public static final String PSLCNDAFILTER_MIN_SPAN = "PSLCNDAFILTER_MIN_SPAN";
    public static final String PSLCNDAFILTER_MIN_QSIZE = "PSLCNDAFILTER_MIN_QSIZE";
    public static final String PSLCNDAFILTER_MIN_ALN_SIZE = "PSLCNDAFILTER_MIN_ALN_SIZE";
    public static final String PSLCNDAFILTER_MIN_NON_REP_SIZE = "PSLCNDAFILTER_MIN_NON_REP_SIZE";
    public static final String PSLCNDAFILTER_MAX_REP_MATCH = "PSLCNDAFILTER_MAX_REP_MATCH";
    public static final String PSLCNDAFILTER_REPS_AS_MATCH = "PSLCNDAFILTER_MAX_REP_MATCH";
    public static final String PSLCNDAFILTER_MAX_ALIGNS_DROP = "PSLCNDAFILTER_MAX_ALIGNS_DROP";
    public static final String PSLCNDAFILTER_MAX_ALIGNS = "PSLCNDAFILTER_MAX_ALIGNS";
    public static final String PSLCNDAFILTER_POLY_A_SIZES = "PSLCNDAFILTER_POLY_A_SIZES";
    public static final String PSLCNDAFILTER_USE_POLY_T_HEAD = "PSLCNDAFILTER_USE_POLY_T_HEAD";
    public static final String PSLCNDAFILTER_BPSLCNDAFILTER_OVERLAP = "PSLCNDAFILTER_BPSLCNDAFILTER_OVERLAP";
    public static final String PSLCNDAFILTER_HAP_REGIONS = "PSLCNDAFILTER_HAP_REGIONS";
    public static final String PSLCNDAFILTER_DROPPED = "PSLCNDAFILTER_DROPPED";
    public static final String PSLCNDAFILTER_WEIRD_OVERLAPPED = "PSLCNDAFILTER_WEIRD_OVERLAPPED";
    public static final String PSLCNDAFILTER_FILTER_WEIRD_OVERLAPPED = "PSLCNDAFILTER_FILTER_WEIRD_OVERLAPPED";
    public static final String PSLCNDAFILTER_ALIGN_STATS = "PSLCNDAFILTER_ALIGN_STATS";
    public static final String PSLCNDAFILTER_UNIQUE_MAPPED = "PSLCNDAFILTER_UNIQUE_MAPPED";
    public static final String PSLCNDAFILTER_NO_VALIDATE = "PSLCNDAFILTER_NO_VALIDATE";
    public static final String PSLCNDAFILTER_HAP_REF_MAPPED = "PSLCNDAFILTER_HAP_REF_MAPPED";
    public static final String PSLCNDAFILTER_HAP_REF_CDNA_ALNS = "PSLCNDAFILTER_HAP_REF_CDNA_ALNS";
    public static final String PSLCNDAFILTER_HAP_LOCI_ALNS = "PSLCNDAFILTER_HAP_LOCI_ALNS";
    public static final String PSLCNDAFILTER_ALN_ID_QNAME_MODE = "PSLCNDAFILTER_ALN_ID_QNAME_MODE";
    public static final String PSLCNDAFILTER_BLACKLIST = "PSLCNDAFILTER_BLACKLIST";
    public static final String PSLCNDAFILTER_PRIORITY = "PSLCNDAFILTER_PRIORITY";
    public static final String PSLCNDAFILTER_MAX_GAP_LEN = "PSLCNDAFILTER_MAX_GAP_LEN";
    public static final String PSLCNDAFILTER_MIN_INTRON_LEN = "PSLCNDAFILTER_MIN_INTRON_LEN";
    public static final String PSLCNDAFILTER_MAX_INTRON_LEN = "PSLCNDAFILTER_MAX_INTRON_LEN";
    public static final String PSLCNDAFILTER_MAX_QGAP_LEN = "PSLCNDAFILTER_MAX_QGAP_LEN";
    public static final String PSLCNDAFILTER_EP_CUTOFF = "PSLCNDAFILTER_EP_CUTOFF";
    public static final String PSLCNDAFILTER_SOURCE = "PSLCNDAFILTER_SOURCE";
    public static final String PSLCNDAFILTER_INTRONS_ONLY = "PSLCNDAFILTER_INTRONS_ONLY";
    public static final String PSLCNDAFILTER_NO_MULT = "PSLCNDAFILTER_NO_MULT";
    public static final String PSLCNDAFILTER_REMOVE_REDUNDANT = "PSLCNDAFILTER_REMOVE_REDUNDANT";
    public static final String PSLCNDAFILTER_MAX_COVERAGE = "PSLCNDAFILTER_MAX_COVERAGE";
    public static final String PSLCNDAFILTER_SS_ON = "PSLCNDAFILTER_SS_ON";
    public static final String PSLCNDAFILTER_TRUNK_SS = "PSLCNDAFILTER_TRUNK_SS";
    public static final String PSLCNDAFILTER_COL_OFFSET = "PSLCNDAFILTER_COL_OFFSET";
    public static final String PSLCNDAFILTER_SCORE = "PSLCNDAFILTER_SCORE";
    public static final String PSLCNDAFILTER_CLONE_FILE = "PSLCNDAFILTER_CLONE_FILE";
    public static final String PSLCNDAFILTER_TERMINUS_FILE = "PSLCNDAFILTER_TERMINUS_FILE";
    public static final String PSLCNDAFILTER_MAX_GENE_LEN = "PSLCNDAFILTER_MAX_GENE_LEN";
    public static final String PSLCNDAFILTER_BEST_OVERLAP = "PSLCNDAFILTER_BEST_OVERLAP";
    // start align
    public static final String STARTALIGN_CPU = "STARTALIGN_CPU";
    public static final String STARTALIGN_LIST = "STARTALIGN_LIST";
    public static final String STARTALIGN_MAXINTRONLEN = "STARTALIGN_MAXINTRONLEN";
    public static final String STARTALIGN_REG = "STARTALIGN_REG";
    public static final String STARTALIGN_OFFSET = "STARTALIGN_OFFSET";
    public static final String STARTALIGN_PRG = "STARTALIGN_PRG";
    public static final String STARTALIGN_POS = "STARTALIGN_POS";
    // align2hints
    public static final String ALIGN2HINTS_CDSTARTCUTOFF = "ALIGN2HINTS_CDSTARTCUTOFF";
    public static final String ALIGN2HINTS_MAXINTRONLEN = "ALIGN2HINTS_MAXINTRONLEN";
    public static final String ALIGN2HINTS_MININTRONLEN = "ALIGN2HINTS_MININTRONLEN";
    public static final String ALIGN2HINTS_PRIORITY = "ALIGN2HINTS_PRIORITY";
    public static final String ALIGN2HINTS_PRG = "ALIGN2HINTS_PRG";
    public static final String ALIGN2HINTS_SOURCE = "ALIGN2HINTS_SOURCE";
    // blat2hints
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
    // filterpsl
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
    // intron2exex
    public static final String INTRON2EXEX_FLANK = "INTRON2EXEX_FLANK";
    // pslmap
    public static final String PSLMAP_FILTERUNSPLICED = "PSLMAP_FILTERUNSPLICED";
    /**
     * Per its label, getBlatCmd's inline --minmatch=60 drops a remapped alignment with 59 matches
     * and keeps one with 60.
     */
    public static final String PSLMAP_MINMATCH = "PSLMAP_MINMATCH";
    // filterbam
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
    // bam2hints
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
    // wig2hints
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
    // blat options
    public static final String BLAT_TYPE_DATABASE = "BLAT_TYPE_DATABASE";
    public static final String BLAT_TYPE_QUERY = "BLAT_TYPE_QUERY";
    public static final String BLAT_PROT = "BLAT_PROT";
    public static final String BLAT_OOC = "BLAT_OOC";
    public static final String BLAT_TILESIZE = "BLAT_TILESIZE";
    public static final String BLAT_STEPSIZE = "BLAT_STEPSIZE";
    public static final String BLAT_ONEOFF = "BLAT_ONEOFF";
    public static final String BLAT_MINMATCH = "BLAT_MINMATCH";
    public static final String BLAT_MINSCORE = "BLAT_MINSCORE";
    public static final String BLAT_MINIDENTITY = "BLAT_MINIDENTITY";
    public static final String BLAT_MAXGAP = "BLAT_MAXGAP";
    public static final String BLAT_NOHEAD = "BLAT_NOHEAD";
    public static final String BLAT_MAKEOOC = "BLAT_MAKEOOC";
    public static final String BLAT_REPMATCH = "BLAT_REPMATCH";
    public static final String BLAT_MASK = "BLAT_MASK";
    public static final String BLAT_QMASK = "BLAT_QMASK";
    public static final String BLAT_REPEATS = "BLAT_REPEATS";
    public static final String BLAT_MINREPDIVERGENCE = "BLAT_MINREPDIVERGENCE";
    public static final String BLAT_DOTS = "BLAT_DOTS";
    public static final String BLAT_TRIMT = "BLAT_TRIMT";
    public static final String BLAT_NOTRIMA = "BLAT_NOTRIMA";
    public static final String BLAT_TRIMHARDA = "BLAT_NOTRIMA";
    public static final String BLAT_FASTMAP = "BLAT_FASTMAP";
    public static final String BLAT_OUT = "BLAT_OUT";
    public static final String BLAT_FINE = "BLAT_FINE";
    public static final String BLAT_MAXINTRON = "BLAT_MAXINTRON";
    public static final String BLAT_EXTENDTHROUGHN = "BLAT_EXTENDTHROUGHN";

    /**
     * The first two arguments are the job id and display name. jobDesc is used immediately after
     * super returns, so the superclass constructor must have created it, or setDesc would throw
     * NullPointerException.
     */
    public AugustusHintsJob() {
        super(JOB_ID, JOB_NAME, true, false);
        jobDesc.setDesc("AUGUSTUS hints: AUGUSTUS may also incorporate hints on the gene structure coming from extrinsic sources such as EST, MS/MS, protein alignments and syntenic genomic alignments.");
    }

    @Override
    protected void createInputs() {
        VariableDescriptor inputVar;
        // Required, and no rule targets it. Every method block builds its shell steps around this
        // genome file.
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_GENOME, VariableType.File, VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input Genome File");
        inputVar.setHelpMsg("Input Genome File");
        jobDesc.addVariable(inputVar);

        // Cast to SelectionListVariableDescriptor below so the resource lines can be added as
        // options. The selected value becomes augustus --species in the RNA-seq branches, and in
        // getGsnapCmd it also names the junction index.
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableType.SelectionList, VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Species name");
        // Species options are filled from a bundled resource before the descriptor is added.
        loadSupportedSpecies((SelectionListVariableDescriptor) inputVar);
        inputVar.setHelpMsg("Species name");
        jobDesc.addVariable(inputVar);
        
        SelectionListVariableDescriptor varHintsMethod;
        // A SelectionList built through the typed factory, so addOptionValue and
        // setDefaultIndexValue are available without a cast.
        varHintsMethod = VariableDescriptor.SelectionList(INPUT_HINTS_METHOD, VariableRole.Input);
        varHintsMethod.isRequired = true;
        varHintsMethod.setVariableName("Select Hints creation method");
        varHintsMethod.addOptionValue(OPTION_HINTS_METHOD_RNASEQ);
        varHintsMethod.addOptionValue(OPTION_HINTS_METHOD_PROTEINS);
        varHintsMethod.addOptionValue(OPTION_HINTS_METHOD_ESTs);
        varHintsMethod.addOptionValue(OPTION_HINTS_METHOD_REPEATS);
        // Index 0 is the first option added, RNASeq, so that is the default method. Reordering the
        // addOptionValue calls changes the default.
        varHintsMethod.setDefaultIndexValue(0);
        jobDesc.addVariable(varHintsMethod);
        
        // Marked required like the other evidence files. createRules enables it only when the
        // method is Repeats, and runRepeats alone reads it.
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_REPEAT_FILES, VariableType.File, VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input Repeats File");
        inputVar.setHelpMsg("Input Repeats File");
        jobDesc.addVariable(inputVar);
        
        // Enabled only for the ESTs method. runESTS passes it to blat as the query sequence.
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_EST_FILES, VariableType.File, VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input ESTs File");
        inputVar.setHelpMsg("Input ESTs File");
        jobDesc.addVariable(inputVar);
        
        // Enabled only for the Proteins method and passed to startAlign.pl as --prot.
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_PROTEIN_FILES, VariableType.File, VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input Proteins File");
        inputVar.setHelpMsg("Input Proteins File");
        jobDesc.addVariable(inputVar);
        
        SelectionListVariableDescriptor varAlignerMethod;
        // Enabled only for the Proteins method. The order of the three addOptionValue calls below
        // sets the option order, and index 0 picks exonerate.
        varAlignerMethod = VariableDescriptor.SelectionList(INPUT_PROTEIN_ALIGNER, VariableRole.Input);
        varAlignerMethod.isRequired = true;
        varAlignerMethod.setVariableName("Select Mapper");
        varAlignerMethod.addOptionValue(OPTION_ALIGNER_exonerate);
        varAlignerMethod.addOptionValue(OPTION_ALIGNER_genomeThreader);
        varAlignerMethod.addOptionValue(OPTION_ALIGNER_spaln);
        // The default is exonerate because it is the first option added.
        varAlignerMethod.setDefaultIndexValue(0);
        jobDesc.addVariable(varAlignerMethod);
        
        
        CheckedVariableDescriptor isPairEnd = null;
        // Its checked state drives the FASTQ 2 rule in createRules and the shell True tests in
        // each mapper helper. Those tests switch on paired filtering and the second read file.
        isPairEnd = VariableDescriptor.Checked(INPUT_FASTQ_PAIR, VariableRole.Input);
        isPairEnd.setVariableName("Pair End mode");
        isPairEnd.setHelpMsg("FASTQ file is pair-end. if not selected then input is single-end");
        jobDesc.addVariable(isPairEnd);
        
        // The first read file. getTophatCmd copies it to rnaseq.fastq, getBlatCmd uses it directly
        // or concatenates it with the second file, and gsnap and gmap take it as a positional
        // argument.
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE1, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input FASTQ");
        inputVar.setHelpMsg("Input FASTQ File");
        jobDesc.addVariable(inputVar);
        
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE2, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        // Marked required like the first FASTQ. Its enabled state is linked to the pair-end flag
        // in createRules.
        inputVar.isRequired = true;
        inputVar.setVariableName("Input FASTQ 2");
        inputVar.setHelpMsg("Input FASTQ File 2, in case of pair end");
        jobDesc.addVariable(inputVar);
        
        SelectionListVariableDescriptor varMapperMethod;
        // Enabled only for the RNASeq method. The four option strings are the OPTION_MAPPER_
        // constants that runRNASeq's shell tests compare against.
        varMapperMethod = VariableDescriptor.SelectionList(INPUT_FASTQ_MAPPER, VariableRole.Input);
        varMapperMethod.isRequired = true;
        varMapperMethod.setVariableName("Select Mapper");
        varMapperMethod.addOptionValue(OPTION_MAPPER_BLAT);
        varMapperMethod.addOptionValue(OPTION_MAPPER_GSNAP);
        varMapperMethod.addOptionValue(OPTION_MAPPER_TOPHAT_BOWTIE);
        varMapperMethod.addOptionValue(OPTION_MAPPER_PacBio);
        // The default is BLAT because it is the first option added.
        varMapperMethod.setDefaultIndexValue(0);
        jobDesc.addVariable(varMapperMethod);
    }

    private void loadSupportedSpecies(final SelectionListVariableDescriptor varSpecies) {
        // Each non-comment line of the species resource must have at least two tab-separated
        // fields. A line with fewer, an empty line included, makes tokens[1] throw
        // ArrayIndexOutOfBoundsException, which propagates out of createInputs.
        List<String> text = loadJobResource("augustus", "species");
        // Options are added in the order of the resource lines, so the species list follows the
        // file order.
        for (String line : text) {
            // Only the first character is checked, so a # line with leading whitespace is parsed
            // as data.
            if (line.startsWith("#")) {
                continue;
            }
            // String.split drops trailing empty strings, so a line "abc<TAB>" yields a one-element
            // array and tokens[1] throws exactly as for a line with no tab. Columns after the
            // second are ignored.
            String[] tokens = line.split("\t");
            String optionValue = tokens[0];
            // The first column is passed as the second argument. The second column is passed as
            // the first argument, and again with " Species" appended as the third. A line
            // "abc<TAB>Xyz" gives addOptionValue("Xyz", "abc", "Xyz Species").
            varSpecies.addOptionValue(tokens[1], optionValue, tokens[1] + " Species");
        }
    }

    @Override
    protected void createOutputs() {
        // The only variable registered here has the Internal role.
        VariableDescriptor intVar = VariableDescriptor.createDescriptorFor(INT_BAM_FILE, VariableType.File, VariableRole.Internal);
        intVar.setVariableName("tmp bam");
        jobDesc.addVariable(intVar);
    }

    @Override
    protected void createOptions() {
    }

    /**
     * Registers BLAT options. Each carries its flag with "=" as separator, except -noHead, which
     * is a bare switch.
     */
    private void createOptionsBlat() {
        //blat [options]
        SelectionListVariableDescriptor selectVar;
        // Both type lists use "=" as separator and default to index 0, so dna is the default
        // database type and the default query type.
        selectVar = VariableDescriptor.SelectionList(BLAT_TYPE_DATABASE, VariableRole.Option);
        selectVar.setVariableName("blat: database type.");
        selectVar.setCommandParamater("-t");
        selectVar.setCommandParamaterSep("=");
        selectVar.addOptionValue("dna");
        selectVar.addOptionValue("prot");
        selectVar.addOptionValue("dnax");
        selectVar.setDefaultIndexValue(0);
        jobDesc.addVariable(selectVar);

        selectVar = VariableDescriptor.SelectionList(BLAT_TYPE_QUERY, VariableRole.Option);
        selectVar.setVariableName("blat: query type.");
        selectVar.setCommandParamater("-q");
        selectVar.setCommandParamaterSep("=");
        selectVar.addOptionValue("dna");
        selectVar.addOptionValue("rna");
        selectVar.addOptionValue("prot");
        selectVar.addOptionValue("dnax");
        selectVar.addOptionValue("rnax");
        selectVar.setDefaultIndexValue(0);
        jobDesc.addVariable(selectVar);

        IntVariableDescriptor intVar;
        // ooc, tileSize and stepSize default to the empty string, while minScore and minIdentity
        // below carry numeric defaults. getBlatCmd writes -stepSize=5 inline.
        intVar=VariableDescriptor.Int(BLAT_OOC, VariableRole.Option);
        intVar.setVariableName("blat: Use overused tile file N.ooc. N should correspond to the tileSize.");
        intVar.setDefaultValue("");
        intVar.setCommandParamater("-ooc");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BLAT_TILESIZE, VariableRole.Option);
        intVar.setVariableName("blat: Sets the size of match that triggers an alignment.");
        intVar.setDefaultValue("");
        intVar.setCommandParamater("-tileSize");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BLAT_STEPSIZE, VariableRole.Option);
        intVar.setVariableName("blat: Spacing between tiles.");
        intVar.setDefaultValue("");
        intVar.setCommandParamater("-stepSize");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, 1 tolerates one mismatch inside a tile and 0, the default, requires exact
        // tile matches.
        intVar=VariableDescriptor.Int(BLAT_ONEOFF, VariableRole.Option);
        intVar.setVariableName("blat: If set to 1, this allows one mismatch in tile and still triggers an alignment..");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("-oneOff");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BLAT_MINMATCH, VariableRole.Option);
        intVar.setVariableName("blat: Sets the number of tile matches. Usually set from 2 to 4.  Default is 2 for \nnucleotide, 1 for protein..");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("-minMatch");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, the score is matches minus mismatches minus a gap penalty. 40 matches, 5
        // mismatches and a penalty of 3 give 32, which clears the default of 30. The junction
        // realignment in getBlatCmd uses -minScore=60 inline.
        intVar=VariableDescriptor.Int(BLAT_MINSCORE, VariableRole.Option);
        intVar.setVariableName("blat: Sets minimum score. This is the matches minus the mismatches minus some sort \nof gap penalty.");
        intVar.setDefaultValue("30");
        intVar.setCommandParamater("-minScore");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // In percent, so an alignment at 89 percent identity falls below the default of 90.
        // runESTS and the first getBlatCmd pass write -minIdentity=92 inline, and the junction
        // pass writes 93.
        intVar=VariableDescriptor.Int(BLAT_MINIDENTITY, VariableRole.Option);
        intVar.setVariableName("blat: Sets minimum sequence identity (in percent). Default is 90 for nucleotide \nsearches, 25 for protein or translated protein searches.");
        intVar.setDefaultValue("90");
        intVar.setCommandParamater("-minIdentity");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BLAT_MAXGAP, VariableRole.Option);
        intVar.setVariableName("blat: Sets minimum sequence identity (in percent). Default is 90 for nucleotide \nsearches, 25 for protein or translated protein searches.");
        intVar.setDefaultValue("90");
        intVar.setCommandParamater("-maxGap");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        CheckedVariableDescriptor checkedVar;
        // A bare Checked switch with no separator. runESTS and getBlatCmd also write -noHead as
        // literal text.
        checkedVar=VariableDescriptor.Checked(BLAT_NOHEAD, VariableRole.Option);
        checkedVar.setVariableName("blat: Suppresses .psl header (so it's just a tab-separated file).");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("-noHead");
        jobDesc.addVariable(checkedVar);


        intVar=VariableDescriptor.Int(BLAT_MAKEOOC, VariableRole.Option);
        intVar.setVariableName("blat: Makes overused tile file. Target must be complete genome.");
        intVar.setDefaultValue("");
        intVar.setCommandParamater("-makeOoc");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BLAT_REPMATCH, VariableRole.Option);
        // Per its label, halving stepSize calls for doubling repMatch: with the default of 1024
        // and stepSize halved, use 2048.
        intVar.setVariableName("blat: Sets the number of repetitions of a tile allowed before it is marked as \noverused. Typically this is 256 for tileSize 12, 1024 for tile size 11, \n4096 for tile size 10. Default is 1024. Typically needed only with makeOoc. \nAlso affected by stepSize: when stepSize is halved, repMatch is doubled to \ncompensate.");
        intVar.setDefaultValue("1024");
        intVar.setCommandParamater("-repMatch");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, alignments do not start in masked sequence. Index 0 makes lower,
        // lower-case masking, the default.
        selectVar=VariableDescriptor.SelectionList(BLAT_MASK, VariableRole.Option);
        selectVar.setVariableName("blat: Masks out repeats. Alignments won't be started in masked region but may \nextend through it in nucleotide searches. Masked areas are ignored entirely \nin protein or translated searches.");
        selectVar.setCommandParamater("-mask");
        selectVar.setCommandParamaterSep("=");
        selectVar.addOptionValue("lower");
        selectVar.addOptionValue("upper");
        selectVar.addOptionValue("out");
        selectVar.addOptionValue("file.out");
        selectVar.setDefaultIndexValue(0);
        jobDesc.addVariable(selectVar);

        // The same four choices as -mask, applied to the query. lower is again the default.
        selectVar=VariableDescriptor.SelectionList(BLAT_QMASK, VariableRole.Option);
        selectVar.setVariableName("blat: Masks out repeats in query sequence. Similar to -mask above but for query \nrather than target sequence.");
        selectVar.setCommandParamater("-qmask");
        selectVar.setCommandParamaterSep("=");
        selectVar.addOptionValue("lower");
        selectVar.addOptionValue("upper");
        selectVar.addOptionValue("out");
        selectVar.addOptionValue("file.out");
        selectVar.setDefaultIndexValue(0);
        jobDesc.addVariable(selectVar);

        selectVar=VariableDescriptor.SelectionList(BLAT_QMASK, VariableRole.Option);
        selectVar.setVariableName("blat: Type is same as mask types above. Repeat bases will not be masked in any way,\n" +
                "but matches in repeat areas will be reported separately from matches in other\n" +
                "areas in the psl output..");
        selectVar.setCommandParamater("-repeats");
        selectVar.setCommandParamaterSep("=");
        selectVar.addOptionValue("lower");
        selectVar.addOptionValue("upper");
        selectVar.addOptionValue("out");
        selectVar.addOptionValue("file.out");
        selectVar.setDefaultIndexValue(0);
        jobDesc.addVariable(selectVar);

    }

    /**
     * Registers wig2hints.pl options, each with its flag and "=" as separator.
     */
    private void createOptionsWig2Hints() {
        //wig2hints.pl [options]
        IntVariableDescriptor intVar;
        // The defaults are 40 and 20. getBlatCmd and getGsnapCmd pass --width=10 and --margin=10
        // to wig2hints.pl inline instead.
        intVar=VariableDescriptor.Int(WIG2HINTS_WIDTH, VariableRole.Option);
        intVar.setVariableName("Width.");
        intVar.setDefaultValue("40");
        intVar.setCommandParamater("--width");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(WIG2HINTS_MARGIN, VariableRole.Option);
        intVar.setVariableName("Margin.");
        intVar.setDefaultValue("20");
        intVar.setCommandParamater("--margin");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        DoubleVariableDescriptor doubleVar;
        // Per its label, coverage must exceed this horizontal cutoff to form an interval. The
        // inline calls use 2, not the 0.4 default.
        doubleVar=VariableDescriptor.Double(WIG2HINTS_MINTHRES, VariableRole.Option);
        doubleVar.setVariableName("Horizontal cutoff for determining intervals.");
        doubleVar.setDefaultValue("0.4");
        doubleVar.setCommandParamater("--minthresh");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        // Per its label, an interval is kept only when its average score reaches this value. The
        // inline calls use 4, so an interval averaging 3.5 is dropped there.
        doubleVar=VariableDescriptor.Double(WIG2HINTS_MINSCORE, VariableRole.Option);
        doubleVar.setVariableName("Consider only intervals with an average score at least this high.");
        doubleVar.setDefaultValue("0.4");
        doubleVar.setCommandParamater("--minscore");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        StringVariableDescriptor stringVar;
        // Written into the third GFF column. The inline calls pass --type=ep instead of CDSpart.
        stringVar=VariableDescriptor.String(WIG2HINTS_TYPE, VariableRole.Option);
        stringVar.setVariableName("Default_ print this in the third column");
        stringVar.setDefaultValue("CDSpart");
        stringVar.setCommandParamater("--type");
        stringVar.setCommandParamaterSep("=");
        jobDesc.addVariable(stringVar);

        intVar=VariableDescriptor.Int(WIG2HINTS_PRI, VariableRole.Option);
        intVar.setVariableName("Do not summarize multiple identical intron hints to a single one.");
        intVar.setDefaultValue("");
        intVar.setCommandParamater("--pri");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, the hint interval is 2*radius+1 long, so a radius of 4 gives 9 bases.
        intVar=VariableDescriptor.Int(WIG2HINTS_RADIUS, VariableRole.Option);
        intVar.setVariableName("Length of hint interval is 2*radius+1.");
        intVar.setDefaultValue("");
        intVar.setCommandParamater("--radius");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // "." leaves the strand column unstranded, matching the --strand="." written in both
        // inline wig2hints calls.
        stringVar=VariableDescriptor.String(WIG2HINTS_STRAND, VariableRole.Option);
        stringVar.setVariableName("Print this in the strand column");
        stringVar.setDefaultValue(".");
        stringVar.setCommandParamater("--strand");
        stringVar.setCommandParamaterSep("=");
        jobDesc.addVariable(stringVar);

        // Per its label, with an island average coverage of 50 and the inline value of 0.1,
        // boundary areas under 5 are trimmed. The default of 0 trims nothing.
        doubleVar=VariableDescriptor.Double(WIG2HINTS_PRUNE, VariableRole.Option);
        doubleVar.setVariableName("Remove boundary areas that have coverage less than f*100% of the average over the island.");
        doubleVar.setDefaultValue("0");
        doubleVar.setCommandParamater("--prune");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        // Per its label, written as src=X in the last column. The inline calls use W.
        stringVar=VariableDescriptor.String(WIG2HINTS_SRC, VariableRole.Option);
        stringVar.setVariableName("Print src=s in the last column");
        stringVar.setDefaultValue("X");
        stringVar.setCommandParamater("--src");
        stringVar.setCommandParamaterSep("=");
        jobDesc.addVariable(stringVar);

        FileVariableDescriptor fileVar;
        // A File option without a default. The inline calls pass unstranded.track, which has no
        // ${outputFolder} prefix and so lands in the shell's working directory.
        fileVar=VariableDescriptor.File(WIG2HINTS_UCSC, VariableRole.Option);
        fileVar.setVariableName("Filename for track of UCSC genome browser custom track.");
        fileVar.setCommandParamater("--UCSC");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);
    }

    /**
     * Registers bam2hints options. Switches are Checked descriptors, and numbers and the source
     * are given with "=".
     */
    private void createOptionsBam2Hints() {
        // bam2hits.pl [options] --in=alignments.bam --out=hints.gff
        IntVariableDescriptor intVar;
        // Priority 4 matches the --pri=4 written inline for wig2hints.pl in the BLAT and GSNAP
        // branches.
        intVar=VariableDescriptor.Int(BAM2HINTS_PRIORITY, VariableRole.Option);
        intVar.setVariableName("Priority of hint group.");
        intVar.setDefaultValue("4");
        intVar.setCommandParamater("--priority");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per these labels, gaps of up to 14 are closed. With minintronlen at 32, a gap of 15 to
        // 31 discards the alignment. Gaps from 32 up to maxintronlen, 350000, count as introns.
        intVar=VariableDescriptor.Int(BAM2HINTS_MAXGAPLEN, VariableRole.Option);
        intVar.setVariableName("Gap at most this length are simply closed.");
        intVar.setDefaultValue("14");
        intVar.setCommandParamater("--maxgaplen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BAM2HINTS_MININTRONLEN, VariableRole.Option);
        intVar.setVariableName("Alignments with gaps shorter than this and longer than maxgaplen are discarded.");
        intVar.setDefaultValue("32");
        intVar.setCommandParamater("--minintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BAM2HINTS_MAXINTRONLEN, VariableRole.Option);
        intVar.setVariableName("Alignment with longer gaps are discarded.");
        intVar.setDefaultValue("350000");
        intVar.setCommandParamater("--maxintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, a terminal exon block shorter than 8 bases counts as dangling, so a
        // 7-base end block is below the minimum.
        intVar=VariableDescriptor.Int(BAM2HINTS_MINENDBLOCKLEN, VariableRole.Option);
        intVar.setVariableName("Minimum length of a 'dangling' exon.");
        intVar.setDefaultValue("8");
        intVar.setCommandParamater("--MinEndBlockLen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, query-side gaps longer than 5 bases exceed the limit, so a 6-base cDNA
        // gap is too long.
        intVar=VariableDescriptor.Int(BAM2HINTS_MAXQGAPLEN, VariableRole.Option);
        intVar.setVariableName("Maximum length of gap in query (cDNA).");
        intVar.setDefaultValue("5");
        intVar.setCommandParamater("--maxQgaplen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // An Int descriptor defaulting to 0 rather than a Checked switch, so the flag carries a
        // value through the "=" separator.
        intVar=VariableDescriptor.Int(BAM2HINTS_EXONHINTS, VariableRole.Option);
        intVar.setVariableName("Compute exonpart, exon and splice site hints in addition to intron hints.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--exonhints");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, this many bases are cut from each exonpart hint at an alignment end. With
        // 10, an exonpart of 60 bases ending the alignment keeps 50.
        intVar=VariableDescriptor.Int(BAM2HINTS_EPCUTOFF, VariableRole.Option);
        intVar.setVariableName("This may bp are cut off of each exonpart hint at end of alignment.");
        intVar.setDefaultValue("10");
        intVar.setCommandParamater("--ep_cutoff");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        StringVariableDescriptor stringVar;
        // "E" is the default source identifier here. getPacbioCmd passes --source=PB inline for
        // its blat2hints.pl call.
        stringVar=VariableDescriptor.String(BAM2HINTS_SOURCE, VariableRole.Option);
        stringVar.setVariableName("Source idetifier");
        stringVar.setDefaultValue("E");
        stringVar.setCommandParamater("--source");
        stringVar.setCommandParamaterSep("=");
        jobDesc.addVariable(stringVar);

        CheckedVariableDescriptor checkedVar;
        // getTophatCmd and getGsnapCmd pass --intronsonly to bam2hints inline in each of their
        // calls.
        checkedVar=VariableDescriptor.Checked(BAM2HINTS_INTRONSONLY, VariableRole.Option);
        checkedVar.setVariableName("Only retrieve intron hints (e.g. because the exon(part) hints are retrieved by converting to a wig track.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--intronsonly");
        jobDesc.addVariable(checkedVar);

        // Unlike the neighbouring Checked switches, this one also sets "=" as separator.
        checkedVar=VariableDescriptor.Checked(BAM2HINTS_NOMULT, VariableRole.Option);
        checkedVar.setVariableName("Do not summarize multiple identical intron hints to a single one.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--nomult");
        checkedVar.setCommandParamaterSep("=");
        jobDesc.addVariable(checkedVar);

        checkedVar=VariableDescriptor.Checked(BAM2HINTS_REMOVEREDUNDANT, VariableRole.Option);
        checkedVar.setVariableName("Only keep the strongest hint for a region.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--remove_redundant");
        jobDesc.addVariable(checkedVar);

        // Per its label, at most 2000 hints are kept at one position, which bounds AUGUSTUS run
        // time in deeply covered regions.
        intVar=VariableDescriptor.Int(BAM2HINTS_MAXCOVERAGE, VariableRole.Option);
        intVar.setVariableName("Maximal number of hints at a given position. A high value causes long running\n" +
                "time of AUGUSTUS in regions with thousands of cDNA alignments.");
        intVar.setDefaultValue("2000");
        intVar.setCommandParamater("--maxcoverage");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        checkedVar=VariableDescriptor.Checked(BAM2HINTS_SSON, VariableRole.Option);
        checkedVar.setVariableName("Include splice site (dss, ass) hints in output.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--ssOn");
        jobDesc.addVariable(checkedVar);

        checkedVar=VariableDescriptor.Checked(BAM2HINTS_TRUNKSS, VariableRole.Option);
        checkedVar.setVariableName("include splice sites hints from the ends of a truncated alignment (contig too short).");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--trunkSS");
        jobDesc.addVariable(checkedVar);

        // Written into the score column of each hint line.
        intVar=VariableDescriptor.Int(BAM2HINTS_SCORE, VariableRole.Option);
        intVar.setVariableName("Fill this number in in the score column.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--score");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, two alignments of one clone 300000 bases apart are grouped as one gene,
        // and 500000 apart exceeds the 400000 default.
        intVar=VariableDescriptor.Int(BAM2HINTS_MAXGENELEN, VariableRole.Option);
        intVar.setVariableName("alignments of the same clone are considered to be of the same gene if not separated by more than this (400000).\n" +
                "Alignments that span more than this are ignored, but better filter long introns through alignment program.");
        intVar.setDefaultValue("400000");
        intVar.setCommandParamater("--maxgenelen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);
    }

    /**
     * Registers filterBam options. Its switches are Int descriptors defaulting to 0, not Checked
     * ones.
     */
    private void craeteOptionsFilterBam() {
        //filterBam --in=/dev/stdin --out=/dev/stdout --uniq
        IntVariableDescriptor intVar;
        // filterBam switches are Int descriptors defaulting to 0, so each is passed with a value
        // through "=" rather than as a bare flag.
        intVar=VariableDescriptor.Int(FILTERBAM_BEST, VariableRole.Option);
        intVar.setVariableName("Output all best matches that satisfy minId and minCover.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--best");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(FILTERBAM_NOINTRONS, VariableRole.Option);
        intVar.setVariableName("Do not allow longer gaps -for RNA-RNA alignments-.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--noIntrons");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(FILTERBAM_PAIRED, VariableRole.Option);
        intVar.setVariableName("Require that paired reads are on opposite strands of same target.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--paired");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // getTophatCmd and getGsnapCmd write --uniq inline for each of their filterBam calls.
        intVar=VariableDescriptor.Int(FILTERBAM_UNIQ, VariableRole.Option);
        intVar.setVariableName("Take only best match, if second best is much worse.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--uniq");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(FILTERBAM_UNIQ, VariableRole.Option);
        intVar.setVariableName("Maximum assumed size of inserts.");
        intVar.setDefaultValue("10");
        intVar.setCommandParamater("--insertLimit");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(FILTERBAM_UNIQ, VariableRole.Option);
        intVar.setVariableName("Maximal separation of paired reads.");
        intVar.setDefaultValue("500000");
        intVar.setCommandParamater("--maxIntronLen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Flag spelling and default are used as written here, --maxSortesTest with 100000.
        intVar=VariableDescriptor.Int(FILTERBAM_MAXSORTESTEST, VariableRole.Option);
        intVar.setVariableName("Maximal sortedness.");
        intVar.setDefaultValue("100000");
        intVar.setCommandParamater("--maxSortesTest");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // For a 100-base read, 80 aligned bases meet the 80 percent default, and 79 do not.
        intVar=VariableDescriptor.Int(FILTERBAM_MINCOVER, VariableRole.Option);
        intVar.setVariableName("Minimal percentage of coverage of the query read.");
        intVar.setDefaultValue("80");
        intVar.setCommandParamater("--minCover");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // An alignment at 91 percent identity falls below the 92 default.
        intVar=VariableDescriptor.Int(FILTERBAM_MINID, VariableRole.Option);
        intVar.setVariableName("minimal percentage of identity.");
        intVar.setDefaultValue("92");
        intVar.setCommandParamater("--minId");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(FILTERBAM_MININTRONLEN, VariableRole.Option);
        intVar.setVariableName("Minimal percentage of identity.");
        intVar.setDefaultValue("35");
        intVar.setCommandParamater("--minIntronLen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        DoubleVariableDescriptor doubleVar;
        // With 0.96, under --uniq a read keeps its best match only if the second best scores at
        // most 96% of it. With a best of 100, a second best of 97 fails and 95 passes.
        doubleVar=VariableDescriptor.Double(FILTERBAM_UNIQTHRESH, VariableRole.Option);
        doubleVar.setVariableName("Threshold % for uniq, second best must be at most this fraction of best.");
        doubleVar.setDefaultValue("0.96");
        doubleVar.setCommandParamater("--uniqThresh");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        FileVariableDescriptor fileVar;
        // A File option with no default, naming where reads mapping to several genes are reported.
        fileVar=VariableDescriptor.File(FILTERBAM_COMMONGENEFILE, VariableRole.Option);
        fileVar.setVariableName("File name in which to write cases where one read maps to several different genes.");
        fileVar.setCommandParamater("--commonGeneFile");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

        fileVar=VariableDescriptor.File(FILTERBAM_PAIBEDFILE, VariableRole.Option);
        fileVar.setVariableName("file name of pairedness coverage. Options: a -bed file in which for each position\n"+
                                "the number of filtered read pairs is reported that contain the position in or between the reads.");
        fileVar.setCommandParamater("--paiBedFile");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

        // An Int defaulting to 0. getGsnapCmd passes --pairwiseAlignment inline for its first
        // filterBam call.
        intVar=VariableDescriptor.Int(FILTERBAM_PAIRWISEALIGNMENTS, VariableRole.Option);
        intVar.setVariableName("Use in case alignments were done in pairwise fashion.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--pairwiseAlignments");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);
    }

    /**
     * Registers pslMap options. Matches are the first PSL column; --minmatch drops alignments
     * below that count, so the default of 0 keeps all of them.
     */
    private void createOptionPslMap() {
        // pslMap [options] in.psl map.psl out.psl
        CheckedVariableDescriptor checkedVar=VariableDescriptor.Checked(PSLMAP_FILTERUNSPLICED, VariableRole.Option);
        checkedVar.setVariableName("Alignments in in.psl that do not cover an intron in map.psl are not reported in out.psl.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--filterunspliced");
        jobDesc.addVariable(checkedVar);

        IntVariableDescriptor intVar;
        // The default of 0 lets every alignment through, because no alignment has fewer than zero
        // matches.
        intVar=VariableDescriptor.Int(PSLMAP_MINMATCH, VariableRole.Option);
        intVar.setVariableName("Filter out alignments with a number of matches (first column) that is below this.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--minmatch");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);
    }

    /**
     * Registers filterPSL.pl options. This script reads PSL on stdin and writes PSL to stdout.
     */
    private void createOptionsFilterPsl() {
        // filterPSL.pl [options] < in.psl > filtered.psl
        FileVariableDescriptor fileVar;
        // A File option with no default, passed with "=".
        fileVar=VariableDescriptor.File(FILTERPSL_PAIRBED, VariableRole.Option);
        fileVar.setVariableName("file name of pairedness coverage: a .bed format file in which for each position\n"+
                "the number of filtered read pairs is reported that contain the position in or between the reads.");
        fileVar.setCommandParamater("--pairbed");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

        IntVariableDescriptor intVar;
        // A default of 20 percent, far below the 92 used for filterBam's minId.
        intVar=VariableDescriptor.Int(FILTERPSL_MINID, VariableRole.Option);
        intVar.setVariableName("Minimal percentage of identity.");
        intVar.setDefaultValue("20");
        intVar.setCommandParamater("--minId");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // For a 100-base read, 80 aligned bases meet the default and 79 do not.
        intVar=VariableDescriptor.Int(FILTERPSL_MINCOVER, VariableRole.Option);
        intVar.setVariableName("Minimal percentage of coverage of the query read.");
        intVar.setDefaultValue("80");
        intVar.setCommandParamater("--minCover");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        CheckedVariableDescriptor checkedVar;
        // A bare Checked switch. getBlatCmd always writes --uniq to filterPSL.pl inline.
        checkedVar=VariableDescriptor.Checked(FILTERPSL_UNIQ, VariableRole.Option);
        checkedVar.setVariableName("Take only best match and only, when second best is much worse");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--uniq");
        jobDesc.addVariable(checkedVar);

        DoubleVariableDescriptor doubleVar;
        doubleVar=VariableDescriptor.Double(FILTERPSL_MINID, VariableRole.Option);
        doubleVar.setVariableName("Threshold % for uniq, second best must be at most this fraction of best.");
        doubleVar.setDefaultValue("0.96");
        doubleVar.setCommandParamater("--uniqthresh");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        // With this switch, every equally best alignment that passes minId and minCover is
        // written.
        checkedVar=VariableDescriptor.Checked(FILTERPSL_BEST, VariableRole.Option);
        checkedVar.setVariableName("Output all best matches that satisfy minId and minCover.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--best");
        jobDesc.addVariable(checkedVar);

        fileVar=VariableDescriptor.File(FILTERPSL_COMMONGENEFILE, VariableRole.Option);
        fileVar.setVariableName("File name in which to write cases where one read maps to several different genes.");
        fileVar.setCommandParamater("--commongenefile");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

        // For RNA-to-RNA alignments. It forbids the longer gaps that would otherwise be read as
        // introns.
        checkedVar=VariableDescriptor.Checked(FILTERPSL_NOINTRONS, VariableRole.Option);
        checkedVar.setVariableName("Do not allow longer gaps (for RNA-RNA alignments).");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--nointrons");
        jobDesc.addVariable(checkedVar);


        // getBlatCmd adds --paired inline only when the pair flag is true.
        checkedVar=VariableDescriptor.Checked(FILTERPSL_PAIRED, VariableRole.Option);
        checkedVar.setVariableName("Require that paired reads are on opposite strands of same target.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--paired");
        jobDesc.addVariable(checkedVar);

        // Per its label, mates separated by more than 500000 bases fail the pairing test.
        intVar=VariableDescriptor.Int(FILTERPSL_MAXINTRONLEN, VariableRole.Option);
        intVar.setVariableName("Maximal separation of paired reads.");
        intVar.setDefaultValue("500000");
        intVar.setCommandParamater("--maxintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);
    }

    /**
     * Per its label, a flank of 75 takes 75 exon bases on each side of an intron, so each junction
     * sequence is up to 150 bases.
     */
    private void createOptionsIntron2Exec() {
        //intron2exex.pl [options]
        IntVariableDescriptor intVar;
        intVar=VariableDescriptor.Int(INTRON2EXEX_FLANK, VariableRole.Option);
        intVar.setVariableName("Amount of flanking 'exon' sequence on both sides of the intron.");
        intVar.setDefaultValue("75");
        intVar.setCommandParamater("--flank");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);
    }

    /**
     * Registers blat2hints.pl options. Its flag names and defaults follow the bam2hints set,
     * except minintronlen, which is 41 here.
     */
    private void createOptionsBlat2Hints() {
        // blat2hints.pl [options] --in=blat.psl --out=hints.gff
        IntVariableDescriptor intVar;
        StringVariableDescriptor stringVar;
        CheckedVariableDescriptor checkedVar;
        DoubleVariableDescriptor doubleVar;
        FileVariableDescriptor fileVar;

        // The same priority default of 4 as bam2hints.
        intVar=VariableDescriptor.Int(BLAT2HINTS_PRIORITY, VariableRole.Option);
        intVar.setVariableName("Priority of hint group.");
        intVar.setDefaultValue("4");
        intVar.setCommandParamater("--priority");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, gaps of at most 14 bases are closed, so a 10-base gap merges the two
        // blocks into one.
        intVar=VariableDescriptor.Int(BLAT2HINTS_MAXGAPLEN, VariableRole.Option);
        intVar.setVariableName("Gap at most this length are simply closed.");
        intVar.setDefaultValue("14");
        intVar.setCommandParamater("--maxgaplen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // With maxgaplen at 14, a gap of 15 to 40 discards the alignment here, and 41 is the
        // shortest intron accepted.
        intVar=VariableDescriptor.Int(BLAT2HINTS_MININTRONLEN, VariableRole.Option);
        intVar.setVariableName("Alignments with gaps shorter than this and longer than maxgaplen are discarded.");
        intVar.setDefaultValue("41");
        intVar.setCommandParamater("--minintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Gaps longer than 350000 bases discard the alignment, giving the same window as
        // bam2hints.
        intVar=VariableDescriptor.Int(BLAT2HINTS_MAXINTRONLEN, VariableRole.Option);
        intVar.setVariableName("Alignment with longer gaps are discarded.");
        intVar.setDefaultValue("350000");
        intVar.setCommandParamater("--maxintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BLAT2HINTS_MAXQGAPLEN, VariableRole.Option);
        intVar.setVariableName("Maximum length of gap in query (cDNA) sequence.");
        intVar.setDefaultValue("5");
        intVar.setCommandParamater("--maxintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(BLAT2HINTS_MAXQGAPLEN, VariableRole.Option);
        intVar.setVariableName("Maximum length of gap in query (cDNA) sequence.");
        intVar.setDefaultValue("5");
        intVar.setCommandParamater("--maxQgaplen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);


        // runESTS uses the default of 10 by not passing the flag, while getPacbioCmd writes
        // --ep_cutoff=20.
        intVar=VariableDescriptor.Int(BLAT2HINTS_EPCUTOFF, VariableRole.Option);
        intVar.setVariableName("This may bp are cut off of each exonpart hint at end of alignment.");
        intVar.setDefaultValue("10");
        intVar.setCommandParamater("--ep_cutoff");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // runESTS writes its output as ests.E.hints, and getPacbioCmd overrides the source with
        // --source=PB.
        stringVar=VariableDescriptor.String(BLAT2HINTS_SOURCE, VariableRole.Option);
        stringVar.setVariableName("Source idetifier");
        stringVar.setDefaultValue("E");
        stringVar.setCommandParamater("--source");
        stringVar.setCommandParamaterSep("=");
        jobDesc.addVariable(stringVar);

        // getBlatCmd writes the intronsonly switch inline, once as -intronsonly and once as
        // --intronsonly.
        checkedVar=VariableDescriptor.Checked(BLAT2HINTS_INTRONSONLY, VariableRole.Option);
        checkedVar.setVariableName("Only retrieve intron hints (e.g. because the exon(part) hints are retrieved by converting to a wig track)");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--intronsonly");
        jobDesc.addVariable(checkedVar);

        // getPacbioCmd writes --nomult inline, so its identical intron hints are kept separately.
        checkedVar=VariableDescriptor.Checked(BLAT2HINTS_NOMULT, VariableRole.Option);
        checkedVar.setVariableName("Do not summarize multiple identical intron hints to a single one.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--nomult");
        jobDesc.addVariable(checkedVar);

        // Per its label, only the strongest hint for a region remains when this is checked.
        checkedVar=VariableDescriptor.Checked(BLAT2HINTS_REMOVEREDUNDANT, VariableRole.Option);
        checkedVar.setVariableName("Only keep the strongest hint for a region.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--remove_redundant");
        jobDesc.addVariable(checkedVar);

        // Per its label, caps hints at one position at 2000.
        intVar=VariableDescriptor.Int(BLAT2HINTS_MAXCOVERAGE, VariableRole.Option);
        intVar.setVariableName("Maximal number of hints at a given position.");
        intVar.setDefaultValue("2000");
        intVar.setCommandParamater("--maxcoverage");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Adds dss and ass splice-site hints next to the intron hints.
        checkedVar=VariableDescriptor.Checked(BLAT2HINTS_SSON, VariableRole.Option);
        checkedVar.setVariableName("Include splice site (dss, ass) hints in output.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--ssOn");
        jobDesc.addVariable(checkedVar);

        // runESTS writes --trunkSS inline, so splice sites at the ends of truncated alignments are
        // hinted there.
        checkedVar=VariableDescriptor.Checked(BLAT2HINTS_TRUNKSS, VariableRole.Option);
        checkedVar.setVariableName("Include splice sites hints from the ends of a truncated alignment (contig too short)");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--trunkSS");
        jobDesc.addVariable(checkedVar);

        intVar=VariableDescriptor.Int(BLAT2HINTS_MAXCOVERAGE, VariableRole.Option);
        intVar.setVariableName("Column offset, 0 for direct blat output, 1 for psl format from UCSC database.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--coloffset");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        doubleVar=VariableDescriptor.Double(BLAT2HINTS_SCORE, VariableRole.Option);
        doubleVar.setVariableName("Fill this number in in the score column.");
        doubleVar.setDefaultValue("0");
        doubleVar.setCommandParamater("--score");
        jobDesc.addVariable(doubleVar);

        // A File option with no default. Per its label, alignments from one clone are then grouped
        // into one transcript.
        fileVar=VariableDescriptor.File(BLAT2HINTS_CLONEFILE, VariableRole.Option);
        fileVar.setVariableName("Provide a file with clone names so close alignments from the same clone can be groupes.\n"+
                "AUGUSTUS will try to put those hints into a single transcripts even if different ends of the clones were sequenced");
        fileVar.setCommandParamater("--clonefile");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);



        // A File option with no default. Per its label, it supplies EST termini for tss/tts hints.
        fileVar=VariableDescriptor.File(BLAT2HINTS_TERMINUSFILE, VariableRole.Option);
        fileVar.setVariableName("provide a file with EST terminus information to infer tss/tts hints.\n"+
                "AUGUSTUS will use tss/tts hints to predict transcription start/termination sites.");
        fileVar.setCommandParamater("--terminusfile");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

        // The same 400000 default as bam2hints maxgenelen.
        intVar=VariableDescriptor.Int(BLAT2HINTS_MAXGENELEN, VariableRole.Option);
        intVar.setVariableName("Alignments of the same clone are considered to be of the same gene if not separated by more than this.");
        intVar.setDefaultValue("400000");
        intVar.setCommandParamater("--maxgenelen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);
    }

    /**
     * Static, so it registers on the descriptor passed in rather than on an instance. No separator
     * is set for these flags, unlike the instance builders, which use "=".
     */
    static void createOptionsStartAlign(JobDescriptor jobDesc) {
        IntVariableDescriptor intVar;
        CheckedVariableDescriptor checkedVar;
        FileVariableDescriptor fileVar;
        SelectionListVariableDescriptor selectVar;
        // Starts with CPU, and no separator is set for any flag in this builder.
        intVar=VariableDescriptor.Int(STARTALIGN_CPU, VariableRole.Option);
        intVar.setVariableName("Specifies the maximum number of CPUs that can be used during.");
        intVar.setDefaultValue("1");
        intVar.setCommandParamater("--CPU");
        jobDesc.addVariable(intVar);

        // Per its label, each line pairs a contig id with a protein id.
        fileVar=VariableDescriptor.File(STARTALIGN_LIST, VariableRole.Option);
        fileVar.setVariableName("Contains contig and protein ID. Format: contigID proteinID");
        fileVar.setCommandParamater("--list");
        jobDesc.addVariable(fileVar);

        // A 30000 default, well below the 350000 intron limit used by align2hints.
        intVar=VariableDescriptor.Int(STARTALIGN_MAXINTRONLEN, VariableRole.Option);
        intVar.setVariableName("Exonerate option: Alignments with longer gaps are discarded (default 30000).");
        intVar.setDefaultValue("30000");
        intVar.setCommandParamater("--maxintronlen");
        jobDesc.addVariable(intVar);


        // Checked by default, so --reg is on unless cleared.
        checkedVar=VariableDescriptor.Checked(STARTALIGN_REG, VariableRole.Option);
        checkedVar.setVariableName("Use region parts and not whole sequences.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("--reg");
        jobDesc.addVariable(checkedVar);

        // Per its label, an offset of 100 widens a cut-out of 5000 to 6000 to 4900 to 6100. 0
        // leaves coordinates unchanged.
        intVar=VariableDescriptor.Int(STARTALIGN_OFFSET, VariableRole.Option);
        intVar.setVariableName("This may bp are added before and after cutout coordinates.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--offset");
        jobDesc.addVariable(intVar);

        selectVar=VariableDescriptor.SelectionList(STARTALIGN_PRG, VariableRole.Option);
        selectVar.setVariableName("Alignment program to call.");
        selectVar.addOptionValue("align prog1", "prg1", "prg1");
        selectVar.addOptionValue("align prog2", "prg2", "prg2");
        jobDesc.addVariable(selectVar);

        // Per its label, the columns are contig id, number of proteins mapped, start, end, strand
        // and chromosome id.
        fileVar=VariableDescriptor.File(STARTALIGN_POS, VariableRole.Option);
        fileVar.setVariableName("Contains information on conting and genome sequences. \nFormat: contigID nr_of_prots_mapped start end strand chrID.");
        fileVar.setCommandParamater("--pos");
        jobDesc.addVariable(fileVar);
    }

    /**
     * Static like createOptionsStartAlign, and its flags likewise have no separator.
     */
    static void createOptionsAlign2Hints(JobDescriptor jobDesc) {
        IntVariableDescriptor intVar;
        // Per its label, 15 bases are cut from each CDSpart hint relative to the CDS, so a
        // 100-base CDS part keeps 85.
        intVar=VariableDescriptor.Int(ALIGN2HINTS_CDSTARTCUTOFF, VariableRole.Option);
        intVar.setVariableName("This may bp are cut off of each CDSpart hint w.r.t. the cds.");
        intVar.setDefaultValue("15");
        intVar.setCommandParamater("--CDSpart_cutoff");
        jobDesc.addVariable(intVar);


        // Alignments with a gap longer than 350000 bases are discarded.
        intVar=VariableDescriptor.Int(ALIGN2HINTS_MAXINTRONLEN, VariableRole.Option);
        intVar.setVariableName("Alignments with longer gaps are discarded.");
        intVar.setDefaultValue("350000");
        intVar.setCommandParamater("--maxintronlen");
        jobDesc.addVariable(intVar);


        // With 41, a gap of 40 is too short to be an intron and discards the alignment.
        intVar=VariableDescriptor.Int(ALIGN2HINTS_MININTRONLEN, VariableRole.Option);
        intVar.setVariableName("Alignments with gaps shorter than this and longer than maxgaplen are discarded.");
        intVar.setDefaultValue("41");
        intVar.setCommandParamater("--minintronlen");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(ALIGN2HINTS_MININTRONLEN, VariableRole.Option);
        intVar.setVariableName("Priority of hint group.");
        intVar.setDefaultValue("4");
        intVar.setCommandParamater("--priority");
        jobDesc.addVariable(intVar);


        SelectionListVariableDescriptor selectVar;
        // setDefaultIndexValue(0) selects the first option added.
        selectVar=VariableDescriptor.SelectionList(ALIGN2HINTS_PRG, VariableRole.Option);
        selectVar.setVariableName("Alignment program of input file.");
        selectVar.addOptionValue("align prog1", "prg1", "prg1");
        selectVar.addOptionValue("align prog2", "prg2", "prg2");
        selectVar.setDefaultIndexValue(0);
        jobDesc.addVariable(selectVar);

        StringVariableDescriptor stringVar;
        // "P" is the default source identifier, the protein counterpart of "E".
        stringVar=VariableDescriptor.String(ALIGN2HINTS_SOURCE, VariableRole.Option);
        stringVar.setVariableName("Source idetifier");
        stringVar.setDefaultValue("P");
        stringVar.setCommandParamater("--source");
        jobDesc.addVariable(stringVar);

    }

    /**
     * Registers pslCDnaFilter options. Fractions are Double descriptors and counts are Int
     * descriptors, all with "=".
     */
    private void createOptionsPslCdnaFilter()
    {
        // pslCDnaFilter [options] [inPsl] [outPsl]
        DoubleVariableDescriptor doubleVar;
        // Per its label, with 1.0 every alignment of a portion within the full top score range is
        // kept. 0.005, as used in the EST branch, keeps only scores of 995 or more when the top is
        // 1000.
        doubleVar=VariableDescriptor.Double(PSLCNDAFILTER_LOCAL_NEAR_BEST, VariableRole.Option);
        doubleVar.setVariableName("Local near best in genome filtering,\n" +
                "keeping aligments within this fraction of the top score for\n" +
                "each aligned portion of the mRNA.");
        doubleVar.setDefaultValue("1.0");
        doubleVar.setCommandParamater("-localNearBest");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        // A negative default, unlike the 1.0 of localNearBest above.
        doubleVar=VariableDescriptor.Double(PSLCNDAFILTER_GLOBAL_NEAR_BEST, VariableRole.Option);
        doubleVar.setVariableName("Global near best in genome filtering,\n" +
                "keeping aligments withing this fraction of the top score.");
        doubleVar.setDefaultValue("-1.0");
        doubleVar.setCommandParamater("-globalNearBest");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        CheckedVariableDescriptor checkedVar;
        // Checked by default. runESTS also writes -ignoreNs inline.
        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_IGNORE_NS, VariableRole.Option);
        checkedVar.setVariableName("Don't include Ns (repeat masked) while calculating the score and coverage.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-ignoreNs");
        jobDesc.addVariable(checkedVar);

        // Per its label, apparent introns get no score bonus when this is checked.
        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_IGNORE_INTRONS, VariableRole.Option);
        checkedVar.setVariableName("Don't favor apparent introns when scoring.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-ignoreIntrons");
        jobDesc.addVariable(checkedVar);

        // A default of 0.0 filters nothing on identity. runESTS writes -minId=0.9 inline, so an
        // alignment at 0.89 is dropped there.
        doubleVar=VariableDescriptor.Double(PSLCNDAFILTER_MIN_ID, VariableRole.Option);
        doubleVar.setVariableName("Only keep alignments with at least this fraction identity.");
        doubleVar.setDefaultValue("0.0");
        doubleVar.setCommandParamater("-minId");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        // A default of 0.0 accepts any coverage of the query.
        doubleVar=VariableDescriptor.Double(PSLCNDAFILTER_MIN_COVER, VariableRole.Option);
        doubleVar.setVariableName("Minimum fraction of query that must be aligned.");
        doubleVar.setDefaultValue("0.0");
        doubleVar.setCommandParamater("-minCover");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        // Per its label, minCoverage = 1.0 - qSize / 250.0. A 50-base query needs 0.8 coverage and
        // a 100-base query needs 0.6. Unlike its neighbours, no default value is set.
        doubleVar=VariableDescriptor.Double(PSLCNDAFILTER_DECAY_MIN_COVER, VariableRole.Option);
        doubleVar.setVariableName("minCoverage = 1.0 - qSize / 250.0 and minCoverage is bounded between 0.25 and 0.");
        doubleVar.setCommandParamater("-decayMinCover");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        // Per its label, if the longest passing alignment spans 10000 target bases, 0.5 keeps only
        // those spanning 5000 or more. 0.0 keeps all.
        doubleVar=VariableDescriptor.Double(PSLCNDAFILTER_MIN_SPAN, VariableRole.Option);
        doubleVar.setVariableName("Keep only alignments whose target length are\n"+
                "at least this fraction of the longest alignment passing the\n"+
                "other filters.");
        doubleVar.setDefaultValue("0.0");
        doubleVar.setCommandParamater("-minSpan");
        doubleVar.setCommandParamaterSep("=");
        jobDesc.addVariable(doubleVar);

        IntVariableDescriptor intVar;
        // A default of 0 drops no query on length.
        intVar=VariableDescriptor.Int(PSLCNDAFILTER_MIN_QSIZE, VariableRole.Option);
        intVar.setVariableName("Drop queries shorter than this size");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("-minQSize");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, repeats count toward this minimum and poly-A/poly-T bases do not.
        intVar=VariableDescriptor.Int(PSLCNDAFILTER_MIN_ALN_SIZE, VariableRole.Option);
        intVar.setVariableName("Minimum number of aligned bases.  This includes\n"+
                "repeats, but excludes poly-A/poly-T bases if available.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("-minAlnSize");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, only non-repeat matches count, so mismatches never help reach the
        // minimum.
        intVar=VariableDescriptor.Int(PSLCNDAFILTER_MIN_NON_REP_SIZE, VariableRole.Option);
        intVar.setVariableName("Minimum number of matching bases that are not repeats.\n"+
                "This does not include mismatches.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("-minNonRepSize");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar=VariableDescriptor.Int(PSLCNDAFILTER_MAX_REP_MATCH, VariableRole.Option);
        intVar.setVariableName("Maximum fraction of matching bases\n"+
                "that are repeats.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("-maxRepMatch");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_MAX_REP_MATCH, VariableRole.Option);
        checkedVar.setVariableName("Treat matches in repeats just like other matches");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-repsAsMatch");
        jobDesc.addVariable(checkedVar);

        // Per its label, with a value of 3 and 5 alignments for one query, all 5 are dropped. The
        // default is -1.
        intVar=VariableDescriptor.Int(PSLCNDAFILTER_MAX_ALIGNS_DROP, VariableRole.Option);
        intVar.setVariableName("Maximum number of alignments for a given query. If\n"+
                "exceeded, then all alignments of this query are dropped.");
        intVar.setDefaultValue("-1");
        intVar.setCommandParamater("-maxAlignsDrop");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Per its label, with a value of 3 and 5 alignments for one query, the 3 best by score are
        // kept. -1 turns this off.
        intVar=VariableDescriptor.Int(PSLCNDAFILTER_MAX_ALIGNS, VariableRole.Option);
        intVar.setVariableName("maximum number of alignments for a given query. If\n"+
                "exceeded, then alignments are sorted by score and only this number\n"+
                "will be saved.  A value of -1 disables (default)");
        intVar.setDefaultValue("-1");
        intVar.setCommandParamater("-maxAligns");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        FileVariableDescriptor fileVar;
        // A File option with no default, giving poly-A tail and poly-T head sizes.
        fileVar=VariableDescriptor.File(PSLCNDAFILTER_POLY_A_SIZES, VariableRole.Option);
        fileVar.setVariableName("Tab separate file with information about\n"+
                "poly-A tails and poly-T heads");
        fileVar.setCommandParamater("-polyASizes");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

        // Checked by default. Per its label, a poly-T head longer than the poly-A tail is used for
        // coverage.
        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_USE_POLY_T_HEAD, VariableRole.Option);
        checkedVar.setVariableName("If a poly-T head was detected and is longer\n"+
                "than the poly-A tail, it is used when calculating coverage\n"+
                "instead of the poly-A head.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-usePolyTHead");
        jobDesc.addVariable(checkedVar);

        // runESTS writes -bestOverlap inline.
        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_BEST_OVERLAP, VariableRole.Option);
        checkedVar.setVariableName("Filter overlapping alignments, keeping the best of\nalignments that are similar.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-bestOverlap");
        jobDesc.addVariable(checkedVar);

        // The psl value is part of the command parameter string itself, and no separator is set.
        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_HAP_REGIONS, VariableRole.Option);
        checkedVar.setVariableName("PSL format alignments of each haplotype pseudo-chromosome\nto the corresponding reference chromosome region");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-hapRegions=psl");
        jobDesc.addVariable(checkedVar);

        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_DROPPED, VariableRole.Option);
        checkedVar.setVariableName("save psls that were dropped to this file");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-dropped=psl");
        jobDesc.addVariable(checkedVar);

        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_WEIRD_OVERLAPPED, VariableRole.Option);
        checkedVar.setVariableName("Output weirdly overlapping PSLs to this file.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-weirdOverlapped=psl");
        jobDesc.addVariable(checkedVar);

        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_FILTER_WEIRD_OVERLAPPED, VariableRole.Option);
        checkedVar.setVariableName("Filter weirdly overlapped alignments, keeping\n"+
                "the single highest scoring one or an arbitrary one if multiple with\n"+
                "the same high score.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-filterWeirdOverlapped");
        jobDesc.addVariable(checkedVar);

        // A File option with no default and an "=" separator.
        fileVar=VariableDescriptor.File(PSLCNDAFILTER_ALIGN_STATS, VariableRole.Option);
        fileVar.setVariableName("Output the per-alignment statistics to this file");
        fileVar.setCommandParamater("-alignStats");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);


        // Per its label, applied after all other filters, so a cDNA left with two alignments is
        // dropped.
        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_UNIQUE_MAPPED, VariableRole.Option);
        checkedVar.setVariableName("Keep only cDNAs that are uniquely aligned after all\nother filters have been applied.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-uniqueMapped");
        jobDesc.addVariable(checkedVar);

        // Checked by default. Per its label, pslCheck validation is skipped.
        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_NO_VALIDATE, VariableRole.Option);
        checkedVar.setVariableName("Don't run pslCheck validation.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-noValidate");
        jobDesc.addVariable(checkedVar);

        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_HAP_REF_MAPPED, VariableRole.Option);
        checkedVar.setVariableName("Output PSLs of haplotype to reference chromosome\ncDNA alignments mappings");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-hapRefMapped=psl");
        jobDesc.addVariable(checkedVar);

        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_HAP_REF_CDNA_ALNS, VariableRole.Option);
        checkedVar.setVariableName("Output PSLs of haplotype cDNA to reference cDNA\nalignments (for debugging purposes)");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-hapRefCDnaAlns=psl");
        jobDesc.addVariable(checkedVar);

        // Per its label, assigned alignment numbers are appended to cDNA names.
        checkedVar=VariableDescriptor.Checked(PSLCNDAFILTER_ALN_ID_QNAME_MODE, VariableRole.Option);
        checkedVar.setVariableName("Add internal assigned alignment numbers to cDNA names\n    on output.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("-alnIdQNameMode");
        jobDesc.addVariable(checkedVar);


        // A File option with no default, naming accession ranges to blacklist.
        fileVar=VariableDescriptor.File(PSLCNDAFILTER_BLACKLIST, VariableRole.Option);
        fileVar.setVariableName("Adds a list of accession ranges to a black list.");
        fileVar.setCommandParamater("-blackList");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

    }

    @Override
    protected void createRules() {
        // Each rule enables its target input when INPUT_HINTS_METHOD equals the given option
        // string. Proteins enables the protein file and aligner, ESTs the EST file, Repeats the
        // repeat file, and RNASeq the pair flag and mapper. The rule objects are not stored, so
        // constructing them is what registers them. Deleting a line drops that rule.
        new VariablesRule(getVariable(INPUT_HINTS_METHOD), getVariable(INPUT_PROTEIN_FILES), VariablesRule.Condition.EqualTo , VariablesRule.Action.Enable, OPTION_HINTS_METHOD_PROTEINS,true);
        new VariablesRule(getVariable(INPUT_HINTS_METHOD), getVariable(INPUT_PROTEIN_ALIGNER), VariablesRule.Condition.EqualTo , VariablesRule.Action.Enable, OPTION_HINTS_METHOD_PROTEINS,true);
        new VariablesRule(getVariable(INPUT_HINTS_METHOD), getVariable(INPUT_EST_FILES), VariablesRule.Condition.EqualTo , VariablesRule.Action.Enable, OPTION_HINTS_METHOD_ESTs,true);
        new VariablesRule(getVariable(INPUT_HINTS_METHOD), getVariable(INPUT_REPEAT_FILES), VariablesRule.Condition.EqualTo , VariablesRule.Action.Enable, OPTION_HINTS_METHOD_REPEATS,true);
        new VariablesRule(getVariable(INPUT_HINTS_METHOD), getVariable(INPUT_FASTQ_PAIR), VariablesRule.Condition.EqualTo , VariablesRule.Action.Enable, OPTION_HINTS_METHOD_RNASEQ,true);
        new VariablesRule(getVariable(INPUT_HINTS_METHOD), getVariable(INPUT_FASTQ_MAPPER), VariablesRule.Condition.EqualTo , VariablesRule.Action.Enable, OPTION_HINTS_METHOD_RNASEQ,true);
        // The FASTQ file rules depend on the pair-end flag rather than on the hints method.
        new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1), VariablesRule.Condition.False , VariablesRule.Action.Enable,  false);
        new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1), VariablesRule.Condition.True , VariablesRule.Action.Enable, false);
        // The FASTQ 2 rule fires when the pair-end box is checked.
        new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE2), VariablesRule.Condition.True , VariablesRule.Action.Enable, true);
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        
        // The four sections are appended in this order. Each section is wrapped in a shell test
        // of the hints method, inside its own run method, so only the chosen one runs.
        runRNASeq(builder);
        runProtein(builder);
        runESTS(builder);
        runRepeats(builder);
    }

    private void runRepeats(StringBuilder builder) {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable speciesName = getVariable(INPUT_SPECIES);
        JobVariable repeatsFile = getVariable(INPUT_REPEAT_FILES);

        // Turns the repeat table into GFF nonexonpart hints. tail -n +3 starts at the third line,
        // skipping two header lines. Leading whitespace is stripped and each line is split on
        // whitespace. Fields 4, 5 and 6, counting from 0, become the sequence name, start and end.
        // A row whose fields 4 to 6 are chr2, 100 and 250 gives chr2, repmask, nonexonpart, 100,
        // 250, 0, ., ., src=RM, separated by tabs. Output is sorted numerically on the first
        // column and written to repeats.gff relative to the shell's working directory, not under
        // ${outputFolder}.
        builder.append(If(Equal(getValue(INPUT_HINTS_METHOD),OPTION_HINTS_METHOD_REPEATS)).Then(command_withTrack(genomeFile.$(),
        st("cat "+repeatsFile.$()+" | tail -n +3 | perl -ne 'chomp; s/^\\s+//; @t = split(/\\s+/);print $t[4].\"\\t\".\"repmask\\tnonexonpart\\t\".$t[5].\"\\t\".$t[6].\"\\t0\\t.\\t.\\tsrc=RM\\n\";' | sort -n -k 1,1 > repeats.gff")
        ,"Create Hints")));
    }
    private void runESTS(StringBuilder builder) {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable speciesName = getVariable(INPUT_SPECIES);
        JobVariable estFile = getVariable(INPUT_EST_FILES);

        // Copies the genome into ${outputFolder}, maps the ESTs with BLAT at 92% minimum identity,
        // filters the result with pslCDnaFilter and converts it to hints. pslCDnaFilter keeps
        // alignments of at least 90% identity. For each aligned portion of an EST, it also keeps
        // only alignments within 0.005 of the top score: with a top score of 1000, alignments
        // scoring 995 or more stay. The two sorts leave the PSL ordered by target name (column 14)
        // and by target start (column 16) within each name. The second sort is stable (-s), so the
        // start order from the first survives. The blat2hints flags --minintronlen=35 and
        // --trunkSS are literal text here, so editing the blat2hints option descriptors does not
        // change them.
        builder.append(If(Equal(getValue(INPUT_HINTS_METHOD),OPTION_HINTS_METHOD_ESTs)).Then(st("cp "+genomeFile.$()+" ${outputFolder}/genome.masked.fa")
                +command_withTrack(genomeFile.$(),
                           st("blat -noHead -minIdentity=92 genome.masked.fa "+estFile.$()+" ${outputFolder}/ests.psl")
                ,"Blat")
                +command_withTrack(genomeFile.$(),
                                   st("pslCDnaFilter -minId=0.9 -localNearBest=0.005 -ignoreNs -bestOverlap ${outputFolder}/ests.psl ${outputFolder}/ests.f.psl")
                                    +st("cat ${outputFolder}/ests.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/ests.fs.psl")
                                   ,"Filter Alignments")
                +command_withTrack(genomeFile.$(),
                        st("perl "+PIPELINE_AUGUSTUS_EXE+"/scripts/blat2hints.pl --in=${outputFolder}/ests.fs.psl --out=${outputFolder}/ests.E.hints --minintronlen=35 --trunkSS")
                ,"Create Hints")));
    }
    private void runProtein(StringBuilder builder) {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable proteinFile = getVariable(INPUT_PROTEIN_FILES);
        JobVariable pAlginer = getVariable(INPUT_PROTEIN_ALIGNER);
        // startAlign.pl runs first with --dir set to ${outputFolder}/. align2hints.pl then reads
        // ${outputFolder}/archivo.aln from that folder, so the two calls must stay in this order.
        // Both get the same --prg value, the aligner chosen in INPUT_PROTEIN_ALIGNER, which is one
        // of the three OPTION_ALIGNER_ strings.
        builder.append(If(Equal(getValue(INPUT_HINTS_METHOD),OPTION_HINTS_METHOD_PROTEINS)).Then(command_withTrack(genomeFile.$(),
           "perl "+ augustusScriptBasePath+"protein_hints/startAlign.pl --genome="+genomeFile.$()+" --prot="+proteinFile.$()+" --prg="+pAlginer.$()+" --dir=${outputFolder}/"
        ,"Create Hints")+command_withTrack(genomeFile.$(),
            "perl "+augustusScriptBasePath+"protein_hints/align2hints.pl --in=${outputFolder}/archivo.aln --out=${outputFolder}/output_hints.gff --prg="+pAlginer.$()
        ,"Create Hints")));
    }
    private void runRNASeq(StringBuilder builder) {
        
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable speciesName = getVariable(INPUT_SPECIES);
        JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
        JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
        JobVariable bamFile = getVariable(INT_BAM_FILE);
        
        // Starts empty and gains four shell if-blocks in the order BLAT, GSNAP, TopHat, PacBio.
        String rnaseqCmd ="";
        // Blat Mapping
        String blatCmd = getBlatCmd();
        
        
        // PacBio Mapping
        String pacbio = getPacbioCmd();
          
        //Tophat Mapping
        String tophat = getTophatCmd();
        
        String gsnap = getGsnapCmd();
        
        // The mapper choice is tested by the generated shell script at run time, not in Java. Each
        // mapper selection adds its own commands to rnaseqCmd.
        rnaseqCmd+=If(Equal(getValue(INPUT_FASTQ_MAPPER),OPTION_MAPPER_BLAT)).Then(blatCmd);
        rnaseqCmd+=If(Equal(getValue(INPUT_FASTQ_MAPPER),OPTION_MAPPER_GSNAP)).Then(gsnap);
        rnaseqCmd+=If(Equal(getValue(INPUT_FASTQ_MAPPER),OPTION_MAPPER_TOPHAT_BOWTIE)).Then(tophat);
        rnaseqCmd+=If(Equal(getValue(INPUT_FASTQ_MAPPER),OPTION_MAPPER_PacBio)).Then(pacbio);
                
        // The whole RNA-seq fragment runs only when the hints method selected at run time is
        // RNASeq.
        builder.append(If(Equal(getValue(INPUT_HINTS_METHOD),OPTION_HINTS_METHOD_RNASEQ)).Then(rnaseqCmd));
    }

    /**
     * Builds the TopHat branch as one chain of shell steps. It copies the inputs into
     * ${outputFolder}, builds a bowtie2 index and runs TopHat, then filters and sorts the BAM and
     * takes intron hints. A first AUGUSTUS run follows, and junction sequences are cut around the
     * union of hinted and predicted introns. The reads are remapped to those junctions with
     * bowtie2. If any read maps, the alignments are merged and refiltered and a second AUGUSTUS
     * runs on hints.2.gff. Otherwise a message is echoed and AUGUSTUS runs on the first hints.
     */
    private String getTophatCmd() {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable speciesName = getVariable(INPUT_SPECIES);
        JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
        // The second file is used only inside the shell test on the pair flag. Single-end runs
        // never copy it and leave reads2 and pairOpt unassigned by this branch.
        // ${reads2:+,${reads2}} then adds nothing, so bowtie2 -U gets only rnaseq.fastq. In paired
        // mode it appends ",<outputFolder>/rnaseq2.fastq".
        JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
        // samtools sort -n groups records by read name before filterBam, and the coordinate sort
        // afterwards precedes bam2hints. The header saved from the filtered BAM is later prepended
        // to the remapped SAM before conversion to BAM. The intron list prints GFF columns 1, 4
        // and 5 as seqname:start-end, so an intron line at chr1, 500, 700 becomes chr1:500-700,
        // and sort -u keeps one copy when hint and prediction agree. nreads counts bowtie.sam
        // records without flag 4, the unmapped bit, so a count of 0 takes the Else path.
        String tophat = 
                st("cp "+genomeFile.$()+" ${outputFolder}/genome.masked.fa")
                +st("cp "+fastq1.$()+" ${outputFolder}/rnaseq.fastq")
                +If(True(getVariable(INPUT_FASTQ_PAIR))).Then(st(assign("pairOpt"," --paired "))
                        +st("cp "+fastq2.$()+" ${outputFolder}/rnaseq2.fastq")+st(assign("reads2","${outputFolder}/rnaseq2.fastq")))
                +command_withTrack(genomeFile.$(),
                           st("bowtie2-build  ${outputFolder}/genome.masked.fa ${outputFolder}/genome_database")
                           +st("tophat -p 4 -o ${outputFolder}/accepted_hits ${outputFolder}/genome_database ${outputFolder}/rnaseq.fastq ${reads2}")
                           +st("mv ${outputFolder}/accepted_hits/accepted_hits.bam  ${outputFolder}/accepted_hits.bam")
                           +st("rm -r ${outputFolder}/accepted_hits/")
                           +st("rm ${outputFolder}/genome_database*")
                ,"Tophat mapping")+command_withTrack("${outputFolder}/accepted_hits.bam",
                                   st("samtools sort -n  -o ${outputFolder}/accepted_hits.s.bam  ${outputFolder}/accepted_hits.bam ")
                                   +st(PIPELINE_AUGUSTUS_EXE+"/bin/filterBam  --uniq ${pairOpt} --in ${outputFolder}/accepted_hits.s.bam --out ${outputFolder}/accepted_hits.sf.bam" )
                                   +st("samtools view -H ${outputFolder}/accepted_hits.sf.bam > ${outputFolder}/header.txt")
                ,"Bam processing")+command_withTrack("accepted_hits.sf.bam",
                                   st("samtools sort  -o ${outputFolder}/accepted_hits.ssf.bam  ${outputFolder}/accepted_hits.sf.bam ")
                                   +st(PIPELINE_AUGUSTUS_EXE+"/bin/bam2hints --intronsonly --in=${outputFolder}/accepted_hits.ssf.bam --out=${outputFolder}/hints.gff" )
                ,"intron hints")+command_withTrack("${outputFolder}/hints.gff",
                                   st("augustus --species="+speciesName.$()
                                   +"  --extrinsicCfgFile="+PIPELINE_AUGUSTUS_EXE+"/config/extrinsic/extrinsic.M.RM.E.W.P.cfg --alternatives-from-evidence=true --hintsfile=${outputFolder}/hints.gff --allow_hinted_splicesites=atac --introns=on --genemodel=complete "+
                                                    genomeFile.$() +" > ${outputFolder}/aug1.out" )
                                   +st("cat ${outputFolder}/aug1.out | tee ${outputFolder}/aug.prelim.gff | grep -P \"\\tintron\\t\" > ${outputFolder}/aug1.introns.gff")
                                   +st("cat ${outputFolder}/hints.gff ${outputFolder}/aug1.introns.gff | perl -ne \'@array = split(/\\t/, $_);print \"$array[0]:$array[3]-$array[4]\\n\";\'| sort -u > ${outputFolder}/introns.lst")
                ,"Augustus.1")+command_withTrack("aug1.out",
                                   st("cat ${outputFolder}/aug1.out | tee ${outputFolder}/aug.prelim.gff | grep -P \"\\tintron\\t\" > ${outputFolder}/aug1.introns.gff")
                                   +st(PIPELINE_AUGUSTUS_EXE+"/scripts/intron2exex.pl --introns=${outputFolder}/introns.lst --seq=${outputFolder}/genome.masked.fa --exex=${outputFolder}/exex.fa --map=${outputFolder}/map.psl")                
                ,"Create exon-exon junction")+command_withTrack("${outputFolder}/exex.fa",
                           st("bowtie2-build ${outputFolder}/exex.fa  ${outputFolder}/species_exex")
                           +st("bowtie2 -x ${outputFolder}/species_exex -U ${outputFolder}/rnaseq.fastq${reads2:+,${reads2}} -S ${outputFolder}/bowtie.sam")
                           +st("rm ${outputFolder}/species_exex*")
                ,"bowtie2 mapping")+command_withTrack("bowtie.sam",
                                   st("nreads=$(samtools view -S -c -F 4 ${outputFolder}/bowtie.sam)")
                                   +If("[ $nreads -gt 0 ]").Then(st("samtools view -S -F 4 ${outputFolder}/bowtie.sam > ${outputFolder}/bowtie.F.sam")
                                           +st(PIPELINE_AUGUSTUS_EXE+"/scripts/samMap.pl ${outputFolder}/bowtie.F.sam ${outputFolder}/map.psl > ${outputFolder}/bowtie.global.sam")
                                           +st("bamtools filter -in ${outputFolder}/accepted_hits.bam -out ${outputFolder}/accepted_hits.noN.bam -script "+PIPELINE_AUGUSTUS_EXE+"/auxprogs/auxBamFilters/operation_N_filter.txt")
                                           +st("cat ${outputFolder}/header.txt ${outputFolder}/bowtie.global.sam > ${outputFolder}/bowtie.global.h.sam")
                                           +st("samtools view -bS -o ${outputFolder}/bowtie.global.h.bam ${outputFolder}/bowtie.global.h.sam")
                                           +st("bamtools merge -in ${outputFolder}/bowtie.global.h.bam -in ${outputFolder}/accepted_hits.noN.bam -out ${outputFolder}/both.bam")
                                           +st("samtools sort -n ${outputFolder}/both.bam ${outputFolder}/both.s")
                                           +st("filterBam --uniq ${pairOpt} --in ${outputFolder}/both.s.bam --out ${outputFolder}/both.sf.bam")
                                           +st("samtools sort ${outputFolder}/both.sf.bam ${outputFolder}/both.ssf")
                                           +st("bam2hints --intronsonly --in=${outputFolder}/both.ssf.bam --out=${outputFolder}/hints.2.gff")
                                           )
                ,"alignments processing")+If("[ $nreads -gt 0 ]").Then(command_withTrack("${outputFolder}/hints2.gff",
                            st("augustus --species="+speciesName.$()
                                   +"  --extrinsicCfgFile="+PIPELINE_AUGUSTUS_EXE+"/config/extrinsic/extrinsic.M.RM.E.W.P.cfg  --alternatives-from-evidence=true --hintsfile=${outputFolder}/hints.2.gff --allow_hinted_splicesites=atac "+
                                                    genomeFile.$() +" > ${outputFolder}/aug2.out " )                
                ,"Augustus.2")).Else(st("echo "+qt("Can not perfrom iterative alignment; no reads are maped to exon-exon junction genome"))
                                   +command_withTrack("${outputFolder}/hints.gff",
                                   st(
                            st("augustus --species="+speciesName.$()
                                   +"  --extrinsicCfgFile="+PIPELINE_AUGUSTUS_EXE+"/config/extrinsic/extrinsic.M.RM.E.W.P.cfg --alternatives-from-evidence=true --hintsfile=${outputFolder}/hints.gff --allow_hinted_splicesites=atac "+
                                                    genomeFile.$() +" > ${outputFolder}/aug.out")                
                ),"Augustus"));
        // Returns shell text only; nothing runs until the assembled script does.
        return tophat;
    }

    /**
     * Builds the BLAT branch in four tracked steps. The first maps the reads to the genome and
     * keeps unique alignments. The second derives intron hints, runs AUGUSTUS without hints to
     * predict introns, and cuts junction sequences for the union of both. The third realigns the
     * reads to those junctions and maps the hits back to genome coordinates through map.psl. The
     * fourth refilters and produces intron hints plus exon-part hints from coverage.
     */
    private String getBlatCmd() {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable speciesName = getVariable(INPUT_SPECIES);
        JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
        // In paired mode both FASTQ files are concatenated into reads.fastq and ${reads} points
        // there; otherwise ${reads} is the first FASTQ. The junction realignment reads the same
        // ${reads}, so it depends on the assignment made at the start of the first step.
        JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
        // In paired mode the PSL is sorted on column 10, the query name, so each read's alignments
        // are adjacent for filterPSL.pl. The remap keeps first-pass lines whose column 8, target
        // bases inserted, is at most 35: a 20-base target gap stays, while a 500-base gap is
        // dropped and only its spliced remap can contribute. Per the pslMap label, --minmatch=60
        // drops remapped hits under 60 matches. Per the wig2hints radius label, --radius=4.5 gives
        // 2*4.5+1 = 10-base hints.
        String blatCmd
                = command_withTrack(genomeFile.$(),
                                    st(assign("reads", fastq1.$()))
                                            +If(True(getVariable(INPUT_FASTQ_PAIR)))
                                            .Then(st("cat " + fastq1.$() + " " + fastq2.$() + " > ${outputFolder}/reads.fastq") + st(assign("reads", "${outputFolder}/reads.fastq")))
                                            +st(getUserManager().getBinPath()+"/blat -noHead -stepSize=5 -minIdentity=92  " + genomeFile.$() + " ${reads} ${outputFolder}/output.psl")
                                            +If(True(getVariable(INPUT_FASTQ_PAIR)))
                                            .Then("cat  ${outputFolder}/output.psl | sort -k 10,10 | perl "
                                                    + PIPELINE_AUGUSTUS_EXE + "/scripts/filterPSL.pl --uniq   --paired > ${outputFolder}/output.f.psl")
                                            .Else("cat  ${outputFolder}/output.psl | perl "
                                                    + PIPELINE_AUGUSTUS_EXE + "/scripts/filterPSL.pl --uniq  > ${outputFolder}/output.f.psl ")
                                            +st("cat  ${outputFolder}//output.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/output.fs.psl")
                                    ,"blat Mapping")
                        +command_withTrack("${outputFolder}/output.fs.psl",
                                           st("perl " + PIPELINE_AUGUSTUS_EXE
                                                   + "/scripts/blat2hints.pl -intronsonly --in=${outputFolder}//output.fs.psl --out=${outputFolder}/output.hints.introns.gff")
                                                   +st(PIPELINE_AUGUSTUS_EXE
                                                           + "/bin/augustus --species=" + speciesName.$()
                                                           + " --introns=on " 
                                                           +genomeFile.$()
                                                           + " | tee ${outputFolder}/aug.prelim.gff | grep -P \"\\tintron\\t\" > ${outputFolder}/aug.introns.gff")
                                                           +st("cat  ${outputFolder}/output.hints.introns.gff  ${outputFolder}/aug.introns.gff | perl -ne '@_=split; print \"@_[0]:@_[3]-@_[4]\\n\";' | sort -u > ${outputFolder}/introns.lst")
                                                   +st("perl " + PIPELINE_AUGUSTUS_EXE + "/scripts/intron2exex.pl --introns=${outputFolder}/introns.lst --seq=" + genomeFile.$()
                                                           + " --exex=${outputFolder}/exex.fa --map=${outputFolder}/map.psl")
                                           ,"hints")
                //Realignment of short reads --> spliced reads
                +command_withTrack("${outputFolder}/introns.lst",
                        st(getUserManager().getBinPath()+"/blat  -noHead -stepSize=5 -minIdentity=93 -minScore=60 ${outputFolder}/exex.fa ${reads} ${outputFolder}/exex.blat.psl")
                                   +st("perl " + PIPELINE_AUGUSTUS_EXE + "/scripts/pslMap.pl --filterunspliced --minmatch=60 --in=${outputFolder}/exex.blat.psl --map=${outputFolder}/map.psl --out=${outputFolder}/spliced.psl")
                                   +If(True(getVariable(INPUT_FASTQ_PAIR))).Then(assign("pairOpt"," --paired "))
                                   +st("cat ${outputFolder}/output.fs.psl | perl -ne '@_=split; print if ($_[7] <= 35);' | cat /dev/stdin ${outputFolder}/spliced.psl | sort -k 10,10 | perl " + PIPELINE_AUGUSTUS_EXE + "/scripts/filterPSL.pl --uniq $pairOpt > ${outputFolder}/remap.f.psl")
                ,"blat mapping")+command_withTrack("${outputFolder}/output.fs.psl",
                                   st("cat  ${outputFolder}/remap.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/remap.fs.psl")
                                   +st("perl " + PIPELINE_AUGUSTUS_EXE + "/scripts/blat2hints.pl --intronsonly --in=${outputFolder}/remap.fs.psl --out=${outputFolder}/output.hints.introns.gff")
                                   +st(PIPELINE_AUGUSTUS_EXE + "/bin/aln2wig -f ${outputFolder}/remap.fs.psl > ${outputFolder}/cov.wig")
                                   +st("cat ${outputFolder}/cov.wig | perl " + PIPELINE_AUGUSTUS_EXE + 
                                           "/scripts/wig2hints.pl --width=10 --margin=10 --minthresh=2 --minscore=4 --prune=0.1 --src=W --type=ep --UCSC=unstranded.track --radius=4.5 --pri=4 --strand=\".\" > ${outputFolder}/output.hints.exons.gff")
                ,"hints");
        // output.hints.introns.gff is written in the hints step and again in the final step, so
        // after a full run it holds the hints from the remapped alignments.
        return blatCmd;
    }

    /**
     * Returns the PacBio branch text: a gmap mapping step ending in pacbio.hints.gff, followed by
     * a SAM-to-BAM conversion and two sorts on ${tmpName} files.
     */
    private String getPacbioCmd() {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable speciesName = getVariable(INPUT_SPECIES);
        // Only the first FASTQ is named directly. A second file reaches gmap through ${reads2},
        // which is set only when the pair flag is true and otherwise is left unassigned here.
        JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
        // gmap runs with --min-intronlength=30 and --intronlength=500000. Before blat2hints, the
        // PSL lines are filtered on their first column, matches, keeping those at 100 or more: an
        // alignment with 99 matches is dropped and one with 100 stays.
        JobVariable bamFile = getVariable(INT_BAM_FILE);
        // Maps long reads with GMAP against an index built in ${outputFolder}, then turns the
        // sorted PSL into hints with source PB. The sort pair orders the PSL by target name and
        // then target start, as in the EST branch. blat2hints runs with --nomult, so identical
        // intron hints are not summarized into one. It also runs with --ep_cutoff=20, twice the
        // option default of 10, so 20 bases are cut from each exonpart hint at an alignment end.
        // tmpName is set by the script before the SAM-to-BAM block refers to it.
        String pacbio=command_withTrack(genomeFile.$(),
           st( assign("tmpName","reads")) 
           +If(True(getVariable(INPUT_FASTQ_PAIR))).Then(st(assign("reads2", getVariable(INPUT_FASTQ_FILE2).$())))
           +st(PIPELINE_GMAP+"/bin/gmap_build -D  ${outputFolder}  -d index "+genomeFile.$())
           +st(PIPELINE_GMAP+"/bin/gmap -D ${outputFolder}  -d index "+fastq1.$()+" ${reads2} --min-intronlength=30 --intronlength=500000 --trimendexons=20 -f 1 -n 0 > ${outputFolder}/gmap.psl" )
           +st("cat ${outputFolder}/gmap.psl | sort -n -k 16,16 | sort -s -k 14,14 | perl -ne '@f=split; print if ($f[0]>=100)' | perl "+
                   PIPELINE_AUGUSTUS_EXE+"/scripts/blat2hints.pl --source=PB --nomult --ep_cutoff=20 --in=/dev/stdin --out=${outputFolder}/pacbio.hints.gff" )
        ,"gmap Mapping")+command_withTrack("${outputFolder}/${tmpName}.sam",
           st(getUserManager().getBinPath()+"/samtools  view  -bS  -o  ${outputFolder}/${tmpName}.bam  ${outputFolder}/${tmpName}.sam")
          +st(getUserManager().getBinPath()+"/samtools  sort -o  ${outputFolder}/${tmpName}.s.bam  ${outputFolder}/${tmpName}.bam")
          +st(getUserManager().getBinPath()+"/samtools  sort -o  ${outputFolder}/${tmpName}.ss.bam  ${outputFolder}/${tmpName}.s.bam")          
        ,"hints");
         return pacbio;
    }
    
    /**
     * Package-private, unlike the other mapper helpers, and called from runRNASeq like them.
     */
    String getGsnapCmd() {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable speciesName = getVariable(INPUT_SPECIES);
        // In paired mode both FASTQ files are passed to gsnap as positional arguments, and only
        // the first otherwise. The junction remap repeats the same pattern.
        JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
        JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);
        // With species human the junction index is ${outputFolder}/human_exex. The N filter reads
        // ${tmpName}.bam, the unsorted first mapping, and its output is merged with the globally
        // mapped junction reads before the final filter and sort.
        JobVariable bamFile = getVariable(INT_BAM_FILE);        
        // Builds the GSNAP branch, with the same shape as the TopHat one. It maps, converts and
        // sorts, filters with filterBam --pairwiseAlignment, and takes intron hints. Next comes a
        // first AUGUSTUS run with --genemodel=complete, and junction sequences from the union of
        // hinted and predicted introns. The reads are remapped to a GMAP index named after the
        // species with _exex appended. Finally the alignments are merged and refiltered, then
        // turned into intron hints plus exon-part hints from a coverage wig. The extrinsic config
        // is taken from augustusScriptBasePath, not from PIPELINE_AUGUSTUS_EXE as in the TopHat
        // branch. tmpName is assigned inside the script, so ${tmpName} is resolved only when the
        // script runs. Every path built on it relies on that assignment coming first.
        String gsnapCmd=
            command_withTrack(genomeFile.$(),    
                    st(assign("tmpName","reads"))
                    +st(PIPELINE_GMAP+"/bin/gmap_build -d ${outputFolder}/genoma_index "+genomeFile.$())
                    +If(True(getVariable(INPUT_FASTQ_PAIR)))
                        .Then(st(PIPELINE_GMAP+"/bin/gsnap  --nofails --novelsplicing=1 --format=sam -d  ${outputFolder}/genoma_index "+fastq1.$()+" "+fastq2.$()+" >  ${outputFolder}/${tmpName}.sam" ))
                        .Else(st(PIPELINE_GMAP+"/bin/gsnap  --nofails --novelsplicing=1 --format=sam -d  ${outputFolder}/genoma_index "+fastq1.$()+" >  ${outputFolder}/${tmpName}.sam" ))
            ,"Gsnap Mapping")+command_withTrack("${outputFolder}/${tmpName}.sam",
                             st(getUserManager().getBinPath()+"/samtools  view  -bS  -o  ${outputFolder}/${tmpName}.bam  ${outputFolder}/${tmpName}.sam")
                            +st(getUserManager().getBinPath()+"/samtools  sort -o  ${outputFolder}/${tmpName}.s.bam  ${outputFolder}/${tmpName}.bam")
                            +st(getUserManager().getBinPath()+"/samtools  sort -o  ${outputFolder}/${tmpName}.ss.bam  ${outputFolder}/${tmpName}.s.bam")
            ,"bam Sorting")+command_withTrack("${outputFolder}/${tmpName}.ss.bam",
                             If(True(getVariable(INPUT_FASTQ_PAIR)))
                                 .Then(st(PIPELINE_AUGUSTUS_EXE+"/bin/filterBam --uniq --paired --pairwiseAlignment --in ${outputFolder}/${tmpName}.ss.bam --out ${outputFolder}/${tmpName}.f.bam"))
                                 .Else(st(PIPELINE_AUGUSTUS_EXE+"/bin/filterBam --uniq          --pairwiseAlignment --in ${outputFolder}/${tmpName}.ss.bam --out ${outputFolder}/${tmpName}.f.bam"))
                                 .toString()
            ,"filter alignments")+command_withTrack("${outputFolder}/${tmpName}.f.bam",
                                st(getUserManager().getBinPath()+"/samtools  sort -o  ${outputFolder}/${tmpName}.fs.bam  ${outputFolder}/${tmpName}.f.bam")
                               +st(getUserManager().getBinPath()+"/samtools  view -H  ${outputFolder}/${tmpName}.fs.bam  > ${outputFolder}/header.txt")
            ,"bam Sorting")+command_withTrack("${outputFolder}/${tmpName}.fs.bam",
                                st(PIPELINE_AUGUSTUS_EXE+"/bin/bam2hints --intronsonly --in=${outputFolder}/${tmpName}.fs.bam --out=${outputFolder}/intron.hints.gff")
                               +st(PIPELINE_AUGUSTUS_EXE+"/bin/augustus --species=" + speciesName.$()
                                       + " --extrinsicCfgFile="+augustusScriptBasePath+"extrinsic.M.RM.E.W.P.PB.cfg "
                                       + "--alternatives-from-evidence=true --hintsfile=${outputFolder}/intron.hints.gff "
                                       + "--allow_hinted_splicesites=atac --introns=on "
                                       + "--genemodel=complete "
                                       + genomeFile.$()+ " > ${outputFolder}/tmp.aug.1.out")
                               +st("cat ${outputFolder}/tmp.aug.1.out | tee ${outputFolder}/aug.prelim.gff | grep -P \"\\tintron\\t\" > ${outputFolder}/tmp.aug.1.introns.gff")
                               +st("cat ${outputFolder}/tmp.aug.1.out ${outputFolder}/intron.hints.gff"
                                       + "  | perl -ne '@array = split(/\\t/, $_);print \"$array[0]:$array[3]-$array[4]\\n\";' | sort -u > ${outputFolder}/introns.lst")
                               +st("perl " + PIPELINE_AUGUSTUS_EXE + "/scripts/intron2exex.pl "
                                       + "--introns=${outputFolder}/introns.lst --seq=" + genomeFile.$()
                                       + " --exex=${outputFolder}/exex.fa --map=${outputFolder}/map.psl")
            ,"alignments2hints")+command_withTrack("${outputFolder}/exex.fa",
                      st(PIPELINE_GMAP+"/bin/gmap_build -d ${outputFolder}/"+speciesName.$()+"_exex ${outputFolder}/exex.fa")
                          +If(True(getVariable(INPUT_FASTQ_PAIR)))
                               .Then(st(PIPELINE_GMAP+"/bin/gsnap  --nofails --format=sam -d  ${outputFolder}/"+speciesName.$()+"_exex "+fastq1.$()+" "+fastq2.$()+" >  ${outputFolder}/${tmpName}.2.sam" ))
                               .Else(st(PIPELINE_GMAP+"/bin/gsnap  --nofails --format=sam -d  ${outputFolder}/"+speciesName.$()+"_exex "+fastq1.$()+" >  ${outputFolder}/${tmpName}.2.sam" ))
            ,"Gsnap Mapping")+command_withTrack("${outputFolder}/${tmpName}.2.sam",
                     st("perl " + PIPELINE_AUGUSTUS_EXE+ "/scripts/samMap.pl " +" ${outputFolder}/${tmpName}.2.sam ${outputFolder}/map.psl ${outputFolder}/${tmpName}.2.global.sam")
                    +st(getUserManager().getBinPath()+"/bamtools filter -in ${outputFolder}/${tmpName}.bam -out  ${outputFolder}/${tmpName}.noN.bam -script "+PIPELINE_AUGUSTUS_EXE+"/auxprogs/auxBamFilters/operation_N_filter.txt")
                    +st("cat ${outputFolder}/header.txt ${outputFolder}/${tmpName}.2.global.sam > ${outputFolder}/${tmpName}.2.global.h.sam")
                    +st(getUserManager().getBinPath()+"/samtools  view  -bS  -o  ${outputFolder}/${tmpName}.2.global.h.bam  ${outputFolder}/${tmpName}.2.global.h.sam")
                    +st(getUserManager().getBinPath()+"/samtools  merge  ${outputFolder}/join_bams.bam  ${outputFolder}/${tmpName}.2.global.h.bam  ${outputFolder}/${tmpName}.noN.bam")
                    +st(getUserManager().getBinPath()+"/samtools  sort -o  ${outputFolder}/join_bams.s.bam  ${outputFolder}/join_bams.bam")
                    +If(True(getVariable(INPUT_FASTQ_PAIR))).Then(st(PIPELINE_AUGUSTUS_EXE+"/bin/filterBam --uniq --paired --pairwiseAlignment --in ${outputFolder}/join_bams.s.bam --out ${outputFolder}/join_bams.sf.bam" ))
                                                           .Else(st(PIPELINE_AUGUSTUS_EXE+"/bin/filterBam --uniq                               --in ${outputFolder}/join_bams.s.bam --out ${outputFolder}/join_bams.sf.bam" ))
                    +st(getUserManager().getBinPath()+"/samtools  sort -o  ${outputFolder}/join_bams.ssf.bam  ${outputFolder}/join_bams.sf.bam")
                    +st(PIPELINE_AUGUSTUS_EXE+"/bin/bam2hints --intronsonly --in=${outputFolder}/join_bams.ssf.bam --out=${outputFolder}/hints.2.introns.gff")
                    +st(PIPELINE_AUGUSTUS_EXE+"/bin/bam2wig ${outputFolder}/join_bams.ssf.bam > ${outputFolder}/join_bams.ssf.wig")
                    +st("cat ${outputFolder}/join_bams.ssf.wig | "+PIPELINE_AUGUSTUS_EXE+"/scripts/wig2hints.pl "+
                            "--width=10 --margin=10 --minthresh=2 --minscore=4 --prune=0.1 --src=W --type=ep -UCSC=unstranded.track --radius=4.5 --pri=4 --strand=\".\" >  ${outputFolder}/hints.exons.gff")
            ,"bam processing");
        // The returned text ends with wig2hints.pl writing hints.exons.gff with --radius=4.5, that
        // is 10-base exon-part hints per the radius label, and no AUGUSTUS run follows the merged
        // hints.
        return gsnapCmd;
    }
}
