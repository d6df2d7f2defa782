package gub.board.orders;

/**
 * Decides which of an executor's messages are reported; executors check for the kinds they know.
 */
public abstract class OrderMessageFilter {
	/**
	 * Name of the message kind this filter reports, which executors check.
	 */
	public abstract String getName();
}
