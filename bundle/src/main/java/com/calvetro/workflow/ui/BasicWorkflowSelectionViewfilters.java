package com.calvetro.workflow.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * Filters on the tags of the templates' metadata. Each filters group holds the tags a template
 * must have and the tags it must not have; a template passes when it passes every group. Each
 * check box is labelled with its tag: checking it moves the tag to the required set, unchecking
 * it to the excluded set. The read-layout and preprocessing-tools filters are given here; a
 * subclass arranges the filters in {@link #addCommonsFilters(Group)}.
 */
public class BasicWorkflowSelectionViewfilters extends WorkflowSelectionViewfilters {

	static final String FILTERS_GROUP_READ_LAYOUT_KEY = "FILTERS_GROUP_READ_LAYOUT_KEY";
	static final String FILTERS_GROUP_PREPROCESSING_KEY = "FILTERS_GROUP_PREPROCESSING_KEY";

	/** The tags of the preprocessing tools a pipeline runs (their names in the jobs catalog). */
	static final String[] PREPROCESSING_TOOLS = { "CUTADAPT", "PRINSEQ", "Trimmomatic" };

	/** The tags a template must have and must not have. */
	public static class FiltersGroup {
		public final Set<String> hasTags = new HashSet<String>();
		public final Set<String> doesNotContainsTags = new HashSet<String>();

		public FiltersGroup(BasicWorkflowSelectionViewfilters filters) {
		}

		/** True when tags hold every required tag and no excluded one. */
		public boolean accept(List<String> tags) {
			if (!tags.containsAll(hasTags)) {
				return false;
			}
			for (String tag : doesNotContainsTags) {
				if (tags.contains(tag)) {
					return false;
				}
			}
			return true;
		}
	}

	/** The filters groups by key. */
	protected final Map<String, FiltersGroup> filtersGroups = new LinkedHashMap<String, FiltersGroup>();

	/** The check boxes of the filters. */
	protected final List<Button> selectedBtns = new ArrayList<Button>();

	private Runnable listener;

	@Override
	public void createFilters(Composite parent, Runnable listener) {
		this.listener = listener;
		Group filterGroup = new Group(parent, SWT.NONE);
		filterGroup.setText("Filters");
		filterGroup.setLayout(new FillLayout());
		addCommonsFilters(filterGroup);
	}

	/** Puts the read-layout and preprocessing-tools filters side by side. */
	protected void addCommonsFilters(Group filterGroup) {
		Composite row = new Composite(filterGroup, SWT.NONE);
		row.setLayout(new RowLayout(SWT.HORIZONTAL));
		addReadLayoutFilter(row);
		addBlank(row);
		addPreprocessingToolsFilter(row);
	}

	/** Single-end / paired-end reads. */
	protected void addReadLayoutFilter(Composite row) {
		addTagsFilter(row, FILTERS_GROUP_READ_LAYOUT_KEY, "Read Layout",
				new String[] { WorkflowTemplate.TAG_SINGLE_END, WorkflowTemplate.TAG_PAIRED_END });
	}

	/** The preprocessing tools the pipeline runs. */
	protected void addPreprocessingToolsFilter(Composite row) {
		addTagsFilter(row, FILTERS_GROUP_PREPROCESSING_KEY, "Preprocessing Tools", PREPROCESSING_TOOLS);
	}

	/** An empty cell between two filters. */
	protected void addBlank(Composite row) {
		new Label(row, SWT.NONE);
	}

	/** Runs the listener given to createFilters. */
	protected void notifyListner() {
		if (listener != null) {
			listener.run();
		}
	}

	private void addTagsFilter(Composite row, final String key, String title, String[] tags) {
		filtersGroups.put(key, new FiltersGroup(this));
		Group group = new Group(row, SWT.NONE);
		group.setLayout(new RowLayout(SWT.VERTICAL));
		group.setText(title);
		for (String tag : tags) {
			Button button = new Button(group, SWT.CHECK);
			button.setText(tag);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button source = (Button) e.widget;
					setTag(key, source.getText(), source.getSelection());
				}
			});
			selectedBtns.add(button);
		}
	}

	/** Checked: the tag becomes required in the group; unchecked: excluded. */
	void setTag(String key, String tag, boolean checked) {
		FiltersGroup group = filtersGroups.get(key);
		if (checked) {
			group.hasTags.add(tag);
			group.doesNotContainsTags.remove(tag);
		} else {
			group.hasTags.remove(tag);
			group.doesNotContainsTags.add(tag);
		}
		notifyListner();
	}

	@Override
	public boolean select(WorkflowTemplate template) {
		for (FiltersGroup group : filtersGroups.values()) {
			if (!group.accept(template.getMetadata().getTags())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void addSelectionTableViewerColumns(TableViewer tableViewer) {
	}

	@Override
	public String getColumnText(WorkflowTemplate wf, int colId) {
		return null;
	}
}
