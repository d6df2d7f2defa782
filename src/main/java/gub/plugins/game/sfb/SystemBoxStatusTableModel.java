/*
 * A table model with one header row for each game piece followed by one row for each of its system
 * boxes. The name shown comes from the game controller's label for the piece, or the piece ID when
 * the controller has none. Rows can be added, removed or marked changed by piece ID, and each call
 * fires the matching row event. The renderer uses isInverse to tell header rows from box rows.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class SystemBoxStatusTableModel extends AbstractTableModel  {
	/** The name of the unit column */
	public final static int UNITNAME_COLUMN = 0;
	/** The name of the systembox column */
	public final static int BOX_LABEL_COLUMN = 1;
	/** The time when the systembox was last used */
	public final static int LASTUSED_TURNIMP_COLUMN = 2;
	/** The kind the systembox was last used as */
	public final static int LASTUSEDAS_COLUMN = 3;
	/** The mode the systembox was last used in */
	public final static int LAST_MODE_COLUMN = 4;

	/** The names of the columns */
	static String[] colNames = new String[] { "Unit", "System", "Last Used", "Used As",
		"Mode" };
	/** The rows of the table: a header row per gamepiece followed by its system boxes */
	ArrayList rows;
	/** The gamecontroller */
	GameController gc;
	
	public SystemBoxStatusTableModel(GameController gc, HashMap shipSystems) {
		super();
		this.gc = gc;
		setShipSystems(shipSystems);
	}
	
	public void setShipSystems(HashMap shipSystems) {
		// The list is replaced even when the map is null, so a null map clears the table.
		rows = new ArrayList();
		if (shipSystems == null) {
			fireTableDataChanged();
			return;
		}
		// Pieces come out in the HashMap's key order, so the order of pieces in the table is not
		// fixed.
		Iterator iter = shipSystems.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String)iter.next();
			SystemBoxStatus[] status = (SystemBoxStatus[])shipSystems.get(key);
			GamePiece gp = gc.getGamePiece(key);
			String name;
			if (gp == null)
				name = key;
			else
				name = gp.getLabel();
			// A row with a null box is the piece's header row.
			rows.add(new BoxRow(key, name, null));
			for (int i = 0; i < status.length; i++) {
				rows.add(new BoxRow(key, name, status[i]));
			}
		}
		
		fireTableDataChanged();
	}
	
	/**
	 * Adds rows without firing an event, so callers must fire the matching insert themselves.
	 */
	protected void addPiece(String id, SystemBoxStatus[] status) {
		if (status == null)
			return;
		GamePiece gp = gc.getGamePiece(id);
		String name;
		if (gp == null)
			name = id;
		else
			name = gp.getLabel();
		rows.add(new BoxRow(id, name, null));
		for (int i = 0; i < status.length; i++) {
			rows.add(new BoxRow(id, name, status[i]));
		}
		
	}
	
	public void addPiece(SFBMovingGamePieceAttributes gp) {
		int end = rows.size();
		addPiece(gp.getID(), gp.getSystemBoxStatus());
		// A piece with 3 boxes added to 10 rows gives 4 new rows and fires rows 10 to 13. A piece
		// with no status adds nothing and fires nothing.
		if (rows.size() > end)
			fireTableRowsInserted(end, rows.size()-1);
	}
	
	public void removePiece(String id) {
		int start = -1;
		int numOfRows = 0;
		for (int i = 0; i < rows.size(); i++) {
			BoxRow row = (BoxRow)rows.get(i);
			if (id.equals(row.id)) {
				if (start == -1)
					start = i;
				numOfRows++;
				// After a removal, i is stepped back so the row that moved into slot i is still
				// checked.
				rows.remove(i);
				i--;
			}
		}
		// A single range is fired, which holds because a piece's rows are always added together.
		// For example, rows 4 to 7 removed gives rows 4 to 7 deleted.
		if (start != -1)
			fireTableRowsDeleted(start, start+numOfRows-1);
	}
	
	public void updatePiece(String id) {
		int start = -1;
		int numOfRows = 0;
		for (int i = 0; i < rows.size(); i++) {
			BoxRow row = (BoxRow) rows.get(i);
			if (id.equals(row.id)) {
				if (start == -1)
					start = i;
				numOfRows++;
			}
		}
		// Rows keep references to the status objects, so a repaint reads their current values and
		// no row data needs copying.
		if (start != -1)
			fireTableRowsUpdated(start, start+numOfRows-1);
	}

	public boolean isPieceListed(String id) {
		for (int i = 0; i < rows.size(); i++) {
			BoxRow row = (BoxRow)rows.get(i);
			if (id.equals(row.id))
				return true;
		}
		return false;
	}
	
	public boolean isInverse(int rowIndex) {
		BoxRow row = (BoxRow)rows.get(rowIndex);
		// Header rows are the ones with no box, and the renderer inverts them.
		if (row.box == null)
			return true;
		return false;
	}

	public int getRowCount() {
		if (rows == null)
			return 0;
		return rows.size();
	}

	public int getColumnCount() {
		return colNames.length;
	}

	public String getColumnName(int col) {
		return colNames[col];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		BoxRow row = (BoxRow)rows.get(rowIndex);
		// A header row shows only the piece name, and its other cells are blank.
		if (row.box == null) {
			if (columnIndex == SystemBoxStatusTableModel.UNITNAME_COLUMN)
				return row.name;
			return "";
		}
		switch(columnIndex) {
			case SystemBoxStatusTableModel.UNITNAME_COLUMN:
				return row.name;
			case SystemBoxStatusTableModel.BOX_LABEL_COLUMN:
				return row.box.getLabel();
			case SystemBoxStatusTableModel.LASTUSED_TURNIMP_COLUMN:
				return row.box.getLastUsedTurnImpulse();
			case SystemBoxStatusTableModel.LASTUSEDAS_COLUMN:
				// The kind number stored in usedAs is turned into a display name by SSD.
				return SSD.getKindName(row.box.getUsedAs());
			case SystemBoxStatusTableModel.LAST_MODE_COLUMN:
				return row.box.getLastUsedMode();
			default:
				return "";
		}
	}

	class BoxRow {
		public String id;
		public String name;
		public SystemBoxStatus box;
		
		public BoxRow(String id, String name, SystemBoxStatus box) {
			this.id = id;
			this.name = name;
			this.box = box;
		}
	}	
}
