/*
 * Stack of integer cards held in an array, with posInDeck pointing at the top card; pop takes from
 * the top, and push adds above it, growing the array when needed.
 */
package gub.cards;

import java.io.Serializable;

public class Deck implements Serializable
{
   
	static final long serialVersionUID = 5983904415805622759L;
	
   int sizeOfDeck, deck[], posInDeck=-1;


   public Deck(int numCards)
   {
      init(numCards);
   }

   
   public Deck(int numCards, int[] _deck)
   {
      // The array is used as given, and its index numCards-1 is the top card.
      deck = _deck;
      sizeOfDeck = numCards;
      posInDeck = numCards - 1;
   }

   
   protected void init(int numCards)
   {
      deck = new int[numCards];
      for(int i=0; i < numCards; i++)
         deck[i] = i;
      sizeOfDeck = numCards;
      posInDeck = numCards - 1;
   }


   /**
    * Does nothing here; subclasses override it to shuffle the cards.
    */
   public void shuffleCards()
   {
   }


   public int pop()
   {
      if(posInDeck < 0)   // Every card has been popped.
         return -1;
      return deck[posInDeck--];
   }


   public void push(int value)
   {
      posInDeck++;
      sizeOfDeck++;
      if(sizeOfDeck >= deck.length)
         expandArray();
      deck[posInDeck] = value;
   }


   protected void expandArray()
   {
      // push calls this once sizeOfDeck reaches the array length.
      int newdeck[] = new int[deck.length+5];
      System.arraycopy(deck,0,newdeck,0,deck.length);
      deck = newdeck;
   }

}
