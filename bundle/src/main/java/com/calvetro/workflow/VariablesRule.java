package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

/**
 * Enables a target variable while a condition on a source variable holds. Constructing a rule
 * registers it on both variables and applies it at once; it is applied again whenever the source's
 * value changes. With the trailing flag true (the default of the 4-argument form) the target is
 * disabled while no rule of the target holds; with false a rule only ever enables. When several
 * rules share a target, the target is enabled while any of them holds.
 */
public class VariablesRule {

	public enum Condition {
		/** The source's value equals the rule's value (a SelectionList option value). */
		EqualTo,
		/** The source is a checked Checked variable. */
		True,
		/** The source is not checked (unset counts as not checked). */
		False
	}

	public enum Action {
		Enable
	}

	private final JobVariable source;
	private final JobVariable target;
	private final Condition condition;
	private final Action action;
	private final String value;
	private final boolean applyInverse;

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action) {
		this(source, target, condition, action, null, true);
	}

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action,
			boolean applyInverse) {
		this(source, target, condition, action, null, applyInverse);
	}

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, String value,
			boolean applyInverse) {
		this.source = source;
		this.target = target;
		this.condition = condition;
		this.action = action;
		this.value = value;
		this.applyInverse = applyInverse;
		source.addSourceRule(this);
		target.addTargetRule(this);
		target.updateEnabled();
	}

	/** Whether the condition holds for the source's current value. */
	public boolean holds() {
		String current = source.getValue();
		switch (condition) {
		case EqualTo:
			return value != null && value.equals(current);
		case True:
			return "true".equals(current);
		case False:
			return !"true".equals(current);
		default:
			return false;
		}
	}

	public JobVariable getSource() {
		return source;
	}

	public JobVariable getTarget() {
		return target;
	}

	public Condition getCondition() {
		return condition;
	}

	public Action getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}

	public boolean isApplyInverse() {
		return applyInverse;
	}
}
