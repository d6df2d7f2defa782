package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.ImageFileDefinition;

import java.awt.Rectangle;
import java.io.FileNotFoundException;

/**
 * Shows a ship's SSD image with its boxes. In edit mode (1) a click cycles a box through
 * undamaged, destroyed and repaired; in select mode (2) a click selects or unselects it.
 */
public class SSDComponent extends BaseSSDComponent implements SSDModify {
	SSD ssd;

	/**
	 * Without an image (or when it is missing) the component stays empty.
	 */
	public SSDComponent(SSD ssd, String baseDir, boolean loadAsResource) {
		this.ssd = ssd;
		this.loadAsResource = loadAsResource;
		ImageFileDefinition def = ssd.getImageFileDefinition();
		if (def != null) {
			try {
				setImageIcon(def.getImage(baseDir, loadAsResource));
			} catch (FileNotFoundException e) {
				Util.debug("Image " + def.getFullPath(baseDir, loadAsResource) + " not found");
			}
		}
		setSsdUserInterface(ssd);
	}

	public void setSSD(SSD ssd) {
		this.ssd = ssd;
		setSsdUserInterface(ssd);
	}

	/**
	 * Returns the clicked box's bounds, or null when no box lies at (x, y); in mode 0 the box is
	 * left unchanged but still reported.
	 */
	protected Rectangle editMouseClick(int x, int y) {
		SSD.Box box = ssd.findBoxByLocation(x, y);
		if (box == null) {
			return null;
		}
		if (getMode() == 1) {
			// Each click moves the state up by one; from RepairedAs (or any higher value) it wraps
			// back to Undamaged.
			box.setState(box.getState() >= SSD.SSDBox_RepairedAs ? SSD.SSDBox_Undamaged : box.getState() + 1);
		} else if (getMode() == 2) {
			ssd.toggleSelected(box);
		}
		// Listeners hear every hit on a box, after its state or selection has already changed.
		fireSSDBoxSelectionListeners(box.getX(), box.getY());
		return box.getBoundRectangle();
	}
}
