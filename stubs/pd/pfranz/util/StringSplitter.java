// Stand-in for the pd.pfranz.util library's StringSplitter, written from its callers in gub.*.
package pd.pfranz.util;

import java.util.List;
import java.util.Vector;

public class StringSplitter {
	/**
	 * Splits at each occurrence of delim. Fields keep their place, so "a,,b" gives "a", "" and
	 * "b" and ",1" gives "" and "1"; a delimiter at the very end adds no empty field, and ""
	 * gives no fields at all. A null string gives null.
	 */
	public static Vector splitString(String str, String delim) {
		if (str == null) {
			return null;
		}
		Vector parts = new Vector();
		int start = 0;
		for (int index; (index = str.indexOf(delim, start)) >= 0; start = index + delim.length()) {
			parts.addElement(str.substring(start, index));
		}
		if (start < str.length()) {
			parts.addElement(str.substring(start));
		}
		return parts;
	}

	public static Vector splitStringBuffer(StringBuffer buf, String delim) {
		return splitString(buf.toString(), delim);
	}

	/** The reverse of splitString: the items' text joined with delim between them. */
	public static String join(List list, String delim) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				buf.append(delim);
			}
			buf.append(list.get(i));
		}
		return buf.toString();
	}

	/**
	 * Splits one comma separated line. A field in double quotes may hold commas, and "" inside
	 * it stands for one quote.
	 */
	public static Vector processCSVLine(String line) {
		Vector parts = new Vector();
		StringBuffer field = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c != '"') {
					field.append(c);
				} else if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append(c);
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				parts.addElement(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		parts.addElement(field.toString());
		return parts;
	}
}
