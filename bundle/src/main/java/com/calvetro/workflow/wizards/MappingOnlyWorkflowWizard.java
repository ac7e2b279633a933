package com.calvetro.workflow.wizards;

import org.eclipse.jface.wizard.Wizard;

import com.calvetro.workflow.configuration.IPipelineConfiguration;

/**
 * Wizard linked to the preprocessing and mapping pipelines: it finishes when the configured workflow is valid.
 */
public class MappingOnlyWorkflowWizard extends Wizard {

	private final IPipelineConfiguration configuration;

	public MappingOnlyWorkflowWizard(IPipelineConfiguration configuration) {
		this.configuration = configuration;
		setWindowTitle(configuration.getTemplate().getMetadata().getName());
	}

	@Override
	public boolean performFinish() {
		return configuration.getWorkflow().isValid();
	}
}
