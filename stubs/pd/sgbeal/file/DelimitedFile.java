// Stand-in for the pd.sgbeal.file library's DelimitedFile, written from its callers in gub.*:
// reads a text file of delimited lines (comma separated values and the like).
package pd.sgbeal.file;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.util.DelimitedLine;

/**
 * Every line of the file is a row, blank ones included (a blank row has no fields). With header
 * true the first line names the columns instead. The file or resource is opened by
 * ReaderUtil.getReader: a resource is found through the plugin class loader in the system property
 * "CustomClassLoader" when there is one, else the program's loader.
 */
public class DelimitedFile {
	private String filename;
	private String delim;
	private boolean header;
	private boolean asResource;
	private DelimitedLine columns;
	private Vector rows = new Vector();

	public DelimitedFile(String filename, String delim, boolean header, boolean asResource) {
		this.filename = filename;
		this.delim = delim;
		this.header = header;
		this.asResource = asResource;
	}

	public void readFile() throws FileNotFoundException {
		readFileLinePrefix(null);
	}

	/** Reads only the lines that start with prefix, the prefix cut off; null reads every line. */
	public void readFileLinePrefix(String prefix) throws FileNotFoundException {
		BufferedReader reader = new BufferedReader(ReaderUtil.getReader(filename, asResource));
		rows = new Vector();
		columns = null;
		try {
			for (String line; (line = reader.readLine()) != null;) {
				if (prefix != null) {
					if (!line.startsWith(prefix)) {
						continue;
					}
					line = line.substring(prefix.length());
				}
				if (header && columns == null) {
					columns = new DelimitedLine(line, delim);
				} else {
					rows.addElement(new DelimitedLine(line, delim));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getColumnCount() {
		return columns == null ? 0 : columns.size();
	}

	public String getColumnName(int i) {
		return columns.elementAt(i);
	}

	public int getRowCount() {
		return rows.size();
	}

	public DelimitedLine getRow(int i) {
		return (DelimitedLine) rows.elementAt(i);
	}

	/** The rows, as DelimitedLines. */
	public Vector getLines() {
		return rows;
	}

	/**
	 * A table of the first field of each row to its second (rows with fewer fields are left out).
	 * A key that is a whole number is stored as an Integer, as the callers look such keys up.
	 */
	public Hashtable loadResourceIntoHash() {
		Hashtable hash = new Hashtable();
		for (int i = 0; i < rows.size(); i++) {
			DelimitedLine line = getRow(i);
			if (line.size() < 2) {
				continue;
			}
			Object key = line.elementAt(0).trim();
			try {
				key = Integer.valueOf((String) key);
			} catch (NumberFormatException e) {
				// not a number: the text is the key
			}
			hash.put(key, line.elementAt(1).trim());
		}
		return hash;
	}
}
