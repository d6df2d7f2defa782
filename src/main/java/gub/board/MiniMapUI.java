package gub.board;

import pd.pfranz.map.Map;

/**
 * A window or panel showing a mini map of the board. GameBoard colours its map through the
 * plugin's overlay and then repaints it.
 */
public interface MiniMapUI {
	public Map getMap();
	/**
	 * Called after each overlay change; the kept image must be dropped.
	 */
	public void setBoardAsImage(boolean asImage);
	public void invalidate();
	public void repaint();
}
