/*
 * Builds an editing form for one job from the job's variable descriptors and keeps the widgets and
 * the job in step in both directions. Widget events and drops of text dragged from the FTP viewer
 * go through changed, which passes the value to the job, validates it and calls refresh. refresh
 * then writes every variable's value, enabled state and error back into its Field, with the
 * updating flag set so that these programmatic writes are not reported as user changes. After each
 * refresh or run message, relayout fires a Resize event on the form's parent; the pipeline view
 * listens for that event to refresh its other forms.
 */
package com.calvetro.workflow.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.ScriptRunner;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * The form of a job, built from its descriptors: name, description and reference, then the Input
 * and the Option variables, each role split by the variables' groups, one field per visible
 * variable, and the Run button. Every change (typing, choosing, dropping from the FTP viewer) goes
 * through the job's notifyVarValueChanged; then all fields show the variables' values, enabled
 * states (rules) and error messages again. Output variables and Internal ones that are not
 * required are set by code and get no field.
 */
public class JobForm {

	/** Prefix of the remote paths the FTP viewer drags; several paths are joined by '|'. */
	public static final String PROTOCOL_FTP = "ftp:";

	private final WorkflowJob job;
	private final IEclipseContext context;
	private final Composite body;
	private final List<Field> fields = new ArrayList<Field>();
	private Label runMessage;
	/**
	 * Set only while refresh writes values into widgets; changed returns at once while it is true,
	 * so a Modify or Selection event raised by show does not loop back into the job.
	 */
	private boolean updating;

