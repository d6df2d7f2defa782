// Stand-in for the pd.pfranz.ui library's TabFrame, written from its callers in gub.*:
// a panel shown in a frame of its own.
package pd.pfranz.ui.tabwin;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class TabFrame extends JFrame implements TabWindow {
	JComponent comp;

	/** Puts the panel in the frame (taking it from any other container); the frame is not shown. */
	public TabFrame(String title, JComponent comp) {
		super(title);
		this.comp = comp;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(comp, BorderLayout.CENTER);
		pack();
	}

	public JComponent getComponent() {
		return comp;
	}

	public void remove() {
		dispose();
	}

	public void makeVisible() {
		if (getState() == Frame.ICONIFIED)
			setState(Frame.NORMAL);
		setVisible(true);
	}

	public void bringToFront() {
		makeVisible();
		toFront();
	}
}
