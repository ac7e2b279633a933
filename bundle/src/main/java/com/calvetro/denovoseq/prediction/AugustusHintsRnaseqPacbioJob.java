/*
 * Defines a workflow job that turns FASTQ reads into AUGUSTUS hints by mapping them to a genome
 * with GMAP and converting the alignments with blat2hints.pl. The create* hooks register variables
 * in jobDesc: the genome, the species, the pair-end flag and FASTQ inputs, one internal BAM
 * variable, and the blat2hints options. createRules ties the second FASTQ to the pair-end flag.
 * generateCommand later reads those variables back and builds a bash script. That script indexes
 * the genome, maps the reads to PSL, filters and sorts the alignments, and pipes them into
 * blat2hints.pl with the BLAT2HINTS_ options as flags, then runs a separately tracked samtools
 * step.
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
 * Workflow job whose inputs, options and rules are only declarations; nothing runs until
 * generateCommand emits the bash text.
 */
public class AugustusHintsRnaseqPacbioJob extends ISWFJob {

    /**
     * Identifier passed to the superclass together with the display name below.
     */
    public static final String JOB_ID = "augustus_hints";
    public static final String JOB_NAME = "Augustus Hints RNASeq - Pacbio";

    /**
     * Variable keys that getVariable uses to fetch the values again when the command is built, so
     * each key must match exactly between its descriptor and its lookup.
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
     * Key of the internal variable declared in createOutputs; getPacbioCmd fetches it alongside
     * the inputs.
     */
    public static final String INT_BAM_FILE = "INT_BAM_FILE";

    /**
     * All blat2hints option keys share this prefix, because getPacbioCmd gathers option parameters
     * by the string "BLAT2HINTS_". A new blat2hints flag must keep the prefix to reach the command
     * line, and any unrelated option must avoid it.
     */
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


    public AugustusHintsRnaseqPacbioJob() {
        super(JOB_ID, JOB_NAME, true, false);
        jobDesc.setDesc("AUGUSTUS hints: " +
                "AUGUSTUS may also incorporate hints on the gene structure coming from extrinsic sources such as EST, MS/MS, protein alignments and " +
                "syntenic genomic alignments.");

    }

    @Override
    protected void createInputs() {

        // The genome is both the gmap_build input and the tracked file of the first command block.
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_GENOME, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input Genome File");
        inputVar.setHelpMsg("Input Genome File");
        jobDesc.addVariable(inputVar);

        inputVar = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableDescriptor.VariableType.SelectionList, VariableDescriptor.VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Species name");
        // The selection options are filled from the species resource before the descriptor is
        // added to the job.
        loadSupportedSpecies((SelectionListVariableDescriptor)inputVar);
        inputVar.setHelpMsg("Species name");
        jobDesc.addVariable(inputVar);

        // Drives both the enable rule for the second FASTQ and the bash If that sets reads2 in the
        // generated script.
        CheckedVariableDescriptor isPairEnd = VariableDescriptor.Checked(INPUT_FASTQ_PAIR, VariableDescriptor.VariableRole.Input);
        isPairEnd.setVariableName("Pair End mode");
        isPairEnd.setHelpMsg("FASTQ file is pair-end. if not selected then input is single-end");
        jobDesc.addVariable(isPairEnd);

        inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE1, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input FASTQ");
        inputVar.setHelpMsg("Input FASTQ File");
        jobDesc.addVariable(inputVar);

        // Marked required, yet its value reaches the command only through reads2 when the pair-end
        // flag is true.
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE2, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input FASTQ 2");
        inputVar.setHelpMsg("Input FASTQ File 2, in case of pair end");
        jobDesc.addVariable(inputVar);



    }

