package com.calvetro.workflow.configuration;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * A pipeline being configured: the template it comes from and the workflow made from it.
 */
public interface IPipelineConfiguration {

	WorkflowTemplate getTemplate();

	Workflow getWorkflow();

	/** The workflow's first job, its starter. */
	WorkflowJob getStarter();
}
