package gub;

import gubserver.DownloadServer;

import java.io.File;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the download server stand-in (stubs/gubserver) on a free port, over a fresh folder whose
 * users file knows the account that GubFixture logs in with (tester/secret). Usage:
 *
 *   File server = DownloadServerFixture.folder();     // put library/, client/ ... files in it
 *   int port = DownloadServerFixture.start(server);   // the stand-in, until the JVM ends
 *   DownloadServerFixture.use(port);                  // after GubFixture.start: download_server points at it
 */
public class DownloadServerFixture {
	/**
	 * A fresh temp folder each call, so tests never share the server's files or accounts.
	 */
	public static File folder() throws Exception {
		File folder = Files.createTempDirectory("gubserver").toFile();
		// One account per line as name=password; this is the account that GubFixture.loginOffline
		// types in.
		Files.write(new File(folder, "users").toPath(), "tester=secret\n".getBytes("UTF-8"));
		return folder;
	}

	public static int start(File folder) throws Exception {
		// Port 0 lets the system choose a free port, so the real port must be read back from the
		// bound address.
		HttpServer server = DownloadServer.start(folder, 0);
		return server.getAddress().getPort();
	}

	/** Points the running program's gub.ini setting download_server at the stand-in. */
	public static void use(int port) {
		GUB.getGUB().getProperties().setProperty("download_server", "http://127.0.0.1:" + port);
	}
}
