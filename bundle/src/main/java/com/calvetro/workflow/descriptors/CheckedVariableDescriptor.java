package com.calvetro.workflow.descriptors;

/**
 * A check box; its value is "true" or "false". Without a postfix a checked box writes its bare
 * switch and an unchecked one nothing. A postfix "on_off" names the words for the checked and the
 * unchecked state: the switch, the separator and the word are then written in both states, e.g.
 * --gff3=on / --gff3=off.
 */
public class CheckedVariableDescriptor extends VariableDescriptor {

	public static final String true_false = "true_false";

	private String commandPostfix;

	public CheckedVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Checked, role);
	}

	public void setDefaultValue(boolean value) {
		setDefaultValue(String.valueOf(value));
	}

	public void setCommandPostfix(String postfix) {
		this.commandPostfix = postfix;
	}

	public String getCommandPostfix() {
		return commandPostfix;
	}

	/** The word written for the state, or null when no postfix is set. */
	public String getPostfixWord(boolean checked) {
		if (commandPostfix == null || commandPostfix.isEmpty()) {
			return null;
		}
		int sep = commandPostfix.indexOf('_');
		if (sep < 0) {
			return checked ? commandPostfix : "";
		}
		return checked ? commandPostfix.substring(0, sep) : commandPostfix.substring(sep + 1);
	}
}
