// Stand-in for the pd.pfranz.ui library's SerializableImage, written from its callers in gub.*:
// an image that can be serialized with the piece attributes and map overlays it is kept in;
// its pixels travel as PNG bytes.
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

public class SerializableImage implements Serializable {
	static final long serialVersionUID = 1L;

	transient Image image;

	/** The observer, the component the image is shown in, is not needed here. */
	public SerializableImage(Image image, Component observer) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (image == null) {
			out.writeObject(null);
			return;
		}
		BufferedImage buffer;
		if (image instanceof BufferedImage) {
			buffer = (BufferedImage) image;
		} else {
			UIUtil.waitToBeLoaded(image);
			buffer = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics g = buffer.getGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(buffer, "png", bytes);
		out.writeObject(bytes.toByteArray());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] bytes = (byte[]) in.readObject();
		if (bytes != null)
			image = ImageIO.read(new ByteArrayInputStream(bytes));
	}
}
