/*
 * Lists ShipTypeVisibility rows with race, type and one editable column per range holding a
 * number. The constructor gives every row the board's range count and sorts the list with
 * ShipTypeVisibility's comparator; setShipTypeList re-sorts a replacement list. setRange updates
 * every row matching a race and type.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.ShipTypeVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class ShipTypeVisibilityTableModel extends AbstractTableModel
{
   public static final String[] columns = {
      "Race",
      "Type"
   };
   List shipTypes;
   int numOfRanges;
   
   public ShipTypeVisibilityTableModel(List list, int numOfRanges)
   {
      this.numOfRanges = numOfRanges;
      shipTypes = list;
      updateRange();
      SortUtil.bubbleSort(shipTypes,ShipTypeVisibility.getCompare());
   }

   protected void updateRange()
   {
      for (int i=0; i<shipTypes.size(); ++i)
      {
         ShipTypeVisibility shipType = (ShipTypeVisibility)shipTypes.get(i);
         shipType.setNumOfRanges(numOfRanges);
      }
   }
   
   public int getRowCount()
   {
      if (shipTypes == null)
         return 0;
      return shipTypes.size();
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
      ShipTypeVisibility shipType = (ShipTypeVisibility)shipTypes.get(row);
      switch (col)
      {
         case 0:
            return shipType.getRace();
         case 1:
            return shipType.getType();
         default:
            // Range columns start at 2, so column col holds range col-2.
            return ""+shipType.getRange(col-2);
      }
   }

   public void setValueAt(Object obj, int row, int col)
   {
      ShipTypeVisibility shipType = (ShipTypeVisibility)shipTypes.get(row);
      try
      {
         // Non-numeric text throws and is ignored, leaving the value unchanged.
         shipType.setRange(col-2,Integer.valueOf((String)obj));
         fireTableRowsUpdated(row,col);
      }
      catch (Throwable t) {}
   }

   public boolean isCellEditable(int row, int col)
   {
      return col>1;
   }
   
   /**
    * A null race or type matches every row; num is the zero-based range slot.
    */
   public void setRange(String race, String type, int num, int range)
   {
      if (shipTypes == null)
         return;
      
      for (int i=0; i<shipTypes.size(); ++i)
      {
         ShipTypeVisibility shipType = (ShipTypeVisibility)shipTypes.get(i);
         if ( (race == null || race.equals(shipType.getRace()))
               && (type == null || type.equals(shipType.getType())))
         {
            shipType.setRange(num,range);
            fireTableCellUpdated(i,2);
         }
      }
   }
   
   public List getShipTypeList()
   {
      return shipTypes;
   }

   public void setShipTypeList(java.util.List list)
   {
      shipTypes = list;
      SortUtil.bubbleSort(shipTypes,ShipTypeVisibility.getCompare());
      fireTableDataChanged();
   }
}
