package com.calvetro.workflow.manager;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * Holds an application's jobs catalog and workflow catalog, and makes workflows from templates.
 */
public interface IWorkflowManager {

	JobsCatalog getJobsCatalog();

	WorkflowCatalog getWorkflowCatalog();

	/** A new workflow from the template (see PipelinesCreatorHelper.createWorkflow). */
	Workflow createWorkflow(WorkflowTemplate template);

	/**
	 * The configuration of a new workflow from the template: of the configuration class linked to
	 * the template's starter (WorkflowCatalog.addConfigurationImlp), else a SimpleWorkflowConfiguration.
	 */
	IPipelineConfiguration createConfiguration(WorkflowTemplate template);
}
