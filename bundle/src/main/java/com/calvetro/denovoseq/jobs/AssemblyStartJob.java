/*
 * Starts the assembly pipeline from a project config. When the input config file changes, the
 * config is loaded and its paired-end and mate-pair FASTQ files are listed as the job's input
 * pairs. Each of those file paths in the config is then swapped for a reference into the output of
 * the last preprocessing job. The rewritten config is saved under a "post_" project name to the
 * temp directory and uploaded to the FTP root, and its remote path becomes the output config file.
 */
package com.calvetro.denovoseq.jobs;

import com.calvetro.commons.model.FTPHelper;
import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.Activator;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;

public class AssemblyStartJob extends WorkflowStartupJob implements IWithProjectConfig{

	public final static String JOB_NAME = "Assembly Pipeline configuratio";
	public final static String JOB_ID = "assembly_pipeline_configuratio";

	public final static String OUTPUT_CONFIG_FILE = "OUTPUT_CONFIG_FILE";
	public final static String INPUT_FILES = "INPUT_FILES";
	public final static String OUTPUT_FILES = "OUTPUT_FILES";
	
	/**
	 * Set only from the constructor argument; the no-argument constructor passes false, replacing
	 * the field's initial true.
	 */
	protected boolean forPairEnd = true;
	
	private ConfigModel configModel;

	public AssemblyStartJob() {
		this(false);
	}

	public AssemblyStartJob(boolean forPairEnd) {

		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("Assembly Pipeline configuration");

		this.forPairEnd = forPairEnd;
	}

	@Override
	protected void createInputs() {

		super.createInputs();

		VariableDescriptor inputConfigVFile = DenovoseqVariableBag.createInputConfigVFile(this);
		jobDesc.addVariable(inputConfigVFile);

		// Internal list of read pairs, written by fillInputs as one "read1,read2" line per pair.
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_FILES,
				VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Internal);
		varReadInputFile.setVariableName("Input Files");
		varReadInputFile.addAcceptedFileFormat("FASTQ", false, true);

