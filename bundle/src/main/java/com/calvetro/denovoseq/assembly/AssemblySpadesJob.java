/*
 * Builds a workflow job that runs the SPAdes assembler on the read libraries of a project
 * configuration. The SPAdes options map to command-line flags. The per-library read arguments are
 * generated into the internal string variable CONFIG_HIDDEN. generateCommandInit runs the base
 * init and then fillInputs, which walks configModel's libraries and writes --<type><n> arguments
 * into that variable. generateCommand then appends its value after the option flags. configModel
 * must therefore be set, through setProjectConfig or a config-file change, before command
 * generation.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

import java.util.ArrayList;

public class AssemblySpadesJob extends ISWFJob implements IWithProjectConfig {
    public static final String JOB_ID = "assemblySpades";
    public static final String JOB_NAME = "SPAdes (short reads)";
    /**
     * Key of the internal string holding the generated library arguments; fillInputs writes it and
     * generateCommand reads it.
     */
    private static final String CONFIG_HIDDEN = "config_hidden";
    /**
     * Configuration handed to setProjectConfig; fillInputs iterates its libraries, so it has to be
     * set before commands are generated.
     */
    private ConfigModel configModel;


    public AssemblySpadesJob() {
        super(JOB_ID,JOB_NAME);
        jobDesc.setDesc("SPAdes is an assembler specifically recommended to reconstruct bacterial genomes (both single-cell MDA and standard isolates), fungal and other small genomes. SPAdes supports paired-end reads, mate-pairs and unpaired reads.");
        jobDesc.setRef("Nurk S. et al. (2013) Assembling Genomes and Mini-metagenomes from Highly Chimeric Reads. In: Deng M., Jiang R., Sun F., Zhang X. (eds) Research in Computational Molecular Biology. RECOMB 2013. Lecture Notes in Computer Science, vol 7821. Springer, Berlin, Heidelberg ");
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
        IntVariableDescriptor optionVarInt = VariableDescriptor.Int( "auto", VariableDescriptor.VariableRole.Option);
        optionVarInt.setVariableName("Memory limit in GB");
        optionVarInt.setHelpMsg("Restrict memory usage to this limit specified in GB");
        optionVarInt.setCommandParamater("-m");
        jobDesc.addVariable(optionVarInt);

        optionVarInt = VariableDescriptor.Int( "auto", VariableDescriptor.VariableRole.Option);
        optionVarInt.setVariableName("Max threads");
        optionVarInt.setHelpMsg("Restrict CPU usage to this limit");
        // Thread count is bounded to the range 0 to 8 by the descriptor.
        optionVarInt.setMinValue(0.0);
        optionVarInt.setMaxValue(8.0);
        optionVarInt.setCommandParamater("-t");
        jobDesc.addVariable(optionVarInt);

        //k
        StringVariableDescriptor optionVarString = VariableDescriptor.String( "auto", VariableDescriptor.VariableRole.Option);
        optionVarString.setVariableName("K-mer sizes (comma-separated)");
        optionVarString.setHelpMsg("K-mer sizes (comma-separated)");
        optionVarString.setCommandParamater("-k");
        jobDesc.addVariable(optionVarString);

        //coverage cutoff
        DoubleVariableDescriptor optionVarDouble = VariableDescriptor.Double( "auto", VariableDescriptor.VariableRole.Option);
        optionVarDouble.setVariableName("Coverage cutoff");
        optionVarDouble.setHelpMsg("Coverage cutoff");
        optionVarDouble.setCommandParamater("--cov_cutoff");
        jobDesc.addVariable(optionVarDouble);

        //phred_offset
        SelectionListVariableDescriptor selectionVarDesc = VariableDescriptor.SelectionList( "auto", VariableDescriptor.VariableRole.Option);
        selectionVarDesc.setVariableName("Phred offset");
        selectionVarDesc.setHelpMsg("Phred offset");
        selectionVarDesc.addOptionValue("33");
        selectionVarDesc.addOptionValue("64");
        selectionVarDesc.setCommandParamater("--phred_offset");
        jobDesc.addVariable(selectionVarDesc);





        CheckedVariableDescriptor checkVarDesc = VariableDescriptor.Checked( "auto", VariableDescriptor.VariableRole.Option);
        checkVarDesc.setVariableName("Performs read error correction only");
        checkVarDesc.setCommandParamater("--only_correction");
        checkVarDesc.setVariableGroup("Pipeline options");
        jobDesc.addVariable(checkVarDesc);



        checkVarDesc = VariableDescriptor.Checked( "auto", VariableDescriptor.VariableRole.Option);
        checkVarDesc.setVariableName("Runs assembly module only");
        checkVarDesc.setCommandParamater("--only_assembler");
        checkVarDesc.setVariableGroup("Pipeline options");
        jobDesc.addVariable(checkVarDesc);



        checkVarDesc = VariableDescriptor.Checked( "auto", VariableDescriptor.VariableRole.Option);
        checkVarDesc.setVariableName("Tries to reduce the number of mismatches and short indels only for assembly of small genomes");
        checkVarDesc.setCommandParamater("--careful");
        checkVarDesc.setVariableGroup("Pipeline options");
        jobDesc.addVariable(checkVarDesc);


        //config_hidden
        VariableDescriptor inputVar = VariableDescriptor.String(CONFIG_HIDDEN, VariableDescriptor.VariableRole.Internal);
        inputVar.setVariableName(CONFIG_HIDDEN);
        inputVar.setSubProgName("no_sub");
        jobDesc.addVariable(inputVar);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommandInit() {
        // The base init runs first, and fillInputs follows it, so CONFIG_HIDDEN is filled before
        // generateCommand reads it.
        super.generateCommandInit();
        //fill the library input parameters
        fillInputs();
    }

    private void fillInputs() {
        //collect the library input files as SPAdes parameters
        StringBuilder builder = new StringBuilder();
        // Records every file already emitted, including second mates found through
        // getMatePairFile, so a mate that also appears in a library's file list is skipped rather
        // than emitted twice. The list spans all libraries, so a file listed in two libraries is
        // emitted only for the first.
        ArrayList<String> listDoneFiles = new ArrayList<>();
        // Libraries are numbered from 1 and the counter advances after each library, even one
        // whose files were all skipped; the third library is therefore always number 3.
        int counterLibrary = 1;
        for(ConfigLibrary configLibrary : configModel.getLibraries()){
            // Type prefix defaults to "s", becomes "pe" for paired-end and "mp" for mate-pair, and
            // is combined with the library number, e.g. "pe2".
            String type = "s";
            if(configLibrary.isSingleEnd()){
                type = "s";
            } else if(configLibrary.isPairedEnd()){
                type = "pe";
            }else if(configLibrary.isMatePair()){
                type = "mp";
            }
            for (String inputFile : configLibrary.getFiles()) {
                if(listDoneFiles.contains(inputFile))
                    continue;
                builder.append("--");
                builder.append(type);
                builder.append(String.valueOf(counterLibrary));
                // Libraries that are neither paired-end nor mate-pair get one argument per file.
                // For example, library 1 with reads.fq yields "--s1 reads.fq ".
                if(!configLibrary.isPairedEnd() &&  !configLibrary.isMatePair()){
                    builder.append(" ");
                    builder.append(inputFile);
                    builder.append(" ");
                }
                else {
                    //paired-end or mate-pair
                    if(configLibrary.isInterleaved()){
                        builder.append("-");
                        builder.append("12");
                        builder.append(" ");
                        builder.append(inputFile);
                        builder.append(" ");

                    }
                    else if(configLibrary.isSeparated()) {
                        builder.append("-");
                        builder.append("1");
                        builder.append(" ");
                        builder.append(inputFile);
                        builder.append(" ");

                        //add mate pair
                        String pairFile = ConfigUtils.getMatePairFile(configLibrary, inputFile);
                        if(pairFile != null) {
                            builder.append("--");
                            builder.append(type);
                            builder.append(String.valueOf(counterLibrary));
                            builder.append("-");
                            builder.append("2");
                            builder.append(" ");
                            builder.append(pairFile);
                            builder.append(" ");
                            listDoneFiles.add(pairFile);


                        }
                    }
                }
                listDoneFiles.add(inputFile);
            }

            counterLibrary++;
        }
        //set CONFIG_HIDDEN
        setValue(CONFIG_HIDDEN,builder.toString());
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // Runs SPAdes with ${outputFolder} as its output directory, followed by the option flags
        // and then the library arguments built by fillInputs.
        String cmdToRun = Constants.PIPELINE_SPADES_EXE + " -o ${outputFolder} " + getOptionParamatersStrAs$() + getVariable(CONFIG_HIDDEN).$();
        // Unlike the output directory, the tracking folder passed here is the $() value of the
        // INPUT_CONFIG_FILE variable, with "SPAdes" as label.
        builder.append(BashHelper.command_withTrack(getVariable("INPUT_CONFIG_FILE").$(), cmdToRun, "SPAdes"));
    }

    @Override
    public boolean isValid() {
        // Both checks are computed before the test, so the config file is validated even when the
        // base validation fails.
        boolean superValid = super.isValid();
        boolean isConfigValid = IWithProjectConfig.validateConfigFile(this);
        if(superValid && isConfigValid)
            return true;
        else
            return false;
    }

    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        // The base notification always runs first and its result is returned unchanged.
        boolean baseReturn =  super.notifyVarValueChanged(varKey, value);
        if(varKey.equals("INPUT_CONFIG_FILE")){
            // A change to INPUT_CONFIG_FILE reloads the configuration, which in turn supplies
            // configModel for fillInputs.
            IWithProjectConfig.loadConfiguration(value, this,true);
        }
        return baseReturn;
    }

    @Override
    public void setProjectConfig(ConfigModel configModel) {
        this.configModel = configModel;
    }

    @Override
    public ConfigModel getProjectConfig() {
        return configModel;
    }
}
