/*
 * Table model for choosing weapon fire, with one row per direct-fire weapon box of each ship
 * piece. The columns are a fire checkbox, weapon, last fired, fired-as kind, mode, target and hex
 * range. init builds the rows from the pieces and keeps each ship's weapons together.
 * setWeaponsFire loads earlier orders into matching rows, cell edits and setWeaponFire change
 * them, and getWeaponsFire gathers firing rows that have targets into a map keyed by ship ID. The
 * set of rows is fixed after construction; only each row's WeaponsFire and target change.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.HexMapUtil;

public class WeaponFireTableModel extends AbstractTableModel {
	public static final int SELECTED_COLUMN = 0;
	public static final int SHIPNAME_COLUMN = 1;
	public static final int WEAPON_COLUMN = 2;
	public static final int LASTFIRED_COLUMN = 3;
	public static final int FIREDAS_COLUMN = 4;
	public static final int MODE_COLUMN = 5;
	public static final int TARGET_COLUMN = 6;
	public static final int RANGE_COLUMN = 7;

    /**
     * Shared Boolean values returned for the fire column; getColumnClass reports Boolean there, so
     * JTable draws a checkbox.
     */
    static Boolean TRUE = new Boolean(true);
    static Boolean FALSE = new Boolean(false);
    
	/**
	 * fire holds the order for one weapon box, and targetAttr caches the target's attributes for
	 * the range column alongside fire's target ID.
	 */
	static class ShipFireRowInfo {
		public SFBMovingGamePieceAttributes attr;
		public GamePieceAttributes targetAttr;
		public WeaponsFire fire;
	}
	
	static String[] colNames = { "Fire", "Ship Name", "Weapon", "Last Fired", "Fired As", "Mode", "Target", "Range" };
	ShipFireRowInfo[]rows;
	GameController gc;
	
	public WeaponFireTableModel(GameController gc, Vector attrs) {
		this.gc = gc;
		init(attrs);
	}

	/**
	 * Entries that are not SFBMovingGamePiece or have no system boxes are skipped, as are boxes
	 * whose kind has no definition or is not direct fire. Each row's fire starts with firedAs
	 * equal to the box's own kind. All rows for one ship are added in a single pass, so they stay
	 * adjacent.
	 */
	protected void init(Vector attrs) {
		SSD.BoxDefinition boxDef;
		ArrayList list = new ArrayList();
		
		for (int i=0; i < attrs.size(); i++) {
			if (!(attrs.elementAt(i) instanceof SFBMovingGamePiece))
				continue;
	
			SFBMovingGamePieceAttributes attr = (SFBMovingGamePieceAttributes) (((GamePiece)attrs.elementAt(i)).getAttributeObject());
			SystemBoxStatus[]boxes = attr.getSystemBoxStatus();
			
			if (boxes == null)
				continue;
			
			ShipFireRowInfo info = new ShipFireRowInfo();
			for (int j=0; j < boxes.length; j++) {
				boxDef = SSD.getBoxDefinition(boxes[j].getKind());
				if (boxDef == null || !boxDef.isDirectFire())
					continue;
				info = new ShipFireRowInfo();
				info.attr = attr;
	
				info.fire = new WeaponsFire(boxes[j]);
				info.fire.setFiredAs(boxes[j].getKind());
				
				list.add(info);
			}
		}
		rows = new ShipFireRowInfo[list.size()];
		list.toArray(rows);
	}

	public GamePieceSelectInfo[]getPieceList() {
		ArrayList list = new ArrayList();
		
		if (rows != null) {
			String lastId = null;
			for (int i=0; i < rows.length; i++) {
				// An entry is added only when the ID differs from the previous row's, which relies
				// on init keeping each ship's rows adjacent; ships A, A, B give two entries.
				if (lastId == null || !lastId.equals(rows[i].attr.getID())) {
					list.add(new GamePieceSelectInfo(rows[i].attr.getID(), rows[i].attr.getLabel()));
					lastId = rows[i].attr.getID();
				}
			}
		}
		GamePieceSelectInfo[]result = new GamePieceSelectInfo[list.size()];
		list.toArray(result);
		return result;
	}
	public boolean isWeaponFireSelected() {
		if (rows != null) {
			for (int i=0; i < rows.length; i++) {
				if (rows[i].fire != null && rows[i].fire.isFiring())
					return true;
			}
		}
		return false;
	}
	/**
	 * Returns each distinct box kind once, in order of first appearance.
	 */
	public int[] getWeaponList() {
		ArrayList list = new ArrayList();
		
		if (rows != null) {
			for (int i=0; i < rows.length; i++) {
				Integer key = new Integer(rows[i].fire.getBox().getKind());
				if (!list.contains(key))
					list.add(key);
			}
		}
		int[]result = new int[list.size()];
		for (int i=0; i < result.length; i++)
			result[i] = ((Integer)list.get(i)).intValue();
		return result;
	}
	/**
	 * Matches on ship ID and on equals between the row's box and weapon; returns false when no row
	 * matches.
	 */
	public boolean isWeaponFiring(String id, SystemBoxStatus weapon) {
		if (rows != null) {
			String lastId = null;
			for (int i=0; i < rows.length; i++) {
				if (rows[i].attr.getID().equals(id)) {
					if (rows[i].fire.getBox().equals(weapon)) {
						return rows[i].fire.isFiring();
					}
				}
			}
		}
		return false;
	}
	/**
	 * target must not be null. The fire flag is set only if it is off, while the target and range
	 * cells are refreshed on every match; an unmatched ID or weapon changes nothing.
	 */
	public void setWeaponFire(String id, SystemBoxStatus weapon, GamePiece target) {
		if (rows != null) {
			String lastId = null;
			for (int i=0; i < rows.length; i++) {
				if (rows[i].attr.getID().equals(id)) {
					if (rows[i].fire.getBox().equals(weapon)) {
						if (!rows[i].fire.isFiring()) {
							rows[i].fire.setFiring(true);
							fireTableCellUpdated(i, SELECTED_COLUMN);
						}
						rows[i].fire.setTargetId(target.getID());
						rows[i].targetAttr = target.getAttributeObject();
						fireTableCellUpdated(i, TARGET_COLUMN);
						fireTableCellUpdated(i, RANGE_COLUMN);
						return;
					}
				}
			}
		}
	}

	public void setInitialWeaponMode(int row, String mode) {
		if (rows[row].fire == null)
			return;

		rows[row].fire.setMode(mode);
		fireTableCellUpdated(row, MODE_COLUMN);
	}

	public void setInitialWeaponFiredAs(int row, int firedAs) {
		if (rows[row].fire == null)
			return;
		
		rows[row].fire.setFiredAs(firedAs);
		fireTableCellUpdated(row, FIREDAS_COLUMN);
	}

	public void clearFire() {
		if (rows == null)
			return;
		for (int i=0; i < rows.length; i++) {
			if (rows[i].fire != null && rows[i].fire.isFiring()) {
				rows[i].fire.setFiring(false);
				fireTableCellUpdated(i, SELECTED_COLUMN);
			}
		}
	}
	
	public int getRowCount() {
		if (rows == null)
			return 0;
		return rows.length;
	}
	public int getColumnCount() {
		return 8;
	}

	public String getColumnName(int col) {
		return colNames[col];
	}

	public Class getColumnClass(int column) {
		if (column == SELECTED_COLUMN)
			return Boolean.class;
		return Object.class;
	}
	/**
	 * Only the fire, fired-as, mode and target columns are editable, and never on rows without a
	 * WeaponsFire.
	 */
	public boolean isCellEditable(int row, int col) {
		if (rows[row].fire == null)
			return false;
		if (col != FIREDAS_COLUMN && col != TARGET_COLUMN && col != SELECTED_COLUMN && col != MODE_COLUMN)
			return false;
		return true;
	}
	public void setValueAt(Object obj, int row, int col) {
		switch (col) {
		case SELECTED_COLUMN:
			if (rows[row].fire == null)
				return;
			Boolean value = (Boolean)obj;
			rows[row].fire.setFiring(value.booleanValue());
			fireTableCellUpdated(row, col);
			break;
		case FIREDAS_COLUMN:
			if (rows[row].fire == null)
				return;
			
			// The chosen kind name is mapped back to a number; a name that SSD.getKindInt does not
			// know leaves the value unchanged.
			Integer firedAs = SSD.getKindInt((String)obj);
			if (firedAs != null) {
				rows[row].fire.setFiredAs(firedAs.intValue());
				fireTableCellUpdated(row, col);
			}
			break;
		case MODE_COLUMN:
			if (rows[row].fire == null)
				return;
			rows[row].fire.setMode((String)obj);
			break;

		case TARGET_COLUMN:
			GamePieceListInfo listInfo = (GamePieceListInfo)obj;
			// A null or empty choice clears both the cached attributes and the target ID.
			if (listInfo == null || listInfo.isEmpty()) {
				rows[row].targetAttr = null;
				rows[row].fire.setTargetId(null);
				fireTableCellUpdated(row, col);
			} else {
				// Choosing a target on the first row applies it to all rows if none has a target yet
				if (row == 0) {
					// Example: with three rows and no targets set, picking T on row 0 gives T to
					// rows 1 and 2 as well; if row 2 already had a target, only row 0 changes.
					boolean allEmpty = true;
					for (int i=1; i < rows.length; i++) {
						if (rows[i].fire.getTargetId() != null) {
							allEmpty = false;
							break;
						}
					}
					if (allEmpty) {
						for (int i=1; i < rows.length; i++) {
							rows[i].targetAttr = listInfo.getGamePiece().getAttributeObject();
							rows[i].fire.setTargetId(listInfo.getID());
						}
						fireTableRowsUpdated(1, rows.length);
					}
				}
				rows[row].targetAttr = listInfo.getGamePiece().getAttributeObject();
				rows[row].fire.setTargetId(listInfo.getID());
				fireTableCellUpdated(row, col);
			}
			break;
		}
	}
	public Object getValueAt(int row, int col) {
		
		switch (col) {
		case SELECTED_COLUMN:
			if (rows[row].fire == null)
				return FALSE;
			if (rows[row].fire.isFiring())
				return TRUE;
			return FALSE;
		case SHIPNAME_COLUMN:
			return rows[row].attr.getLabel();
		case WEAPON_COLUMN:
			if (rows[row].fire == null)
				return "";
			else
				return rows[row].fire.getLabel();
		case LASTFIRED_COLUMN:
			if (rows[row].fire == null)
				return "";
			else
				return rows[row].fire.getLastFired();
		case FIREDAS_COLUMN:
			if (rows[row].fire == null)
				return "";
			else
				return SSD.getKindName(rows[row].fire.getFiredAs());
		case MODE_COLUMN:
			if (rows[row].fire == null)
				return "";
			else
				return rows[row].fire.getMode();
			
		case TARGET_COLUMN:
			if (rows[row].fire == null)
				return "";
			// With no target ID the shared empty entry is shown instead of a piece.
			if (rows[row].fire.getTargetId() == null)
				return GamePieceListInfo.EMPTY;
			else
				return new GamePieceListInfo(rows[row].targetAttr.getGamePiece());
		// Range is recomputed on every read from the current board locations of the ship and the
		// target.
		case RANGE_COLUMN:
			if (rows[row].fire == null || rows[row].targetAttr == null)
				return "";
			else
				return "" + HexMapUtil.range(rows[row].attr.getBoardLocation(),
						rows[row].targetAttr.getBoardLocation());
		}
		return "";
	}

	/**
	 * weaponOrders maps ship ID to an ArrayList of WeaponsFire. Each order takes over the row with
	 * the same ship ID and an equal box, after adopting that row's box object, and orders with no
	 * matching row are dropped. A target ID that gc no longer resolves to a piece is cleared.
	 */
	public void setWeaponsFire(HashMap weaponOrders) {
		if (weaponOrders == null)
			return;

		Iterator iter = weaponOrders.keySet().iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			ArrayList list =  (ArrayList) weaponOrders.get(id);
			
			for (int i=0; i < list.size(); i++) {
				WeaponsFire fire = (WeaponsFire) list.get(i);
				for (int j=0; j < rows.length; j++) {
					if (rows[j].fire == null)
						continue;
					if (id.equals(rows[j].attr.getID()))
						if (rows[j].fire.box.equals(fire.box)) {
							fire.setSystemBox(rows[j].fire.box);
							rows[j].fire = fire;
							if (fire.getTargetId() != null) {
								GamePiece target = gc.getGamePiece(fire.getTargetId());
								if (target == null)
									fire.setTargetId(null);
								else
									rows[j].targetAttr = target.getAttributeObject();
							}
							break;
						}
				}
			}
		}
	}

	/**
	 * Includes only rows that are firing and have a target, grouped per ship ID in the same
	 * ArrayList shape that setWeaponsFire reads; ships with no such row get no key.
	 */
	public HashMap getWeaponsFire() {
		HashMap map = new HashMap();
		for (int i=0; i <rows.length; i++) {
			if (rows[i].fire == null || !rows[i].fire.isFiring() || rows[i].fire.getTargetId() == null)
				continue;
			ArrayList list =  (ArrayList) map.get(rows[i].attr.getID());
			if (list == null) {
				list = new ArrayList();
				map.put(rows[i].attr.getID(), list);
			}
			list.add(rows[i].fire);
		}
		
		return map;
	}
	/**
	 * Finds rows that getWeaponsFire would leave out because their fire flag is on but no target
	 * is set.
	 */
	public boolean hasFiringButNoTarget() {
		for (int i=0; i < rows.length; i++) {
			if (rows[i].fire != null && rows[i].fire.isFiring() && rows[i].fire.getTargetId() == null)
				return true;
		}
		return false;
	}

	/**
	 * row must be a valid index; returns the kind of the row's weapon box, not its fired-as kind.
	 */
	public int getKind(int row) {
		return rows[row].fire.getBox().getKind();
	}	
}
