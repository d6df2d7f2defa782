package gub.exceptions;

/**
 * Thrown when a game, piece or definition cannot be written.
 */
public class SaveFailedException extends AppException {
	/**
	 * Fixed, so serialized exceptions still match this class after it changes.
	 */
	static final long serialVersionUID = 6049391720563915258L;

	public SaveFailedException(String s, Throwable t) {
		super(s, t);
	}
}
