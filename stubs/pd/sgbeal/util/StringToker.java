// Stand-in for the pd.sgbeal.util library's StringToker, written from its callers in gub.*.
package pd.sgbeal.util;

import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * Splits a string at each occurrence of a delimiter and keeps empty tokens, so "a||b" gives
 * "a", "" and "b" (three tokens) and fields keep their positions. A delimiter at the very end adds
 * no token. Once the tokens are used up, nextElement returns null.
 */
public class StringToker implements Enumeration {
	private Vector tokens;
	private int next;

	public StringToker(String str, String delim) {
		tokens = StringSplitter.splitString(str, delim);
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
