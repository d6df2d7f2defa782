// Stand-in for the pd.adoppelt library's GIFEncoder, written from its callers in gub.*: writes an
// image as GIF through javax.imageio (which reduces the colours to a palette).
package pd.adoppelt;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class GIFEncoder {
	private BufferedImage image;

	public GIFEncoder(Image img) {
		if (img instanceof BufferedImage) {
			image = (BufferedImage) img;
		} else {
			// ImageIcon waits until the image is loaded, so its size is known.
			ImageIcon icon = new ImageIcon(img);
			image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			image.getGraphics().drawImage(img, 0, 0, null);
		}
	}

	/** Writes the GIF to out and leaves the stream open. */
	public void Write(OutputStream out) throws IOException {
		if (!ImageIO.write(image, "gif", out)) {
			throw new IOException("No GIF writer available");
		}
	}
}
