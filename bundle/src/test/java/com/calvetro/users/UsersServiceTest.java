package com.calvetro.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.stub.server.ProcessingServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sign-in checked against the processing-server stand-in. */
class UsersServiceTest {

	@TempDir
	Path root;
	private ProcessingServer server;
	private RemoteServerInfo serverInfo;

	@BeforeEach
	void startServer() throws Exception {
		Files.writeString(root.resolve("users.properties"), "demo=secret\n");
		Files.createDirectories(root.resolve("home/demo"));
		Files.writeString(root.resolve("home/demo/reads.fastq"), "");
		server = ProcessingServer.start(root, 0, 0, 0);
		serverInfo = new RemoteServerInfo("127.0.0.1", "127.0.0.1");
		// The connection info is pointed at the FTP port the started server reports.
		serverInfo.setFtpPort(server.getFtpPort());
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	@Test
	void userOfTheUsersFileGetsIn() throws Exception {
		UserManager user = new UsersService().login("demo", "secret", serverInfo);
		assertNotNull(user);
		assertTrue(user.getFTPClient().isConnected());
		// The user's home is the FTP root, so the file created above appears at "/".
		assertEquals("reads.fastq", user.getFTPClient().listFiles("/")[0].getName());
		user.getFTPClient().disconnect();
	}

	@Test
	void wrongPasswordAndUnknownUserAreRefused() {
		// A refused login returns null rather than throwing.
		assertNull(new UsersService().login("demo", "wrong", serverInfo));
		assertNull(new UsersService().login("nobody", "secret", serverInfo));
	}
}
