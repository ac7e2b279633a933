/*
 * Contract for signing a user in to a server and returning their session.
 */
package com.calvetro.users;

import com.calvetro.commons.model.RemoteServerInfo;

public interface IUsersService {
	UserManager login(String user, String password, RemoteServerInfo server);
}
