// Stand-in for the pd.pfranz.ui library's TabDialog, written from its callers in gub.*:
// a panel shown in a modeless dialog of its own.
package pd.pfranz.ui.tabwin;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class TabDialog extends JDialog implements TabWindow {
	JComponent comp;

	/** Puts the panel in the dialog (taking it from any other container); it is not shown. */
	public TabDialog(Frame owner, String title, JComponent comp) {
		super(owner, title, false);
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
		setVisible(true);
	}

	public void bringToFront() {
		setVisible(true);
		toFront();
	}
}
