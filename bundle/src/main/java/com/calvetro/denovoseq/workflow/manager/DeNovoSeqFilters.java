/*
 * Builds the filter row of a workflow selection view: read layout, preprocessing tools and an
 * assembler data group of two check boxes, separated by blanks. Ticking or unticking a box moves
 * its label between the hasTags and doesNotContainsTags sets of the group stored under
 * FILTERS_GROUP_ASSEMBLY_PROTOCOL_KEY, then calls notifyListner. The group must be registered
 * before any box event, since the listener looks it up by key. No table columns are added, and
 * column text is null.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.BasicWorkflowSelectionViewfilters;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

@Creatable
public class DeNovoSeqFilters extends BasicWorkflowSelectionViewfilters {
	final static String FILTERS_GROUP_ASSEMBLY_PROTOCOL_KEY = "FILTERS_GROUP_ASSEMBLY_PROTOCOL_KEY";
	final static String ASSEMBLER_OASES = "Oases";

	@Override
	protected void addCommonsFilters(Group filterGroup) {
		// Horizontal row layout with fill and justify, so the filter groups share the width
		// evenly.
		final Composite row = new Composite(filterGroup, SWT.NONE);
		final RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.fill = true;
		rowLayout.justify = true;
		rowLayout.marginHeight = 5;
		rowLayout.marginWidth = 5;
		row.setLayout(rowLayout);

		// The call order sets the left-to-right order of the filters.
		this.addReadLayoutFilter(row);
		this.addBlank(row);
		this.addPreprocessingToolsFilter(row);
		this.addBlank(row);
		this.addASSEMBLERProtocolFilter(row);
		this.addBlank(row);
	}

	@Override
	public void addSelectionTableViewerColumns(TableViewer tableViewer) {

	}

	@Override
	public String getColumnText(WorkflowTemplate wf, int colId) {
		return null;
	}

	private void addASSEMBLERProtocolFilter(Composite row) {
		// Registered before the buttons exist so that every listener lookup finds it; a repeat
		// call would replace the earlier group.
		filtersGroups.put(FILTERS_GROUP_ASSEMBLY_PROTOCOL_KEY, new FiltersGroup(this));
		final Group assemblerDataGroup = new Group(row, SWT.NONE);
		assemblerDataGroup.setLayout(new RowLayout(SWT.VERTICAL));
		assemblerDataGroup.setText("Assembler Data");
		final SelectionListener selectionListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The tag is the button label, so ticking "Genomes" adds "Genomes" to hasTags and
				// removes it from doesNotContainsTags.
				final Button source = (Button) e.widget;
				final String tag = source.getText();
				if (source.getSelection()) {
					filtersGroups.get(FILTERS_GROUP_ASSEMBLY_PROTOCOL_KEY).hasTags.add(tag);
					filtersGroups.get(FILTERS_GROUP_ASSEMBLY_PROTOCOL_KEY).doesNotContainsTags
							.remove(tag);
				} else {
					// Unticking excludes the tag rather than clearing it: after tick then untick,
					// "Genomes" is only in doesNotContainsTags.
					filtersGroups.get(FILTERS_GROUP_ASSEMBLY_PROTOCOL_KEY).hasTags.remove(tag);
					filtersGroups.get(FILTERS_GROUP_ASSEMBLY_PROTOCOL_KEY).doesNotContainsTags
							.add(tag);
				}
				notifyListner();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {

			}
		};
		// Both boxes start unticked, so neither tag is placed in either set here.
		Button button1Step = new Button(assemblerDataGroup, SWT.CHECK);
		button1Step.setText("Transcriptome");
		button1Step.setSelection(false);
		button1Step.addSelectionListener(selectionListener);
		selectedBtns.add(button1Step);

		button1Step = new Button(assemblerDataGroup, SWT.CHECK);
		button1Step.setText("Genomes");
		button1Step.setSelection(false);
		button1Step.addSelectionListener(selectionListener);
		selectedBtns.add(button1Step);
	}
}
