package com.calvetro.workflow;

/**
 * A job that runs one tool: it declares its variables in createInputs/createOutputs/
 * createOptions, its rules in createRules, and appends its bash text in generateCommand (see
 * {@link WorkflowJob} for the life cycle and the script).
 */
public abstract class ISWFJob extends WorkflowJob {

	/**
	 * False for a job whose whole input goes into a single run rather than one run per input. The
	 * batchers decide the script text; this flag only describes the job.
	 */
	protected boolean isParallelJob = true;

	private final boolean singleRun;

	public ISWFJob(String jobId, String jobName) {
		this(jobId, jobName, false, true);
	}

	/**
	 * @param singleRun the job emits its commands once for the whole job (not per input file)
	 * @param isParallelJob see {@link #isParallelJob}
	 */
	public ISWFJob(String jobId, String jobName, boolean singleRun, boolean isParallelJob) {
		super(jobId, jobName);
		this.singleRun = singleRun;
		this.isParallelJob = isParallelJob;
	}

	public boolean isSingleRun() {
		return singleRun;
	}

	public boolean isParallelJob() {
		return isParallelJob;
	}
}
