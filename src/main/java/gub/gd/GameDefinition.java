/*
 * Abstract holder for one game's setup: board size, a map with a fixed-map flag, and the kinds of
 * dice. Subclasses fill these through the protected setters, and other code reads them through the
 * public getters.
 */
package gub.gd;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * This class defines objects and information about a specifing game.
 */
public abstract class GameDefinition
{
  private BoardLocation boardSize;
  private boolean fixedMap;
  private Map boardMap;
  private KindOfDice[] dice;

  public boolean isFixedMap () {
    return fixedMap;
  }
  protected void setFixedMap (boolean fixed) {
    fixedMap = fixed;
  }
  protected void setMap (Map map) {
    boardMap = map;
  }
  public Map getMap () {
    return boardMap;
  }

  protected void setBoardSize (BoardLocation size) {
    boardSize = size;
  }
  public BoardLocation getBoardSize () {
    return boardSize;
  }
  public KindOfDice[] getDiceList () {
    return dice;
  }
  protected void setDiceList (KindOfDice[] diceList) {
    dice = diceList;
  }
}
