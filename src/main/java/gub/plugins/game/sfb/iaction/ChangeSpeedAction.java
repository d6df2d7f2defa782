/*
 * Builds the change speed order from the player's moving units: getUnits picks them, getUI shows
 * them in a ChangeSpeedPanel, validate refuses an empty pick and save writes one line per unit.
 * Every method recomputes the units from the controller, so each call follows the board as it is
 * at that moment.
 */
package gub.plugins.game.sfb.iaction;

import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.ui.ChangeSpeedPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Announces the speed changes that the speed plots of the player's units give for the next
 * impulse (segment 6A4.02).
 */
public class ChangeSpeedAction extends ImpulseAction {
	static final long serialVersionUID = -8120645177310939474L;

	/** Ids of the units that change speed; empty means all own units whose plot changes. */
	List pieceIds;

	public ChangeSpeedAction(List pieceIds) {
		this.pieceIds = pieceIds;
	}

	/** The current impulse, 1-based. */
	protected int getImpulse(SFBGameBoardController gc) {
		return ((SFBGameBoard) gc.getGameBoard()).getCurrentImpulse() + 1;
	}

	protected List getUnits(SFBGameBoardController gc) {
		List units = new ArrayList();
		// Listed ids are used as given: ids that do not resolve to a moving piece are dropped, and
		// the speed plot is not checked here.
		if (pieceIds.size() > 0) {
			for (int i = 0; i < pieceIds.size(); i++) {
				GamePiece gp = gc.getGamePiece((String) pieceIds.get(i));
				if (gp instanceof SFBMovingGamePiece) {
					units.add(gp);
				}
			}
			return units;
		}
		// With no ids, own pieces are kept only when they are moving pieces whose changesSpeed
		// holds for the impulse from getImpulse.
		Vector pieces = gc.getMyGamePieces(false);
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.elementAt(i) instanceof SFBMovingGamePiece
				&& ((SFBMovingGamePiece) pieces.elementAt(i)).changesSpeed(getImpulse(gc))) {
				units.add(pieces.elementAt(i));
			}
		}
		return units;
	}

	public JComponent getUI(SFBGameBoardController gc) {
		return new ChangeSpeedPanel(getUnits(gc), getImpulse(gc));
	}

	public boolean validate(SFBGameBoardController gc, JComponent comp) {
		if (getUnits(gc).size() == 0) {
			JOptionPane.showMessageDialog(comp, "None of your units has a speed change plotted for impulse " + (getImpulse(gc) + 1) + ".",
				"Change Speed", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public String save(SFBGameBoardController gc, JComponent comp) {
		StringBuffer buf = new StringBuffer();
		List units = getUnits(gc);
		for (int i = 0; i < units.size(); i++) {
			SFBMovingGamePiece gp = (SFBMovingGamePiece) units.get(i);
			// Reads the unit's plot at the impulse after getImpulse; a negative speed writes no
			// line for that unit.
			int speed = new SpeedPlot(gp.getSpeedPlot()).getSpeed(getImpulse(gc) + 1);
			if (speed < 0) {
				continue;
			}
			// A unit labelled X going from 10 to 12 gives "X changes speed from 10 to 12" followed
			// by a newline.
			buf.append(gp.getLabel()).append(" changes speed from ").append(gp.getCurrentSpeed()).append(" to ").append(speed).append("\n");
		}
		return buf.toString();
	}
}
