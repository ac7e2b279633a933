package com.calvetro.workflow.manager;

import javax.inject.Inject;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * The workflow manager of an application, made by injection from the catalogs in the context. It
 * fills the jobs catalog first, because the templates look up their task names in it, then gives
 * the workflow catalog this manager and fills it.
 */
public class WorkflowManager implements IWorkflowManager {

	private final JobsCatalog jobsCatalog;
	private final WorkflowCatalog workflowCatalog;
	private final PipelinesCreatorHelper pipelinesCreatorHelper;

	@Inject
	public WorkflowManager(JobsCatalog jobsCatalog, WorkflowCatalog workflowCatalog,
			PipelinesCreatorHelper pipelinesCreatorHelper) {
		this.jobsCatalog = jobsCatalog;
		this.workflowCatalog = workflowCatalog;
		this.pipelinesCreatorHelper = pipelinesCreatorHelper;
		jobsCatalog.initCatalog();
		workflowCatalog.workflowManager = this;
		workflowCatalog.initCatalog();
		workflowCatalog.setConfigurationImlp();
	}

	@Override
	public JobsCatalog getJobsCatalog() {
		return jobsCatalog;
	}

	@Override
	public WorkflowCatalog getWorkflowCatalog() {
		return workflowCatalog;
	}

	@Override
	public Workflow createWorkflow(WorkflowTemplate template) {
		return pipelinesCreatorHelper.createWorkflow(template);
	}

	@Override
	public IPipelineConfiguration createConfiguration(WorkflowTemplate template) {
		String starterClass = jobsCatalog.getItem(template.getStarterTask()).getClassName();
		Class<?> configurationClass = workflowCatalog.getConfigurationClass(starterClass);
		SimpleWorkflowConfiguration configuration;
		if (configurationClass == null) {
			configuration = new SimpleWorkflowConfiguration(this);
		} else {
			try {
				configuration = (SimpleWorkflowConfiguration) configurationClass.getConstructor(IWorkflowManager.class)
						.newInstance(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + configurationClass.getName(), e);
			}
		}
		configuration.setTemplate(template);
		return configuration;
	}
}
