/*
 * Shows a fighter's SSD image and turns clicks on its boxes into state changes or selection
 * events. The constructor loads the image through the SSD's image definition and passes the SSD to
 * the base class. editMouseClick resolves each scaled click to a box through the SSD. setSSD swaps
 * in a new SSD without reloading the image.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class FighterSSDComponent extends BaseSSDComponent
{
	FighterSSD ssd;

	public FighterSSDComponent(String fileName,
	                           String baseDir,
	                           boolean loadAsResource) throws IOException
	{
		this(new FighterSSD(fileName, baseDir, loadAsResource), baseDir, loadAsResource);
	}

	public FighterSSDComponent(FighterSSD ssd, String baseDir, boolean loadAsResource)
	{
		this.ssd = ssd;
		this.loadAsResource = loadAsResource;
		ImageIcon img = null;
		try
		{
			img = ssd.getImageFileDefinition().getImage(baseDir, loadAsResource);
		}
		catch (FileNotFoundException e)
		{
			// When the image is missing, the constructor returns early, so neither the image nor
			// the SSD user interface is set on the base component; only the ssd field is kept.
			Util.debug("Image " + ssd.getImageFileDefinition().getFullPath(baseDir, loadAsResource) +
			                   " not found");
			return;
		}
		setImageIcon(img);
		setSsdUserInterface(ssd);
	}

	public FighterSSD getSSD()
	{
		return ssd;
	}

	public void setSSD(FighterSSD ssd)
	{
		this.ssd = ssd;
		setSsdUserInterface(ssd);
	}

	protected Rectangle editMouseClick(int scaledX, int scaledY)
	{
		FighterSSD.Box box = ssd.findBoxByLocation(scaledX, scaledY);
		Rectangle rect = null;
		if (box != null)
		{
			// in edit mode, cycle the box state 1 -> 2 -> 3 -> 1
			if (getMode() == 1 && box.canBeEditted())
			{
				if (box.getState() == 3)
				{
					box.setState((short) 1);
				}
				else
				{
					// Any state other than 3 is incremented, so a box at state 0 moves to 1.
					box.setState((short) (box.getState() + 1));
				}
				rect = box.getBoundRectangle();
			}
			fireSSDBoxSelectionListeners(box.getX(), box.getY());
		}
		// The result is non-null only when a box state changed; clicks on empty space or outside
		// mode 1 return null, though listeners still fire for any box hit.
		return rect;
	}

	public static void main(String[] args)
	{
		JFrame w = new JFrame();
		try
		{
			FighterSSDComponent ssd = new FighterSSDComponent("testship",
			                                                  "G:/GUB/data/sfbol/images", false);
			ssd.setLocation(10, 10);

			JScrollPane scroller = new JScrollPane(ssd);
			Dimension dim = new Dimension(ssd.getWidth(), ssd.getHeight());
			scroller.setMaximumSize(dim);
			w.setSize(ssd.getWidth(), ssd.getHeight());
			w.getContentPane().add(scroller);
			w.show();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

	}
}
