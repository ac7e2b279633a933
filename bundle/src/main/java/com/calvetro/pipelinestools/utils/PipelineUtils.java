package com.calvetro.pipelinestools.utils;

import com.calvetro.commons.model.DropManager;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;
import com.calvetro.utils.FilenameUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * The pipeline's system databases on the processing server, reached through SSH commands run as
 * the signed-in user.
 */
public class PipelineUtils {

	/** Names of the BLAST databases in Constants.PIPELINE_BLAST_DB_PATH; empty when none can be listed. */
	public static String[] getBlastSystemDatabases(UserManager userManager) {
		return names(DropManager.filterDatabase(Constants.PIPELINE_BLAST_DB_PATH,
				listFolder(userManager, Constants.PIPELINE_BLAST_DB_PATH)));
	}

	/** Names of the HMMER databases in Constants.PIPELINE_HMM_DB_PATH; empty when none can be listed. */
	public static String[] getHmmSystemDatabases(UserManager userManager) {
		return names(DropManager.filterHMM(Constants.PIPELINE_HMM_DB_PATH,
				listFolder(userManager, Constants.PIPELINE_HMM_DB_PATH)));
	}

	/**
	 * Copies the server files matching the glob into the folder, which is relative to the user's
	 * home and shell-escaped by the caller.
	 */
	public static boolean importSystemDatabase(UserManager userManager, String sourceGlob, String destinationFolder)
			throws IOException {
		exec(userManager, "cp -a " + sourceGlob + " " + destinationFolder + "/");
		return true;
	}

	private static String[] listFolder(UserManager userManager, String folder) {
		try {
			String output = exec(userManager, "ls -1 " + folder).trim();
			return output.isEmpty() ? new String[0] : output.split("\n");
		} catch (IOException e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	private static String[] names(String[] paths) {
		return Arrays.stream(paths).map(FilenameUtils::getName).toArray(String[]::new);
	}

	/**
	 * Runs the command on the SSH host as the user; its standard output, or IOException with its
	 * error output when it fails.
	 */
	private static String exec(UserManager userManager, String command) throws IOException {
		Session session = null;
		try {
			session = new JSch().getSession(userManager.getUser(), userManager.getServerInfo().getSshHost(),
					userManager.getServerInfo().getSshPort());
			session.setPassword(userManager.getPassword());
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setErrStream(err);
			InputStream in = channel.getInputStream();
			channel.connect();
			byte[] out = in.readAllBytes();
			while (!channel.isClosed()) {
				Thread.sleep(20);
			}
			if (channel.getExitStatus() != 0) {
				throw new IOException(command + ": " + err.toString(StandardCharsets.UTF_8).trim());
			}
			return new String(out, StandardCharsets.UTF_8);
		} catch (JSchException e) {
			throw new IOException(e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}
}
