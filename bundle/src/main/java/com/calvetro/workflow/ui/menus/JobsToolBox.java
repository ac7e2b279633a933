package com.calvetro.workflow.ui.menus;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree of tools shown by the jobs view: named top-level menus in the order they are added.
 */
public class JobsToolBox {

	public List<JobsToolBoxItemList> items = new ArrayList<JobsToolBoxItemList>();
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addItem(JobsToolBoxItemList item) {
		items.add(item);
	}
}
