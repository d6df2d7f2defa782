// Stand-in for the pd.pfranz.ui library's ModelessConfirmDialog, written from its callers in
// gub.*: a confirm dialog that does not block; the answer is handed to a ConfirmExec.
package pd.pfranz.ui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ModelessConfirmDialog {
	/** Told the answer: a JOptionPane option (YES_OPTION, NO_OPTION, ...), or CLOSED_OPTION. */
	public interface ConfirmExec {
		public void execute(int result);
	}

	/** Shows the question with the JOptionPane option type's buttons and returns at once. */
	public static void showConfirmDialog(Component parent, String message, String title, int optionType,
			final ConfirmExec exec) {
		final JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, optionType);
		final JDialog dialog = pane.createDialog(parent, title);
		dialog.setModal(false);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				Object value = pane.getValue();
				if (value == JOptionPane.UNINITIALIZED_VALUE)
					return;
				dialog.dispose();
				exec.execute(value instanceof Integer ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION);
			}
		});
		dialog.setVisible(true);
	}
}
