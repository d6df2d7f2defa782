// Stand-in for the pd.pfranz.map library's UsageSummaryTableModel, written from its callers in gub.*.
package pd.pfranz.map;

import java.awt.Color;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/** Rows of colour swatch, description and number of cells; subclasses fill the rows. */
public abstract class UsageSummaryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	Vector colors = new Vector();
	Vector descriptions = new Vector();
	Vector counts = new Vector();
	int graphicSize = 15;

	/** The side of the swatch in pixels. */
	public void setGraphicSize(int size) {
		graphicSize = size;
		fireTableDataChanged();
	}

	void addRow(Color color, String description, int count) {
		colors.addElement(color);
		descriptions.addElement(description);
		counts.addElement(Integer.valueOf(count));
	}

	public int getRowCount() {
		return colors.size();
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int column) {
		return new String[] {"Color", "Description", "Count"}[column];
	}

	public Class getColumnClass(int column) {
		return new Class[] {Icon.class, String.class, Integer.class}[column];
	}

	public Object getValueAt(int row, int column) {
		if (column == 0) {
			return new LegendEntryTableModel.Swatch((Color) colors.elementAt(row), null, graphicSize);
		}
		return column == 1 ? descriptions.elementAt(row) : counts.elementAt(row);
	}
}
