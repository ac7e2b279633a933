package com.calvetro.commons.viewers;

import com.calvetro.commons.ftpservice.IRemoteFile;

import java.io.IOException;

/**
 * The FTP viewer of the main window, found in the application context under IFTPBrowser.class.
 */
public interface IFTPBrowser {

	/** The entries selected in the viewer; empty when none is. */
	IRemoteFile[] getSelectedFiles();

	/** Lists the shown folder again from the server. */
	void updateFTPList() throws IOException;
}
