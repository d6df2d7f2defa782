/*
 * Asks the user how much of a ship's last volley of damage to undo, in a modal dialog that is
 * built, shown and left open inside the constructor. The user picks either the whole volley or a
 * hit count from a combo box, and OK or Cancel disposes the dialog. After the constructor returns,
 * the caller reads wasCancelled and getUndoDamage. Choosing a count in the combo box switches the
 * radio selection to the partial option.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class SelectUndoDamageDlg extends JDialog
   implements ActionListener, ItemListener
{
   GameController gc;
   SFBShipGamePiece gp;
   
   ButtonGroup radioGroup;
   JComboBox undo;
   JRadioButton allBtn = new JRadioButton("All of the Last Volley.");
   JRadioButton selectBtn = new JRadioButton("Part of the Last Volley.");
   
   /**
    * Starts true so that closing the window any way other than the OK path counts as a cancel;
    * only actionPerformed clears it.
    */
   boolean cancelled = true;
   /**
    * -1 means the whole volley, otherwise the number of hits to undo; it stays 0 if the dialog was
    * cancelled.
    */
   int undoDamage;
   
    public SelectUndoDamageDlg(Frame owner, String title, SFBShipGamePiece gp, GameController gc)
    {
      // Modal, so the show call at the end of init does not return until dispose is called.
      super(owner, title, true);
      this.gp=gp;
      this.gc=gc;
      init();
   }

   protected void init()
   {
      Vector priority = gp.getAttachedPriority();
      radioGroup = new ButtonGroup();
      radioGroup.add(allBtn);
      radioGroup.add(selectBtn);
      
      // default to undoing the whole volley; a partial undo is only
      // possible when no more than one priority is attached
        radioGroup.setSelected(allBtn.getModel(),true);
      if (priority.size() > 1) {
         selectBtn.setEnabled(false);
      }
      
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(selectBtn);

      JPanel wrapperPanel = new JPanel(new BorderLayout());
      wrapperPanel.add(allBtn, BorderLayout.WEST);
      
      Vector vec = new Vector();
      int count = gp.getUndoDamageCount();
      // Entries run from 0 through count inclusive, so each item's index equals the hit count it
      // shows; for example, count 3 gives 0, 1, 2, 3.
      for (int i=0; i<=count; ++i) {
         vec.addElement("" + i);
      }
      undo = new JComboBox(vec);
      // The default is the largest count, that is, every recorded hit.
      undo.setSelectedIndex(count);
      if (priority.size() > 1) {
         undo.setEnabled(false);
      } else {
         undo.addItemListener(this);
      }
      
      panel.add(new JLabel("Undo the Last "));
      panel.add(undo);
      panel.add(new JLabel(" Hits"));

      JPanel radioPanel = new JPanel();
      radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
      radioPanel.add(wrapperPanel);
      wrapperPanel = new JPanel(new BorderLayout());
      wrapperPanel.add(panel, BorderLayout.WEST);
      radioPanel.add(panel);
      
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(radioPanel, BorderLayout.NORTH);
      getContentPane().add(UIUtil.getOkCancelButtons(this, this), 
                           BorderLayout.SOUTH);
      pack();
      UIUtils.centerDialog(this);
      show();
   }

   public void itemStateChanged(ItemEvent e)
   {
      radioGroup.setSelected(selectBtn.getModel(),true);
   }  
   
   public void actionPerformed(ActionEvent ae)
   {
      // Any action command other than CANCEL is handled as OK.
      if (ae.getActionCommand().equals("CANCEL"))
      {
         dispose();
      }
      else
      {
         cancelled = false;
         // The combo index can be used directly as the hit count because of how the items were
         // built.
         if (radioGroup.isSelected(allBtn.getModel()))
            undoDamage=-1;
        else
            undoDamage=undo.getSelectedIndex();
         dispose();
      }
   }
  
   public boolean wasCancelled()
   { return cancelled; }
   
   public int getUndoDamage()
   { return undoDamage; }

}
