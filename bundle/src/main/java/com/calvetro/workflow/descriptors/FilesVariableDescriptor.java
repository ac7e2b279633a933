package com.calvetro.workflow.descriptors;

/** A list of remote files, one path per line. */
public class FilesVariableDescriptor extends ListVariableDescriptor {

	public FilesVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Files, role);
	}
}
