/*
 * Describes a workflow job registered as "bam2hists" that offers AUGUSTUS-style prediction
 * settings. Its inputs are a list of query FASTA files and a required species, chosen from entries
 * read from the augustus species job resource. It also has a set of optional command flags.
 * createInputs fills the species choices through loadSupportedSpecies before that descriptor is
 * added to jobDesc. createOptions then registers each option under the id "auto", together with
 * its command parameter, a separator and, for checked options, a postfix.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.FolderVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

import java.util.List;

public class Bam2HitsJob extends ISWFJob {

    /**
     * JOB_ID and JOB_NAME hold the same text, and both are passed to the ISWFJob constructor.
     */
    public static final String JOB_ID = "bam2hists";
    public static final String JOB_NAME = "bam2hists";

    //Const
    public static final String INPUT_FASTA_FILES = "INPUT_FILES";
    /**
     * The FASTA files descriptor is keyed "INPUT_FILES" rather than by its constant's name, while
     * INPUT_SPECIES keys the species list.
     */
    public static final String INPUT_SPECIES = "INPUT_SPECIES";

    public Bam2HitsJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("AUGUSTUS is a gene prediction tool.");
    }

    @Override
    protected void createInputs() {
        //Input Files
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        // The Files type holds several query files in one required variable.
        inputVar.isRequired = true;
        inputVar.setVariableName("Input query FASTA files");
        inputVar.setHelpMsg("Files containing the query sequence(s) in fasta format");
        jobDesc.addVariable(inputVar);

        //Input Species
        VariableDescriptor varInputSpecies = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableDescriptor.VariableType.SelectionList, VariableDescriptor.VariableRole.Input);
        // The descriptor is created with the SelectionList type, so the cast to
        // SelectionListVariableDescriptor below relies on createDescriptorFor returning that
        // subclass for this type. With any other type, the cast would throw ClassCastException.
        varInputSpecies.isRequired = true;
        varInputSpecies.setVariableName("Select Species");
        varInputSpecies.setHelpMsg("Choose species from the avialable one in augustus");
        // The choices are loaded before addVariable, so the descriptor already holds every species
        // entry when it is registered.
        loadSupportedSpecies((SelectionListVariableDescriptor) varInputSpecies);
        // Pairs the chosen species value with the parameter --species and the = separator.
        varInputSpecies.setCommandParamater("--species");
        varInputSpecies.setCommandParamaterSep("=");
        jobDesc.addVariable(varInputSpecies);
    }

    /**
     * Fills the species list from the augustus/species job resource. Lines starting with # are
     * skipped, and every other line is split on tabs. Column 0 is the option value and column 1 is
     * both the label and, with " Species" added, the description. For example, "fly\tDrosophila"
     * becomes label "Drosophila", value "fly" and description "Drosophila Species".
     */
    private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies) {
        List<String> text = loadJobResource("augustus", "species");
        for (String line : text) {
            if (line.startsWith("#")) {
                continue;
            }
            // A line without a tab, including an empty line, gives one token, so reading tokens[1]
            // throws ArrayIndexOutOfBoundsException.
            String[] tokens = line.split("\t");
            String optionValue = tokens[0];
            varSpecies.addOptionValue(tokens[1], optionValue, tokens[1] + " Species");
        }
    }

    @Override
    protected void createOutputs() {

    }

    @Override
    protected void createOptions() {

        // Every option below uses the id "auto" instead of a constant, so this class holds no key
        // for fetching any of them with getVariable. Strand choices are added with the
        // one-argument addOptionValue, in the order both, forward, backward, and no help message
        // is set.
        SelectionListVariableDescriptor optionalVarSelection = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionalVarSelection.setVariableName("strand");
        optionalVarSelection.addOptionValue("both");

        optionalVarSelection.addOptionValue("forward");
        optionalVarSelection.addOptionValue("backward");
        optionalVarSelection.setCommandParamater("--strand");
        optionalVarSelection.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarSelection);

        optionalVarSelection = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionalVarSelection.setVariableName("Gene Model");
        optionalVarSelection.setHelpMsg("Gene Model. Default partial");
        optionalVarSelection.setCommandParamater("--genemodel");
        optionalVarSelection.addOptionValue("partial", "partial", "Allow prediction of incomplete genes at the sequence boundaries");
        optionalVarSelection.addOptionValue("intronless", "intronless", "only predict single-exon genes like in prokaryotes and some eukaryotes");
        optionalVarSelection.addOptionValue("complete", "complete", "only predict complete genes");
        // Each gene-model entry gives a label, the value written after --genemodel, and a
        // description. A label containing spaces maps to a joined value; for example, choosing "at
        // least one" supplies atleastone, and choosing "exactly one" supplies exactlyone.
        optionalVarSelection.addOptionValue("at least one", "atleastone", "predict at least one complete gene");
        optionalVarSelection.addOptionValue("exactly one", "exactlyone", "predict exactly one complete gene");
        optionalVarSelection.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarSelection);

        // Checked options set a postfix along with their parameter and separator. Most use
        // CheckedVariableDescriptor.true_false, while --gff3 and --UTR further down use the
        // literal "on_off". The postfix is the only setting in which those two differ from the
        // rest.
        CheckedVariableDescriptor optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Single Strand");
        optionalVarChecked.setHelpMsg("Predict genes independently on each strand, allow overlapping genes on opposite strands. Default turned off");
        optionalVarChecked.setCommandParamater("--singlestrand");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

        // The hints file is an optional File option paired with --hintsfile and =.
        FileVariableDescriptor optionalVarFile = VariableDescriptor.File("auto", VariableDescriptor.VariableRole.Option);
        optionalVarFile.setVariableName("Hints File");
        optionalVarFile.setHelpMsg("Hints file contains the hints in gff format. When this option is used the prediction considering hints (extrinsic information) is turned on");
        optionalVarFile.setCommandParamater("--hintsfile");
        optionalVarFile.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarFile);

        // A Folder descriptor, so its value is a directory path for --AUGUSTUS_CONFIG_PATH.
        FolderVariableDescriptor optionalVarFolder = VariableDescriptor.Folder("auto", VariableDescriptor.VariableRole.Option);
        optionalVarFolder.setVariableName("AUGUSTUS CONFIG PATH");
        optionalVarFolder.setHelpMsg("Path to config directory");
        optionalVarFolder.setCommandParamater("--AUGUSTUS_CONFIG_PATH");
        optionalVarFolder.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarFolder);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Alternatives From Evidence");
        optionalVarChecked.setHelpMsg("Report alternative transcripts when they are suggested by hints");
        optionalVarChecked.setCommandParamater("--alternatives-from-evidence");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Alternatives From Sampling");
        optionalVarChecked.setHelpMsg("Report alternative transcripts generated through probabilistic sampling");
        optionalVarChecked.setCommandParamater("--alternatives-from-sampling");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

        // The numeric options (sample, min exon intron prob, min mean exon intron prob and max
        // tracks) set only a name, parameter and separator. No default, range or help message is
        // given here, so any limits come from the Int and Double descriptor classes.
        IntVariableDescriptor optionalVarInt = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        optionalVarInt.setVariableName("sample");
        optionalVarInt.setCommandParamater("--sample");
        optionalVarInt.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarInt);

        DoubleVariableDescriptor optionalVarDouble = VariableDescriptor.Double("auto", VariableDescriptor.VariableRole.Option);
        optionalVarDouble.setVariableName("Min Exon Intron Prob");
        optionalVarDouble.setCommandParamater("--minexonintronprob");
        optionalVarDouble.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarDouble);

        optionalVarDouble = VariableDescriptor.Double("auto", VariableDescriptor.VariableRole.Option);
        optionalVarDouble.setVariableName("Min Mean Exon Intron Prob");
        optionalVarDouble.setCommandParamater("--minmeanexonintronprob");
        optionalVarDouble.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarDouble);

        optionalVarInt = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        optionalVarInt.setVariableName("Max tracks");
        optionalVarInt.setCommandParamater("--maxtracks");
        optionalVarInt.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarInt);

        optionalVarFile = VariableDescriptor.File("auto", VariableDescriptor.VariableRole.Option);
        optionalVarFile.setVariableName("Protein Profile");
        optionalVarFile.setHelpMsg("When this option is used the prediction will consider the protein profile provided as parameter.");
        optionalVarFile.setCommandParamater("--proteinprofile");
        optionalVarFile.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarFile);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("output in gff3 format");
        optionalVarChecked.setHelpMsg("Report alternative transcripts generated through probabilistic sampling");
        optionalVarChecked.setCommandParamater("--gff3");
        optionalVarChecked.setCommandParamaterSep("=");
        // Uses the string "on_off" rather than the true_false constant used by most other checked
        // options.
        optionalVarChecked.setCommandPostfix("on_off");
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Predict the untranslated regions in addition to the coding sequence");
        optionalVarChecked.setHelpMsg("predict the untranslated regions in addition to the coding sequence. This currently works only for a subset of species.");
        optionalVarChecked.setCommandParamater("--UTR");
        optionalVarChecked.setCommandParamaterSep("=");
        // Same "on_off" postfix as --gff3.
        optionalVarChecked.setCommandPostfix("on_off");
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Do not report transcripts with in-frame stop codons");
        optionalVarChecked.setHelpMsg("Do not report transcripts with in-frame stop codons. Otherwise, intron-spanning stop codons could occur. Default: false");
        // --noInFrameStop, --noprediction and --uniqueGeneId all follow the same true_false
        // pattern with the = separator.
        optionalVarChecked.setCommandParamater("--noInFrameStop");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("No Prediction");
        optionalVarChecked.setHelpMsg("If true and input is in genbank format, no prediction is made. Useful for getting the annotated protein sequences.");
        optionalVarChecked.setCommandParamater("--noprediction");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Unique GeneId");
        optionalVarChecked.setHelpMsg("If true, output gene identifyers like this: seqname.gN");
        optionalVarChecked.setCommandParamater("--uniqueGeneId");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);

        jobDesc.addVariable(optionalVarChecked);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {

    }

}
