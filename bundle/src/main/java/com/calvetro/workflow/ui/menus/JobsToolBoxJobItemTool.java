package com.calvetro.workflow.ui.menus;

/**
 * A tool of the toolbox: its label and the job class created (public no-arg constructor) when the
 * user chooses it.
 */
public class JobsToolBoxJobItemTool extends JobsToolBoxItem {

	private final Class<?> jobClass;

	public JobsToolBoxJobItemTool(String label, Class<?> jobClass) {
		super(label);
		this.jobClass = jobClass;
	}

	public Class<?> getJobClass() {
		return jobClass;
	}
}
