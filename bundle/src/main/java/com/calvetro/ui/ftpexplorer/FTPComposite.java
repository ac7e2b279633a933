/*
 * Shows the working directory of an FTPClient in an SWT table, with the path in a label above it.
 * The constructor lists the directory once. A double click on a folder row, or on the ".." row,
 * changes the client's working directory and lists it again. Each file row carries its FTPFile as
 * item data, while the ".." row carries none. open and getSelectedFiles use this null to tell the
 * two apart. The working directory lives in the shared client, so a change made elsewhere shows up
 * only at the next updateList.
 */
package com.calvetro.ui.ftpexplorer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the working directory of an FTP connection: folders (shown with a trailing '/') before
 * files, and ".." above them below the top folder. A double click opens a folder, which becomes
 * the connection's working directory.
 */
public class FTPComposite extends Composite {

	/**
	 * Text of the row that leads up; entries of this name sent by the server are skipped, so only
	 * this row appears.
	 */
	private static final String PARENT = "..";

	private final FTPClient ftpClient;
	private final Label labelPath;
	private final Table table;

	public FTPComposite(Composite parent, int style, FTPClient ftpClient) {
		super(parent, style);
		this.ftpClient = ftpClient;
		setLayout(new GridLayout(1, false));
		labelPath = new Label(this, SWT.NONE);
		labelPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				open((TableItem) e.item);
			}
		});
		// The first listing runs here; on an IOException the table stays empty and the label holds
		// the message, which getPath then returns.
		try {
			updateList();
		} catch (IOException e) {
			labelPath.setText("Cannot list files: " + e.getMessage());
		}
	}

	/** Lists the working directory again. */
	public void updateList() throws IOException {
		String path = ftpClient.printWorkingDirectory();
		FTPFile[] files = ftpClient.listFiles();
		// Directories sort first because false orders before true, then by case-sensitive name:
		// "b/", "A.txt", "a.txt".
		Arrays.sort(files, Comparator.comparing((FTPFile f) -> !f.isDirectory()).thenComparing(FTPFile::getName));
		// The table is cleared only after both server calls succeeded, so an IOException leaves
		// the old rows.
		table.removeAll();
		labelPath.setText(path == null ? "" : path);
		// A null path gives an empty label and no ".." row; the ".." row gets no data.
		if (path != null && !path.equals("/")) {
			new TableItem(table, SWT.NONE).setText(PARENT);
		}
		for (FTPFile file : files) {
			if (!file.getName().equals(".") && !file.getName().equals(PARENT)) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
				item.setData(file);
			}
		}
	}

	/**
	 * File rows do nothing; ".." goes to the parent. When the server refuses the change, its reply
	 * is shown and the list is kept.
	 */
	private void open(TableItem item) {
		FTPFile file = (FTPFile) item.getData();
		if (file != null && !file.isDirectory()) {
			return;
		}
		try {
			if (file == null ? ftpClient.changeToParentDirectory() : ftpClient.changeWorkingDirectory(file.getName())) {
				updateList();
			} else {
				MessageDialog.openError(getShell(), "FTP", "Cannot open folder: " + ftpClient.getReplyString());
			}
		} catch (IOException e) {
			MessageDialog.openError(getShell(), "FTP", "Cannot open folder: " + e.getMessage());
		}
	}

	/** The first selected entry, or null. */
	public FTPFile getSelectedFile() {
		FTPFile[] files = getSelectedFiles();
		return files.length == 0 ? null : files[0];
	}

	/** The selected entries in list order, ".." left out. */
	public FTPFile[] getSelectedFiles() {
		List<FTPFile> files = new ArrayList<>();
		int[] indices = table.getSelectionIndices();
		// Selection indices are sorted so that results follow the list order.
		Arrays.sort(indices);
		for (int index : indices) {
			// The ".." row has null data and is skipped.
			if (table.getItem(index).getData() != null) {
				files.add((FTPFile) table.getItem(index).getData());
			}
		}
		return files.toArray(new FTPFile[files.size()]);
	}

	/** Working directory shown. */
	public String getPath() {
		// This may be "" for a null path, or the error text from a failed first listing.
		return labelPath.getText();
	}

	/**
	 * Items carry FTPFile data, or null for "..".
	 */
	public Table getTable() {
		return table;
	}
}
