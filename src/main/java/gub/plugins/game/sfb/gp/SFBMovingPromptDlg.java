/*
 * Builds the setup dialog for a moving piece by adding a speed field and a facing chooser to the
 * base prompt. On OK, the typed speed becomes the actual speed and the chosen index becomes the
 * facing, and then the base handler runs.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SFBMovingPromptDlg extends GamePiecePromptDlg {
	protected JTextField speed;
	JComboBox facing;

	public SFBMovingPromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
		super(frame, title, game, gp);

	}

	protected JComponent getAdditionalFields() {
		SFBMovingGamePiece pc = (SFBMovingGamePiece) gp;
		JPanel outerPanel = new JPanel();
		speed = new JTextField(4);
		speed.setText(pc.getCurrentSpeed() + "");
		facing = new JComboBox(new String[] {
				"A",
				"B",
				"C",
				"D",
				"E",
				"F"
		});

		outerPanel.setLayout(new BorderLayout());
		// Choices A to F map to facings 0 to 5 by index, so the current facing must be in that
		// range.
		facing.setSelectedIndex(pc.getFacing());
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		outerPanel.add(addField("Enter initial speed: ", speed));

		outerPanel.add(addField("Set initial facing: ", facing));

		return addSuperComponent(super.getAdditionalFields(), outerPanel);
	}

	public void handleOk(ActionEvent e) {
		SFBMovingGamePiece pc = (SFBMovingGamePiece) gp;

		try {
			// Text that is not an integer shows a message and returns before the facing is set or
			// the base handler runs.
			int value = Integer.valueOf(speed.getText()).intValue();
			pc.setActualSpeed(value);
		} catch (Throwable f) {
			JOptionPane.showMessageDialog(this, "Please enter a number for the initial speed");
			return;
		}

		pc.setFacing(facing.getSelectedIndex());

		super.handleOk(e);
	}
}
