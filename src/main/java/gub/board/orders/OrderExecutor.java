package gub.board.orders;

import gub.GameController;

/**
 * Carries out one kind of order on the board. The plugin maps order types to executors
 * (GamePlugin.getOrderExecutors); the returned text, when not empty, is shown to the user.
 */
public abstract class OrderExecutor {
	/**
	 * Returns the text to show, or empty for none. Throws when the order cannot be carried out.
	 */
	public abstract String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException;
}
