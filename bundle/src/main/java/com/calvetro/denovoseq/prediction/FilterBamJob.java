/*
 * Defines a workflow job that describes a gene-prediction command line as variable descriptors:
 * two required inputs (query FASTA files and a species picked from a list read from a bundled
 * resource) and a long run of optional flags. createInputs and createOptions each build a
 * descriptor, give it a display name, help text and a command flag with an "=" separator, then
 * register it on the inherited jobDesc. The species descriptor is filled by loadSupportedSpecies
 * before it is registered.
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

public class FilterBamJob extends ISWFJob
{
    public static final String JOB_ID = "filter_bam";
    public static final String JOB_NAME = "filterBam";

    /**
     * The key stored in the descriptor is "INPUT_FILES", not the constant's name, so any lookup of
     * this input must use the constant's value.
     */
    public static final String INPUT_FASTA_FILES = "INPUT_FILES";
    public static final String INPUT_SPECIES = "INPUT_SPECIES";

    public FilterBamJob()
    {
        super(JOB_ID, JOB_NAME);
        // jobDesc comes from the base class and is already usable once the super constructor
        // returns, which is why the description can be set here.
        jobDesc.setDesc("AUGUSTUS is a gene prediction tool.");
    }

    protected void createInputs()
    {
        // Required file input; unlike the species selection below, it is given no command flag
        // here.
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(   INPUT_FASTA_FILES,
                VariableDescriptor.VariableType.Files,
                VariableDescriptor.VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setVariableName("Input query FASTA files");
        inputVar.setHelpMsg("Files containing the query sequence(s) in fasta format");
        jobDesc.addVariable(inputVar);

        // The cast on the loadSupportedSpecies call relies on this factory returning a
        // SelectionListVariableDescriptor for the SelectionList type; any other return type would
        // make that call throw ClassCastException.
        VariableDescriptor varInputSpecies = VariableDescriptor.createDescriptorFor(INPUT_SPECIES,
                VariableDescriptor.VariableType.SelectionList,
                VariableDescriptor.VariableRole.Input);
        varInputSpecies.isRequired = true;

        varInputSpecies.setVariableName("Select Species");
        varInputSpecies.setHelpMsg("Choose species from the avialable one in augustus");
        // The options must be loaded before jobDesc.addVariable, so the descriptor is registered
        // with its full species list.
        loadSupportedSpecies( (SelectionListVariableDescriptor)varInputSpecies);
        // The chosen species value is tied to the "--species" flag, with "=" set as the separator
        // between flag and value.
        varInputSpecies.setCommandParamater("--species");
        varInputSpecies.setCommandParamaterSep("=");
        jobDesc.addVariable(varInputSpecies);
    }

    /**
     * Reads the job's species resource line by line and adds one selection option per data line;
     * the loaded lines come from loadJobResource, and an empty list simply leaves the selection
     * with no options.
     */
    private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies)
    {
        List<String> text = loadJobResource("augustus", "species");
        String[] tokens;
        String optionValue;
        for (final String line : text)
        {
            // Only lines beginning with "#" are skipped; a blank line is not, and it falls through
            // to the split below.
            if(line.startsWith("#") ) // Skip main Header
                continue;
            // Each data line needs at least two tab-separated fields: a line with no tab
            // (including an empty line, which splits to a single empty token) makes tokens[1]
            // throw ArrayIndexOutOfBoundsException and stops the loop, while fields after the
            // second are ignored.
            tokens = line.split("\t");
            optionValue = tokens[0];
            // Arguments are label, value, description, the same order as the gene model options
            // below; for the line "human\tHomo sapiens" this adds label "Homo sapiens", value
            // "human" and description "Homo sapiens Species".
            varSpecies.addOptionValue(tokens[1], optionValue,tokens[1] + " Species");
        }
    }

    protected void createOutputs()
    {

    }

    protected void createOptions()
    {
        // Every option below is created with the same "auto" first argument and then given its own
        // name, flag and separator; this one takes its choices through the single-argument
        // addOptionValue form and has no help message.
        SelectionListVariableDescriptor optionalVarSelection = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionalVarSelection.setVariableName("strand");
        optionalVarSelection.addOptionValue("both");
        optionalVarSelection.addOptionValue("forward");
        optionalVarSelection.addOptionValue("backward");
        optionalVarSelection.setCommandParamater("--strand");
        optionalVarSelection.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarSelection);

        // The local variable is reused for each new descriptor, so each one must be passed to
        // jobDesc.addVariable before the variable is reassigned, or the earlier descriptor is
        // never registered.
        optionalVarSelection = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionalVarSelection.setVariableName("Gene Model");
        optionalVarSelection.setHelpMsg("Gene Model. Default partial");
        optionalVarSelection.setCommandParamater("--genemodel");

        optionalVarSelection.addOptionValue("partial", "partial", "Allow prediction of incomplete genes at the sequence boundaries");
        optionalVarSelection.addOptionValue("intronless", "intronless", "only predict single-exon genes like in prokaryotes and some eukaryotes");
        optionalVarSelection.addOptionValue("complete", "complete", "only predict complete genes");
        // Label and value can differ: the label "at least one" maps to the value "atleastone", and
        // the same holds for "exactly one" below.
        optionalVarSelection.addOptionValue("at least one", "atleastone", "predict at least one complete gene");
        optionalVarSelection.addOptionValue("exactly one", "exactlyone", "predict exactly one complete gene");
        optionalVarSelection.setCommandParamaterSep("=");


        jobDesc.addVariable(optionalVarSelection);

        // A checked (on/off) option; setCommandPostfix with CheckedVariableDescriptor.true_false
        // picks the value style written after the "--singlestrand=" flag.
        CheckedVariableDescriptor optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Single Strand");
        optionalVarChecked.setHelpMsg("Predict genes independently on each strand, allow overlapping genes on opposite strands. Default turned off");
        optionalVarChecked.setCommandParamater("--singlestrand");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

        // File option: the selected path is attached to "--hintsfile" with the "=" separator.
        FileVariableDescriptor optionalVarFile = VariableDescriptor.File("auto", VariableDescriptor.VariableRole.Option);
        optionalVarFile.setVariableName("Hints File");
        optionalVarFile.setHelpMsg("Hints file contains the hints in gff format. When this option is used the prediction considering hints (extrinsic information) is turned on");
        optionalVarFile.setCommandParamater("--hintsfile");
        optionalVarFile.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarFile);

        // Folder option bound to "--AUGUSTUS_CONFIG_PATH"; this is the kind of folder
        // ImportAugustusConfigJob produces as its output.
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

        // Numeric options get only a name, flag and separator; no range, default or help text is
        // set on them here.
        IntVariableDescriptor optionalVarInt = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        optionalVarInt.setVariableName("sample");
        optionalVarInt.setCommandParamater("--sample");
        optionalVarInt.setCommandParamaterSep("=");
        jobDesc.addVariable(optionalVarInt);

        // Double descriptor; like the integer options, its value bounds are not constrained in
        // this method.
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

        // optionalVarFile is reused here for a second file option, so the hints-file descriptor
        // must already be registered, as it is above.
        optionalVarFile = VariableDescriptor.File( "auto", VariableDescriptor.VariableRole.Option);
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
        // This option and the UTR option below pass the literal "on_off" as postfix, whereas the
        // other checked options use the CheckedVariableDescriptor.true_false constant.
        optionalVarChecked.setCommandPostfix("on_off");
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Predict the untranslated regions in addition to the coding sequence");
        optionalVarChecked.setHelpMsg("predict the untranslated regions in addition to the coding sequence. This currently works only for a subset of species.");
        optionalVarChecked.setCommandParamater("--UTR");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix("on_off");
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Do not report transcripts with in-frame stop codons");
        optionalVarChecked.setHelpMsg("Do not report transcripts with in-frame stop codons. Otherwise, intron-spanning stop codons could occur. Default: false" );
        optionalVarChecked.setCommandParamater("--noInFrameStop");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("No Prediction");
        // As with the other checked options, the flag and its postfix are set the same way, so
        // only the name, help text and flag string differ between them.
        optionalVarChecked.setHelpMsg("If true and input is in genbank format, no prediction is made. Useful for getting the annotated protein sequences." );
        optionalVarChecked.setCommandParamater("--noprediction");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

        optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
        optionalVarChecked.setVariableName("Unique GeneId");
        optionalVarChecked.setHelpMsg("If true, output gene identifyers like this: seqname.gN" );
        optionalVarChecked.setCommandParamater("--uniqueGeneId");
        optionalVarChecked.setCommandParamaterSep("=");
        optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
        jobDesc.addVariable(optionalVarChecked);

    }

    protected void createRules()
    {

    }

    @Override
    protected void generateCommand(StringBuilder builder)
    {
    }



}
