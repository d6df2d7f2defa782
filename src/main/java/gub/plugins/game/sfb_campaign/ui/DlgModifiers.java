package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;

import java.awt.Frame;

import pd.sgbeal.ui.UIUtils;

/**
 * Popup that lets the game master set the visibility modifiers of terrain and of single hexes.
 */
public class DlgModifiers extends DlgModifiersVisibility {
	public DlgModifiers(Frame owner, GameController gc) {
		super(owner,"Modifiers","Visibility Modifiers");

		addModUI(new TerrainModifierPanel(gc));
		addModUI(new HexVisibilityModifierPanel(gc));

		// Packed after both panels are added, so the dialog fits them; centering needs that final
		// size.
		pack();

		UIUtils.centerDialog(this);

		// modal, so this returns once the dialog is closed
		show();
	}
}
