package gub.event;

/**
 * Receives the PieceEvents that a GameController fires when a game piece changes.
 */
public interface PieceListener {
	/**
	 * Called for each change of a game piece.
	 */
	public void pieceEvent(PieceEvent e);
}
