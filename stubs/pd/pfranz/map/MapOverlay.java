// Stand-in for the pd.pfranz.map library's MapOverlay, written from its callers in gub.*.
package pd.pfranz.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import pd.pfranz.ui.SerializableImage;

/**
 * Coloured cells drawn over a map, with a legend that names the colours, and a background image.
 * The ".map" text file (saveMapOverlay / loadMapOverlay) holds the size, the background settings,
 * the legend and the cells; images travel only in the serialized ".mpo" form.
 */
public class MapOverlay implements Serializable {
	private static final long serialVersionUID = 1L;

	BoardLocation mapSize;
	Hashtable cells = new Hashtable();
	Vector images = new Vector();
	Vector legend = new Vector();
	SerializableImage background;
	int backgroundType;
	BoardLocation backgroundOffset;
	BoardLocation backgroundSize;

	/** What is drawn on one cell. */
	static class Cell implements Serializable {
		private static final long serialVersionUID = 1L;

		Color color;
		int image;
		int scale;
		short borders;
		short type;
		Color borderColor;

		Cell(Color color, int image, int scale, short borders, short type, Color borderColor) {
			this.color = color;
			this.image = image;
			this.scale = scale;
			this.borders = borders;
			this.type = type;
			this.borderColor = borderColor;
		}
	}

	/** A legend line: the cells of this colour and image are what the description names. */
	public static class LegendEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		String description;
		Color color;
		int image;

		LegendEntry(String description, Color color, int image) {
			this.description = description;
			this.color = color;
			this.image = image;
		}

