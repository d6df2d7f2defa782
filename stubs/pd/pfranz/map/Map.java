// Stand-in for the pd.pfranz.map library's Map, written from its callers in gub.*.
package pd.pfranz.map;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.Serializable;

/**
 * The grid of a game board: its size in cells, the pixel geometry of each cell, the text of a
 * location ("xxyy", e.g. "1701" is column 17, row 1) and the drawing of the grid, the labels and
 * the overlay. The cell size is half the height of a cell, so neighbouring cell centres lie two
 * cell sizes apart and a piece image is two cell sizes square.
 */
public abstract class Map implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	protected int cellSize;
	protected BoardLocation mapSize;
	MapOverlay overlay;
	boolean drawLabels;
	Color lineColor = Color.black;
	Color textColor = Color.black;

	protected Map(int cellSize) {
		this.cellSize = cellSize;
	}

	/** The pixel centre of a cell. */
	public abstract Point getCenterOfBoardLocation(BoardLocation loc);

	/** The cell under a pixel; it lies outside the map when the pixel does. */
	public abstract BoardLocation getLocation(Point pt);

	/** The pixel size of the whole map. */
	public abstract Point getBoardSize();

	/** The number of steps from one cell to another. */
	public abstract int range(BoardLocation from, BoardLocation to);

	/** The outline of a cell; side n (1-based) runs from corner n-1 to corner n. */
	protected abstract Polygon getCellShape(BoardLocation loc);

	protected int getColumns() {
		return mapSize == null ? 0 : mapSize.x;
	}

	protected int getRows() {
		return mapSize == null ? 0 : mapSize.y;
	}

	public Map cloneMap() {
		try {
			return (Map) clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public int getCellSize() {
		return cellSize;
	}

	public void setCellSize(int size) {
		cellSize = size;
	}

	public BoardLocation getMapSize() {
		return mapSize;
	}

	public void setMapSize(BoardLocation size) {
		mapSize = size;
	}

	public MapOverlay getMapOverlay() {
		return overlay;
	}

	public void setMapOverlay(MapOverlay overlay) {
		this.overlay = overlay;
	}

	public void setDrawLabels(boolean draw) {
		drawLabels = draw;
	}

	public void setLineColor(Color color) {
		lineColor = color;
	}

	public void setTextColor(Color color) {
		textColor = color;
	}

	/** The top-left cell. */
	public BoardLocation getCornerLocation() {
		return new BoardLocation(1, 1);
	}

	/** The pixel size of a piece image; a new Point each call. */
	public Point getImageSize() {
		return new Point(2 * cellSize, 2 * cellSize);
	}

	/** The top-left pixel of a piece image centred on the cell. */
	public Point getImagePosition(BoardLocation loc) {
		Point pt = getCenterOfBoardLocation(loc);
		pt.translate(-cellSize, -cellSize);
		return pt;
	}

	/** "xxyy", with three digits each once a value passes 99; "" for no cell or off the board. */
	public String formatBoardLocation(BoardLocation loc) {
		if (loc == null || loc.x < 0 || loc.y < 0) {
			return "";
		}
		int width = (loc.x > 99 || loc.y > 99) ? 3 : 2;
		return pad(loc.x, width) + pad(loc.y, width);
	}

	private static String pad(int value, int width) {
		String text = "" + value;
		while (text.length() < width) {
			text = "0" + text;
		}
		return text;
	}

	/** Parses the text of formatBoardLocation; null unless it names a cell of the map. */
	public BoardLocation convertStringToBoardLocation(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		int half = text.length() / 2;
		if (half < 2 || text.length() % 2 != 0) {
			return null;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return null;
			}
		}
		BoardLocation loc = new BoardLocation(Integer.parseInt(text.substring(0, half)),
				Integer.parseInt(text.substring(half)));
		if (loc.x < 1 || loc.y < 1 || (mapSize != null && (loc.x > mapSize.x || loc.y > mapSize.y))) {
			return null;
		}
		return loc;
	}

	/**
	 * Draws the overlay's background and cells, then the grid and labels, then the overlay's
	 * cell borders, for the cells that meet the area.
	 */
	public void draw(Graphics g, Rectangle area, ImageObserver observer) {
		if (overlay != null) {
			overlay.draw(g, this, area, observer, false);
		}
		g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(6, cellSize * 2 / 5)));
		FontMetrics metrics = g.getFontMetrics();
		for (int x = 1; x <= getColumns(); x++) {
			for (int y = 1; y <= getRows(); y++) {
				BoardLocation loc = new BoardLocation(x, y);
				Polygon shape = getCellShape(loc);
				Rectangle bounds = shape.getBounds();
				if (!bounds.intersects(area)) {
					continue;
				}
				g.setColor(lineColor);
				g.drawPolygon(shape);
				if (drawLabels) {
					String label = formatBoardLocation(loc);
					g.setColor(textColor);
					g.drawString(label, bounds.x + (bounds.width - metrics.stringWidth(label)) / 2,
							bounds.y + metrics.getAscent() + 2);
				}
			}
		}
		if (overlay != null) {
			overlay.draw(g, this, area, observer, true);
		}
	}
}
