// Stands in for the XMPP push host (com.syledex.push.android.Constants.PUSH_HOST): runs Debian's prosody on a
// free local port with a configuration written to a temporary folder: one virtual host named as the app
// names its host, accounts kept in memory, in-band registration and non-SASL (legacy) log-in allowed
// without TLS, as the push client (Smack 3.2.1, SASL off) uses them.
package stubs.push;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class XmppServer {

	private final Process process;
	private final File dir;
	private final int port;

	private XmppServer(Process process, File dir, int port) {
		this.process = process;
		this.dir = dir;
		this.port = port;
	}

	/** Starts prosody for the given domain and waits (10 s at most) until it takes connections. */
	public static XmppServer start(String domain) throws IOException {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File dir = Files.createTempDirectory("prosody").toFile();
		String config = "run_as_root = true\n"
				+ "data_path = \"" + dir + "\"\n"
				+ "log = { warn = \"" + new File(dir, "prosody.log") + "\" }\n"
				+ "interfaces = { \"127.0.0.1\" }\n"
				+ "c2s_ports = { " + port + " }\n"
				+ "modules_enabled = { \"roster\"; \"legacyauth\"; \"register\" }\n"
				+ "modules_disabled = { \"s2s\" }\n"
				+ "allow_registration = true\n"
				+ "c2s_require_encryption = false\n"
				+ "allow_unencrypted_plain_auth = true\n"
				+ "authentication = \"internal_hashed\"\n"
				+ "storage = \"memory\"\n"
				+ "VirtualHost \"" + domain + "\"\n";
		File file = new File(dir, "prosody.cfg.lua");
		Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		Process process = new ProcessBuilder("prosody", "-F", "--config", file.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out")).start();
		// Ends with the JVM where nothing called stop().
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		XmppServer server = new XmppServer(process, dir, port);
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return server;
			} catch (IOException e) {
				if (!process.isAlive()) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException interrupted) {
					break;
				}
			}
		}
		server.stop();
		throw new IOException("prosody did not start on port " + port);
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		process.destroy();
		try {
			if (!process.waitFor(5, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}
}
