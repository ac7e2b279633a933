package com.calvetro.workflow.variables;

import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * One variable of a job, built from its descriptor. Its Java value (getValue) is the stored
 * string: a path, the selected option value, "true"/"false" for a check box, list items one per
 * line. In the generated script each variable is a bash variable named
 * {@link #getBashVarName()} (list types are bash arrays); {@link #$()} is a reference to it.
 * <p>
 * A variable can be mapped to another one (in the same job or another job of a workflow): it then
 * reads the source's bash variable at run time, and its Java value is the source's; a value set
 * on it is ignored while it is mapped.
 */
public class JobVariable {

	protected final VariableDescriptor descriptor;
	protected final WorkflowJob job;
	private String value;
	private boolean enabled = true;
	private String externalErrMsg;
	private String validationMsg;
	private JobVariable mappedFrom;
	private final List<VariablesRule> sourceRules = new ArrayList<VariablesRule>();
	private final List<VariablesRule> targetRules = new ArrayList<VariablesRule>();

	public JobVariable(VariableDescriptor descriptor, WorkflowJob job) {
		this.descriptor = descriptor;
		this.job = job;
	}

	/** The variable class for the descriptor's type. */
	public static JobVariable create(VariableDescriptor descriptor, WorkflowJob job) {
		switch (descriptor.getType()) {
		case File:
			return new FileVariable(descriptor, job);
		case Folder:
			return new FolderVariable(descriptor, job);
		case Files:
			return new FilesVariable(descriptor, job);
		case FileList:
			return new FileListVariable(descriptor, job);
		case Strings:
			return new StringsVariable(descriptor, job);
		default:
			return new JobVariable(descriptor, job);
		}
	}

	public VariableDescriptor getDescriptor() {
		return descriptor;
	}

	public String getKey() {
		return descriptor.getKey();
	}

	public WorkflowJob getJob() {
		return job;
	}

	/**
	 * The source's value for a mapped variable, else the stored value, else the descriptor's
	 * default; null when there is none of these.
	 */
	public String getValue() {
		if (mappedFrom != null) {
			return mappedFrom.getValue();
		}
		if (value != null) {
			return value;
		}
		String def = descriptor.getDefaultValue();
		return def == null || def.isEmpty() ? null : def;
	}

	/**
	 * Stores the value, clears the external error message and applies the rules that have this
	 * variable as source. It does not call the job's notifyVarValueChanged.
	 */
	public void setValue(String value) {
		this.value = value;
		this.externalErrMsg = null;
		for (VariablesRule rule : sourceRules) {
			rule.getTarget().updateEnabled();
		}
	}

	/** True when the value (own, mapped or default) is null or empty. */
	public boolean isEmpty() {
		String v = getValue();
		return v == null || v.trim().isEmpty();
	}

	/** Marks the variable with an error shown to the user; cleared by the next setValue. */
	public void setExternalErrMsg(String msg) {
		this.externalErrMsg = msg;
	}

	public String getExternalErrMsg() {
		return externalErrMsg;
	}

	/** The external error message, else the message of the last validation, else null. */
	public String getErrMsg() {
		return externalErrMsg != null ? externalErrMsg : validationMsg;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Makes this variable read the source, at run time and in Java; null ends the mapping. */
	public void setMappedFrom(JobVariable source) {
		this.mappedFrom = source;
	}

	public JobVariable getMappedFrom() {
		return mappedFrom;
	}

	public boolean isList() {
		return descriptor.isList();
	}

	/** The items of a list value (its non-blank lines, trimmed); a scalar gives its value alone. */
	public List<String> getItems() {
		List<String> items = new ArrayList<String>();
		String v = getValue();
		if (v == null) {
			return items;
		}
		if (!isList()) {
			items.add(v);
			return items;
		}
		for (String line : v.split("\n")) {
			if (!line.trim().isEmpty()) {
				items.add(line.trim());
			}
		}
		return items;
	}

	/**
	 * Name of the bash variable (or array) that holds this variable in the script: the job's bash
	 * prefix, "_", and the key with every character that is not a letter, digit or "_" replaced
	 * by "_".
	 */
	public String getBashVarName() {
		return job.getBashPrefix() + "_" + descriptor.getKey().replaceAll("[^A-Za-z0-9_]", "_");
	}

	/** A bash reference to the value: ${NAME}, or ${NAME[@]} (all items) for a list. */
	public String $() {
		return isList() ? "${" + getBashVarName() + "[@]}" : "${" + getBashVarName() + "}";
	}

	/** A bash reference to one item: ${NAME[index]}; the index may be a bash expression such as $_i. */
	public String $(String index) {
		return "${" + getBashVarName() + "[" + index + "]}";
	}

	/** Called by the rule's constructor. */
	public void addSourceRule(VariablesRule rule) {
		sourceRules.add(rule);
	}

	/** Called by the rule's constructor. */
	public void addTargetRule(VariablesRule rule) {
		targetRules.add(rule);
	}

	public List<VariablesRule> getTargetRules() {
		return targetRules;
	}

	/**
	 * Enabled while any rule targeting this variable holds; disabled while none holds and one of
	 * them applies the inverse; unchanged otherwise.
	 */
	public void updateEnabled() {
		if (targetRules.isEmpty()) {
			return;
		}
		boolean inverse = false;
		for (VariablesRule rule : targetRules) {
			if (rule.holds()) {
				enabled = true;
				return;
			}
			inverse |= rule.isApplyInverse();
		}
		if (inverse) {
			enabled = false;
		}
	}

	/**
	 * Checks the value and remembers the message (see getErrMsg). A disabled variable is always
	 * valid. Otherwise it fails on an external error message, a required variable without value
	 * (a mapped one counts as set), a number that does not parse or lies outside its bounds, and a
	 * file name holding a path separator or blank.
	 */
	public boolean validate() {
		validationMsg = check();
		return validationMsg == null && (externalErrMsg == null || !enabled);
	}

	/** Sets the message of the last validation; null clears it. */
	public void setValidationMsg(String msg) {
		this.validationMsg = msg;
	}

	protected String check() {
		if (!enabled) {
			return null;
		}
		if (descriptor instanceof SelectionListVariableDescriptor) {
			// an option whose value is "" is still a choice
			SelectionListVariableDescriptor d = (SelectionListVariableDescriptor) descriptor;
			boolean chosen = value != null || mappedFrom != null || d.getDefaultIndexValue() >= 0
					&& d.getDefaultIndexValue() < d.getOptions().size() || !isEmpty();
			return chosen || !descriptor.isRequired ? null : descriptor.getVariableName() + " is required";
		}
		if (isEmpty()) {
			return descriptor.isRequired && mappedFrom == null ? descriptor.getVariableName() + " is required" : null;
		}
		String v = getValue().trim();
		if (descriptor instanceof IntVariableDescriptor) {
			IntVariableDescriptor d = (IntVariableDescriptor) descriptor;
			double n;
			try {
				n = Long.parseLong(v);
			} catch (NumberFormatException e) {
				return descriptor.getVariableName() + " must be a whole number";
			}
			if (!Double.isNaN(d.getMinValue()) && n < d.getMinValue()
					|| !Double.isNaN(d.getMaxValue()) && n > d.getMaxValue()) {
				return descriptor.getVariableName() + " is out of range";
			}
		} else if (descriptor instanceof DoubleVariableDescriptor) {
			try {
				Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return descriptor.getVariableName() + " must be a number";
			}
		} else if (descriptor.isFileName() && descriptor.getType() == VariableType.String && !v.matches("[^/\\\\\\s]+")) {
			return descriptor.getVariableName() + " must be a file name";
		}
		return null;
	}

	/**
	 * The bash statement that declares this variable in the script: NAME="value", or
	 * NAME=("item" ...) for a list. Paths (File, Files, FileList, Folder) are paths on the user's
	 * FTP account, whose root is the user's home on the server: a path starting with "/" gets
	 * ${HOME} in front. A mapped variable copies its source at run time.
	 */
	public String toBashDeclaration() {
		String name = getBashVarName();
		if (mappedFrom != null) {
			return mappedDeclaration(name, mappedFrom);
		}
		if (isList()) {
			StringBuilder sb = new StringBuilder(name).append("=(");
			boolean first = true;
			for (String item : getItems()) {
				sb.append(first ? "" : " ").append(quote(toServerValue(item)));
				first = false;
			}
			return sb.append(")\n").toString();
		}
		String v = getValue();
		return name + "=" + quote(v == null ? "" : toServerValue(v)) + "\n";
	}

	private String mappedDeclaration(String name, JobVariable src) {
		String srcName = src.getBashVarName();
		if (!isList()) {
			return name + "=\"${" + srcName + "}\"\n";
		}
		if (!src.isList()) {
			return name + "=(\"${" + srcName + "}\")\n";
		}
		if (src instanceof FileListVariable && !(this instanceof FileListVariable)) {
			// a plain list fed from a paired list gets every file of every pair
			return name + "=(); for _x in \"${" + srcName + "[@]}\"; do IFS=, read -ra _p <<< \"$_x\"; " + name
					+ "+=(\"${_p[@]}\"); done\n";
		}
		return name + "=(\"${" + srcName + "[@]}\")\n";
	}

	/** The value as the server sees it; overridden by the path variables. */
	protected String toServerValue(String v) {
		return v;
	}

	/** "${HOME}" before a path that starts with "/". */
	public static String serverPath(String path) {
		return path.startsWith("/") ? "${HOME}" + path : path;
	}

	/**
	 * Double-quotes v for bash: references in it (${HOME}, the pair references written into
	 * configuration files) expand at run time; "\\", "\"" and "`" are escaped.
	 */
	protected static String quote(String v) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\\' || c == '"' || c == '`') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append('"').toString();
	}
}
