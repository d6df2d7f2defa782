// Stand-in for the pd.sgbeal.util library's StringToker, written from its callers in gub.*.
package pd.sgbeal.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Splits a string at each occurrence of a delimiter and keeps empty tokens, so "a||b" gives
 * "a", "" and "b" (three tokens) and fields keep their positions. A delimiter at the very end adds
 * no token. Once the tokens are used up, nextElement returns null.
 */
public class StringToker implements Enumeration {
	private Vector tokens = new Vector();
	private int next;

	public StringToker(String str, String delim) {
		int start = 0;
		for (int index; (index = str.indexOf(delim, start)) >= 0; start = index + delim.length()) {
			tokens.addElement(str.substring(start, index));
		}
		if (start < str.length()) {
			tokens.addElement(str.substring(start));
		}
	}

	/** The number of tokens not read yet. */
	public int countTokens() {
		return tokens.size() - next;
	}

	public boolean hasMoreElements() {
		return next < tokens.size();
	}

	public Object nextElement() {
		return hasMoreElements() ? tokens.elementAt(next++) : null;
	}
}
