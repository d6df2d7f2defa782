// Stand-in for the pd.pfranz.util library's HexMapUtil, written from its callers in gub.*.
package pd.pfranz.util;

import pd.pfranz.map.BoardLocation;

/**
 * Hex math for the layout of pd.pfranz.map.hex.HexMap: flat-topped hexes in vertical columns,
 * x is the column and y the row, and the even columns sit half a hex lower than the odd ones.
 */
public class HexMapUtil {
	/** The row of a hex counted in half hexes, so that columns of both parities line up. */
	private static int halfRow(BoardLocation loc) {
		return 2 * loc.y + ((loc.x & 1) == 0 ? 1 : 0);
	}

	/** The number of hex steps between two hexes. */
	public static int range(BoardLocation from, BoardLocation to) {
		int dx = Math.abs(to.x - from.x);
		int dy = Math.abs(halfRow(to) - halfRow(from));
		return dx + Math.max(0, (dy - dx) / 2);
	}

	/**
	 * The bearing from one hex centre to another, in whole degrees counter-clockwise from the
	 * right: 90 is straight up the map (lower row numbers), 0 or 360 right, 180 left, 270 down.
	 */
	public static int getAngle(BoardLocation from, BoardLocation to) {
		double dx = 1.5 * (to.x - from.x);
		double dy = (halfRow(from) - halfRow(to)) * Math.sqrt(3.0) / 2.0;
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360.0;
		}
		return (int) Math.round(angle);
	}
}
