// Stand-in for the pd.pfranz.ui library's HashVectorTableModel, written from its callers in
// gub.*: shows a Vector of maps (Hashtables, Properties) as a table, one map a row and one key
// a column.
package pd.pfranz.ui;

import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class HashVectorTableModel extends AbstractTableModel {
	Vector rows;
	String[] keys;
	String[] headers;

	/** keys[i] is the map key shown in column i, headed headers[i]; null rows give an empty table. */
	public HashVectorTableModel(Vector rows, String[] keys, String[] headers) {
		this.keys = keys;
		this.headers = headers;
		this.rows = rows == null ? new Vector() : rows;
	}

	/** The rows shown, in their order. */
	public Vector getVector() {
		return rows;
	}

	public void setVector(Vector rows) {
		this.rows = rows == null ? new Vector() : rows;
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return keys.length;
	}

	public String getColumnName(int col) {
		return headers[col];
	}

	public Object getValueAt(int row, int col) {
		return ((Map) rows.elementAt(row)).get(keys[col]);
	}
}
