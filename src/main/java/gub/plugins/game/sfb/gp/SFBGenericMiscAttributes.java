/*
 * Typed accessors that SFBGenericMisc reads its stored generic image and generated image name
 * through, treating null as absent, plus a fixed white background for rotation.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.awt.Color;

import pd.pfranz.ui.SerializableImage;

public class SFBGenericMiscAttributes extends SFBMiscGamePieceAttributes
{
  static final long serialVersionUID = 7368561929437005064L;

  public SFBGenericMiscAttributes(GamePiece gp)
  {
    super(gp);
  }

  public SerializableImage getGenericImage()
  {
    return (SerializableImage)getAttribute("generic_image");
  }

  public String getGenerateImageName()
  {
    return (String)getAttribute("generated_image_name");
  }

  public Color getRotateBackground() { return Color.white; }
}
