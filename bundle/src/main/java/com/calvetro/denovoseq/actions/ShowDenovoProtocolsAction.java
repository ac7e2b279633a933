/*
 * Builds a JFace action whose text and tooltip are both set from TITLE.
 */
package com.calvetro.denovoseq.actions;

import org.eclipse.jface.action.Action;

public class ShowDenovoProtocolsAction extends Action  {

	public ShowDenovoProtocolsAction() {
		super();
		setText(TITLE);
		setToolTipText(TITLE);
	}
	final public static String TITLE="DeNovo Protocols";
	
	public void dispose() {

	}

	@Override
	public void run() {


	}


}
