/*
 * Runs an import order by looking up pieces whose Label matches the order's unit name. With
 * exactly one match, that piece's state is reloaded in place from the first parameter, and the
 * move is reported when it is far enough; with none, importPiece creates it, a step subclasses
 * override. The text built up in msg is returned, so more than one match gives an empty string.
 */
package gub.board.orders;

import gub.GameController;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;

import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class ImportOnOrderExecutor extends OrderExecutor {

	public String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException {
		StringBuffer msg = new StringBuffer();
		// Only a MoveToOrderFilter carries a minimum distance; any other filter becomes null,
		// which turns off move reports.
		if (!(filter instanceof MoveToOrderFilter)) {
			filter = null;
		}
		MoveToOrderFilter moveToFilter = (MoveToOrderFilter) filter;
		// look for a unit with this name
		Vector gps = gc.findGamePieceExistsByAttribute("Label", order.getUnitName(), 6);
		if (gps.size()==1) {
			// unit exists, re-import it in place
			GamePiece gp = (GamePiece) gps.elementAt(0);
			// Taken before the import so the distance moved by the reloaded state can be measured
			// afterwards.
			BoardLocation origLoc = gp.getBoardLocation();
			try {
		        GamePiece.importString(gp, order.getParameters()[0], false);
				gp.calcPositionFromBoardLocation();
				int dist = HexMapUtil.range(origLoc, gp.getBoardLocation());

				// The test is strictly greater: with a minimum of 2, a move of 2 is silent and a
				// move of 3 is reported.
				if (moveToFilter != null && dist > moveToFilter.getMinimumDistance()) {
					msg.append (order.getUnitName());
					msg.append(" moved to ");
					msg.append(gp.getFullLocation());
					msg.append(" (Distance: ");
					msg.append(dist);
					msg.append(")");
				}
			} catch (LoadFailedException e) {
				msg.append(" Bad Import!! ");
				msg.append (order.getUnitName());
				msg.append (" failed to load. ");
			}
		} else if (gps.size()==0) {
			// unit doesn't exist yet, create it
			importPiece(gc, order.getUnitName(), order.getParameters()[0], msg);
		}
		return msg.toString();
	}

	protected void importPiece (GameController gc, String label, String importStr, StringBuffer msg) {
		try {
			// The success text is appended before the import, so on failure msg holds both "is
			// imported" and the failure text.
			msg.append (label); msg.append(" is imported. ");
			gc.importPieceOnBoard(label, importStr);		
		} catch (LoadFailedException e) {
			msg.append(" Bad Import!! ");
			msg.append (label);
			msg.append (" failed to load. ");
		}
	}	

}
