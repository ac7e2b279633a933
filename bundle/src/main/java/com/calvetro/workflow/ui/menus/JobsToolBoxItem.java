package com.calvetro.workflow.ui.menus;

/**
 * An entry of a jobs toolbox: a nested list or a tool, shown under its label.
 */
public abstract class JobsToolBoxItem {

	protected String label;

	protected JobsToolBoxItem(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
