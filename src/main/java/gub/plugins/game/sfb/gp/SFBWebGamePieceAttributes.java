/*
 * Sets the web piece's default attributes and adds type, cast impulse and strength to the info
 * columns listed after the parent's.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

/**
 * SFB game piece special attributes--web
 */
public class SFBWebGamePieceAttributes extends SFBBaseGamePieceAttributes
{
   static final long serialVersionUID = 3379746573255115744L;
   
   public SFBWebGamePieceAttributes(GamePiece gamePiece)
    {
        super(gamePiece);
    }
    
    protected void initAttributes()
    {
      super.initAttributes();

      setAttribute("type", "");
      setAttribute("impulse_cast", "");
      setAttribute("strength", new Integer(0));

      // Set after super.initAttributes(), so this value replaces any unit_type set there.
      setAttribute("unit_type", "Web");
    }

    public Vector getInfoColumns()
    {
      Vector vec = super.getInfoColumns();
      vec.addElement("type");
      vec.addElement("impulse_cast");
      vec.addElement("strength");
      return vec;
    }

}
