// Stand-in for the pd.pfranz.ui library's TransparentImage, written from its callers in gub.*:
// makes the pixels of one colour of an image transparent.
package pd.pfranz.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class TransparentImage {
	/** A copy of the (loaded) image in which every pixel of the colour is transparent. */
	public static Image makeTransparent(Image image, Color color) {
		UIUtil.waitToBeLoaded(image);
		BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = result.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		int rgb = color.getRGB() & 0xffffff;
		for (int y = 0; y < result.getHeight(); y++) {
			for (int x = 0; x < result.getWidth(); x++) {
				if ((result.getRGB(x, y) & 0xffffff) == rgb)
					result.setRGB(x, y, 0);
			}
		}
		return result;
	}
}
