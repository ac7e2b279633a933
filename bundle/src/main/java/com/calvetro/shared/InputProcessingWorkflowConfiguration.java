/*
 * Binds a SimpleWorkflowConfiguration to the given workflow manager, adding no state or behaviour
 * of its own.
 */
package com.calvetro.shared;

import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * Configuration of the preprocessing-only pipelines (starter PreprocessingPipelineStarter).
 */
public class InputProcessingWorkflowConfiguration extends SimpleWorkflowConfiguration {

	public InputProcessingWorkflowConfiguration(IWorkflowManager workflowManager) {
		super(workflowManager);
	}
}
