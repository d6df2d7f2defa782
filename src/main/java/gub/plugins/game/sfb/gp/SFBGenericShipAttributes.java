/*
 * Holds a generic ship's attribute map, marked as library based at construction. It has typed
 * accessors for the generated image name, the generic counter image and a generic SSD image, each
 * kept under its own key.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class SFBGenericShipAttributes extends SFBShipGamePieceAttributes {
	static final long serialVersionUID = 866834098024905600L;

	public SFBGenericShipAttributes(GamePiece gp) {
		super(gp);
		setLibraryBased(true);
	}

	public String getGenerateImageName() {
		return (String) getAttribute("generated_image_name");
	}

	public SerializableImage getGenericImage() {
		return (SerializableImage) getAttribute("generic_image");
	}

	public SerializableImage getGenericSSDImage() {
		return (SerializableImage) getAttribute("generic_ssd_image");
	}

	public void setGenericSSDImage(SerializableImage image) {
		setAttribute("generic_ssd_image", image);
	}

	public Color getRotateBackground() {
		return Color.white;
	}

}
