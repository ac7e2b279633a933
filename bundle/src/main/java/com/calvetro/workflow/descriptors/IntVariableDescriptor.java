package com.calvetro.workflow.descriptors;

/** A whole number, optionally bounded; validation rejects values outside the bounds. */
public class IntVariableDescriptor extends VariableDescriptor {

	private double minValue = Double.NaN;
	private double maxValue = Double.NaN;

	public IntVariableDescriptor(String key, VariableRole role) {
		this(key, VariableType.Int, role);
	}

	protected IntVariableDescriptor(String key, VariableType type, VariableRole role) {
		super(key, type, role);
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	/** NaN when not set. */
	public double getMinValue() {
		return minValue;
	}

	/** NaN when not set. */
	public double getMaxValue() {
		return maxValue;
	}
}
