package gub.event;

/**
 * Receives the BoardEvents that a GameController fires for its board.
 */
public interface BoardListener {
	/**
	 * Called for each board event the controller fires.
	 */
	public void boardEvent(BoardEvent e);
}
