/*
 * Builds HMM profiles from alignment files with hmmbuild, then can emit a consensus sequence per
 * profile with hmmemit and concatenate all profiles into one file. generateCommand registers each
 * built profile path in the OUTPUT_HMMS_FILES variable. The later hmmemit and merge steps read
 * that same list, so the build step must come first. Both later steps are guarded by shell tests
 * on their checkboxes.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class HMMCreateDatabaseJob extends ISWFJob {
	public static final String JOB_ID = "create_HMM_database";
	public static final String JOB_NAME = "Create HMMER databases";
	
	public static final String DB_TYPE = "DB_TYPE";
	public static final String DB_Nucleotide = "Nucleotide";
	public static final String DB_Protein = "Protein";
	
	//variable Ids
	public static final String INPUT_FASTA_FILES  = "INPUT_FILES";
	public static final String OPTION_MERGE = "OPTION_MERGE";
	public static final String OPTION_CONSENSUS = "OPTION_CONSENSUS";
	public static final String OUTPUT_HMMS_FILES  = "OUTPUT_HMMS_FILES";

	/**
	 * Sets the description and literature reference shown for the job; no variables are created
	 * here.
	 */
	public HMMCreateDatabaseJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("HMMER3 compares sequences against HMM profiles or vice versa. " + 
				"If you are interested in compare sequences against a reference database of Hidden Markov Model (HMM) profiles, you must to create the HMMs if you do not have them. " + 
				"DeNovoSeq implements an interface to call the HMMER3 distinct tools to create HMMs using protein or nucleotide multiple alignments as input and build a database with these HMMs." + 
				" In particular, the interface calls the tools hmmbuild, hmmpress to create HMMs and hmmemit to create a Majority-Rule Consensus (MRC) sequence\ufffd\ufffd\ufffd per HMM.");
		jobDesc.setRef("Jaina Mistry, Robert D. Finn, Sean R Eddy, Alex Batema, Marco Punta. (2013). Challenges in homology search: HMMER3 "
				+ "and convergent evolution of coiled-coil regions. Nucleic Acids Res. 2013;41(12):e121.");
	}
	
	@Override
	protected void createInputs() {
		final VariableDescriptor optionalVarFile = VariableDescriptor.Files(INPUT_FASTA_FILES, VariableDescriptor.VariableRole.Input);
		optionalVarFile.setVariableName("Input Files");
		optionalVarFile.setHelpMsg("Input one or more alignment files (only fasta and stockholm format allowed)");
		optionalVarFile.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		jobDesc.addVariable(optionalVarFile);
	}

	@Override
	protected void createOutputs() {
		// Output list filled at run time through arrayAdd in generateCommand with one
		// <inputFileBaseName>.hmm path per input; the hmmemit and merge steps iterate over it.
		final VariableDescriptor optionalVarFile = VariableDescriptor.Files(OUTPUT_HMMS_FILES, VariableDescriptor.VariableRole.Output);
		optionalVarFile.setVariableName("OUTPUT_HMMS_FILES");
		jobDesc.addVariable(optionalVarFile);
	}
	
	@Override
	protected void createOptions() {
		// Neither checkbox sets a command parameter; each acts only as a shell condition in
		// generateCommand, OPTION_CONSENSUS for hmmemit and OPTION_MERGE for the merge.
		final CheckedVariableDescriptor optionVar = VariableDescriptor.Checked(OPTION_CONSENSUS, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Generate majority rule consensus(MRC) sequences");
		jobDesc.addVariable(optionVar);
		
		final CheckedVariableDescriptor optionVar2 = VariableDescriptor.Checked(OPTION_MERGE, VariableDescriptor.VariableRole.Option);
		optionVar2.setVariableName("Merge HMMs in a single database");
		jobDesc.addVariable(optionVar2);
	}


	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// Inputs are the alignment files, outFiles the profile list that the build step appends to
		// and later steps read.
		final FilesVariable inputFiles = (FilesVariable) getVariable(INPUT_FASTA_FILES);
		final FilesVariable outFiles = (FilesVariable) getVariable(OUTPUT_HMMS_FILES);

		//HMM Build
		builder.append(BashHelper.BatcherParallelSingleton(inputFiles, BashHelper.arrayAdd(outFiles, "${outputFolder}/${inputFileBaseName}.hmm"), ""
				+ "hmmbuild" + getOptionParamatersStrAs$() + " ${outputFolder}/${inputFileBaseName}.hmm  ${_inputFile} "
				,"hmmbuild"));
		//hmmemit
		builder.append(BashHelper.If(BashConditions.True(getVariable(OPTION_CONSENSUS))).Then(
				BashHelper.BatcherParallelSingleton(outFiles, "", 
						"hmmemit -c  ${_inputFile} "
				,"hmmemit")));
		
		//Join output
		BashHelper.hlpArrAppend(outFiles);
		// When merging is on, every profile path joined by spaces is passed to cat and written to
		// joined_profiles.hmm in the output folder. The tracking call receives the same list
		// joined by commas.
		builder.append(BashHelper.If(BashConditions.True(getVariable(OPTION_MERGE))).Then(
				BashHelper.command_withTrack(BashHelper.hlpArrAppend(outFiles, ","), "cat " + BashHelper.hlpArrAppend(outFiles, " ") + " > ${outputFolder}/joined_profiles.hmm", "cat")));
	}

}
