/*
 * Sets up range trackers and range alarms through their dialogs in a shared offline room, then
 * moves pieces so that the alarms fire. Moves are posted to the event queue, because a firing
 * alarm shows a modal message that the test thread must find and click. Alarms added by one test
 * stay registered for the tests that follow, so each test uses its own, distant pieces. The last
 * test checks the comparison codes of RangeAlarmCriteria directly, without any window.
 */
package gub.board.alarm;

import static gub.GameRoom.answer;
import static gub.GameRoom.board;
import static gub.GameRoom.gc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gub.GameRoom;
import gub.GubFixture;
import gub.board.GameBoardPopupMenu;
import gub.gp.GamePiece;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.ui.JTextComboPanel;

/** Range trackers and range alarms, set up through their dialogs and fired by moves. */
public class AlarmTest {
	@BeforeClass
	public static void start() throws Exception {
		GameRoom.open("alarms");
	}

	/**
	 * Selects by toString. With several matches the last one wins, and with none the selection
	 * stays as it was.
	 */
	static void pick(JComboBox box, String text) {
		for (int i = 0; i < box.getItemCount(); i++)
			if (text.equals(box.getItemAt(i).toString()))
				box.setSelectedIndex(i);
	}

	/** Moves the piece as Move To does, later, since a firing alarm shows a modal message. */
	static void move(GamePiece gp, String location) throws Exception {
		// invokeLater returns at once, leaving the test thread free to answer the modal message
		// the move may raise; the Runnable cannot throw checked exceptions, so they are wrapped.
		SwingUtilities.invokeLater(() -> {
			try {
				gp.setBoardLocationString(location, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Adds a range alarm through Alarm List > Add; returns the alarm list window. */
	static Window addAlarm(String from, String to, int compare, String value, String message, boolean repeating)
			throws Exception {
		GameRoom.popup(GameBoardPopupMenu.ACTION_ALARM_LIST);
		Window list = GubFixture.window("Alarm List");
		GameRoom.press(list, "Add");
		// The type prompt is answered with null, and the Range Alarm editor opens next.
		answer("Type of Alarms", null);
		Window edit = GubFixture.window("Range Alarm");
		GubFixture.edt(() -> {
			// Combo boxes 0 and 1 pick the two units by label; combo 2 takes the comparison by
			// index.
			pick((JComboBox)GubFixture.findAll(edit, JComboBox.class).get(0), from);
			pick((JComboBox)GubFixture.findAll(edit, JComboBox.class).get(1), to);
			GubFixture.findAll(edit, JComboBox.class).get(2).setSelectedIndex(compare);
			// The value and message fields are told apart by their component names, not their
			// order.
			for (JTextField field : GubFixture.findAll(edit, JTextField.class)) {
				if ("value1".equals(field.getName()))
					field.setText(value);
				if ("message".equals(field.getName()))
					field.setText(message);
			}
			GubFixture.find(edit, JCheckBox.class, 0).setSelected(repeating);
		});
		GameRoom.press(edit, "OK");
		GameRoom.idle();
		return list;
	}

	/**
	 * Joins the text of every label in the dialog with no separator, giving for example "Alarm: in
	 * range!".
	 */
	static String alarmText(Dialog message) {
		StringBuilder text = new StringBuilder();
		for (JLabel label : GubFixture.findAll(message, JLabel.class))
			if (label.getText() != null)
				text.append(label.getText());
		return text.toString();
	}

	@Test
	public void rangeTrackerFollowsPiecesAndPositions() throws Exception {
		GamePiece ship = GameRoom.add("General Marker", "Tracked", 2, 2);
		GameRoom.popup(GameBoardPopupMenu.ACTION_RANGE_TRACKER);
		Window dlg = GubFixture.window("Range Tracker - #SFB_alarms");
		GameRoom.press(dlg, "Add");
		Window add = GubFixture.window("Add Entry");
		GubFixture.edt(() -> {
			// The entry goes from the unit Tracked to a fixed position: check box 1 switches the
			// second end, and panel 1 takes "0207".
			pick(GubFixture.find(add, JComboBox.class, 0), "Tracked");
			GubFixture.find(add, JCheckBox.class, 1).doClick();
			GubFixture.find(add, JTextComboPanel.class, 1).setText("0207");
		});
		GubFixture.click(add, "OK");
		GameRoom.idle();
		JTable table = GubFixture.find(dlg, JTable.class, 0);
		assertEquals("Tracked", table.getValueAt(table.getRowCount() - 1, 0));
		// From 0202 to 0207 the range is 5, and after the move to 0205 it is 2, read from the last
		// row without a wait, so the tracker updates during the move.
		assertEquals("5", table.getValueAt(table.getRowCount() - 1, 2));
		GubFixture.edt(() -> ship.setBoardLocationString("0205", true));
		assertEquals("2", table.getValueAt(table.getRowCount() - 1, 2));
		assertEquals(1, board.getRangeTrackers("Dialog").size());
	}

	@Test
	public void rangeAlarmFiresOnceWhenAPieceComesClose() throws Exception {
		GamePiece hunter = GameRoom.add("General Marker", "Hunter", 10, 10);
		GameRoom.add("General Marker", "Prey", 10, 20);
		// Comparison 2 with value 3: with Prey at 1020, Hunter stays quiet at 1015 (range 5) and
		// fires at 1017 (range 3).
		Window list = addAlarm("Hunter", "Prey", 2, "3", "in range!", false);
		assertEquals(1, GubFixture.find(list, JTable.class, 0).getRowCount());

		move(hunter, "1015");
		GameRoom.idle();
		assertEquals(new pd.pfranz.map.BoardLocation(10, 15), hunter.getBoardLocation());
		move(hunter, "1017");
		Dialog message = GameRoom.modal();
		assertEquals("Alarm: in range!", alarmText(message));
		GubFixture.click(message, "OK");
		// The alarm is not repeating, so range 2 at 1018 raises no second message, and no modal
		// dialog may be left showing.
		move(hunter, "1018");
		GameRoom.idle();
		assertEquals(new pd.pfranz.map.BoardLocation(10, 18), hunter.getBoardLocation());
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && w instanceof Dialog && ((Dialog)w).isModal());
	}

	@Test
	public void repeatingAlarmAsksUntilDeclined() throws Exception {
		GamePiece a = GameRoom.add("General Marker", "Closer", 30, 1);
		GameRoom.add("General Marker", "Target", 30, 10);
		addAlarm("Closer", "Target", 2, "3", "closing in", true);
		GameRoom.idle();
		move(a, "3007");
		// A repeating alarm asks Yes or No; Yes keeps it for the move to 3008, and No there stops
		// it, so going back to 3007 shows nothing.
		Dialog ask = GameRoom.modal();
		assertTrue(alarmText(ask), alarmText(ask).contains("closing in"));
		GubFixture.click(ask, "Yes");
		move(a, "3008");
		GubFixture.click(GameRoom.modal(), "No");
		move(a, "3007");
		GameRoom.idle();
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && w instanceof Dialog && ((Dialog)w).isModal());
	}

	@Test
	public void alarmEditorRefusesOneUnitAndNoMessage() throws Exception {
		GameRoom.add("General Marker", "Lonely", 40, 1);
		// Both ends are Lonely, so OK raises a message and the editor stays open for the changes
		// below.
		addAlarm("Lonely", "Lonely", 0, "1", "x", false);
		answer("Message", null);
		Window edit = GubFixture.window("Range Alarm");
		GubFixture.edt(() -> {
			JComboBox to = GubFixture.findAll(edit, JComboBox.class).get(1);
			// Walking down from the end leaves the lowest-index item other than Lonely selected.
			for (int i = to.getItemCount() - 1; i >= 0; i--)
				if (!"Lonely".equals(to.getItemAt(i).toString()))
					to.setSelectedIndex(i);
			for (JTextField field : GubFixture.findAll(edit, JTextField.class))
				if ("message".equals(field.getName()))
					field.setText("");
		});
		// Counts the registered alarms before OK so that the refused editor, with its empty
		// message, is shown to add none.
		List<?> before = gc.getAlarmController().getRegisteredAlarms();
		int count = before.size();
		GameRoom.press(edit, "OK");
		answer("Message", null);
		GameRoom.press(edit, "Cancel");
		GameRoom.idle();
		assertEquals(count, gc.getAlarmController().getRegisteredAlarms().size());
	}

	@Test
	public void comparisonsOfTheCriteria() {
		// Codes as the criteria take them: 16 is strictly between the bounds (2 and 5 fail), 24 is
		// outside or on them, 3 is at most the first bound, and 9 is not equal to it.
		short between = 16, notBetween = 24, atMost = 3, notEqual = 9;
		RangeAlarmCriteria c = new RangeAlarmCriteria(2, 5, between);
		assertFalse(c.compareValue(2));
		assertTrue(c.compareValue(3));
		assertFalse(c.compareValue(5));
		c.setCompareTpye(notBetween);
		assertTrue(c.compareValue(5));
		assertFalse(c.compareValue(4));
		c.setCompareTpye(atMost);
		assertTrue(c.compareValue(2));
		assertFalse(c.compareValue(3));
		c.setCompareTpye(notEqual);
		assertTrue(c.compareValue(1));
		assertFalse(c.compareValue(2));
		// The pair (-4, -1) is not kept as given: getRange1 returns -1.
		assertEquals(-1, new RangeAlarmCriteria(-4, -1, between).getRange1());
	}
}
