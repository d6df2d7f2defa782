package gub.event;

/**
 * Receives the GenericMessageEvents (messages, requests) that a GameController fires.
 */
public interface GenericMessageListener {
	/**
	 * Called for each message or request event the controller fires.
	 */
	public void genericMessageEvent(GenericMessageEvent e);
}
