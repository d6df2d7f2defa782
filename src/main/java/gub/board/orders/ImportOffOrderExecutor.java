/*
 * Imports pieces as its parent does, but a piece that does not yet exist is created off the board
 * through importPieceOffBoard rather than placed on it.
 */
package gub.board.orders;

import gub.GameController;
import gub.exceptions.LoadFailedException;

public class ImportOffOrderExecutor extends ImportOnOrderExecutor {
	protected void importPiece (GameController gc, String label, String importStr, StringBuffer msg) {
		try {
			msg.append (label); msg.append(" is imported. ");
			gc.importPieceOffBoard(label, importStr);		
		} catch (LoadFailedException e) {
			msg.append(" Bad Import!! ");
			msg.append (label);
			msg.append (" failed to load. ");
		}
	}	
}
