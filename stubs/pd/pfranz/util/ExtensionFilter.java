// Stand-in for the pd.pfranz.util library's ExtensionFilter, written from its callers in gub.*:
// a Swing file filter that shows folders and the files with one of the given extensions.
package pd.pfranz.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFilter extends FileFilter {
	private String[] extensions;
	private String description;

	/** ext is given without the dot, e.g. "zip". */
	public ExtensionFilter(String ext, String desc) {
		this(new String[] { ext }, desc);
	}

	public ExtensionFilter(String[] exts, String desc) {
		extensions = exts;
		description = desc;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (name.endsWith("." + extensions[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
