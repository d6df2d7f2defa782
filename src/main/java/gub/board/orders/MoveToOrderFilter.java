/*
 * Holds the minimum distance a move must exceed before the executors report it.
 */
package gub.board.orders;

public class MoveToOrderFilter extends OrderMessageFilter {
	int minimumDistance;
	public String getName () {
		return "MoveToFilter";
	}
	public int getMinimumDistance() {
		return minimumDistance;
	}
	public void setMinimumDistance(int value) {
		minimumDistance = value;
	}
}
