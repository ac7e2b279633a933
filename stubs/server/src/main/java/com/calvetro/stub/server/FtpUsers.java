// Stand-in for the processing server: the FTP service's view of its user accounts.
package com.calvetro.stub.server;

import java.util.List;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * FTP accounts taken from {@link Users}: each user is shut in their own folder, with write permission.
 */
public class FtpUsers implements UserManager {

	private final Users users;

	public FtpUsers(Users users) {
		this.users = users;
	}

	@Override
	public User getUserByName(String name) {
		if (!users.exists(name)) {
			return null;
		}
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setHomeDirectory(users.home(name).toAbsolutePath().toString());
		user.setAuthorities(List.of(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
		return user;
	}

	@Override
	public User authenticate(Authentication authentication) throws AuthenticationFailedException {
		if (authentication instanceof UsernamePasswordAuthentication) {
			UsernamePasswordAuthentication login = (UsernamePasswordAuthentication) authentication;
			if (users.check(login.getUsername(), login.getPassword())) {
				return getUserByName(login.getUsername());
			}
		}
		throw new AuthenticationFailedException("Authentication failed");
	}

	@Override
	public boolean doesExist(String name) {
		return users.exists(name);
	}

	@Override
	public String[] getAllUserNames() {
		return users.names();
	}

	@Override
	public void delete(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void save(User user) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAdminName() {
		return "admin";
	}

	@Override
	public boolean isAdmin(String name) {
		return false;
	}
}
