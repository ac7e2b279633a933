package com.calvetro.workflow.executer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

import com.calvetro.commons.model.FTPHelper;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.users.UserManager;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Runs a generated script on the processing server as the signed-in user (the UserManager of the
 * context): the script is uploaded with FTPHelper into the output folder and started there through
 * SSH in the background, its output going to a log file beside it. Used for a single job and for
 * a whole pipeline.
 */
public class ScriptRunner {

	private static final int TIMEOUT_MILLIS = 15000;

	private ScriptRunner() {
	}

	/**
	 * Uploads script as &lt;name&gt;_&lt;date&gt;_&lt;time&gt;.sh into outputFolder (a path on the user's
	 * FTP account) and starts it there with
	 * {@code cd <folder> && nohup bash <script> > <log> 2>&1 &}. Returns the script's file name.
	 */
	public static String run(IEclipseContext context, String outputFolder, String name, String script)
			throws IOException, JSchException {
		UserManager user = context.get(UserManager.class);
		if (user == null) {
			throw new IOException("No user signed in");
		}
		String scriptName = name.replaceAll("[^A-Za-z0-9_.-]", "_") + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".sh";
		Path dir = Files.createTempDirectory("script");
		Path local = dir.resolve(scriptName);
		try {
			Files.writeString(local, script, StandardCharsets.UTF_8);
			FTPHelper ftp = ContextInjectionFactory.make(FTPHelper.class, context);
			if (ftp.createDirectories(outputFolder) == null) {
				throw new IOException("Cannot create the folder " + outputFolder);
			}
			if (!ftp.uploadFile(local.toString(), outputFolder)) {
				throw new IOException("Cannot upload " + scriptName + " into " + outputFolder);
			}
		} finally {
			Files.deleteIfExists(local);
			Files.deleteIfExists(dir);
		}
		exec(user, "cd " + quote(serverFolder(outputFolder)) + " && nohup bash " + quote(scriptName) + " > "
				+ quote(logName(scriptName)) + " 2>&1 &");
		return scriptName;
	}

	/** The log file of a script: its name with ".log" for ".sh". */
	public static String logName(String scriptName) {
		return scriptName.replaceFirst("\\.sh$", "") + ".log";
	}

	/**
	 * The folder as the SSH session sees it. FTP paths are rooted at the user's home, where the
	 * session starts, so the leading "/" is dropped.
	 */
	static String serverFolder(String ftpFolder) {
		String folder = ftpFolder.replaceFirst("^/+", "");
		return folder.isEmpty() ? "." : folder;
	}

	/** The text in single quotes for bash. */
	static String quote(String text) {
		return "'" + text.replace("'", "'\\''") + "'";
	}

	/** Runs command through SSH exec; fails when the command ends with a non-zero status. */
	static void exec(UserManager user, String command) throws JSchException, IOException {
		RemoteServerInfo server = user.getServerInfo();
		Session session = new JSch().getSession(user.getUser(), server.getSshHost(), server.getSshPort());
		session.setPassword(user.getPassword());
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect(TIMEOUT_MILLIS);
		try {
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setErrStream(err);
			InputStream out = channel.getInputStream();
			channel.connect(TIMEOUT_MILLIS);
			out.readAllBytes();
			while (!channel.isClosed()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			int status = channel.getExitStatus();
			channel.disconnect();
			if (status != 0) {
				throw new IOException("The server did not start the script (status " + status + "): "
						+ err.toString(StandardCharsets.UTF_8).trim());
			}
		} finally {
			session.disconnect();
		}
	}
}
