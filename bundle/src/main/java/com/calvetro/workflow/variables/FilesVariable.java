package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * A list of remote files, one path per line; in the script the bash array
 * {@link #getBashVarName()} of their paths on the server, which the batchers loop over.
 */
public class FilesVariable extends JobVariable {

	public FilesVariable(VariableDescriptor descriptor, WorkflowJob job) {
		super(descriptor, job);
	}

	@Override
	protected String toServerValue(String v) {
		return serverPath(v);
	}
}
