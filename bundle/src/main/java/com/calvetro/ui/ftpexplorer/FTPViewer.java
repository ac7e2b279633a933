/*
 * Shows the signed-in user's remote folder in an FTPComposite and lets other parts reach it as the
 * IFTPBrowser. createView builds the table, attaches a text drag source and registers the part in
 * the application context. getSelectedFiles turns the table's selected entries into IRemoteFile
 * objects with full paths, and both the drag and callers of the interface use it. createView must
 * run first, because getSelectedFiles and updateFTPList both use the composite created there.
 */
package com.calvetro.ui.ftpexplorer;

import com.calvetro.commons.ftpservice.FTPRemoteFile;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.viewers.IFTPBrowser;
import com.calvetro.piplinestools.dialogs.BLASTDatabaseSelectDialog;
import com.calvetro.users.UserManager;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.IOException;
import java.util.StringJoiner;

import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The FTP viewer part: the signed-in user's files on the processing server. Selected entries
 * drag as their "ftp:"-prefixed paths joined by '|'.
 */
public class FTPViewer implements IFTPBrowser {

	@Inject
	private UserManager userManager;

	@Inject
	private MApplication application;

	private FTPComposite ftpComposite;

	@PostConstruct
	public void createView(Composite parent) {
		parent.setLayout(new FillLayout());
		ftpComposite = new FTPComposite(parent, SWT.NONE, userManager.getFTPClient());
		DragSource dragSource = new DragSource(ftpComposite.getTable(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
		dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dragSource.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				// A drag with nothing selected is cancelled here, so dragSetData never builds an
				// empty string.
				event.doit = getSelectedFiles().length > 0;
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				StringJoiner paths = new StringJoiner("|");
				for (IRemoteFile file : getSelectedFiles()) {
					// For a selection of "/home/u/a.fa" and the folder "/home/u/b", the data is
					// the prefix plus the first path, then '|', then the prefix plus the second
					// path.
					paths.add(BLASTDatabaseSelectDialog.PROTOCOL_FTP + file.getPath());
				}
				event.data = paths.toString();
			}
		});
		// Once this registration is made, injection of IFTPBrowser finds this part, for example in
		// RefreshFTPHandler's optional parameter.
		application.getContext().set(IFTPBrowser.class, this);
	}

	@Override
	public IRemoteFile[] getSelectedFiles() {
		FTPFile[] files = ftpComposite.getSelectedFiles();
		IRemoteFile[] remoteFiles = new IRemoteFile[files.length];
		for (int i = 0; i < files.length; i++) {
			// Each full path is the composite's current folder joined with the entry name, and the
			// entry's directory flag is kept.
			remoteFiles[i] = new FTPRemoteFile(FTPRemoteFile.join(ftpComposite.getPath(), files[i].getName()),
					files[i].isDirectory());
		}
		return remoteFiles;
	}

	@Override
	public void updateFTPList() throws IOException {
		// Signs in again if the server has closed the connection.
		userManager.getFTPClient();
		// An IOException from listing passes to the caller, and RefreshFTPHandler reports it.
		ftpComposite.updateList();
	}
}
