// Stand-in for the pd.pfranz.ui library's GenericJFrame, written from its callers in gub.*:
// a JFrame with the window calls that gub.ChatFrame asks of floating chat and game windows.
package pd.pfranz.ui.frame;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JFrame;

public class GenericJFrame extends JFrame {
	public GenericJFrame() {
		super();
	}

	public GenericJFrame(String title) {
		super(title);
	}

	/** The frame to use as the owner of dialogs: this one. */
	public Frame getFrame() {
		return this;
	}

	public Container getContainer() {
		return this;
	}

	public boolean isActiveWindow() {
		return isActive();
	}

	/** Shows the frame restored from an icon and raises it. */
	public void moveToFront() {
		if (getState() == Frame.ICONIFIED)
			setState(Frame.NORMAL);
		toFront();
	}

	/**
	 * Closes the window without asking: it is disposed, which tells the window listeners
	 * windowClosed (not windowClosing, whose handlers call close() themselves).
	 */
	public void close() {
		setVisible(false);
		dispose();
	}
}
