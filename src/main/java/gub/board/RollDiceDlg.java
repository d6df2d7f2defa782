/*
 * Puts the number of rolls, dice per roll and sides per die in three bounded spinners and passes
 * them to the game plugin's rollDice when Roll is clicked or Enter presses the default button.
 * Picking a preset copies its dice and sides into the spinners, which can still be edited after
 * that. Close only hides the window so it can be shown again, and getWindowName gives the name
 * under which its bounds are saved.
 */
package gub.board;

import gub.GameController;
import gub.Util;
import gub.gd.KindOfDice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Floating window to roll dice for the room: the plugin rolls them and sends
 * "user Rolls NdS: total, total..." to the room. The kinds of dice of the game definition, if it
 * has any, are offered as presets.
 */
public class RollDiceDlg extends JDialog implements ActionListener, RestoreSavePosition {
	static final String ACTION_ROLL = "ACTION_ROLL";
	static final String ACTION_CLOSE = "ACTION_CLOSE";
	static final String ACTION_KIND = "ACTION_KIND";

	GameController gc;
	KindOfDice[] kinds;
	JComboBox kindCombo;
	/**
	 * The spinner bounds limit what the user can step to or type: rolls 1 to 100 starting at 1,
	 * dice 1 to 100 starting at 2, sides 2 to 1000 starting at 6.
	 */
	JSpinner rolls = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
	JSpinner dice = new JSpinner(new SpinnerNumberModel(2, 1, 100, 1));
	JSpinner sides = new JSpinner(new SpinnerNumberModel(6, 2, 1000, 1));

	public RollDiceDlg(JFrame frame, GameController gc) {
		super(frame, "Roll Dice", false);
		this.gc = gc;
		kinds = gc.getGamePlugin().getGameDefinition().getDiceList();

		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		// With no kinds of dice the combo is not built and kindCombo stays null; only that combo
		// sends ACTION_KIND.
		if (kinds != null && kinds.length > 0) {
			String[] names = new String[kinds.length];
			for (int i = 0; i < kinds.length; i++) {
				// Each preset is labelled like 3d6 for three six-sided dice, and combo position i
				// matches kinds[i], which setKind relies on.
				names[i] = kinds[i].getNumOfDice() + "d" + kinds[i].getNumOfSides();
			}
			kindCombo = new JComboBox(names);
			kindCombo.setActionCommand(ACTION_KIND);
			kindCombo.addActionListener(this);
			fields.add(new JLabel("Kind of dice:"));
			fields.add(kindCombo);
			// Fills the spinners from the first preset, which the combo also shows as selected at
			// first.
			setKind(0);
		}
		fields.add(new JLabel("Number of rolls:"));
		fields.add(rolls);
		fields.add(new JLabel("Number of dice:"));
		fields.add(dice);
		fields.add(new JLabel("Sides per die:"));
		fields.add(sides);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton roll = Util.makeButton("Roll", ACTION_ROLL, this);
		buttons.add(roll);
		buttons.add(Util.makeButton("Close", ACTION_CLOSE, this));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(roll);
		pack();
	}

	/**
	 * The index must be a valid position in kinds.
	 */
	void setKind(int index) {
		dice.setValue(new Integer(kinds[index].getNumOfDice()));
		sides.setValue(new Integer(kinds[index].getNumOfSides()));
	}

	public String getWindowName() {
		return "RollDice";
	}

	public void actionPerformed(ActionEvent e) {
		if (ACTION_ROLL.equals(e.getActionCommand())) {
			try {
				// Text typed into a spinner only becomes its value after commitEdit, so without
				// these calls a roll could use the value from before the edit.
				rolls.commitEdit();
				dice.commitEdit();
				sides.commitEdit();
			} catch (ParseException pe) {
				// the spinners keep their last valid values
			}
			// Passed in the order rolls, dice, sides: two rolls of 3d6 call rollDice(2, 3, 6).
			gc.getGamePlugin().rollDice(((Integer) rolls.getValue()).intValue(),
				((Integer) dice.getValue()).intValue(), ((Integer) sides.getValue()).intValue());
		} else if (ACTION_KIND.equals(e.getActionCommand())) {
			setKind(kindCombo.getSelectedIndex());
		} else if (ACTION_CLOSE.equals(e.getActionCommand())) {
			hide();
		}
	}
}
