package com.calvetro.workflow.descriptors;

import java.math.BigDecimal;

/** A decimal number. */
public class DoubleVariableDescriptor extends VariableDescriptor {

	public DoubleVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Double, role);
	}

	/** Stored in plain notation, so 0.0001 stays "0.0001" rather than "1.0E-4". */
	public void setDefaultValue(double value) {
		setDefaultValue(BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
	}
}
