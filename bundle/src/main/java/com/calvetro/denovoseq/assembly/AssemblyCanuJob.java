/*
 * Defines a workflow job that runs the Canu assembler once for each input read file. Options
 * declared in createOptions become command-line parameters: genome size and error rate as
 * key=value pairs, the operation as a switch, and the read type as a technology switch that
 * generateCommand places itself. Changing INPUT_CONFIG_FILE loads the project configuration into
 * this job. Before the command is built, fillInput copies every file of every library in that
 * configuration into INPUT_FILES, one path per line. generateCommand hands that list to
 * BashHelper.BatcherParallelSingleton with a per-file command that makes a folder named after the
 * file and runs Canu into it.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class AssemblyCanuJob extends ISWFJob implements IWithProjectConfig {

    public static final String JOB_ID = "assemblyCanu";
    public static final String JOB_NAME = "CANU (long Pacbio reads)";

    /**
     * Holds the same key, "INPUT_FILES", that createOptions and generateCommand spell out
     * literally, so all three refer to one variable.
     */
    public static final String INPUT_FASTQ_FILES = "INPUT_FILES";
    public static final String READ_TYPE_VAR = "READ_TYPE_VAR";
    public static final String TYPE_PACBIO_RAW = "Pacbio raw";
    public static final String TYPE_PACBIO_CORRECTED = "Pacbio corrected";
    public static final String TYPE_NANOPORE_RAW = "Nanopore raw";
    public static final String TYPE_NANOPORE_CORRECTED = "Nanopore corrected";

    public static final String OPERATION_VAR = "OPERATION_VAR";
    public static final String OPERATION_ALL = "All (Correct + trimming + assemble)";
    public static final String OPERATION_CORRECT = "Correct";
    public static final String OPERATION_TRIM = "Trimming";
    public static final String OPERATION_ASSEMBLE = "Assemble";

    /**
     * Project configuration set through setProjectConfig when the config file loads; fillInput
     * reads its libraries, so it must be non-null before command generation.
     */
    private ConfigModel configModel;

    public AssemblyCanuJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Canu specializes in assembling PacBio or Oxford Nanopre sequences. Canu will correct the reads, then trim suspicious regions (such as remaining SMRTbell adapter), then assemble the corrected and cleaned reads into unitigs.");

        jobDesc.setRef("Koren S, Walenz BP, Berlin K, Miller JR, Phillippy AM. Canu: scalable and accurate long-read assembly via adaptive k-mer weighting and repeat separation. "
                + "bioRxiv. (2016). "
                + "Onlne docs: <a href=\"https://canu.readthedocs.io/en/latest/quick-start.html\">https://canu.readthedocs.io/en/latest/quick-start.html</a>");

    }

    @Override
    protected void createInputs() {
        // Changing this variable's value reaches notifyVarValueChanged under the INPUT_CONFIG_FILE
        // key, which loads the project configuration.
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

        // Required, and given "=" as separator with parameter genomeSize, so the text the user
        // types, such as 4.7m, is passed as the value of genomeSize.
        StringVariableDescriptor optionVarString = VariableDescriptor.String("auto", VariableDescriptor.VariableRole.Option);
        optionVarString.isRequired = true;
        optionVarString.setVariableName("Genome size");
        optionVarString.setHelpMsg("Genome sizes can be expressed as fractional values like: '4.7m' which is the same as '4700k' and '4700000'");
        optionVarString.setCommandParamaterSep("=");
        optionVarString.setCommandParamater("genomeSize");
        jobDesc.addVariable(optionVarString);

        // Uses the Input role rather than Option, and generateCommand inserts its chosen switch,
        // such as -pacbio-raw, itself through $() after the -p prefix.
        SelectionListVariableDescriptor selectionVarDesc = VariableDescriptor.SelectionList(READ_TYPE_VAR, VariableDescriptor.VariableRole.Input);
        selectionVarDesc.isRequired = true;
        selectionVarDesc.setVariableName("File type");
        selectionVarDesc.setHelpMsg("Reads are specified by the technology they were generated with");
        selectionVarDesc.addOptionValue(TYPE_PACBIO_RAW, "-pacbio-raw", TYPE_PACBIO_RAW);
        selectionVarDesc.addOptionValue(TYPE_PACBIO_CORRECTED, "-pacbio-corrected", TYPE_PACBIO_CORRECTED);
        selectionVarDesc.addOptionValue(TYPE_NANOPORE_RAW, "-nanopore-raw", TYPE_NANOPORE_RAW);
        selectionVarDesc.addOptionValue(TYPE_NANOPORE_CORRECTED, "-nanopore-corrected", TYPE_NANOPORE_CORRECTED);
        // Index 0 is TYPE_PACBIO_RAW, the first value added above.
        selectionVarDesc.setDefaultIndexValue(0);
        jobDesc.addVariable(selectionVarDesc);

        // Not marked required, and its command parameter is a single space rather than a name, so
        // the chosen switch such as -correct carries the meaning.
        selectionVarDesc = VariableDescriptor.SelectionList(OPERATION_VAR, VariableDescriptor.VariableRole.Option);
        selectionVarDesc.setVariableName("Operation");
        selectionVarDesc.setHelpMsg("By default, all three stages (correct, trim, assemble) are computed. Use this selection to compute only a single stage.");
        selectionVarDesc.addOptionValue(OPERATION_CORRECT, "-correct", "generate corrected reads");
        selectionVarDesc.addOptionValue(OPERATION_TRIM, "-trim ", "generate trimmed reads");
        selectionVarDesc.addOptionValue(OPERATION_ASSEMBLE, "-assemble", "generate an assembly");
        selectionVarDesc.setCommandParamater(" ");
        jobDesc.addVariable(selectionVarDesc);

        // Given "=" as separator with parameter errorRate, like the genome size option.
        DoubleVariableDescriptor optionVarDouble = VariableDescriptor.Double("auto", VariableDescriptor.VariableRole.Option);
        optionVarDouble.setVariableName("Error rate (assemble)");
        optionVarDouble.setCommandParamaterSep("=");
        optionVarDouble.setCommandParamater("errorRate");
        jobDesc.addVariable(optionVarDouble);

        // Internal Files variable under the INPUT_FILES key; fillInput writes the
        // newline-separated path list into it, and generateCommand reads it back as a
        // FilesVariable.
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("INPUT_FILES", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
        jobDesc.addVariable(optionalVar);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // The cast holds because INPUT_FILES is declared with type Files.
        FilesVariable inputFiles = (FilesVariable) getVariable("INPUT_FILES");
        // The ${outputFolder}, ${inputFileBaseName} and ${_inputFile} placeholders stay unexpanded
        // in the Java string and are left for the generated shell script. Both the -p prefix and
        // the -d directory use the file's base name, so each input file gets its own prefix and
        // folder under outputFolder.
        builder.append(BashHelper.BatcherParallelSingleton(inputFiles, "",
                st("mkdir -p ${outputFolder}/${inputFileBaseName}")
                + Constants.PIPELINE_CANU_EXE + getOptionParamatersStrAs$()
                + "  -p ${inputFileBaseName} " + getVariable(READ_TYPE_VAR).$() + "  ${_inputFile}  -d ${outputFolder}/${inputFileBaseName}",
                "Canu"
        ));

    }

    @Override
    protected void generateCommandInit() {
        // Base initialisation runs first, then INPUT_FILES is refilled from the current
        // configuration, so generateCommand sees the current library files.
        super.generateCommandInit();
        fillInput();
    }

    @Override
    public boolean isValid() {
        // Both checks always run. The job is valid only when the base variables and the project
        // config file both pass.
        boolean superValid = super.isValid();
        boolean isConfigValid = IWithProjectConfig.validateConfigFile(this);
        if (superValid && isConfigValid) {
            return true;
        }
        return false;
    }

    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        // The base handler runs first and its result is returned unchanged. A change to the config
        // file path also reloads the project configuration into this job.
        boolean baseReturn = super.notifyVarValueChanged(varKey, value);
        if (varKey.equals("INPUT_CONFIG_FILE")) {
            IWithProjectConfig.loadConfiguration(value, this, true);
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

    /**
     * Appends each file of each library followed by a newline. Libraries holding a.fq, then b.fq
     * and c.fq give "a.fq\nb.fq\nc.fq\n", and no libraries give an empty string. configModel must
     * already be set.
     */
    void fillInput() {
        String files = "";
        for (ConfigLibrary configLibrary : configModel.getLibraries()) {
            for (String inputFile : configLibrary.getFiles()) {
                files += inputFile + '\n';
            }
        }

        setValue(INPUT_FASTQ_FILES, files);
    }

}
