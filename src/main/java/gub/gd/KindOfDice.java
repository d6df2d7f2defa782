package gub.gd;

/**
 * This class defines a kind of die. It has the number of dice and the
 * sides.  Like 2d10 would be numOfDice = 2 and numOfSides = 10.
 */
public class KindOfDice  
{
  private int numOfDice;
  private int numOfSides;

  public KindOfDice (int num, int sides) {
    // For example, 2d10 is num = 2, sides = 10; neither value is checked.
    numOfDice = num; numOfSides = sides;
  }

  public int getNumOfDice () { return numOfDice; }
  public int getNumOfSides () { return numOfSides; }
}
