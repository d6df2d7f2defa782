// Stand-in for the pd.pfranz.ui library's Base64EncodedImage, written from its callers in
// gub.*: the bytes of an image file (GIF, JPEG, PNG), read from a file or a resource or decoded
// from the Base64 text that definition files store them in.
package pd.pfranz.ui;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

public class Base64EncodedImage {
	byte[] bytes;

	/** Decodes the Base64 text made by encode(). */
	public Base64EncodedImage(String base64) {
		bytes = Base64.getMimeDecoder().decode(base64);
	}

	/** Reads the image file at path, from the class path if asResource is set. */
	public Base64EncodedImage(String path, boolean asResource) throws IOException {
		InputStream in = asResource ? Base64EncodedImage.class.getClassLoader().getResourceAsStream(path)
				: new FileInputStream(path);
		if (in == null)
			throw new FileNotFoundException(path);
		try {
			bytes = in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** The bytes as one line of Base64 text. */
	public String encode() {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/** The bytes of the image file. */
	public byte[] getBytes() {
		return bytes;
	}

	/** The image, or null if the bytes are no image. */
	public Image getImage() {
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}

	/** Lets go of the bytes. */
	public void nullify() {
		bytes = null;
	}
}
