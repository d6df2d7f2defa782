package gub.event;

/**
 * Receives the LogEntryEvents that a GameController fires when its event log changes.
 */
public interface LogEntryListener {
	/**
	 * Called for each change of the event log.
	 */
	public void logEntryEvent(LogEntryEvent e);
}
