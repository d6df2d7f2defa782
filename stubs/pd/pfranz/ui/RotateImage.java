// Stand-in for the pd.pfranz.ui library's RotateImage, written from its callers in gub.*:
// draws an image turned by an angle into a new image of a given size.
package pd.pfranz.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class RotateImage {
	Image image;
	Color background;
	int angle;
	boolean centerCrop;
	boolean transparentBackground;

	/**
	 * background fills what the turned image leaves uncovered; the observer, the component the
	 * image is shown in, is not needed here.
	 */
	public RotateImage(Image image, Color background, Component observer) {
		this.image = image;
		this.background = background;
	}

	/** The angle in degrees, clockwise on the screen. */
	public void setRotateAngle(int angle) {
		this.angle = angle;
	}

	/**
	 * On: the image fills the new image and is turned about its centre, its corners cut off.
	 * Off: it is made smaller so that all of the turned image fits.
	 */
	public void setCenterCrop(boolean centerCrop) {
		this.centerCrop = centerCrop;
	}

	/** On: the background colour, in the image and around it, is transparent. */
	public void setTransparentBackground(boolean transparentBackground) {
		this.transparentBackground = transparentBackground;
	}

	public Image createNewImage(int width, int height) {
		Image source = image;
		if (transparentBackground && background != null)
			source = TransparentImage.makeTransparent(image, background);
		UIUtil.waitToBeLoaded(source);
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		if (!transparentBackground && background != null) {
			g.setColor(background);
			g.fillRect(0, 0, width, height);
		}
		double radians = Math.toRadians(angle);
		double scale = 1;
		if (!centerCrop) {
			double cos = Math.abs(Math.cos(radians)), sin = Math.abs(Math.sin(radians));
			scale = Math.min(width / (width * cos + height * sin), height / (width * sin + height * cos));
		}
		g.translate(width / 2.0, height / 2.0);
		g.rotate(radians);
		g.scale(scale, scale);
		g.drawImage(source, -width / 2, -height / 2, width, height, null);
		g.dispose();
		return result;
	}
}
