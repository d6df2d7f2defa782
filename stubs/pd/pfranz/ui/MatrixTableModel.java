// Stand-in for the pd.pfranz.ui library's MatrixTableModel, written from its callers in gub.*:
// shows a chart's Matrix as a table; the matrix's first row is the column headers and the rest
// are the table's rows (so table row r is matrix row r + 1, as ChartPanel reads it).
package pd.pfranz.ui;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.matrix.Matrix;

public class MatrixTableModel extends AbstractTableModel {
	Matrix matrix;

	public MatrixTableModel(Matrix matrix) {
		this.matrix = matrix;
	}

	public int getRowCount() {
		return Math.max(0, matrix.getRowCount() - 1);
	}

	public int getColumnCount() {
		return matrix.getColumnCount();
	}

	public String getColumnName(int col) {
		Object header = matrix.get(col, 0);
		return header == null ? "" : header.toString();
	}

	public Object getValueAt(int row, int col) {
		return matrix.get(col, row + 1);
	}
}
