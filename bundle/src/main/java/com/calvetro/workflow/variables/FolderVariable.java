package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/** A remote folder; in the script its path on the server. */
public class FolderVariable extends JobVariable {

	public FolderVariable(VariableDescriptor descriptor, WorkflowJob job) {
		super(descriptor, job);
	}

	@Override
	protected String toServerValue(String v) {
		return serverPath(v);
	}
}
