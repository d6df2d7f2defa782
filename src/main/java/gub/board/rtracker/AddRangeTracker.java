/*
 * Modal dialog that asks for the two ends of a range. Each end is either a game piece picked from
 * a list or a board position typed as text. The constructor builds the form and fills both pickers
 * from one shared list of the controller's pieces. It then blocks in show() until OK or Cancel
 * closes it. OK succeeds only when each typed position parses through the board map. Afterwards
 * the caller reads wasCancelled, getFrom and getTo, and the getters return null while cancelled is
 * still true.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.pfranz.ui.JTextComboPanel;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddRangeTracker extends JDialog implements ActionListener {
   
   /**
    * Starts true, so closing the window any other way than a valid OK counts as cancelled.
    */
   boolean cancelled = true;
   /**
    * Wrappers of the controller's pieces, used as the list for both pickers.
    */
   Vector pieces = new Vector();
   JTextComboPanel from;
   JTextComboPanel to;
   GameController   gc;
   
   public AddRangeTracker(Frame frame, String title, GameController gc)
   {
      super(frame, title, true);
      this.gc = gc;
      init();
   }
   
   public RangeTracker.Position getFrom()
   {
      return getRangeTracker(from);
   }
   
   public RangeTracker.Position getTo()
   {
      return getRangeTracker(to);
   }
   
   /**
    * Builds a Position from one picker. Typed text is parsed into a fixed board location;
    * otherwise the selected piece's ID is kept, so that end follows the piece when it moves. Any
    * failure while parsing yields null.
    */
   protected RangeTracker.Position getRangeTracker(JTextComboPanel panel)
   {
      if(cancelled) { return null; }
      if(panel.isTextField())
      {
         try {
            return new RangeTracker.Position(gc.getGameBoard().getMap().convertStringToBoardLocation(panel.getText()));
         } catch (Throwable t) {
            t.printStackTrace();
            return null;
         }
      }
      return new RangeTracker.Position(((GamePieceName)panel.getSelectedItem()).getGamePiece().getID());
   }
   
   /**
    * Only typed text is checked; a list choice always counts as valid. Parsing that returns null
    * or throws makes the entry invalid.
    */
   protected boolean isValid(JTextComboPanel panel)
   {
      if(panel.isTextField())
      {
         try {
            return gc.getGameBoard().getMap().convertStringToBoardLocation(panel.getText()) != null;
         } catch (Throwable t) {
            return false;
         }
      }
      return true;
   }
   
   protected void init()
   {
      JPanel p = new JPanel();
      JPanel panel = new JPanel(new BorderLayout());
      JCheckBox box;
      // Must run before the pickers are made, since both are built from this list.
      fillPieces(gc);
      from = new JTextComboPanel(pieces);
      to = new JTextComboPanel(pieces);
      box = new JCheckBox(" Position ");
      // Each checkbox drives its own TogglePosition, so From and To switch modes independently.
      box.addItemListener(new TogglePosition(from));
      p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
      panel.add(new JLabel("From : "), BorderLayout.WEST);
      panel.add(from, BorderLayout.CENTER);
      panel.add(box, BorderLayout.EAST);
      p.add(panel);
      panel = new JPanel(new BorderLayout());
      box = new JCheckBox(" Position ");
      panel.add(new JLabel("To : "), BorderLayout.WEST);
      panel.add(to, BorderLayout.CENTER);
      panel.add(box, BorderLayout.EAST);
      box.addItemListener(new TogglePosition(to));
      p.add(panel);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(p, BorderLayout.NORTH);
      getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
      pack();
      UIUtils.centerDialog(this);
      // The dialog is modal, so this call returns only after actionPerformed disposes it. That is
      // why the caller can read the result right after construction.
      show();
   }
   
   /**
    * Switches one picker between typed-position and piece-list input. The flag starts false and
    * flips on every checkbox change: the first change clears the text, the next reloads the piece
    * list.
    */
   class TogglePosition implements ItemListener
   {
      boolean position;
      JTextComboPanel panel;
      
      public TogglePosition(JTextComboPanel panel)
      {
         this.panel = panel;
      }
      
      public void itemStateChanged(ItemEvent e)
      {
         position = !position;
         if(position)
         {
            panel.setText("");
         }
         else
         {
            panel.setData(pieces);
         }
      }
   }
   
   protected void fillPieces(GameController gc)
   {
      // A null result leaves the list empty, so both pickers start with no pieces.
      Vector pcs = gc.getGamePieces(true);
      if(pcs == null) { return; }
      for(int i = 0; i < pcs.size(); i++)
      {
         pieces.addElement(new GamePieceName((GamePiece)pcs.elementAt(i)));
      }
   }
   
   public void actionPerformed(ActionEvent ae)
   {
      // Cancel closes without touching cancelled, so it stays true.
      if("CANCEL".equals(ae.getActionCommand())) { dispose(); }
      if("OK".equals(ae.getActionCommand()))
      {
         // The ends are checked in turn, and the dialog stays open on the first bad entry, with
         // the message placed over that picker.
         if(!isValid(from))
         {
            JOptionPane.showMessageDialog(from, "From position has invalid format!", "Invalid Format", JOptionPane.ERROR_MESSAGE);
            return;
         }
         if(!isValid(to))
         {
            JOptionPane.showMessageDialog(to, "To position has invalid format!", "Invalid Format", JOptionPane.ERROR_MESSAGE);
            return;
         }
         dispose();
         // Only reached when both ends pass isValid.
         cancelled = false;
      }
   }
   
   public boolean wasCancelled()
   {
      return cancelled;
   }
   
   /**
    * Wraps a piece so the list shows its label; a null piece shows as an empty string.
    */
   public static class GamePieceName
   {
      GamePiece gp;
      
      public GamePieceName(GamePiece gp) { this.gp = gp; }
      
      public GamePiece getGamePiece()
      {
         return gp;
      }
      
      public String toString()
      {
         if(gp != null) { return gp.getLabel(); }
         return "";
      }
   }
}
