/*
 * Acts as the startup job of the BESST scaffolding workflow. It registers the config file, the
 * contig file and an internal FASTQ list, repeats the tuning options of ScaffoldingBESSTJob, and
 * turns the project configuration into per-pair inputs. When INPUT_CONFIG_FILE changes,
 * notifyVarValueChanged loads the configuration into configModel and then calls fillInputs.
 * fillInputs walks the libraries and pushes insert sizes, deviations and orientations into the
 * ScaffoldingBESSTJob of the same workflow. isValid requires both the base checks and the config
 * validation to pass.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

import java.util.ArrayList;

public class ScaffoldingBESSTStartJob extends WorkflowStartupJob implements IWithProjectConfig {
    public static final String JOB_NAME = "BESST Scaffolding";
    public static final String JOB_ID = "BESST_Scaffolding";

    /**
     * The key string differs from ScaffoldingBESSTJob.INPUT_CONTIG_FASTA_FILE, although both use
     * the -c switch.
     */
    public static final String INPUT_CONTIG_FILE = "INPUT_CONTIG_FILE";
    /**
     * Holds the pair list that fillInputs builds, one line of the form first,mate per pair.
     */
    public static final String INPUT_FILES = "INPUT_FILES";

    private ConfigModel configModel;

    public ScaffoldingBESSTStartJob() {
        super(JOB_ID, JOB_NAME);
        this.jobDesc.setDesc("BESST is a package for scaffolding genomic assemblies. It contains several modules for e.g. building a \"contig graph\" from available information, obtaining scaffolds from this graph, and accurate gap size information");
        this.jobDesc.setRef("BESST - Efficient scaffolding of large fragmented assemblies. Kristoffer Sahlin, Francesco Vezzi, Bj\ufffd\ufffdrn Nystedt, Joakim Lundeberg and Lars Arvestad. BMC Bioinformatics 2014 15:281. DOI: 10.1186/1471-2105-15-281");
    }

    @Override
    protected void createInputs() {

        // Base startup inputs are registered before this job's own inputs.
        super.createInputs();
		
        VariableDescriptor inputConfigVFile = DenovoseqVariableBag.createInputConfigVFile(this);                
        jobDesc.addVariable(inputConfigVFile);

        VariableDescriptor inputContigFile = VariableDescriptor.File(INPUT_CONTIG_FILE, VariableRole.Input);
        inputContigFile.isRequired = true;
        inputContigFile.setVariableName("Input Contig File");
        inputContigFile.setCommandParamater("-c");
        jobDesc.addVariable(inputContigFile);

        // Internal-role file list that accepts FASTQ; fillInputs writes its value.
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_FILES, VariableType.FileList,
                VariableRole.Internal);
        varReadInputFile.setVariableName("Input File");
        varReadInputFile.addAcceptedFileFormat("FASTQ", false, true);
        jobDesc.addVariable(varReadInputFile);

	}

	@Override
	protected void createOutputs() {
        super.createOutputs();		
	}

	@Override
	protected void createOptions() {
        // These options repeat the switches declared on ScaffoldingBESSTJob.
        super.createOptions();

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
        super.createRules();		
	}

	@Override
	public boolean isValid() {

		// Both checks run before they are combined; the job is valid only if both return true.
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
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);
        // reload is set only for the config key, so other variable changes never rewrite the pair
        // list or the library values of the BESST job.
        boolean reload = false;
        
        if (varKey.equals("INPUT_CONFIG_FILE"))
        {
            // The configuration must be loaded before fillInputs runs, because fillInputs returns
            // early while configModel is null.
            IWithProjectConfig.loadConfiguration(value, this, true);
            reload = true;
        }

        if (reload)
        {
            fillInputs();
        }
		return baseReturn;
    }

    private void fillInputs()
    {
        if (this.configModel == null)
            return;

        // listDoneFiles spans all libraries, so a file already used, or already named as a mate,
        // by an earlier library is skipped.
        ArrayList<String> listDoneFiles = new ArrayList<>();

        ArrayList<String> listMeanSizes = new ArrayList<>();
        ArrayList<String> listStdDev = new ArrayList<>();
        ArrayList<String> listOrientation = new ArrayList<>();

        String inputFiles = "";

        for (ConfigLibrary configLibrary : this.configModel.getLibraries()) {

            

            // Only FASTQ libraries that are paired-end or mate-pair contribute pairs.
            if (!configLibrary.isFastq()) // only fastq libraries are handled
            {
                continue;
            }
            if (!configLibrary.isPairedEnd() && !configLibrary.isMatePair()) {
                continue;
            }

            for (String inputFile : configLibrary.getFiles()) {
                // Skipping files already seen keeps a pair from being emitted twice. For files R1
                // and R2, where R2 is the mate of R1, R1 yields the line R1,R2 and marks both
                // files done, so R2 is skipped on its own turn.
                if (listDoneFiles.contains(inputFile)) {
                    continue;
                }

                listDoneFiles.add(inputFile);

                // A file with no mate stays in listDoneFiles but adds no line and no statistics.
                String inputFile2 = ConfigUtils.getMatePairFile(configLibrary, inputFile);
                if (inputFile2 == null || inputFile2.isEmpty()) {
                    continue;
                }

                listDoneFiles.add(inputFile2);

                inputFiles += inputFile + "," + inputFile2 + "\n";

                // Statistics are added per pair, not per library, so entry i of each list matches
                // line i of inputFiles; a library with two pairs contributes its insert size
                // twice.
                listMeanSizes.add(String.valueOf(configLibrary.getInsertSize()));
                listStdDev.add(String.valueOf(configLibrary.getInsertSizeStdDev()));
                listOrientation.add(configLibrary.getOrientationShortCode());
            }
        }

        // the job itself must feed the BESST job its options        

        Workflow workflow = this.getParent();
        // Precondition: the parent workflow holds a job with ScaffoldingBESSTJob.JOB_ID. Its -m,
        // -s and --orientation inputs receive the lists joined by newlines, so two pairs give two
        // lines in each.
        WorkflowJob besst = workflow.getJobById(ScaffoldingBESSTJob.JOB_ID);
        besst.setValueByCMDSwitch("-m", StringUtils.join(listMeanSizes, "\n"));
        besst.setValueByCMDSwitch("-s", StringUtils.join(listStdDev, "\n"));
        besst.setValueByCMDSwitch("--orientation", StringUtils.join(listOrientation, "\n"));

        // The pair list is stored last, after the BESST job has received its library values.
        setValue(INPUT_FILES, inputFiles);
    }

    @Override
    public void setProjectConfig(ConfigModel configModel) {
        this.configModel = configModel;        
    }

    @Override
    public ConfigModel getProjectConfig() {
        return this.configModel;
    }

}
