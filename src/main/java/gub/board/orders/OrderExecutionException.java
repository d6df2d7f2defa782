package gub.board.orders;

/**
 * Thrown by an OrderExecutor when an order cannot be carried out.
 */
public class OrderExecutionException extends Exception {
}
