package com.calvetro.workflow.ui;

import jakarta.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItem;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

/**
 * The jobs view (part descriptor {@link WorkflowUI#JOBS_VIEW_ID}): on the left the JobsToolBox of
 * the application context as a tree of its menus and tools; choosing a tool creates its job (the
 * job class's public no-arg constructor) and shows the job's form on the right.
 */
public class JobsView {

	@Inject
	private IEclipseContext context;

	private Tree tree;
	private ScrolledComposite formArea;
	private JobForm form;

	@PostConstruct
	public void createView(Composite parent) {
		parent.setLayout(new FillLayout());
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		tree = new Tree(sash, SWT.SINGLE | SWT.BORDER);
		formArea = new ScrolledComposite(sash, SWT.V_SCROLL | SWT.H_SCROLL);
		formArea.setExpandHorizontal(true);
		formArea.setExpandVertical(true);
		formArea.addListener(SWT.Resize, e -> fitForm());
		sash.setWeights(new int[] { 2, 5 });
		Label hint = new Label(formArea, SWT.WRAP);
		hint.setText("Choose a tool on the left.");
		formArea.setContent(hint);

		JobsToolBox toolBox = context.get(JobsToolBox.class);
		if (toolBox != null) {
			for (JobsToolBoxItemList menu : toolBox.items) {
				fill(new TreeItem(tree, SWT.NONE), menu);
			}
		}
		tree.addListener(SWT.Selection, e -> {
			Object data = e.item == null ? null : e.item.getData();
			if (data instanceof JobsToolBoxJobItemTool) {
				showTool((JobsToolBoxJobItemTool) data);
			}
		});
	}

	private static void fill(TreeItem treeItem, JobsToolBoxItem item) {
		treeItem.setText(item.getLabel());
		treeItem.setData(item);
		if (item instanceof JobsToolBoxItemList) {
			for (JobsToolBoxItem child : ((JobsToolBoxItemList) item).getItems()) {
				fill(new TreeItem(treeItem, SWT.NONE), child);
			}
			treeItem.setExpanded(true);
		}
	}

	/** Creates the tool's job and shows its form in place of the previous one. */
	public void showTool(JobsToolBoxJobItemTool tool) {
		WorkflowJob job;
		try {
			job = (WorkflowJob) tool.getJobClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException ex) {
			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			MessageDialog.openError(tree.getShell(), tool.getLabel(), "The tool cannot be opened: " + cause);
			return;
		}
		Control old = formArea.getContent();
		form = new JobForm(formArea, job, context);
		formArea.setContent(form.getControl());
		if (old != null) {
			old.dispose();
		}
		fitForm();
	}

	/** The form of the chosen tool, null before a tool is chosen. */
	public JobForm getForm() {
		return form;
	}

	private void fitForm() {
		Control content = formArea.getContent();
		if (content != null) {
			int width = formArea.getClientArea().width;
			formArea.setMinSize(content.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT));
		}
	}
}
