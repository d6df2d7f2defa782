/*
 * Adds the web's own fields below the generic game piece prompt fields and, on OK, checks the
 * strength and writes all three values back into the web piece before the generic handling runs.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Settings dialog for a web: its type, the impulse it was cast (the current one for a new web)
 * and its strength.
 */
public class SFBWebPromptDlg extends GamePiecePromptDlg {
	JTextField type, impulseCast, strength;

	public SFBWebPromptDlg(Frame frame, String title, GameController game, SFBWebGamePiece gp) {
		super(frame, title, game, gp);
	}

	protected JComponent getAdditionalFields() {
		SFBWebGamePiece pc = (SFBWebGamePiece) gp;
		type = new JTextField(pc.getType(), 10);
		String cast = pc.getImpulseCast();
		// A web with no recorded cast impulse, such as one just created, is offered the current
		// turn and impulse in their user text form.
		if (cast == null || cast.length() == 0)
			cast = ((SFBPlugin) game.getGamePlugin()).getCurrentTurnImpulse().toUserString();
		impulseCast = new JTextField(cast, 6);
		strength = new JTextField("" + pc.getStrength(), 4);
		JPanel panel = new JPanel(new GridLayout(3, 2));
		panel.add(new JLabel("Type of web : "));
		panel.add(type);
		panel.add(new JLabel("Impulse cast : "));
		panel.add(impulseCast);
		panel.add(new JLabel("Strength : "));
		panel.add(strength);
		return addSuperComponent(super.getAdditionalFields(), panel);
	}

	public void handleOk(ActionEvent e) {
		SFBWebGamePiece pc = (SFBWebGamePiece) gp;
		int value;
		// Strength is parsed before any setter runs, so a non-number leaves the piece untouched
		// and returns without calling super.handleOk.
		try {
			value = Integer.parseInt(strength.getText().trim());
		} catch (NumberFormatException f) {
			JOptionPane.showMessageDialog(this, "Please enter a number for the strength");
			return;
		}
		pc.setStrength(value);
		// Type and impulse cast are stored exactly as typed, without trimming.
		pc.setType(type.getText());
		pc.setImpulseCast(impulseCast.getText());
		super.handleOk(e);
	}
}
