/*
 * Startup job of a pipeline that declares all of its variables in the constructor. Its inputs are
 * a required FASTQ list and one group label per file. Reference-index values and library names are
 * internal, annotation and groups-to-compare are options, and it outputs the reference index and a
 * FASTQ file list, plus the shared input/output folder variable. Once the descriptor is complete,
 * initJobFromDesc builds the variables and OUTPUT_FILES is mapped onto the input FASTQ variable.
 * isValid adds an equal-count check, and setForPE can switch the input list's paired mode after
 * construction.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.FileListVariable;

public class PipelineStarter extends WorkflowStartupJob {
	
	public final static String JOB_NAME = "Experiment configuration";
	public final static String JOB_ID= "Experiment_configuration";
	/**
	 * This value is the same key that DenovoseqVariableBag.createInternalInputFiles uses.
	 */
	public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
	public final static String OUTPUT_FILES ="OUTPUT_FILES" ;
	public final static String INPUT_GROUP_LABLES ="INPUT_GROUPS" ;
	public final static String INPUT_LIBRARY_NAMES ="INPUT_LIBRARY" ;
	
	public      final static String INPUT_REF_FASTA = "INPUT_REF_FASTA";
	public      final static String INPUT_REF_INDEX = "INPUT_REF_INDEX";
	public      final static String INPUT_REF_INDEX_CHOICE = "INPUT_REF_INDEX_CHOICE";
	public      final static String INPUT_REF_INDEX_PREFIX = "INPUT_REF_INDEX_PREFIX";
	public static final String INPUT_REF_ANNOTATION = "INPUT_REF_ANNOTATION";
	public      final static String OUTPUT_REF_INDEX = "OUTPUT_REF_INDEX";
	public      final static String OUTPUT_REF_INDEX_FASTA = "OUTPUT_REF_INDEX_FASTA";
	public      final static String INPUT_GROUPS_TO_COMPARE = "INPUT_GROUPS_TO_COMPARE";


	/**
	 * The no-argument constructor defaults to paired-end input.
	 */
	public PipelineStarter() {
		this(true);
	}

	/**
	 * Create a new instance of the class
	 */
	public PipelineStarter(boolean forPairEnd) {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Review and setup Configuration for a Pipelines Analysis.");
		
		

		// forPairEnd goes into the accepted-format flags here. setForPE can change the paired
		// state later on the built variable.
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", forPairEnd, false);
		jobDesc.addVariable(varFastaQ);

		// One label is expected per FASTQ file. isValid enforces the equal count.
		VariableDescriptor varInputLables = VariableDescriptor.createDescriptorFor(INPUT_GROUP_LABLES, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
		varInputLables.isRequired = true;
		varInputLables.setVariableName("Groups");
		varInputLables.setHelpMsg("Specify sample Group/Condition for each input File");
		jobDesc.addVariable(varInputLables);
		
		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Internal);
		varOption.setVariableName("Reference Index Fasta file");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_INDEX_PREFIX, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Internal);
		varOption.setVariableName("Prefix for Reference Index");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_INDEX, VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Internal);
		varOption.setVariableName("Reference Index");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor(INPUT_GROUPS_TO_COMPARE, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		varOption.setVariableName(INPUT_GROUPS_TO_COMPARE);
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_ANNOTATION, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
		varOption.setVariableName("Annotation File in GTF Format");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor(INPUT_LIBRARY_NAMES, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Internal);
		varOption.setVariableName("Libray names - output files");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);
		
		// This checkbox keeps the Input role but is hidden from the GUI, so its value has to be
		// set outside the form.
		varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_INDEX_CHOICE, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
		varOption.setVariableName("New Reference Index");
		varOption.setHelpMsg("");
		varOption.setGUIVisible(false);
		jobDesc.addVariable(varOption);
		
		VariableDescriptor outputRefIndex = VariableDescriptor.createDescriptorFor(OUTPUT_REF_INDEX, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Output);
		outputRefIndex.setVariableName("Ref Index" );
		jobDesc.addVariable(outputRefIndex);
		
		outputRefIndex = VariableDescriptor.createDescriptorFor(OUTPUT_REF_INDEX_FASTA, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Output);
		outputRefIndex.setVariableName("Ref Index Fasta");
		jobDesc.addVariable(outputRefIndex);
		
		VariableDescriptor outputListOfAllInputFile = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Output);
		outputListOfAllInputFile.setVariableName("Input Files");
		outputListOfAllInputFile.addAcceptedFileFormat("FASTQ", false, true);
		jobDesc.addVariable(outputListOfAllInputFile);

		VariableDescriptor outputfolderVar = WorkflowJob.createInputOutputFolderVar();
		jobDesc.addVariable(outputfolderVar);

		// The job is built only after every addVariable call, so it reflects the full descriptor.
		// The mapping below looks up INPUT_FASTQ_FILE, so it has to follow this build.
		initJobFromDesc(jobDesc);
		addVariableMap(OUTPUT_FILES, getVariable(INPUT_FASTQ_FILE));

	}

	@Override
	public boolean isValid() {

		boolean valid = super.isValid();
		// &= still runs the count check when super.isValid() has already failed. For example, four
		// FASTQ files with three group labels makes the result false.
		valid &= validateEqualNumberOfFiles(INPUT_FASTQ_FILE, INPUT_GROUP_LABLES);

		return valid;
	}

	public void setForPE(boolean isPaired) {
		// The cast holds only while INPUT_FASTQ_FILE is declared as a FileList variable above.
		// Changing that type would make this line throw ClassCastException.
		FileListVariable varFiles = (FileListVariable) getVariable(INPUT_FASTQ_FILE);
		varFiles.setIsPairedFiles(isPaired);
	}

}
