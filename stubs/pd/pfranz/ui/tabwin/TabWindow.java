// Stand-in for the pd.pfranz.ui library's TabWindow, written from its callers in gub.*:
// a panel that is shown either as a tab (WindowTab) or in a window of its own (TabFrame,
// TabDialog), and that can be moved from one form to the other.
package pd.pfranz.ui.tabwin;

import javax.swing.JComponent;

public interface TabWindow {
	public String getTitle();

	/** The panel shown. */
	public JComponent getComponent();

	/** Takes this tab or window away; a panel already moved elsewhere stays where it is. */
	public void remove();

	/** Shows the tab or window. */
	public void makeVisible();

	/** Selects the tab, or raises the window. */
	public void bringToFront();
}
