package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a job type: id, display name, description, reference and the ordered
 * variable descriptors. A descriptor added with the key "auto" gets a unique key ("auto_1",
 * "auto_2", ...); one added with a key already present replaces the earlier one in its place.
 */
public class JobDescriptor {

	private final String id;
	private final String name;
	private String desc = "";
	private String ref = "";
	private int autoCounter;
	private final List<VariableDescriptor> variables = new ArrayList<VariableDescriptor>();

	public JobDescriptor(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public void addVariable(VariableDescriptor var) {
		if (VariableDescriptor.AUTO_KEY.equals(var.getKey())) {
			var.setKey(VariableDescriptor.AUTO_KEY + "_" + (++autoCounter));
		}
		for (int i = 0; i < variables.size(); i++) {
			if (variables.get(i).getKey().equals(var.getKey())) {
				variables.set(i, var);
				return;
			}
		}
		variables.add(var);
	}

	/** The descriptors in the order they were added. */
	public List<VariableDescriptor> getVariables() {
		return variables;
	}

	public VariableDescriptor getVariable(String key) {
		for (VariableDescriptor var : variables) {
			if (var.getKey().equals(key)) {
				return var;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	/** Literature reference; may hold an HTML link. */
	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getRef() {
		return ref;
	}
}
