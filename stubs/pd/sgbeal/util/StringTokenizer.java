// Stand-in for the pd.sgbeal.util library's StringTokenizer, written from its callers in gub.*:
// java.util.StringTokenizer (empty tokens are skipped) that takes a null string as an empty one.
package pd.sgbeal.util;

public class StringTokenizer extends java.util.StringTokenizer {
	public StringTokenizer(String str, String delim) {
		super(str == null ? "" : str, delim);
	}
}
