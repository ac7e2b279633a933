package com.calvetro.workflow.descriptors;

/** A single remote file (a path on the user's FTP account). */
public class FileVariableDescriptor extends VariableDescriptor {

	public FileVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.File, role);
	}
}
