package com.calvetro.workflow.descriptors;

/** A remote folder (a path on the user's FTP account). */
public class FolderVariableDescriptor extends VariableDescriptor {

	public FolderVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Folder, role);
	}
}