	public JobForm(Composite parent, WorkflowJob job, IEclipseContext context) {
		this.job = job;
		this.context = context;
		body = new Composite(parent, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		createHeader();
		createSection("Input", VariableRole.Input);
		createSection("Options", VariableRole.Option);
		// The Run row has to stay the last child of body: the pipeline view hides the last child,
		// treating it as this row, when it embeds the form.
		createRun();
		// The first refresh fills the fields with the job's current values and errors, so the form
		// does not open empty.
		refresh();
	}

	public Composite getControl() {
		return body;
	}

	public WorkflowJob getJob() {
		return job;
	}

	private void createHeader() {
		Label name = new Label(body, SWT.NONE);
		name.setText(job.getFriendlyName());
		FontData data = name.getFont().getFontData()[0];
		name.setFont(new Font(body.getDisplay(), data.getName(), data.getHeight() + 4, SWT.BOLD));
		String desc = job.getJobDesc().getDesc();
		if (desc != null && !desc.isEmpty()) {
			Label descLabel = new Label(body, SWT.WRAP);
			descLabel.setText(desc);
			descLabel.setLayoutData(wrapData());
		}
		String ref = job.getJobDesc().getRef();
		if (ref != null && !ref.isEmpty()) {
			Link refLink = new Link(body, SWT.WRAP);
			refLink.setText("Reference: " + ref);
			refLink.setLayoutData(wrapData());
			refLink.addListener(SWT.Selection, JobForm::openLink);
		}
	}

	/** The variables shown for the role: Input also holds the required Internal variables. */
	private boolean shownIn(VariableDescriptor d, VariableRole role) {
		if (!d.isGUIVisible()) {
			return false;
		}
		if (role == VariableRole.Input) {
			// && binds tighter than ||, so this means an Input variable, or an Internal variable
			// that is required.
			return d.getRole() == VariableRole.Input || d.getRole() == VariableRole.Internal && d.isRequired;
		}
		return d.getRole() == role;
	}

	/** One section per role: the variables without a group first, then one box per group. */
	private void createSection(String title, VariableRole role) {
		Map<String, List<JobVariable>> groups = new LinkedHashMap<String, List<JobVariable>>();
		// The null key is put first so the LinkedHashMap keeps ungrouped variables at the top of
		// the section; named groups then follow in the order their first variable appears.
		groups.put(null, new ArrayList<JobVariable>());
		for (JobVariable var : job.getVariables()) {
			if (shownIn(var.getDescriptor(), role)) {
				groups.computeIfAbsent(var.getDescriptor().getVariableGroup(), g -> new ArrayList<JobVariable>()).add(var);
			}
		}
		// When no variable of this role is shown, no section box is made, so a job with no options
		// gets no empty Options frame.
		if (groups.values().stream().allMatch(List::isEmpty)) {
			return;
		}
		Group section = new Group(body, SWT.NONE);
		section.setText(title);
		section.setLayout(new GridLayout(1, false));
		section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for (Map.Entry<String, List<JobVariable>> group : groups.entrySet()) {
			if (group.getValue().isEmpty()) {
				continue;
			}
			Composite parent = section;
			if (group.getKey() != null) {
				Group box = new Group(section, SWT.NONE);
				box.setText(group.getKey());
				parent = box;
			}
			// Ungrouped variables get a plain composite of their own, while a named group's box
			// holds the grid itself; either way the grid has three columns, which matches the
			// three controls createField adds per variable (label, value cell, actions).
			Composite grid = parent == section ? new Composite(section, SWT.NONE) : parent;
			grid.setLayout(new GridLayout(3, false));
			grid.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			for (JobVariable var : group.getValue()) {
				createField(grid, var);
			}
		}
	}

	private void createField(Composite grid, JobVariable var) {
		VariableDescriptor d = var.getDescriptor();
		Label label = new Label(grid, SWT.WRAP);
		label.setText(d.getVariableName() + (d.isRequired ? " *" : ""));
		GridData labelData = new GridData(SWT.FILL, SWT.TOP, false, false);
		labelData.widthHint = 220;
		label.setLayoutData(labelData);
		Composite cell = new Composite(grid, SWT.NONE);
		GridLayout cellLayout = new GridLayout(1, false);
		cellLayout.marginWidth = 0;
		cellLayout.marginHeight = 0;
		cell.setLayout(cellLayout);
		cell.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Field field = createWidget(cell, var);
		// The widget constructors set only control, so the label and error label are attached
		// here, before refresh reads them.
		field.label = label;
		field.error = new Label(cell, SWT.WRAP);
		field.error.setForeground(body.getDisplay().getSystemColor(SWT.COLOR_RED));
		field.error.setLayoutData(wrapData());
		if (d.getHelpMsg() != null && !d.getHelpMsg().isEmpty()) {
			Link help = new Link(cell, SWT.WRAP);
			help.setText(d.getHelpMsg());
			help.setForeground(body.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			help.setLayoutData(wrapData());
			help.addListener(SWT.Selection, JobForm::openLink);
		}
		// The actions composite is always created, even with no custom actions, so that every row
		// fills the third grid column and the rows stay aligned.
		Composite actions = new Composite(grid, SWT.NONE);
		actions.setLayout(new GridLayout(1, false));
		actions.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		for (VariableCustomAction action : d.getCustomActions()) {
			Button button = new Button(actions, SWT.PUSH);
			button.setText(action.getLabel());
			button.addListener(SWT.Selection, e -> runAction(action, var));
		}
		fields.add(field);
	}

	private Field createWidget(Composite cell, JobVariable var) {
		VariableDescriptor d = var.getDescriptor();
		// Internal variables are set by code, so their text, path and list widgets are read-only
		// or take no drops; check boxes and combos are created the same way for every role.
		boolean internal = d.getRole() == VariableRole.Internal;
		switch (d.getType()) {
		case Checked:
			return new CheckField(cell, var);
		case SelectionList:
			return new ComboField(cell, var);
		case Files:
		case FileList:
			return new ListField(cell, var, internal);
		case File:
		case Folder:
			return new PathField(cell, var, internal);
		default:
			return new TextField(cell, var, internal);
		}
	}

	private void createRun() {
		Composite row = new Composite(body, SWT.NONE);
		row.setLayout(new GridLayout(2, false));
		row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Button run = new Button(row, SWT.PUSH);
		run.setText("Run");
		run.addListener(SWT.Selection, e -> run());
		runMessage = new Label(row, SWT.WRAP);
		runMessage.setLayoutData(wrapData());
	}

	/**
	 * Runs the job on the server when it is valid: its script is uploaded into the output folder
	 * and started there. When it is not valid the fields show why and nothing runs.
	 */
	public void run() {
		if (!job.isValid()) {
			StringBuilder msg = new StringBuilder("Not run. Please check:");
			for (JobVariable var : job.getVariables()) {
				if (var.getErrMsg() != null) {
					msg.append("\n").append(var.getErrMsg());
				}
			}
			// refresh runs before the message is shown, so the fields' error labels have appeared
			// by the time the run message is laid out.
			refresh();
			showRunMessage(msg.toString(), true);
			return;
		}
		String folder = job.getValue(WorkflowJob.JOB_OUTPUT_FOLDER);
		try {
			// The script goes into the job's output folder and is named after the job descriptor's
			// ID; any failure from the upload or start lands in the catch, and String.valueOf
			// turns a null exception message into "null" for the dialog.
			String script = ScriptRunner.run(context, folder, job.getJobDescID(), job.generateScript());
			String msg = job.getFriendlyName() + " is running on the server in the folder " + folder + ": script " + script
					+ ", output in " + ScriptRunner.logName(script) + ", progress in " + Tracking.TRACK_FILE_NAME + ".";
			showRunMessage(msg, false);
			MessageDialog.openInformation(body.getShell(), "Job started", msg);
		} catch (Exception ex) {
			showRunMessage("Not run: " + ex.getMessage(), true);
			MessageDialog.openError(body.getShell(), "Job not started", String.valueOf(ex.getMessage()));
		}
		// Refresh after a run attempt of either outcome, so values and errors the job changed
		// while generating the script are shown.
		refresh();
	}

	private void showRunMessage(String msg, boolean error) {
		runMessage.setText(msg);
		runMessage.setForeground(error ? body.getDisplay().getSystemColor(SWT.COLOR_RED) : null);
		relayout();
	}

	private void runAction(VariableCustomAction action, JobVariable var) {
		try {
			action.run(var, context);
		} catch (RuntimeException ex) {
			// Only RuntimeException is caught; the form is refreshed afterwards whether or not the
			// action failed.
			MessageDialog.openError(body.getShell(), action.getLabel(), String.valueOf(ex.getMessage()));
		}
		refresh();
	}

	/** A value given by the user: through the job, then the form shows the job's state again. */
	private void changed(JobVariable var, String value) {
		if (updating) {
			return;
		}
		job.notifyVarValueChanged(var.getKey(), value);
		// The job sees the new value first (it can change other variables and rules), and only
		// then is this variable validated and every field redrawn.
		var.validate();
		// A new edit clears the previous run message, since it no longer describes the form's
		// state.
		runMessage.setText("");
		refresh();
	}

	/** Shows every variable's value, enabled state and error message. */
	public void refresh() {
		if (body.isDisposed()) {
			return;
		}
		updating = true;
		try {
			for (Field field : fields) {
				field.show(field.var.getValue());
				field.control.setEnabled(field.var.isEnabled());
				field.label.setEnabled(field.var.isEnabled());
				String err = field.var.getErrMsg();
				field.error.setText(err == null ? "" : err);
				((GridData) field.error.getLayoutData()).exclude = err == null;
				field.error.setVisible(err != null);
			}
		} finally {
			updating = false;
		}
		relayout();
	}

	private void relayout() {
		body.layout(true, true);
		Control parent = body.getParent();
		// The Resize event is the form's only signal to its container that its contents changed;
		// the pipeline view reacts to it by feeding mapped outputs and refreshing all forms.
		parent.notifyListeners(SWT.Resize, null);
	}

	/** The paths of a drop: the '|'-separated entries without their "ftp:" prefix. */
	public static List<String> droppedPaths(String data) {
		List<String> paths = new ArrayList<String>();
		for (String entry : data.split("\\|")) {
			String path = entry.trim();
			if (path.startsWith(PROTOCOL_FTP)) {
				path = path.substring(PROTOCOL_FTP.length());
			}
			if (!path.isEmpty()) {
				paths.add(path);
			}
		}
		return paths;
	}

	/** Opens the address of a clicked link in a new browser window; a link without one does nothing. */
	private static void openLink(Event event) {
		// A Link's selection event carries the clicked anchor's target in event.text; only targets
		// starting with "http" are opened, through RAP's UrlLauncher client service.
		if (event.text != null && event.text.startsWith("http")) {
			RWT.getClient().getService(UrlLauncher.class).openURL(event.text);
		}
	}

	private static GridData wrapData() {
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		// The width hint stops wrapping labels from asking for their full unwrapped width, so long
		// descriptions wrap and do not widen the grid.
		data.widthHint = 200;
		return data;
	}

	/** The widget of one variable. */
	private abstract class Field {
		final JobVariable var;
		Control control;
		Label label;
		Label error;

		Field(JobVariable var) {
			this.var = var;
		}

		/** Shows the value without reporting a change. */
		abstract void show(String value);

		/** Makes the control take the paths dragged from the FTP viewer. */
		void acceptDrops(Control target) {
			DropTarget dropTarget = new DropTarget(target, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
			dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
			dropTarget.addDropListener(new DropTargetAdapter() {
				@Override
				public void drop(DropTargetEvent event) {
					// Drops are ignored while a rule has disabled the variable, and when the
					// transferred data is not text.
					if (event.data instanceof String && var.isEnabled()) {
						dropped(droppedPaths((String) event.data));
					}
				}
			});
		}

		/**
		 * Does nothing by default; only PathField and ListField take dropped paths.
		 */
		void dropped(List<String> paths) {
		}
	}

	private class TextField extends Field {
		final Text text;

		TextField(Composite cell, JobVariable var, boolean readOnly) {
			super(var);
			VariableDescriptor d = var.getDescriptor();
			// Strings variables get a multi-line box 60 pixels high; every other type gets a
			// single line.
			boolean multi = d.getType() == VariableType.Strings;
			text = new Text(cell, SWT.BORDER | (multi ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE) | (readOnly ? SWT.READ_ONLY : 0));
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			data.heightHint = multi ? 60 : SWT.DEFAULT;
			text.setLayoutData(data);
			text.setToolTipText(hint(d));
			// Modify fires on every keystroke, so the job gets each intermediate value and errors
			// update as the user types.
			text.addListener(SWT.Modify, e -> changed(var, text.getText()));
			control = text;
		}

		@Override
		void show(String value) {
			String v = value == null ? "" : value;
			// Setting the text only when it differs keeps refresh from resetting the caret and
			// from raising extra Modify events.
			if (!text.getText().equals(v)) {
				text.setText(v);
			}
		}
	}

	/** The accepted range of a number, shown as a tool tip. */
	private static String hint(VariableDescriptor d) {
		if (d instanceof IntVariableDescriptor) {
			IntVariableDescriptor n = (IntVariableDescriptor) d;
			// NaN on either bound means no limit on that side; for example a minimum of 1 and a
			// maximum of 10 read as "Whole number from 1 up to 10".
			String min = Double.isNaN(n.getMinValue()) ? "" : "from " + (long) n.getMinValue() + " ";
			String max = Double.isNaN(n.getMaxValue()) ? "" : "up to " + (long) n.getMaxValue();
			return "Whole number " + min + max;
		}
		if (d instanceof DoubleVariableDescriptor) {
			return "Number";
		}
		return null;
	}

	/** A file or folder on the server, dropped from the FTP viewer. */
	private class PathField extends Field {
		final Text text;

		PathField(Composite cell, JobVariable var, boolean internal) {
			super(var);
			// The box is read-only, so for a non-Internal variable a drop is the only way to set
			// the path; Internal paths get neither a drop target nor a prompt.
			text = new Text(cell, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
			text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			if (!internal) {
				String hint = var.getDescriptor().getShortHelpMsg();
				text.setMessage(hint == null || hint.isEmpty() ? "Drop here from FTP viewer" : hint);
				acceptDrops(text);
			}
			control = text;
		}

		@Override
		void dropped(List<String> paths) {
			// Only the first dropped path is used, since the variable holds a single file or
			// folder.
			if (!paths.isEmpty()) {
				changed(var, paths.get(0));
			}
		}

		@Override
		void show(String value) {
			String v = value == null ? "" : value;
			if (!text.getText().equals(v)) {
				text.setText(v);
			}
		}
	}

	/**
	 * A list of files on the server, one a line. A FileList can be paired: a line then holds
	 * "read1,read2", and a dropped file completes the last line when it holds one file only.
	 */
	private class ListField extends Field {
		final org.eclipse.swt.widgets.List list;

		ListField(Composite cell, JobVariable var, boolean internal) {
			super(var);
			list = new org.eclipse.swt.widgets.List(cell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			data.heightHint = 70;
			list.setLayoutData(data);
			String hint = var.getDescriptor().getShortHelpMsg();
			list.setToolTipText(hint == null || hint.isEmpty() ? "Drop here one or multiple files from FTP viewer" : hint);
			control = list;
			// Internal lists are display only: they take no drops and get no paired or remove
			// controls.
			if (internal) {
				return;
			}
			acceptDrops(list);
			Composite buttons = new Composite(cell, SWT.NONE);
			buttons.setLayout(new GridLayout(2, false));
			if (var instanceof FileListVariable) {
				FileListVariable pairs = (FileListVariable) var;
				Button paired = new Button(buttons, SWT.CHECK);
				paired.setText("Paired files (read1,read2 a line)");
				paired.setSelection(pairs.isPairedFiles());
				paired.addListener(SWT.Selection, e -> {
					// Toggling pairing changes how the variable validates its lines, so it is
					// validated again and the form redrawn without going through changed.
					pairs.setIsPairedFiles(paired.getSelection());
					var.validate();
					refresh();
				});
			}
			Button remove = new Button(buttons, SWT.PUSH);
			remove.setText("Remove selected");
			remove.addListener(SWT.Selection, e -> {
				List<String> items = new ArrayList<String>(var.getItems());
				int[] selected = list.getSelectionIndices();
				// Removing from the highest selected index down keeps the lower indices valid;
				// selecting 1 and 3 in a, b, c, d removes d and then b, leaving a, c.
				for (int i = selected.length - 1; i >= 0; i--) {
					items.remove(selected[i]);
				}
				changed(var, join(items));
			});
		}

		@Override
		void dropped(List<String> paths) {
			List<String> items = new ArrayList<String>(var.getItems());
			boolean paired = var instanceof FileListVariable && ((FileListVariable) var).isPairedFiles();
			for (String path : paths) {
				int last = items.size() - 1;
				// In paired mode a line with no comma is waiting for its mate: with items
				// ["r1.fq"], dropping "r2.fq" gives ["r1.fq,r2.fq"], and a further drop starts a
				// new line. Two paths dropped on an empty list become one pair.
				if (paired && last >= 0 && !items.get(last).contains(",")) {
					items.set(last, items.get(last) + "," + path);
				} else {
					items.add(path);
				}
			}
			changed(var, join(items));
		}

		@Override
		void show(String value) {
			// The list is drawn from the variable's parsed items, not from the raw value passed
			// in, and is reset only when the items differ.
			String[] items = var.getItems().toArray(new String[0]);
			if (!java.util.Arrays.equals(items, list.getItems())) {
				list.setItems(items);
			}
		}
	}

	/** Items one a line, with a final line break, as the list variables hold them. */
	private static String join(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(item).append('\n');
		}
		return sb.toString();
	}

	/** A selection list: shows the labels, stores the chosen option's value. */
	private class ComboField extends Field {
		final Combo combo;
		final List<String[]> options;

		ComboField(Composite cell, JobVariable var) {
			super(var);
			// Each option is a pair: index 0 is the label shown in the combo, index 1 the value
			// stored in the variable.
			options = ((SelectionListVariableDescriptor) var.getDescriptor()).getOptions();
			combo = new Combo(cell, SWT.READ_ONLY | SWT.DROP_DOWN);
			for (String[] option : options) {
				combo.add(option[0]);
			}
			combo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			combo.addListener(SWT.Selection, e -> {
				int index = combo.getSelectionIndex();
				if (index >= 0) {
					changed(var, options.get(index)[1]);
				}
			});
			control = combo;
		}

		@Override
		void show(String value) {
			int index = -1;
			// A null value, or one that matches no option's stored value, leaves index at -1, and
			// the combo is cleared.
			for (int i = 0; i < options.size() && value != null; i++) {
				if (value.equals(options.get(i)[1])) {
					index = i;
					break;
				}
			}
			if (combo.getSelectionIndex() != index) {
				if (index < 0) {
					combo.deselectAll();
				} else {
					combo.select(index);
				}
			}
		}
	}

	/** A check box; its value is "true" or "false". */
	private class CheckField extends Field {
		final Button check;

		CheckField(Composite cell, JobVariable var) {
			super(var);
			check = new Button(cell, SWT.CHECK);
			check.addListener(SWT.Selection, e -> changed(var, String.valueOf(check.getSelection())));
			control = check;
		}

		@Override
		void show(String value) {
			// Only the exact string "true" checks the box; null or any other value shows it
			// unchecked.
			boolean checked = "true".equals(value);
			if (check.getSelection() != checked) {
				check.setSelection(checked);
			}
		}
	}
}
