// Stand-in for the pd.pfranz.ui library's DynamicListCellEditor, written from its callers in
// gub.*: a table cell editor that picks the value in a combo box whose list is asked of a
// ListChooser for each cell edited.
package pd.pfranz.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class DynamicListCellEditor extends DefaultCellEditor {
	/** Gives the choices for the cell at a row and column of the table. */
	public interface ListChooser {
		public Object[] getList(int row, int col);
	}

	ListChooser chooser;

	public DynamicListCellEditor(ListChooser chooser) {
		super(new JComboBox());
		this.chooser = chooser;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		Object[] list = chooser.getList(row, column);
		((JComboBox) getComponent()).setModel(new DefaultComboBoxModel(list == null ? new Object[0] : list));
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
