/*
 * Moves the one piece whose Label matches the order's unit name to the full location string given
 * as the order's first parameter. The move is reported only when a MoveToOrderFilter is given and
 * the distance exceeds its minimum; an unknown unit or an illegal location adds an error text
 * instead.
 */
package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.util.HexMapUtil;

public class MoveToOrderExecutor extends OrderExecutor {

	public String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException {
		StringBuffer msg = new StringBuffer();
		if (!(filter instanceof MoveToOrderFilter)) {
			filter = null;
		}
		MoveToOrderFilter moveToFilter = (MoveToOrderFilter) filter;
		// look for a unit with this name
		Vector gps = gc.findGamePieceExistsByAttribute("Label", order.getUnitName(), 6);
		if (gps.size()==1) {
			// unit exists, just move to new location
			GamePiece gp = (GamePiece) gps.elementAt(0);
			BoardLocation origLoc = gp.getBoardLocation();
			BoardLocation loc = gp.getBoardLocationFromFullLocation(order.getParameters()[0]);
			// Distance runs from the current location to the parsed target, measured before the
			// piece is moved.
			int dist = HexMapUtil.range(origLoc, loc);
			// A piece already at that exact location is left alone and adds no text.
			if (! gp.getFullLocation().equals(order.getParameters()[0])) {
				try {
					gp.setFullLocationString(order.getParameters()[0], true);
					gp.calcPositionFromBoardLocation();
					if (moveToFilter != null && dist > moveToFilter.getMinimumDistance()) {
						msg.append (order.getUnitName());
						msg.append(" moved to ");
						msg.append(order.getParameters()[0]);
						msg.append(" (Distance: ");
						msg.append(dist);
						msg.append(")");
					}
				} catch (IllegalLocationException e) {
					msg.append (" Bad Move!! ");
					msg.append(order.getUnitName());
					msg.append(" tried to moved to ");
					msg.append(order.getParameters()[0]);
				}
			}
		} else if (gps.size()==0) {
			// A move order needs an existing piece; unlike an import, none is created.
			msg.append (" Bad Move!! Unit ");
			msg.append (order.getUnitName());
			msg.append (" does not exist! ");
		}
		return msg.toString();
	}
}
