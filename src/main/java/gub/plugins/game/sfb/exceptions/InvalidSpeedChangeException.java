package gub.plugins.game.sfb.exceptions;

import gub.exceptions.AppException;

/**
 * Thrown when a change of a speed plot breaks the rules for changing speed.
 */
public class InvalidSpeedChangeException extends AppException {
	static final long serialVersionUID = -2964170379466201553L;

	/**
	 * msg describes the rule the change broke.
	 */
	public InvalidSpeedChangeException(String msg) {
		super(msg);
	}
}