		jobDesc.addVariable(varReadInputFile);

	}

	@Override
	protected void createOutputs() {
		super.createOutputs();

		// Receives the remote path returned by saveAndUploadNewConfig.
		VariableDescriptor outputConfigVFile = VariableDescriptor.createDescriptorFor(OUTPUT_CONFIG_FILE,
				VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
		outputConfigVFile.isRequired = true;
		outputConfigVFile.setVariableName("Output Modified Config file");

		jobDesc.addVariable(outputConfigVFile);

	}

	@Override
	protected void createOptions() {
		super.createOptions();
	}

	@Override
	protected void createRules() {
		super.createRules();
	}

	@Override
	public boolean isValid() {
		// Both checks run before the test, so the config file is validated even when the base
		// check already failed.
		boolean superValid = super.isValid();
		boolean isConfigValid = IWithProjectConfig.validateConfigFile(this);
		if (superValid && isConfigValid)
			return true;
		return false;
	}

	@Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);
		// The base result is returned unchanged; only INPUT_CONFIG_FILE also reloads the config
		// and rewrites the inputs.
		if (varKey.equals("INPUT_CONFIG_FILE")) {
			IWithProjectConfig.loadConfiguration(value, this, true);
			fillInputs();
		}
		return baseReturn;
	}

	/**
	 * Changes the loaded config in place: the matching libraries' file paths are replaced before
	 * the config is saved.
	 */
	private void fillInputs() {

		if (configModel != null) {

			JobVariable outputVariable = null;

			Workflow workflow = getParent();
			List<WorkflowJob> allJobs = workflow.getAllJobs();

			// Takes the job third from the end of the workflow list, so the workflow needs at
			// least three jobs. Its output variable is used only when its descriptor ID is
			// "PRINSEQ" or "trimmomatic", the last preprocessing module of each module set.
			WorkflowJob lastPreProcessJob = allJobs.get(allJobs.size() - 3);

			if ("PRINSEQ".equals(lastPreProcessJob.getJobDescID()) || "trimmomatic".equals(lastPreProcessJob.getJobDescID())) {
				System.err.println("");
				outputVariable = lastPreProcessJob.getVariable("OUTPUT_FILES");
			}

			List<String[]> result = new ArrayList<String[]>();

			ArrayList<String> listMeanSizes = new ArrayList<String>();
			ArrayList<String> listStdDev = new ArrayList<String>();
			ArrayList<String> listOrientation = new ArrayList<String>();

			String inputFiles = "";

			// Counts pairs across all matching libraries, not per library, so the references
			// follow the same order as the lines in INPUT_FILES.
			Integer inputVariableIndex = 0;

			for (ConfigLibrary configLibrary : configModel.getLibraries()) {
				if (configLibrary.isFastq() && (configLibrary.isPairedEnd() || configLibrary.isMatePair())) {

					List<String> files = configLibrary.getFiles();

					// Files are taken as consecutive pairs, i and i+1.
					for (int i = 0; i < files.size(); i += 2) {

						String inputFile = files.get(i);
						String inputFile2 = files.get(i + 1);

						inputFiles += inputFile + "," + inputFile2 + "\n";

						listMeanSizes.add(String.valueOf(configLibrary.getInsertSize()));
						listStdDev.add(String.valueOf(configLibrary.getInsertSizeStdDev()));
						listOrientation.add(configLibrary.getOrientationShortCode());

						// The reference is column then row, so the first pair becomes "0,0" and
						// "1,0" and the second becomes "0,1" and "1,1".
						files.set(i, outputVariable.$(String.format("0,%d", inputVariableIndex)));
						files.set(i + 1, outputVariable.$(String.format("1,%d", inputVariableIndex)));

						System.err.println(inputFile + " : " + files.get(i));
						System.err.println(inputFile2 + " :  " + files.get(i + 1));

						inputVariableIndex++;
					}
				}
			}

			// Saved only after the loop, so the written config carries the replaced paths.
			String newConfig = saveAndUploadNewConfig();

			setValue(INPUT_FILES, inputFiles);
			setValue(OUTPUT_CONFIG_FILE, newConfig);

		}

	}

	/**
	 * Renames the project with a "post_" prefix: if sanitizing leaves "soil" unchanged, this
	 * writes <tmpdir>/post_soil.gprolib and returns "/post_soil.gprolib".
	 */
	private String saveAndUploadNewConfig() {
		String property = "java.io.tmpdir";
		String tempDir = System.getProperty(property);
		ConfigModel configCopy = configModel;

		String newProjectName = "post_" + configModel.getProjectName();
		configCopy.setProjectName(newProjectName);

		String configurationFilePath = tempDir + "/" + ConfigUtils.sanitizeProjectName(newProjectName) + ".gprolib";
		String remoteFilePath = "/" + ConfigUtils.sanitizeProjectName(newProjectName) + ".gprolib";
		// A write or upload error marks the input config file with its message, so the pipeline
		// does not run on it. The remote path is returned whether or not either step succeeded.
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(configurationFilePath));
			try {
				writer.append(configCopy.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
				throw e1;
			} finally {
				writer.close();
			}

		} catch (IOException e) {

			e.printStackTrace();
			getVariable("INPUT_CONFIG_FILE").setExternalErrMsg("Cannot save the modified config file: " + e.getMessage());
		}

		// Built through the bundle's Eclipse context, so the helper's injected dependencies are
		// supplied.
		FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());

		try {
			// Uploads into the FTP root, where the returned path points. A file that could not be
			// written is missing here, and its error is marked already.
			if (!ftpManager.uploadFile(configurationFilePath, "/")) {
				throw new IOException("Cannot upload file");
			}
		} catch (FileNotFoundException e) {
			// A FileNotFoundException is only printed and does not mark the config variable; other
			// IO errors do.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			getVariable("INPUT_CONFIG_FILE").setExternalErrMsg("Cannot upload the modified config file: " + e.getMessage());
		}

		return remoteFilePath;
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
