/*
 * Holds one action per range as an index into SFBCampaignGameBoardAttributes.rangeActions, shown
 * as a single-row table with one column per range. Cells display that array's entry, and an edit
 * stores the index of the entry equal to the edited value.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import javax.swing.table.AbstractTableModel;

public class RangeActionsTableModel extends AbstractTableModel
{
   int[] actions;
   
   public RangeActionsTableModel(int[] actions)
   {
      this.actions = actions;
   }

   /**
    * Resizes while keeping the leading entries; e.g. 3 to 5 keeps the first three and adds two
    * zeros, and 5 to 2 keeps the first two. An equal size fires no event.
    */
   public void setNumOfRanges(int num)
   {
      if (actions == null)
      {
         actions = new int[num];
         fireTableStructureChanged();
         return;
      }

      if (num > actions.length)
      {
         int[] tmp = new int[num];
         System.arraycopy(actions,0,tmp,0,actions.length);
         actions = tmp;
         fireTableStructureChanged();
         return;
      }

      if (num < actions.length)
      {
         int[] tmp = new int[num];
         System.arraycopy(actions,0,tmp,0,num);
         actions = tmp;
         fireTableStructureChanged();
         return;
      }
   }

   public int[] getRangeActions()
   {
      return actions;
   }

   public int getRowCount()
   {
      return 1;
   }

   public int getColumnCount()
   {
      if (actions == null)
         return 0;
      return actions.length;
   }
   
   public String getColumnName(int col)
   {
      return "Range #" + (col+1);
   }

   public Object getValueAt(int row, int col)
   {
      // Each stored value must be a valid index into rangeActions.
      return SFBCampaignGameBoardAttributes.rangeActions[actions[col]];
   }

   public boolean isCellEditable(int row, int col)
   {
      return true;
   }

   public void setValueAt(Object obj, int row, int col)
   {
      if (obj == null)
         return;

      // A value that matches no action leaves the cell as it was.
      for (int i=0; i<SFBCampaignGameBoardAttributes.rangeActions.length; ++i)
         if (obj.equals(SFBCampaignGameBoardAttributes.rangeActions[i]))
         {
            actions[col] = i;
            fireTableCellUpdated(row,col);
            return;
         }
   }
}
