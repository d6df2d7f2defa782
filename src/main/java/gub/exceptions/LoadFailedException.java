package gub.exceptions;

/**
 * Thrown when a game, piece or definition cannot be read or rebuilt.
 */
public class LoadFailedException extends AppException {
	/**
	 * Fixed, so serialized exceptions still match this class after it changes.
	 */
	static final long serialVersionUID = -2817304963390482431L;

	public LoadFailedException() {
	}

	public LoadFailedException(String s) {
		super(s);
	}

	public LoadFailedException(String s, Throwable t) {
		super(s, t);
	}
}
