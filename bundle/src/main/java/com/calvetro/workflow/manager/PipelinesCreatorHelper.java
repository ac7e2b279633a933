package com.calvetro.workflow.manager;

import javax.inject.Inject;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * Makes a workflow from a template: its jobs come from the jobs catalog.
 */
public class PipelinesCreatorHelper {

	private final JobsCatalog jobsCatalog;

	@Inject
	public PipelinesCreatorHelper(JobsCatalog jobsCatalog) {
		this.jobsCatalog = jobsCatalog;
	}

	/**
	 * A new workflow named after the template's default name: the starter's job (made with the
	 * template's paired flag) and then each task's job, in order, each the parent's child; every
	 * mapped input reads its mapped output; the custom values are set last.
	 */
	public Workflow createWorkflow(WorkflowTemplate template) {
		Workflow workflow = new Workflow(template.getDefaultWorkflowName());
		workflow.addJob(jobsCatalog.createJob(template.getStarterTask(), template.getStarterPaired()));
		for (String task : template.getTasks()) {
			workflow.addJob(jobsCatalog.createJob(task, null));
		}
		for (WorkflowTemplate.Mapping mapping : template.getMappings()) {
			WorkflowJob source = workflow.getJobById(mapping.fromTask);
			WorkflowJob target = workflow.getJobById(mapping.toTask);
			if (!workflow.addMapping(source, mapping.fromVar, target, mapping.toVar)) {
				throw new IllegalStateException("Template " + template.getTemplateId() + ": no variable for mapping "
						+ mapping.fromTask + "." + mapping.fromVar + " -> " + mapping.toTask + "." + mapping.toVar);
			}
		}
		for (String[] custom : template.getCustomVariableValues()) {
			workflow.getJobById(custom[0]).setValue(custom[1], custom[2]);
		}
		return workflow;
	}
}
