// Stand-in for the pd.sgbeal.file library's GenericFileFilter, written from its callers in gub.*:
// a Swing file filter that shows folders and the files with one of the given extensions.
package pd.sgbeal.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class GenericFileFilter extends FileFilter {
	private String[] extensions;
	private String description;

	/** The extensions are given without the dot, e.g. "gif". */
	public GenericFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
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
