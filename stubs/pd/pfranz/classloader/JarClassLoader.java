// Stand-in for the pd.pfranz.classloader library's JarClassLoader, written from its callers in
// gub.*: one class loader over a set of plugin jars, with access to each jar's manifest.
package pd.pfranz.classloader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarClassLoader {
	private String[] jarFiles;
	private ClassLoader loader;

	/** The loader's parent is the program's own class loader. */
	public JarClassLoader(String[] jarFiles) {
		this.jarFiles = jarFiles;
		URL[] urls = new URL[jarFiles.length];
		for (int i = 0; i < jarFiles.length; i++) {
			try {
				urls[i] = new File(jarFiles[i]).toURI().toURL();
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(jarFiles[i]);
			}
		}
		loader = new URLClassLoader(urls, JarClassLoader.class.getClassLoader());
	}

	public ClassLoader getLoader() {
		return loader;
	}

	public int getJarFileCount() {
		return jarFiles.length;
	}

	public String getJarFile(int i) {
		return jarFiles[i];
	}

	/** The jar's manifest; an empty one when the jar has none or cannot be read. */
	public Manifest getManifest(int i) {
		try {
			JarFile jar = new JarFile(jarFiles[i]);
			try {
				Manifest manifest = jar.getManifest();
				if (manifest != null) {
					return manifest;
				}
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Manifest();
	}
}
