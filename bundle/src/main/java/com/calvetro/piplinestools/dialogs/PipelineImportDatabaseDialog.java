/*
 * A dialog that lets the user choose a precompiled system database for BLAST or HMM and a
 * destination folder on the FTP server, then imports that database there. createDialogArea fills
 * the combo from PipelineUtils according to the program code, and a selection listener keeps
 * selectedDatabase in step with the combo. okPressed checks both choices, builds an escaped folder
 * path from the FTP client's working directory, and calls importSystemDatabase. The dialog closes
 * only when both checks pass and no IOException is thrown.
 */
package com.calvetro.piplinestools.dialogs;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.ui.ftpexplorer.FTPComposite;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to import a pipeline system database
 */
public class PipelineImportDatabaseDialog extends TitleAreaDialog {

	public static int MODE_FILE = 0;
	public static int MODE_DIRECTORY = 1;

	// Parameters
	private FTPClient ftpClient;
	private FTPComposite ftpComposite;
	private Combo comboDatabases;

	// Variables
	private FTPFile selectedFTPFile;
	private String selectedDatabase;

	/**
	 * Codes compared with the constructor's program argument; any other value leaves the combo
	 * empty, so OK always stops at the missing-database warning.
	 */
	public static int PROGRAM_BLAST = 0;
	public static int PROGRAM_HMM = 1;
	private int program;
	UserManager userManager;

	public PipelineImportDatabaseDialog(Shell parentShell, FTPClient ftpClient, int program,
			UserManager userManager) {
		super(parentShell);
		this.ftpClient = ftpClient;
		this.program = program;
		this.userManager = userManager;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite composite = new Composite(compositeParent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 20;
		layout.marginWidth = 20;
		composite.setLayout(layout);

		// Selected database
		Label label = new Label(composite, SWT.NONE);
		label.setText("Select database to import: ");
		comboDatabases = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		// The combo items are loaded once, when the dialog area is built, using the user manager
		// passed to the constructor.
		if (program == PROGRAM_BLAST) {
			comboDatabases.setItems(PipelineUtils.getBlastSystemDatabases(userManager));
		} else if (program == PROGRAM_HMM) {
			comboDatabases.setItems(PipelineUtils.getHmmSystemDatabases(userManager));
		}

		// Destination folder
		Label labelDestination = new Label(composite, SWT.NONE);
		labelDestination.setText("Select output folder:");
		ftpComposite = new FTPComposite(composite, SWT.NONE, ftpClient);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.widthHint = 400;
		layoutData.heightHint = 300;
		ftpComposite.setLayoutData(layoutData);

		// Listeners
		comboDatabases.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when nothing is selected, which resets
				// selectedDatabase to null.
				if (comboDatabases.getSelectionIndex() >= 0) {
					selectedDatabase = comboDatabases.getItem(comboDatabases.getSelectionIndex());
				} else {
					selectedDatabase = null;
				}
			}
		});

		return compositeParent;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Import system database");
		setMessage("Import a pipeline precompiled database to a personal database folder.");
	}

	@Override
	protected void okPressed() {
		if (selectedDatabase == null) {
			MessageDialog.openWarning(getShell(), "Import system database", "Database is required");
			return;
		}
		// Only a directory entry is accepted; a plain file selected in the FTP tree gives the same
		// warning as no selection.
		selectedFTPFile = ftpComposite.getSelectedFile();
		if (selectedFTPFile == null || selectedFTPFile.getType() != FTPFile.DIRECTORY_TYPE) {
			MessageDialog.openWarning(getShell(), "Import system database", "Database folder is required");
			return;
		}

		// Selected folder path
		String destinationFolder;
		try {
			// Example: working directory "/home/u/" and folder "db x" give "/home/u//db x". The
			// slash run collapses to "/home/u/db x", the leading slash is dropped to give
			// "home/u/db x", and escaping then gives "home/u/db\ x".
			destinationFolder = ftpClient.printWorkingDirectory() + "/" + selectedFTPFile.getName();
			destinationFolder = destinationFolder.replaceAll("/{2,}", "/");
			// The joined string always contains a slash, so charAt(0) cannot fail here.
			if (destinationFolder.charAt(0) == '/') {// Delete lead /
				destinationFolder = destinationFolder.substring(1);
			}
			// Every character outside letters, digits, slash, dot, underscore and hyphen is
			// prefixed with a backslash.
			destinationFolder = destinationFolder.replaceAll("([^A-Za-z0-9/._-])", "\\\\$1");

			if (program == PROGRAM_BLAST) {
				PipelineUtils.importSystemDatabase(userManager,
						Constants.PIPELINE_BLAST_DB_PATH + "/" + selectedDatabase + "*", destinationFolder);
			} else if (program == PROGRAM_HMM) {
				PipelineUtils.importSystemDatabase(userManager,
						Constants.PIPELINE_HMM_DB_PATH + "/" + selectedDatabase + "*", destinationFolder);
			}
		} catch (IOException e) {
			// A failed import is shown and keeps the dialog open.
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Import system database", e.getMessage());
			return;
		}
		super.okPressed();
	}

	/**
	 * This is set in okPressed before the import runs, so it keeps the chosen folder even when the
	 * import fails.
	 */
	public FTPFile getSelectedFile() {
		return selectedFTPFile;
	}

	/**
	 * The selection listener keeps this in step with the combo, even before OK is pressed.
	 */
	public String getSelectedDatabase() {
		return selectedDatabase;
	}
}
