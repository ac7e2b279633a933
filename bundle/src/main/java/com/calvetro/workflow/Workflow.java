package com.calvetro.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.variables.JobVariable;

/**
 * An ordered list of jobs run as one script (a pipeline). {@link #addJob} makes the workflow the
 * job's parent and keeps the bash names of the jobs' variables unique (a second job with the same
 * id gets the prefix "&lt;id&gt;_2"). {@link #addMapping} feeds one job's variable from another's: in
 * the script the target is declared, at the start of its job's part, as a copy of the source's
 * bash variable as it is at that moment, so a target reads what the earlier jobs produced.
 */
public class Workflow {

	private final List<WorkflowJob> jobs = new ArrayList<WorkflowJob>();
	private String name;
	private UserManager userManager;

	public Workflow() {
	}

	public Workflow(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Appends the job; it becomes the job's parent. */
	public void addJob(WorkflowJob job) {
		String prefix = job.getBashPrefix();
		int n = 1;
		while (hasPrefix(prefix)) {
			prefix = job.getBashPrefix() + "_" + (++n);
		}
		job.setBashPrefix(prefix);
		job.setParent(this);
		jobs.add(job);
	}

	private boolean hasPrefix(String prefix) {
		for (WorkflowJob job : jobs) {
			if (job.getBashPrefix().equals(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** The jobs in workflow order. */
	public List<WorkflowJob> getAllJobs() {
		return Collections.unmodifiableList(jobs);
	}

	/** The first job whose job id (JOB_ID) is jobId, or null. */
	public WorkflowJob getJobById(String jobId) {
		for (WorkflowJob job : jobs) {
			if (job.getJobDescID().equals(jobId)) {
				return job;
			}
		}
		return null;
	}

	/**
	 * Feeds targetJob's variable targetKey from sourceJob's variable sourceKey (see the class
	 * comment). A plain list fed from a paired FileList gets both files of every pair. Returns
	 * false when either variable does not exist.
	 */
	public boolean addMapping(WorkflowJob sourceJob, String sourceKey, WorkflowJob targetJob, String targetKey) {
		JobVariable source = sourceJob.getVariable(sourceKey);
		JobVariable target = targetJob.getVariable(targetKey);
		if (source == null || target == null) {
			return false;
		}
		target.setMappedFrom(source);
		return true;
	}

	/** The user the jobs run as, unless a job has its own (see WorkflowJob.getUserManager). */
	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	/** Valid when every job is; every job is checked so that all messages are set. */
	public boolean isValid() {
		boolean valid = true;
		for (WorkflowJob job : jobs) {
			valid &= job.isValid();
		}
		return valid;
	}

	/** The whole bash script that runs the jobs in order. */
	public String generateScript() {
		return ScriptGenerator.generate(jobs);
	}

	/** The whole bash script that runs the given jobs in order (their mappings included). */
	public static String generateScript(List<? extends WorkflowJob> jobs) {
		return ScriptGenerator.generate(jobs);
	}
}
