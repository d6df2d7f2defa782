// Stand-in for the pd.sgbeal.util library's DelimitedLine, written from its callers in gub.*:
// one line of a delimited data file, with its fields.
package pd.sgbeal.util;

import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * The fields are the text between delimiters, empty ones kept as "" (so "a,,b" has three); a blank
 * line has none. Quotes get no special meaning.
 */
public class DelimitedLine {
	private String line;
	private String delim;
	private Vector fields = new Vector();

	public DelimitedLine(String line, String delim) {
		this.line = line;
		this.delim = delim;
		if (line.length() == 0) {
			return;
		}
		int start = 0;
		for (int index; (index = line.indexOf(delim, start)) >= 0; start = index + delim.length()) {
			fields.addElement(line.substring(start, index));
		}
		fields.addElement(line.substring(start));
	}

	public int size() {
		return fields.size();
	}

	public String elementAt(int i) {
		return (String) fields.elementAt(i);
	}

	public String getElementAt(int i) {
		return elementAt(i);
	}

	public void setElementAt(String value, int i) {
		fields.setElementAt(value, i);
	}

	/** The fields themselves (changes to it change this line). */
	public Vector getVector() {
		return fields;
	}

	/** The text exactly as read from the file, before it was split. */
	public String getPreParsedLine() {
		return line;
	}

	/** The current fields joined again with the delimiter. */
	public String getLine() {
		return StringSplitter.join(fields, delim);
	}

	public String toString() {
		return getLine();
	}
}
