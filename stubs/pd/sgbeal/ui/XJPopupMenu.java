// Stand-in for the pd.sgbeal.ui library's XJPopupMenu, written from its callers in gub.*:
// the base of the board popup menu, a JPopupMenu.
package pd.sgbeal.ui;

import javax.swing.JPopupMenu;

public class XJPopupMenu extends JPopupMenu {
	public XJPopupMenu() {
	}
}
