/*
 * Swing table model over a list of TerrainVisibility objects, one per row. It has a read-only name
 * column and a modifier column that is edited as text and parsed back to an integer.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.TerrainVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TerrainModifierTableModel extends AbstractTableModel {

    public static final String[] columns = {"Terrain Name", "Modifier"};

    /**
     * May be null, which shows as zero rows; edits change the listed objects in place.
     */
    List modifiers;

    public TerrainModifierTableModel(List modifiers) {
        this.modifiers = modifiers;
    }

    public int getRowCount() {
        if (modifiers == null) return 0;
        return modifiers.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int col) {
        return columns[col];
    }

    public Object getValueAt(int row, int col) {
        TerrainVisibility terrain = (TerrainVisibility) modifiers.get(row);
        switch (col) {
        case 0:
            return terrain.getName();
        case 1:
            return "" + terrain.getModifier();
        }
        return "";
    }

    public void setValueAt(Object obj, int row, int col) {
        TerrainVisibility terrain = (TerrainVisibility) modifiers.get(row);
        try {
            // Column 1 is the only editable column, so col is not checked. "3" stores 3, while
            // "abc" throws NumberFormatException and a non-String throws ClassCastException.
            terrain.setModifier(Integer.valueOf((String) obj));
            fireTableRowsUpdated(row, row);
        }
        catch (Throwable t) {
            // non-numeric input leaves the modifier unchanged
        }
    }

    public boolean isCellEditable(int row, int col) {
        return (col == 1);
    }

    public void setTerrainModifiers(List list) {
        modifiers = list;
        // Fires a full data change because the new list may have a different row count.
        fireTableDataChanged();
    }

    public List getTerrainModifiers() {
        return modifiers;
    }

}
