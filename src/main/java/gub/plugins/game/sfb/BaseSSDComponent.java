/*
 * Draws the SSD image, optionally scaled to fit the component at the image's aspect ratio, then
 * has the attached SSDUserInterface paint the boxes with the same scale factors. In a nonzero edit
 * mode, mouse clicks are mapped back to unscaled image coordinates and handed to the subclass's
 * editMouseClick. The rectangle it returns is scaled back to screen and repainted. Box selection
 * listeners are kept in a set and notified through fireSSDBoxSelectionListeners.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.event.SSDBoxSelectionEvent;
import gub.plugins.game.sfb.event.SSDBoxSelectionListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import pd.pfranz.ui.TransparentImage;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.GeometryUtil;

public abstract class BaseSSDComponent extends JComponent
{
	protected ImageIcon img;
	protected Image transImg;
	/**
	 * 0 means not editing; the click listener is attached only while this is nonzero.
	 */
	protected int editMode;
	protected boolean loadAsResource;
	protected boolean showCopyrightText = false;
	protected boolean scale = false;
	protected HashSet listeners = new HashSet();
	protected MouseListener listener = new MouseClicked();
	SSDUserInterface ssdUI;

	/**
	 * Pins preferred, minimum and maximum size to the icon size and drops the cached watermarked
	 * image; a null icon leaves the size unchanged.
	 */
	public final void setImageIcon(ImageIcon img)
	{
		this.img = img;
		transImg = null;
		if(img == null)
		{
			return;
		}
		Dimension dim = new Dimension();
		setSize(img.getIconWidth(), img.getIconHeight());
		dim.width = img.getIconWidth();
		dim.height = img.getIconHeight();
		setPreferredSize(dim);
		setMinimumSize(dim);
		setMaximumSize(dim);
	}
	public final void addSSDBoxSelectionListener(SSDBoxSelectionListener listener)
	{
		listeners.add(listener);
	}
	public final void removeSSDBoxSelectionListener(SSDBoxSelectionListener listener)
	{
		listeners.remove(listener);
	}
	/**
	 * One event is shared by all listeners. An exception from one is printed and the rest are
	 * still called, in HashSet order, which is not fixed.
	 */
	protected final void fireSSDBoxSelectionListeners(int x, int y)
	{
		if(listeners.size() == 0)
		{
			return;
		}
		SSDBoxSelectionEvent e = new SSDBoxSelectionEvent(this, x, y);
		Iterator iter = listeners.iterator();
		while(iter.hasNext())
		{
			SSDBoxSelectionListener listener = (SSDBoxSelectionListener)iter.next();
			try
			{
				listener.selectBox(e);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
	protected void setSsdUserInterface(SSDUserInterface ui)
	{
		ssdUI = ui;
	}
	/**
	 * Ratio of fitted width to icon width. Example: a 400x200 icon in a 300x300 component fits to
	 * 300x150, so both factors are 0.75.
	 */
	protected double getScaleX()
	{
		if(!scale)
		{
			return 1.0;
		}
		return getScaledWidth() / img.getIconWidth(); 	
	}
	protected double getScaleY()
	{
		if(!scale)
		{
			return 1.0;
		}
		return getScaledHeight() / img.getIconHeight();
	}
	/**
	 * Width at the icon's aspect ratio when the full height is used, capped at the component
	 * width: for 400x200 in 300x300, 300 / 0.5 = 600 is capped to 300.
	 */
	protected double getScaledWidth()
	{
		double aspectRatio = (double)img.getIconHeight() / img.getIconWidth();
		double calcWidth = getHeight() / aspectRatio;
		if((int)calcWidth > getWidth()) 
			return getWidth();
		return calcWidth;

	}
	/**
	 * When the full-height width would overflow, the height shrinks to width times the aspect
	 * ratio (150 in the 400x200 example); otherwise it is the full component height.
	 */
	protected double getScaledHeight()
	{
		double aspectRatio = (double)img.getIconHeight() / img.getIconWidth();
		double calcHeight = aspectRatio * getWidth();
		double calcWidth = getHeight() / aspectRatio;
		if((int)calcWidth > getWidth()) 
			return calcHeight;
		return getHeight();
	}
	protected Image getSSDImage()
	{
		if(!showCopyrightText)
		{
			return img.getImage();
		}
		if(img != null)
		{
			return img.getImage();
		}
		if(transImg != null)
		{
			return transImg;
		}
		Image image = createImage(img.getIconWidth(), img.getIconHeight());
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getIconWidth(), img.getIconHeight());
		String message = "Copyrighted By Amrillo Design Bureau";
		Font font = new Font("Monospaced", Font.PLAIN, 12);
		java.awt.FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		int offset = metrics.stringWidth(message) / 2;
		double rot = GeometryUtil.toRadians(45);
		Font currentFont =  g.getFont();
		Color currentClr = g.getColor();
		boolean even = true;
		boolean rotate = true;
		int initY = 0;
		int offsetX, offsetY;
		// On a runtime whose version starts with "1.1." the text is drawn unrotated at fixed
		// spacing; otherwise each copy is rotated 45 degrees and spaced half the text width apart.
		if(System.getProperty("java.version").startsWith("1.1."))
		{
			offsetX = metrics.stringWidth(message)+10;
			offsetY = 48;
			initY = 12;
			rotate = false;
		}
		else
		{
			offsetX = offset;
			offsetY = offset;
		}
		g.setColor(Color.lightGray);
		g.setFont(font);
		g.clipRect(0, 0, img.getIconWidth(), img.getIconHeight());
		// Rows are offsetY apart, and every other row is shifted by half of offsetX, giving a
		// staggered pattern.
		for(int y=initY; y < img.getIconHeight();y += offsetY)
		{
			int startingOffset;
			if(even)
			{
				startingOffset = 0;
			}
			else
			{
				startingOffset = offsetX / 2;
			}
			for(int x = startingOffset; x <= img.getIconWidth(); x+=offsetX)
			{
				if(rotate)
				{
					((Graphics2D)g).translate(x, y);
					((Graphics2D)g).rotate(rot);
					g.drawString(message, 0, 0);
					((Graphics2D)g).rotate(-rot);
					((Graphics2D)g).translate(-x, -y);
				}
				else
				{
					// If we can't rotate, write out the string several times
					g.drawString(message, x ,y);
				}
			}
			even = !even;
		}
		// Puts the font and colour back before the SSD image is laid over the watermark; the
		// composite is cached in transImg for later calls.
		g.setColor(currentClr);
		g.setFont(currentFont);
		System.out.println("start Trans");
		UIUtil.waitToBeLoaded(img.getImage());
		Image transparent = TransparentImage.makeTransparent(img.getImage(), Color.white);
		System.out.println("end Trans");
		g.drawImage(transparent, 0, 0, null);
		transImg = image;
		return image;
	}
	public void paintComponent(Graphics g)
	{
		getLocation();
		super.paintComponent(g);
		if(img == null)
		{
			return;
		}
		Image image = getSSDImage();
		if(scale)
		{
			// Same fit as getScaledWidth and getScaledHeight: full width when full height would
			// overflow, else full height.
			double aspectRatio = (double)img.getIconHeight() / img.getIconWidth();
			double calcHeight = aspectRatio * getWidth();
			double calcWidth = getHeight() / aspectRatio;
			if((int)calcWidth > getWidth()) 
				g.drawImage(image, 0, 0, getWidth(), (int)calcHeight, null);
			else 
				g.drawImage(image, 0, 0, (int)calcWidth, getHeight(), null);
		}	
		else	
		{
			g.drawImage(image, 0, 0, null);
		}
		// Now draw the ssd boxes
		if(ssdUI != null)
		{
			// The clip is cut to the component bounds, so the boxes are painted only for the
			// visible area.
			Rectangle clipRect = g.getClipBounds();
			Dimension dim = getSize();
			Rectangle bndRect = new Rectangle(0,0,dim.width, dim.height);
			clipRect = clipRect.intersection(bndRect);
			ssdUI.paintBoxes(g, clipRect, getScaleX(), getScaleY());
		}
	}
	public void update()
	{
		repaint();
	}
	/**
	 * Only a change between zero and nonzero adds or removes the click listener, so moving between
	 * two nonzero modes keeps a single registration.
	 */
	public void setMode(int mode)
	{
		if(editMode == mode)
		{
			return;
		}
		if(mode == 0)
		{
			removeMouseListener(listener);
		}
		else
		if(mode != 0 && editMode == 0)
		{
			addMouseListener(listener);
		}
		editMode = mode;
	}
	public int getMode()		
	{
		return editMode;
	}
	protected abstract Rectangle editMouseClick(int x, int y);

	class MouseClicked extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			// Divides by the scale to reach image coordinates: at 0.75 a click at x=150 maps to
			// x=200.
			Rectangle rect = editMouseClick((int)(e.getX() / getScaleX()), (int)(e.getY() / getScaleY()));
			if(rect != null)
			{
				repaint((int)(rect.x * getScaleX()),
					 (int)(rect.y * getScaleY()),
					 (int)(rect.width * getScaleX()),
					 (int)(rect.height * getScaleY()));
			}
		}
		public void mousePressed(MouseEvent e)
		{
		}
		public void mouseReleased(MouseEvent e)
		{
		}
		public void mouseEntered(MouseEvent e)
		{
		}
		public void mouseExited(MouseEvent e)
		{
		}
	}
}
