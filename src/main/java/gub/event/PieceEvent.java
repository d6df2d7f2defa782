package gub.event;

import gub.gp.GamePieceAttributes;

import java.io.Serializable;

/**
 * Implements events that track local and remote changes to a game
 * piece.
 */

public class PieceEvent
  extends BaseGUBEvent
  implements Serializable
{
  static final long serialVersionUID = -5589597734409850826L;

  // types
  public static String PIECE_CHANGE = "CHANGE";
  /**
   * UPDATE, ADD and REMOVE share their strings with LogEntryEvent, so test the event class as well
   * as its type.
   */
  public static String PIECE_UPDATE = "UPDATE";
  public static String PIECE_UPDATE_ALL = "UPDATE_ALL";
  public static String PIECE_ADD = "ADD";
  public static String PIECE_REMOVE = "REMOVE";
  
  protected String attrib;
  protected boolean undo;
  protected boolean group;

  /**
   * Takes a gamePiece the attributes type, and the new value of the
   * attribute has changed.  NOTE: Possible replace with content
   * package (content, name/value, etcc).
   */
  public PieceEvent (GamePieceAttributes piece, String type, String attrib, Object oldval, Object newval, boolean undo, boolean group)
  {
    // This chains to the undo form first, then sets the group flag, so all three flags are filled
    // in.
    this (piece, type, attrib, oldval, newval, undo);
    this.group = group;
  }

  /**
   * Takes a gamePiece the attributes type, and the new value of the
   * attribute has changed.  NOTE: Possible replace with content
   * package (content, name/value, etcc).
   */
  public PieceEvent (GamePieceAttributes piece, String type, String attrib, Object oldval, Object newval, boolean undo)
  {
    super (null, type, oldval, newval);
    if (piece != null) setId (piece.getID ());
    this.attrib = attrib;
    this.undo = undo;
  }

  /**
   * Takes a gamePiece the attributes type, and the new value of the
   * attribute has changed.  NOTE: Possible replace with content
   * package (content, name/value, etcc).
   */
  public PieceEvent (GamePieceAttributes piece, String type, String attrib, Object oldval, Object newval)
  {
    // This form leaves undo and group false.
    super (null, type, oldval, newval);
    if (piece != null) setId (piece.getID ());
    this.attrib = attrib;
  }

  /**
   * Takes a gamePiece and the type that has changed.
   */
  public PieceEvent (GamePieceAttributes piece, String type, Object oldval, Object newval)
  {
    // The attribute is null here, so getAttribute returns null for events built this way.
    this (piece, type, null, oldval, newval);
  }

  /**
   * Takes a gamePiece and the type that has changed.
   */
  public PieceEvent (GamePieceAttributes piece, String type)
  {
    this (piece, type, null, null);
  }

  public String getAttribute ()    { return attrib; }
  public boolean isUndo ()         { return undo; }
  public boolean isGroupChange ()  { return group; }
}
