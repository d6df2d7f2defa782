package gub.board.orders;

import gub.GameController;

/**
 * Executor for orders that only mark a place in the list, such as SyncPoint: it does nothing.
 */
public class NoopExecutor extends OrderExecutor {
	public String execute(GameController gc, Order order, OrderMessageFilter filter) {
		// Empty text, so nothing is shown to the user.
		return "";
	}
}
