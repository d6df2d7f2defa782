package gub.gp;

import javax.swing.ImageIcon;

/** generic information about a game piece. */
public interface GamePieceInfo
{

  /** returns the icon for a possible game piece. */
  public ImageIcon getImageIcon();
  
  /** returns the name for a possible game piece.  This
   *  may or may not be the same as the label.
   */
  public String getName();
}
