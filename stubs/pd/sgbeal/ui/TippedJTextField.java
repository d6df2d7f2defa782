// Stand-in for the pd.sgbeal.ui library's TippedJTextField, written from its callers in gub.*:
// a JTextField whose tool tip shows its whole text, for notes longer than the field.
package pd.sgbeal.ui;

import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public class TippedJTextField extends JTextField {
	public TippedJTextField() {
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public String getToolTipText(MouseEvent e) {
		String text = getText();
		return text.length() == 0 ? null : text;
	}
}
