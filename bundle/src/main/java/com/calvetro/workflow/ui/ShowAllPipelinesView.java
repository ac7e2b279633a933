package com.calvetro.workflow.ui;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Shows the all-pipelines view, creating it from its descriptor when it is not open.
 */
public class ShowAllPipelinesView {

	@Execute
	public void execute(EPartService partService) {
		MPart part = partService.findPart(AllPipelinesView.ID);
		if (part == null) {
			part = partService.createPart(AllPipelinesView.ID);
		}
		partService.showPart(part, EPartService.PartState.ACTIVATE);
	}
}
