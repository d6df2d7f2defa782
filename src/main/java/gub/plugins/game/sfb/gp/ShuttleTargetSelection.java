package gub.plugins.game.sfb.gp;

import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

/**
 * One bay row of the shuttle launch dialog: what is launched from which bay, under what name, on
 * what mission, facing, speed and target.
 */
public class ShuttleTargetSelection {
	ShuttleBoxAssignment bay;
	/**
	 * False until ticked in the Launch column; only ticked rows are returned by the dialog.
	 */
	boolean launch;
	String name;
	String mission;
	String facing = "A";
	/**
	 * Default launch speed 6 and facing A until edited.
	 */
	int speed = 6;
	GamePieceListInfo target;
	String specialInstructions = "";

	ShuttleTargetSelection(ShuttleBoxAssignment bay, String name) {
		this.bay = bay;
		this.name = name;
		// Starts from the mission set on the bay.
		mission = bay.getMission();
	}

	/** The shuttle or fighter type in the bay. */
	public String getType() {
		return bay.getKind();
	}

	public int getBayNum() {
		return bay.getBayNum();
	}

	public String getName() {
		return name;
	}

	public String getMission() {
		return mission;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public int getNumFacing() {
		return FacingGamePieceAttributes.getFacingFromString(facing);
	}

	public int getSpeed() {
		return speed;
	}

	public GamePieceListInfo getTarget() {
		return target;
	}
}
