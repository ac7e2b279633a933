/*
 * Turns a project configuration into two shell commands for the Velvet assembler: a velveth call
 * that indexes every configured read library, then a velvetg call that assembles them. The job
 * declares its inputs (config file, internal input files, hash length) and a long list of velvetg
 * options, each tagged with the VELVETG sub-program and a display group. When the
 * INPUT_CONFIG_FILE variable changes, the configuration is reloaded into configModel through the
 * IWithProjectConfig helpers. generateCommand then walks configModel's libraries in order, so
 * library position decides the channel number used by both velveth and velvetg.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.ConfigUtils.LibraryInputFormat;
import com.calvetro.config.views.ConfigUtils.LibraryLibraryFormat;
import com.calvetro.config.views.ConfigUtils.LibraryReadType;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

/**
 * Job for the Velvet assembler; implementing IWithProjectConfig lets the shared config loader and
 * validator work on it through setProjectConfig and getProjectConfig.
 */
public class AssemblyVelvetJob extends ISWFJob implements IWithProjectConfig {

    /**
     * Identifier handed to the superclass constructor together with JOB_NAME.
     */
    public static final String JOB_ID = "velvet";
    public static final String JOB_NAME = "Velvet (short and long reads)";

    /**
     * Group labels used with setVariableGroup to split the velvetg options into a standard set and
     * an advanced set.
     */
    public static final String VELVET_STANDARD_OPTIONS = "Velevet Standard Options";
    public static final String VELVET_ADVANCED_OPTIONS = "Velevet Advanced Options";

    /**
     * Sub-program tags: every option declared in createOptions is tagged VELVETG, and the same
     * tags label the two tracked commands built in generateCommand.
     */
    static final String VELVETG = "VELVETG";
    static final String VELVETH = "VELVETH";

    /**
     * Variable key compared in notifyVarValueChanged and read in generateCommand, where its value
     * is passed as the first argument of the velveth tracked command.
     */
    public static final String INPUT_CONFIG_FILE = "INPUT_CONFIG_FILE";

    /**
     * Key of the required integer input whose value becomes the hash-length argument of velveth.
     */
    public static final String Option_HashLength = "HashLength";

    /**
     * Project configuration holding the read libraries; it is only assigned through
     * setProjectConfig, and generateCommand dereferences it, so a configuration must be set before
     * a command is generated.
     */
    private ConfigModel configModel;


