package com.calvetro.users;

import com.calvetro.commons.model.RemoteServerInfo;

import java.io.IOException;

/**
 * Signs users in through the server's FTP login (DS component, OSGI-INF/com.calvetro.users.UsersService.xml).
 */
public class UsersService implements IUsersService {

	@Override
	public UserManager login(String user, String password, RemoteServerInfo server) {
		UserManager userManager = new UserManager(user, password, server);
		try {
			return userManager.connect() ? userManager : null;
		} catch (IOException e) {
			// The server could not be reached: nobody is signed in.
			e.printStackTrace();
			return null;
		}
	}
}
