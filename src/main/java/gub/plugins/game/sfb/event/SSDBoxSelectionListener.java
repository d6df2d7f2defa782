/*
 * Interface for hearing that a box of an SSD display was clicked.
 */
package gub.plugins.game.sfb.event;

import java.util.EventListener;

public interface SSDBoxSelectionListener extends EventListener {
	public void selectBox(SSDBoxSelectionEvent e);
}
