package gub.net;

import java.io.Serializable;

/**
 * A typed object sent by a user to the others in a game room.
 */
public class GUBNetMessage implements Serializable {
	String author;
	String type;
	/**
	 * Serialized with the message, so the payload must be Serializable as well.
	 */
	Object object;

	public GUBNetMessage(String author, String type, Object object) {
		this.author = author;
		this.type = type;
		this.object = object;
	}

	/** The user name of the sender. */
	public String getAuthor() {
		return author;
	}

	public String getType() {
		return type;
	}

	public Object getObject() {
		return object;
	}
}
