package com.calvetro.workflow.configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * The configuration of a pipeline whose workflow the manager makes from the template.
 */
public class SimpleWorkflowConfiguration implements IPipelineConfiguration {

	protected final IWorkflowManager workflowManager;
	private WorkflowTemplate template;
	private Workflow workflow;
	private final Map<WorkflowJob, String> filledFolders = new HashMap<WorkflowJob, String>();

	public SimpleWorkflowConfiguration(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

	/** Takes the template and makes a new workflow from it. */
	public void setTemplate(WorkflowTemplate template) {
		this.template = template;
		this.workflow = workflowManager.createWorkflow(template);
	}

	@Override
	public WorkflowTemplate getTemplate() {
		return template;
	}

	@Override
	public Workflow getWorkflow() {
		return workflow;
	}

	@Override
	public WorkflowJob getStarter() {
		return workflow.getAllJobs().get(0);
	}

	/**
	 * Gives every later job without an output folder its own folder inside the starter's: the
	 * job's place in the workflow and its bash prefix, e.g. "/run/2_process_result". A folder given
	 * this way follows the starter's on the next call; one the user gave stays. Nothing changes
	 * while the starter has no output folder.
	 */
	public void fillOutputFolders() {
		String folder = getStarter().getValue(WorkflowJob.JOB_OUTPUT_FOLDER);
		if (folder.isEmpty()) {
			return;
		}
		List<WorkflowJob> jobs = workflow.getAllJobs();
		for (int i = 1; i < jobs.size(); i++) {
			WorkflowJob job = jobs.get(i);
			String value = job.getValue(WorkflowJob.JOB_OUTPUT_FOLDER);
			if (value.isEmpty() || value.equals(filledFolders.get(job))) {
				String jobFolder = folder + "/" + i + "_" + job.getBashPrefix();
				job.setValue(WorkflowJob.JOB_OUTPUT_FOLDER, jobFolder);
				filledFolders.put(job, jobFolder);
			}
		}
	}
}
