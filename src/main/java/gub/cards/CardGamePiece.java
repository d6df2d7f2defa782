/*
 * Game piece whose attributes object holds an integer card type; the card type methods read and
 * write it through that object, which createAttributes builds as a CardGamePieceAttributes.
 */
package gub.cards;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

/**
 * A semi-generic card.
 */
public class CardGamePiece extends GamePiece {

   public CardGamePiece(String fileSpec, String fileSep, int cardType)
   {
      super(fileSpec, fileSep);
      setCardType(cardType);
   }
   
   
   public CardGamePiece(String fileSpec, String fileSep)
   {
      super(fileSpec, fileSep);
   }
   
   
   public CardGamePiece(GamePieceAttributes attr)
   {
      super(attr);
   }
   
   
   public int getCardType()
   {
      // The cast throws ClassCastException if attribs is not a CardGamePieceAttributes, for
      // example when the piece was built from other attributes.
      return ((CardGamePieceAttributes)attribs).getCardType();
   }
   
   
   public void setCardType(int cardType)
   {
      ((CardGamePieceAttributes)attribs).setCardType(cardType);
   }
   

   protected GamePieceAttributes createAttributes()
   {
      return new CardGamePieceAttributes(this);
   }
   
}
