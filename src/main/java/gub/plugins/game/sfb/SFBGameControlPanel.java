/*
 * Adds speed, launch, tractor and dice controls to the generic game control panel, plus an
 * ownership-reset button for super users. createSideButtonPanel builds the buttons and stores them
 * in fields that setEnabledActionButtons later toggles. actionPerformed lets the superclass handle
 * each event, then dispatches on the action command. The handlers work on the attribute objects
 * returned by getSelectedPieces: they check ownership and piece type, look up live pieces by ID
 * through the game controller, and act through the plugin or the piece.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.board.GameControlPanel;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SFBGameControlPanel extends GameControlPanel {
	/**
	 * Action commands given to the buttons and matched with equals in actionPerformed.
	 */
	public static final String ACTION_CHANGE_SPEED = "ACTION_CHANGE_SPEED";
	public static final String ACTION_LAUNCH = "ACTION_LAUNCH";
	public static final String ACTION_TRACTOR = "ACTION_TRACTOR";
	public static final String ROLL_1DICE = "ROLL_1DICE";
	public static final String ROLL_2DICE = "ROLL_2DICE";

	public static final String ACTION_RESET_OWNERSHIP = "ACTION_RESET_OWNERSHIP";

	/**
	 * Offers the strings "1" to "10" as the number of rolls. It stays null if the dice images fail
	 * to load, which is why actionPerformed tests it.
	 */
	JComboBox numOfDice;

	JButton changeSpeed;
	JButton tractor;
	JButton launch;
	JButton dice1;
	JButton dice2;

	public SFBGameControlPanel(GameController gc, ChatFrame frame) {
		super(gc, frame);
	}

	/**
	 * The five fields toggled here are assigned only in createSideButtonPanel, and dice1 and dice2
	 * only inside its try block. The Reset Ownership button is not stored, so it is never toggled
	 * here.
	 */
	public void setEnabledActionButtons(boolean enabled) {
		super.setEnabledActionButtons(enabled);

		changeSpeed.setEnabled(enabled);
		tractor.setEnabled(enabled);
		launch.setEnabled(enabled);

		dice1.setEnabled(enabled);
		dice2.setEnabled(enabled);
	}

	/**
	 * Creates the side button panel with the SFB actions and dice controls.
	 */
	protected JPanel createSideButtonPanel() {
		JPanel panel = super.createSideButtonPanel();

		// insertButton places each button at the given index of the panel the superclass built,
		// and also registers the mnemonic and the action command.
		changeSpeed = insertButton(panel, 3, "Chg Speed", 'S',
				ACTION_CHANGE_SPEED);
		launch = insertButton(panel, 4, "Launch", 'L', ACTION_LAUNCH);
		tractor = insertButton(panel, 5, "Tractor", 'T', ACTION_TRACTOR);

		if (GUB.isSuperUser()) {
			insertButton(panel, 6, "Reset Ownership", 'E',
					ACTION_RESET_OWNERSHIP);

		}

		// Dice
		JPanel dicePanel = new JPanel();
		dicePanel.setLayout(new BoxLayout(dicePanel, BoxLayout.X_AXIS));

		try {
			// If either image throws FileNotFoundException, the rest of the try block is skipped.
			// If the first image fails, both dice buttons and the combo box stay null. If the
			// second fails, dicePanel is never added to the panel.
			ImageIcon img = Util.loadImage("toolbar/Dice1.jpg", true);
			// Scaled to 20 by 12 pixels so the icon fits a small zero-margin button.
			img = new ImageIcon(img.getImage().getScaledInstance(
					20, 12, Image.SCALE_SMOOTH));

			JButton btn = new JButton(img);
			btn.setMargin(new Insets(0, 0, 0, 0));
			btn.setActionCommand(ROLL_1DICE);
			btn.addActionListener(this);
			btn.setFocusable(false);
			dicePanel.add(btn);
			dice1 = btn;

			img = Util.loadImage("toolbar/Dice.jpg", true);
			img = new ImageIcon(img.getImage().getScaledInstance(
					20, 12, Image.SCALE_SMOOTH));

			btn = new JButton(img);
			btn.setMargin(new Insets(0, 0, 0, 0));
			btn.setActionCommand(ROLL_2DICE);
			btn.addActionListener(this);
			btn.setFocusable(false);
			dicePanel.add(btn);
			dice2 = btn;

			// Element i holds the string i + 1, so the list runs from "1" to "10" and parses back
			// to the roll count.
			Vector numOfRolls = new Vector();
			for (int i = 0; i < 10; i++) {
				numOfRolls.addElement("" + (i + 1));
			}
			numOfDice = new JComboBox(numOfRolls);
			numOfDice.setFocusable(false);
			dicePanel.add(numOfDice);
			panel.add(dicePanel);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return panel;
	}

	public void actionPerformed(ActionEvent ae) {
		// Commands matching none of the branches below are left to the superclass alone.
		super.actionPerformed(ae);

		// Roll Dice
		if (ae.getActionCommand().equals(ROLL_1DICE) ||
			ae.getActionCommand().equals(ROLL_2DICE)) {

			// Number of dice per roll, with six sides each. For example, the two-dice button with
			// "3" selected calls rollDice(3, 2, 6).
			int num = 1;

			if (ae.getActionCommand().equals(ROLL_2DICE))
				num = 2;

			if (numOfDice != null) {
				int numOfRolls = Integer.valueOf((String)numOfDice.getSelectedItem()).intValue();
				gc.getGamePlugin().rollDice(numOfRolls, num, 6);
			}
		}
		// Change speed.
		else if (ae.getActionCommand().equals(ACTION_CHANGE_SPEED)) {
			// Get selected pieces
			Vector pieces = getSelectedPieces();
			if (pieces == null || pieces.size() == 0) {
				return;
			}

			// Every piece is checked before any speed changes, so one remote piece or one piece
			// without speed cancels the whole action.
			for (int i = 0; i < pieces.size(); i++) {
				GamePieceAttributes attribs = (GamePieceAttributes) pieces
						.elementAt(i);
				if (!attribs.isLocal()) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but only the owner of \""
											+ attribs.getLabel()
											+ "\" can change the speed of this piece. Change Speed cancelled.");
					return;
				}
				if (!(attribs instanceof SFBMovingGamePieceAttributes)) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but you can not set the speed for piece \""
											+ attribs.getLabel()
											+ "\" since it has no speed. Change Speed cancelled.");
					return;
				}
			}
			String currentSpeed = "";
			// The dialog is pre-filled only when exactly one piece is selected. With several
			// pieces it starts empty.
			if (pieces.size() == 1) {
				SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes) pieces
						.elementAt(0);
				currentSpeed = "" + attribs.getActualSpeed();
			}

			String value = (String) JOptionPane.showInputDialog(tab,
					"Enter new Speed:", "Speed",
					JOptionPane.WARNING_MESSAGE, null, null, currentSpeed);

			if (value != null) {
				// The entry is parsed once and the same value is given to every selected piece.
				Integer speed = new Integer(value);
				for (int i = 0; i < pieces.size(); i++) {
					SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes) pieces
							.elementAt(i);
					attribs.setActualSpeed(speed);
				}
			}
		} else if (ae.getActionCommand().equals(ACTION_RESET_OWNERSHIP)) {
			// Get selected pieces
			Vector pieces = getSelectedPieces();
			if (pieces == null || pieces.size() == 0) {
				return;
			}
			for (int i = 0; i < pieces.size(); i++) {
				GamePieceAttributes attribs = (GamePieceAttributes) pieces.elementAt(i);
				// Sets the owner to the string "nobody" on every selected piece, with no ownership
				// check.
				attribs.setOwner("nobody");
			}
		} else if (ae.getActionCommand().equals(ACTION_TRACTOR)) {
			// Get selected pieces
			Vector pieces = getSelectedPieces();
			if (pieces == null || pieces.size() == 0) {
				return;
			}

			// Index 0 attaches a tractor and index 1 releases one. Closing the dialog returns a
			// negative value, which ends the action before any piece is touched.
			String tractorRelease[] = {"Attach Tractor","Release Tractor"};
			int result = JOptionPane.showOptionDialog(
					tab,
					"Select Action: ",
					"Tractor/Release Selection",
					-1,
					JOptionPane.WARNING_MESSAGE,
					null,
					tractorRelease,
					tractorRelease[0]);
			if (result < 0)
				return;


			// Checks and actions alternate piece by piece. Pieces earlier in the selection are
			// already tractored or released when a later piece fails a check.
			for (int i = 0; i < pieces.size(); i++) {
				GamePieceAttributes attribs = (GamePieceAttributes) pieces
						.elementAt(i);
				if (!attribs.isLocal()) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but only the owner of \""
											+ attribs.getLabel()
											+ "\" can change the speed of this piece. Change Speed cancelled.");
					return;
				}
				if (!(attribs instanceof SFBShipGamePieceAttributes)) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but you can not tractor from a piece \""
											+ attribs.getLabel()
											+ "\" that has no tractor. Tractor cancelled.");
					return;
				}

				// The attributes only carry the ID, so the live ship piece is fetched from the
				// controller before the plugin acts on it.
				SFBShipGamePiece gp = (SFBShipGamePiece) gc.getGamePiece(attribs.getID());
				if (gp == null) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but the piece \""
											+ attribs.getLabel()
											+ "\" no longer exists. Tractor cancelled.");
					return;
				}

				if (result == 0)
					((SFBPlugin) gc.getGamePlugin()).tractor(Util.getFirstFrame(this), gp);
				else
					((SFBPlugin) gc.getGamePlugin()).releaseTractor(Util.getFirstFrame(this), gp);
			}
			// Launch
		} else if (ae.getActionCommand().equals(ACTION_LAUNCH)) {
			// Get selected pieces
			Vector pieces = getSelectedPieces();
			if (pieces == null || pieces.size() == 0) {
				return;
			}

			try {
				// The board's parent component stays locked for the whole launch. The finally
				// block unlocks it on every return path.
				gc.getGameBoard().lockParentComp();

				int numOfShuttles = 0;
				int numOfNonShuttles = 0;
				for (int i = 0; i < pieces.size(); i++) {
					GamePieceAttributes attribs = (GamePieceAttributes) pieces
							.elementAt(i);
					if (!attribs.isLocal()) {
						JOptionPane
								.showMessageDialog(
										tab,
										"Sorry but only the owner of \""
												+ attribs.getLabel()
												+ "\" can launch from this piece. Launch cancelled.");
						return;
					}
					if (attribs instanceof SFBShuttleGamePieceAttributes) {
						// numOfShuttles == i holds only while every earlier piece was a scatter
						// pack, so scatter packs are counted only in an unbroken leading run. For
						// [SP, SP, ship] the counts are 2 and 1, which is the mixed case. For
						// [ship, SP] both pieces count as non-shuttles. Other shuttle missions
						// also count as non-shuttles.
						if (numOfShuttles == i
								&& "Scatter Pack"
										.equals(((SFBShuttleGamePieceAttributes) attribs)
												.getMission())) {
							numOfShuttles++;
						} else {
							numOfNonShuttles++;
						}
					} else if (attribs instanceof SFBShipGamePieceAttributes){
						numOfNonShuttles++;
					} else {
						JOptionPane
								.showMessageDialog(
										tab,
										"Sorry but you can not launch from \""
												+ attribs.getLabel()
												+ "\" since it is not a ship. Launch cancelled.");
						return;
					}
				}

				// Scatter packs and other pieces can not be launched together
				if (numOfShuttles > 0 && numOfNonShuttles > 0) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but not all pieces are of the same type. Some are ships and some are shuttles. Launch cancelled.");
					return;
				}

				// Blossom each selected scatter pack in turn
				if (numOfShuttles > 0) {
					// Each scatter pack blossoms in selection order. A false result from blossomSP
					// stops the loop, and the method returns either way, skipping the ship path.
					for (int i = 0; i < pieces.size(); i++) {
						SFBShuttleGamePieceAttributes attribs = (SFBShuttleGamePieceAttributes) pieces
								.elementAt(i);
						SFBShuttleGamePiece gp = (SFBShuttleGamePiece) gc
								.getGamePiece(attribs.getID());
						if (gp == null) {
							JOptionPane
									.showMessageDialog(
											tab,
											"Sorry but the piece \""
													+ attribs.getLabel()
													+ "\" no longer exists. Launch cancelled.");
							return;
						}
						if (!gp.blossomSP()) { // user canceled
							break;
						}
					}
					return;
				}

				// User is launching from a ship or ships. You can do multiple
				// ships but they must all launch from the same type.
				Vector types = new Vector();
				boolean first = true;
				for (int i = 0; i < pieces.size(); i++) {
					SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes) pieces
							.elementAt(i);
					SFBMovingGamePiece gp = (SFBMovingGamePiece) gc
							.getGamePiece(attribs.getID());
					if (gp == null) {
						JOptionPane
								.showMessageDialog(
										tab,
										"Sorry but the piece \""
												+ attribs.getLabel()
												+ "\" no longer exists. Launch cancelled.");
						return;
					}
					String expendables[] = gp.getKindOfExpendables();
					// The warning alone does not skip the piece. An empty list empties the
					// intersection, so the launch ends at the no-common-types message.
					if (expendables.length == 0) {
						JOptionPane
								.showMessageDialog(
										tab,
										"Sorry but the piece \""
												+ gp.getLabel()
												+ "\" has nothing to launch piece will be skipped.");
					}
					if (first) {
						// Add all
						first = false;
						for (int j = 0; j < expendables.length; j++)
							types.addElement(expendables[j]);
					} else {
						// Remove every one that is not in this ships types
						for (int j = 0; j < types.size(); j++) {
							int k = 0;
							// Linear search for types[j] in this piece's list. k reaches
							// expendables.length only when there is no match.
							for (k = 0; k < expendables.length
									&& !expendables[k].equals(types
											.elementAt(j)); k++) {
								// no-op
							}
							if (k >= expendables.length) {
								// does not match
								types.removeElementAt(j);
								// Removing an element shifts the later ones down one place, so j
								// steps back so the element now at j is not skipped.
								j--;
							}
						}
					}
				}
				String selectedType = null;
				// With no common type the launch ends. With exactly one it is used without asking.
				// Otherwise the user picks one, and the returned index selects from the copied
				// array.
				if (types.size() == 0) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but there are no common expendable types between the selected pieces. Launch cancelled.");
					return;
				} else if (types.size() == 1) { // only 1 choice don't ask just
												// do it.
					selectedType = (String) types.elementAt(0);
				} else {
					String expendables[] = new String[types.size()];
					types.copyInto(expendables);
					int result = JOptionPane.showOptionDialog(tab,
							"Select Type to Launch: ", "Type Selection", -1,
							JOptionPane.WARNING_MESSAGE, null, expendables,
							expendables[0]);
					if (result < 0)
						return;
					selectedType = expendables[result];
				}
				// Now launch these all at once using the selected type....
				for (int i = 0; i < pieces.size(); i++) {
					SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes) pieces
							.elementAt(i);
					SFBMovingGamePiece gp = (SFBMovingGamePiece) gc
							.getGamePiece(attribs.getID());
					if (gp == null) {
						JOptionPane
								.showMessageDialog(
										tab,
										"Sorry but the piece \""
												+ attribs.getLabel()
												+ "\" no longer exists. Launch cancelled.");
						return;
					}
					if (!gp.promptForLaunchExpendables(selectedType)) {
						return;
					}
				}
			} finally {
				gc.getGameBoard().unlockParentComp();
			}
		}
	}
}
