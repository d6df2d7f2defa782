package gub.gp;

import java.awt.Color;

/**
 * This class is use to allow a CalcFacingGamePiece to extend 
 * FacingGamePieceAttributes class.
 *
 */
public class CalcFacingGamePieceAttributes
  extends FacingGamePieceAttributes
{

  static final long serialVersionUID = -9054465465497621858L;

  public CalcFacingGamePieceAttributes (GamePiece gp)
  {
    super (gp);
  }

  
  /**
   * Retrieve the background color used for the rotated images.
   */
  public Color getRotateBackground ()
  {
    // Always white; subclasses override this to change the fill behind rotated images.
    return Color.white;
  }
}
