/*
 * Defines a workflow job that runs the Oases pipeline script once over all libraries of a project
 * configuration. Options fall into three groups: Oases options passed straight to the script, and
 * Velvet standard and advanced options that also carry their group name as a subprogram name.
 * fillInputs turns the loaded configuration into two strings. Library arguments go into the
 * internal -d variable and insert-length arguments into the internal -p variable. It runs whenever
 * the config file changes and again before command generation. generateCommand joins the advanced
 * options, the -p string and the standard options into a shell variable opts, then calls the
 * pipeline with -d, -p "${opts}" and an output folder.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

public class AssemblyOasesJob extends ISWFJob implements IWithProjectConfig {

    public static final String JOB_ID = "assemblyOases";
    public static final String JOB_NAME = "Oases (short and long reads)";

    /**
     * The two Velvet names serve as both group and subprogram names, and generateCommand passes
     * them to getOptionParamatersStrAs$ to fetch each group's parameters.
     */
    public static final String OASES_OPTIONS = "Oases Options";
    public static final String VELVET_STANDARD_OPTIONS = "Velevet Standard Options";
    public static final String VELVET_ADVANCED_OPTIONS = "Velevet Advanced Options";

    /**
     * Set through setProjectConfig when the config file loads; fillInputs reads it, so it must be
     * non-null whenever fillInputs runs.
     */
    private ConfigModel configModel;

    public AssemblyOasesJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Oases is a de novo transcriptome assembler designed to produce transcripts from short read sequencing technologies, such as Illumina, SOLiD, or 454 in the absence of any genomic assembly.");
        jobDesc.setRef(
                "M.H. Schulz, D.R. Zerbino, M. Vingron and Ewan Birney. Oases: Robust de novo RNA-seq assembly across the dynamic range of expression levels. Bioinformatics, 2012. DOI: 10.1093/bioinformatics/bts094. ");
    }

    @Override
    protected void createInputs() {
        // Changing this variable's value reaches notifyVarValueChanged under INPUT_CONFIG_FILE,
        // which reloads the configuration and rebuilds the -d and -p strings.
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
        // Int options use "=" as separator, giving forms such as --kmin=21. Only the minimum (21)
        // and maximum (31) k have defaults.
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Minimum k (-m)");
        optionalVar.setDefaultValue("21");
        optionalVar.setCommandParamater("--kmin");
        optionalVar.setCommandParamaterSep("=");
        optionalVar.setVariableGroup(OASES_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Maximum k (-M)");
        optionalVar.setDefaultValue("31");
        optionalVar.setCommandParamater("--kmax");
        optionalVar.setCommandParamaterSep("=");
        optionalVar.setVariableGroup(OASES_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Steps in k (-s)");
        optionalVar.setCommandParamater("--kstep");
        optionalVar.setCommandParamaterSep("=");
        optionalVar.setVariableGroup(OASES_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Merge k (-g)");
        optionalVar.setCommandParamater("--merge");
        optionalVar.setCommandParamaterSep("=");
        optionalVar.setVariableGroup(OASES_OPTIONS);
        jobDesc.addVariable(optionalVar);

        // Checked options set no separator, only a flag such as --mergeOnly.
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Only do the merge (-r)");
        optionalVar.setCommandParamater("--mergeOnly");
        optionalVar.setVariableGroup(OASES_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Clean (-c)");
        optionalVar.setCommandParamater("--clean");
        optionalVar.setVariableGroup(OASES_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Clean (-c)");
        optionalVar.setCommandParamater("--clean");
        optionalVar.setVariableGroup(OASES_OPTIONS);
        jobDesc.addVariable(optionalVar);

        // Internal holder for the insert-length string built by fillInputs. It is found through
        // getVariableByCMDSwitch("-p"), and its subprogram tag "no_sub" matches neither Velvet
        // group.
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Internal);
        optionalVar.setVariableName("-p");
        optionalVar.setCommandParamater("-p");
        optionalVar.setSubProgName("no_sub");
        jobDesc.addVariable(optionalVar);

        // Internal holder for the library arguments built by fillInputs. It is found through
        // getVariableByCMDSwitch("-d") and quoted into the command by generateCommand.
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Internal);
        optionalVar.setVariableName("-d");
        optionalVar.setCommandParamater("-d");
        optionalVar.setSubProgName("no_sub");
        jobDesc.addVariable(optionalVar);

        // Velvet standard options carry VELVET_STANDARD_OPTIONS as subprogram and group, so
        // generateCommand places them in opts after the -p string.
        VariableDescriptor optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("-unused_reads");
        optionalVar1.setCommandParamater("-unused_reads");
        optionalVar1.setSubProgName(VELVET_STANDARD_OPTIONS);
        optionalVar1.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("-amos_file");
        optionalVar1.setCommandParamater("-amos_file");
        optionalVar1.setSubProgName(VELVET_STANDARD_OPTIONS);
        optionalVar1.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        // The cast below holds because this descriptor was created with type Checked; it gives
        // -alignments the command postfix "yes_no".
        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("-alignments");
        optionalVar1.setCommandParamater("-alignments");
        ((CheckedVariableDescriptor) optionalVar1).setCommandPostfix("yes_no");

        optionalVar1.setSubProgName(VELVET_STANDARD_OPTIONS);
        optionalVar1.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        // Velvet advanced options carry VELVET_ADVANCED_OPTIONS as subprogram and group, so
        // generateCommand places them first in opts.
        VariableDescriptor optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("-cov_cutoff");
        optionalVar2.setCommandParamater("-cov_cutoff");
        optionalVar2.setSubProgName(VELVET_ADVANCED_OPTIONS);
        optionalVar2.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("-min_pair_count");
        optionalVar2.setCommandParamater("-min_pair_count");
        optionalVar2.setSubProgName(VELVET_ADVANCED_OPTIONS);
        optionalVar2.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("-min_trans_lgth");
        optionalVar2.setCommandParamater("-min_trans_lgth");
        optionalVar2.setSubProgName(VELVET_ADVANCED_OPTIONS);
        optionalVar2.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("-paired_cutoff");
        optionalVar2.setCommandParamater("-paired_cutoff");
        optionalVar2.setSubProgName(VELVET_ADVANCED_OPTIONS);
        optionalVar2.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("-degree_cutoff ");
        optionalVar2.setCommandParamater("-degree_cutoff ");
        optionalVar2.setSubProgName(VELVET_ADVANCED_OPTIONS);
        optionalVar2.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("-merge");
        optionalVar2.setCommandParamater("-merge");
        optionalVar2.setSubProgName(VELVET_ADVANCED_OPTIONS);
        optionalVar2.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("-scaffolding");
        optionalVar2.setCommandParamater("-scaffolding");
        optionalVar2.setSubProgName(VELVET_ADVANCED_OPTIONS);
        optionalVar2.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar2);

    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommandInit() {
        // fillInputs runs before the base initialisation, so -d and -p are rebuilt from the
        // current configuration first. This needs configModel to be loaded already.
        fillInputs();
        super.generateCommandInit();
    }

    @Override
    protected void generateCommand(StringBuilder builder) {

        // opts is built in order: advanced options, then the -p insert-length string, then
        // standard options. It is later passed as one quoted argument, so all these Velvet
        // parameters reach the pipeline as a single -p value.
        builder.append(st(BashHelper.assign("opts", getOptionParamatersStrAs$(VELVET_ADVANCED_OPTIONS)
                + getVariableByCMDSwitch("-p").$() + getOptionParamatersStrAs$(VELVET_STANDARD_OPTIONS)
        )
        ));

        // command_withTrack receives the config file value first. The -d library string is wrapped
        // in double quotes so it stays one argument, and the script writes into
        // ${outputFolder}/output.
        builder.append(BashHelper.command_withTrack(
                getVariable("INPUT_CONFIG_FILE").$(),
                Constants.PIPELINE_OASES_PIPELINE_PATH + " "
                + getOptionParamatersStrAs$() + " -d \"" + getVariableByCMDSwitch("-d").$() + "\""
                + " -p \"${opts}\""
                + " -o  ${outputFolder}/output ",
                "Oases"));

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
        // The base result is returned unchanged. A new config path reloads the configuration and
        // rebuilds -d and -p at once, which relies on loadConfiguration having set configModel.
        boolean baseReturn = super.notifyVarValueChanged(varKey, value);
        if (varKey.equals("INPUT_CONFIG_FILE")) {
            IWithProjectConfig.loadConfiguration(value, this, true);
            fillInputs();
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
     * Builds both strings from scratch on each call, so repeated calls do not pile up arguments.
     * Libraries that are neither FASTQ nor FASTA add nothing anywhere.
     */
    private void fillInputs() {
        // velveth library arguments, numbered from the second library on
        String libCmd = "";
        // Only FASTQ or FASTA libraries are numbered, here and in the insert-length loops below.
        int counter = 1;
        for (ConfigLibrary library : configModel.getLibraries()) {

            // Example: a first library that is short, paired-end and separated FASTQ with r1.fq
            // r2.fq appends " -shortPaired -separate -fastq r1.fq r2.fq". A second, long FASTA
            // library with l.fa then appends " -long2 -fasta l.fa".
            if (library.isFastq() || library.isFasta()) {

                if (library.isShort()) {
                    libCmd += " -short";
                } else if (library.isLong()) {
                    libCmd += " -long";
                } else if (library.isReference()) {
                    libCmd += " -reference";
                }
                // Interleaved paired-end reads add "Paired" to the category, and separated
                // paired-end reads add "Paired" and, after the number, " -separate".
                if (library.isPairedEnd() && library.isInterleaved()) {
                    libCmd += "Paired";
                } else if (library.isPairedEnd() && library.isSeparated()) {
                    libCmd += "Paired";
                }

                if (counter > 1) {
                    libCmd += String.valueOf(counter);
                }
                if (library.isPairedEnd() && library.isSeparated()) {
                    libCmd += " -separate";
                }

                if (library.isFastq()) {
                    libCmd += " -fastq ";
                } else {
                    libCmd += " -fasta ";
                }

                // Every file of the library follows its format flag, separated by single spaces;
                // the leading space of the next category keeps libraries apart.
                libCmd += StringUtils.join(library.getFiles(), " ");

                counter++;
            }
        }

        // Stored in -d, which generateCommand quotes into the pipeline command.
        getVariableByCMDSwitch("-d").setValue(libCmd);

        // ins_length
        counter = 1;
        // libCmd is cleared here but not between the two insert-length loops, so the sizes and the
        // standard deviations end up in one string.
        libCmd = "";

        // For the two example libraries with insert sizes 300 and 5000, this loop yields
        // "-ins_length 300 -ins_length2_long 5000 ".
        for (ConfigLibrary configLibrary : configModel.getLibraries()) {
            if (!configLibrary.isFastq() && !configLibrary.isFasta()) {
                continue;
            }
            libCmd += "-ins_length";
            if (counter > 1) {
                libCmd += String.valueOf(counter);
            }

            if (configLibrary.isLong()) {
                libCmd += "_long";
            }

            libCmd += " " + configLibrary.getInsertSize() + " ";
            counter++;
        }

        // Restarting the counter at 1 gives each _sd argument the same number as its size. With
        // deviations 30 and 500 the example continues with "-ins_length_sd 30 -ins_length2_long_sd
        // 500 ".
        counter = 1;
        for (ConfigLibrary configLibrary : configModel.getLibraries()) {
            if (!configLibrary.isFastq() && !configLibrary.isFasta()) {
                continue;
            }
            libCmd += "-ins_length";
            if (counter > 1) {
                libCmd += String.valueOf(counter);
            }

            if (configLibrary.isLong()) {
                libCmd += "_long";
            }
            // _sd comes after any _long suffix, giving names such as -ins_length2_long_sd.
            libCmd += "_sd";

            libCmd += " " + configLibrary.getInsertSizeStdDev() + " ";
            counter++;
        }
        // Stored in -p, which generateCommand inserts into opts between the advanced and standard
        // Velvet options.
        getVariableByCMDSwitch("-p").setValue(libCmd);
    }

}
