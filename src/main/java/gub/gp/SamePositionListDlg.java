/*
 * A dialog listing game pieces in a table lets the user act on the selected rows: bring pieces to
 * the front, remove them, group them under a new stack piece, or dissolve stack pieces. Each
 * handler reads the selected row indices from the JTable and uses them to index the table model's
 * GamePieceAttributes array. It then resolves the live GamePiece through the GameController by ID.
 * Handlers that delete pieces then drop the affected rows from the model, highest index first.
 */
package gub.gp;

import gub.GameController;
import gub.Util;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.pfranz.util.SortUtil;

public class SamePositionListDlg extends MultiPieceAttributeDlg {

  public static final String ACTION_BRING_TO_TOP = "ACTION_BRING_TO_TOP";
  public static final String ACTION_REMOVE = "ACTION_REMOVE";
  public static final String ACTION_CREATE_STACK = "ACTION_CREATE_STACK";
  public static final String ACTION_DESTROY_STACK = "ACTION_DESTROY_STACK";

  public SamePositionListDlg(Frame frame, GameController gc,
			     GamePieceAttributes[] gpa, String[] attributes,
			     String title, boolean modal) {
    super(frame, gc, gpa, attributes, title, modal);
  }

  public SamePositionListDlg(GameController gc,
			     GamePieceAttributes[] gpa, String[] attributes,
			     String title, boolean modal) {

    super(gc, gpa, attributes, title, modal);
  }

  public SamePositionListDlg(GameController gc,
			     GamePieceAttributes[] gpa, String[] attributes,
			     String title) {
    this(gc, gpa, attributes, title, true);
  }


  /**
   * Adds this dialog's two buttons before the inherited ones, so they come first in the panel,
   * then strips the margin from every JButton in the panel, including those the superclass added.
   */
  public void addButtons(JPanel panel) {
    JButton btn = new JButton("Bring To Top");
    btn.addActionListener(this);
    btn.setActionCommand(ACTION_BRING_TO_TOP);
    panel.add(btn);

    btn = new JButton("Remove");
    btn.addActionListener(this);
    btn.setActionCommand(ACTION_REMOVE);
    panel.add(btn);

    super.addButtons(panel);

    for(int i = 0; i < panel.getComponentCount(); i++) {
      if(panel.getComponent(i) instanceof JButton)
	((JButton) panel.getComponent(i)).setMargin(new Insets(0,0,0,0));
    }
  }

