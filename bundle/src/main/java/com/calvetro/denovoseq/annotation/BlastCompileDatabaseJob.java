/*
 * Defines a workflow job that turns FASTA files into BLAST databases. createInputs declares the
 * input file list and a required database-type choice. generateCommand then emits a bash batch
 * that runs the format tool once per input file, naming each database after its file. The other
 * create methods add nothing, so the job declares no options, outputs or rules.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class BlastCompileDatabaseJob extends ISWFJob {

	public final static String JOB_ID = "compile_database";
	public final static String JOB_NAME = "Format BLAST databases";

	public final static String DB_TYPE = "DB_TYPE";
	public final static String DB_Nucleotide = "Nucleotide";
	public final static String DB_Protein = "Protein";
	public final static String INPUT_FASTA_FILES = "INPUT_FILES";

	public BlastCompileDatabaseJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc
				.setDesc("To create and format BLAST databases, DeNovoSeq implements an interface that calls BLAST format of the NCBI blast package to create the reference database.");
		jobDesc
				.setRef("Stephen F. Altschul, Thomas L. Madden, Alejandro A. Sch"
						+ "\uFFFD"
						+ "\uFFFDffer, Jinghui Zhang, Zheng Zhang, Webb Miller, and David J. Lipman (1997)"
						+ "," + "\"Gapped BLAST and PSI-BLAST: a new generation of protein database search programs"
						+ "\", Nucleic Acids Res. 25:3389-3402.");

	}

	@Override
	protected void createInputs() {
		VariableDescriptor optionalVarFile = VariableDescriptor.Files(INPUT_FASTA_FILES,
				VariableDescriptor.VariableRole.Input);
		optionalVarFile.setVariableName("Input Fasta Files");
		optionalVarFile.setHelpMsg("BLAST accepts both protein and nucleotide fasta files.");
		optionalVarFile.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		jobDesc.addVariable(optionalVarFile);
		SelectionListVariableDescriptor optionalVarSelectionList = VariableDescriptor.SelectionList(DB_TYPE,
				VariableDescriptor.VariableRole.Input);
		optionalVarSelectionList.setVariableName("Database Type");
		optionalVarSelectionList.isRequired=true;
		// The second argument of each choice, F or T, is paired with the -p command parameter set
		// below.
		optionalVarSelectionList.addOptionValue(DB_Nucleotide, "F", DB_Nucleotide);
		optionalVarSelectionList.addOptionValue(DB_Protein, "T", DB_Protein);
		optionalVarSelectionList.setCommandParamater("-p");
		jobDesc.addVariable(optionalVarSelectionList);

	}

	@Override
	protected void createOutputs() {
		

	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFiles = (FilesVariable) getVariable(INPUT_FASTA_FILES);
		// For each file, dbName is the base name with its first dot replaced by an underscore
		// (bash ${var/./_}). For example, genome.v2 becomes genome_v2 and a.b.c becomes a_b.c. -n
		// then writes the database as ${outputFolder}/${dbName}, so two inputs with the same base
		// name share one target.
		builder
				.append(BashHelper
						.BatcherParallelSingleton(
								inputFiles,
								BashHelper.assign("dbName", "${inputFileBaseName/./_}"),
								Constants.PIPELINE_FORMATDB_EXE + getOptionParamatersStrAs$()
										+ "  -i   ${_inputFile}  -n ${outputFolder}/${dbName}",
								"Compile Blast Database"));

	}
}
