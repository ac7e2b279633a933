/*
 * A JFace action titled with TITLE. When the workbench injects an EPartService into its @Execute
 * method, it creates a new part from DeNovoSeqUI's input configuration view id and shows it
 * activated.
 */
package com.calvetro.denovoseq.actions;

import com.calvetro.denovoseq.DeNovoSeqUI;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;

public class InputConfigurationAction extends Action {
	public final static String TITLE="Show Input Configuration File";

	public InputConfigurationAction() {
		super();
		setText(TITLE);
		setToolTipText(TITLE);
	}

	@Execute
	public void run(
			EPartService partService) {
		MPart part = partService.createPart (DeNovoSeqUI.INPUT_CONFIGURATION_VIEW_ID);
		partService.showPart (part, EPartService.PartState.ACTIVATE);
	}

	

	

}
