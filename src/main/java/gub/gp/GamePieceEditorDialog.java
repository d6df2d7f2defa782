package gub.gp;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.sgbeal.ui.LabeledJComponent;
import pd.sgbeal.ui.TippedJTextField;

/** a simple dialog to allow for quick editing of a game piece's note. */
public class GamePieceEditorDialog extends JDialog implements ActionListener, Serializable
{
  /** ok button command. */
  public static final String ACTION_OK = "ACTION_OK";
  /** cancel button command. */
  public static final String ACTION_CANCEL = "ACTION_CANCEL";
  /** remove button command. */
  public static final String ACTION_REMOVE = "ACTION_REMOVE";
  /** info button command. */
  public static final String ACTION_INFO = "ACTION_INFO";

  /* ------------------------------------------------------------------------------------------------ */
  /*                                     various action commands                                      */
  /* ------------------------------------------------------------------------------------------------ */
  /** action command to change a game piece's background color. */
  public static final String ACTION_BG_COLOR_CHANGE = "ACTION_BG_COLOR_CHANGE";
  /** action command for a width change. */
  public static final String ACTION_WIDTH_CHANGE = "ACTION_WIDTH_CHANGE_";
  /** action command for a height change. */
  public static final String ACTION_HEIGHT_CHANGE = "ACTION_HEIGHT_CHANGE_";
  /** action command for a size change. */
  public static final String ACTION_SIZE_CHANGE = "ACTION_SIZE_CHANGE_";
  /** action command for changing the game piece label color. */
  public static final String ACTION_LABEL_COLOR = "ACTION_LABEL_COLOR_";
  /** action command for changing the game piece border color. */
  public static final String ACTION_BORDER_COLOR = "ACTION_BORDER_COLOR_";
  /** action command for changing/previewing the game piece cover color. */
  public static final String ACTION_COVER_COLOR = "ACTION_COVER_COLOR_";
  /** action command for changing the change background color. */
  public static final String ACTION_BACKGROUND_COLOR = "ACTION_BACKGROUND_COLOR_";
  /** action command for toggling scale image flag. */
  public static final String TOGGLE_SCALE_IMAGE = "TOGGLE_SCALE_IMAGE";
  /** action command for toggling show label flag. */
  public static final String TOGGLE_SHOW_LABEL = "TOGGLE_SHOW_LABEL";
  /** action command for toggling show border flag. */
  public static final String TOGGLE_SHOW_BORDER = "TOGGLE_SHOW_BORDER";
  /** action command for toggling covered flag. */
  public static final String TOGGLE_COVERED = "TOGGLE_COVERED";
  /** show the game peice editor. */
  public static final String ACTION_EDIT_PIECE = "ACTION_EDIT_PIECE";
  /** button press for a give color. */
  public static final String ACTION_COLOR = "ACTION_COLOR_";
  /** nothing should happen. */
  public static final String ACTION_NONE = "ACTION_NONE";
  /** toggle game piece transparent/opaque. */
  public static final String TOGGLE_TRANSPARENT = "TOGGLE_TRANSPARENT";
  // ================================================================================
  //  MEMBERS
  // ================================================================================
  /** the game piece we're dealing with. */
  GamePiece piece;

  // ================================================================================
  // GUI
  // ================================================================================
  /** for setting / displaying game piece note. */
  TippedJTextField tfNote;
  /** piece name label. */
  JLabel lbl;


  // ================================================================================
  //  CONSTRUCTORS
  // ================================================================================
  /** constructor. */
  public GamePieceEditorDialog(Frame parent)
  {
    // The dialog is not modal, so the caller carries on after setGamePiece shows it.
    super(parent, "GamePiece Note Editor", false);

    // Fixed size, with only the note field meant for input.
    this.setSize(400, 110);
    this.setResizable(false);

    Container cont = getContentPane();
    cont.setLayout(new BorderLayout());

    tfNote = new TippedJTextField();
    // Pressing Enter in the note field acts like OK.
    tfNote.setActionCommand(ACTION_OK);
    tfNote.addActionListener(this);

    lbl = new JLabel("Piece: ");

    JPanel pnlButtons = new JPanel(new FlowLayout());
    JButton btn = Util.makeButton("OK", ACTION_OK, this);
    pnlButtons.add(btn);
    btn = Util.makeButton("Cancel", ACTION_CANCEL, this);
    pnlButtons.add(btn);

    cont.add("North", lbl);
    cont.add("Center", new LabeledJComponent("Note: ", tfNote));
    cont.add("South", pnlButtons);
  }


  /**
   * With no piece set, nothing happens and the dialog stays open. Any command other than OK,
   * including Cancel, hides the dialog without touching the note.
   */
  public void actionPerformed(ActionEvent ae)
  {
    if (piece == null) return;

    if (ae.getActionCommand().equals(ACTION_OK))
    {
      piece.setNote(tfNote.getText());
    }

    // Cancel needs nothing beyond the hiding below.
    if (ae.getActionCommand().equals(ACTION_CANCEL))
    {
    }

    setVisible(false);
  }

  /** set game piece property. */
  public void setGamePiece(GamePiece gp)
  {
    // A null piece is ignored, and any piece set earlier stays in place.
    if (gp == null) return;

    piece = gp;

    // Title, label and note are refreshed from the piece on every call, then the dialog is centred
    // and shown.
    setTitle("GamePiece Note Editor: " + gp.getName());

    lbl.setText("Piece: " + gp.getLabel() + " (" + gp.getID() + ")");
    this.tfNote.setText(gp.getNote());
    Util.centerComponent(this);
    this.setVisible(true);
    // Focus and selection come after showing, so typing replaces the old note at once.
    this.tfNote.requestFocus();
    this.tfNote.selectAll();
  }
}
