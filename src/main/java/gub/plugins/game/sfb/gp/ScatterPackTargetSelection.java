/*
 * Holds one released drone's choices: the table model of ScatterPackBlossomDlg writes name, facing
 * and target straight into these package fields, and callers read them through the getters once
 * the dialog has closed.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

/**
 * One drone of a blossoming scatter pack: its name, facing and target.
 */
public class ScatterPackTargetSelection {
	ExpendableTypeDef def;
	String name;
	String facing = "A";
	GamePieceListInfo target;

	ScatterPackTargetSelection(ExpendableTypeDef def, String name) {
		this.def = def;
		this.name = name;
	}

	public ExpendableTypeDef getExpendableTypeDef() {
		return def;
	}

	public String getName() {
		return name;
	}

	public int getNumFacing() {
		return FacingGamePieceAttributes.getFacingFromString(facing);
	}

	public GamePieceListInfo getTarget() {
		return target;
	}
}
