/*
 * Typed access to a seeking weapon's attributes. The generic image is stored, named, given a
 * shared pattern name and registered in an image holder in one step, so
 * SFBGenericSeekingWeapon.getCurrentImage can find it later under the generated name plus "a".
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class SFBGenericSeekingWeaponAttributes extends
		SFBSeekingWeaponGamePieceAttributes {

	static final long serialVersionUID = 3610911390956189166L;

	public SFBGenericSeekingWeaponAttributes(GamePiece gp) {
		super(gp);
	}

	public SerializableImage getGenericImage() {
		return (SerializableImage) getAttribute("generic_image");
	}

	public String getGenerateImageName() {
		return (String) getAttribute("generated_image_name");
	}

	public void setGenericImage(SerializableImage image) {
		setAttribute("generic_image", image);

		// A time-stamped name (image followed by the current milliseconds), so each newly set
		// generic image gets its own key and pattern.
		String generateImageName = "image" + System.currentTimeMillis();
		setAttribute("generated_image_name", generateImageName);

		// This generates a common pattern name for all
		// elements which have the same generated image name.
		setImagePatternName(generateImageName + "#");

		System.out.println("generateImageName = " + generateImageName);

		// Without an owning piece, the image goes to the static holder shared by all pieces.
		if (getGamePiece() != null) {
			getGamePiece().getImageHolder().addImage(image.getImage(),
					getImageFilename(generateImageName + "a"));

		} else {
			GamePiece.getStaticImageHolder().addImage(image.getImage(),
					getImageFilename(generateImageName + "a"));
		}
	}

	public String getSeekingWeaponType() {
		return (String) getAttribute("seeking_type");
	}

	public void setSeekingWeaponType(String type) {
		setAttribute("seeking_type", type);
	}

	public Color getRotateBackground() {
		return Color.white;
	}

}
