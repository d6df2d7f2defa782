/*
 * Attributes for SFBGenericShuttle, marked as library based. They hold an embedded counter image
 * and a generated name for it. Storing an image also sets the image pattern and registers the
 * image under the same derived name that SFBGenericShuttle.getCurrentImage looks up.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

/**
 * Attributes specific to SFBGenericShuttle
 */
public class SFBGenericShuttleAttributes extends SFBShuttleGamePieceAttributes {
	static final long serialVersionUID = -3868406189591940925L;
	

    public SFBGenericShuttleAttributes(GamePiece gp) {
        super(gp);
        setLibraryBased(true);
    }

    public SerializableImage getGenericImage() {
        return (SerializableImage) getAttribute("generic_image");
    }

    public String getGenerateImageName() {
        return (String) getAttribute("generated_image_name");
    }

    /**
     * The name is "image" plus the current millisecond time, which gives each stored image a
     * different key. When no game piece is attached yet, the image goes into the static holder, so
     * it can be found before the piece exists.
     */
    public void setGenericImage(SerializableImage image) {
        setAttribute("generic_image", image);
        String generateImageName = "image" + System.currentTimeMillis();
        setAttribute("generated_image_name", generateImageName);
        setImagePatternName(generateImageName + "#");
        System.out.println("generateImageName = " + generateImageName);
        if (getGamePiece() != null) {
            getGamePiece().getImageHolder().addImage(image.getImage(), getImageFilename(generateImageName + "a"));
        } else {
            GamePiece.getStaticImageHolder().addImage(image.getImage(), getImageFilename(generateImageName + "a"));
        }
    }

    public Color getRotateBackground() {
        return Color.white;
    }
}
