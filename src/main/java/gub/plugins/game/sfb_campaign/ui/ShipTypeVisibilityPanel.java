/*
 * Tab for editing visibility ranges per ship race and type, backed by a
 * ShipTypeVisibilityTableModel. init builds that model from the board's ship type list, overlaid
 * with the visibility already stored on the board. Picking a kind of ship in the combo box opens a
 * RangePanel dialog, and the chosen range value is then set on every race and type whose Master
 * Ship Chart notes include that kind's note. importFile merges CSV rows into the model, exportFile
 * writes the model out as CSV, and save hands the model's list back to the board.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;

import gub.GameController;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.ShipTypeVisibility;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;

public class ShipTypeVisibilityPanel extends JPanel implements ModifierRangeUI, ItemListener
{
   private JComboBox cmbSetFor;
   private JTable tableShipType;
   /**
    * Shared by every panel; the first entry is blank, so the combo box starts on a choice that
    * itemStateChanged ignores.
    */
   public static KindOfShip[] kind;
   
   GameController gc;
   
   static {
      java.util.List list = new ArrayList();
      list.add(new KindOfShip());
      list.add(new KindOfShip("Drone Bomb.","DB"));
      list.add(new KindOfShip("Escorts", "E"));
      list.add(new KindOfShip("PF Tenders", "P"));
      list.add(new KindOfShip("Scouts", "t"));
      list.add(new KindOfShip("Mine Layers", "ML"));
      list.add(new KindOfShip("Mine Seappers", "MS"));
      list.add(new KindOfShip("Troopship", "T"));
      list.add(new KindOfShip("Tug", "TG"));
      list.add(new KindOfShip("X-Ships", "X"));
      list.add(new KindOfShip("Nimble", "N", true));
      kind = (KindOfShip[])list.toArray(new KindOfShip[0]);
   }
   public ShipTypeVisibilityPanel(GameController gc)
   {
      init(gc);
   }

   protected void init(GameController gc)
   {
      JPanel panel = (JPanel)FoamLoader.loadResource("forms/sfb_campaign/ShipTypeVisibility.gui_xml");
      
      cmbSetFor = (JComboBox)DialogResource.getComponentByName(panel,"cmbSetFor");
      tableShipType = (JTable)DialogResource.getComponentByName(panel,"tableShipType");
      
      cmbSetFor.setModel(new DefaultComboBoxModel(kind));
      cmbSetFor.addItemListener(this);
      
      setLayout(new BorderLayout());
      add(panel,BorderLayout.CENTER);

      this.gc = gc;
      SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
      // The list is built for the board's current number of ranges, then overlaid with the stored
      // settings before the model sorts it.
      List shipTypeList = ShipTypeVisibility.getShipTypeList(board.getNumOfRanges());
      ShipTypeVisibility.updateShipTypeList(shipTypeList, board.getShipTypeVisibility());
      tableShipType.setModel(new ShipTypeVisibilityTableModel(shipTypeList,board.getNumOfRanges()));
   }

   // ModifierRangeUI
   public JComponent getComponent()
   {
      return this;
   }

   public String getTitle()
   {
      return "Type";
   }

   /**
    * Lines whose parsed race is null are skipped; the rest are merged into the model's current
    * list, which is set again so it is re-sorted and redrawn. A parse exception ends the import
    * before the model changes, and the reader is still closed.
    */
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
            ShipTypeVisibility shipType = new ShipTypeVisibility(board.getNumOfRanges());
            shipType.processCSVString(line);
            if (shipType.getRace() != null)
               modifiers.add(shipType);
         }
         List shipTypeList = ((ShipTypeVisibilityTableModel)tableShipType.getModel()).getShipTypeList();
         ShipTypeVisibility.updateShipTypeList(shipTypeList, modifiers);
         ((ShipTypeVisibilityTableModel)tableShipType.getModel()).setShipTypeList(shipTypeList);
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
         // Rows are written in the model's sorted order, one CSV line each.
         List modifiers = ((ShipTypeVisibilityTableModel)tableShipType.getModel()).getShipTypeList();
         for (int i=0; i<modifiers.size(); ++i)
         {
            ShipTypeVisibility shipType = (ShipTypeVisibility)modifiers.get(i);
            out.println(shipType.getCSVString());
         }
      }
      finally {
         out.close();
      }
   }

   public void save()
   {
      SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
      List shipTypeList = ((ShipTypeVisibilityTableModel)tableShipType.getModel()).getShipTypeList();
      // The board receives the model's list as it stands, including edits not yet exported.
      board.setShipTypeVisibility(shipTypeList);
   }
   
   // ItemListener
   public void itemStateChanged(ItemEvent e)
   {
      // A selection change also delivers a DESELECTED event for the previous item; only the new
      // selection is handled.
      if (e.getStateChange() != ItemEvent.SELECTED)
         return;
      KindOfShip kindOfShip = (KindOfShip)cmbSetFor.getSelectedItem();
      // The blank first entry opens no dialog.
      if (kindOfShip == null || kindOfShip.isEmpty())
         return;

      SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
      RangePanel panel = new RangePanel(board.getNumOfRanges());
      final int result = JOptionPane.showConfirmDialog(cmbSetFor,panel,
            "Select Range for " + kindOfShip.getName(),  JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (result != JOptionPane.OK_OPTION) return;
      
      int range = 0;
      int numRange = 0;
      
      // Zero-based slot, matching the range index the table model uses.
      numRange = panel.getRangeNum();
      try
      {
         range = panel.getRange();
      }
      catch (Throwable t)
      {
         // A bad number shows an error and changes nothing.
         JOptionPane.showMessageDialog(cmbSetFor,
               "Please enter a valid nuumber",
               "Invalid Number Format",
               JOptionPane.ERROR_MESSAGE);
         return;
      }
      
      Vector entries = MasterShipChart.getMasterShipChart().getAllEntries();
      for (int i=0; i<entries.size(); ++i)
      {
         MasterShipChart.Entry entry = (MasterShipChart.Entry)entries.elementAt(i);
         String[] mscNotes = entry.getMscNotes();
         // The break stops at the first matching note, so each chart entry is set at most once.
         for (int j=0; j<mscNotes.length; ++j)
            if (kindOfShip.getNote().equals(mscNotes[j]))
            {
               ((ShipTypeVisibilityTableModel)tableShipType.getModel()).setRange(entry.getRace(), entry.getShipType(), numRange, range);
               break;
            }
      }
   }
   
   /**
    * A display name for the combo box and the note code matched against Master Ship Chart notes.
    */
   public static class KindOfShip {
      private String name;
      private String note;
      private boolean modifier;
      
      public KindOfShip()
      {
      }

      public KindOfShip(String name, String note)
      {
         this(name,note,false);
      }

      public KindOfShip(String name, String note, boolean modifier)
      {
         this.name = name;
         this.note = note;
         this.modifier = modifier;
      }

      public String getName()
      {
         return name;
      }

      public void setName(String name)
      {
         this.name = name;
      }

      public String getNote()
      {
         return note;
      }

      public void setNote(String note)
      {
         this.note = note;
      }

      public boolean isModifier()
      {
         return modifier;
      }

      public void setModifier(boolean modifier)
      {
         this.modifier = modifier;
      }

      public boolean isEmpty()
      {
         // True only for the no-argument constructor's blank entry.
         return (name == null && note == null);
      }
      
      public String toString()
      {
         return name;
      }
   }
}
