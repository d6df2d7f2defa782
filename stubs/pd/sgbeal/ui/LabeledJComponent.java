// Stand-in for the pd.sgbeal.ui library's LabeledJComponent, written from its callers in gub.*:
// a label to the left of a component.
package pd.sgbeal.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledJComponent extends JPanel {
	public LabeledJComponent(String label, JComponent comp) {
		super(new BorderLayout());
		add(new JLabel(label), BorderLayout.WEST);
		add(comp, BorderLayout.CENTER);
	}
}
