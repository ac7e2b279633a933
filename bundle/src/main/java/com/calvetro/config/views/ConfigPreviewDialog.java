/*
 * Displays a remote configuration file in a resizable dialog whose area is a
 * ConfigPreviewComposite, filled by downloading the file while the area is built; the buttons
 * decide whether the caller loads it.
 */
package com.calvetro.config.views;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a remote library configuration file; open() returns 0 (OK) when the user chooses to load
 * it.
 */
public class ConfigPreviewDialog extends Dialog {

	private final String remoteFilePath;

	public ConfigPreviewDialog(Shell parentShell, String remoteFilePath) {
		super(parentShell);
		this.remoteFilePath = remoteFilePath;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Configuration preview");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(900, 600);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		ConfigPreviewComposite preview = new ConfigPreviewComposite(area, SWT.NONE, 850);
		preview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The download runs each time the dialog area is created. On failure only an error box
		// appears, and the dialog still opens with the preview empty, so Load stays available.
		try {
			preview.downloadConfigurationFile(remoteFilePath);
		} catch (IOException e) {
			MessageDialog.openError(getShell(), "Configuration preview", "Cannot open configuration file: " + e.getMessage());
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Load is the default button, so pressing Enter chooses it and open() returns OK.
		createButton(parent, IDialogConstants.OK_ID, "Load", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.get().CANCEL_LABEL, false);
	}
}
