// Stand-in for the pd.pfranz.ui library's ButtonRenderer, written from its callers in gub.*:
// draws a table cell as a button labelled with the cell's value.
package pd.pfranz.ui.table;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ButtonRenderer extends JButton implements TableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		return this;
	}
}
