package com.calvetro.commons.model;

import com.calvetro.commons.ftpservice.FTPRemoteFile;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.denovoseq.Activator;
import com.calvetro.piplinestools.dialogs.BLASTDatabaseSelectDialog;
import com.calvetro.workflow.variables.JobVariable;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Drop targets for remote files dragged from the FTP viewer, whose text is the "ftp:"-prefixed
 * paths joined by '|', and the filters that find databases among a folder's files.
 */
public class DropManager {

	/**
	 * Makes the control accept dropped remote paths, with the DND operations given: a Text takes
	 * the first path, a Table gets a row per path (the path from ${HOME} in its last column, a check column
	 * showing what its header shows), and a List shows the BLAST databases of the dropped folder (the HMM databases when the
	 * operations are 7, BLASTDatabaseSelectDialog's HMM type).
	 */
	public static void create(final Control control, int operation, int operations) {
		DropTarget target = new DropTarget(control, operation | operations);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {
				if (event.data == null) {
					return;
				}
				String[] paths = ((String) event.data).replace(BLASTDatabaseSelectDialog.PROTOCOL_FTP, "").split("\\|");
				if (control instanceof Text) {
					((Text) control).setText(paths[0]);
				} else if (control instanceof Table) {
					addRows((Table) control, paths);
				} else if (control instanceof List) {
					listDatabases((List) control, paths[0], operations == 7);
				}
			}
		});
	}

	private static void addRows(Table table, String[] paths) {
		int last = Math.max(table.getColumnCount() - 1, 0);
		for (String path : paths) {
			TableItem item = new TableItem(table, SWT.NONE);
			if (last > 0) {
				item.setText(0, table.getColumn(0).getText());
			}
			// Library files are read by the tools on the server, where FTP paths lie in the user's
			// home, so the row names them from there; bash expands it when the job runs.
			item.setText(last, JobVariable.serverPath(path));
		}
	}

	private static void listDatabases(List list, String folder, boolean hmm) {
		FTPHelper ftpHelper = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());
		try {
			IRemoteFile[] files = ftpHelper.getFTPManager().listFiles(folder);
			String[] names = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				names[i] = files[i].getName();
			}
			list.setItems(hmm ? filterHMM(folder, names) : filterDatabase(folder, names));
		} catch (IOException e) {
			MessageDialog.openError(list.getShell(), "FTP", "Cannot list " + folder + ": " + e.getMessage());
		}
	}

	/**
	 * The BLAST databases among a folder's file names, as paths in that folder: the names of the
	 * index (.pin, .nin) and alias (.pal, .nal) files without their extension, leaving out the
	 * volumes (e.g. "nr.00") of a database that is listed too.
	 */
	public static String[] filterDatabase(String folder, String[] names) {
		Set<String> databases = new TreeSet<>();
		for (String name : names) {
			if (name.matches(".+\\.[pn](in|al)")) {
				databases.add(name.substring(0, name.length() - 4));
			}
		}
		databases.removeIf(db -> db.matches(".+\\.\\d+") && databases.contains(db.substring(0, db.lastIndexOf('.'))));
		return inFolder(folder, databases);
	}

	/**
	 * The HMMER databases (profile files ending in ".hmm") among a folder's file names, as paths in
	 * that folder.
	 */
	public static String[] filterHMM(String folder, String[] names) {
		Set<String> databases = new TreeSet<>();
		for (String name : names) {
			if (name.endsWith(".hmm")) {
				databases.add(name);
			}
		}
		return inFolder(folder, databases);
	}

	private static String[] inFolder(String folder, Set<String> names) {
		return names.stream().map(name -> FTPRemoteFile.join(folder, name)).toArray(String[]::new);
	}
}
