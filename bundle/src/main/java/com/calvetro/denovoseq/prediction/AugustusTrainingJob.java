/*
 * Describes a workflow job that trains species-specific AUGUSTUS parameters by running the
 * autoAugTrain.pl Perl script. The create methods register input and option descriptors on the
 * inherited jobDesc, each keyed by one of the string constants below. generateCommand reads the
 * genome, training set and species back through getVariable under those same keys and writes one
 * tracked shell command. Every other setting reaches that command only as the string returned by
 * getOptionParamatersStrAs$, which is appended at its end.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.JobVariable;

import java.util.List;

public class AugustusTrainingJob extends ISWFJob {

    /**
     * Id and display name passed to the ISWFJob constructor.
     */
    public static final String JOB_ID = "augustus_training";
    public static final String JOB_NAME = "Augustus Training";

    //Const
    public static final String INPUT_SPECIES = "INPUT_SPECIES";
    /**
     * Each key names one registered descriptor; generateCommand fetches INPUT_GENOME,
     * INPUT_SPECIES and INPUT_SET through these same constants, so the key text can change without
     * breaking the lookup.
     */
    public static final String INPUT_GENOME = "INPUT_GENOME";
    public static final String INPUT_SET = "INPUT_SET";
    public static final String INPUT_GFF = "INPUT_GFF";
    /**
     * The registered key is "INPUT_ALIGNMENT_FILE", which differs from the constant's own name.
     */
    public static final String OPTION_ALIGNMENT_FILE = "INPUT_ALIGNMENT_FILE";
    public static final String OPTION_FLANKING_DNA = "OPTION_FLANKING_DNA";
    public static final String OPTION_USE_UTR = "OPTION_USE_UTR";
    public static final String OPTION_OPTIMIZATION = "OPTION_OPTIMIZATION";

    public AugustusTrainingJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("AUGUSTUS training: Train AUGUSTUS parameters. To run Augustus on a new species that it has not been trained for before, it is a good idea to train it first on a training set for that species, because Augustus uses parameters that are species-specific.");
    }

    @Override
    protected void createInputs() {
        //Input Training set
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_SET, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        // Genome, training set and species are marked required because generateCommand writes all
        // three into the command with no fallback.
        inputVar.isRequired = true;
        inputVar.setVariableName("Input Training set");
        inputVar.setHelpMsg("Input Training set : is a file with training gene structures in Genbank format, file with training genes in GFF format, or file with training protein sequences in FASTA format");
        jobDesc.addVariable(inputVar);

        //Input Genome
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_GENOME, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input Genome File");
        inputVar.setHelpMsg("Input Genome File : FASTA file with DNA sequences for training");
        jobDesc.addVariable(inputVar);

        //Input Species
        VariableDescriptor varInputSpecies = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        varInputSpecies.isRequired = true;
        varInputSpecies.setIsFileName(true);
        varInputSpecies.setVariableName("New Species Name");
        varInputSpecies.setHelpMsg("The species name is the name of the species for whose genome you want to train AUGUSTUS.");
        varInputSpecies.setCommandParamater("--species");
        varInputSpecies.setCommandParamaterSep("=");
        jobDesc.addVariable(varInputSpecies);

        //Input GFF file
        inputVar = VariableDescriptor.createDescriptorFor(INPUT_GFF, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        // Registered among the inputs but built with the Option role and not marked required; it
        // is paired with the parameter --aug and the separator =.
        inputVar.setVariableName("Input GFF File");
        inputVar.setHelpMsg("Prediction GFF file made by AUGUSTUS : previous CDS predictions for constructing a training set of UTRs");
        inputVar.setCommandParamater("--aug");
        inputVar.setCommandParamaterSep("=");
        jobDesc.addVariable(inputVar);
    }

    /**
     * Fills a selection list from the augustus/species job resource. Lines starting with # are
     * skipped, and every other line is split on tabs. Column 0 becomes the option value and column
     * 1 becomes both the label and, with " Species" added, the description. For example, the line
     * "abc\tAbc" yields label "Abc", value "abc" and description "Abc Species".
     */
    private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies) {
        List<String> text = loadJobResource("augustus", "species");
        for (String line : text) {
            if (line.startsWith("#")) {
                continue;
            }
            // A line with no tab, including an empty line, splits into a single token, so
            // tokens[1] throws ArrayIndexOutOfBoundsException.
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
        // Optional alignment file, paired with --estali and the = separator.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor(OPTION_ALIGNMENT_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Alignment file (.psl)");
        optionVar.setHelpMsg("Alignment file (.psl): est file to train untranslated region, EST alignments are used to guess the UTR and its end point");
        optionVar.setCommandParamater("--estali");
        optionVar.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVar);
        //Flanking DNA
        optionVar = VariableDescriptor.createDescriptorFor(OPTION_FLANKING_DNA, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Flanking DNA");
        optionVar.setHelpMsg("length of flanking DNA, default value is 4000");
        optionVar.setCommandParamater("--flanking_DNA");
        optionVar.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVar);

        //Optimization
        optionVar = VariableDescriptor.createDescriptorFor(OPTION_OPTIMIZATION, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Optimization rounds");
        optionVar.setHelpMsg("Optimization rounds");
        optionVar.setDefaultValue("1");
        optionVar.setRecommendedValue("1");
        optionVar.setCommandParamater("--optrounds");
        optionVar.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVar);

        //Use UTR
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Use UTR");
        optionVar.setHelpMsg("Use UTR : train AUGUSTUS with untranslated regions");
        optionVar.setCommandParamater(" --utr");
        jobDesc.addVariable(optionVar);

    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // These keys match the ones registered in createInputs; each value is inserted into the
        // command through $().
        JobVariable genomeFile = getVariable(INPUT_GENOME);
        JobVariable speciesName = getVariable(INPUT_SPECIES);
        JobVariable trainingSet = getVariable(INPUT_SET);
        // If $() yields g.fa, t.gb and myspec, the script part reads "perl
        // <PIPELINE_AUGUSTUS_SCRIPT_PATH>/autoAugTrain.pl --genome=g.fa --trainingset=t.gb
        // --workingdir=${outputFolder} --species=myspec " followed by the option string.
        // ${outputFolder} is literal text here and is left for the shell to expand. The genome
        // value is also passed as the first argument to command_withTrack, and "Training" is
        // passed as the last.
        builder.append(BashHelper.command_withTrack(genomeFile.$(), "perl " + Constants.PIPELINE_AUGUSTUS_SCRIPT_PATH + "/autoAugTrain.pl --genome=" + genomeFile.$()
                + " --trainingset=" + trainingSet.$() + " --workingdir=${outputFolder} --species=" + speciesName.$() + " " + getOptionParamatersStrAs$(), "Training"));

    }

}
