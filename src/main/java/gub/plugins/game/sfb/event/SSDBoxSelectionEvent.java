package gub.plugins.game.sfb.event;

import gub.plugins.game.sfb.BaseSSDComponent;

import java.util.EventObject;

/**
 * A box of an SSD display was clicked; x and y are the box position in image pixels.
 */
public class SSDBoxSelectionEvent extends EventObject {
	static final long serialVersionUID = -1675281902117334805L;

	int x, y;

	/**
	 * x and y are the clicked box's position, not the mouse point.
	 */
	public SSDBoxSelectionEvent(BaseSSDComponent src, int x, int y) {
		super(src);
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
