/*
 * Registers the template workflows this module offers and binds two pipeline starter classes to
 * their configuration and wizard classes. initCatalog first places the catalog's manager in the
 * helper's static field, then builds workflows in a fixed order. That order is four preprocessing
 * variants, then BLAST and BESST scaffolding, then one round per preprocessing module set. Each
 * round adds seven assembly or gap-closing workflows with false and seven with true.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.shared.InputProcessingWorkflowConfiguration;
import com.calvetro.shared.MappingPipelineConfiguration;
import com.calvetro.shared.jobs.MappingPipelineStarter;
import com.calvetro.shared.jobs.PreprocessingPipelineStarter;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.wizards.MappingOnlyWorkflowWizard;
import com.calvetro.workflow.wizards.PrepreprocessOnlyWorkflowWizard;

/**
 * Create all available workflows 
 */
public class DenovoseqWorkflowCatalog extends WorkflowCatalog {
	
	@Override
	protected void initCatalog() {

		// This is a static field, so it must be set before any create call below. The manager from
		// the most recently initialised catalog is the one the helper holds.
		DenovoseqPipelinesCreatorHelper.manager = workflowManager;

		addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_CP(false));
		addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_CP(true));
		addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_T(false));
		addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_T(true));
		
		// There are two module sets, so the loop runs twice. That gives 2 × 14 = 28 workflows,
		// which with the six added earlier makes 34 templates.
		String[][] pmms = {DenovoseqPipelinesCreatorHelper.PrePocessingModules_CP, DenovoseqPipelinesCreatorHelper.PrePocessingModules_T} ;
		Integer[] mapers = {5, 1, 3, 4, 2};
		addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createBlastWorkfflow());
		addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createScaffoldingBESSTWorkfflow());
		
			// Each pass adds seven workflows with false, then may swap the module set, then adds
			// the same seven builders with true.
			for( String[] pairMP: pmms  ){
					
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblyOases(pairMP,  false));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblySoapDeNovoTrans(pairMP,  false));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblySoapDeNovo(pairMP,  false));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblyVelvet(pairMP,  false));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblySpades(pairMP,  false));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblyCanu(pairMP,  false));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_GapCloser(pairMP,  false));
					
					// Dont use complex preprocessing for paired only 
					if( pairMP == DenovoseqPipelinesCreatorHelper.PrePocessingModules_CP ) pairMP = DenovoseqPipelinesCreatorHelper.PrePocessingModules_P;
					
					// In the CP pass, pairMP now refers to the P set, because the == check
					// compares the array reference taken from the same static field. Reassigning
					// the loop variable does not change pmms, and the T pass keeps T for both
					// rounds.
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblyOases(pairMP,  true));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblySoapDeNovoTrans(pairMP,  true));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblySoapDeNovo(pairMP,  true));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblyVelvet(pairMP,  true));
					
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblySpades(pairMP,  true));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_AssemblyCanu(pairMP,  true));
					addtemplateWorkflow(DenovoseqPipelinesCreatorHelper.createWorkflow_Preprocessing_GapCloser(pairMP,  true));
				}
	}
	
	@Override
	protected void setConfigurationImlp() {
		// Each entry ties a starter job class to its configuration class and its wizard class.
		addConfigurationImlp(MappingPipelineStarter.class, MappingPipelineConfiguration.class, MappingOnlyWorkflowWizard.class);
		addConfigurationImlp(PreprocessingPipelineStarter.class, InputProcessingWorkflowConfiguration.class, PrepreprocessOnlyWorkflowWizard.class);

	}
	
}
