package com.calvetro.workflow.ui;

import jakarta.annotation.PostConstruct;
import javax.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.executer.ScriptRunner;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.variables.JobVariable;

/**
 * The all-pipelines view (part descriptor {@link #ID}): the filters and the table of the workflow
 * catalog's templates (name, description and the filters' columns), narrowed by the filters.
 * Choosing a template makes its workflow and shows the starter's form and the form of each task,
 * in order. Run gives the later jobs without an output folder a folder inside the starter's, and
 * when every job is valid, uploads one script for the whole workflow into the starter's output
 * folder and starts it there.
 */
public class AllPipelinesView {

	public static final String ID = "com.calvetro.workflow.ui.AllPipelinesView";

	private static final int OWN_COLUMNS = 2;

	private final IWorkflowManager workflowManager;

	// Injected after the constructor, so the manager's creation function has bound the
	// application's filters class by then.
	@Inject
	private WorkflowSelectionViewfilters filters;

	@Inject
	private IEclipseContext context;

	private TableViewer viewer;
	private ScrolledComposite pipelineArea;
	private SimpleWorkflowConfiguration configuration;
	private final List<JobForm> forms = new ArrayList<JobForm>();
	private boolean refreshing;
	private boolean refreshScheduled;
	private Label runMessage;

	@Inject
	public AllPipelinesView(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

	@PostConstruct
	public void createView(Composite parent) {
		parent.setLayout(new FillLayout());
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		Composite top = new Composite(sash, SWT.NONE);
		top.setLayout(new GridLayout(1, false));
		filters.createFilters(top, () -> viewer.refresh());
		createTable(top);
		pipelineArea = new ScrolledComposite(sash, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		pipelineArea.setExpandHorizontal(true);
		pipelineArea.setExpandVertical(true);
		pipelineArea.addListener(SWT.Resize, e -> fitContent());
		Label hint = new Label(pipelineArea, SWT.WRAP);
		hint.setText("Choose a pipeline above.");
		pipelineArea.setContent(hint);
		sash.setWeights(new int[] { 3, 2 });
	}

	private void createTable(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addColumn("Name", 320);
		addColumn("Description", 480);
		filters.addSelectionTableViewerColumns(viewer);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new TemplateLabelProvider());
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer v, Object parentElement, Object element) {
				return filters.select((WorkflowTemplate) element);
			}
		});
		viewer.setInput(workflowManager.getWorkflowCatalog().getTemplates());
		viewer.addSelectionChangedListener(e -> {
			Object chosen = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (chosen != null) {
				showPipeline((WorkflowTemplate) chosen);
			}
		});
	}

	private void addColumn(String title, int width) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
	}

	private class TemplateLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			WorkflowTemplate template = (WorkflowTemplate) element;
			if (columnIndex == 0) {
				return template.getMetadata().getName();
			}
			if (columnIndex == 1) {
				return template.getMetadata().getDesc();
			}
			String text = filters.getColumnText(template, columnIndex - OWN_COLUMNS);
			return text == null ? "" : text;
		}
	}

	/** Makes the template's workflow and shows its forms in place of the previous ones. */
	public void showPipeline(WorkflowTemplate template) {
		configuration = (SimpleWorkflowConfiguration) workflowManager.createConfiguration(template);
		Control old = pipelineArea.getContent();
		forms.clear();
		Composite body = new Composite(pipelineArea, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		createHeader(body, template);
		List<WorkflowJob> jobs = configuration.getWorkflow().getAllJobs();
		for (int i = 0; i < jobs.size(); i++) {
			Group box = new Group(body, SWT.NONE);
			box.setText(i == 0 ? "Pipeline input" : "Task " + i + ": " + jobs.get(i).getFriendlyName());
			box.setLayout(new FillLayout());
			box.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			addForm(box, jobs.get(i));
		}
		pipelineArea.setContent(body);
		if (old != null) {
			old.dispose();
		}
		fitContent();
	}

	private void createHeader(Composite body, WorkflowTemplate template) {
		Label name = new Label(body, SWT.NONE);
		name.setText(template.getMetadata().getName().replace("&", "&&")); // a lone "&" marks a mnemonic
		FontData data = name.getFont().getFontData()[0];
		name.setFont(new Font(body.getDisplay(), data.getName(), data.getHeight() + 4, SWT.BOLD));
		Label desc = new Label(body, SWT.WRAP);
		desc.setText(template.getMetadata().getDesc() + "\nThe pipeline runs in the output folder of its input; "
				+ "a task without an output folder gets its own folder inside it.");
		desc.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Composite row = new Composite(body, SWT.NONE);
		row.setLayout(new GridLayout(2, false));
		row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Button run = new Button(row, SWT.PUSH);
		run.setText("Run Pipeline");
		run.addListener(SWT.Selection, e -> run());
		runMessage = new Label(row, SWT.WRAP);
		runMessage.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	/**
	 * The job's form with its own Run row (its last control) hidden, since the job runs as part of
	 * the pipeline. A change in one form can change other jobs (mapped inputs, values set by a
	 * starter), so after any form showed its job again, the outputs set meanwhile are fed to the
	 * jobs mapped to them and every form shows its job again.
	 */
	private void addForm(Composite box, WorkflowJob job) {
		Composite holder = new Composite(box, SWT.NONE);
		holder.setLayout(new FillLayout());
		JobForm form = new JobForm(holder, job, context);
		Control[] children = form.getControl().getChildren();
		Control runRow = children[children.length - 1];
		((GridData) runRow.getLayoutData()).exclude = true;
		runRow.setVisible(false);
		forms.add(form);
		// The form tells a change by a resize event on its parent, which also comes while the
		// view lays out; the refresh runs after that, and its own layout starts no other one.
		holder.addListener(SWT.Resize, e -> {
			if (!refreshing && !refreshScheduled) {
				refreshScheduled = true;
				holder.getDisplay().asyncExec(() -> {
					refreshScheduled = false;
					if (!holder.isDisposed()) {
						refreshForms();
					}
				});
			}
		});
	}

	private void refreshForms() {
		refreshing = true;
		try {
			configuration.feedMappedOutputs();
			for (JobForm form : forms) {
				form.refresh();
			}
			fitContent();
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Runs the pipeline when every job is valid: one script for all jobs, in order, uploaded into
	 * the starter's output folder and started there. Otherwise the forms show what is missing.
	 */
	public void run() {
		Workflow workflow = configuration.getWorkflow();
		configuration.feedMappedOutputs();
		configuration.fillOutputFolders();
		if (!workflow.isValid()) {
			StringBuilder msg = new StringBuilder("Not run. Please check:");
			for (WorkflowJob job : workflow.getAllJobs()) {
				for (JobVariable var : job.getVariables()) {
					if (var.getErrMsg() != null) {
						msg.append("\n").append(job.getFriendlyName()).append(": ").append(var.getErrMsg());
					}
				}
			}
			showRunMessage(msg.toString(), true);
			refreshForms();
			return;
		}
		String folder = configuration.getStarter().getValue(WorkflowJob.JOB_OUTPUT_FOLDER);
		try {
			String script = ScriptRunner.run(context, folder, configuration.getTemplate().getDefaultWorkflowName(),
					workflow.generateScript());
			String msg = configuration.getTemplate().getMetadata().getName().replace("&", "&&") + " is running on the server in the folder "
					+ folder + ": script " + script + ", output in " + ScriptRunner.logName(script)
					+ ", progress in each task folder's " + Tracking.TRACK_FILE_NAME + ".";
			showRunMessage(msg, false);
			MessageDialog.openInformation(pipelineArea.getShell(), "Pipeline started", msg);
		} catch (Exception ex) {
			showRunMessage("Not run: " + ex.getMessage(), true);
			MessageDialog.openError(pipelineArea.getShell(), "Pipeline not started", String.valueOf(ex.getMessage()));
		}
		refreshForms();
	}

	private void showRunMessage(String msg, boolean error) {
		runMessage.setText(msg);
		runMessage.setForeground(error ? runMessage.getDisplay().getSystemColor(SWT.COLOR_RED) : null);
		runMessage.getParent().layout(true, true);
		fitContent();
	}

	private void fitContent() {
		Control content = pipelineArea.getContent();
		if (content != null && !content.isDisposed()) {
			int width = pipelineArea.getClientArea().width;
			pipelineArea.setMinSize(content.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT, true));
		}
	}
}
