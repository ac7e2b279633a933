// Stand-in for the processing server: a command run through its SSH service.
package com.calvetro.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

/**
 * Runs an SSH exec command with the local {@code bash -c} in the user's folder and passes back its output and exit
 * status. The channel is closed as soon as bash ends: runs it left in the background keep running, and whatever
 * they still write to the inherited output is read and dropped.
 */
public class BashCommand implements Command {

	private static final long QUIET_MILLIS = 300;

	private final String command;
	private final Path home;
	private InputStream in;
	private OutputStream out;
	private OutputStream err;
	private ExitCallback exit;
	private volatile long lastOutput;

	public BashCommand(String command, Path home) {
		this.command = command;
		this.home = home;
	}

	@Override
	public void start(ChannelSession channel, Environment env) throws IOException {
		ProcessBuilder builder = new ProcessBuilder("bash", "-c", command).directory(home.toFile());
		builder.environment().put("HOME", home.toAbsolutePath().toString());
		Process process = builder.start();
		lastOutput = System.currentTimeMillis();
		Thread stdout = copy(process.getInputStream(), out);
		Thread stderr = copy(process.getErrorStream(), err);
		copy(in, process.getOutputStream());
		Thread waiter = new Thread(() -> {
			int status;
			try {
				status = process.waitFor();
				// A background run keeps the output open: stop once bash has ended and the output is quiet.
				while ((stdout.isAlive() || stderr.isAlive())
						&& System.currentTimeMillis() - lastOutput < QUIET_MILLIS) {
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				status = 1;
			}
			exit.onExit(status);
		}, "ssh-exec-wait");
		waiter.setDaemon(true);
		waiter.start();
	}

	/** Copies until end of input; once the target is gone, keeps reading and drops the bytes. */
	private Thread copy(InputStream from, OutputStream to) {
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[8192];
			boolean open = true;
			try (from) {
				int n;
				while ((n = from.read(buffer)) >= 0) {
					lastOutput = System.currentTimeMillis();
					if (open) {
						try {
							to.write(buffer, 0, n);
							to.flush();
						} catch (IOException e) {
							open = false;
						}
					}
				}
			} catch (IOException e) {
				// input closed
			}
			if (open) {
				try {
					to.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}, "ssh-exec-copy");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	@Override
	public void destroy(ChannelSession channel) {
		// The process is left running, as a real server leaves a run the client stopped waiting for.
	}

	@Override
	public void setInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	@Override
	public void setErrorStream(OutputStream err) {
		this.err = err;
	}

	@Override
	public void setExitCallback(ExitCallback exit) {
		this.exit = exit;
	}
}
