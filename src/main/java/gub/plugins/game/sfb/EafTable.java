package gub.plugins.game.sfb;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * The table of an EAF. Column widths saved by saveWidths come back each time the columns are
 * rebuilt (a new turn, another Eaf); a new turn's column takes the width of the last saved turn.
 */
public class EafTable extends JTable {
	int[] widths;

	public EafTable(EafTableModel model, TableColumnModel columns) {
		super(model, columns);
		// the EAF panel edits the model at the selected view column
		getTableHeader().setReorderingAllowed(false);
	}

	public void saveWidths() {
		widths = new int[getColumnCount()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = getColumnModel().getColumn(i).getPreferredWidth();
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// Only structure changes rebuild the columns, so only then are widths restored; row
		// updates leave them alone.
		if (widths == null || (e != null && e.getFirstRow() != TableModelEvent.HEADER_ROW))
			return;
		for (int i = 0; i < getColumnCount(); i++) {
			if (i < widths.length)
				getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
			else if (widths.length > 1)
				getColumnModel().getColumn(i).setPreferredWidth(widths[widths.length - 1]);
		}
	}
}
