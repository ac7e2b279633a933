package com.calvetro.workflow.descriptors;

/**
 * A list of remote files that may be paired: one "read1,read2" line per pair in paired mode, one
 * path per line otherwise.
 */
public class FileListVariableDescriptor extends ListVariableDescriptor {

	public FileListVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.FileList, role);
	}
}
