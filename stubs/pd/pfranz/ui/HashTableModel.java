// Stand-in for the pd.pfranz.ui library's HashTableModel, written from its callers in gub.*:
// shows a Hashtable as a two-column table, one key and its value a row, in key order.
package pd.pfranz.ui;

import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

public class HashTableModel extends AbstractTableModel {
	Hashtable hash;
	Object[] keys;
	String keyHeader;
	String valueHeader;

	public HashTableModel(Hashtable hash, String keyHeader, String valueHeader) {
		this.keyHeader = keyHeader;
		this.valueHeader = valueHeader;
		setHashTable(hash);
	}

	public void setHashTable(Hashtable hash) {
		this.hash = hash;
		keys = hash == null ? new Object[0] : hash.keySet().toArray();
		Arrays.sort(keys);
		fireTableDataChanged();
	}

	public int getRowCount() {
		return keys.length;
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int col) {
		return col == 0 ? keyHeader : valueHeader;
	}

	public Object getValueAt(int row, int col) {
		return col == 0 ? keys[row] : hash.get(keys[row]);
	}
}
