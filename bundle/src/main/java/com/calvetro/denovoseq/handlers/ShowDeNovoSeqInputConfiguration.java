/*
 * On execution, creates a new part from the input configuration descriptor ID and shows it
 * activated through the Eclipse part service.
 */
package com.calvetro.denovoseq.handlers;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class ShowDeNovoSeqInputConfiguration {

	@Execute
	public void showView(EPartService partService) {

		MPart part = partService.createPart("com.calvetro.denovoseq.InputConfiguration");
		partService.showPart(part, EPartService.PartState.ACTIVATE);

	}

}
