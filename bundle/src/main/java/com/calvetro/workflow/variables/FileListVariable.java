package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * A list of remote files that may be paired. Paired, the value holds one "read1,read2" line per
 * pair; in the script it is a bash array with one "read1,read2" item per pair (paths on the
 * server), which the FileList batchers split into ${_inputFile1} and ${_inputFile2}.
 * <p>
 * {@link #$(String)} with a "col,row" index (col 0 = read1, 1 = read2, row = pair number) gives
 * ${NAME[row]%%,*} for read1 and ${NAME[row]#*,} for read2: plain parameter expansions that bash
 * resolves at run time, also through "eval echo" of a config line. Any other index gives
 * ${NAME[index]}.
 */
public class FileListVariable extends JobVariable {

	private boolean isPairedFiles;

	public FileListVariable(VariableDescriptor descriptor, WorkflowJob job) {
		super(descriptor, job);
		isPairedFiles = descriptor.isPairedByDefault();
	}

	public void setIsPairedFiles(boolean isPairedFiles) {
		this.isPairedFiles = isPairedFiles;
	}

	public boolean isPairedFiles() {
		return isPairedFiles;
	}

	@Override
	public String $(String index) {
		String[] colRow = index.split(",");
		if (colRow.length == 2 && colRow[0].trim().matches("[01]")) {
			String item = "${" + getBashVarName() + "[" + colRow[1].trim() + "]";
			return "0".equals(colRow[0].trim()) ? item + "%%,*}" : item + "#*,}";
		}
		return super.$(index);
	}

	/** In paired mode every line must name two files separated by a comma. */
	@Override
	protected String check() {
		String msg = super.check();
		if (msg == null && isEnabled() && isPairedFiles && getMappedFrom() == null) {
			for (String item : getItems()) {
				if (item.split(",").length != 2) {
					return getDescriptor().getVariableName() + ": each line must hold two files, read1,read2";
				}
			}
		}
		return msg;
	}

	@Override
	protected String toServerValue(String v) {
		StringBuilder sb = new StringBuilder();
		for (String part : v.split(",", -1)) {
			sb.append(sb.length() == 0 ? "" : ",").append(serverPath(part.trim()));
		}
		return sb.toString();
	}
}
