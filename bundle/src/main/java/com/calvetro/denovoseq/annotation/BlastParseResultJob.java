/*
 * Defines a workflow job that converts BLAST XML results under an input folder into CSV annotation
 * reports. createInputs and createOutputs declare the user-facing folder plus internal bash
 * arrays, and createOptions declares the parser flags. generateCommand writes bash that picks one
 * of two paths at run time. If the folder itself holds xml files, the folder is parsed once.
 * Otherwise each subfolder is parsed, every report is collected, and, with merging on, the reports
 * are merged and reformatted into one file. BLAST_MERGE_REPORTS_VAR has no command parameter and
 * is read here only by bash conditions.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FolderVariableDescriptor;
import com.calvetro.workflow.descriptors.RangeVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.FolderVariable;

public class BlastParseResultJob extends ISWFJob {
	public final static String JOB_ID = "process_result";
	public final static String JOB_NAME = "Process BLAST output";

	// inputs
	final public static String INPUT_BLAST_RESULT = "INPUT_FILES";
	/**
	 * Internal bash array of the paths handed to the parser: either the input folder itself or
	 * each of its subfolders.
	 */
	final public static String INPUT_XML_FOLDERS = "INPUT_XML_FOLDERS";
	/**
	 * Internal array holding the folder's xml listing; generateCommand uses it only to test for
	 * emptiness.
	 */
	private final static String INPUT_XML_LIST = "INPUT_XML_LIST";

	// options
	final public static String BLAST_PROGRAM_VAR = "BLAST_PROGRAM_VAR";
	final public static String BLAST_MATRIX_VAR = "BLAST_MATRIX_VAR";
	final public static String BLAST_GENETIC_CODE_VAR = "BLAST_GENETIC_CODE_VAR";
	final public static String BLAST_E_VALUE_VAR = "BLAST_E_VALUE_VAR";
	final public static String BLAST_N_BEST_VAR = "BLAST_N_BEST_VAR";
	final public static String BLAST_INCLUDE_GO_VAR = "BLAST_INCLUDE_GO_VAR";
	final public static String BLAST_MERGE_REPORTS_VAR = "BLAST_MERGE_REPORTS_VAR";
	final public static String BLAST_FILTER_VAR = "BLAST_FILTER_VAR";

	// Internal Variables
	private final static String SUB_FORMAT_FILE = "SUB_FORMAT_CSV";
	/**
	 * Internal array that collects every per-subfolder report path so the merge step can read them
	 * all.
	 */
	private final static String INTERNAL_REPORTS_FILES = "INTERNAL_REPORTS_FILES";

	// Outputs options variables
	final public static String OUTPUT_REPORT_FILE = "OUTPUT_REPORTS_FILES";

	// Commands
	private final static String PIPELINE_PARSE_BLAST_XML_EXE = Constants.PIPELINE_BASE_PATH + "ParseBlastXml.php";
	private final static String PIPELINE_MERGE_CSV_EXE = Constants.PIPELINE_BASE_PATH + "merge_csv.php";
	private final static String PIPELINE_FORMAT_CSV_EXE = Constants.PIPELINE_BASE_PATH + "process_multi_hsp_csv.php";

	public BlastParseResultJob() {
		super(JOB_ID, JOB_NAME);
		StringBuilder sbuilder = new StringBuilder();
		sbuilder
				.append("\"Process BLAST output\" is an script that processes the xml files "
						+ "reported by the BLAST search and creates an annotation file in CSV format with all the statistics and "
						+ "annotations provided by the BLAST search");
		jobDesc.setDesc(sbuilder.toString());
	}

	@Override
	protected void createInputs() {

		FolderVariableDescriptor optionalVarFiles = VariableDescriptor.Folder(INPUT_BLAST_RESULT,
				VariableDescriptor.VariableRole.Input);
		optionalVarFiles.setVariableName("Input Folder");
		optionalVarFiles.setHelpMsg("This will be output folder from blast query job.");
		jobDesc.addVariable(optionalVarFiles);

		VariableDescriptor optionalVarFile = VariableDescriptor.Files(INPUT_XML_FOLDERS,
				VariableDescriptor.VariableRole.Internal);
		optionalVarFile.setVariableName("Input Files");
		jobDesc.addVariable(optionalVarFile);

		VariableDescriptor optionalVarFileXml = VariableDescriptor.Files(INPUT_XML_LIST,
				VariableDescriptor.VariableRole.Internal);
		optionalVarFileXml.setVariableName("Input xml files");
		jobDesc.addVariable(optionalVarFileXml);

	}

	@Override
	protected void createOutputs() {

		VariableDescriptor optionalVarFile = VariableDescriptor.Files(INTERNAL_REPORTS_FILES,
				VariableDescriptor.VariableRole.Internal);
		// Tracked internal list of per-subfolder reports, displayed under the OUTPUT_REPORT_FILE
		// string.
		optionalVarFile.setIsTracked(true);
		optionalVarFile.setVariableName(OUTPUT_REPORT_FILE);
		jobDesc.addVariable(optionalVarFile);

		// The declared output receives either each per-subfolder report or, when merging, the
		// merged raw file, as chosen in generateCommand.
		optionalVarFile = VariableDescriptor.Files(OUTPUT_REPORT_FILE, VariableDescriptor.VariableRole.Output);
		optionalVarFile.setVariableName("OUTPUT_MERGED_REPORT_FILE");
		jobDesc.addVariable(optionalVarFile);

	}

	@Override
	protected void createOptions() {

		SelectionListVariableDescriptor selectVar = VariableDescriptor.SelectionList(BLAST_FILTER_VAR,
				VariableDescriptor.VariableRole.Option);
		selectVar.setVariableName("Filter redundant matches by position");
		// The second argument of each choice is its flag: empty for the first two and -p for In
		// Subject. The list's own command parameter is only a space.
		selectVar.addOptionValue("Do not Filter", "", "");
		selectVar.addOptionValue("In query", "", "In query");
		selectVar.addOptionValue("In Subject", "-p", "");
		selectVar.setCommandParamater(" ");
		jobDesc.addVariable(selectVar);

		// Registered under the id auto and tagged with SUB_FORMAT_FILE. Its flag, empty for dot
		// and -l es for comma, is meant for the getOptionParamatersStrAs$(SUB_FORMAT_FILE) call in
		// the formatting step.
		selectVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
		selectVar.isRequired = true;
		selectVar.setVariableName("Decimal separator");
		selectVar.addOptionValue("Dot (1.0E-10)", "", "Dot (1.0E-10)");
		selectVar.addOptionValue("Comma (1,0E-10)", "-l es", "Comma (1,0E-10)");
		selectVar.setCommandParamater(" ");
		selectVar.setSubProgName(SUB_FORMAT_FILE);
		jobDesc.addVariable(selectVar);

		CheckedVariableDescriptor checkVar = VariableDescriptor.Checked(BLAST_INCLUDE_GO_VAR,
				VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName("Include GO terms");
		checkVar.setCommandParamater("-g");
		jobDesc.addVariable(checkVar);

		RangeVariableDescriptor rVar = VariableDescriptor.Range(BLAST_N_BEST_VAR,
				VariableDescriptor.VariableRole.Option);
		rVar.setVariableName("Take n best hits");
		rVar.setDefaultValue("1");
		rVar.setCommandParamater("-n");
		rVar.setMinValue(1.0);
		rVar.setMaxValue(100.0);
		jobDesc.addVariable(rVar);

		DoubleVariableDescriptor doubleVar = VariableDescriptor.Double(BLAST_E_VALUE_VAR,
				VariableDescriptor.VariableRole.Option);
		doubleVar.setVariableName("E-value cutoff");
		doubleVar.setDefaultValue(0.0001);
		doubleVar.setCommandParamater("-e");
		jobDesc.addVariable(doubleVar);

		// With no command parameter set, this check only drives the bash If conditions in
		// generateCommand, and it defaults to merged output.
		checkVar = VariableDescriptor.Checked(BLAST_MERGE_REPORTS_VAR, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName("Merge multiple outputs reports in a single report");
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);
	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFiles = (FilesVariable) getVariable(INPUT_XML_FOLDERS);
		FolderVariable inputFolder = (FolderVariable) getVariable(INPUT_BLAST_RESULT);
		FilesVariable inputXmlList = (FilesVariable) getVariable(INPUT_XML_LIST);
		FilesVariable internalOutputs = (FilesVariable) getVariable(INTERNAL_REPORTS_FILES);
		FilesVariable outputs = (FilesVariable) getVariable(OUTPUT_REPORT_FILE);

		StringBuilder folderWithoutSubfolders = new StringBuilder();
		// In the flat case the array holds one entry, the text of inputFolder.$(). The batch below
		// therefore runs the parser once, with the whole folder as -i, and writes
		// report_${inputFileBaseName}.csv.
		folderWithoutSubfolders.append(st(inputFiles.getBashVarName() + "=(" + inputFolder.$() + ")"));

		folderWithoutSubfolders.append(BashHelper.BatcherParallelSingleton(inputFiles, "", st(PIPELINE_PARSE_BLAST_XML_EXE
				+ " -i ${_inputFile} -o ${outputFolder}/report_${inputFileBaseName}.csv " + getOptionParamatersStrAs$()),
				"Parse Blast Query"));

		StringBuilder folderWithSubfolders = new StringBuilder();
		// process each subfolder of the input folder
		folderWithSubfolders.append(st(inputFiles.getBashVarName() + "=($(ls -d " + inputFolder.$() + "/*/))"));
		// Before each parse, the prelude adds the report path to internalOutputs, and also to
		// outputs when merging is off. When merging is on, outputs gets report_merged_raw.csv, and
		// the tracking key is all internal reports joined by commas. merge_csv then reads those
		// reports space-separated into the raw file, and process_multi_hsp_csv reformats it into
		// report_merged.csv using the options tagged SUB_FORMAT_FILE.
		folderWithSubfolders.append(BashHelper.BatcherParallelSingleton(inputFiles, BashHelper.arrayAdd(internalOutputs,
				"${outputFolder}/report_${inputFileBaseName}.csv") +
				// write to output directly if reports are not merged
				BashHelper.If(BashConditions.False(getVariable(BLAST_MERGE_REPORTS_VAR)))
						.Then(BashHelper.arrayAdd(outputs, "${outputFolder}/report_${inputFileBaseName}.csv")),
				PIPELINE_PARSE_BLAST_XML_EXE
						+ " -i ${_inputFile} -o ${outputFolder}/report_${inputFileBaseName}.csv "
						+ getOptionParamatersStrAs$(), "Parse Blast Query"));

		// merge the reports if requested
		folderWithSubfolders.append(BashHelper.If(BashConditions.True(getVariable(BLAST_MERGE_REPORTS_VAR)))
				// write to output from within the if conditions.
				.Then(st(BashHelper.arrayAdd(outputs, "${outputFolder}/report_merged_raw.csv"))
						// track
						+ BashHelper.command_withTrack(BashHelper.hlpArrAppend(internalOutputs, ","),
								st(PIPELINE_MERGE_CSV_EXE + " " + BashHelper.hlpArrAppend(internalOutputs, " ")
										+ " ${outputFolder}/report_merged_raw.csv")
										// append formatting job
										+ st(PIPELINE_FORMAT_CSV_EXE + " -i ${outputFolder}/report_merged_raw.csv "
												+ "-o ${outputFolder}/report_merged.csv "
												+ getOptionParamatersStrAs$(SUB_FORMAT_FILE)),
								"Merge Reports")));

		// ls prints bare names, and grep -i keeps those ending in xml in any case, so RUN1.XML
		// counts. The list only feeds the emptiness test below.
		builder.append(st(inputXmlList.getBashVarName() + "=($(ls " + inputFolder.$() + " | grep -i \".xml$\"))"));
		// An empty xml list selects the subfolder script, otherwise the flat one. Both fragments
		// are built in full beforehand, but bash runs only one of them.
		builder.append(BashHelper.IF(BashConditions.emptyList(inputXmlList.getBashVarName()),
				folderWithSubfolders.toString(), folderWithoutSubfolders.toString()));

	}
}
