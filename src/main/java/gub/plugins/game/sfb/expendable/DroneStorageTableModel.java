/*
 * Presents a flat list of drone type definitions, which may repeat, as a grid of distinct types
 * with a count for each. processStorage groups the flat list into TypeOfDrones entries. The table
 * lays these out width per row with two columns each: an even column shows the count and the odd
 * column after it the type. notifyAdd, notifyRemove and setValueAt edit the grouped list directly
 * and fire matching table events, and getStorage expands it back into a flat list.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DroneStorageTableModel extends AbstractTableModel {
	public static final ExpendableTypeDef emptyDef = new ExpendableTypeDef();
	public static final DroneTypeWrapper emptyWrapper = new DroneTypeWrapper();
	
	Vector storage;
	Vector typeStorage;
	/**
	 * Number of types per table row; the column count is twice this.
	 */
	int width;
	boolean editable;
	
	public DroneStorageTableModel(Vector droneStorage, int width) {
		this.width = width;
		storage = droneStorage;
		processStorage();
	}
	
	/**
	 * Rebuilds the flat list in grouped order, repeating each definition by its count; for
	 * example, [A×2, B×1] gives A, A, B.
	 */
	protected Vector getStorage() {
		Vector storage = new Vector();
		for(int i=0;i<typeStorage.size();i++) {
			TypeOfDrones type = (TypeOfDrones)typeStorage.elementAt(i);
			for(int j = 0; j < type.getNum(); j++) storage.addElement(type.getTypeDef());
		}
		return storage;
	}
	
	protected void processStorage() {
		int origSize = 0;
		if(typeStorage != null) origSize = typeStorage.size();
		else typeStorage = new Vector();
		Vector newTypeStorage = new Vector();
		// A null source leaves the current grouping as it is.
		if(storage == null) return;
		for(int i=0;i<storage.size();i++) {
			TypeOfDrones type = new TypeOfDrones((ExpendableTypeDef) storage.elementAt(i));
			// Duplicates are found by TypeOfDrones.equals, which compares the definitions, so
			// equal definitions merge into one counted entry.
			if(newTypeStorage.contains(type)) ((TypeOfDrones) newTypeStorage.elementAt(newTypeStorage.indexOf(type))).incrementNum();
			else newTypeStorage.addElement(type);
		}
		
		boolean changed = false;
		// Each new type is checked against the summed counts of matching old types. If every count
		// agrees and the number of types matches, the old list is kept even if its order differs;
		// for example, old [A×2, B×1] against source B, A, A is unchanged.
		for(int i=0;i<newTypeStorage.size();i++) {
			int total = 0;
			TypeOfDrones type = (TypeOfDrones) newTypeStorage.elementAt(i);
			for(int j=0;j<typeStorage.size();j++) {
				TypeOfDrones oldType = (TypeOfDrones) typeStorage.elementAt(j);
				if(type.getTypeDef().equals(oldType.getTypeDef())) {
					total += oldType.getNum();
				}
			}
			if(total != type.getNum()) {
				changed = true;
				break;
			}
		}
		// A type that is gone from the new list has nothing to compare against, so a differing
		// number of types is flagged here.
		if(!changed && newTypeStorage.size() != typeStorage.size()) changed = true;
		if(changed) {
			typeStorage = newTypeStorage;
			notifyChanges(origSize, typeStorage.size());
		}
	}
	
	protected void notifyChanges(int origSize, int newSize) {
		// Converts both type counts to row counts, then fires an update for the shared rows plus
		// an insert or delete for the rows gained or lost.
		int oldNumOfRows = calcRowCount(origSize);
		int numOfRows = calcRowCount(newSize);
		
		int oldNotifyRows = oldNumOfRows;
		int notifyRows = numOfRows;
		if(oldNotifyRows < 0)
			oldNotifyRows = 0;
		if(notifyRows < 0)
			notifyRows = 0;
		
		if(oldNumOfRows == numOfRows) {
			fireTableRowsUpdated(0, notifyRows);
		} else if(oldNumOfRows < numOfRows) {
			fireTableRowsUpdated(0, oldNotifyRows);
			fireTableRowsInserted(oldNumOfRows, notifyRows);
		} else {
			fireTableRowsUpdated(0, notifyRows);
			fireTableRowsDeleted(numOfRows, oldNotifyRows);
		}
	}
	
	public void notifyAdd(ExpendableTypeDef def) {
		if(def == null) return;
		TypeOfDrones type = new TypeOfDrones(def);
		if(typeStorage.contains(type)) {
			int index = typeStorage.indexOf(type);
			((TypeOfDrones) typeStorage.elementAt(index)).incrementNum();
			// Types fill rows left to right, so with width 3 the type at index 4 is on row 1.
			int row = index / width;
			fireTableRowsUpdated(row, row);
		} else {
			// A new type starts with count 1 and is appended, growing the list by one.
			typeStorage.addElement(type);
			notifyChanges(typeStorage.size()-1, typeStorage.size());
		}
	}
	
	public void notifyRemove(ExpendableTypeDef def) {
		if(def == null) return;
		TypeOfDrones type = new TypeOfDrones(def);
		// A definition not in the list is ignored; one whose count reaches zero is removed,
		// shifting later types back one cell.
		if(typeStorage.contains(type)) {
			int index = typeStorage.indexOf(type);
			type = (TypeOfDrones) typeStorage.elementAt(index);
			type.decrementNum();
			if(type.getNum() == 0) {
				typeStorage.removeElementAt(index);
				notifyChanges(typeStorage.size()+1, typeStorage.size());
			} else {
				int row = index / width;
				fireTableRowsUpdated(row, row);
			}
		}
	}
	
	public ExpendableTypeDef getTypeDef(int row, int col) {
		// Cell (row, col) maps to type index row*width + col/2; with width 3, cell (1, 5) is index
		// 5. Cells past the last type, such as the extra blank row, give null.
		if(row >= 0 && col >= 0 && row*width+col/2 < typeStorage.size()) {
			TypeOfDrones type = (TypeOfDrones) typeStorage.elementAt(row*width+col/2);
			return type.getTypeDef();
		}
		return null;
	}
	
	public boolean isEditable() { return editable; }
	public void setEditable(boolean value) { editable = value; }
	public void setDroneStorage(Vector storage) {
		this.storage = storage;
		processStorage();
	}
	public String getColumnName(int column) {
		if((column&1) == 0)	return "# of Type";
		return "Type";
	}
	public int getColumnCount() { return width*2; }
	/**
	 * Rows needed for a number of types, rounded up, plus one blank row when editable and the last
	 * row is full, so there is a cell to add into. With width 3, 7 types give 3 rows; 6 types give
	 * 3 rows when editable and 2 when not.
	 */
	protected int calcRowCount(int numOfElems) {
		int rowCount = numOfElems / width;
		if(numOfElems % width > 0)
			rowCount++;
		else if(numOfElems % width == 0 && editable)
			rowCount++; // Provide one row to add
		return rowCount;
	}
	public int getRowCount() {
		if(typeStorage == null) return 0;
		return calcRowCount(typeStorage.size());
	}
	public Object getValueAt(int row, int col) {
		// A cell beyond the last type shows nothing.
		if(row*width+col/2 >= typeStorage.size()) return null;
		TypeOfDrones type = (TypeOfDrones) typeStorage.elementAt(row*width+col/2);
		if((col&1) == 1) return new DroneTypeWrapper(type.getTypeDef());
		return new StringBuffer().append("").append(type.getNum()).toString();
	}
	public boolean isCellEditable(int row, int col) { return editable; }
	public void setValueAt(Object obj, int row, int col) {
		int index = row * width + col/2;
		// Even column: the string is parsed as the new count. A count of zero or less removes the
		// type and refreshes the whole table because later cells shift. A value that fails to
		// parse leaves the count as it was.
		if((col&1) == 0) {
			if(index >= typeStorage.size()) return;
			TypeOfDrones type = (TypeOfDrones) typeStorage.elementAt(index);
			try {
				type.setNum(Integer.valueOf((String) obj).intValue());
				if(type.getNum() > 0)
					fireTableCellUpdated(row, col);
				else {
					typeStorage.removeElementAt(index);
					fireTableDataChanged();
				}
			} catch(Throwable t) {
			}
		} else {
			// Odd column: a null definition counts as emptyDef. An empty definition clears an
			// existing type and is ignored on a cell with no type. A non-empty one replaces the
			// definition but keeps the count, or, on an empty cell, is appended at the end of the
			// list with count 1.
			DroneTypeWrapper wrap = (DroneTypeWrapper) obj;
			if(wrap == null) return;
			ExpendableTypeDef def = wrap.getDef();
			if(def == null) def = emptyDef;
			if(def.isEmpty() && row*width+col/2 >= typeStorage.size()) return;
			TypeOfDrones type;
			if(index >= typeStorage.size()) type = new TypeOfDrones(def);
			else type = (TypeOfDrones) typeStorage.elementAt(index);
			
			if(def.isEmpty()) {
				typeStorage.removeElementAt(index);
				fireTableDataChanged();
			} else {
				if(index >= typeStorage.size()) {
					typeStorage.addElement(type);
					fireTableRowsUpdated(row, row);
				} else {
					type.setTypeDef(def);
					fireTableCellUpdated(row, col);
				}
			}
		}
	}
	
	static class TypeOfDrones {
		/**
		 * A new entry stands for one drone.
		 */
		int num = 1;
		ExpendableTypeDef typeDef;
		
		public TypeOfDrones(ExpendableTypeDef typeDef) { this.typeDef = typeDef; }
		public int getNum() { return num; }
		public void setNum(int value) { num = value; }
		public void incrementNum() { num++; }
		public void decrementNum() { num--; }
		public ExpendableTypeDef getTypeDef() { return typeDef; }
		public void setTypeDef(ExpendableTypeDef value) { typeDef = value; }
		
		/**
		 * Equal when both hold the same definition reference, including both null, or when the
		 * definitions are equal; Vector.contains and indexOf rely on this.
		 */
		public boolean equals(Object obj) {
			if(obj == null) return false;
			if(!(obj instanceof TypeOfDrones)) return false;
			TypeOfDrones type = (TypeOfDrones) obj;
			if(type.getTypeDef() == getTypeDef()) return true;
			if(getTypeDef() == null) return false;
			return getTypeDef().equals(type.getTypeDef());
		}
	}
}
