package com.calvetro.workflow.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * The workflow templates an application offers, in the order they are registered, and the
 * configuration class and wizard linked to each starter job class. The workflow manager sets
 * {@link #workflowManager}, then calls {@link #initCatalog()} and {@link #setConfigurationImlp()}.
 */
public abstract class WorkflowCatalog {

	protected IWorkflowManager workflowManager;

	private final List<WorkflowTemplate> templates = new ArrayList<WorkflowTemplate>();
	private final Map<Class<?>, Class<?>[]> configurationImpls = new LinkedHashMap<Class<?>, Class<?>[]>();

	/** Registers the templates with {@link #addtemplateWorkflow}. */
	protected abstract void initCatalog();

	/** Links starter job classes to configurations with {@link #addConfigurationImlp}. */
	protected abstract void setConfigurationImlp();

	protected void addtemplateWorkflow(WorkflowTemplate template) {
		templates.add(template);
	}

	/** Workflows whose starter is of class starterJob are configured with configuration and wizard. */
	protected void addConfigurationImlp(Class<?> starterJob, Class<?> configuration, Class<?> wizard) {
		configurationImpls.put(starterJob, new Class<?>[] { configuration, wizard });
	}

	/** The templates in registration order. */
	public List<WorkflowTemplate> getTemplates() {
		return templates;
	}

	/** The template with the id, or null. */
	public WorkflowTemplate getTemplate(String templateId) {
		for (WorkflowTemplate template : templates) {
			if (template.getTemplateId().equals(templateId)) {
				return template;
			}
		}
		return null;
	}

	/** The configuration class linked to the starter job class, or null. */
	public Class<?> getConfigurationClass(String starterClassName) {
		Class<?>[] impl = getImpl(starterClassName);
		return impl == null ? null : impl[0];
	}

	/** The wizard class linked to the starter job class, or null. */
	public Class<?> getWizardClass(String starterClassName) {
		Class<?>[] impl = getImpl(starterClassName);
		return impl == null ? null : impl[1];
	}

	private Class<?>[] getImpl(String starterClassName) {
		for (Map.Entry<Class<?>, Class<?>[]> entry : configurationImpls.entrySet()) {
			if (entry.getKey().getName().equals(starterClassName)) {
				return entry.getValue();
			}
		}
		return null;
	}
}
