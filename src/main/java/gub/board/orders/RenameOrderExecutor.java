/*
 * Renames the one game piece whose Label matches the order's unit name to the order's first
 * parameter.
 */
package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Vector;

public class RenameOrderExecutor extends OrderExecutor {
	public String execute(GameController gc, Order order, OrderMessageFilter filter)  throws OrderExecutionException {
		StringBuffer msg = new StringBuffer();
		Vector gps = gc.findGamePieceExistsByAttribute("Label", order.getUnitName(), 6);
		// No match, several matches, or an unchanged label yields an empty string, which callers
		// do not print.
		if (gps.size() == 1) {
			GamePiece gp = (GamePiece)gps.elementAt(0);
			if (!gp.getLabel().equals(order.getParameters()[0])) {
				gp.setLabel(order.getParameters()[0]);
				msg.append(order.getUnitName());
				msg.append(" changes name to ");
				msg.append(order.getParameters()[0]);
			}
		}
		
		return msg.toString();
	}
}
