package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

/**
 * Game piece for a displacement device.
 */
public class SFBDisDevGamePiece extends SFBBaseGamePiece
{
   /**
    * Construct a game piece
    */
  public SFBDisDevGamePiece(String name, String lbl)
  {
    super(name, lbl);
  }

   /**
    * Construct a game piece
    */
  public SFBDisDevGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
  }

   /**
    * Default constructor for deserialization
    */
  public SFBDisDevGamePiece() { }

   /**
    * Create a set of attributes for the game piece
    * @return the attributes for the game piece
    */
  protected GamePieceAttributes createAttributes()
  {
    return new SFBDisDevGamePieceAttributes(this);
  }

  /**
   * Returns the stored text unchecked. A new piece starts with the empty string set by its
   * attributes.
   */
  public String getDisplacementHex()
  {
    return (String)attribs.getAttribute("displacement_hex");
  }

  public void setDisplacementHex(String hex)
  {
    attribs.setAttribute("displacement_hex", hex);
  }

  /**
   * Replaces the generic settings dialog so the displacement hex can be edited along with the base
   * fields.
   */
  protected GamePiecePromptDlg getPromptDlg(Frame frame,
                                            GameController gc)
  {
    return new SFBDisDevPromptDlg(frame, "Displacement Settings", gc, this);
  }
}
