package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/** A list of text values, one per line; in the script a bash array. */
public class StringsVariable extends JobVariable {

	public StringsVariable(VariableDescriptor descriptor, WorkflowJob job) {
		super(descriptor, job);
	}
}
