/*
 * Builds a workflow job that runs the SOAPdenovo-Trans assembler on the libraries described in a
 * project configuration file. The job registers the config-file input and the tool options. When
 * the config-file variable changes, notifyVarValueChanged loads that file into configModel through
 * IWithProjectConfig. isValid then requires both the base checks and a valid config. At command
 * generation the config file is uploaded and its lines are shell-expanded into a hidden copy. The
 * selected 31-mer or 127-mer binary is then run on that copy with the k-mer, output prefix and
 * option flags, wrapped in BashHelper tracking.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

import java.io.IOException;

public class AssemblySoapDeNovoTransJob extends ISWFJob implements IWithProjectConfig {
    public static final String JOB_ID = "assemblySoapDeNovoTrans";
    public static final String JOB_NAME = "SOAPdenovo-Trans";
    /**
     * Key that notifyVarValueChanged matches to decide when to reload the project configuration
     * from the newly chosen file.
     */
    private static final String INPUT_CONFIG_FILE = "INPUT_CONFIG_FILE";
    public static final String TOOL_OPTIONS = "SOAP de Novo Tool";
    public static final String GLOBAL_OPTIONS = "Global";
    public static final String OPTION_K_MER = "OPTION_K_MER";
    public static final String SOAP_TOOL_31 = "SOAP-denovo-trans-31";
    public static final String SOAP_TOOL_127 = "SOAP-denovo-trans-127";
    /**
     * Key of the required selection list that picks the assembler binary; generateCommand compares
     * its value with SOAP_TOOL_127 and falls back to the 31-mer binary otherwise.
     */
    public static final String SOAP_TOOL_VAR = "SOAP_TOOL_VAR";

    public AssemblySoapDeNovoTransJob() {
        super(JOB_ID,JOB_NAME);
        jobDesc.setDesc("SOAPdenovo-Trans is a de novo transcriptome assembler basing on the SOAPdenovo framework, adapt to alternative splicing and different expression level among transcripts.The assembler provides a more accurate, complete and faster way to construct the full-length transcript sets.");
        jobDesc.setRef("SOAPdenovo2: an empirically improved memory-efficient short-read de novo assembler. GigaScience 2012 1:18. Online docs: <a href=\"https://home.cc.umanitoba.ca/~psgendb/doc/SOAP/SOAPdenovo-Trans-UsersGuide.html\">https://home.cc.umanitoba.ca/~psgendb/doc/SOAP/SOAPdenovo-Trans-UsersGuide.html</a>");
    }

    @Override
    protected void createInputs() {
        VariableDescriptor inputConfigVFile = DenovoseqVariableBag.createInputConfigVFile(this);
        jobDesc.addVariable(inputConfigVFile);

        VariableDescriptor internalInputFiles = DenovoseqVariableBag.createInternalInputFiles();
        jobDesc.addVariable(internalInputFiles);
    }

    @Override
    protected void createOutputs() {

    }

    @Override
    protected void createOptions() {
        // The option values are the SOAP_TOOL_* constants themselves, so generateCommand can
        // compare getValue(SOAP_TOOL_VAR) against SOAP_TOOL_127 directly; default index 0 selects
        // the 31-mer tool.
        SelectionListVariableDescriptor optionalVarSelectionList = VariableDescriptor.SelectionList(SOAP_TOOL_VAR, VariableDescriptor.VariableRole.Input);
        optionalVarSelectionList.isRequired = true;
        optionalVarSelectionList.setVariableName("SOAP de Novo Tool version");
        optionalVarSelectionList.setHelpMsg("Select SOAP de Novo Tool version.");
        optionalVarSelectionList.addOptionValue(SOAP_TOOL_31, SOAP_TOOL_31, "The 31mer version supports kmer value from 13 to 31");
        optionalVarSelectionList.addOptionValue(SOAP_TOOL_127, SOAP_TOOL_127, "The 127mer version  accepts odd Kmer value from 13 to 127 but larger ammount of memory is used");
        optionalVarSelectionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionalVarSelectionList);

        // The k-mer descriptor has the role Input, and generateCommand writes its -K flag itself,
        // only when a value is present.
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor(OPTION_K_MER, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Input);
        optionalVar.setVariableName("K-mer size");
        optionalVar.setHelpMsg("Set K-mer size, the program accepts odd numbers between 13 and 127. Larger K-mers would have higher rate of uniqueness in the genome and would make the graph simpler, but it requires deep sequencing depth and longer read length to guarantee the overlap at any genomic location.");
        optionalVar.setCommandParamater("-K");
        jobDesc.addVariable(optionalVar);


        // Each following descriptor is a new object added to jobDesc, created under the key "auto"
        // and built in the reused local optionalVar1. What tells them apart on the command line is
        // the flag given to setCommandParamater, here -d.
        VariableDescriptor optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Kmer Frequency Cutoff");
        optionalVar1.setHelpMsg("kmers with frequency no larger than KmerFreqCutoff will be deleted. Default 0");
        optionalVar1.setCommandParamater("-d");
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Edge Coverage Cutoff");
        optionalVar1.setHelpMsg("Edges with coverage no larger than EdgeCovCutoff will be deleted. Default ");
        optionalVar1.setCommandParamater("-e");
        jobDesc.addVariable(optionalVar1);

        // Merge level offers the strings "0" to "3"; setDefaultIndexValue(2) makes "2" the
        // preselected value for -M.
        SelectionListVariableDescriptor optionalVarSelectionList1 = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionalVarSelectionList1.setVariableName("Merge level");
        optionalVarSelectionList1.setHelpMsg("The strength of merging similar sequences during contiging");
        optionalVarSelectionList1.setCommandParamater("-M");
        optionalVarSelectionList1.addOptionValue("0");
        optionalVarSelectionList1.addOptionValue("1");
        optionalVarSelectionList1.addOptionValue("2");
        optionalVarSelectionList1.addOptionValue("3");
        optionalVarSelectionList1.setDefaultIndexValue(2);
        jobDesc.addVariable(optionalVarSelectionList1);


        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Shortest contig for scaffolding");
        optionalVar1.setHelpMsg("minContigLen : Shortest contig for scaffolding");
        optionalVar1.setCommandParamater("-L");
        jobDesc.addVariable(optionalVar1);



        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Locus Max Output");
        optionalVar1.setHelpMsg("Output the number of transcripts no more than locusMaxOutput in one locus");
        optionalVar1.setCommandParamater("-t");
        jobDesc.addVariable(optionalVar1);



        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Gap Length Difference");
        optionalVar1.setHelpMsg("Allowed length difference between estimated and filled gap");
        optionalVar1.setCommandParamater("-G");
        jobDesc.addVariable(optionalVar1);


        // Checked descriptors carry only a flag such as -R and no help message or value, unlike
        // the numeric options above.
        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Output assembly RPKM statistics");
        optionalVar1.setCommandParamater("-R");
        jobDesc.addVariable(optionalVar1);



        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Output gap related reads for SRkgf to fill gap");
        optionalVar1.setCommandParamater("-f");
        jobDesc.addVariable(optionalVar1);


        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Scaffold structure exists");
        optionalVar1.setCommandParamater("-S");
        jobDesc.addVariable(optionalVar1);


        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Fill gaps in scaffolds");
        optionalVar1.setCommandParamater("-F");
        jobDesc.addVariable(optionalVar1);

    }

    @Override
    protected void createRules() {

    }

    /**
     * Fixed output prefix passed after -o, so the assembler writes its results under
     * ${outputFolder} with this name as prefix.
     */
    private final String graph_prefix = "graph_prefix";
    /**
     * Configuration handed to setProjectConfig; it stays null until one is set.
     */
    private ConfigModel configModel;

    @Override
    protected void generateCommand(StringBuilder builder) {
        //upload config file
        String remoteSoapFile = null;
        try {
            // The upload happens before anything is appended to builder. An IOException is printed
            // and rethrown as IllegalArgumentException, so no partial command is produced for a
            // config that could not be uploaded.
            remoteSoapFile = IWithProjectConfig.uploadSoapConfigFile(this);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }

        StringBuilder command = new StringBuilder();
        // Starts from the 31-mer binary and switches only when the selection equals SOAP_TOOL_127
        // exactly. For example, the value "SOAP-denovo-trans-127" selects
        // PIPELINE_SOAP_TRANS_127_EXE. Calling equals on the constant also keeps a null selection
        // on the 31-mer default.
        String binaryVersion = Constants.PIPELINE_SOAP_TRANS_31_EXE;
        if(SOAP_TOOL_127.equals(getValue(SOAP_TOOL_VAR))){
            binaryVersion = Constants.PIPELINE_SOAP_TRANS_127_EXE;
        }

        // The bash loop reads each line of the uploaded config and passes it through eval echo, so
        // shell variables inside the lines are expanded. The result goes to the dot-prefixed copy
        // ${outputFolder}/.<name>. This is appended before the assembler command so the copy
        // exists when -s reads it.
        builder.append(st("while read line") +
                st("do") +
                st("eval echo  ${line}") +
                st("done < ${outputFolder}/"+ remoteSoapFile + " > ${outputFolder}/."+ remoteSoapFile));

        // The "all" subcommand is followed by -s pointing at the expanded hidden copy, not at the
        // uploaded original.
        command.append(binaryVersion + " all ");
        command.append(" -s ${outputFolder}/." +remoteSoapFile );

        // With an empty k-mer value no -K flag is emitted at all; otherwise the variable's $()
        // form supplies the value.
        if(!getValue(OPTION_K_MER).isEmpty())
            command.append(" -K " + getVariable(OPTION_K_MER).$());


        // The option flags from the "auto" descriptors are appended after the -o prefix, in one
        // string from getOptionParamatersStrAs$.
        command.append(" -o ${outputFolder}/" + graph_prefix + " " + getOptionParamatersStrAs$());
        // The assembled command is wrapped for tracking with ${outputFolder} as its folder and
        // "soap DeNovo-Trans" as its label.
        builder.append(BashHelper.command_withTrack("${outputFolder}",command.toString(), "soap DeNovo-Trans"));
    }

    @Override
    public void setProjectConfig(ConfigModel configModel) {
        this.configModel = configModel;
    }

    @Override
    public ConfigModel getProjectConfig() {
        return configModel;
    }

    @Override
    public boolean isValid() {
        // Both checks are computed before the test, so validateConfigFile runs even when the base
        // validation has already failed.
        boolean superValid = super.isValid();
        boolean isConfigValid = IWithProjectConfig.validateConfigFile(this);
        if(superValid && isConfigValid)
            return true;
        else
            return false;
    }

    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        // The base notification runs first and its return value is passed back unchanged, whatever
        // the config reload does.
        boolean baseReturn =  super.notifyVarValueChanged(varKey, value);
        if(varKey.equals(INPUT_CONFIG_FILE)){
            // Only a change to the config-file key triggers loadConfiguration, which receives the
            // new value, this job and true.
            IWithProjectConfig.loadConfiguration(value, this,true);
        }
        return baseReturn;
    }
}
