// Stand-in for the pd.pfranz.map library's HexMap, written from its callers in gub.*.
package pd.pfranz.map.hex;

import java.awt.Point;
import java.awt.Polygon;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.util.HexMapUtil;

/**
 * Flat-topped hexes in vertical columns; the even columns sit half a hex lower. The cell size is
 * the distance from a hex's centre to its top side, so a neighbour's centre lies two cell sizes
 * away at 90 (up), 30, -30, -90, -150 or 150 degrees. Sides 1 to 6 are top, upper right, lower
 * right, bottom, lower left and upper left (facings A to F).
 */
public class HexMap extends Map {
	private static final long serialVersionUID = 1L;

	public HexMap(int cellSize) {
		super(cellSize);
	}

	/** The distance from a centre to a corner. */
	private double radius() {
		return 2.0 * cellSize / Math.sqrt(3.0);
	}

	private double centerX(int x) {
		return radius() * (1.0 + 1.5 * (x - 1));
	}

	private double centerY(int x, int y) {
		return cellSize * (2.0 * y - 1.0 + ((x & 1) == 0 ? 1.0 : 0.0));
	}

	public Point getCenterOfBoardLocation(BoardLocation loc) {
		return new Point((int) Math.round(centerX(loc.x)), (int) Math.round(centerY(loc.x, loc.y)));
	}

	/** The hex whose centre is nearest the pixel, which is the hex holding it. */
	public BoardLocation getLocation(Point pt) {
		int column = (int) Math.floor((pt.x - radius()) / (1.5 * radius()) + 0.5) + 1;
		BoardLocation best = null;
		double bestDistance = 0;
		for (int x = column - 1; x <= column + 1; x++) {
			double shift = (x & 1) == 0 ? cellSize : 0;
			int y = (int) Math.floor((pt.y - cellSize - shift) / (2.0 * cellSize) + 0.5) + 1;
			double dx = pt.x - centerX(x);
			double dy = pt.y - centerY(x, y);
			if (best == null || dx * dx + dy * dy < bestDistance) {
				best = new BoardLocation(x, y);
				bestDistance = dx * dx + dy * dy;
			}
		}
		return best;
	}

	public Point getBoardSize() {
		int columns = getColumns();
		if (columns == 0 || getRows() == 0) {
			return new Point(0, 0);
		}
		int width = (int) Math.ceil(radius() * (2.0 + 1.5 * (columns - 1)));
		int height = 2 * cellSize * getRows() + (columns > 1 ? cellSize : 0);
		return new Point(width + 1, height + 1);
	}

	/** Hex steps; HexMapUtil does the math for this layout. */
	public int range(BoardLocation from, BoardLocation to) {
		return HexMapUtil.range(from, to);
	}

	protected Polygon getCellShape(BoardLocation loc) {
		double cx = centerX(loc.x);
		double cy = centerY(loc.x, loc.y);
		double r = radius();
		double[] xs = {cx - r / 2, cx + r / 2, cx + r, cx + r / 2, cx - r / 2, cx - r};
		double[] ys = {cy - cellSize, cy - cellSize, cy, cy + cellSize, cy + cellSize, cy};
		Polygon shape = new Polygon();
		for (int i = 0; i < 6; i++) {
			shape.addPoint((int) Math.round(xs[i]), (int) Math.round(ys[i]));
		}
		return shape;
	}
}
