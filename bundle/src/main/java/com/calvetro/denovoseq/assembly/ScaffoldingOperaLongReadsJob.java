/*
 * Describes an OPERA-LG scaffolding job for the workflow engine. It declares a config file, a
 * contig FASTA, a long read file, a required k-mer option and two internal variables, then emits a
 * bash script that runs OPERA-LG once per Illumina read pair. Read pairs are not entered by hand:
 * when the input config file variable changes, the project config is loaded and its paired-end
 * FASTQ libraries are written into the internal FASTQ list. The script first names every pair into
 * an internal array and then reads that array back by the same index for each OPERA-LG call.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;

import java.util.List;

public class ScaffoldingOperaLongReadsJob extends ISWFJob implements IWithProjectConfig {

	public final static String JOB_ID = "opera-lg";
	public final static String JOB_NAME = "OPERA-LG long reads";

	public final static String INPUT_FASTQ_FILES = "INPUT_FILES";
	public final static String INPUT_CONTIG_FASTA_FILE = "INPUT_CONTIG_FASTA_FILE";

	private final static String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";

	/**
	 * Project config read by fillInputs; it stays null until setProjectConfig is called, and while
	 * null no read pairs are filled in.
	 */
	private ConfigModel configModel;

	public ScaffoldingOperaLongReadsJob() {
		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc(
				"Optimal Paired-End Read Assembler for Large Genomes to scaffold contigs using short paired-end reads and long-reads from third-generation sequencing technologies");
		jobDesc.setRef(
				"OPERA-LG: efficient and exact scaffolding of large, repeat-rich eukaryotic genomes with performance guarantees. Song Gao, Denis Bertrand\u2020, Burton K. H. Chia and Niranjan Nagarajan. Genome Biology 2016 17:102 . Online docs: <a href=\"https://sourceforge.net/p/operasf/wiki/The%20OPERA%20wiki/\">https://sourceforge.net/p/operasf/wiki/The%20OPERA%20wiki/</a>");

	}

	@Override
	protected void createInputs() {

		VariableDescriptor inputConfigVFile = DenovoseqVariableBag.createInputConfigVFile(this);
		jobDesc.addVariable(inputConfigVFile);

		VariableDescriptor inputContigFile = VariableDescriptor.File(INPUT_CONTIG_FASTA_FILE,
				VariableDescriptor.VariableRole.Input);
		inputContigFile.isRequired = true;
		inputContigFile.setVariableName("Input Contig File");
		inputContigFile.setCommandParamater("--contig-file");

		jobDesc.addVariable(inputContigFile);

		// Internal list of read pairs, one "read1,read2" line per pair, written by fillInputs from
		// the loaded config.
		VariableDescriptor inputVar = VariableDescriptor.FileList(INPUT_FASTQ_FILES,
				VariableDescriptor.VariableRole.Internal);

		inputVar.setVariableName("Input FASTQ files");
		inputVar.addAcceptedFileFormat("FASTQ", true, false, "FASTQ", "");

		jobDesc.addVariable(inputVar);

		inputVar = VariableDescriptor.File("auto", VariableDescriptor.VariableRole.Input);
		inputVar.setVariableName("Long read file");
		inputVar.setCommandParamater("--long-read-file");

		jobDesc.addVariable(inputVar);

	}

	@Override
	protected void createOutputs() {

		// Internal string array with one library name per read pair: the first generated batch
		// fills it and the second reads entry $_i as the output prefix.
		VariableDescriptor outputVarLibraryName = VariableDescriptor.createDescriptorFor(OUTPUT_LIBRARY_NAMES,
				VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Internal);
		outputVarLibraryName.setVariableName("Library Names");
		outputVarLibraryName.setHelpMsg("Library Names");

		jobDesc.addVariable(outputVarLibraryName);

	}

	@Override
	protected void createOptions() {

		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Input);
		optionalVar.isRequired = true;
		optionalVar.setVariableName("K-mer size");
		optionalVar.setHelpMsg("Set K-mer size.");
		optionalVar.setCommandParamater("--kmer");

		jobDesc.addVariable(optionalVar);

	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {

		// Two batches are emitted over the same pair list, in this order: a naming pass that fills
		// OUTPUT_LIBRARY_NAMES, then a parallel pass that runs OPERA-LG with that name as
		// --output-prefix, so the naming pass must come first.
		FileListVariable fastqFileVar = (FileListVariable) getVariable(INPUT_FASTQ_FILES);

		// When entry $_i is empty, the name comes from hlp_lncName on the two base names. If that
		// is also empty, the name falls back to joining them, so reads_1 and reads_2 give
		// "reads_1_reads_2". The name is then appended to the array.
		builder.append(BashHelper.Batcher_noLog(fastqFileVar, "", "", BashHelper
				.If(BashConditions.emptyStr(getVariable(OUTPUT_LIBRARY_NAMES).$("$_i"))).Then(st(
						"outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )") + BashHelper
								.If(BashConditions.emptyStr($("outputFileName")))
								.Then(st("outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"")))
				.toString(), BashHelper.arrayAdd(getVariable(OUTPUT_LIBRARY_NAMES), $("outputFileName")), true));

		// run OPERA-LG ...

		builder.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FASTQ_FILES),
				"outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n", "",
				st("echo \"Running OPERA-LG for : ${_inputFile1},${_inputFile2}\"")
						+ st(Constants.PIPELINE_OPERALG_EXE + getOptionParamatersStrAs$() + // options
								" --opera " + Constants.PIPELINE_OPERALG_BIN_FOLDER + // opera
																			// bin
																			// folder
								" --blasr " + Constants.PIPELINE_BLASR_EXE + // blasr
								" --illumina-read1 ${_inputFile1}" + // read1
								" --illumina-read2 ${_inputFile2}" + // read2
								" --output-directory ${outputFolder}" + // output
																		// to
																		// run
																		// folder
								" --output-prefix ${outputFileName}")));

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
		// The base handler runs first and its result is returned unchanged; only INPUT_CONFIG_FILE
		// also reloads the config and refills the pairs.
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
	 * Only libraries that are both FASTQ and paired-end count, so two pairs give
	 * "a_1.fq,a_2.fq\nb_1.fq,b_2.fq\n". With no match the list is set to an empty string, and with
	 * no config nothing is set.
	 */
	private void fillInputs() {

		if (configModel != null) {

			String inputFiles = "";

			for (ConfigLibrary configLibrary : configModel.getLibraries()) {
				if (configLibrary.isFastq() && configLibrary.isPairedEnd()) {
					List<String[]> files = configLibrary.getPairedFiles();
					for (String[] pair : files) {
						inputFiles += pair[0] + "," + pair[1] + "\n";
					}
				}
			}

			setValue(INPUT_FASTQ_FILES, inputFiles);

		}

	}

}
