// Stand-in for the pd.pfranz.ui library's ListCellEditor, written from its callers in gub.*:
// a table cell editor that picks the value from a fixed list in a combo box.
package pd.pfranz.ui;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class ListCellEditor extends DefaultCellEditor {
	public ListCellEditor(Object[] list) {
		super(new JComboBox(list));
	}

	public ListCellEditor(Vector list) {
		super(new JComboBox(list));
	}
}
