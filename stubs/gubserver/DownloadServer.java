// Plain stand-in for the game's download server (gub.ini download_server, and the host of the
// fixed registered_user.cgi URLs, reached through the program's HTTP proxy setting): answers the
// /cgi-bin/*.cgi paths that gub.* calls, from a folder on disk. Written from its callers
// (GamePluginLibrary, GameLibrary, GUB, GamePlugin); it is not the real server.
//
// Folder layout:
//   users                          user=password lines; every script but versioninfo and
//                                  latestversion refuses other credentials with HTTP 403
//   library/<pluginId>/<path>      library files (getlist, download, upload)
//   library/<pluginId>.desc        path=description lines, written by upload
//   games/<user>/<pluginId>/<name> saved games (save_game, get_game, list_games, ...)
//   client/<path>                  the current client files (versioninfo, latestversion)
package gubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import pd.pfranz.util.StreamUtil;

public class DownloadServer implements HttpHandler {
	/** The game slots of each user and plugin (max_games.cgi). */
	static final int MAX_GAMES = 5;

	File folder;

	public DownloadServer(File folder) {
		this.folder = folder;
	}

	/** Usage: DownloadServer <folder> [port]; the port defaults to 8642. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java gubserver.DownloadServer <folder> [port]");
			System.exit(1);
		}
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8642);
		System.out.println("Download server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + args[0]);
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cgi-bin/", new DownloadServer(folder));
		server.start();
		return server;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			// A proxied request carries an absolute URI; its path and query are used alike.
			String path = ex.getRequestURI().getPath();
			String script = path.substring(path.lastIndexOf('/') + 1);
			Hashtable params = parseQuery(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				parseMultipart(ex, params);
			}
			if (script.equals("versioninfo.cgi")) {
				reply(ex, 200, versionInfo().getBytes("UTF-8"), false);
			} else if (script.equals("latestversion.cgi")) {
				sendFile(ex, inside(new File(folder, "client"), text(params, "file")), false);
			} else if (!text(params, "pass").equals(loadProps(new File(folder, "users")).getProperty(text(params, "user")))) {
				reply(ex, 403, "Wrong user name or password".getBytes("UTF-8"), false);
			} else {
				answer(ex, script, params);
			}
		} catch (RuntimeException e) {
			// a bad name or path, or a form without its parts
			System.err.println(e);
			reply(ex, 400, String.valueOf(e).getBytes("UTF-8"), false);
		}
	}

	/** The scripts that need a known user. */
	void answer(HttpExchange ex, String script, Hashtable params) throws IOException {
		String user = text(params, "user");
		String pluginId = text(params, "pluginId");
		boolean zip = "1".equals(params.get("zip"));
		if (script.equals("registered_user.cgi")) {
			// The PBEM login asks without a plugin id: a known user is enough. The plugin
			// registration check (with a plugin id) is a purchase check: never registered here.
			reply(ex, 200, (params.containsKey("pluginId") ? "0" : "1").getBytes("UTF-8"), false);
			return;
		}
		File library = inside(new File(folder, "library"), pluginId);
		File games = inside(new File(folder, "games"), user + "/" + pluginId);
		if (script.equals("getlist.cgi")) {
			reply(ex, 200, libraryList(library, loadProps(new File(library.getPath() + ".desc"))).getBytes("UTF-8"), zip);
		} else if (script.equals("download.cgi")) {
			sendFile(ex, inside(library, text(params, "file")), zip);
		} else if (script.equals("upload.cgi")) {
			Upload upload = (Upload) params.get("file");
			// The list has no quoting, so a comma in the name becomes '_'.
			File file = inside(library, upload.name.replace(',', '_'));
			write(file, upload.data);
			File descFile = new File(library.getPath() + ".desc");
			Properties desc = loadProps(descFile);
			desc.setProperty(relative(library, file), text(params, "desc"));
			OutputStream out = new FileOutputStream(descFile);
			desc.store(out, "library descriptions of " + pluginId);
			out.close();
			reply(ex, 200, "1".getBytes("UTF-8"), false);
		} else if (script.equals("list_games.cgi")) {
			StringBuffer buf = new StringBuffer();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (File game : listFiles(games, new ArrayList<File>())) {
				buf.append(game.getName() + "," + format.format(new Date(game.lastModified())) + "\n");
			}
			reply(ex, 200, buf.toString().getBytes("UTF-8"), false);
		} else if (script.equals("max_games.cgi")) {
			reply(ex, 200, String.valueOf(MAX_GAMES).getBytes("UTF-8"), false);
		} else if (script.equals("check_game.cgi")) {
			reply(ex, 200, (canSave(games, text(params, "game")) ? "1" : "0").getBytes("UTF-8"), false);
		} else if (script.equals("save_game.cgi")) {
			if (!canSave(games, text(params, "name"))) {
				reply(ex, 403, "No game slot left".getBytes("UTF-8"), false);
				return;
			}
			write(game(games, text(params, "name")), text(params, "game").getBytes("UTF-8"));
			reply(ex, 200, "1".getBytes("UTF-8"), false);
		} else if (script.equals("get_game.cgi")) {
			sendFile(ex, game(games, text(params, "game")), false);
		} else if (script.equals("delete_game.cgi")) {
			boolean deleted = game(games, text(params, "game")).delete();
			reply(ex, deleted ? 200 : 404, (deleted ? "1" : "No such game").getBytes("UTF-8"), false);
		} else {
			reply(ex, 404, ("No script " + script).getBytes("UTF-8"), false);
		}
	}

