/*
 * Builds HMM profiles from alignment files and can post-process them in a generated bash script.
 * generateCommand reads back by key the descriptors registered in createInputs, createOutputs and
 * createOptions. It appends three steps in a fixed order. The first is a parallel hmmbuild over
 * each FASTA or Stockholm input, which also records each built profile in the output file array.
 * The second is an optional hmmemit consensus pass over that array, and the third an optional
 * concatenation of the array into one profile file. Both later steps depend on the array the first
 * step fills.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class HMMEditeDatabaseJob extends ISWFJob {
	 
	
	public static final String JOB_ID = "edit_HMM_database";
	public static final String JOB_NAME = "Edit HMMER databases";

 
	public static final String DB_TYPE = "DB_TYPE";
	
	public static final String DB_Nucleotide = "Nucleotide";
	public static final String DB_Protein = "Protein";
	
	// inputs HMM files
	public static final String INPUT_HMM_FILES = "INPUT_HMM_FILES";
	
	
	// inputs FASTA files
	public static final String INPUT_FASTA_FILES = "INPUT_FILES";
	
	// Options
	public static final String OPTION_MERGE = "OPTION_MERGE";
	public static final String OPTION_CONSENSUS = "OPTION_CONSENSUS";
	
	/**
	 * Output array that generateCommand fills with one .hmm path per input; both optional steps
	 * read it.
	 */
	public static final String OUTPUT_HMMS_FILES = "OUTPUT_HMMS_FILES";
	
	public HMMEditeDatabaseJob() {
		super(JOB_ID, JOB_NAME);
		
		jobDesc.setDesc("HMMER3 compares sequences against HMM profiles or vice versa. If you are interested in compare sequences against a reference database of Hidden Markov Model (HMM) profiles, you must to create the HMMs if you do not have them. DeNovoSeq also allows you to edit and manage HMMs using other HMMER3 tools. The sub-interface \ufffd\ufffd\ufffdUpdate/Edit HMMs\ufffd\ufffd\ufffd calls the tools hmmalign and hmmemit of HMMER3 allowing you to update HMM files one by one (i.e the input file must be always a single HMM file).");
		
		
		jobDesc.setRef("Jaina Mistry, Robert D. Finn, Sean R Eddy, Alex Batema, Marco Punta. (2013). Challenges in homology search: HMMER3 and convergent evolution of coiled-coil regions. Nucleic Acids Res. 2013;41(12):e121.");
	}
	
	@Override
	protected void createInputs() {
		// input HMMS files
		VariableDescriptor inputHMMsVarFile = VariableDescriptor.Files(INPUT_HMM_FILES,
				VariableDescriptor.VariableRole.Input);
		inputHMMsVarFile.setVariableName("Input HMM");
		inputHMMsVarFile.setHelpMsg("Input HMM to edit");
		inputHMMsVarFile.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		jobDesc.addVariable(inputHMMsVarFile);
		
		
		VariableDescriptor inputVarFiles = VariableDescriptor.Files(INPUT_FASTA_FILES,
				VariableDescriptor.VariableRole.Input);
		inputVarFiles.setVariableName("Input FASTA Files");
		inputVarFiles.setHelpMsg("Input one or more alignment files (only fasta and stockholm format allowed)");
		inputVarFiles.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		jobDesc.addVariable(inputVarFiles);
		
		
		
	}
	@Override
	protected void createOutputs() {

		VariableDescriptor optionalVarFile = VariableDescriptor.Files(OUTPUT_HMMS_FILES,
				VariableDescriptor.VariableRole.Output);
		optionalVarFile.setVariableName("OUTPUT_HMMS_FILES");
		jobDesc.addVariable(optionalVarFile);
	}
	
	@Override
	protected void createOptions() {
		// No default value is set for either checkbox here; the script tests each one with
		// BashConditions.True before running its step.
		CheckedVariableDescriptor optionVar = VariableDescriptor.Checked(OPTION_CONSENSUS , VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Generate majority rule consensus(MRC) sequences");
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.Checked(OPTION_MERGE, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Merge HMMs in a single database");
		jobDesc.addVariable(optionVar);
		
		
	}
	
	
	@Override
	protected void createRules() {
	}

	
	@Override
	protected void generateCommand(StringBuilder builder) {

		FilesVariable inputFiles = (FilesVariable)getVariable(INPUT_FASTA_FILES);
		FilesVariable outFiles = (FilesVariable)getVariable(OUTPUT_HMMS_FILES);
		// For each input, the second argument appends ${outputFolder}/<base>.hmm to outFiles, and
		// the body writes hmmbuild's profile to that same path, so the array entries match the
		// files on disk.
		builder.append(BashHelper.BatcherParallelSingleton(inputFiles, 
				 BashHelper.arrayAdd(outFiles, "${outputFolder}/${inputFileBaseName}.hmm"),
				"hmmbuild"+ getOptionParamatersStrAs$()+" ${outputFolder}/${inputFileBaseName}.hmm  ${_inputFile} " ,
				"hmmbuild"
				));
		
		// hmmemit -c iterates over outFiles, so it depends on the hmmbuild batch above having
		// registered the profiles first.
		builder.append(BashHelper.If(BashConditions.True(getVariable(OPTION_CONSENSUS)))
				.Then(
						BashHelper.BatcherParallelSingleton(outFiles,
				"",		"hmmemit -c  ${_inputFile} " , "hmmemit"
						)));
		
		// join profiles
		String joinedProfilesPath="${outputFolder}/joined_profiles.hmm";
		BashHelper.hlpArrAppend(outFiles);
		// outFiles is rendered once with a space separator for cat's arguments and once with a
		// comma for the tracking argument; with profiles a.hmm and b.hmm, cat writes both into
		// joined_profiles.hmm.
		builder.append(BashHelper.If(BashConditions.True(getVariable(OPTION_MERGE)))
				.Then(
						
				BashHelper.command_withTrack(BashHelper.hlpArrAppend(outFiles, ","), "cat "+
				BashHelper.hlpArrAppend(outFiles, " ")+ " > "+ joinedProfilesPath, "cat")
						
						));

	}
				
		
}
