/*
 * Runs Refresh on whichever FTP browser the context holds and reports listing failures in an error
 * dialog.
 */
package com.calvetro.ui.ftpexplorer;

import com.calvetro.commons.viewers.IFTPBrowser;

import java.io.IOException;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * The directory menu's "Refresh": lists the FTP viewer's folder again.
 */
public class RefreshFTPHandler {

	@Execute
	public void execute(@Optional IFTPBrowser ftpBrowser) {
		// The browser is null until an FTP viewer has registered itself, so the command then does
		// nothing.
		if (ftpBrowser == null) {
			return;
		}
		try {
			ftpBrowser.updateFTPList();
		} catch (IOException e) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), "Refresh", "Cannot list remote files: " + e.getMessage());
		}
	}
}
