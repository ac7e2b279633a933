package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

/**
 * The first job of a workflow: it collects the inputs the later jobs read (through mappings) and
 * runs no tool of its own, so its create* and generateCommand do nothing in the base.
 */
public class WorkflowStartupJob extends WorkflowJob {

	public WorkflowStartupJob(String jobId, String jobName) {
		super(jobId, jobName);
	}

	@Override
	protected void createInputs() {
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
	}

	/** Makes the variable under key mirror target: it reads target's value, in Java and in the script. */
	protected void addVariableMap(String key, JobVariable target) {
		JobVariable var = getVariable(key);
		if (var != null) {
			var.setMappedFrom(target);
		}
	}

	/**
	 * True when both list variables hold as many items; otherwise the second one gets a message.
	 */
	protected boolean validateEqualNumberOfFiles(String key1, String key2) {
		JobVariable var1 = getVariable(key1);
		JobVariable var2 = getVariable(key2);
		if (var1.getItems().size() == var2.getItems().size()) {
			return true;
		}
		var2.setValidationMsg(var2.getDescriptor().getVariableName() + ": one entry per item of "
				+ var1.getDescriptor().getVariableName() + " is needed");
		return false;
	}
}
