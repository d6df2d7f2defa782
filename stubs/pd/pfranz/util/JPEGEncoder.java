// Stand-in for the pd.pfranz.util library's JPEGEncoder, written from its callers in gub.*:
// writes an image as JPEG through javax.imageio.
package pd.pfranz.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGEncoder {
	private BufferedImage image;

	public JPEGEncoder(BufferedImage image) {
		this.image = image;
	}

	/** quality runs from 0.0 to 1.0 (best). The stream is left open. */
	public void writeFile(OutputStream out, double quality) throws IOException {
		// JPEG has no alpha channel, so the image is drawn onto an opaque one first.
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality((float) quality);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(rgb, null, null), param);
		} finally {
			ios.flush();
			writer.dispose();
		}
	}
}
