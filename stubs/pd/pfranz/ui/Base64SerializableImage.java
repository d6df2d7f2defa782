// Stand-in for the pd.pfranz.ui library's Base64SerializableImage, written from its callers in
// gub.*: the SerializableImage of an image file read into a Base64EncodedImage.
package pd.pfranz.ui;

import java.awt.Component;

public class Base64SerializableImage extends SerializableImage {
	static final long serialVersionUID = 1L;

	public Base64SerializableImage(Base64EncodedImage encoded, Component observer) {
		super(encoded.getImage(), observer);
	}
}
