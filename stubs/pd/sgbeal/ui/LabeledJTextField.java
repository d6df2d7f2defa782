// Stand-in for the pd.sgbeal.ui library's LabeledJTextField, written from its callers in gub.*:
// a label to the left of a text field.
package pd.sgbeal.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LabeledJTextField extends JPanel {
	JTextField field;
	boolean resizeText = true;

	public LabeledJTextField(String label, String text) {
		super(new BorderLayout());
		field = new JTextField(text);
		add(new JLabel(label), BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
	}

	/** With false, the field keeps its preferred size instead of growing with its container. */
	public void setResizeText(boolean resize) {
		resizeText = resize;
	}

	public Dimension getMaximumSize() {
		return resizeText ? super.getMaximumSize() : getPreferredSize();
	}

	public void addActionListener(ActionListener l) {
		field.addActionListener(l);
	}

	public void setActionCommand(String command) {
		field.setActionCommand(command);
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text);
	}
}
