/*
 * Configures a workflow step that runs the GapCloser executable on a scaffold FASTA. The
 * constructor sets the descriptive text, and createInputs and createOptions register the variables
 * that the command builder reads. generateCommand emits a bash snippet that uploads the project
 * config file, expands its shell variables into a hidden copy, and passes that copy to GapCloser.
 * Setting INPUT_CONFIG_FILE reloads the project configuration through IWithProjectConfig, with
 * this job as the target that holds configModel. isValid requires both the base checks and that
 * configuration to pass.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.executer.BashHelper;

import java.io.IOException;

public class GapCloserJob extends ISWFJob implements IWithProjectConfig {

    public static final String JOB_ID = "GapCloser";
    public static final String JOB_NAME = "GapCloser";

    /**
     * Key of the scaffold FASTA input, which is passed to GapCloser through the -a switch.
     */
    public static final String INPUT_SCAFFOLD_FASTA = "INPUT_SCAFFOLD_FASTA";    
    
    /**
     * Model handed in through setProjectConfig; it stays null until that call is made.
     */
    private ConfigModel configModel;

    public GapCloserJob() {
        super(JOB_ID, JOB_NAME);

        this.jobDesc.setDesc("GapCloser is designed to close the gaps emerging during the scaffolding process by SOAPdenovo or other assembler, using the abundant pair relationships of short reads. GapCloser aims for large plant and animal genomes, although it also works well on bacteria and fungi genomes.");
        this.jobDesc.setRef("SOAPdenovo2: an empirically improved memory-efficient short-read de novo assembler GigaScience, Vol. 1, No. 1. (2012), 18, doi:10.1186/2047-217x-1-18. Online docs: <a href=\"https://vcru.wisc.edu/simonlab/bioinformatics/programs/soap/GapCloser_Manual.pdf\">https://vcru.wisc.edu/simonlab/bioinformatics/programs/soap/GapCloser_Manual.pdf</a>");
        this.isParallelJob = false;
	}

	@Override
	protected void createInputs() {
		// The shared descriptors from DenovoseqVariableBag come first: the config file variable
		// that notifyVarValueChanged watches, and the internal input files.
		VariableDescriptor inputConfigVFile = DenovoseqVariableBag.createInputConfigVFile(this);		
        jobDesc.addVariable(inputConfigVFile);

		VariableDescriptor internalInputFiles = DenovoseqVariableBag.createInternalInputFiles();
        jobDesc.addVariable(internalInputFiles);

        VariableDescriptor inputScaffoldFile = VariableDescriptor.File(INPUT_SCAFFOLD_FASTA, VariableRole.Input);
        inputScaffoldFile.isRequired = true;
        inputScaffoldFile.setVariableName("Input Scaffold File");
        inputScaffoldFile.setCommandParamater("-a");
        jobDesc.addVariable(inputScaffoldFile);

        // generateCommand builds the -o path from a variable keyed INPUT_PREFIX_OUTPUT.
        VariableDescriptor outputPrefix =  DenovoseqVariableBag.createPrefixOutput(this);
        jobDesc.addVariable(outputPrefix);

	}

	@Override
	protected void createOutputs() {		
		
	}

	@Override
	protected void createOptions() {

        // Both options are bounded by setMinValue and setMaxValue: read length 0 to 155 under -l,
        // and overlap 0 to 31 under -p.
        IntVariableDescriptor optionVarInt =  VariableDescriptor.Int("auto", VariableRole.Option);
        optionVarInt.setVariableName("maximum read length");
        optionVarInt.setHelpMsg("Maximum read length(<=155), Default 100.");
        optionVarInt.setMinValue(0);
        optionVarInt.setMaxValue(155);
        optionVarInt.setCommandParamater("-l");
        jobDesc.addVariable(optionVarInt);        

        optionVarInt =  VariableDescriptor.Int("auto", VariableRole.Option);
        optionVarInt.setVariableName("Overlap Parameter");
        optionVarInt.setHelpMsg("overlap param(<=31), default 25.");
        optionVarInt.setMinValue(0);
        optionVarInt.setMaxValue(31);
        optionVarInt.setCommandParamater("-p");
        jobDesc.addVariable(optionVarInt);

	}

	@Override
	protected void createRules() {
		
	}

	@Override
	protected void generateCommand(StringBuilder builder) {

        String remoteSoapFile = null;

        // The upload must succeed before anything is appended. On IOException the trace is printed
        // and the failure is rethrown unchecked, so this method adds no partial command.
        try {
            remoteSoapFile = IWithProjectConfig.uploadSoapConfigFile(this);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }

        // expand the variables of the uploaded config file into a hidden copy next to it
        builder.append(
            st("while read line") +
            st("do") +
            st("eval echo  ${line}") +
            st("done < ${outputFolder}/" + remoteSoapFile + " > ${outputFolder}/." + remoteSoapFile)
            );

        // The read loop above must come first because -b below points at the dot-prefixed copy it
        // writes; for example, an uploaded soap.cfg is read by GapCloser as
        // ${outputFolder}/.soap.cfg.
        String cmdToRun = Constants.PIPELINE_GAPCLOSER_EXE;
        // The output path is the output folder joined with the shell reference of the prefix
        // variable. getOptionParamatersStrAs$ then appends the option switches as one string.
        cmdToRun += " -b ${outputFolder}/." + remoteSoapFile + " -o ${outputFolder}/" + getVariable("INPUT_PREFIX_OUTPUT").$() + " " + this.getOptionParamatersStrAs$();
        // BashHelper.command_withTrack wraps the command, receiving the config file variable
        // reference and the label GapCloser.
        builder.append(BashHelper.command_withTrack(this.getVariable("INPUT_CONFIG_FILE").$(), cmdToRun, "GapCloser"));

	}

	@Override
	public boolean isValid() {

		// Both checks run before they are combined, so config validation still happens when the
		// base check fails; the job is valid only if both return true.
		boolean superValid = super.isValid();
		boolean isConfigValid = IWithProjectConfig.validateConfigFile(this);
		if (superValid && isConfigValid)
        {
            return true;
        }	
		return false;

    }

    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
    	// Base handling runs first and its result is returned unchanged. A new INPUT_CONFIG_FILE
    	// value also reloads the project configuration, with this job passed as the
    	// IWithProjectConfig target.
    	boolean baseReturn = super.notifyVarValueChanged(varKey, value);
    	if (varKey.equals("INPUT_CONFIG_FILE"))
    	{
    		IWithProjectConfig.loadConfiguration(value, this, true);
    	}
    	return baseReturn;
    }

    @Override
    public void setProjectConfig(ConfigModel configModel) {
        // Stores the model reference that getProjectConfig returns.
        this.configModel = configModel;
        
    }

    @Override
    public ConfigModel getProjectConfig() {
        return this.configModel;
    }
	
    

}
