package gub.plugins.game.sfb.exceptions;

import gub.exceptions.AppException;

/**
 * Thrown when an SSD is changed in a way that only its definition mode allows.
 */
public class InvalidDefinitionMode extends AppException {
	static final long serialVersionUID = 3127442510876523310L;

	/**
	 * The message is fixed and carries no detail of the rejected change.
	 */
	public InvalidDefinitionMode() {
		super("Only allowed in definition mode");
	}
}
