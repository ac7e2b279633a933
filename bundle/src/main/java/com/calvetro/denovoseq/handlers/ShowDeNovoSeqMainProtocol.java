/*
 * On execution, builds the de novo job toolbox from the job catalog, stores it in the application
 * context and opens the jobs main view in the active window with the bundle's 16x16 icon.
 */
package com.calvetro.denovoseq.handlers;

import com.calvetro.commons.IGproApp;
import com.calvetro.denovoseq.Activator;
import com.calvetro.denovoseq.workflow.manager.DenovoseqJobCatalog;
import com.calvetro.workflow.ui.WorkflowUI;
import com.calvetro.workflow.ui.menus.JobsToolBox;

import javax.inject.Named;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class ShowDeNovoSeqMainProtocol {

	@Execute
	public void showView(EPartService partService, EModelService eModelService, @Active MWindow window,
			MApplication application, @Optional @Named("com.calvetro.workflow.ui.command.show.JobsView.ToolboxId") String toolBoxId) {

		JobsToolBox toolBox = DenovoseqJobCatalog.createDenovoseqMainViewToolbox();
		// Set under the JobsToolBox class key before the view opens, replacing any toolbox stored
		// earlier under that key in the application context.
		application.getContext().set(JobsToolBox.class, toolBox);

		WorkflowUI.OpenJobsMainView(partService, eModelService, window,
				IGproApp.getIconURI(Activator.BUNDLE_ID, "icons/16x16.png"));

	}

}
