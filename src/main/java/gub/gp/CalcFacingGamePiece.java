package gub.gp;

import java.awt.Color;
import java.awt.Image;

import pd.pfranz.ui.RotateImage;

/**
 * Implements a game piece that supports the concept of facing and
 * rotating the picture in small steps.
 */
public class CalcFacingGamePiece
    extends FacingGamePiece {

  /**
   * Creates a game piece.
   */
  public CalcFacingGamePiece (String ID, String customName, int facing) {
    super (ID, customName, facing);
  }

  /**
   * Creates a game piece.
   */
  public CalcFacingGamePiece (String ID, String customName) {
    super (ID, customName);
  }

  /**
   * Creates a game piece.
   */
  public CalcFacingGamePiece (GamePieceAttributes attribs) {
    super (attribs);
  }

  /**
   * Creates a game piece.
   */
  public CalcFacingGamePiece (int facing) {
    super (facing);
  }

  /**
   * Creates a game piece.
   */
  public CalcFacingGamePiece () {
    super ();
  }

  /**
   * Create the attributes for this type of game piece.
   */
  protected GamePieceAttributes createAttributes () {
    return new CalcFacingGamePieceAttributes (this);
  }

  public Color getRotateBackground () {
    // Works only when createAttributes is used, because it casts the attributes to the calc type.
    return ((CalcFacingGamePieceAttributes)attribs).getRotateBackground ();
  }

  /**
   * Returns the rotate angle based on the facing index.
   */
  public double getRotateAngleBasedOnFacing (int facing) {
    int numFacings = getNumberOfFacings ();
    // Integer division; for example, 6 facings gives 60 degrees and facing 7 reduces to 1, giving
    // 60. Zero facings would throw, and a count that does not divide 360 leaves a gap.
    int facingAngleMultiplier = 360 / numFacings;

    // Only reduces values that are too high; a negative facing stays negative and gives a negative
    // angle.
    for (; facing >= numFacings; facing -= numFacings)
      ;
    double angle = (facingAngleMultiplier * facing);
    return angle;
  }
  
  /**
   * Handles the case of checking to see if the rotated image has been
   * created already.  If it's not created, it is rotated from the
   * BASE image for the file ('a').
   */
  protected Image getCurrentImage () {
    String file = getImageFilename ();

    // Uses an image that is already cached or rotated under the current file name.
    if (getImageHolder().isImageAvailable (file))
      // Just use the current file, if it exists.
      return super.getCurrentImage ();

    // See if we can create the rotation if the image doesn't exist
    // Don't put more than one "#" in the file pattern.
    
    // substitute the base facing ('a') into the file if it's got a
    // wild card.
    
    // Note: we might also want to verify that the baseImg (a) has
    // been created, too.
    String baseImage =
      getImageFilename (getImagePatternName ().replace ('#', 'a'));

    // First reference will force loading the file.
    getImageHolder().addImage (baseImage);
    // Every rotation starts from the 'a' facing image, so that base image must exist.
    Image img2 = getImageHolder().getImage (baseImage);
    if (img2 == null) {
      System.out.println ("image not found = " + baseImage);
      return null;
    }

    RotateImage rot = new RotateImage (img2, getRotateBackground(), this);
    // Cast to int, so a fraction of a degree is dropped.
    rot.setRotateAngle ((int)getRotateAngleBasedOnFacing (getFacing ()));
    rot.setCenterCrop (true);
    rot.setTransparentBackground (this.isTransparent ());

    // Note: do we want a way to configure the resolution...another
    // possibility is create to the largest size supported count
    // (window size) and then let imageholder resize the rotation
    // based on the current zoom.
    Image newImage = rot.createNewImage (400, 400);
    rot = null;

    // Add to imageholder as an image.
    getImageHolder ().addImage (newImage, file);
    return newImage;
  }
}
