// Stand-in for the pd.pfranz.ui library's WindowTab, written from its callers in gub.*:
// a panel shown as a tab of a JTabbedPane.
package pd.pfranz.ui.tabwin;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class WindowTab implements TabWindow {
	JTabbedPane pane;
	String title;
	JComponent comp;

	/** Adds the panel to the pane as a new last tab (taking it from any other container). */
	public WindowTab(JTabbedPane pane, String title, JComponent comp) {
		this.pane = pane;
		this.title = title;
		this.comp = comp;
		pane.addTab(title, comp);
	}

	public String getTitle() {
		return title;
	}

	public JComponent getComponent() {
		return comp;
	}

	public void remove() {
		int index = pane.indexOfComponent(comp);
		if (index >= 0)
			pane.removeTabAt(index);
	}

	/** Adds the tab again if it was removed. */
	public void makeVisible() {
		if (pane.indexOfComponent(comp) < 0)
			pane.addTab(title, comp);
	}

	public void bringToFront() {
		makeVisible();
		pane.setSelectedComponent(comp);
	}
}
