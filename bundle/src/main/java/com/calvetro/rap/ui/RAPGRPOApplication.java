package com.calvetro.rap.ui;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.utils.PreferenceManager;

/**
 * The GPRO application running on RAP.
 */
public class RAPGRPOApplication extends GRPOApplication implements IGproRapApp {

	/**
	 * The processing server named in the settings file (server_host, ftp_port, ssh_port).
	 */
	public RemoteServerInfo getServerInfo() {
		PreferenceManager settings = PreferenceManager.getInstance();
		String host = settings.get("server_host", "127.0.0.1");
		RemoteServerInfo serverInfo = new RemoteServerInfo(host, host);
		serverInfo.setFtpPort(Integer.parseInt(settings.get("ftp_port", "21")));
		serverInfo.setSshPort(Integer.parseInt(settings.get("ssh_port", "22")));
		return serverInfo;
	}
}
