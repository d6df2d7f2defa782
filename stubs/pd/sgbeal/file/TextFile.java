// Stand-in for the pd.sgbeal.file library's TextFile, written from its callers in gub.* (the base
// of gub.GameFile): the whole text of one file, read into memory.
package pd.sgbeal.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TextFile {
	private String filename;
	private String text = "";

	public TextFile() {
	}

	public TextFile(String filename) {
		this.filename = filename;
	}

	/** Reads the file named at construction. */
	public void readFile() throws FileNotFoundException {
		readFile(filename);
	}

	/** Reads the file and makes it this object's file; line ends become "\n". */
	public void readFile(String filename) throws FileNotFoundException {
		this.filename = filename;
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		StringBuffer buf = new StringBuffer();
		try {
			for (String line; (line = reader.readLine()) != null;) {
				buf.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		text = buf.toString();
	}

	/** The folder that holds the file. */
	public String getPath() {
		return new File(filename).getAbsoluteFile().getParent();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
