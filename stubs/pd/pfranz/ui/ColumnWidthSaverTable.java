// Stand-in for the pd.pfranz.ui library's ColumnWidthSaverTable, written from its callers in
// gub.*: a JTable that keeps a list of column widths, applies it to its columns (again whenever
// the columns are rebuilt) and reads the user's widths back into it.
package pd.pfranz.ui;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ColumnWidthSaverTable extends JTable {
	int[] widths;

	/** widths[i] is the width of column i; null or missing entries leave the default width. */
	public ColumnWidthSaverTable(TableModel model, int[] widths) {
		super(model);
		setColumnWidths(widths);
	}

	public void setColumnWidths(int[] widths) {
		this.widths = widths;
		applyWidths();
	}

	public int[] getColumnWidths() {
		return widths;
	}

	/** Takes the current width of every column into the list (the preferred one if never laid out). */
	public void saveWidths() {
		TableColumnModel columns = getColumnModel();
		widths = new int[columns.getColumnCount()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = getWidth() > 0 ? columns.getColumn(i).getWidth() : columns.getColumn(i).getPreferredWidth();
	}

	void applyWidths() {
		if (widths == null)
			return;
		TableColumnModel columns = getColumnModel();
		for (int i = 0; i < widths.length && i < columns.getColumnCount(); i++) {
			if (widths[i] > 0)
				columns.getColumn(i).setPreferredWidth(widths[i]);
		}
	}

	/** A change of the model's columns rebuilds them at default widths: the list is applied again. */
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW)
			applyWidths();
	}
}
