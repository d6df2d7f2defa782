// Stand-in for the pd.sgbeal.ui library's JFileSaver, written from its callers in gub.*:
// a JFileChooser that writes a text to the file chosen for saving, and reads the text of the
// file chosen for opening.
package pd.sgbeal.ui;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class JFileSaver extends JFileChooser {
	String text;
	String extension;

	public JFileSaver() {
	}

	/** Starts in the folder of path (or in path, when it is a folder). */
	public JFileSaver(String path) {
		super(path);
	}

	public void setTextToSave(String text) {
		this.text = text;
	}

	/** The text given to save, or the contents of the file last opened. */
	public String getTextToSave() {
		return text;
	}

	/** The extension (without the dot) added to a saved file's name when it lacks it. */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int showSaveDialog(Component parent) {
		int result = super.showSaveDialog(parent);
		if (result != APPROVE_OPTION) {
			return result;
		}
		File file = getSelectedFile();
		if (extension != null && !file.getName().endsWith("." + extension)) {
			file = new File(file.getPath() + "." + extension);
			setSelectedFile(file);
		}
		try {
			Files.write(file.toPath(), (text == null ? "" : text).getBytes());
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(parent, "Could not save " + file + ": " + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
			return ERROR_OPTION;
		}
		return result;
	}

	/** Reads the chosen file into the text; a file that cannot be read counts as a cancel. */
	public int showOpenDialog(Component parent) {
		int result = super.showOpenDialog(parent);
		if (result != APPROVE_OPTION) {
			return result;
		}
		File file = getSelectedFile();
		try {
			text = new String(Files.readAllBytes(file.toPath()));
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(parent, "Could not read " + file + ": " + e.getMessage(), "Open Error", JOptionPane.ERROR_MESSAGE);
			return CANCEL_OPTION;
		}
		return result;
	}
}
