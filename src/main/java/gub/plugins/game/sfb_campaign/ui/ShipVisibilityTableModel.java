/*
 * Lists ShipVisibility rows with the ship name and one editable column per range. The list is
 * sorted with ShipVisibility's comparator on construction and on setShipList. Ranges that are not
 * defined show as empty cells.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.ShipVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class ShipVisibilityTableModel extends AbstractTableModel
{
   public static final String[] columns = {
      "Name"
   };
   List ships;
   int numOfRanges;
   
   public ShipVisibilityTableModel(List ships, int numOfRanges)
   {
      this.ships = ships;
      this.numOfRanges = numOfRanges;
      SortUtil.bubbleSort(ships,ShipVisibility.getCompare());
   }

   public int getRowCount()
   {
      if (ships == null)
         return 0;
      return ships.size();
   }

   public int getColumnCount()
   {
      return columns.length+numOfRanges;
   }

   public String getColumnName(int col)
   {
      if (col >= columns.length)
         return "Range #" + (col-(columns.length-1));
      return columns[col];
   }

   public Object getValueAt(int row, int col)
   {
      ShipVisibility ship = (ShipVisibility)ships.get(row);
      switch (col)
      {
         case 0:
            return ship.getName();
         default:
            // Range columns start at 1, so column col holds range col-1.
            if (!ship.isRangeDefined(col-1))
               return "";
            return ""+ship.getRange(col-1);
      }
   }

   public void setValueAt(Object obj, int row, int col)
   {
      ShipVisibility ship = (ShipVisibility)ships.get(row);
      try
      {
         // Non-numeric text throws and is ignored, leaving the range unchanged.
         ship.setRange(col-1,Integer.valueOf((String)obj));
         fireTableRowsUpdated(row,col);
      }
      catch (Throwable t) {}
   }

   public boolean isCellEditable(int row, int col)
   {
      return col > 0;
   }

   public List getShipList()
   {
      return ships;
   }

   public void setShipList(List list)
   {
      ships = list;
      SortUtil.bubbleSort(ships,ShipVisibility.getCompare());
      fireTableDataChanged();
   }
}
