package gub.event;

import gub.board.GameBoard;

/**
 * Add board events to the idea of a base object the ID being the
 * identifier for the GameBoard add some board specific type to make
 * the event more robust.
 */

public class BoardEvent
  extends BaseGUBEvent
{
  static final long serialVersionUID = -9014971342753107508L;

  // Types of Board Events
  /**
   * Action when the a piece has been dragged onto the game board
   */
  public static int ONBOARD_PIECE = 0;
  /**
   * Action when a piece has been dropped in the discard pile.
   */
  public static int DISCARDED_PIECE = 1;
  /**
   * Action when a piece has been dragged from the game board.
   */
  public static int OFFBOARD_PIECE = 2;

  /**
   * Construct a GBEvent that identifies the actions that happen on
   * the game board.  The constructor needs the game board to retrieve
   * information about the board.
   */
  public BoardEvent (GameBoard board, String type, Object oldval, Object newval)
  {
    // The id is null until a board is given; with a null board the event keeps a null id.
    super (null, type, oldval, newval);
    // The board's own id becomes the event id, so receivers look the board up by that string.
    if (board != null) setId (board.getBoardId ());
  }

  /**
   * Construct a GBEvent that does not have a specific value.
   */
  public BoardEvent (GameBoard board, String type)
  {
    // Both values are null, so getObject and getParameter return null for this event.
    this (board, type, null, null);
  }
}
