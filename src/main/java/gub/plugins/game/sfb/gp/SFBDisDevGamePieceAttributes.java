/*
 * Attribute set for displacement-device pieces: it seeds an empty displacement_hex, tags the unit
 * type, and appends displacement_hex to both the reveal and info column lists built by the
 * superclass.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBDisDevGamePieceAttributes extends SFBBaseGamePieceAttributes
{
  static final long serialVersionUID = 6452534499713283478L;

  public SFBDisDevGamePieceAttributes(GamePiece gp)
  {
    super(gp);
  }

  protected void initAttributes()
  {
    super.initAttributes();
    setAttribute("displacement_hex", "");
    // The hidden value names attribute keys; here it lists only displacement_hex.
    setAttribute("hidden", "displacement_hex");
    setAttribute("unit_type", "DisDev");
  }

  public Vector getRevealColumns()
  {
    Vector vv = super.getRevealColumns();
    vv.addElement("displacement_hex");
    return vv;
  }

  public Vector getInfoColumns()
  {
    Vector vv = super.getInfoColumns();
    vv.addElement("displacement_hex");
    return vv;
  }
}
