package com.calvetro.users;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.utils.PreferenceManager;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The signed-in user of a session: name, password, the server and the user's FTP connection.
 */
public class UserManager {

	private final String user;
	private final String password;
	private final RemoteServerInfo serverInfo;
	private FTPClient ftpClient;

	public UserManager(String user, String password, RemoteServerInfo serverInfo) {
		this.user = user;
		this.password = password;
		this.serverInfo = serverInfo;
	}

	/**
	 * Opens the user's FTP connection and signs in; false when the server refuses the user.
	 */
	public boolean connect() throws IOException {
		FTPClient client = new FTPClient();
		if (!open(client)) {
			return false;
		}
		ftpClient = client;
		return true;
	}

	private boolean open(FTPClient client) throws IOException {
		client.connect(serverInfo.getFtpHost(), serverInfo.getFtpPort());
		if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, password)) {
			client.disconnect();
			return false;
		}
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);
		return true;
	}

	/**
	 * The user's FTP connection. When the server has closed it meanwhile (e.g. after its idle
	 * timeout) the same client signs in again, in the user's top folder.
	 */
	public FTPClient getFTPClient() {
		if (ftpClient != null) {
			try {
				ftpClient.sendNoOp();
			} catch (IOException closed) {
				try {
					ftpClient.disconnect();
					open(ftpClient);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ftpClient;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public RemoteServerInfo getServerInfo() {
		return serverInfo;
	}

	/** Folder of the user's tools on the server, ending with a path separator. */
	public String getBinPath() {
		return PreferenceManager.getInstance().get("bin_path", "/opt/gpro/bin/");
	}
}
