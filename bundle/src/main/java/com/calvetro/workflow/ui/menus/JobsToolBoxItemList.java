package com.calvetro.workflow.ui.menus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A menu of the toolbox holding tools and nested lists in the order they are added. Items are kept
 * by reference, so a list that is filled after it was added shows its later items too.
 */
public class JobsToolBoxItemList extends JobsToolBoxItem {

	private final List<JobsToolBoxItem> items = new ArrayList<JobsToolBoxItem>();

	public JobsToolBoxItemList(String label) {
		super(label);
	}

	public void addItem(JobsToolBoxItem item) {
		items.add(item);
	}

	/** Adds the given items, e.g. the menus of another toolbox, after the ones already held. */
	public void addItems(Collection<? extends JobsToolBoxItem> newItems) {
		items.addAll(newItems);
	}

	public List<JobsToolBoxItem> getItems() {
		return items;
	}
}
