/*
 * Attribute set for ESG pieces: it seeds the activation impulse, energy, radius and strength left,
 * marks radius and energy hidden, and appends all four keys to the superclass info columns.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

/**
 * Special attributes for an ESG
 */
public class SFBEsgGamePieceAttributes extends SFBBaseGamePieceAttributes
{
  static final long serialVersionUID = 6764505458894311732L;

  public SFBEsgGamePieceAttributes(GamePiece gp)
  {
    super(gp);
  }

  protected void initAttributes()
  {
    super.initAttributes();
    setAttribute("impulse_activated", "");
    setAttribute("energy", new Integer(0));
    setAttribute("radius", new Integer(0));
    setAttribute("strength_left", new Integer(0));
    // A comma-separated key list; strength_left and impulse_activated are not hidden.
    setAttribute("hidden", "radius,energy");
    setAttribute("unit_type", "ESG");
  }

  public Vector getInfoColumns()
  {
    Vector vec = super.getInfoColumns();
    vec.addElement("impulse_activated");
    vec.addElement("energy");
    vec.addElement("radius");
    vec.addElement("strength_left");
    return vec;
  }

  public int getStrengthLeft()
  {
    // No null check here, so this relies on initAttributes having stored an Integer under
    // strength_left.
    return ((Integer)getAttribute("strength_left")).intValue();
  }

  public void setStrengthLeft(int damage)
  {
    setAttribute("strength_left", new Integer(damage));
  }

}
