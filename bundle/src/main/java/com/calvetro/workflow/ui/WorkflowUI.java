package com.calvetro.workflow.ui;

import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Opens the workflow views.
 */
public class WorkflowUI {

	public static final String JOBS_VIEW_ID = "com.calvetro.workflow.ui.JobsView";

	/**
	 * Shows the jobs view of the window, creating it from its descriptor when the window has none
	 * yet. The view shows the JobsToolBox held in the application context.
	 */
	public static MPart OpenJobsMainView(EPartService partService, EModelService modelService, MWindow window,
			String iconURI) {
		List<MPart> parts = modelService.findElements(window, JOBS_VIEW_ID, MPart.class, null);
		MPart part = parts.isEmpty() ? partService.createPart(JOBS_VIEW_ID) : parts.get(0);
		part.setIconURI(iconURI);
		partService.showPart(part, EPartService.PartState.ACTIVATE);
		return part;
	}
}
