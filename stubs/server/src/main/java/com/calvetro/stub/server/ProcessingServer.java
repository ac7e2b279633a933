// Stand-in for the processing server: FTP, SSH exec and the BLAST database list, on 127.0.0.1 only.
package com.calvetro.stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the processing server. Users and passwords come from root/users.properties (user=password), each
 * user's files lie in root/home/&lt;user&gt;. It serves FTP for the user's files, SSH exec that runs a command with
 * the local bash in the user's folder, and HTTP GET //gpro/gpro/blastdblist.php with the names in root/db/blast.
 * The bioinformatics programs are not installed: a step whose tool is missing ends with 127 in .tracking and
 * the script goes on with the next step.
 */
public class ProcessingServer {

	private static final String HOST = "127.0.0.1";
	private static final String BLAST_DB_LIST = "/gpro/gpro/blastdblist.php";

	private final Path root;
	private FtpServer ftp;
	private Listener ftpListener;
	private SshServer ssh;
	private HttpServer http;

	private ProcessingServer(Path root) {
		this.root = root;
	}

	/** Starts the three services on 127.0.0.1; a port of 0 takes a free port. */
	public static ProcessingServer start(Path root, int ftpPort, int sshPort, int httpPort) throws IOException {
		ProcessingServer server = new ProcessingServer(root);
		Files.createDirectories(root.resolve("home"));
		Files.createDirectories(root.resolve("db/blast"));
		Users users = new Users(root);
		try {
			server.startFtp(users, ftpPort);
			server.startSsh(users, sshPort);
			server.startHttp(httpPort);
		} catch (IOException | RuntimeException e) {
			server.stop();
			throw e;
		}
		return server;
	}

	private void startFtp(Users users, int port) throws IOException {
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress(HOST);
		listenerFactory.setPort(port);
		ftpListener = listenerFactory.createListener();
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", ftpListener);
		factory.setUserManager(new FtpUsers(users));
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setMaxLogins(0); // no cap: each browser session keeps its own connection
		factory.setConnectionConfig(connections.createConnectionConfig());
		ftp = factory.createServer();
		try {
			ftp.start();
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	private void startSsh(Users users, int port) throws IOException {
		ssh = SshServer.setUpDefaultServer();
		ssh.setHost(HOST);
		ssh.setPort(port);
		ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("ssh-hostkey.ser")));
		ssh.setPasswordAuthenticator((user, password, session) -> users.check(user, password));
		ssh.setCommandFactory((channel, command) -> new BashCommand(command,
				users.home(channel.getSession().getUsername())));
		ssh.start();
	}

	private void startHttp(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	private void answer(HttpExchange exchange) throws IOException {
		// Read as text: java.net.URI takes the "gpro" of "//gpro/..." for a host name.
		String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "/");
		byte[] body = new byte[0];
		int status = 404;
		if ("GET".equals(exchange.getRequestMethod()) && BLAST_DB_LIST.equals(path)) {
			try (Stream<Path> names = Files.list(root.resolve("db/blast"))) {
				body = names.map(p -> p.getFileName() + "\n").sorted().collect(Collectors.joining())
						.getBytes(StandardCharsets.UTF_8);
			}
			status = 200;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public int getFtpPort() {
		return ftpListener.getPort();
	}

	public int getSshPort() {
		return ssh.getPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (ssh != null) {
			try {
				ssh.stop(true);
			} catch (IOException e) {
				// stopping anyway
			}
		}
		if (ftp != null) {
			ftp.stop();
		}
	}

	/** Arguments: [root folder [ftp port [ssh port [http port]]]], defaults ./server-root 2121 2222 8081. */
	public static void main(String[] args) throws IOException {
		Path root = Paths.get(args.length > 0 ? args[0] : "server-root");
		int ftpPort = args.length > 1 ? Integer.parseInt(args[1]) : 2121;
		int sshPort = args.length > 2 ? Integer.parseInt(args[2]) : 2222;
		int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : 8081;
		Files.createDirectories(root);
		Path usersFile = root.resolve("users.properties");
		if (!Files.exists(usersFile)) {
			Files.writeString(usersFile, "# user=password\ndemo=demo\n");
		}
		ProcessingServer server = start(root, ftpPort, sshPort, httpPort);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Processing-server stand-in in " + root.toAbsolutePath() + " on 127.0.0.1: FTP "
				+ server.getFtpPort() + ", SSH " + server.getSshPort() + ", HTTP " + server.getHttpPort());
	}
}
