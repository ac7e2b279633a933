/*
 * Defines a workflow job that searches query files against an HMMER database and turns each search
 * result into a CSV report. createInputs and createOptions register variable descriptors in
 * jobDesc, and the rest of the job reads them back by key through getVariable.
 * notifyVarValueChanged keeps the internal database selection equal to the loaded database file.
 * generateCommand appends a bash script to the builder: one batch over the query files runs the
 * program chosen by the search mode, HMM3Parser.jar parses each output, and a final step can merge
 * the per-query reports.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.RangeVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class HMMER3QueryJob extends ISWFJob {
	public static final String JOB_ID = "hmmer3";
	public static final String JOB_NAME = "HMMER Search with fasta file query";
	
	// Inputs
	public static final String INPUT_FASTA_FILES = "INPUT_FILES";
	/**
	 * Key of the user-supplied database file; its value feeds the -d selection, the hmmpress index
	 * check and the databaseBasename used in output folder names.
	 */
	public static final String INPUT_DB_FILE = "hmmdb";
	public static final String DB_SELECTION_CONTROL = "DB_SELECTION_CONTROL";
	/**
	 * Internal, required variable carrying -d; it gets its value only when notifyVarValueChanged
	 * copies it from INPUT_DB_FILE.
	 */
	public static final String DB_SELECTION = "DB_SELECTION";
	// Options
	public static final String HMM_E_VALUE_VAR_Q = "HMM_E_VALUE_VAR_Q";	
	
	/**
	 * Second -e cutoff, tagged with SUB_PROCESS_OUTPUT so that
	 * getOptionParamatersStrAs$(SUB_PROCESS_OUTPUT) appends it to the HMM3Parser.jar command; the
	 * first cutoff has no sub-program name.
	 */
	public static final String HMM_E_VALUE_VAR_P = "HMM_E_VALUE_VAR_P";	
	
	private static final String HMM_MERGE_REPORTS_VAR = "HMM_MERGE_REPORTS_VAR";
	private static final String HMM_N_BEST_VAR = "HMM_N_BEST_VAR";

	private static final String GROUP_PROCESS_OUTPUT = "Process Output";

	/**
	 * Sub-program name shared by the three Process Output options, and the key generateCommand
	 * uses to collect them for the parser command.
	 */
	private static final String SUB_PROCESS_OUTPUT = "SUB_PROCESS_OUTPUT";
	private static final String SEARCH_MODE = "SEARCH_MODE";
	//End Options
	
	public HMMER3QueryJob() {
		super(JOB_ID, JOB_NAME);
		
		jobDesc.setDesc("HMMER3 makes comparisons between protein or nucleotide sequence queries and HMM profile subject databases (or vice versa) to search sequence homologs. Three kinds of comparisons are allowed. If you compare protein sequence queries against a HMM"
				+ " profile database DeNovoSeq will call \"hmmscan\". If you compare protein HMM queries against a protein sequence database DeNovoSeq will call \"hmmsearch\". If you compare protein DNA queries against a database of HMM DNA profiles DeNovoSeq will call \"nhmmscan\".");
	}
	
	@Override
	protected void createInputs() {
		VariableDescriptor optionalVarFile = VariableDescriptor.Files(INPUT_FASTA_FILES,
				VariableDescriptor.VariableRole.Input);
		optionalVarFile.setVariableName("Input Query Files (.hmm or .fa)");
		optionalVarFile.setHelpMsg("Input files can be provided directly by adding files");
		optionalVarFile.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		jobDesc.addVariable(optionalVarFile);
		
		VariableDescriptor optionalDbFile = VariableDescriptor.File(INPUT_DB_FILE,
				VariableDescriptor.VariableRole.Input);
		optionalDbFile.setVariableName("Database File (.hmm or .fa)");
		optionalDbFile.setHelpMsg("Database files can be provided directly by adding files");
		optionalDbFile.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		jobDesc.addVariable(optionalDbFile);

		// Marked required and internal, so the user never fills it; the -d flag is bound to
		// whatever path notifyVarValueChanged copies in.
		FileVariableDescriptor dbSelectedFile = VariableDescriptor.File(DB_SELECTION, VariableDescriptor.VariableRole.Internal);
		dbSelectedFile.isRequired = true;
		dbSelectedFile.setVariableName("HMMER Database");
		dbSelectedFile.setCommandParamater("-d");
		jobDesc.addVariable(dbSelectedFile);
		
		
		// These three strings must match the case labels in generateCommand exactly, so a new mode
		// needs both a value here and a matching case there.
		SelectionListVariableDescriptor selectionList = SelectionListVariableDescriptor.SelectionList(SEARCH_MODE, VariableDescriptor.VariableRole.Option);
		selectionList.setVariableName("Search mode:");
		selectionList.isRequired = true;
		selectionList.addOptionValue("hmmscan");
		selectionList.addOptionValue("hmmsearch");
		selectionList.addOptionValue("nhmmscan");
		jobDesc.addVariable(selectionList);
	}
	/**
	 * Declares no outputs; the generated script writes its results as files under ${outputFolder}.
	 */
	@Override
	protected void createOutputs() {
		
	}
	
	@Override
	protected void createOptions() {
		
		
		DoubleVariableDescriptor doubleVar = VariableDescriptor.Double(HMM_E_VALUE_VAR_Q, VariableDescriptor.VariableRole.Option);
		doubleVar.setVariableName("E-value cutoff");
		doubleVar.setDefaultValue(0.0001);
		doubleVar.setCommandParamater("-e");
		jobDesc.addVariable(doubleVar);
		
		
		doubleVar = VariableDescriptor.Double(HMM_E_VALUE_VAR_P, VariableDescriptor.VariableRole.Option);
		doubleVar.setVariableName("E-value cutoff");
		doubleVar.setDefaultValue(0.0001);
		doubleVar.setCommandParamater("-e");
		doubleVar.setVariableGroup(GROUP_PROCESS_OUTPUT);
		doubleVar.setSubProgName(SUB_PROCESS_OUTPUT);
		jobDesc.addVariable(doubleVar);
		
		// Hit count passed to the parser as -n, limited to 1 through 100, with a default that
		// keeps only the single best hit.
		RangeVariableDescriptor rVar = VariableDescriptor.Range(HMM_N_BEST_VAR, VariableDescriptor.VariableRole.Option);
		rVar.setVariableName("Take n best hits");
		rVar.setDefaultValue("1");
		rVar.setCommandParamater("-n");
		rVar.setMinValue(1.0);
		rVar.setMaxValue(100.0);
		rVar.setVariableGroup(GROUP_PROCESS_OUTPUT);
		rVar.setSubProgName(SUB_PROCESS_OUTPUT);
		jobDesc.addVariable(rVar);
		
		// Checked by default, so unless the user clears it the script ends by merging the
		// report_*.csv files into report.csv.
		CheckedVariableDescriptor checkVar = VariableDescriptor.Checked(HMM_MERGE_REPORTS_VAR, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName("Merge multiple outputs reports in a single report");
		checkVar.setDefaultValue(true);
		checkVar.setVariableGroup(GROUP_PROCESS_OUTPUT);
		checkVar.setSubProgName(SUB_PROCESS_OUTPUT);
		jobDesc.addVariable(checkVar);
		
		
	}
	
	
	@Override
	protected void createRules() {
	}

	@Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		// The base handler runs first and its result is returned unchanged; the mirroring below
		// runs on each notification whatever varKey is, so DB_SELECTION follows INPUT_DB_FILE.
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);

		// Mirror the loaded database file into the internal database selection
		getVariable(DB_SELECTION).setValue(getVariable(INPUT_DB_FILE).getValue());

		return baseReturn;
		
	}
	
	/**
	 * Wraps a value in single quotes for bash and turns each embedded quote into '\'' (close,
	 * escaped quote, reopen); for example it's becomes 'it'\''s', and null becomes the empty
	 * quoted string ''.
	 */
	private static String shellQuote(String value) {
		if (value == null) {
			return "''";
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}

	@Override
	protected void generateCommand(StringBuilder builder) {

			// The cast relies on INPUT_FASTA_FILES having been registered as a Files descriptor in
			// createInputs.
			FilesVariable inputFiles = (FilesVariable)getVariable(INPUT_FASTA_FILES);
			

			System.out.println("mode: "+ getVariable(SEARCH_MODE).getValue());
			String dbFilePath = shellQuote(getVariable(INPUT_DB_FILE).getValue());
			// Derives the hmmpress index path from the quoted database path: db/pfam.hmm gives
			// ${HOME}'db/pfam.h3i', which bash expands to the home directory value directly
			// followed by db/pfam.h3i.
			String dbh3iFile = "${HOME}"+dbFilePath.replace(".hmm", ".h3i");
			// A mode outside the three cases appends no batch, but the merge step below is still
			// added.
			switch(getVariable(SEARCH_MODE).getValue()){
			case "hmmscan":
				// The second argument runs hmmpress only when the .h3i index is missing. For each
				// query file, the body then makes an output folder named after the query and the
				// database, runs HMMScanBatch.jar with the main options, and parses that folder
				// into report_<query>.csv.
				builder.append(BashHelper.BatcherParallelSingleton(inputFiles, 
						
						
	st(BashHelper.IF(BashConditions.fileNotExist(dbh3iFile), st(Constants.PIPELINE_BASE_PATH+"hmmpress ${HOME}"+dbFilePath))) ,
     st(BashHelper.assign("databaseBasename", BashHelper.getBaseName(getVariable(INPUT_DB_FILE)))) +
	st("mkdir -p ${outputFolder}/${inputFileBaseName}_${databaseBasename}") +
	st("java -jar "+Constants.PIPELINE_BASE_PATH+"HMMScanBatch.jar "+ getOptionParamatersStrAs$()+" -x "+Constants.PIPELINE_BASE_PATH+
	"hmmscan -o ${outputFolder}/${inputFileBaseName}_${databaseBasename}  -i ${_inputFile}") +
	st("java -jar "+Constants.PIPELINE_BASE_PATH+"HMM3Parser.jar -i ${outputFolder}/${inputFileBaseName}_${databaseBasename}  -c ${outputFolder}/report_${inputFileBaseName}.csv" + getOptionParamatersStrAs$(SUB_PROCESS_OUTPUT)) 
	, "HMMer Query"));
			break;
			case "hmmsearch":
				// The second argument is empty, so no hmmpress index is checked or built. The
				// per-query steps otherwise mirror hmmscan, with HMMSearchBatch.jar driving the
				// hmmsearch executable.
				builder.append(BashHelper.BatcherParallelSingleton(inputFiles, "",
			   st(BashHelper.assign("databaseBasename", BashHelper.getBaseName(getVariable(INPUT_DB_FILE)))) +
						st("mkdir -p ${outputFolder}/${inputFileBaseName}_${databaseBasename}") +
						st("java -jar "+Constants.PIPELINE_BASE_PATH+"HMMSearchBatch.jar  "+ getOptionParamatersStrAs$()+" -x "+Constants.PIPELINE_BASE_PATH+
						"hmmsearch -o ${outputFolder}/${inputFileBaseName}_${databaseBasename}  -i ${_inputFile} ") +
						st("java -jar "+Constants.PIPELINE_BASE_PATH+"HMM3Parser.jar -i ${outputFolder}/${inputFileBaseName}_${databaseBasename}  -c ${outputFolder}/report_${inputFileBaseName}.csv" + getOptionParamatersStrAs$(SUB_PROCESS_OUTPUT)) 
			   ,  "HMMer Query"));
			break;
			case "nhmmscan":
				// Uses the same HMMScanBatch.jar as hmmscan; only the executable passed with -x
				// differs. Each input gets its own parser report, report_<query>.csv.
				builder.append(BashHelper.BatcherParallelSingleton(inputFiles, 
	
	st(BashHelper.IF(BashConditions.fileNotExist(dbh3iFile), st(Constants.PIPELINE_BASE_PATH+"hmmpress ${HOME}"+dbFilePath))) ,
     st(BashHelper.assign("databaseBasename", BashHelper.getBaseName(getVariable(INPUT_DB_FILE)))) +
	st("mkdir -p ${outputFolder}/${inputFileBaseName}_${databaseBasename}") +
	st("java -jar "+Constants.PIPELINE_BASE_PATH+"HMMScanBatch.jar "+ getOptionParamatersStrAs$()+" -x "+Constants.PIPELINE_BASE_PATH+
	"nhmmscan -o ${outputFolder}/${inputFileBaseName}_${databaseBasename}  -i ${_inputFile}") +
	st("java -jar "+Constants.PIPELINE_BASE_PATH+"HMM3Parser.jar -i ${outputFolder}/${inputFileBaseName}_${databaseBasename}  -c ${outputFolder}/report_${inputFileBaseName}.csv" + getOptionParamatersStrAs$(SUB_PROCESS_OUTPUT)) 
	, "HMMer Query"));
			break;
			}		
			// After the batch, the per-query reports are merged into report.csv when asked.
			builder.append(BashHelper.If(BashConditions.True(getVariable(HMM_MERGE_REPORTS_VAR))).Then(BashHelper.command_withTrack("${outputFolder}",
					Constants.PIPELINE_BASE_PATH + "merge_csv.php ${outputFolder}/report_*.csv ${outputFolder}/report.csv", "Merge Reports")));

		}
				
		
}
