package com.calvetro.shared;

import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * Configuration of the preprocessing and mapping pipelines (starter MappingPipelineStarter).
 */
public class MappingPipelineConfiguration extends SimpleWorkflowConfiguration {

	public MappingPipelineConfiguration(IWorkflowManager workflowManager) {
		super(workflowManager);
	}
}
