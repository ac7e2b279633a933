package com.calvetro.workflow;

import java.util.Collection;
import java.util.List;

import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Renders the option strings of a job. Each enabled variable with a command parameter and a set
 * value gives one piece " switch" + separator + value:
 * <ul>
 * <li>a check box without postfix gives the bare switch when checked and nothing otherwise; with a
 * postfix ("on_off", "T_F", ...) the word of its state follows the separator in both states;</li>
 * <li>the switch " " gives the value alone;</li>
 * <li>a list repeats the switch for each item, or with {@link CmdListMergeStrategy#Once} writes it
 * once followed by the items joined by the merger separator;</li>
 * <li>the value is a reference to the variable's bash variable (as$), or its literal value.</li>
 * </ul>
 * The result is "" or starts and ends with a space.
 */
class OptionRenderer {

	private OptionRenderer() {
	}

	static String render(Collection<JobVariable> vars, String subProgName, String keyPrefix, boolean as$) {
		StringBuilder sb = new StringBuilder();
		for (JobVariable var : vars) {
			VariableDescriptor d = var.getDescriptor();
			String param = d.getCommandParamater();
			if (param == null || !var.isEnabled()) {
				continue;
			}
			if (keyPrefix != null) {
				if (!d.getKey().startsWith(keyPrefix)) {
					continue;
				}
			} else if (subProgName == null ? d.getSubProgName() != null : !subProgName.equals(d.getSubProgName())) {
				continue;
			}
			// A mapped variable is filled when the script runs, so its reference counts while it is empty here.
			if (var.isEmpty() && (!as$ || var.getMappedFrom() == null)) {
				continue;
			}
			String piece = piece(var, param, d.getCommandParamaterSep(), as$);
			if (piece != null) {
				sb.append(' ').append(piece);
			}
		}
		return sb.length() == 0 ? "" : sb.append(' ').toString();
	}

	private static String piece(JobVariable var, String param, String sep, boolean as$) {
		VariableDescriptor d = var.getDescriptor();
		boolean valueOnly = param.trim().isEmpty();
		if (d instanceof CheckedVariableDescriptor) {
			boolean checked = "true".equals(var.getValue().trim());
			String word = ((CheckedVariableDescriptor) d).getPostfixWord(checked);
			if (word == null) {
				return checked ? param : null;
			}
			return word.isEmpty() ? null : param + sep + word;
		}
		if (var.isList()) {
			return listPiece(var, param, sep, valueOnly, as$);
		}
		String value = as$ ? var.$() : literal(var.getValue().trim());
		return valueOnly ? value : param + sep + value;
	}

	private static String listPiece(JobVariable var, String param, String sep, boolean valueOnly, boolean as$) {
		IListVariableDescriptor list = (IListVariableDescriptor) var.getDescriptor();
		List<String> items = var.getItems();
		StringBuilder sb = new StringBuilder();
		if (list.getCmdListMergeStrategy() == CmdListMergeStrategy.Once) {
			String mergeSep = list.getCmdListMergerSep();
			String joined;
			if (as$ && " ".equals(mergeSep)) {
				joined = var.$();
			} else if (as$) {
				joined = "\"$(IFS='" + mergeSep + "'; echo \"" + "${" + var.getBashVarName() + "[*]}\")\"";
			} else {
				StringBuilder j = new StringBuilder();
				for (String item : items) {
					j.append(j.length() == 0 ? "" : mergeSep).append(literal(item));
				}
				joined = j.toString();
			}
			return valueOnly ? joined : param + sep + joined;
		}
		if (var.getMappedFrom() != null && as$) {
			return valueOnly ? var.$() : param + sep + var.$();
		}
		for (int i = 0; i < items.size(); i++) {
			String value = as$ ? var.$(String.valueOf(i)) : literal(items.get(i));
			sb.append(i == 0 ? "" : " ").append(valueOnly ? value : param + sep + value);
		}
		return sb.toString();
	}

	/** The value as one bash word: unchanged when it holds only safe characters, else single-quoted. */
	static String literal(String value) {
		if (value.matches("[A-Za-z0-9_./:=+,@%^-]*")) {
			return value;
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
