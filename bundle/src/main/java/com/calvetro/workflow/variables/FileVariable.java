package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/** A single remote file; in the script its path on the server. */
public class FileVariable extends JobVariable {

	public FileVariable(VariableDescriptor descriptor, WorkflowJob job) {
		super(descriptor, job);
	}

	@Override
	protected String toServerValue(String v) {
		return serverPath(v);
	}
}
