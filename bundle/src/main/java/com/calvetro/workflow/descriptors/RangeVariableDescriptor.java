package com.calvetro.workflow.descriptors;

/** A whole number between a minimum and a maximum. */
public class RangeVariableDescriptor extends IntVariableDescriptor {

	public RangeVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Range, role);
	}
}
