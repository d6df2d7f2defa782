// Stand-in for the pd.pfranz.ui library's GenericInternalFrame, written from its callers in
// gub.*: a JInternalFrame with the window calls that gub.ChatFrame asks of chat and game windows
// on the desktop.
package pd.pfranz.ui.frame;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

public class GenericInternalFrame extends JInternalFrame {
	public GenericInternalFrame() {
		super();
	}

	/** The frame that holds the desktop, to use as the owner of dialogs. */
	public Frame getFrame() {
		return JOptionPane.getFrameForComponent(this);
	}

	public Container getContainer() {
		return this;
	}

	/** Whether this is the selected frame of its desktop. */
	public boolean isActiveWindow() {
		return isSelected();
	}

	/**
	 * Closes the frame without asking: it is disposed, which tells the listeners
	 * internalFrameClosed (not internalFrameClosing, whose handlers call close() themselves).
	 */
	public void close() {
		dispose();
	}
}
