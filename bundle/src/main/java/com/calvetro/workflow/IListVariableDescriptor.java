package com.calvetro.workflow;

/** A descriptor whose value is a list, one item per line. */
public interface IListVariableDescriptor {

	void setCmdListMergeStrategy(CmdListMergeStrategy strategy);

	CmdListMergeStrategy getCmdListMergeStrategy();

	/** Separator between the items when the strategy is {@link CmdListMergeStrategy#Once}. */
	void setCmdListMergerSep(String sep);

	String getCmdListMergerSep();
}
