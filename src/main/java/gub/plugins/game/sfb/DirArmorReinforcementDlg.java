/*
 * Lets the user enter per-shield damage and reinforcement in one table and armor damage in a
 * second, then on OK sets matching shield and armor boxes on the ship displays to state 2 and
 * posts a text summary. init builds both table models from the same SSD list and decides whether
 * shield damage bleeds through into the armor rows. tableChanged keeps the armor rows and the
 * internals total in step with every edit. actionPerformed commits any open cell edit and queues
 * DisposeWindow, which runs allocateShieldDamage and only then closes the dialog.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Dialog box that allows the manual allocation of shield reinforcement points.
 * 
 */
public class DirArmorReinforcementDlg extends DamageDlg implements
      ActionListener, TableModelListener
{
   /** Table that contains the shields */
   JTable shieldTable;

   /** Table that contains the armor */
   JTable armorTable;

   /** Data mode for the shield table */
   ShieldReinforcementModel shieldModel;

   /** Data model for the armor table */
   ArmorModel armorModel;

   /** True if shield damage bleeds through to the armor */
   boolean bleedThrough;

   /**
    * Constructor for the dialog
    * 
    * @param frame the parent Frame for this dialog
    * @param attribs the attributes object for the SSD doing the damage
    *           allocation
    */
   public DirArmorReinforcementDlg(Frame frame, GamePieceAttributes attribs,
      SFBPlugin plugin)
   {
      super(frame, attribs, plugin);

      // init must run after the superclass constructor, because it reads getSSDs() and
      // totalInternals, which that constructor supplies.
      init();
   }

   /**
    * Initalize the dialog elements
    */
   public void init()
   {
      shieldModel = new ShieldReinforcementModel(getSSDs());
      shieldModel.setInternalName("Pass Thru");

      armorModel = new ArmorModel(getSSDs());
      // Only the shield table always gets the edit-on-select behaviour; the armor table gets it
      // only when armor damage is entered by hand.
      shieldTable = new ShieldTable(shieldModel);

      JScrollPane scroller = new JScrollPane(shieldTable);
      shieldTable.setPreferredScrollableViewportSize(shieldTable
         .getPreferredSize());

      // Equal row counts mean each shield row has an armor row at the same index, which
      // tableChanged relies on when it copies damage across by row number.
      if (shieldModel.getRowCount() == armorModel.getRowCount())
         bleedThrough = true;
      else
      {
         // There is still bleed through damage if there is only one shield
         // starting at 0 or no shields.
         ShieldReinforcementModel.Shield[] shields = shieldModel
            .getShieldAllocation();

         // A single shield whose numbering starts at 0, or no shield at all (null or an empty
         // array), also counts as bleed-through even though the row counts differ.
         if (shields != null && shields.length == 1
            && shieldModel.startingShield == 0)
            bleedThrough = true;
         else if (shields == null || shields.length == 0)
            bleedThrough = true;
      }

      // With bleed-through the armor damage is derived from the shield rows, so hand edits are
      // switched off; otherwise the user types armor damage directly.
      armorModel.setAllowEditDamage(!bleedThrough);

      if (bleedThrough)
         armorTable = new JTable(armorModel);
      else
      {
         armorTable = new ShieldTable(armorModel);
         // Armor edits matter only when they are made by hand, so the listener is attached only in
         // that case; it keeps the internals total current.
         armorModel.addTableModelListener(this);
      }

      armorTable.setPreferredScrollableViewportSize(armorTable
         .getPreferredSize());

      // Shield edits always reach tableChanged, which updates the internals total and, with
      // bleed-through, the armor row.
      shieldModel.addTableModelListener(this);

      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

      JPanel centerPanel = new JPanel();
      JPanel panel = new JPanel();

      centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

      panel.setLayout(new BorderLayout());
      panel.add(new JLabel("Shield:"), BorderLayout.WEST);

      centerPanel.add(panel);
      centerPanel.add(scroller);

      panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.add(new JLabel("Armor:"), BorderLayout.WEST);

      centerPanel.add(panel);
      scroller = new JScrollPane(armorTable);
      centerPanel.add(scroller);

      panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(new JLabel("Total Internals:"));
      panel.add(totalInternals);
      panel.add(Box.createHorizontalGlue());
      outerPanel.add(panel);

      panel = new JPanel();
      JButton btn = new JButton("OK");

      btn.setActionCommand("OK");
      btn.addActionListener(this);

      btn.setDefaultCapable(true);
      // Making OK the root pane's default button lets Enter confirm the dialog when no component
      // consumes the key first.
      getRootPane().setDefaultButton(btn);
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(Box.createHorizontalGlue());
      panel.add(btn);
      panel.add(Box.createHorizontalGlue());
      btn = new JButton("Cancel");
      btn.setActionCommand("CANCEL");
      btn.addActionListener(this);
      panel.add(btn);
      panel.add(Box.createHorizontalGlue());
      outerPanel.add(panel);

      getContentPane().setLayout(
         new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      getContentPane().add(centerPanel);
      getContentPane().add(outerPanel);
      pack();
   }

   /**
    * Listener class to link the key up event to the editCellAt method.
    */
   class FieldSelect extends KeyAdapter
   {
      /**
       * Arrow, page and Enter key releases start editing the shield table's selected cell and
       * select its text, so typing replaces the old value.
       */
      public void keyReleased(KeyEvent keyEvent)
      {
         if (keyEvent.getKeyCode() == KeyEvent.VK_UP
            || keyEvent.getKeyCode() == KeyEvent.VK_DOWN
            || keyEvent.getKeyCode() == KeyEvent.VK_LEFT
            || keyEvent.getKeyCode() == KeyEvent.VK_RIGHT
            || keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP
            || keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN
            || keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
         {
            // With no selection the row or column is -1, no editor opens and getEditorComponent
            // returns null, which the check below handles.
            shieldTable.editCellAt(shieldTable.getSelectedRow(),
               shieldTable.getSelectedColumn());

            JTextField jt = (JTextField) shieldTable.getEditorComponent();

            if (jt != null)
               jt.selectAll();
         }
      }
   }

   /**
    * Apply the shield damage allocation.
    */
   protected void allocateShieldDamage()
   {
      // A null allocation, or a display with no hit-29 boxes, skips box marking but still hands
      // the fresh change buffers over as undo data, so the undo step is never left stale.
      ShieldReinforcementModel.Shield[] shields = shieldModel
         .getShieldAllocation();
      Hashtable ssdHash = getSSDHash();
      Enumeration keys = ssdHash.keys();
      SSD ssd;

      // Clear the change buffers
      while (keys.hasMoreElements())
      {
         ssd = (SSD) (keys.nextElement());
         // A fresh buffer per SSD collects what that SSD records during this call; it is stored as
         // undo damage on the matching ship attributes and then detached with null.
         ssd.setChangeBuffer(new StringBuffer());
      }

      if (shields == null)
      {
         // Finish damage allocation and transfer undo information to the
         // appropriate ssd.
         keys = ssdHash.keys();

         while (keys.hasMoreElements())
         {
            ssd = (SSD) keys.nextElement();

            SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes) ssdHash
               .get(ssd);

            shipAttr.setUndoDamage(ssd.getChangeBuffer());
            ssd.setChangeBuffer(null);
         }

         return;
      }

      // Shield boxes
      SSD.Box[] boxes = MultiSSD.findBoxByHit(getSSDs(), 29, true, true);

      if (boxes == null || boxes.length == 0)
      {
         // Finish damage allocation and transfer undo information to the
         // appropriate ssd.
         keys = ssdHash.keys();

         while (keys.hasMoreElements())
         {
            ssd = (SSD) keys.nextElement();

            SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes) ssdHash
               .get(ssd);

            shipAttr.setUndoDamage(ssd.getChangeBuffer());
            ssd.setChangeBuffer(null);
         }

         return;
      }

      int damageAllocated;
      int j, i, damage, boxNumber, totalDamage;
      StringBuffer startingShieldBuffer = new StringBuffer();
      StringBuffer armorBuffer = new StringBuffer();
      StringBuffer damageBuffer = new StringBuffer();
      StringBuffer reinfBuffer = new StringBuffer();
      StringBuffer shieldBuffer = new StringBuffer();

      // totalDamage sums each shield's damage field, the same value the Damage line lists, while
      // boxes are marked using getShieldDamage().
      totalDamage = 0;
      startingShieldBuffer.append("Starting Shield: ");
      armorBuffer.append("Armor: ");
      damageBuffer.append("Damage: ");
      reinfBuffer.append("Shield Reinforcement: ");
      shieldBuffer.append("Remaining Shield: ");

      for (j = 0; j < shields.length; j++)
      {
         boxNumber = 0;
         damage = shields[j].getShieldDamage();
         damageAllocated = 0;
         totalDamage += shields[j].damage;
         startingShieldBuffer.append(shields[j].strength);
         damageBuffer.append(shields[j].damage);
         reinfBuffer.append(shields[j].reinforcement);
         shieldBuffer.append(shields[j].getRemainingShield());

         // A slash goes after every entry except the last, so three shields print as, for example,
         // 10/8/6.
         if ((j + 1) < shields.length)
         {
            startingShieldBuffer.append("/");
            damageBuffer.append("/");
            reinfBuffer.append("/");
            shieldBuffer.append("/");
         }

         // Shields with zero or negative damage mark no boxes, though their values still appear in
         // the summary lines.
         if (damage > 0)
         {
            for (i = 0; i < boxes.length; i++)
            {
               String designation = boxes[i].getDesignation();
               try
               {
                  // A designation that is not a number becomes 0, so such a box can match only the
                  // shield whose row index plus starting shield is 0.
                  boxNumber = Integer.valueOf(designation).intValue();
               }
               catch (Throwable t)
               {
                  boxNumber = 0;
               }

               // Row j maps to boxes designated j + startingShield; with a starting shield of 1
               // and damage 3 on row 0, the first three boxes designated "1" in array order are
               // set to state 2.
               if (boxNumber == (j + shieldModel.getStartingShield()))
               {
                  damageAllocated++;
                  boxes[i].setState(2);

                  // Marking stops once the damage is used up; if fewer boxes match, the loop
                  // simply runs out and no error is raised.
                  if (damageAllocated == damage)
                     break;
               }
            }
         }
      }

      // Armor boxes
      boxes = MultiSSD.findBoxByHit(getSSDs(), 30, true, true);

      // The armor rows use the same box-numbering scheme as the shields, but they look up hit code
      // 30 and take their offset from the armor model's starting shield.
      InnerShieldModel.Shield[] armor = armorModel.getShieldAllocation();

      // With no armor allocation the summary's armor line is just its label.
      if (armor != null)
      {
         for (j = 0; j < armor.length; j++)
         {
            boxNumber = 0;
            damage = armor[j].getShieldDamage();
            damageAllocated = 0;
            armorBuffer.append(armor[j].getRemainingShield());

            if ((j + 1) < armor.length)
               armorBuffer.append("/");

            if (damage > 0)
            {
               for (i = 0; i < boxes.length; i++)
               {
                  String designation = boxes[i].getDesignation();
                  try
                  {
                     boxNumber = Integer.valueOf(designation).intValue();
                  }
                  catch (Throwable t)
                  {
                     boxNumber = 0;
                  }

                  if (boxNumber == (j + armorModel.getStartingShield()))
                  {
                     damageAllocated++;
                     boxes[i].setState(2);

                     if (damageAllocated == damage)
                        break;
                  }
               }
            }
         }
      }

      // Transfer undo information to the appropriate ssd.
      keys = ssdHash.keys();

      while (keys.hasMoreElements())
      {
         ssd = (SSD) keys.nextElement();

         SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes) ssdHash
            .get(ssd);

         shipAttr.setUndoDamage(ssd.getChangeBuffer());
         ssd.setChangeBuffer(null);
      }

      // Send damage allocation message
      plugin.sendMessage("Allocation of damage for: "
         + attribs.getLabel(), "Damage Allocation");
      // The summary lines go out in this order: header, starting shield, reinforcement, damage
      // with its total, remaining armor and remaining shield.
      plugin.sendMessage(startingShieldBuffer.toString(), "Damage Allocation");
      plugin.sendMessage(reinfBuffer.toString(), "Damage Allocation");
      plugin.sendMessage(damageBuffer.toString() + " (Total: " + totalDamage
         + ")", "Damage Allocation");
      plugin.sendMessage(armorBuffer.toString(), "Damage Allocation");
      plugin.sendMessage(shieldBuffer.toString(), "Damage Allocation");
   }

   /**
    * Processes the actions requested by button selection from this dialog.
    * 
    * @param e the event that occured
    */
   public void actionPerformed(ActionEvent e)
   {
      // Any command other than OK, including CANCEL, disposes at once without allocating any
      // damage.
      if (e.getActionCommand().equals("OK"))
      {
         choosePriority();

         // A cell still being edited has not yet written its text to the model, so its value is
         // pushed in by hand; otherwise the last typed number would be lost.
         JTextField jt = (JTextField) (shieldTable.getEditorComponent());

         if (jt != null)
         {
            shieldTable.getModel().setValueAt(jt.getText(),
            shieldTable.getSelectedRow(), shieldTable.getSelectedColumn());
         }

         // Moving focus off the table before the deferred work runs keeps any open cell editor
         // from holding focus while the dialog closes.
         totalInternals.requestFocus();
         cancelled = false;
         // Allocation and disposal are deferred to a later turn of the Swing event queue, so the
         // focus change and any events already queued are handled first.
         SwingUtilities.invokeLater(new DisposeWindow());
      }
      else
         dispose();
   }

   /**
    * Runs on the event thread; allocation must finish before dispose so the tables and models are
    * still intact while boxes are marked.
    */
   class DisposeWindow implements Runnable
   {
      public void run()
      {
         allocateShieldDamage();
         dispose();
      }
   }

   /**
    * All changes to the damage allocation must result in a change to the
    * internal damage count, as well as a change to the damage chart.
    * 
    * @param e the change event
    */
   public void tableChanged(TableModelEvent e)
   {
      // Only cell updates are handled; inserted or deleted rows leave the armor rows and the total
      // unchanged.
      if (e.getType() == TableModelEvent.UPDATE)
      {
         // With bleed-through the edited shield row's damage is copied to the armor row with the
         // same index; only the event's first row is used, which assumes single-cell edits.
         if (bleedThrough)
            armorModel.setDamage(e.getFirstRow(), shieldModel.getDamage(e
               .getFirstRow()));

         // Recomputing the total from the armor model after every edit keeps the internals field
         // in step with both tables.
         totalInternals.setText(armorModel.getTotalInternals() + "");
      }
   }

   /**
    * Extension to JTable that implements the field traversal
    */
   class ShieldTable extends JTable
   {
      /**
       * Create the table and attach the field traversal key listener.
       * 
       * @param model The table data model.
       */
      public ShieldTable(TableModel model)
      {
         super(model);
         setCellEditor();
      }

      public void setCellEditor()
      {
         // Despite the method name, no cell editor is set here; it only attaches the nested key
         // listener that reopens editing after keyboard navigation.
         addKeyListener(new FieldSelect());
      }

      /**
       * Every change of selection starts editing the newly selected cell and selects its text, so
       * the user can type a value straight away without clicking.
       */
      public void valueChanged(ListSelectionEvent e)
      {
         super.valueChanged(e);
         editCellAt(getSelectedRow(), getSelectedColumn());

         JTextField jt = (JTextField) (getEditorComponent());

         if (jt != null)
            jt.selectAll();
      }

      class FieldSelect extends KeyAdapter
      {
         public void keyReleased(KeyEvent keyEvent)
         {
            // Unlike the dialog-level listener, Enter is not handled here, and editing restarts on
            // whichever table owns this listener rather than always on the shield table.
            if (keyEvent.getKeyCode() == KeyEvent.VK_UP
               || keyEvent.getKeyCode() == KeyEvent.VK_DOWN
               || keyEvent.getKeyCode() == KeyEvent.VK_RIGHT
               || keyEvent.getKeyCode() == KeyEvent.VK_LEFT
               || keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP
               || keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
            {
               editCellAt(getSelectedRow(), getSelectedColumn());

               JTextField jt = (JTextField) (getEditorComponent());

               if (jt != null)
                  jt.selectAll();
            }
         }
      }
   }
}
