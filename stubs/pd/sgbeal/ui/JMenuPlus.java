// Stand-in for the pd.sgbeal.ui library's JMenuPlus, written from its callers in gub.*:
// a JMenu (its callers use add, insert, setActionCommand and setEnabled of JMenu).
package pd.sgbeal.ui;

import javax.swing.JMenu;

public class JMenuPlus extends JMenu {
	public JMenuPlus(String text) {
		super(text);
	}
}
