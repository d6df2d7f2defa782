package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

/**
 * Shows an Eaf: column 0 holds the line labels, then one column per turn. Only the current turn
 * can be edited: its entered lines while energy is allocated, its "D" lines during the turn too.
 */
public class EafTableModel extends AbstractTableModel {
	Eaf eaf;

	public EafTableModel(Eaf eaf) {
		this.eaf = eaf;
	}

	public Eaf getEaf() {
		return eaf;
	}

	public void setEaf(Eaf eaf) {
		this.eaf = eaf;
		fireTableStructureChanged();
	}

	/** Adds the new turn's column. */
	public void startTurn() {
		eaf.startTurn();
		// A structure change makes EafTable restore the saved column widths.
		fireTableStructureChanged();
	}

	public void setDuringTurn(boolean duringTurn) {
		eaf.setDuringTurn(duringTurn);
		// Repaints every row so edits show the new during-turn state.
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	public int getRowCount() {
		return eaf.getNumberOfLines();
	}

	public int getColumnCount() {
		return 1 + eaf.getNumberOfTurns();
	}

	public String getColumnName(int col) {
		if (col == 0)
			return "Energy Allocation";
		// Turn columns start at 1: offset 2 makes column 1 "Turn 3".
		return "Turn " + (eaf.getTurnOffset() + col);
	}

	public Object getValueAt(int row, int col) {
		if (col == 0)
			return eaf.getLine(row).label;
		return eaf.getValue(eaf.getLine(row).name, col - 1);
	}

	public boolean isCellEditable(int row, int col) {
		if (col - 1 != eaf.getCurrentTurn())
			return false;
		char kind = eaf.getLine(row).kind;
		// Calculated and text lines are never editable.
		return kind == 'D' || (kind == 'E' && !eaf.getDuringTurn());
	}

	/** The calculated lines follow an edit, so every row is repainted. */
	public void setValueAt(Object value, int row, int col) {
		// Rejects direct calls too, so past turns can never be written.
		if (!isCellEditable(row, col))
			return;
		// Blank input clears the entry in Eaf.setValue.
		eaf.setValue(eaf.getLine(row).name, value == null ? null : value.toString().trim());
		fireTableRowsUpdated(0, getRowCount() - 1);
	}
}