	/** A saved game file: one name, no folders. */
	File game(File games, String name) {
		if (name.length() == 0 || name.startsWith(".") || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
			throw new IllegalArgumentException("Bad game name " + name);
		}
		return new File(games, name);
	}

	/** A game can be saved over one of the same name, or into a free slot. */
	boolean canSave(File games, String name) {
		return game(games, name).exists() || listFiles(games, new ArrayList<File>()).size() < MAX_GAMES;
	}

	/** The CSV list that GamePluginLibrary reads: a header line, then one line per file. */
	String libraryList(File library, Properties desc) {
		StringBuffer buf = new StringBuffer("Folder,Description,path,checksum\n");
		for (File file : listFiles(library, new ArrayList<File>())) {
			String path = relative(library, file);
			if (path.indexOf(',') >= 0) {
				continue;
			}
			String folderName = path.indexOf('/') < 0 ? "." : path.substring(0, path.lastIndexOf('/'));
			String text = desc.getProperty(path, file.getName()).replace(',', ' ').replace('\n', ' ').replace('\r', ' ');
			buf.append(folderName + "," + text + "," + path + "," + StreamUtil.getCheckSum(file.getPath()) + "\n");
		}
		return buf.toString();
	}

	/** Lines path,version,notes,size,checksum; the version is the file's date. */
	String versionInfo() {
		File client = new File(folder, "client");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		StringBuffer buf = new StringBuffer();
		for (File file : listFiles(client, new ArrayList<File>())) {
			buf.append(relative(client, file) + "," + format.format(new Date(file.lastModified())) + ",,"
					+ file.length() + "," + StreamUtil.getCheckSum(file.getPath()) + "\n");
		}
		return buf.toString();
	}

	/** The files under dir, all levels, sorted by path. */
	static List<File> listFiles(File dir, List<File> list) {
		addFiles(dir, list);
		Collections.sort(list);
		return list;
	}

	/** Adds the files under dir, all levels, unsorted. */
	static void addFiles(File dir, List<File> list) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				addFiles(files[i], list);
			} else {
				list.add(files[i]);
			}
		}
	}

	static String relative(File base, File file) {
		return base.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
	}

	/** base/path, refused when it leads out of base. */
	static File inside(File base, String path) throws IOException {
		File file = new File(base, path);
		if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new IllegalArgumentException("Path outside the server folder: " + path);
		}
		return file;
	}

	static Properties loadProps(File file) throws IOException {
		Properties props = new Properties();
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			props.load(in);
			in.close();
		}
		return props;
	}

	static void write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	static String text(Hashtable params, String name) {
		Object value = params.get(name);
		return value == null ? "" : value.toString();
	}

	static Hashtable parseQuery(String query) throws IOException {
		Hashtable params = new Hashtable();
		String[] pairs = query == null ? new String[0] : query.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				params.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A file part of a multipart form. */
	static class Upload {
		String name;
		byte[] data;
	}

	/** Adds the parts of a multipart/form-data body to params: text as String, files as Upload. */
	static void parseMultipart(HttpExchange ex, Hashtable params) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		String all = new String(body, "ISO-8859-1");
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		int at = all.indexOf(boundary.substring(2));
		while (at >= 0 && !all.startsWith("--", at + boundary.length() - 2)) {
			int head = all.indexOf("\r\n", at) + 2;
			int start = all.indexOf("\r\n\r\n", head) + 4;
			int end = all.indexOf(boundary, start);
			String headers = all.substring(head, start);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			byte[] data = new byte[end - start];
			System.arraycopy(body, start, data, 0, data.length);
			if (fileName != null) {
				Upload upload = new Upload();
				upload.name = fileName;
				upload.data = data;
				params.put(name, upload);
			} else {
				params.put(name, new String(data, "UTF-8"));
			}
			at = end + 2;
		}
	}

	static String attribute(String headers, String name) {
		int at = headers.indexOf("; " + name + "=\"");
		return at < 0 ? null : headers.substring(at + name.length() + 4, headers.indexOf('"', at + name.length() + 4));
	}

	static void sendFile(HttpExchange ex, File file, boolean zip) throws IOException {
		if (!file.isFile()) {
			reply(ex, 404, ("No file " + file.getName()).getBytes("UTF-8"), false);
			return;
		}
		reply(ex, 200, Files.readAllBytes(file.toPath()), zip);
	}

	/** Sends the body, gzip-compressed when zip is true (the &zip=1 downloads). */
	static void reply(HttpExchange ex, int status, byte[] data, boolean zip) throws IOException {
		if (zip) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(data);
			out.close();
			data = bytes.toByteArray();
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
