package com.calvetro.commons.model;

/**
 * Address of the processing server: the FTP host that holds the users' files and the SSH host that
 * runs their scripts.
 */
public class RemoteServerInfo {

	private final String ftpHost;
	private final String sshHost;
	private int ftpPort = 21;
	private int sshPort = 22;

	public RemoteServerInfo(String ftpHost, String sshHost) {
		this.ftpHost = ftpHost;
		this.sshHost = sshHost;
	}

	public String getFtpHost() {
		return ftpHost;
	}

	public String getSshHost() {
		return sshHost;
	}

	public int getFtpPort() {
		return ftpPort;
	}

	public void setFtpPort(int ftpPort) {
		this.ftpPort = ftpPort;
	}

	public int getSshPort() {
		return sshPort;
	}

	public void setSshPort(int sshPort) {
		this.sshPort = sshPort;
	}
}
