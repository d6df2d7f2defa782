// Stand-in for the pd.pfranz.map library's SquareMap, written from its callers in gub.*.
package pd.pfranz.map.square;

import java.awt.Point;
import java.awt.Polygon;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * Squares two cell sizes wide in rows and columns. Sides 1 to 4 are top, right, bottom and left;
 * a diagonal counts as one step.
 */
public class SquareMap extends Map {
	private static final long serialVersionUID = 1L;

	public SquareMap(int cellSize) {
		super(cellSize);
	}

	public Point getCenterOfBoardLocation(BoardLocation loc) {
		return new Point(cellSize * (2 * loc.x - 1), cellSize * (2 * loc.y - 1));
	}

	public BoardLocation getLocation(Point pt) {
		return new BoardLocation((int) Math.floor(pt.x / (2.0 * cellSize)) + 1,
				(int) Math.floor(pt.y / (2.0 * cellSize)) + 1);
	}

	public Point getBoardSize() {
		return new Point(2 * cellSize * getColumns() + 1, 2 * cellSize * getRows() + 1);
	}

	public int range(BoardLocation from, BoardLocation to) {
		return Math.max(Math.abs(to.x - from.x), Math.abs(to.y - from.y));
	}

	protected Polygon getCellShape(BoardLocation loc) {
		int left = 2 * cellSize * (loc.x - 1);
		int top = 2 * cellSize * (loc.y - 1);
		int right = left + 2 * cellSize;
		int bottom = top + 2 * cellSize;
		return new Polygon(new int[] {left, right, right, left}, new int[] {top, top, bottom, bottom}, 4);
	}
}
