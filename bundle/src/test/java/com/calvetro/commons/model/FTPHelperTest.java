/*
 * Runs FTPHelper against a ProcessingServer started for each test over a temporary root, with one
 * account whose home is root/home/demo. Each test signs in through UserManager and builds
 * FTPHelper by injection from a context that holds that manager. The tests then check uploads,
 * listings, downloads, signing in again after a server restart, and the round trip of a saved
 * library configuration file. Remote paths start at the user's home, so "/runs" is home/runs on
 * disk.
 */
package com.calvetro.commons.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.stub.server.ProcessingServer;
import com.calvetro.users.UserManager;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FTPHelper on a signed-in user's connection to the processing-server stand-in. */
class FTPHelperTest {

	/**
	 * Server side: it holds users.properties and the home folders the server serves.
	 */
	@TempDir
	Path root;
	/**
	 * Client side: the files to upload and the download targets.
	 */
	@TempDir
	Path local;
	private ProcessingServer server;
	private UserManager userManager;
	private FTPHelper ftpHelper;
	private Path home;

	@BeforeEach
	void signIn() throws Exception {
		// The one account the server accepts for the sign-in below.
		Files.writeString(root.resolve("users.properties"), "demo=secret\n");
		home = Files.createDirectories(root.resolve("home/demo"));
		// The FTP port is not fixed here, so the test reads it back with getFtpPort.
		server = ProcessingServer.start(root, 0, 0, 0);
		RemoteServerInfo serverInfo = new RemoteServerInfo("127.0.0.1", "127.0.0.1");
		serverInfo.setFtpPort(server.getFtpPort());
		userManager = new UserManager("demo", "secret", serverInfo);
		// The connection must succeed before FTPHelper is made, since the helper takes its
		// UserManager from the context.
		assertTrue(userManager.connect());
		IEclipseContext context = EclipseContextFactory.create();
		context.set(UserManager.class, userManager);
		ftpHelper = ContextInjectionFactory.make(FTPHelper.class, context);
	}

	@AfterEach
	void stop() throws Exception {
		// The client disconnects before the server stops, so each test ends with neither left
		// open.
		userManager.getFTPClient().disconnect();
		server.stop();
	}

	@Test
	void uploadsIntoFoldersOrToFilePathsAndListsThem() throws Exception {
		Path file = Files.writeString(local.resolve("libs.gprolib"), "#project_name=p\n");
		// A non-null result means the nested folders were made.
		assertNotNull(ftpHelper.createDirectories("/runs/r1"));
		// A folder receives the file under its own name; any other target is the file path.
		assertTrue(ftpHelper.uploadFile(file.toString(), "/runs/r1"));
		assertTrue(ftpHelper.uploadFile(file.toString(), "/runs/copy.gprolib", new NullProgressMonitor()));
		// An empty target puts the file in the home root under its own name, as the third exists
		// check shows.
		assertTrue(ftpHelper.uploadFile(file.toString(), ""));
		assertTrue(Files.exists(home.resolve("runs/r1/libs.gprolib")));
		assertTrue(Files.exists(home.resolve("runs/copy.gprolib")));
		assertTrue(Files.exists(home.resolve("libs.gprolib")));

		IRemoteFile[] files = ftpHelper.getFTPManager().listFiles("/runs");
		// The listing order is not relied on; sorted by name, copy.gprolib comes before r1.
		Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
		assertEquals("/runs/copy.gprolib", files[0].getPath());
		assertTrue(files[0].isFile());
		assertEquals("r1", files[1].getName());
		assertTrue(files[1].isFolder());
		// Listing "/runs" does not leave the working directory there.
		assertEquals("/", ftpHelper.getFTPManager().getWorkingDirectory().getPath());
	}

	@Test
	void downloadsAFileAndRefusesAMissingOne() throws Exception {
		Files.writeString(home.resolve("reads.fq"), "@r1\nACGT\n+\nIIII\n");
		IRemoteFile remote = ftpHelper.getFTPManager().resolveRemoteFile("/reads.fq");
		// The target is a local folder, so the file is written under its remote name.
		assertTrue(ftpHelper.downloadFile(remote, local.toString()));
		assertEquals("@r1\nACGT\n+\nIIII\n", Files.readString(local.resolve("reads.fq")));

		Path target = local.resolve("missing.fq");
		// A missing remote file returns false and creates no local file, while resolveRemoteFile
		// throws instead.
		assertFalse(ftpHelper.downloadFile("/missing.fq", target.toString(), new NullProgressMonitor()));
		assertFalse(Files.exists(target));
		assertThrows(FileNotFoundException.class, () -> ftpHelper.getFTPManager().resolveRemoteFile("/missing.fq"));
	}

