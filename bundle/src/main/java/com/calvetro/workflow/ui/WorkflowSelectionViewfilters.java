package com.calvetro.workflow.ui;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * The filter panel of the workflow selection view and the extra columns of its table. The
 * application binds its own subclass to this type for injection.
 */
public abstract class WorkflowSelectionViewfilters {

	/** Builds the filter controls in parent; listener runs after every change of a filter. */
	public abstract void createFilters(Composite parent, Runnable listener);

	/** True when the template passes the filters as they are set. */
	public abstract boolean select(WorkflowTemplate template);

	/** Adds columns after the view's own (name, description). */
	public abstract void addSelectionTableViewerColumns(TableViewer tableViewer);

	/** The text of an added column; colId counts the added columns from 0. Null shows nothing. */
	public abstract String getColumnText(WorkflowTemplate wf, int colId);
}
