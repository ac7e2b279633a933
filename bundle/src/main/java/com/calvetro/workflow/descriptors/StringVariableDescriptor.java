/*
 * A single free-text variable whose type is always VariableType.String.
 */
package com.calvetro.workflow.descriptors;

/** A free text value. */
public class StringVariableDescriptor extends VariableDescriptor {

	public StringVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.String, role);
	}
}
