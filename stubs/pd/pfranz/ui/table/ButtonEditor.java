// Stand-in for the pd.pfranz.ui library's ButtonEditor, written from its callers in gub.*:
// a table cell editor that is a button showing the cell's value; a click ends the edit and runs
// the Action given.
package pd.pfranz.ui.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ButtonEditor extends AbstractCellEditor implements TableCellEditor {
	/** What a click on the button does. */
	public interface Action {
		public void execute();
	}

	JButton button = new JButton();
	Object value;

	public ButtonEditor(final Action action) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
				action.execute();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		this.value = value;
		button.setText(value == null ? "" : value.toString());
		return button;
	}

	public Object getCellEditorValue() {
		return value;
	}
}
