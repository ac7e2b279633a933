package com.calvetro.commons.ftpservice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Looks up files and folders over the user's FTP connection. Relative paths are taken from the
 * connection's working directory, the folder the FTP viewer shows.
 */
public class FTPManager {

	private final FTPClient ftpClient;

	public FTPManager(FTPClient ftpClient) {
		this.ftpClient = ftpClient;
	}

	public boolean isConnected() {
		return ftpClient.isConnected();
	}

	/**
	 * The entry at the path; FileNotFoundException when the server has none there.
	 */
	public IRemoteFile resolveRemoteFile(String path) throws IOException {
		FTPFile file = ftpClient.mlistFile(path);
		if (file == null) {
			throw new FileNotFoundException(path);
		}
		return new FTPRemoteFile(path, file.isDirectory());
	}

	/**
	 * The entries of a folder, without "." and "..".
	 */
	public IRemoteFile[] listFiles(String folder) throws IOException {
		List<IRemoteFile> list = new ArrayList<>();
		for (FTPFile file : ftpClient.listFiles(folder)) {
			if (!file.getName().equals(".") && !file.getName().equals("..")) {
				list.add(new FTPRemoteFile(FTPRemoteFile.join(folder, file.getName()), file.isDirectory()));
			}
		}
		return list.toArray(new IRemoteFile[list.size()]);
	}

	public IRemoteFile getWorkingDirectory() throws IOException {
		return new FTPRemoteFile(ftpClient.printWorkingDirectory(), true);
	}
}
