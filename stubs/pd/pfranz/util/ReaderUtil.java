// Stand-in for the pd.pfranz.util library's ReaderUtil, written from its callers in gub.*.
package pd.pfranz.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Resources are looked up through the plugin class loader that gub.GUB stores in the system
 * property "CustomClassLoader" (its parent is the program's own loader), else through the
 * program's loader. A resource name is relative to the class path root, e.g. "data/sfbol/x".
 */
public class ReaderUtil {
	private static ClassLoader getLoader() {
		Object loader = System.getProperties().get("CustomClassLoader");
		if (loader instanceof ClassLoader) {
			return (ClassLoader) loader;
		}
		return ReaderUtil.class.getClassLoader();
	}

	/** Returns null when there is no such resource. */
	public static URL getResourceURL(String name) {
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return getLoader().getResource(name);
	}

	/** Returns null when there is no such resource. */
	public static InputStream getResourceStream(String name) {
		URL url = getResourceURL(name);
		try {
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	public static Reader getReader(String path, boolean asResource) throws FileNotFoundException {
		if (!asResource) {
			return new FileReader(path);
		}
		InputStream in = getResourceStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		return new InputStreamReader(in);
	}

	/** The whole text of a file, its line ends made "\n". */
	public static StringBuffer readFileIntoBuffer(String path) throws IOException {
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				buf.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return buf;
	}
}