    /**
     * Reads the "augustus"/"species" job resource line by line and skips lines that start with
     * "#". Every other line is split on tabs, and column 0 goes in as the second argument. Column
     * 1 is passed first and again with " Species" appended, so "abc\tXyz" gives
     * addOptionValue("Xyz", "abc", "Xyz Species"). A non-comment line without a tab, including an
     * empty line, makes tokens[1] throw ArrayIndexOutOfBoundsException.
     */
    private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies) {

        List<String> text = loadJobResource("augustus", "species");
        for (String line : text) {
            if (line.startsWith("#"))
                continue;
            String tokens[] = line.split("\t");
            String optionValue = tokens[0];
            varSpecies.addOptionValue(tokens[1],optionValue, tokens[1] + " Species");
        }
    }


    @Override
    protected void createOutputs() {
        // Internal role, so the variable is declared with a name but no help text or requirement,
        // unlike the inputs.
        VariableDescriptor intVar = VariableDescriptor.createDescriptorFor(INT_BAM_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Internal);
        intVar.setVariableName("tmp bam");
        jobDesc.addVariable(intVar);
    }

    @Override
    protected void createOptions() {

        // All options declared for this job come from the blat2hints group.
        createOptionsBlat2Hints();




    }


    /**
     * Each option is built as key, label, default value, command flag, and for most valued options
     * "=" as the separator between flag and value. Checked options set only a flag, since they are
     * on/off switches. The double score option sets no separator, and the two file options set no
     * default value.
     */
    private void createOptionsBlat2Hints() {


        IntVariableDescriptor intVar;
        StringVariableDescriptor stringVar;
        FileVariableDescriptor fileVar;
        DoubleVariableDescriptor doubleVar;

        // Hint group priority, default 4.
        intVar = VariableDescriptor.Int(BLAT2HINTS_PRIORITY, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: Priority of hint group.");
        intVar.setDefaultValue("4");
        intVar.setCommandParamater("--priority");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Gaps up to 14 are closed; gaps between this and the minimum intron length of 41 cause
        // the alignment to be discarded.
        intVar = VariableDescriptor.Int(BLAT2HINTS_MAXGAPLEN, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: Gap at most this length are simply closed.");
        intVar.setDefaultValue("14");
        intVar.setCommandParamater("--maxgaplen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar = VariableDescriptor.Int(BLAT2HINTS_MININTRONLEN, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: Alignments with gaps shorter than this and longer than maxgaplen are discarded.");
        intVar.setDefaultValue("41");
        intVar.setCommandParamater("--minintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Default 350000, below the 500000 intron length given to gmap in the mapping command.
        intVar = VariableDescriptor.Int(BLAT2HINTS_MAXINTRONLEN, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: Alignment with longer gaps are discarded.");
        intVar.setDefaultValue("350000");
        intVar.setCommandParamater("--maxintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        intVar = VariableDescriptor.Int(BLAT2HINTS_MAXQGAPLEN, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: Maximum length of gap in query (cDNA) sequence.");
        intVar.setDefaultValue("5");
        intVar.setCommandParamater("--maxintronlen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Maximum query gap, default 5, emitted as --maxQgaplen.
        intVar = VariableDescriptor.Int(BLAT2HINTS_MAXQGAPLEN, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: Maximum length of gap in query (cDNA) sequence.");
        intVar.setDefaultValue("5");
        intVar.setCommandParamater("--maxQgaplen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Default 20 matches the --trimendexons=20 passed to gmap.
        intVar = VariableDescriptor.Int(BLAT2HINTS_EPCUTOFF, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: This may bp are cut off of each exonpart hint at end of alignment.");
        intVar.setDefaultValue("20");
        intVar.setCommandParamater("--ep_cutoff");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Source tag written into the hints, default "PB".
        stringVar = VariableDescriptor.String(BLAT2HINTS_SOURCE, VariableDescriptor.VariableRole.Option);
        stringVar.setVariableName("blat2hints: Source idetifier");
        stringVar.setDefaultValue("PB");
        stringVar.setCommandParamater("--source");
        stringVar.setCommandParamaterSep("=");
        jobDesc.addVariable(stringVar);

        CheckedVariableDescriptor checkedVar;
        checkedVar = VariableDescriptor.Checked(BLAT2HINTS_INTRONSONLY, VariableDescriptor.VariableRole.Option);
        checkedVar.setVariableName("blat2hints: Only retrieve intron hints (e.g. because the exon(part) hints are retrieved by converting to a wig track)");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--intronsonly");
        jobDesc.addVariable(checkedVar);

        // The only checked option that defaults to true, so --nomult is on unless the user clears
        // it.
        checkedVar = VariableDescriptor.Checked(BLAT2HINTS_NOMULT, VariableDescriptor.VariableRole.Option);
        checkedVar.setVariableName("blat2hints: Do not summarize multiple identical intron hints to a single one.");
        checkedVar.setDefaultValue(true);
        checkedVar.setCommandParamater("--nomult");
        jobDesc.addVariable(checkedVar);

        checkedVar = VariableDescriptor.Checked(BLAT2HINTS_REMOVEREDUNDANT, VariableDescriptor.VariableRole.Option);
        checkedVar.setVariableName("blat2hints: Only keep the strongest hint for a region.");
        checkedVar.setDefaultValue(false);
        checkedVar.setCommandParamater("--remove_redundant");
        jobDesc.addVariable(checkedVar);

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

        // Default 0 selects the column layout the label gives for direct blat output.
        intVar = VariableDescriptor.Int(BLAT2HINTS_COLOFFSET, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: Column offset, 0 for direct blat output, 1 for psl format from UCSC database.");
        intVar.setDefaultValue("0");
        intVar.setCommandParamater("--coloffset");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);

        // Value filled into the score column; default "0" as a double.
        doubleVar = VariableDescriptor.Double(BLAT2HINTS_SCORE, VariableDescriptor.VariableRole.Option);
        doubleVar.setVariableName("blat2hints: Fill this number in in the score column.");
        doubleVar.setDefaultValue("0");
        doubleVar.setCommandParamater("--score");
        jobDesc.addVariable(doubleVar);

        // Optional file inputs with no default; the label explains how clone names are used for
        // grouping.
        fileVar = VariableDescriptor.File(BLAT2HINTS_CLONEFILE, VariableDescriptor.VariableRole.Option);
        fileVar.setVariableName("blat2hints: Provide a file with clone names so close alignments from the same clone can be groupes.\n" +
                "AUGUSTUS will try to put those hints into a single transcripts even if different ends of the clones were sequenced");
        fileVar.setCommandParamater("--clonefile");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

        fileVar = VariableDescriptor.File(BLAT2HINTS_TERMINUSFILE, VariableDescriptor.VariableRole.Option);
        fileVar.setVariableName("blat2hints: Provide a file with EST terminus information to infer tss/tts hints.\n" +
                "AUGUSTUS will use tss/tts hints to predict transcription start/termination sites.");
        fileVar.setCommandParamater("--terminusfile");
        fileVar.setCommandParamaterSep("=");
        jobDesc.addVariable(fileVar);

        // Default 400000 bounds how far apart alignments of one clone may lie and still count as
        // one gene.
        intVar = VariableDescriptor.Int(BLAT2HINTS_MAXGENELEN, VariableDescriptor.VariableRole.Option);
        intVar.setVariableName("blat2hints: Alignments of the same clone are considered to be of the same gene if not separated by more than this.");
        intVar.setDefaultValue("400000");
        intVar.setCommandParamater("--maxgenelen");
        intVar.setCommandParamaterSep("=");
        jobDesc.addVariable(intVar);


    }

    @Override
    protected void createRules() {
        new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1), VariablesRule.Condition.False, VariablesRule.Action.Enable, false);
        new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1), VariablesRule.Condition.True, VariablesRule.Action.Enable, false);
        // Only FASTQ 2 is tied to the pair-end flag with a True condition, an Enable action and a
        // final argument of true.
        new VariablesRule(getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE2), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);

    }

    /**
     * The whole job command is whatever runRNASeq appends to the shared builder.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {

        runRNASeq(builder);

    }

    /**
     * Fetches the variables it needs, then appends the text built by getPacbioCmd to the builder.
     */
    private void runRNASeq(StringBuilder builder) {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";

        getVariable(INPUT_GENOME);
        getVariable(INPUT_SPECIES);
        getVariable(INPUT_FASTQ_FILE1);
        getVariable(INPUT_FASTQ_FILE2);
        getVariable(INT_BAM_FILE);

        builder.append(getPacbioCmd());

    }

    /**
     * Builds the script as two command_withTrack blocks joined into one string: the GMAP and hints
     * block first, then the samtools block.
     */
    private String getPacbioCmd() {
        String augustusScriptBasePath = getUserManager().getBinPath() + "augustus_gpro/";

        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable species = getVariable(INPUT_SPECIES);
        JobVariable fastq1 = getVariable(INPUT_FASTQ_FILE1);
        JobVariable fastq2 = getVariable(INPUT_FASTQ_FILE2);

        JobVariable intBamFile = getVariable(INT_BAM_FILE);

        // Collects the BLAT2HINTS_ options as one parameter string that is appended directly after
        // blat2hints.pl.
        String optionsBlat2hints = getOptionParameters("BLAT2HINTS_");

        // The first block is tracked on the genome file and labeled "gmap Mapping". It sets
        // tmpName to reads and sets reads2 to the second FASTQ only when pair-end is checked;
        // otherwise ${reads2} expands to nothing and gmap gets one file. gmap_build writes an
        // index named "index" under ${outputFolder}, and gmap maps against it into gmap.psl. The
        // output is sorted numerically on column 16 and then stably (-s) on column 14, so lines
        // end up grouped by column 14 and keep column-16 order inside each group. Only lines whose
        // first field is at least 100 go on: 85 is dropped, 120 kept. blat2hints.pl reads the rest
        // from /dev/stdin and writes pacbio.hints.gff.
        String pacbio = BashHelper.command_withTrack(genomeFile.$(),
                st(BashHelper.assign("tmpName", "reads")) +
                BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR))).Then(st(BashHelper.assign("reads2", fastq2.$()))) +

                // build gmap mapping database
                st(Constants.PIPELINE_GMAP +"/bin/gmap_build -D " + " ${outputFolder} "+" -d index " + genomeFile.$()) +
                // run gmap mapping
                st(Constants.PIPELINE_GMAP +"/bin/gmap -D ${outputFolder} " + " -d index " + fastq1.$() + " ${reads2}" +
                        " --min-intronlength=30 --intronlength=500000 --trimendexons=20 -f 1 -n 0 > ${outputFolder}/gmap.psl") +
                // convert psl to hints file
                st("cat ${outputFolder}/gmap.psl | sort -n -k 16,16 | sort -s -k 14,14 | perl -ne '@f=split; print if ($f[0]>=100)' | perl " +
                        Constants.PIPELINE_AUGUSTUS_EXE + "/scripts/blat2hints.pl"+
                        optionsBlat2hints + " --in=/dev/stdin --out=${outputFolder}/pacbio.hints.gff"), "gmap Mapping");

        // The second block, labeled "hints", is tracked on ${outputFolder}/${tmpName}.sam, where
        // tmpName is the name assigned in the first block, so it must come after it. samtools view
        // -bS converts the SAM to reads.bam, then two sort steps write reads.s.bam and
        // reads.ss.bam in turn.
        pacbio += BashHelper.command_withTrack("${outputFolder}/${tmpName}.sam",
        st(getUserManager().getBinPath() + "/samtools  view  -bS  -o  ${outputFolder}/${tmpName}.bam  ${outputFolder}/${tmpName}.sam") +
        st(getUserManager().getBinPath() + "/samtools  sort -o  ${outputFolder}/${tmpName}.s.bam  ${outputFolder}/${tmpName}.bam") +
        st(getUserManager().getBinPath() + "/samtools  sort -o  ${outputFolder}/${tmpName}.ss.bam  ${outputFolder}/${tmpName}.s.bam")

                , "hints");

        // Returns both blocks as one string; runRNASeq appends it unchanged.
        return pacbio;
    }
}
