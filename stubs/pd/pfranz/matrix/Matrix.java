// Stand-in for the pd.pfranz.matrix library's Matrix, written from its callers in gub.* and
// pd.pfranz.ui.MatrixTableModel: a table of cells held as a Vector of row Vectors.
package pd.pfranz.matrix;

import java.util.Vector;

public class Matrix {
	private Vector rows;

	/** Each element of rows is a Vector holding one row's cells; rows may differ in length. */
	public Matrix(Vector rows) {
		this.rows = rows;
	}

	/** The cell, or null when the row is shorter or there is no such row. */
	public Object get(int col, int row) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		Vector cells = (Vector) rows.elementAt(row);
		return col >= 0 && col < cells.size() ? cells.elementAt(col) : null;
	}

	public int getRowCount() {
		return rows.size();
	}

	/** The length of the longest row. */
	public int getColumnCount() {
		int max = 0;
		for (int i = 0; i < rows.size(); i++) {
			max = Math.max(max, ((Vector) rows.elementAt(i)).size());
		}
		return max;
	}
}