  public void actionPerformed(ActionEvent ae) {
    // The superclass handles the event first; each branch below reacts only to its own command
    // string and returns early when no row is selected.
    super.actionPerformed(ae);

    if (ae.getActionCommand().equals(ACTION_BRING_TO_TOP)) {
      JTable table = getTable();
      int[] rows = table.getSelectedRows();
      if (rows == null || rows.length == 0) return;

      for(int i = 0; i < rows.length; i++) {
	// this should work as long as the table is not sorted
	GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel)	table.getModel()).getGamePieces()[rows[i]];
	if (attribs != null) {
	  GamePiece gp = gc.getGamePiece(attribs.getID());
	  if (gp != null) gp.moveToFront();
	}
      }
    } else if (ae.getActionCommand().equals(ACTION_CREATE_STACK)) {
      JTable table = getTable();
      int[] rows = table.getSelectedRows();
      if (rows == null || rows.length == 0) return;

      // vec holds the member GamePiece objects and ids holds their IDs in the same order; rows
      // whose attributes or piece can't be found are skipped.
      Vector vec = new Vector();
      Vector ids = new Vector();

      for(int i = 0; i < rows.length; i++) {
	GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel)	table.getModel()).getGamePieces()[rows[i]];
	if (attribs != null) {
	  GamePiece gp = gc.getGamePiece(attribs.getID());
	  if(gp != null) {
	    vec.addElement(gp);
	    ids.addElement(attribs.getID());
	  }
	}
      }

      String label = JOptionPane.showInputDialog(table, "Name of the Stack Piece:", "", JOptionPane.PLAIN_MESSAGE);

      // A null label means the input dialog was cancelled, so no stack is created.
      if (label == null) return;

      // Stack names must not match any piece's Label attribute; a taken name aborts with a
      // message.
      if (gc.gamePieceExistsByAttribute("Label", label)) {
	JOptionPane.showMessageDialog(table, 
				      "Sorry but the name \"" + label +
				      "\" is already used.");
	return;
      }
      
      GamePiece stackPiece = gc.getGamePlugin().createStackPiece(Util.getFirstFrame(this), vec, label);

      // The stack piece is put on the board and given its member IDs before each member is pointed
      // back at it through the stack piece's ID.
      gc.addPieceToBoard(stackPiece);
      stackPiece.setStackPieceIds(ids);

      for(int i = 0; i < vec.size(); i++) {
	GamePiece gp = (GamePiece) vec.elementAt(i);
	gp.setStackPiece(stackPiece.getID());

      }


    } else if (ae.getActionCommand().equals(ACTION_DESTROY_STACK)) {
      JTable table = getTable();
      int[] rows = table.getSelectedRows();
      if (rows == null || rows.length == 0) return;

      Vector vec = new Vector();

      for(int i = 0; i < rows.length; i++) {
	GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel)	table.getModel()).getGamePieces()[rows[i]];
	// Only rows flagged as stack pieces are processed; other selected rows are left alone.
	if (attribs != null && attribs.isStackPiece()) {
	  GamePiece gp = gc.getGamePiece(attribs.getID());

	  // detach the pieces that were in the stack
	  Vector ids = gp != null ? gp.getStackPieceIds() : new Vector();
	  // Each member that is still found is unlinked by setting its stack piece to the empty
	  // string, even when the stack piece itself can no longer be found.
	  for(int j = 0; j < ids.size(); j++) {
	    GamePiece pc = gc.getGamePiece((String) ids.elementAt(j));
	    if(pc != null)
	      pc.setStackPiece("");

 	  }


	  if (gp != null) {
	    // delete the stack piece
	    gp.setStackPieceIds(new Vector());
	    gp.discardPiece();

	    // Only rows whose stack piece was actually discarded are queued for removal from the
	    // table.
	    vec.addElement(new Integer(rows[i]));
	  }
	}
      }

      // remove the entry from the table for removed pieces
      SortUtil.bubbleSort(vec, SortUtil.intCompare);
      // Rows are sorted ascending and removed from the highest index down, so earlier removals
      // don't shift later ones: with rows 1 and 3, removing 3 and then 1 hits both, while removing
      // 1 first would move row 3 to index 2.
      for(int i = vec.size() - 1; i >= 0; i--) {
	((MultiGamePieceAttributeTableModel) table.getModel()).removeGamePiece((Integer) vec.elementAt(i));
      }

    } else if (ae.getActionCommand().equals(ACTION_REMOVE)) {
      // remove the pieces completely
      JTable table = getTable();
      int[] rows = table.getSelectedRows();
      if (rows == null || rows.length == 0) return;

      Vector vec = new Vector();
      for(int i = 0; i < rows.length; i++) {
	GamePieceAttributes attribs = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
	if (attribs != null) {
	  GamePiece gp = gc.getGamePiece(attribs.getID());
	  // A row is queued only when removePiece returns true, so pieces whose removal fails stay
	  // listed.
	  if(gp != null && gp.removePiece(table)) {
	    vec.addElement(new Integer(rows[i]));
	  }
	}
      }

      // remove the entry from the table for removed pieces
      SortUtil.bubbleSort(vec, SortUtil.intCompare);
      for(int i = vec.size() - 1; i >= 0; i--) {
	((MultiGamePieceAttributeTableModel) table.getModel()).removeGamePiece((Integer) vec.elementAt(i));
      }
    }
  }
}
