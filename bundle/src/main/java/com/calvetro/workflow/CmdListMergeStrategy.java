package com.calvetro.workflow;

/**
 * How a list variable reaches the command line. Without a strategy the switch is repeated for
 * every item; Once writes the switch a single time followed by all items joined by the list's
 * merger separator (e.g. -m 300 500).
 */
public enum CmdListMergeStrategy {
	Once
}
