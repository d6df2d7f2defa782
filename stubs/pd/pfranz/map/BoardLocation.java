// Stand-in for the pd.pfranz.map library's BoardLocation, written from its callers in gub.*.
package pd.pfranz.map;

import java.io.Serializable;

/**
 * A cell on a map: column x and row y, both 1-based; (-1,-1) is a piece off the board. A board
 * size is held the same way, as (columns, rows).
 */
public class BoardLocation implements Serializable {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public BoardLocation() {
	}

	public BoardLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof BoardLocation)) {
			return false;
		}
		BoardLocation loc = (BoardLocation) obj;
		return loc.x == x && loc.y == y;
	}

	public int hashCode() {
		return x * 31 + y;
	}

	public String toString() {
		return x + "," + y;
	}
}