    /**
     * Fills the job description with a help text and a reference; inputs, options and outputs are
     * declared by the overridden create* methods.
     */
    public AssemblyVelvetJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Velvet is a de novo genomic assembler specially designed for short read sequencing technologies, such as Solexa or 454. Velvet currently takes in short read sequences, removes errors then produces high quality unique contigs. It then uses paired-end read and long read information, when available, to retrieve the repeated areas between contigs.");
        jobDesc.setRef("Velvet: algorithms for de novo short read assembly using de Bruijn graphs. D.R. Zerbino and E. Birney. Genome Research 18:821-829. Online docs: <a href=\"https://www.ebi.ac.uk/~zerbino/velvet/Manual.pdf\">https://www.ebi.ac.uk/~zerbino/velvet/Manual.pdf</a>");
    }

    /**
     * Inputs:
     * the project config file, the internal input files and the hash length
     */
    @Override
    protected void createInputs() {
        // The config-file and internal-input-file descriptors come from DenovoseqVariableBag.
        VariableDescriptor inputConfigVFile = DenovoseqVariableBag.createInputConfigVFile(this);
        jobDesc.addVariable(inputConfigVFile);
        VariableDescriptor internalInputFiles = DenovoseqVariableBag.createInternalInputFiles();
        jobDesc.addVariable(internalInputFiles);

        // Hash length is required but defaults to 21. generateCommand inserts its value into the
        // velveth command unchanged, so the odd-value and 255 limits in the help text describe
        // what velveth itself does with it.
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor(Option_HashLength, VariableType.Int, VariableRole.Input);
        optionalVar.isRequired = true;
        optionalVar.setDefaultValue("21");
        optionalVar.setVariableName("Hash length");
        optionalVar.setHelpMsg("Hash length : EITHER an odd integer (if even, it will be decremented) <= 255 (if above, will be reduced)");
        jobDesc.addVariable(optionalVar);

        // Marks this job as not parallel.
        isParallelJob = false;
    }

    /**
     * Outputs:
     * No outputs
     */
    @Override
    protected void createOutputs() {
    }

    /**
     * Options passed to velvetg, split into standard and advanced groups.
     */
    @Override
    protected void createOptions() {
        VariableDescriptor optionalVar;

        // Each velvetg option is a descriptor whose command parameter is the velvetg flag. Display
        // names are not uniform: some repeat the flag with its dash and others use a phrase, so
        // lookups should use the command parameter, not the name.
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
        optionalVar.setVariableName("cov_cutoff");
        optionalVar.setHelpMsg("Removal of low coverage nodes AFTER tour bus or allow the system to infer it. Default no removal");
        optionalVar.setCommandParamater("-cov_cutoff");
        optionalVar.setSubProgName(VELVETG);
        optionalVar.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar);

        // Checked options are presumably on/off switches, and they take no value in the help text.
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        optionalVar.setVariableName("Tracking of short read positions in assembly");
        optionalVar.setHelpMsg("Tracking of short read positions in assembly. Default no");
        optionalVar.setCommandParamater("-read_trkg");
        optionalVar.setSubProgName(VELVETG);
        optionalVar.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        optionalVar.setVariableName("-min_contig_lgth");
        optionalVar.setHelpMsg("Minimum contig length exported to contigs.fa file. Default: hash length * 2)");
        optionalVar.setCommandParamater("-min_contig_lgth");
        optionalVar.setSubProgName(VELVETG);
        optionalVar.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        optionalVar.setVariableName("-amos_file");
        optionalVar.setHelpMsg("export assembly to AMOS file (default: no export)");
        optionalVar.setCommandParamater("-amos_file");
        optionalVar.setSubProgName(VELVETG);
        optionalVar.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
        optionalVar.setVariableName("Expected coverage of unique regions");
        optionalVar.setHelpMsg("-exp_cov <floating point|auto>\t: expected coverage of unique regions or allow the system to infer it");
        optionalVar.setCommandParamater("-exp_cov");
        optionalVar.setSubProgName(VELVETG);
        optionalVar.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
        optionalVar.setVariableName("long_cov_cutoff");
        optionalVar.setHelpMsg("-long_cov_cutoff <floating-point>: removal of nodes with low long-read coverage AFTER tour bus");
        optionalVar.setCommandParamater("-long_cov_cutoff");
        optionalVar.setSubProgName(VELVETG);
        optionalVar.setVariableGroup(VELVET_STANDARD_OPTIONS);
        jobDesc.addVariable(optionalVar);


        // From here on the options go into the advanced group; the separate variable optionalVar1
        // is used only for these advanced entries.
        VariableDescriptor optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
        optionalVar1.setVariableName("scaffolding");
        optionalVar1.setHelpMsg("scaffolding of contigs used paired end information");
        optionalVar1.setCommandParamater("-scaffolding");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);


        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        optionalVar1.setVariableName("max_branch_length");
        optionalVar1.setHelpMsg("maximum length in base pair of bubble. Default: 100");
        optionalVar1.setCommandParamater("-max_branch_length");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
        optionalVar1.setVariableName("max_divergence");
        optionalVar1.setHelpMsg("maximum divergence rate between two branches in a bubble. default: 0.2");
        optionalVar1.setCommandParamater("-max_divergence");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        optionalVar1.setVariableName("max_gap_count");
        optionalVar1.setHelpMsg("maximum number of gaps allowed in the alignment of the two branches of a bubble. Default: 3 ");
        optionalVar1.setCommandParamater("-max_gap_count");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        optionalVar1.setVariableName("min_pair_count");
        optionalVar1.setHelpMsg("minimum number of paired end connections to justify the scaffolding of two long contigs. default: 5");
        optionalVar1.setCommandParamater("-min_pair_count");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
        optionalVar1.setVariableName("max_coverage");
        optionalVar1.setHelpMsg("removal of high coverage nodes AFTER tour bus");
        optionalVar1.setCommandParamater("-max_coverage");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        optionalVar1.setVariableName("coverage_mask");
        optionalVar1.setHelpMsg("minimum coverage required for confident regions of contigs (default: 1)");
        optionalVar1.setCommandParamater("-coverage_mask");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        optionalVar1.setVariableName("long_mult_cutoff");
        optionalVar1.setHelpMsg("minimum number of long reads required to merge contigs (default: 2)");
        optionalVar1.setCommandParamater("-long_mult_cutoff");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        // unused_reads, exportFiltered, clean, very_clean, shortMatePaired, shortMatePaired2 and
        // conserveLong are all Checked flags.
        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        optionalVar1.setVariableName("unused_reads");
        optionalVar1.setHelpMsg("export unused reads in UnusedReads.fa file");
        optionalVar1.setCommandParamater("-unused_reads");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
        optionalVar1.setVariableName("alignments");
        optionalVar1.setHelpMsg("export a summary of contig alignment to the reference sequences");
        optionalVar1.setCommandParamater("-alignments");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        optionalVar1.setVariableName("exportFiltered");
        optionalVar1.setHelpMsg("export the long nodes which were eliminated by the coverage filters");
        optionalVar1.setCommandParamater("-exportFiltered");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        optionalVar1.setVariableName("clean");
        optionalVar1.setHelpMsg("remove all the intermediary files which are useless for recalculation");
        optionalVar1.setCommandParamater("-clean");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        optionalVar1.setVariableName("very_clean");
        optionalVar1.setHelpMsg("remove all the intermediary files (no recalculation possible)");
        optionalVar1.setCommandParamater("-very_clean");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
        optionalVar1.setVariableName("paired_exp_fraction");
        optionalVar1.setHelpMsg("remove all the paired end connections which less than the specified fraction of the expected count. Default 0.1");
        optionalVar1.setCommandParamater("-paired_exp_fraction");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        optionalVar1.setVariableName("shortMatePaired");
        optionalVar1.setHelpMsg("for mate-pair libraries, indicate that the library might be contaminated with paired-end reads");
        optionalVar1.setCommandParamater("-shortMatePaired");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        optionalVar1.setVariableName("shortMatePaired2");
        optionalVar1.setHelpMsg("for mate-pair libraries, indicate that the library might be contaminated with paired-end reads");
        optionalVar1.setCommandParamater("-shortMatePaired2");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);

        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        optionalVar1.setVariableName("conserveLong");
        optionalVar1.setHelpMsg("preserve sequences with long reads in them.");
        optionalVar1.setCommandParamater("-conserveLong");
        optionalVar1.setSubProgName(VELVETG);
        optionalVar1.setVariableGroup(VELVET_ADVANCED_OPTIONS);
        jobDesc.addVariable(optionalVar1);
    }

    /**
     * This job declares no rules.
     */
    @Override
    protected void createRules() {
    }

    /**
     * Both checks run before the test, so the config file is validated even when the superclass
     * check has already failed; the job is valid only if both pass.
     */
    @Override
    public boolean isValid() {
        boolean superValid = super.isValid();
        boolean isConfigValid = IWithProjectConfig.validateConfigFile(this);
        if (superValid && isConfigValid) {
            return true;
        }
        return false;
    }

    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        boolean baseReturn = super.notifyVarValueChanged(varKey, value);
        // Only a change to the config-file variable reloads the configuration; the superclass
        // result is returned whatever the reload does.
        if (varKey.equals(INPUT_CONFIG_FILE)) {
            IWithProjectConfig.loadConfiguration(value, this);
        }

        return baseReturn;
    }

    /**
     * Builds two tracked commands, velveth first and then velvetg, because velvetg assembles from
     * the output folder that velveth fills.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {
        /*
         * Each library of the config model becomes one numbered velveth channel
         * (-short, -shortPaired2, -long3, ...); velvetg then gets the matching
         * numbered -ins_length / -ins_length_sd values.
         */

        String cmdPrefix_VELVETH = Constants.PIPELINE_VELVETH_PATH + " ${outputFolder} " + getVariable(Option_HashLength).$() + " ";
        // counter is the 1-based library position; the first library gets no number suffix, and
        // later ones get their position appended.
        int counter = 1;
        for (ConfigLibrary library : configModel.getLibraries()) {
            // Read type selects the channel base name. For example, a SHORT library first in the
            // list with PAIR_END_INTERLEAVED format becomes "-shortPaired", and a LONG library in
            // second place becomes "-long2".
            if (library.getLibraryReadType().equals(LibraryReadType.SHORT)) {
                cmdPrefix_VELVETH += " -short";
            } else if (library.getLibraryReadType().equals(LibraryReadType.LONG)) {
                cmdPrefix_VELVETH += " -long";
            } else if (library.getLibraryReadType().equals(LibraryReadType.REFERENCE)) {
                cmdPrefix_VELVETH += " -reference";
            }

            // Only the two PAIR_END formats add "Paired"; MATE_PAIR formats keep the plain channel
            // name but still get -separate or -interleaved below.
            if (library.getLibraryLibraryFormat().equals(LibraryLibraryFormat.PAIR_END_INTERLEAVED)) {
                cmdPrefix_VELVETH += "Paired";
            } else if (library.getLibraryLibraryFormat().equals(LibraryLibraryFormat.PAIR_END_SEPARATE)) {
                cmdPrefix_VELVETH += "Paired";
            }

            if (counter > 1) {
                cmdPrefix_VELVETH += String.valueOf(counter);
            }

            // This space, together with the padding on the format and layout flags, keeps the
            // tokens apart; doubled spaces are harmless to the shell.
            cmdPrefix_VELVETH += " ";

            // The file format is taken from the library itself
            if (library.getLibraryInputFormat().equals(LibraryInputFormat.FASTQ)) {
                cmdPrefix_VELVETH += " -fastq ";
            } else if (library.getLibraryInputFormat().equals(LibraryInputFormat.BAM)) {
                cmdPrefix_VELVETH += " -bam ";
            } else {
                cmdPrefix_VELVETH += " -fasta ";
            }

            // The separate or interleaved layout flag comes from the same library format value.
            // For example, PAIR_END_SEPARATE yields "Paired" on the channel and " -separate "
            // here.
            if (library.getLibraryLibraryFormat().equals(LibraryLibraryFormat.PAIR_END_SEPARATE)
                    || library.getLibraryLibraryFormat().equals(LibraryLibraryFormat.MATE_PAIR_SEPARATE)) {
                cmdPrefix_VELVETH += " -separate ";
            } else if (library.getLibraryLibraryFormat().equals(LibraryLibraryFormat.PAIR_END_INTERLEAVED)
                    || library.getLibraryLibraryFormat().equals(LibraryLibraryFormat.MATE_PAIR_INTERLEAVED)) {
                cmdPrefix_VELVETH += " -interleaved ";
            }

            // The library's files are appended space-separated. The next library's channel starts
            // with a leading space, so file names of consecutive libraries never run together.
            cmdPrefix_VELVETH += StringUtils.join(library.getFiles(), " ");
            counter++;
        }

        // The velveth command is tracked against the config-file value.
        builder.append(BashHelper.command_withTrack(
        		getVariable(INPUT_CONFIG_FILE).$(), cmdPrefix_VELVETH, VELVETH));

        // The velvetg command starts with the output folder and the option string built from the
        // variables tagged VELVETG; ${outputFolder} stays a literal placeholder in the command
        // text.
        String cmdPrefix_VELVETG = Constants.PIPELINE_VELVETG_PATH + " ${outputFolder} " + getOptionParamatersStrAs$(VELVETG) + " ";
        // counter is reset and advanced for every library, including those skipped, so the
        // -ins_length numbers line up with the velveth channel numbers.
        counter = 1;

        // -1 marks an insert size that is not set in the config
        for (ConfigLibrary configLibrary : configModel.getLibraries()) {
            if (configLibrary.getInsertSize() != -1) {
                cmdPrefix_VELVETG += "-ins_length";

                // Worked case: with three libraries where only the second (insert size 300) and
                // the third (LONG, insert size 3000) are set, this loop appends "-ins_length2 300
                // -ins_length3_long 3000 ".
                if (counter > 1) {
                    cmdPrefix_VELVETG += String.valueOf(counter);
                }

                // LONG libraries use the _long form of the flag; the suffix goes after the channel
                // number.
                if (configLibrary.getLibraryReadType().equals(LibraryReadType.LONG)) {
                    cmdPrefix_VELVETG += "_long";
                }

                cmdPrefix_VELVETG += " " + configLibrary.getInsertSize() + " ";
            }

            // Incremented outside the if, so a library without an insert size still uses up its
            // number.
            counter++;
        }

        // The standard deviations are emitted in a second pass, after all the insert lengths,
        // using the same numbering rule.
        counter = 1;
        for (ConfigLibrary configLibrary : configModel.getLibraries()) {
            if (configLibrary.getInsertSizeStdDev() != -1) {
                cmdPrefix_VELVETG += "-ins_length";
                if (counter > 1) {
                    cmdPrefix_VELVETG += String.valueOf(counter);
                }

                if (configLibrary.getLibraryReadType().equals(LibraryReadType.LONG)) {
                    cmdPrefix_VELVETG += "_long";
                }

                // "_sd" goes after both the number and any "_long", so a second LONG library with
                // deviation 30 gives "-ins_length2_long_sd 30 ".
                cmdPrefix_VELVETG += "_sd";
                cmdPrefix_VELVETG += " " + configLibrary.getInsertSizeStdDev() + " ";
            }
            counter++;
        }


        // The velvetg command is tracked against the output folder rather than the config file.
        builder.append(BashHelper.command_withTrack("${outputFolder}",
        		cmdPrefix_VELVETG, VELVETG));
    }

	/**
	 * Called with the loaded configuration; it replaces any previous model, and the next
	 * generateCommand uses the new library list.
	 */
	@Override
	public void setProjectConfig(ConfigModel configModel) {
		this.configModel = configModel;
		
	}

	/**
	 * Returns the current model, which is null until setProjectConfig has been called.
	 */
	@Override
	public ConfigModel getProjectConfig() {
		return configModel;
	}
}
