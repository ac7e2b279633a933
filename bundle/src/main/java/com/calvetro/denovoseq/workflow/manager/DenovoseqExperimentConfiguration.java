/*
 * Adds nothing to SimpleWorkflowConfiguration; the constructor only hands the workflow manager to
 * the superclass.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

public class DenovoseqExperimentConfiguration extends SimpleWorkflowConfiguration {

	public DenovoseqExperimentConfiguration(IWorkflowManager workflowManager) {
		super(workflowManager);
		
	}
	
}
