package gub.gpanel;

import gub.gp.GamePieceAttributes;

/**
 * A panel that shows one entry (tab, SSD, squadron ...) per game piece
 * and follows the pieces as they are added, changed, renamed and removed.
 */
public interface MultiPiecePanel {
	/**
	 * The count of entries shown, one per piece.
	 */
	public int getNumOfPieces();

	public void addPiece(GamePieceAttributes attribs);

	public void selectPiece(GamePieceAttributes attribs);

	/**
	 * @return true if the piece was added by this update.
	 */
	public boolean updatePiece(GamePieceAttributes attribs);

	/**
	 * Both names are ship names, the entry's name before and after the rename.
	 */
	public void renamePiece(String fromShipName, String toShipName);

	public void removePiece(GamePieceAttributes attribs);
}
