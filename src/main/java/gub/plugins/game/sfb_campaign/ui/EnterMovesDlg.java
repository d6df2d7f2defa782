package gub.plugins.game.sfb_campaign.ui;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;

import pd.sgbeal.ui.UIUtils;

/**
 * Non-modal popup that allows a user to enter the moves of pieces
 *		for each pulse.
 */
public class EnterMovesDlg extends JDialog {
	
	public EnterMovesDlg(Frame owner, Vector pieces, int numOfPulses) {
		super(owner,"Enter Moves",false);
		// The dialog is modeless, so the constructor returns while the user is still working in
		// it.
		init(pieces, numOfPulses);
	}

	protected void init(Vector pieces, int numOfPulses) {		
		EnterMovesPanel panel = new EnterMovesPanel(pieces, numOfPulses);
		
		setContentPane(panel);
		pack();
		// The panel hears window events so that a frame close goes through onbtnClose.
		addWindowListener(panel);
		// closing is handled by the panel
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		UIUtils.centerDialog(this);
		
		show();
	}
	
}
