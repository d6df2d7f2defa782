// Stand-in for the pd.pfranz.ui library's RowBasedTableCellEditor, written from its callers in
// gub.*: a table cell editor that hands each row of a column to its own editor, the n-th added
// editor serving row n (rows without one, or with a null one, get a text field).
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class RowBasedTableCellEditor extends AbstractCellEditor implements TableCellEditor {
	Vector editors = new Vector();
	TableCellEditor defaultEditor;
	TableCellEditor current;

	/** Passes the end of an edit by the current row's editor on to this editor's listeners. */
	CellEditorListener relay = new CellEditorListener() {
		public void editingStopped(ChangeEvent e) {
			if (e.getSource() == current)
				fireEditingStopped();
		}

		public void editingCanceled(ChangeEvent e) {
			if (e.getSource() == current)
				fireEditingCanceled();
		}
	};

	public RowBasedTableCellEditor() {
		defaultEditor = new DefaultCellEditor(new JTextField());
		defaultEditor.addCellEditorListener(relay);
		current = defaultEditor;
	}

	public void addEditor(TableCellEditor editor) {
		editors.addElement(editor);
		if (editor != null)
			editor.addCellEditorListener(relay);
	}

	TableCellEditor getEditor(int row) {
		if (row >= 0 && row < editors.size() && editors.elementAt(row) != null)
			return (TableCellEditor) editors.elementAt(row);
		return defaultEditor;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		current = getEditor(row);
		return current.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	/** A mouse event asks the editor of the row clicked; other events may always start editing. */
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent && e.getSource() instanceof JTable) {
			JTable table = (JTable) e.getSource();
			return getEditor(table.rowAtPoint(((MouseEvent) e).getPoint())).isCellEditable(e);
		}
		return true;
	}

	public boolean shouldSelectCell(EventObject e) {
		return current.shouldSelectCell(e);
	}

	public Object getCellEditorValue() {
		return current.getCellEditorValue();
	}

	public boolean stopCellEditing() {
		return current.stopCellEditing();
	}

	public void cancelCellEditing() {
		current.cancelCellEditing();
	}
}
