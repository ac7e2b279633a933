package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;

/**
 * Base of the list descriptors (Files, FileList, Strings): the value holds one item per line. On
 * the command line the switch is repeated for each item unless the merge strategy is
 * {@link CmdListMergeStrategy#Once}, which writes the switch once followed by the items joined by
 * the merger separator.
 */
public abstract class ListVariableDescriptor extends VariableDescriptor implements IListVariableDescriptor {

	private CmdListMergeStrategy cmdListMergeStrategy;
	private String cmdListMergerSep = " ";

	protected ListVariableDescriptor(String key, VariableType type, VariableRole role) {
		super(key, type, role);
	}

	@Override
	public void setCmdListMergeStrategy(CmdListMergeStrategy strategy) {
		this.cmdListMergeStrategy = strategy;
	}

	@Override
	public CmdListMergeStrategy getCmdListMergeStrategy() {
		return cmdListMergeStrategy;
	}

	@Override
	public void setCmdListMergerSep(String sep) {
		this.cmdListMergerSep = sep;
	}

	@Override
	public String getCmdListMergerSep() {
		return cmdListMergerSep;
	}
}
