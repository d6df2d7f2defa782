// Stand-in for the pd.sgbeal.ui library's BonusJTextArea, written from its callers in gub.*:
// the network log uses it as a plain JTextArea.
package pd.sgbeal.ui;

import javax.swing.JTextArea;

public class BonusJTextArea extends JTextArea {
	public BonusJTextArea() {
	}
}
