/*
 * Plays one turn offline through the game window, one step per test, from Start Turn through
 * impulse alarms, the impulse chart, movement, a speed change, a side slip and the activity and
 * fire decisions. NAME_ASCENDING makes the s1 to s7 methods run in that order, and each one
 * continues from the impulse and ship state the previous left in the shared statics k1, board and
 * bar. Helpers wrap the common moves: input and answer fill and close dialogs, next presses the
 * impulse bar's ">" and waits, and move hands a keypad command to the game panel for a chosen
 * unit. Messages logged by the game are checked through assertSaid.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gub.GubFixture;
import gub.board.alarm.AlarmTableModel;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.iaction.ChangeSpeedAction;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One turn played offline, in order: Start Turn, an impulse alarm, the impulse chart, movement
 * per impulse, a speed change alarm with its activity, a side slip, and the activity and fire
 * decisions. A single player decides alone, so each decision is revealed at once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SfbTurnTest {
	/**
	 * K1 is the only ship that acts; K2 sits on the board as the target named in the fire decision
	 * of s7.
	 */
	static SFBShipGamePiece k1;
	static SFBGameBoard board;
	static SFBImpulsePanel bar;

	@BeforeClass
	public static void start() throws Exception {
		SfbGame.open();
		k1 = (SFBShipGamePiece)SfbPiecesTest.ok(SfbPiecesTest.add(0, "Klingon D7", "0505", "Ship", "K1"), "K1");
		SfbPiecesTest.ok(SfbPiecesTest.add(0, "Romulan KR", "0510", "Ship", "K2"), "K2");
		board = (SFBGameBoard)SfbGame.gc.getGameBoard();
		// The board's action bar is the impulse panel whose ">" button advances the impulse.
		bar = (SFBImpulsePanel)board.getActionBar();
	}

	/** Waits for the dialog, types the text into its field and presses OK. */
	static void input(String title, String text) throws Exception {
		Window w = GubFixture.window(title);
		// Only the dialog's first text field is set, and it is set on the event thread before OK
		// is pressed.
		GubFixture.edt(() -> GubFixture.find(w, JTextField.class, 0).setText(text));
		answer(w, "OK");
	}

	static void answer(Window w, String button) throws Exception {
		// Waits for the dialog to close after the press, so the next step never sees a dialog
		// still open.
		SfbGame.press(w, button);
		SfbGame.closed(w);
	}

	/** The ">" button of the impulse bar. */
	static void next() throws Exception {
		SfbGame.press(bar, ">");
		SfbGame.idle();
	}

	static String impulse() {
		// Gives turn and impulse as a user string, such as "1.4" for turn 1, impulse 4.
		return board.getCurrentTurnImpulse().toUserString();
	}

	static void assertSaid(String text) throws Exception {
		assertTrue(SfbGame.messages(), SfbGame.messages().contains(text));
	}

	/** Selects the unit and gives the keypad move (1 ahead, 3 slip left) to the game panel. */
	static void move(GamePiece gp, String command) throws Exception {
		GubFixture.edt(() -> {
			// The game panel's command carries no unit, so the unit is first made the board's
			// current piece, in the same event-thread task.
			board.setCurrentGamePiece(gp);
			SfbGame.gc.getGamePanel().actionPerformed(new ActionEvent(board, 0, command));
		});
	}

	@Test
	public void s1StartTurnRevealsEwDoublingAndInitialSpeeds() throws Exception {
		SfbGame.popup(k1, "Change EW Status...");
		// EW is given as "2/1", and Start Turn later reports it as "EW: K1 2/1".
		input("EW Status", "2/1");
		// as a submitted EAF leaves them
		k1.hideEWStatus();
		k1.setDoublingStatus("Impulse Doubled");
		k1.hideDoublingStatus();
		SfbGame.popup(k1, "Change Speed Plot...");
		Window plot = GubFixture.window("Change Speed");
		JTable chart = GubFixture.find(plot, JTable.class, 0);
		GubFixture.edt(() -> {
			for (int[] cell : new int[][] { { 0, 8 }, { 7, 12 } }) {
				// Columns run by 32 minus speed, so speed 8 is column 24 and 12 is column 20; rows
				// are zero based, so row 0 is impulse 1 and row 7 impulse 8. The plot
				// "1-7=8,8-32=12" confirms that a click on row 7 starts speed 12 at impulse 8
				// while impulses 1 to 7 keep 8.
				Rectangle r = chart.getCellRect(cell[0], 32 - cell[1], true);
				// A single click two pixels inside the cell, so it cannot land on a neighbouring
				// cell.
				chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
			}
		});
		answer(plot, "OK");
		assertEquals("1-7=8,8-32=12", k1.getSpeedPlot());

		SfbGame.menu("ACTION_START_TURN");
		// Start Turn asks for confirmation; only after OK are EW, doubling and initial speed
		// revealed.
		answer(GubFixture.window("Confirm Action"), "OK");
		assertSaid("EW: K1 2/1");
		assertSaid("Doubling: K1 Impulse Doubled");
		assertSaid("Initial speed: K1 8");
		assertEquals(8, k1.getCurrentSpeed());
		// After Start Turn the EW attribute must no longer be hidden.
		assertFalse(k1.getAttributeObject().isHiddenAttribute("ew_status"));
	}

	/** Adds an impulse alarm through the Alarm List's Add. */
	static void addAlarm(Window list, int impulse, String text) throws Exception {
		// Add first opens a chooser of alarm kinds, where the entry starting "Impulse" is picked.
		SfbGame.press(list, "Add");
		Window kind = GubFixture.window("Type of Alarms");
		GubFixture.edt(() -> {
			JComboBox box = GubFixture.find(kind, JComboBox.class, 0);
			for (int i = 0; i < box.getItemCount(); i++)
				if (box.getItemAt(i).toString().startsWith("Impulse"))
					box.setSelectedIndex(i);
		});
		answer(kind, "OK");
		Window alarm = GubFixture.window("Impulse Alarm");
		GubFixture.edt(() -> {
			// The second combo box takes the impulse number and the first text field the alarm
			// text. Worked: impulse 2 of turn 1 appears in the list as "Waiting for Impulse 1.2".
			GubFixture.findAll(alarm, JComboBox.class).get(1).setSelectedItem(impulse);
			GubFixture.find(alarm, JTextField.class, 0).setText(text);
		});
		answer(alarm, "OK");
	}

	/** Deletes the row through the Alarm List's Delete; returns what the event thread threw. */
	static Throwable delete(JTable alarms, int row) throws Exception {
		// A one-element array lets the handler lambda store what was thrown; the default handler
		// catches exceptions that escape the event thread during the delete.
		Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		GubFixture.edt(() -> alarms.setRowSelectionInterval(row, row));
		SfbGame.press(alarms.getTopLevelAncestor(), "Delete");
		answer(GubFixture.window("Delete Alarm"), "OK");
		// The wait comes before the old handler is restored, so exceptions from work the delete
		// queued are still caught.
		SfbGame.idle();
		Thread.setDefaultUncaughtExceptionHandler(before);
		return thrown[0];
	}

	@Test
	public void s2ImpulseAlarmGoesOffAtItsImpulse() throws Exception {
		SfbGame.menu("ACTION_ALARM_LIST");
		Window list = GubFixture.window("Alarm List");
		addAlarm(list, 3, "Check shields");
		addAlarm(list, 2, "Launch drones");
		JTable alarms = GubFixture.find(list, JTable.class, 0);
		GubFixture.edt(() -> {
			// Three rows: the speed change alarm from s1's plot, then the two added here in the
			// order they were added.
			assertEquals("the speed change alarm and these two", 3, alarms.getRowCount());
			assertEquals("Waiting for Impulse 1.2", alarms.getValueAt(2, 3).toString());
		});
		AlarmTableModel model = (AlarmTableModel)alarms.getModel();
		// Deleting row 1, "Check shields", must throw nothing and must leave "Launch drones" at
		// row 1, still one of the two alarms its controller holds.
		assertNull(delete(alarms, 1));
		GubFixture.edt(() -> {
			assertEquals("only the selected alarm goes", 2, alarms.getRowCount());
			assertEquals("Waiting for Impulse 1.2", alarms.getValueAt(1, 3).toString());
			List<?> registered = model.getAlarm(1).getAlarmController().getRegisteredAlarms();
			assertTrue(registered.size() == 2 && registered.contains(model.getAlarm(1)));
		});
		// A third alarm is added and then the last row, index 2, is deleted, checking that
		// removing the final row also throws nothing.
		addAlarm(list, 5, "Arm");
		assertNull("the last row", delete(alarms, 2));
		GubFixture.edt(() -> assertEquals(2, alarms.getRowCount()));
		answer(list, "Close");

		// The first press starts impulse 1, the second reaches 1.2, where the "Launch drones"
		// alarm shows its message.
		next();
		assertEquals("the first > starts impulse 1", "1.1", impulse());
		next();
		assertEquals("1.2", impulse());
		Window message = GubFixture.window("Message");
		assertEquals("Alarm: Launch drones", GubFixture.find(message, JLabel.class, 0).getText());
		answer(message, "OK");
	}

	@Test
	public void s3ImpulseChartShowsTheSpeedsThatMove() throws Exception {
		next();
		next();
		assertEquals("1.4", impulse());
		// The label at index 1 on the impulse bar shows the current impulse.
		assertEquals(" Imp : 1.4 ", GubFixture.findAll(bar, JLabel.class).get(1).getText());
		// Speed 8 maps to column 24 (32 − 8) in both charts, and impulse 1.4 is row 3, since rows
		// are zero based.
		int[] speed8 = { 32 - 8 };
		assertArrayEquals(speed8, GubFixture.find(bar, SpeedChartTable.class, 0).getSelectedColumns());
		ImpulseChartTable chart = GubFixture.find(SfbGame.frame, ImpulseChartTable.class, 0);
		assertArrayEquals(new int[] { 3 }, chart.getSelectedRows());
		assertArrayEquals(speed8, chart.getSelectedColumns());
	}

	@Test
	public void s4UnitsMoveInTheImpulsesOfTheirSpeed() throws Exception {
		// At 1.4 speed 8 must move, so ">" with K1 unmoved raises a "Next Impulse" warning naming
		// K1; "No" stays at 1.4 so the move can be made.
		next();
		Window unmoved = GubFixture.window("Next Impulse");
		assertTrue(GubFixture.findAll(unmoved, JLabel.class).get(1).getText().contains("K1"));
		answer(unmoved, "No");
		assertEquals("1.4", impulse());
		// Moving one hex ahead takes K1 from 0505 to 0504A.
		move(k1, "ACTION_MOVE_1");
		assertSaid("K1 has moved to 0504A");
		next();
		assertEquals("1.5", impulse());
		// Once the unit has moved, pressing ">" raises no warning, so the dialog lookup returns
		// null.
		assertNull(SfbGame.dialog("Next Impulse", 5));
	}

	@Test
	public void s5SpeedChangeAlarmQueuesTheSpeedChangeActivity() throws Exception {
		// Two presses reach 1.7, the impulse before the change plotted for impulse 8, where a
		// message lists K1 with its speed of 8 and the new speed of 12.
		next();
		next();
		assertEquals("the impulse before the plotted change", "1.7", impulse());
		Window alarm = GubFixture.window("Message");
		JTable ships = GubFixture.find(alarm, JTable.class, 0);
		assertEquals("K1 8 12", ships.getValueAt(0, 0) + " " + ships.getValueAt(0, 1) + " " + ships.getValueAt(0, 2));
		answer(alarm, "OK");

		SfbGame.press(bar, "Activity");
		ActivityDecisionDlg activity = (ActivityDecisionDlg)GubFixture.window("Activity Decision");
		SfbGame.idle();
		// The queued activity comes from the alarm: segment 6A4.02 and a ChangeSpeedAction.
		assertEquals("6A4.02", activity.getActivitySegment());
		assertTrue(activity.getImpulseAction() instanceof ChangeSpeedAction);
		SfbGame.press(activity, "Execute");
		answer(GubFixture.window("Confirm Ordere"), "OK");
		assertSaid("nobody: 6A4.02 Speed change\nK1 changes speed from 8 to 12");
		assertSaid("Activity takes place in segment 6A4.02 Speed change.");

		// The speed itself is then set by hand through the popup, and the log must report it.
		SfbGame.popup(k1, "Change Speed...");
		input("Speed", "12");
		assertSaid("K1 changed speed to 12");
	}

	@Test
	public void s6ASideSlipIsAnnounced() throws Exception {
		next();
		assertEquals("1.8", impulse());
		// Command 3 side-slips K1 from 0504A to 0403A.
		move(k1, "ACTION_MOVE_3");
		assertSaid("K1 has side-slipped to 0403A");
		// The slip counts as this impulse's move, so ">" advances to 1.9 without the unmoved
		// warning.
		next();
		assertEquals("a slip is the move of the impulse", "1.9", impulse());
	}

	@Test
	public void s7ActivityAndFireDecisionsAreRevealedAtOnceOffline() throws Exception {
		SfbGame.press(bar, "Activity");
		Window activity = GubFixture.window("Activity Decision");
		SfbGame.idle();
		GubFixture.edt(() -> {
			List<JComboBox> boxes = GubFixture.findAll(activity, JComboBox.class);
			// The last combo box holds the quick choices; choosing "Fire Weapons" gives the
			// decision segment 6D1.02.
			JComboBox quick = boxes.get(boxes.size() - 1);
			for (int i = 0; i < quick.getItemCount(); i++)
				if ("Fire Weapons".equals(quick.getItemAt(i).toString()))
					quick.setSelectedIndex(i);
			GubFixture.find(activity, JTextArea.class, 0).setText("K1 fires");
		});
		SfbGame.press(activity, "Execute");
		answer(GubFixture.window("Confirm Ordere"), "OK");
		assertSaid("nobody: 6D1.02");
		assertSaid("Activity takes place in segment 6D1.02");

		// Offline the single player's fire decision is announced at once, so no "Waiting for Fire
		// Decisions" dialog appears afterwards.
		Window fire = GubFixture.window("Simultaneous Decision");
		GubFixture.edt(() -> GubFixture.find(fire, JTextArea.class, 0).setText("K1: disruptors A, B at K2"));
		answer(fire, "Announce");
		assertSaid("nobody:\nK1: disruptors A, B at K2");
		assertNull(SfbGame.dialog("Waiting for Fire Decisions", 1));
	}
}
