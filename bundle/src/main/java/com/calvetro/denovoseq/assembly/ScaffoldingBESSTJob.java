/*
 * Describes the BESST scaffolding step. Its inputs are a contig FASTA, BAM alignment files and
 * per-library statistics; it also declares a set of tuning options and a command that runs the
 * BESST executable into the output folder. The per-library lists for orientation, insert size and
 * standard deviation are filled from outside: ScaffoldingBESSTStartJob.fillInputs finds this job
 * by JOB_ID and sets them through their command switches. Project configuration is held in
 * configModel through setProjectConfig. isValid is not overridden here, so validity rests on the
 * base checks alone.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.executer.BashHelper;

import java.util.ArrayList;

public class ScaffoldingBESSTJob extends ISWFJob implements IWithProjectConfig {
    
	/**
	 * ScaffoldingBESSTStartJob passes this id to getJobById, so changing it changes which job
	 * receives the library values.
	 */
	public static final String JOB_ID = "ScaffoldingBESST";
    public static final String JOB_NAME = "BESST";

    /**
     * The key string is INPUT_FILES, identical to ScaffoldingBESSTStartJob.INPUT_FILES, although
     * this job uses it for BAM files.
     */
    public static final String INPUT_BAM_FILES = "INPUT_FILES";
    public static final String INPUT_CONTIG_FASTA_FILE = "INPUT_CONTIG_FASTA_FILE";
    public static final String INPUT_OPTION_USE_CONFIG = "INPUT_OPTION_USE_CONFIG";

    /**
     * Group label assigned to the orientation, insert size and standard deviation lists.
     */
    public static final String Library_information_GROUP = "Library Information";

    /**
     * Stays null until setProjectConfig is called.
     */
    private ConfigModel configModel;

	public ScaffoldingBESSTJob() {
		super(JOB_ID, JOB_NAME);
		this.jobDesc.setDesc("BESST is a package for scaffolding genomic assemblies. It contains several modules for e.g. building a \"contig graph\" from available information, obtaining scaffolds from this graph, and accurate gap size information");
		this.jobDesc.setRef("BESST - Efficient scaffolding of large fragmented assemblies. Kristoffer Sahlin, Francesco Vezzi, Bj\ufffd\ufffdrn Nystedt, Joakim Lundeberg and Lars Arvestad. BMC Bioinformatics 2014 15:281. DOI: 10.1186/1471-2105-15-281. Online docs: <a href=\"https://github.com/ksahlin/BESST\">https://github.com/ksahlin/BESST</a>");
	}

	@Override
	protected void createInputs() {
		
		// The contig FASTA goes under -c and is marked required.
		VariableDescriptor inputContigFile = VariableDescriptor.File(INPUT_CONTIG_FASTA_FILE, VariableRole.Input);
        inputContigFile.isRequired = true;
        inputContigFile.setVariableName("Input Contig File");
        inputContigFile.setCommandParamater("-c");
        jobDesc.addVariable(inputContigFile);

        // The BAM list uses the -f switch with the Once merge strategy and a single-space
        // separator, so list values are joined by spaces; for example, a.bam and b.bam become
        // a.bam b.bam.
        VariableDescriptor inputVar = VariableDescriptor.Files(INPUT_BAM_FILES, VariableRole.Input);
        inputVar.setVariableName("Input Bam files");
        inputVar.isRequired = true;
        inputVar.setCommandParamater("-f");
        ((IListVariableDescriptor) inputVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        ((IListVariableDescriptor) inputVar).setCmdListMergerSep(" ");
        jobDesc.addVariable(inputVar);

        // Orientation codes hold one entry per read pair, in the order written by
        // ScaffoldingBESSTStartJob. No display name is set, and the start job addresses this list
        // by its --orientation switch.
        inputVar = VariableDescriptor.Strings("auto", VariableRole.Input);
        inputVar.isRequired = true;
        inputVar.setCommandParamater("--orientation");
        inputVar.setVariableGroup(Library_information_GROUP);
        ((IListVariableDescriptor) inputVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        ((IListVariableDescriptor) inputVar).setCmdListMergerSep(" ");
        jobDesc.addVariable(inputVar);

        // Read lengths under -r are not set by ScaffoldingBESSTStartJob, and this list, unlike the
        // other library lists, carries no group.
        inputVar = VariableDescriptor.Strings("auto", VariableRole.Input);
        inputVar.setVariableName("Mean read length of libraries");
        inputVar.setCommandParamater("-r");
        ((IListVariableDescriptor) inputVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        ((IListVariableDescriptor) inputVar).setCmdListMergerSep(" ");
        jobDesc.addVariable(inputVar);

        // The start job supplies insert sizes under -m joined by newlines, one per read pair, in
        // the same order as the orientations and deviations.
        inputVar = VariableDescriptor.Strings("auto", VariableRole.Input);
        inputVar.setVariableName("Mean insert size of libraries");
        inputVar.setCommandParamater("-m");
        inputVar.setVariableGroup(Library_information_GROUP);
        ((IListVariableDescriptor) inputVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        ((IListVariableDescriptor) inputVar).setCmdListMergerSep(" ");
        jobDesc.addVariable(inputVar);

        // Standard deviations under -s use the Option role instead of Input, yet
        // ScaffoldingBESSTStartJob fills them the same way through their switch.
        inputVar = VariableDescriptor.Strings("auto", VariableRole.Option);
        inputVar.setVariableName("Estimated standard deviation of libraries");
        inputVar.setCommandParamater("-s");
        inputVar.setVariableGroup(Library_information_GROUP);
        ((IListVariableDescriptor) inputVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        ((IListVariableDescriptor) inputVar).setCmdListMergerSep(" ");
        jobDesc.addVariable(inputVar);
        
	}

	@Override
	protected void createOutputs() {
		
	}

	@Override
	protected void createOptions() {

        // Each option maps to its own BESST switch; ScaffoldingBESSTStartJob declares the same set
        // with the same switches.
        DoubleVariableDescriptor optionVarDouble = VariableDescriptor.Double("auto", VariableRole.Option);
        optionVarDouble.setVariableName("Coverage Cutoff");
        optionVarDouble.setHelpMsg("Coverage cutoff");
        optionVarDouble.setCommandParamater("-z");
        jobDesc.addVariable(optionVarDouble);

        IntVariableDescriptor optionVarInt =  VariableDescriptor.Int("auto", VariableRole.Option);
        optionVarInt.setVariableName("Max. num of iterations in BFS search for paths between scaffolds");
        optionVarInt.setHelpMsg("Max. num of iterations in BFS search for paths between scaffolds");
        optionVarInt.setCommandParamater("--iter");
        jobDesc.addVariable(optionVarInt);

        optionVarInt =  VariableDescriptor.Int("auto", VariableRole.Option);
        optionVarInt.setVariableName("Max. num of extensions performed between contig/scaffold ends");
        optionVarInt.setHelpMsg("Max. num of extensions performed between contig/scaffold ends");
        optionVarInt.setCommandParamater("--max_extensions");
        jobDesc.addVariable(optionVarInt);

        optionVarInt =  VariableDescriptor.Int("auto", VariableRole.Option);
        optionVarInt.setVariableName("Least amount of witness links needed to create a link edge in graph");
        optionVarInt.setHelpMsg("Least amount of witness links needed to create a link edge in graph");
        optionVarInt.setCommandParamater("-e");
        jobDesc.addVariable(optionVarInt);        

        // Checked descriptors carry the flag switches -y and --no_score, unlike the valued numeric
        // options around them.
        VariableDescriptor optionVar = VariableDescriptor.Checked("auto", VariableRole.Option);
        optionVar.setVariableName("Extend scaffolds with smaller contigs");
        optionVar.setHelpMsg("Extend scaffolds with smaller contigs");
        optionVar.setCommandParamater("-y");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.Checked("auto", VariableRole.Option);
        optionVar.setVariableName("Do not perform statistical, only run path search between contigs");
        optionVar.setHelpMsg("Do not perform statistical, only run path search between contigs");
        optionVar.setCommandParamater("--no_score");
        jobDesc.addVariable(optionVar);

        optionVarDouble = VariableDescriptor.Double("auto", VariableRole.Option);
        optionVarDouble.setVariableName("Score Cutoff");
        optionVarDouble.setHelpMsg("Only consider paths with score greater than the given score_cutoff value");
        optionVarDouble.setCommandParamater("--score_cutoff");
        jobDesc.addVariable(optionVarDouble);
          
	}

	@Override
	protected void createRules() {
		
	}

	@Override
	protected void generateCommand(StringBuilder builder) {

        // Only -o and the option string are written here; ${outputFolder} stays a shell reference
        // that is expanded when the script runs.
        String cmdToRun = Constants.PIPELINE_BESST_EXE + " -o ${outputFolder}" + " " + this.getOptionParamatersStrAs$();
        // command_withTrack receives the BAM files variable reference as its first argument and
        // the label BESST.
        builder.append(BashHelper.command_withTrack(this.getVariable(INPUT_BAM_FILES).$(), cmdToRun, "BESST"));

	}

    /**
     * Delegates to the base handler and returns its result.
     */
    @Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);
        varKey.equals("INPUT_CONFIG_FILE");
		return baseReturn;
    }
    
    private void fillInputs()
    {
        if (this.configModel == null)
            return;
        int libraryCounter = 1;
        
        ArrayList<String> listDoneFiles = new ArrayList<>();

        ArrayList<String> listMeanSizes = new ArrayList<>();
        ArrayList<String> listStdDev = new ArrayList<>();
        ArrayList<String> listOrientation = new ArrayList<>();

        String inputFiles = "";

        for (ConfigLibrary configLibrary : this.configModel.getLibraries()) {

            listMeanSizes.add(String.valueOf(configLibrary.getInsertSize()));
            listStdDev.add(String.valueOf(configLibrary.getInsertSizeStdDev()));
            listOrientation.add(configLibrary.getOrientationShortCode());

            if (!configLibrary.isFastq()) // only fastq libraries are handled
            {
                continue;
            }
            if (!configLibrary.isPairedEnd() && !configLibrary.isMatePair()) {
                continue;
            }

            for (String inputFile : configLibrary.getFiles()) {

                listDoneFiles.add(inputFile);

                int pairCounter = 1;

                String inputFile2 = ConfigUtils.getMatePairFile(configLibrary, inputFile);
                if (inputFile2 == null || inputFile2.isEmpty()) {
                    continue;
                }
                listDoneFiles.add(inputFile2);

                inputFiles += inputFile + "," + inputFile2 + "\n";

                pairCounter++;
            }

            

        }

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
