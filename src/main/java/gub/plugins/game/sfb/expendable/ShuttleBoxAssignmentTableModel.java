package gub.plugins.game.sfb.expendable;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The shuttle and fighter bays of a ship, one row a bay: bay, kind, mission, the scatter-pack
 * load (a button) and the unit launched from the bay. Kind and mission can be changed while the
 * bay's unit is aboard.
 */
public class ShuttleBoxAssignmentTableModel extends AbstractTableModel {
	static final String[] COLUMNS = {"Bay", "Type", "Mission", "Scatter Pack Load", "Launched As"};

	Vector assignments;
	GameController gc;

	public ShuttleBoxAssignmentTableModel(Vector assignments, GameController gc) {
		// A null vector gives an empty table; otherwise edits go straight into the caller's
		// vector.
		this.assignments = assignments == null ? new Vector() : assignments;
		this.gc = gc;
	}

	public ShuttleBoxAssignment getShuttleBox(int row) {
		return (ShuttleBoxAssignment) assignments.elementAt(row);
	}

	public int getRowCount() {
		return assignments.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return COLUMNS[col];
	}

	public Object getValueAt(int row, int col) {
		ShuttleBoxAssignment box = getShuttleBox(row);
		switch (col) {
		case 0:
			// Bay 2 of type Fighter shows as "#2 Fighter".
			return "#" + box.getBayNum() + " " + box.getType();
		case 1:
			return box.getKind();
		case 2:
			return box.getMission();
		case 3:
			return (box.getLoad() == null ? 0 : box.getLoad().size()) + " drone(s)";
		default:
			// No unit id, no controller or an unknown id all show an empty cell.
			GamePiece unit = box.getUnitId() == null || gc == null ? null : gc.getGamePiece(box.getUnitId());
			return unit == null ? "" : unit.getLabel();
		}
	}

	public boolean isCellEditable(int row, int col) {
		// The load column is always editable, since it holds a button. Kind and mission are
		// editable only while no unit has been launched from the bay.
		return col == 3 || ((col == 1 || col == 2) && getShuttleBox(row).getUnitId() == null);
	}

	/** The load button's own value comes back here and is ignored. */
	public void setValueAt(Object value, int row, int col) {
		if (col == 1)
			getShuttleBox(row).setKind((String) value);
		else if (col == 2)
			getShuttleBox(row).setMission((String) value);
		// Also fired for the ignored load column.
		fireTableRowsUpdated(row, row);
	}
}
