package gub.plugins.game.sfb;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints the boxes of an SSD over its image; the scales map image pixels to screen pixels.
 */
public interface SSDUserInterface {
	/**
	 * A scale of 1.0 draws image pixels unchanged; 2.0 doubles them.
	 */
	public void paintBoxes(Graphics g, Rectangle clipRect, double scaleX, double scaleY);
}