		public String getDescription() {
			return description;
		}
	}

	public MapOverlay() {
	}

	/** The size of the map the overlay was made for, or null. */
	public BoardLocation getMapSize() {
		return mapSize;
	}

	public void addCellOverlay(BoardLocation loc, Color color, SerializableImage image, int scale) {
		addCellOverlay(loc, color, image, scale, (short) 0, (short) 0, null);
	}

	/**
	 * Sets a cell: fill colour (null for none), image drawn scale piece-images wide (none when
	 * null or 0), side borders as bits (bit n-1 for side n) in borderColor (null for the map's
	 * line colour), and the cell type.
	 */
	public void addCellOverlay(BoardLocation loc, Color color, SerializableImage image, int scale,
			short borders, short type, Color borderColor) {
		int index = -1;
		if (image != null) {
			index = images.indexOf(image);
			if (index < 0) {
				images.addElement(image);
				index = images.size() - 1;
			}
		}
		cells.put(loc, new Cell(color, index, scale, borders, type, borderColor));
	}

	public int getNumOfImages() {
		return images.size();
	}

	public Image getImage(int index) {
		return ((SerializableImage) images.elementAt(index)).getImage();
	}

	/** The legend entries, in order. */
	public Vector getLegendEntries() {
		return legend;
	}

	void addLegendEntry(String description, Color color, int image) {
		legend.addElement(new LegendEntry(description, color, image));
	}

	void removeLegendEntry(int index) {
		legend.removeElementAt(index);
	}

	/** The legend entry with the colour and image of the cell, or null. */
	public LegendEntry findLegendEntry(BoardLocation loc) {
		Cell cell = (Cell) cells.get(loc);
		if (cell == null) {
			return null;
		}
		for (int i = 0; i < legend.size(); i++) {
			LegendEntry entry = (LegendEntry) legend.elementAt(i);
			if (Objects.equals(entry.color, cell.color) && entry.image == cell.image) {
				return entry;
			}
		}
		return null;
	}

	public void setBackgroundImage(SerializableImage image) {
		background = image;
	}

	/** 0 at an offset (in cells), 1 centred, 2 stretched over the map, 3 tiled. */
	public int getBackgroundType() {
		return backgroundType;
	}

	public void setBackgroundType(int type) {
		backgroundType = type;
	}

	/** Columns and rows of cells left and above the image (type 0); null for none. */
	public BoardLocation getBackgroundOffset() {
		return backgroundOffset;
	}

	public void setBackgroundOffset(BoardLocation offset) {
		backgroundOffset = offset;
	}

	/** Columns and rows of cells the image covers (type 0); null for its own size. */
	public BoardLocation getBackgroundSize() {
		return backgroundSize;
	}

	public void setBackgroundSize(BoardLocation size) {
		backgroundSize = size;
	}

	/** Draws the background, fills and images, or (borders true) the cell borders. */
	void draw(Graphics g, Map map, Rectangle area, ImageObserver observer, boolean borders) {
		if (!borders) {
			drawBackground(g, map, observer);
		}
		Graphics2D g2 = (Graphics2D) g;
		Stroke oldStroke = g2.getStroke();
		g2.setStroke(new BasicStroke(Math.max(2, map.getCellSize() / 5)));
		for (int pass = borders ? 2 : 0; pass < (borders ? 3 : 2); pass++) {
			for (Enumeration e = cells.keys(); e.hasMoreElements();) {
				BoardLocation loc = (BoardLocation) e.nextElement();
				Cell cell = (Cell) cells.get(loc);
				Polygon shape = map.getCellShape(loc);
				if (pass == 0 && cell.color != null && shape.intersects(area)) {
					g.setColor(cell.color);
					g.fillPolygon(shape);
				}
				else if (pass == 1 && cell.image >= 0 && cell.scale > 0) {
					Point center = map.getCenterOfBoardLocation(loc);
					Point size = map.getImageSize();
					int width = size.x * cell.scale;
					int height = size.y * cell.scale;
					g.drawImage(getImage(cell.image), center.x - width / 2, center.y - height / 2, width, height,
							observer);
				}
				else if (pass == 2 && cell.borders != 0) {
					g.setColor(cell.borderColor != null ? cell.borderColor : map.lineColor);
					for (int side = 0; side < shape.npoints; side++) {
						if ((cell.borders & (1 << side)) != 0) {
							int to = (side + 1) % shape.npoints;
							g.drawLine(shape.xpoints[side], shape.ypoints[side], shape.xpoints[to], shape.ypoints[to]);
						}
					}
				}
			}
		}
		g2.setStroke(oldStroke);
	}

	private void drawBackground(Graphics g, Map map, ImageObserver observer) {
		if (background == null) {
			return;
		}
		Image image = background.getImage();
		int width = image.getWidth(observer);
		int height = image.getHeight(observer);
		if (width <= 0 || height <= 0) {
			return;
		}
		Point board = map.getBoardSize();
		if (backgroundType == 1) {
			g.drawImage(image, (board.x - width) / 2, (board.y - height) / 2, observer);
		}
		else if (backgroundType == 2) {
			g.drawImage(image, 0, 0, board.x, board.y, observer);
		}
		else if (backgroundType == 3) {
			for (int x = 0; x < board.x; x += width) {
				for (int y = 0; y < board.y; y += height) {
					g.drawImage(image, x, y, observer);
				}
			}
		}
		else {
			BoardLocation offset = backgroundOffset != null ? backgroundOffset : new BoardLocation(0, 0);
			Rectangle from = map.getCellShape(new BoardLocation(offset.x + 1, offset.y + 1)).getBounds();
			if (backgroundSize == null) {
				g.drawImage(image, from.x, from.y, observer);
			}
			else {
				Rectangle to = map.getCellShape(new BoardLocation(offset.x + backgroundSize.x,
						offset.y + backgroundSize.y)).getBounds();
				g.drawImage(image, from.x, from.y, to.x + to.width - from.x, to.y + to.height - from.y, observer);
			}
		}
	}

	/**
	 * Reads a ".map" file into this overlay.
	 * Lines (fields split by blanks; colours are 8 hex digits aarrggbb, "-" for none; blank lines
	 * and lines starting with # are skipped):
	 *   size COLUMNS ROWS
	 *   background TYPE
	 *   backgroundOffset COLUMNS ROWS
	 *   backgroundSize COLUMNS ROWS
	 *   legend COLOUR DESCRIPTION...
	 *   cell X Y COLOUR BORDERS TYPE BORDERCOLOUR
	 */
	public void loadMapOverlay(String path) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(path));
		try {
			int lineNumber = 0;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				lineNumber++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+");
				try {
					if (f[0].equals("size") && f.length == 3) {
						mapSize = new BoardLocation(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
					}
					else if (f[0].equals("background") && f.length == 2) {
						backgroundType = Integer.parseInt(f[1]);
					}
					else if (f[0].equals("backgroundOffset") && f.length == 3) {
						backgroundOffset = new BoardLocation(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
					}
					else if (f[0].equals("backgroundSize") && f.length == 3) {
						backgroundSize = new BoardLocation(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
					}
					else if (f[0].equals("legend") && f.length >= 2) {
						String[] parts = line.split("\\s+", 3);
						addLegendEntry(parts.length == 3 ? parts[2] : "", parseColor(f[1]), -1);
					}
					else if (f[0].equals("cell") && f.length == 7) {
						addCellOverlay(new BoardLocation(Integer.parseInt(f[1]), Integer.parseInt(f[2])), parseColor(f[3]),
								null, 0, Short.parseShort(f[4]), Short.parseShort(f[5]), parseColor(f[6]));
					}
					else {
						throw new IOException(path + " line " + lineNumber + ": unknown line " + line);
					}
				}
				catch (NumberFormatException e) {
					throw new IOException(path + " line " + lineNumber + ": bad number in " + line);
				}
			}
		}
		finally {
			in.close();
		}
	}

	/** Writes the overlay as a ".map" file; see loadMapOverlay. */
	public void saveMapOverlay(String path) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(path));
		try {
			out.println("# map overlay");
			if (mapSize != null) {
				out.println("size " + mapSize.x + " " + mapSize.y);
			}
			out.println("background " + backgroundType);
			if (backgroundOffset != null) {
				out.println("backgroundOffset " + backgroundOffset.x + " " + backgroundOffset.y);
			}
			if (backgroundSize != null) {
				out.println("backgroundSize " + backgroundSize.x + " " + backgroundSize.y);
			}
			for (int i = 0; i < legend.size(); i++) {
				LegendEntry entry = (LegendEntry) legend.elementAt(i);
				out.println("legend " + formatColor(entry.color) + " " + entry.description);
			}
			for (Enumeration e = cells.keys(); e.hasMoreElements();) {
				BoardLocation loc = (BoardLocation) e.nextElement();
				Cell cell = (Cell) cells.get(loc);
				out.println("cell " + loc.x + " " + loc.y + " " + formatColor(cell.color) + " " + cell.borders + " "
						+ cell.type + " " + formatColor(cell.borderColor));
			}
		}
		finally {
			out.close();
		}
		if (out.checkError()) {
			throw new IOException("Could not write " + path);
		}
	}

	private static String formatColor(Color color) {
		if (color == null) {
			return "-";
		}
		String text = Integer.toHexString(color.getRGB());
		while (text.length() < 8) {
			text = "0" + text;
		}
		return text;
	}

	private static Color parseColor(String text) {
		if (text.equals("-")) {
			return null;
		}
		return new Color((int) Long.parseLong(text, 16), true);
	}
}
