package com.calvetro.workflow.descriptors;

/** A list of text values, one per line. */
public class StringsVariableDescriptor extends ListVariableDescriptor {

	public StringsVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Strings, role);
	}
}
