package gub.net;

import java.io.Serializable;

/**
 * A command message carried in a GUBNetMessage; a game plugin handles it by its command.
 */
public interface NetworkMsg extends Serializable {
	/**
	 * Sender and receiving plugin must agree on this name.
	 */
	public String getCommand();
}
