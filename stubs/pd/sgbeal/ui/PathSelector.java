// Stand-in for the pd.sgbeal.ui library's PathSelector, written from its callers in gub.*:
// a label, a path field and a browse button. The mode is the JFileChooser file selection mode
// (0 files, 1 directories).
package pd.sgbeal.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class PathSelector extends JPanel implements ActionListener {
	JTextField field = new JTextField(20);
	JButton browse = new JButton("Browse...");
	JFileChooser chooser = new JFileChooser();
	PathSelectorListener listener;
	boolean resizeText = true;

	public PathSelector(String label, int mode) {
		super(new BorderLayout());
		chooser.setFileSelectionMode(mode);
		add(new JLabel(label), BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
		field.addActionListener(this);
		browse.addActionListener(this);
	}

	/** Typing Enter in the field, or choosing a file with the browse button, updates the path. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == field) {
			setPath(field.getText(), true);
			return;
		}
		File current = new File(getPath());
		if (current.isDirectory()) {
			chooser.setCurrentDirectory(current);
		}
		else {
			chooser.setSelectedFile(current);
		}
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			setPath(chooser.getSelectedFile().getPath(), true);
		}
	}

	public String getPath() {
		return field.getText();
	}

	public void setPath(String path) {
		setPath(path, true);
	}

	/** Sets the path, and tells the listener when notify is true. */
	public void setPath(String path, boolean notify) {
		field.setText(path);
		if (notify && listener != null) {
			listener.pathSelectorUpdated(this);
		}
	}

	public void setPathSelectorListener(PathSelectorListener l) {
		listener = l;
	}

	public JFileChooser getJFileChooser() {
		return chooser;
	}

	public void setAccessory(JComponent accessory) {
		chooser.setAccessory(accessory);
	}

	public void setFileFilter(FileFilter filter) {
		chooser.setFileFilter(filter);
	}

	public void setColumns(int columns) {
		field.setColumns(columns);
	}

	/** With false, the selector keeps its preferred size instead of growing with its container. */
	public void setResizeText(boolean resize) {
		resizeText = resize;
	}

	public Dimension getMaximumSize() {
		return resizeText ? super.getMaximumSize() : getPreferredSize();
	}
}
