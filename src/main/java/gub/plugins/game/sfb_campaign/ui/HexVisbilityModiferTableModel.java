/*
 * A table model over a list of hex visibility modifiers. The list is held by reference rather than
 * copied, and a null list is replaced by an empty one. Column 0 shows each location formatted by
 * the map, and column 1 shows the modifier as text. Only column 1 is editable, and setValueAt
 * parses the typed text as an integer. addModifier and removeModifier change the list and fire the
 * matching row events.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.HexVisbilityModifer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.Map;

/**
 * Holds the model data for a list visibility modifiers by 
 *	hex.
 */
public class HexVisbilityModiferTableModel extends AbstractTableModel {
	public static final String[] columns = new String[]{"Hex","Modifier"};
	
	// list of visibility modifiers
	List modifiers;
	
	Map map;

	public HexVisbilityModiferTableModel(List modifiers, Map map) {
		this.modifiers = modifiers;
		this.map = map;
		
		if (this.modifiers==null)
			this.modifiers = new ArrayList();
	}

	
	
	public int getRowCount() {
		if (modifiers==null)
			return 0;
		return modifiers.size();
	}
	
	public int getColumnCount() {
		return columns.length;
	}
	
	public String getColumnName(int col) {
		return columns[col];
	}
	
	public Object getValueAt(int row, int col) {
		HexVisbilityModifer hexMod = (HexVisbilityModifer) modifiers.get(row);		
		switch(col) {
		case 0:
			return map.formatBoardLocation(hexMod.getLocation());
		case 1:
			// The integer modifier is returned as a String, which is the type setValueAt expects
			// back.
			return ""+hexMod.getModifier();
		}
			
		return "";
	}
	
	public void setValueAt(Object obj, int row, int col) {		
		HexVisbilityModifer hexMod = (HexVisbilityModifer) modifiers.get(row);		
		
		try {
			// For example, "12" sets the modifier to 12, while "abc" throws, is caught and
			// printed, and leaves the modifier unchanged with no update event.
			hexMod.setModifier(Integer.valueOf((String) obj).intValue());
			
			fireTableCellUpdated(row,col);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public boolean isCellEditable(int row, int col) {
		return (col==1);
	}

	/**
	 * @return Returns the modifiers.
	 */
	public List getModifiers() {
		return modifiers;
	}
	/**
	 * @param list The modifiers to set.
	 */
	public void setModifiers(List list) {
		modifiers = list;
		if (modifiers==null)
			this.modifiers = new ArrayList();
		
		fireTableDataChanged();
	}
	
	public void addModifier(HexVisbilityModifer hexMod) {
		// Whether a hex counts as already present rests on the list's contains, which uses the
		// modifier's equals.
		if (!modifiers.contains(hexMod)) {
			modifiers.add(hexMod);
			
			// The new row is always the last one, since add appends to the list.
			fireTableRowsInserted(modifiers.size()-1,modifiers.size()-1);
		}		
	}
	
	public void removeModifier(int row) {
		modifiers.remove(row);
		
		fireTableRowsDeleted(row,row);
	}
}
