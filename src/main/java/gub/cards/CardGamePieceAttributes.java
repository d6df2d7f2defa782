/*
 * Attribute set that adds an integer card type, kept under the "card_type" key and starting at 0.
 * The type is read from the end of an encoding, and the rest goes to the superclass.
 */
package gub.cards;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

public class CardGamePieceAttributes extends GamePieceAttributes {
	
	static final long serialVersionUID = 8703136699608369504L;
	
	public CardGamePieceAttributes(GamePiece gp)
	{
      super(gp);
	}
	
	
   protected void initAttributes()
   {
      super.initAttributes();
      setAttribute("card_type",new Integer(0));
   }
   
   
   public int getCardType()
   {
      return ((Integer)getAttribute("card_type")).intValue();
   }
   
   
   public void setCardType(int cardType)
   {
      setAttribute("card_type",new Integer(cardType));
   }
   

   /**
    * The card type follows the last '|'; the rest is decoded by the superclass.
    */
   public boolean decode(String encoding, String version)
   {
      // An encoding with no '|' is rejected and nothing is set.
      if(encoding.indexOf("|") < 0)
         return false;
      String val = encoding.substring(encoding.lastIndexOf("|")+1);
      // For "a|b|3" the type becomes 3 and "a|b|" goes to the superclass; a tail that is not a
      // number throws NumberFormatException.
      setCardType(Integer.valueOf(val).intValue());
      return super.decode(encoding.substring(0,encoding.lastIndexOf("|")+1),version);
   }
	
}
