/*
 * OSGi component registered as an e4 context function for the IWorkflowManager key. When that key
 * is requested, compute creates the job and workflow catalogs and puts them in the context. It
 * then injects a PipelinesCreatorHelper and a WorkflowManager from the same context, stores them,
 * and returns the manager. The order matters, because each injected object can only receive what
 * is already set in the context.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.manager.PipelinesCreatorHelper;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.ui.WorkflowSelectionViewfilters;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectorFactory;
import org.osgi.service.component.annotations.Component;

@Component(service = IContextFunction.class, property = "service.context.key=com.calvetro.workflow.manager.IWorkflowManager")
public class WorkflowManagerCreationFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		JobsCatalog jobCatalog = new DenovoseqJobCatalog(DenovoseqJobCatalog.class.getClassLoader());
		context.set(JobsCatalog.class, jobCatalog);
		
		WorkflowCatalog workflowCatalog = new DenovoseqWorkflowCatalog();
		context.set(WorkflowCatalog.class, workflowCatalog);
		
		PipelinesCreatorHelper  pipelinesCreatorHelper = 
				ContextInjectionFactory.make(PipelinesCreatorHelper.class, context);
		context.set(PipelinesCreatorHelper.class,  pipelinesCreatorHelper);
		
		// This is created after the catalogs and helper are stored, so its injection can resolve
		// them from this context.
		IWorkflowManager workflowManager =
				ContextInjectionFactory.make(WorkflowManager.class, context);
		context.set(IWorkflowManager.class,  workflowManager);
		
		// This binding is global to the default injector. From then on, any injected
		// WorkflowSelectionViewfilters receives a DeNovoSeqFilters, and each compute call adds the
		// binding again.
		InjectorFactory.getDefault().addBinding(WorkflowSelectionViewfilters.class).implementedBy(DeNovoSeqFilters.class);
		return 	workflowManager;
	}
	
}
