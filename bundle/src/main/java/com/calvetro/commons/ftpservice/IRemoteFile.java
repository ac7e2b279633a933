package com.calvetro.commons.ftpservice;

/**
 * A file or folder in the user's space on the processing server.
 */
public interface IRemoteFile {

	boolean isFile();

	boolean isFolder();

	/** Last segment of the path, e.g. "reads.fq". */
	String getName();

	/** Path on the server as the FTP service sees it, e.g. "/data/reads.fq". */
	String getPath();
}
