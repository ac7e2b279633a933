package com.calvetro.commons.model;

import com.calvetro.commons.ftpservice.FTPManager;
import com.calvetro.commons.ftpservice.FTPRemoteFile;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.users.UserManager;

import jakarta.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Transfers files between this machine and the signed-in user's space on the processing server,
 * over the user's FTP connection. Made with ContextInjectionFactory from a context holding the
 * session's UserManager.
 */
public class FTPHelper {

	private final FTPClient ftpClient;
	private final FTPManager ftpManager;

	@Inject
	public FTPHelper(UserManager userManager) {
		ftpClient = userManager.getFTPClient();
		ftpManager = ftpClient == null ? null : new FTPManager(ftpClient);
	}

	/** Lookups on the user's connection; null when the user has none. */
	public FTPManager getFTPManager() {
		return ftpManager;
	}

	/**
	 * Copies the remote file to the local path; false, leaving no local file, when the server
	 * cannot send it.
	 */
	public boolean downloadFile(String remotePath, String localFilePath, IProgressMonitor monitor) throws IOException {
		monitor.beginTask("Downloading " + remotePath, IProgressMonitor.UNKNOWN);
		File localFile = new File(localFilePath);
		boolean done;
		try (OutputStream out = new FileOutputStream(localFile)) {
			done = ftpClient.retrieveFile(remotePath, out);
		} finally {
			monitor.done();
		}
		if (!done) {
			localFile.delete();
		}
		return done;
	}

	public boolean downloadFile(IRemoteFile remoteFile, String localFilePath, IProgressMonitor monitor) throws IOException {
		return downloadFile(remoteFile.getPath(), localFilePath, monitor);
	}

	/** Copies the remote file into the local directory under its own name. */
	public boolean downloadFile(IRemoteFile remoteFile, String localDir) throws IOException {
		return downloadFile(remoteFile.getPath(), new File(localDir, remoteFile.getName()).getPath(),
				new NullProgressMonitor());
	}

	/**
	 * Uploads the local file. The target is a remote folder (an existing one, "" for the working
	 * directory, or a path ending in '/'), which receives the file under its local name, or else
	 * the remote file path itself.
	 */
	public boolean uploadFile(String localPath, String remote) throws IOException {
		return uploadFile(localPath, remote, new NullProgressMonitor());
	}

	public boolean uploadFile(String localPath, String remote, IProgressMonitor monitor) throws IOException {
		String target = remote;
		if (remote.isEmpty() || remote.endsWith("/") || isFolder(remote)) {
			target = FTPRemoteFile.join(remote, new File(localPath).getName());
		}
		monitor.beginTask("Uploading " + target, IProgressMonitor.UNKNOWN);
		try (InputStream in = new FileInputStream(localPath)) {
			return ftpClient.storeFile(target, in);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Creates the remote folder and any missing parents; the folder, or null when it could not be
	 * made.
	 */
	public IRemoteFile createDirectories(String remoteDir) throws IOException {
		String path = remoteDir.startsWith("/") ? "/" : "";
		for (String part : remoteDir.split("/")) {
			if (!part.isEmpty()) {
				path = FTPRemoteFile.join(path, part);
				// Fails for a folder that exists already, which is checked below.
				ftpClient.makeDirectory(path);
			}
		}
		try {
			IRemoteFile folder = ftpManager.resolveRemoteFile(remoteDir);
			return folder.isFolder() ? folder : null;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private boolean isFolder(String remote) throws IOException {
		try {
			return ftpManager.resolveRemoteFile(remote).isFolder();
		} catch (FileNotFoundException e) {
			return false;
		}
	}
}
