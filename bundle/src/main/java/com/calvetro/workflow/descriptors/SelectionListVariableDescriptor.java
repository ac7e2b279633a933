package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among option values. Each option has a label shown to the user, a value that is
 * stored and reaches the command line, and a description. A default index selects an option
 * for a new variable; without one nothing is selected.
 */
public class SelectionListVariableDescriptor extends VariableDescriptor {

	private final List<String[]> options = new ArrayList<String[]>();
	private int defaultIndexValue = -1;

	public SelectionListVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.SelectionList, role);
	}

	/** An option whose label is its value. */
	public void addOptionValue(String value) {
		addOptionValue(value, value, value);
	}

	public void addOptionValue(String label, String value, String description) {
		options.add(new String[] { label, value, description });
	}

	/** Each entry: label, value, description. */
	public List<String[]> getOptions() {
		return options;
	}

	public void setDefaultIndexValue(int index) {
		this.defaultIndexValue = index;
	}

	public int getDefaultIndexValue() {
		return defaultIndexValue;
	}

	/** The value of the default option, else the default value. */
	@Override
	public String getDefaultValue() {
		if (defaultIndexValue >= 0 && defaultIndexValue < options.size()) {
			return options.get(defaultIndexValue)[1];
		}
		return super.getDefaultValue();
	}
}
