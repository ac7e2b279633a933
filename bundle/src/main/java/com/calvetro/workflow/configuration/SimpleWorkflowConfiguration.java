package com.calvetro.workflow.configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.variables.JobVariable;

/**
 * The configuration of a pipeline whose workflow the manager makes from the template.
 */
public class SimpleWorkflowConfiguration implements IPipelineConfiguration {

	protected final IWorkflowManager workflowManager;
	private WorkflowTemplate template;
	private Workflow workflow;
	private final Map<WorkflowJob, String> filledFolders = new HashMap<WorkflowJob, String>();
	private final Map<String, String> fedValues = new HashMap<String, String>();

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

	/**
	 * Tells each job whose input is mapped from an Output variable that has a value already (one
	 * set by code while the pipeline is configured, e.g. the starter's modified configuration
	 * file) about that value through its notifyVarValueChanged, once per new value. Inputs mapped
	 * from other variables are only read when the script runs. Returns true when a job was told.
	 */
	public boolean feedMappedOutputs() {
		boolean fed = false;
		for (WorkflowTemplate.Mapping mapping : template.getMappings()) {
			JobVariable source = workflow.getJobById(mapping.fromTask).getVariable(mapping.fromVar);
			if (source.getDescriptor().getRole() != VariableRole.Output || source.isEmpty()) {
				continue;
			}
			String target = mapping.toTask + "." + mapping.toVar;
			if (!source.getValue().equals(fedValues.get(target))) {
				fedValues.put(target, source.getValue());
				workflow.getJobById(mapping.toTask).notifyVarValueChanged(mapping.toVar, source.getValue());
				fed = true;
			}
		}
		return fed;
	}
}
