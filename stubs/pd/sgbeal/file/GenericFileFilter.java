// Stand-in for the pd.sgbeal.file library's GenericFileFilter, written from its callers in gub.*:
// a Swing file filter that shows folders and the files with one of the given extensions, which
// is what the pd.pfranz.util stand-in ExtensionFilter does.
package pd.sgbeal.file;

import pd.pfranz.util.ExtensionFilter;

public class GenericFileFilter extends ExtensionFilter {
	/** The extensions are given without the dot, e.g. "gif". */
	public GenericFileFilter(String[] extensions, String description) {
		super(extensions, description);
	}
}
