package gub.board;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * Draws a small copy of the game's map. GameBoard puts the plugin's overlay on it (own pieces blue,
 * others red) through getMap(). The size follows the board's size, and the colours follow the
 * board's. As on the board, "board as image" keeps a drawn image until the next update.
 */
public class MiniMapPanel extends JComponent {
	/**
	 * Cell size given to the cloned map, kept small for a mini map.
	 */
	static final int CELL_SIZE = 4;

	GamePlugin plugin;
	Map map;
	boolean boardAsImage;
	Image image;

	public MiniMapPanel(GamePlugin plugin) {
		this.plugin = plugin;
		// Works on a clone, so the cell size, hidden labels and overlay set here stay off the game
		// definition's map.
		map = plugin.getGameDefinition().getMap().cloneMap();
		map.setCellSize(CELL_SIZE);
		map.setDrawLabels(false);
		BoardLocation size = getBoardSize();
		if (size != null) {
			map.setMapSize(size);
		}
	}

	public Map getMap() {
		return map;
	}

	/**
	 * Called after each change of the map's overlay, so the kept image is dropped here.
	 */
	public void setBoardAsImage(boolean asImage) {
		boardAsImage = asImage;
		image = null;
		revalidate();
	}

	public Dimension getPreferredSize() {
		Point pt = map.getBoardSize();
		return new Dimension(pt.x, pt.y);
	}

	protected void paintComponent(Graphics g) {
		BoardLocation size = getBoardSize();
		// The board's size can differ from the map's. The map then follows it, and the kept image,
		// drawn at the old size, is dropped.
		if (size != null && !size.equals(map.getMapSize())) {
			map.setMapSize(size);
			image = null;
			revalidate();
		}
		Point pt = map.getBoardSize();
		Rectangle bounds = new Rectangle(0, 0, pt.x, pt.y);
		if (boardAsImage) {
			if (image == null) {
				// At least 1 by 1, since BufferedImage rejects a zero width or height.
				image = new BufferedImage(Math.max(1, pt.x), Math.max(1, pt.y), BufferedImage.TYPE_INT_RGB);
				Graphics ig = image.getGraphics();
				try {
					drawMap(ig, bounds);
				} finally {
					ig.dispose();
				}
			}
			g.drawImage(image, 0, 0, this);
		} else {
			// Draws only the part to be repainted; without a clip, the whole map.
			Rectangle clip = g.getClipBounds();
			drawMap(g, clip == null ? bounds : clip.intersection(bounds));
		}
	}

	protected void drawMap(Graphics g, Rectangle area) {
		GameBoard board = getGameBoard();
		// Without a board, the panel's own background fills the area and the map keeps its current
		// line and text colours.
		if (board != null) {
			map.setLineColor(board.getMapLineColor());
			map.setTextColor(board.getMapTextColor());
			g.setColor(board.getBoardColor());
		} else {
			g.setColor(getBackground());
		}
		g.fillRect(area.x, area.y, area.width, area.height);
		map.draw(g, area, this);
	}

	GameBoard getGameBoard() {
		GameController gc = plugin.getGameController();
		return gc == null ? null : gc.getGameBoard();
	}

	BoardLocation getBoardSize() {
		GameBoard board = getGameBoard();
		// The board's size wins over the definition's. Either may be null.
		if (board != null && board.getBoardSize() != null) {
			return board.getBoardSize();
		}
		return plugin.getGameDefinition().getBoardSize();
	}
}
