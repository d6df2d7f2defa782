package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;

import java.awt.Frame;

import pd.sgbeal.ui.UIUtils;

/**
 * Popup that allows a user to adjust visibility modifiers
 *	in a game.
 */
public class DlgVisibility extends DlgModifiersVisibility {
	public DlgVisibility(Frame owner, GameController gc) {
		super(owner,"Visibility","Visibility");
		
		initVisibility(gc);
	}
	
	/**
	 * Adds the type panel before the ship panel, so the type tab comes first; packing only after
	 * both are added sizes the dialog to fit them.
	 */
	protected void initVisibility(GameController gc) {
		addModUI(new ShipTypeVisibilityPanel(gc));
		addModUI(new ShipVisibilityPanel(gc));

		pack();
		
		UIUtils.centerDialog(this);
		
		// Shown from inside the constructor, so every UI part must exist before this call.
		show();
	}


}
