/*
 * Tab for editing visibility ranges of individual ships, backed by a ShipVisibilityTableModel
 * built from the controller's ship list. importFile merges CSV rows into that list, exportFile
 * writes each row as a CSV line, and save copies each row's ranges to the UnitGamePiece with the
 * row's id.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.ShipVisibility;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ShipVisibilityPanel extends JPanel implements ModifierRangeUI
{
   GameController gc;
   JTable table;
   
   public ShipVisibilityPanel(GameController gc)
   {
      List shipList = ShipVisibility.getShipList(gc);
      this.gc = gc;
      SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
      // The table is sized to the board's number of ranges.
      table = new JTable(new ShipVisibilityTableModel(shipList,board.getNumOfRanges()));
      setLayout(new BorderLayout());
      add(new JScrollPane(table),BorderLayout.CENTER);
   }

   // ModifierRangeUI
   public JComponent getComponent()
   {
      return this;
   }
   
   public String getTitle()
   {
      return "Ships"; 
   }
   
   public void importFile(String filename)
      throws IOException
   {
      BufferedReader in = new BufferedReader(new FileReader(filename));
      SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
      try
      {
         List modifiers = new ArrayList();
         for (String line = in.readLine(); line != null; line = in.readLine())
         {
            ShipVisibility ship = new ShipVisibility(board.getNumOfRanges());
            try
            {
               // A line that fails to parse is printed and skipped so the remaining lines still
               // import; lines giving no name are dropped.
               ship.processCSVString(line,gc);
               if (ship.getName() != null)
                  modifiers.add(ship);
            }
            catch (Throwable t) { t.printStackTrace(); }
         }
         List shipList = ((ShipVisibilityTableModel)table.getModel()).getShipList();
         // The merged list is set again so the model re-sorts and redraws.
         ShipVisibility.updateShipList(shipList, modifiers);
         ((ShipVisibilityTableModel)table.getModel()).setShipList(shipList);
      }
      finally {
         in.close();
      }
   }

   public void exportFile(String filename)
      throws IOException
   {
      PrintWriter out = new PrintWriter(new FileWriter(filename));
      try
      {
         List ships = ((ShipVisibilityTableModel)table.getModel()).getShipList();
         for (int i=0; i<ships.size(); ++i)
         {
            ShipVisibility ship = (ShipVisibility)ships.get(i);
            // One CSV line per row, in the model's sorted order.
            out.println(ship.getCSVString());
         }
      }
      finally {
         out.close();
      }
   }
   
   public void save()
   {
      List ships = ((ShipVisibilityTableModel)table.getModel()).getShipList();
      for (int i=0; i<ships.size(); ++i)
      {
         ShipVisibility ship = (ShipVisibility)ships.get(i);
         UnitGamePiece gp = (UnitGamePiece)gc.getGamePiece(ship.getId());
         // Rows whose id no longer resolves to a game piece are skipped.
         if (gp != null)
            gp.setVisibility(ship.getRanges());
      }
   }
}