	@Test
	void signsInAgainWhenTheServerHasClosedTheConnection() throws Exception {
		int port = server.getFtpPort();
		// Restarting on the same port drops the connection opened in signIn.
		server.stop();
		server = ProcessingServer.start(root, port, 0, 0);
		Files.writeString(home.resolve("later.fq"), "x");
		IEclipseContext context = EclipseContextFactory.create();
		context.set(UserManager.class, userManager);
		// The new helper gets the same UserManager, whose old connection is dead, so the download
		// passes only if it signs in again.
		FTPHelper helper = ContextInjectionFactory.make(FTPHelper.class, context);
		assertTrue(helper.downloadFile("/later.fq", local.resolve("later.fq").toString(), new NullProgressMonitor()));
	}

	/**
	 * The file the Input Configuration view saves (project line, blank line, each library's text)
	 * and uploads under the project name reads back the same.
	 */
	@Test
	void savedConfigurationReadsBackAfterUploadAndDownload() throws Exception {
		ConfigModel model = new ConfigModel("my project");
		ConfigLibrary paired = new ConfigLibrary(new String[] { "/reads/a_1.fq", "/reads/a_2.fq" },
				ConfigUtils.LibraryInputFormat.FASTQ, ConfigUtils.LibraryReadType.SHORT,
				ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE);
		paired.setInsertSize(300);
		paired.setInsertSizeStdDev(30.5f);
		paired.setLibraryOrientation(ConfigUtils.LibraryOrientation.FR);
		model.addLibrary(paired);
		// The "!" entry is a file name like any other here and comes back unchanged.
		model.addLibrary(new ConfigLibrary(new String[] { "/reads/long.fa", "!/reads/off.fa" },
				ConfigUtils.LibraryInputFormat.FASTA, ConfigUtils.LibraryReadType.LONG,
				ConfigUtils.LibraryLibraryFormat.SINGLE_END));
		// sanitizeProjectName turns "my project" into "my_project", the name checked in home after
		// the upload.
		Path saved = local.resolve(ConfigUtils.sanitizeProjectName(model.getProjectName()) + ".gprolib");
		// The project tag line, a blank line, then each library's text, in the order they were
		// added.
		Files.writeString(saved, ConfigUtils.TAG_PROJECT_NAME + model.getProjectName() + "\n\n"
				+ model.getLibraries().get(0) + model.getLibraries().get(1));

		// A relative name with no folder lands in the home root.
		assertTrue(ftpHelper.uploadFile(saved.toString(), ConfigUtils.sanitizeProjectName("my project.gprolib")));
		// The uploaded text equals model.toString(), so the model writes the same layout as the
		// saved file.
		assertEquals(model.toString(), Files.readString(home.resolve("my_project.gprolib")));
		Path copy = Files.createDirectories(local.resolve("copy")).resolve("my_project.gprolib");
		assertTrue(ftpHelper.downloadFile("/my_project.gprolib", copy.toString(), new NullProgressMonitor()));

		ConfigModel read = ConfigUtils.parseConfigModelFile(copy.toString());
		assertEquals("my project", read.getProjectName());
		List<ConfigLibrary> libraries = read.getLibraries();
		assertEquals(2, libraries.size());
		assertEquals(List.of("/reads/a_1.fq", "/reads/a_2.fq"), libraries.get(0).getFiles());
		assertEquals(ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE, libraries.get(0).getLibraryLibraryFormat());
		assertEquals(300, libraries.get(0).getInsertSize());
		// 30.5 is exact in a float, so the plain equality holds after the text round trip.
		assertEquals(30.5f, libraries.get(0).getInsertSizeStdDev());
		assertEquals(ConfigUtils.LibraryOrientation.FR, libraries.get(0).getLibraryOrientation());
		assertArrayEquals(new String[] { "/reads/long.fa", "!/reads/off.fa" }, libraries.get(1).getFiles().toArray());
		assertEquals(ConfigUtils.LibraryInputFormat.FASTA, libraries.get(1).getLibraryInputFormat());
		assertEquals(ConfigUtils.LibraryReadType.LONG, libraries.get(1).getLibraryReadType());
		// SOAPdenovo reads one [LIB] section per library.
		assertEquals(2, ConfigUtils.toSoapDeNovo(read).split("\\[LIB\\]", -1).length - 1);
	}
}
