/*
 * Access by index to a managed list of game pieces, with adding and removing.
 */
package gub.gp;

public interface GamePieceListManager 
{
  public void addPiece(GamePiece gp);
  public void removePiece(GamePiece gp);
  public GamePiece getPiece(int index);
  public int getNumOfPieces();
}
