/*
 * Builds a workflow job that reads BLAST report CSV files and pulls the sequences they name out of
 * a FASTA file, one output FASTA per report. createInputs registers the reports and a Do/Skip
 * checkbox. createOptions registers query/subject choice, full/core mode, the source FASTA file,
 * padding and a reverse-frame checkbox, most of them tied to command flags. generateCommand wraps
 * a parallel per-report batch in a shell test of the Do/Skip flag, running the extraction tool and
 * then, when enabled, the reverse-frame tool on its result.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.FilesVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class BlastRetrieveSequenestJob extends ISWFJob {
	public static final String JOB_ID = "retrieve_sequences";
	public static final String JOB_NAME = "Retrieve sequences from BLAST output";
	
	public static final String INPUT_REPORTS_FILES  = "INPUT_REPORTS_FILES";
	public static final String CONTROL_OPTION  = "CONTROL_OPTION";
	public static final String QS_OPTION_VAR = "QS_OPTION_VAR";
	public static final String SEQ_DB_VAR = "SEQ_DB_VAR";
	public static final String FC_OPTION_VAR = "FC_OPTION_VAR";
	public static final String FULL_SEQUENCE_OPTION = "Full Sequence";
	public static final String CORE_SEQUENCE_OPTION = "Core Sequence";
	public static final String UP_DOWN_OPTION_VAR = "UP_DOWN_OPTION_VAR";
	public static final String NC_RESIDUES_OPTION_VAR = "NC_RESIDUES_OPTION_VAR";
	public static final String REV_FRAME_OPTION_VAR = "REV_FRAME_OPTION_VAR";
	
	
	

	public BlastRetrieveSequenestJob() {
		super(JOB_ID, JOB_NAME);
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("\"Retrieve sequences from BLAST results\" is an script reads and process both the CSV output file or files reported by the blast search and a fasta file in order to retrieve from the fasta file the sequences reported in the CSV file and then create a new personalized sequence database with these sequences. The fasta file can optionally be the sequence file used as query in the blast search or the subjected database file. The user has the option to retrieve full sequences or just the core of the sequences constituting the high scoring pairs (HSPs) in the alignments between the queries and the subjects.");
		jobDesc.setDesc(sbuilder.toString());
	}
	
	@Override
	protected void createInputs() {
		//Report CSV files
		final FilesVariableDescriptor optionalVarFiles = VariableDescriptor.Files(INPUT_REPORTS_FILES, VariableDescriptor.VariableRole.Input);
		optionalVarFiles.setVariableName("Input Report csv files");
		optionalVarFiles.setHelpMsg("Report CSV files from the parsing BLAST xml result files");
				jobDesc.addVariable(optionalVarFiles);
		
		// Internal checkbox defaulting to true, so the job runs unless the user unchecks it;
		// generateCommand reads it as the outer shell condition.
		final CheckedVariableDescriptor optionalVarFile = VariableDescriptor.Checked(CONTROL_OPTION, VariableDescriptor.VariableRole.Internal);
		optionalVarFile.setVariableName("Do/Skip this job");
		optionalVarFile.setDefaultValue(true);
		jobDesc.addVariable(optionalVarFile);

	}

	@Override
	protected void createOutputs() {
	}
	
	@Override
	protected void createOptions() {
		// The display text is "Query" or "Subject", but the command receives q or s after -t.
		SelectionListVariableDescriptor selectVar = VariableDescriptor.SelectionList(QS_OPTION_VAR, VariableDescriptor.VariableRole.Option);
		selectVar.setVariableName("Extract Sequecnes for ");
		selectVar.addOptionValue("Query", "q", "Query");
		selectVar.addOptionValue("Subject", "s", "Subject");
		selectVar.setCommandParamater("-t");
		jobDesc.addVariable(selectVar);
		
		// Full Sequence sends 0 and Core Sequence sends 1 with -l.
		selectVar = VariableDescriptor.SelectionList(FC_OPTION_VAR, VariableDescriptor.VariableRole.Option);
		selectVar.setVariableName("Full/Core Sequences Mode");
		selectVar.addOptionValue(FULL_SEQUENCE_OPTION, "0", FULL_SEQUENCE_OPTION);
		selectVar.addOptionValue(CORE_SEQUENCE_OPTION, "1", CORE_SEQUENCE_OPTION);
		selectVar.setCommandParamater("-l");
		jobDesc.addVariable(selectVar);
		
		// The FASTA file sequences are read from, required and passed with -f; it may be either
		// the query file or the searched database.
		final FileVariableDescriptor fileVar = VariableDescriptor.File(SEQ_DB_VAR, VariableDescriptor.VariableRole.Input);
		fileVar.isRequired =true;
		fileVar.setVariableName("Use a sequence database file in FASTA format");
		fileVar.setCommandParamater("-f");
		jobDesc.addVariable(fileVar);
				
		// Padding count sent with -p, defaulting to "0", with a minimum of 0 set so negative
		// values are rejected.
		final IntVariableDescriptor intVar = VariableDescriptor.Int(UP_DOWN_OPTION_VAR, VariableDescriptor.VariableRole.Option);
		intVar.isRequired =true;
		intVar.setVariableName("Sequence Padding Option");
		intVar.setHelpMsg("In case of nucleotide subject databases thie will retrieve nucleotides upstream and downstream from the HSP subjects' core."
				+ " In case of protein subject databases; it will retrieve residues N- and C-termini form the HSP subjects' core");
		intVar.setCommandParamater("-p");
		intVar.setDefaultValue("0");
		intVar.setMinValue(0.0d);
		jobDesc.addVariable(intVar);
		
		// This checkbox has no command parameter, so it never reaches the extraction command line;
		// it only decides whether the reverse-frame tool runs on each extracted file.
		final CheckedVariableDescriptor checkVar = VariableDescriptor.Checked(REV_FRAME_OPTION_VAR, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName("Reverse-complement sequences in reverse frame");
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);
	}

	@Override
	protected void createRules() {
	}
	
	@Override
	protected void generateCommand(StringBuilder builder) {
		// The cast matches the Files descriptor registered in createInputs; the batch runs one
		// iteration per report file.
		final FilesVariable inputFiles = (FilesVariable) getVariable(INPUT_REPORTS_FILES);
		// The whole batch sits inside the Do/Skip test, so skipping produces no output files. Each
		// report writes <report>_matching_sequences.fa in the output folder, and the reverse-frame
		// step reads that file, so it has to come after the extraction step.
		builder.append(
			BashHelper.If(BashConditions.True(getVariable(CONTROL_OPTION)))
			.Then(	BashHelper.BatcherParallelSingleton(inputFiles, "", 
						st("echo " + qt("Retrive option is selected. Job will run Now"))
						+ st(Constants.PIPELINE_EXTRACT_SEQUENCES_FASTA_DATABASE_EXE + " -c  ${_inputFile}  -o ${outputFolder}/${inputFileBaseName}_matching_sequences.fa " + getOptionParamatersStrAs$())
						+ BashHelper.If(BashConditions.True(getVariable(REV_FRAME_OPTION_VAR))).Then(
								Constants.PIPELINE_REVERSE_FRAME_EXE + " --csv ${_inputFile} --fasta ${outputFolder}/${inputFileBaseName}_matching_sequences.fa  ")
						,"Retrieve Sequences"))
			.Else(st("echo " + qt("Skip option is selected. Job will exit Now")))
			);
	}
	
}
