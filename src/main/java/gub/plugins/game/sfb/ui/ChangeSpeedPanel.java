package gub.plugins.game.sfb.ui;

import gub.GameController;
import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.alarm.ChangeSpeedAlarm;
import gub.plugins.game.sfb.alarm.ChangeSpeedTableModel;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Lists units with their current speed and the speed their plot gives for the impulse after the
 * given (1-based) impulse.
 */
public class ChangeSpeedPanel extends JPanel {

	public ChangeSpeedPanel(List gamePieces, int impulse) {
		super(new BorderLayout());
		List ships = new ArrayList();
		GameController gc = null;
		for (int i = 0; i < gamePieces.size(); i++) {
			// Pieces that are not moving pieces get no row.
			if (!(gamePieces.get(i) instanceof SFBMovingGamePiece)) {
				continue;
			}
			SFBMovingGamePiece gp = (SFBMovingGamePiece) gamePieces.get(i);
			// The controller of the last moving piece is used; it stays null when the list holds
			// none.
			gc = gp.getGameController();
			// The plot is read for the next impulse; e.g. impulse 4 reads the speed plotted for
			// impulse 5.
			int speed = new SpeedPlot(gp.getSpeedPlot()).getSpeed(impulse + 1);
			// An empty plot gives -1; the unit then keeps its current speed.
			if (speed < 0) {
				speed = gp.getCurrentSpeed();
			}
			ships.add(new ChangeSpeedAlarm.ShipSpeed(gp.getLabel(), gp.getID(), speed));
		}
		JTable table = new JTable(new ChangeSpeedTableModel(gc, ships));
		// Sized for at least one row, so an empty table still shows some area; 3 units give 3 row
		// heights.
		table.setPreferredScrollableViewportSize(new Dimension(300, table.getRowHeight() * Math.max(ships.size(), 1)));
		add(new JLabel("Speed changes for impulse " + (impulse + 1) + ":"), BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
