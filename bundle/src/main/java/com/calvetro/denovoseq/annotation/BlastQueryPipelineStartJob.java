/*
 * Defines the startup step of a BLAST query workflow. It declares two inputs: the query FASTA
 * files and a folder of BLAST databases. The folder input gets a button whose callback opens a
 * database selection dialog over that folder. The chosen database is written into the
 * BlastQueryJob of the parent workflow. Variable keys are taken from BlastQueryJob so both jobs
 * address the same variables.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.piplinestools.dialogs.BLASTDatabaseSelectDialog;
import com.calvetro.utils.WorkspaceUtils;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.FolderVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * blast annotation pipeline job
 */
public class BlastQueryPipelineStartJob extends WorkflowStartupJob {
	public static final String JOB_NAME = "BLAST Query Pipeline";
	public static final String JOB_ID   = "BlAST_Query_Pipeline";
	
	/**
	 * Reusing BlastQueryJob's keys keeps values entered here aligned with the variables that job
	 * reads.
	 */
	public static final String INPUT_FASTA_FILES = BlastQueryJob.INPUT_FASTA_FILES;
	public static final String DB_SELECTION_CONTROL = BlastQueryJob.DB_SELECTION_CONTROL;
	
	public BlastQueryPipelineStartJob() {
		super(JOB_ID,JOB_NAME);
		StringBuilder sbuilder= new StringBuilder();
		sbuilder.append("Blast Pipeline Options");
		jobDesc.setDesc(sbuilder.toString());
	}
	@Override
	protected void createInputs() {
		super.createInputs();
		// The query file list is marked required, so the workflow expects at least this input
		// before running.
		VariableDescriptor optionalVarFile = VariableDescriptor.Files(BlastQueryJob.INPUT_FASTA_FILES, VariableDescriptor.VariableRole.Input);
		optionalVarFile.isRequired = true;
		optionalVarFile.setVariableName("Input Fasta Query Files");
		optionalVarFile.setHelpMsg("BLAST accepts both protein and nucleotide fasta files.");
		optionalVarFile.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		jobDesc.addVariable(optionalVarFile);
		// This folder value is what the button callback below reads as the database directory.
		FolderVariableDescriptor optionalVarFiles = VariableDescriptor.Folder(DB_SELECTION_CONTROL,VariableDescriptor.VariableRole.Input);
		optionalVarFiles.setVariableName("BLAST Database");
		optionalVarFiles.setHelpMsg("BLAST accepts both protein and nucleotide fasta files.");
		optionalVarFiles.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		jobDesc.addVariable(optionalVarFiles);
		optionalVarFiles.addCustomAction(new VariableCustomAction("Select BD", VariableCustomAction.Button,new VariableCustomAction.CustomActionCallback() {
			@Override
			public void call(JobVariable var) {
				String dbFolder = var.getValue();
				// A null or empty folder path skips the dialog entirely and only shows a warning.
				if (dbFolder != null && !dbFolder.isEmpty()) {
					try {
						BLASTDatabaseSelectDialog dialog = new BLASTDatabaseSelectDialog(WorkspaceUtils.getShell(),
								dbFolder, 6);
						// When the folder holds no databases, an error is attached to the folder
						// variable and the dialog is never opened.
						if (dialog.dbCount() == 0) {
							getVariable(DB_SELECTION_CONTROL).setExternalErrMsg("NO Blast Database Found");
						} else {
							if(dialog.open() == InputDialog.OK) {
								Workflow pipeline = getParent();
								// With no parent workflow the selection is discarded, since there
								// is no BlastQueryJob to receive it.
								if(pipeline != null) {
									pipeline.getJobById(BlastQueryJob.JOB_ID).
									    getVariable(BlastQueryJob.DB_SELECTION).
									    setValue(dialog.getSelectedDatabase());
								}
								
							}
							// The dialog is closed whether the user confirmed or cancelled.
							dialog.close();
						}
					} catch (Exception ex) {
						// Any failure while building or using the dialog is shown as a warning
						// carrying the exception message.
						MessageDialog.openWarning(WorkspaceUtils.getShell(),
								"BLAST",
								ex.getMessage());
					}
				}else {
					MessageDialog.openWarning(WorkspaceUtils.getShell(), "Select BLAST Database", "Please, select/drop database folder first.");
				}
			}
		}));
	}
	@Override
	protected void createOutputs() {
		super.createOutputs();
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
	public boolean notifyVarValueChanged(String varKey, String value) {
		// The base class result is returned unchanged.
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);
		if(varKey.equals(BlastQueryJob.DB_SELECTION_CONTROL)) {
			
		}
		return baseReturn;
	}
}
