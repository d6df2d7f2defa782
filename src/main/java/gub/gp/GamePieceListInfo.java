/*
 * Wraps a GamePiece for display in Swing lists, using its label as the text. EMPTY wraps no piece
 * and renders as an empty string.
 */
package gub.gp;

import java.util.Vector;

public class GamePieceListInfo
{
  public static final GamePieceListInfo EMPTY = new GamePieceListInfo(null);

  public static Vector createGamePieceListInfo(Vector pcs)
  {
    // A null input gives null rather than an empty vector.
    if (pcs == null) return null;

    Vector vec = new Vector();
    for(int i = 0; i < pcs.size(); i++)
      vec.addElement(new GamePieceListInfo((GamePiece)pcs.elementAt(i)));
    return vec;
  }
  
  public GamePiece gp;
  
  public GamePieceListInfo(GamePiece gamepiece)
  {
    this.gp = gamepiece;
  }
  
  public boolean isEmpty()
  {
    return this.gp == null;
  }
  
  public String getID()
  {
    return gp.getID();
  }
  
  public GamePiece getGamePiece()
  {
    return this.gp;
  }
  
  public String toString()
  {
    if (gp==null) return "";
    return gp.getLabel();
  }
}
