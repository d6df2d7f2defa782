// Stand-in for the pd.pfranz.ui library's DoubleCellEditor, written from its callers in gub.*:
// a table cell editor for Double values; text that is no number is refused.
package pd.pfranz.ui.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DoubleCellEditor extends DefaultCellEditor {
	public DoubleCellEditor() {
		super(new JTextField());
		((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}

	/** The text as a number (see parse), or null if it is none. */
	public Object getCellEditorValue() {
		try {
			return parse(((String) super.getCellEditorValue()).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A Double; IntegerCellEditor reads whole numbers instead. */
	protected Object parse(String text) {
		return Double.valueOf(text);
	}

	/** Editing goes on, with a red border, while the text is no number. */
	public boolean stopCellEditing() {
		if (getCellEditorValue() == null) {
			((JTextField) getComponent()).setBorder(BorderFactory.createLineBorder(Color.red));
			return false;
		}
		return super.stopCellEditing();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		((JTextField) getComponent()).setBorder(BorderFactory.createLineBorder(Color.black));
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
