// Stand-in for the processing server: its user accounts.
package com.calvetro.stub.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The users of the stand-in: root/users.properties (user=password), read at each sign-in, and each user's
 * folder root/home/&lt;user&gt;.
 */
public class Users {

	private final Path root;

	public Users(Path root) {
		this.root = root;
	}

	private Properties read() {
		Properties users = new Properties();
		Path file = root.resolve("users.properties");
		if (Files.exists(file)) {
			try (Reader in = Files.newBufferedReader(file)) {
				users.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return users;
	}

	public String[] names() {
		return read().stringPropertyNames().toArray(new String[0]);
	}

	public boolean exists(String user) {
		return user != null && read().containsKey(user);
	}

	/** True when the user is in the file with this password. */
	public boolean check(String user, String password) {
		return exists(user) && read().getProperty(user).equals(password);
	}

	/** The user's folder, created if missing. */
	public Path home(String user) {
		Path home = root.resolve("home").resolve(user);
		try {
			Files.createDirectories(home);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return home;
	}
}
