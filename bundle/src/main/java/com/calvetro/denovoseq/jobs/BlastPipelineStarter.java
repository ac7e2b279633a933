/*
 * Declares the startup job of the BLAST workflow, whose one input is a required list of FASTA
 * files under the key INPUT_FILES.
 */
package com.calvetro.denovoseq.jobs;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class BlastPipelineStarter extends WorkflowStartupJob {

	public final static String INPUT_FASTA_FILE = "INPUT_FILES";
	
	public static String JOB_ID = "BLAST_Workflow_Options";

	public final static String JOB_NAME = "Blast Pipeline Configuration";

	
	public BlastPipelineStarter() {
		super(JOB_ID, JOB_NAME);
	}

	@Override
	protected void createInputs() {

		// Uses the Files type rather than the FileList pairs of the assembly jobs, and accepts the
		// FASTA format.
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILE,
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTA");
		varFastaQ.addAcceptedFileFormat("FASTA");

		jobDesc.addVariable(varFastaQ);


	}

}
