/*
 * All tests share one game room opened once in start() and reached through the static gc, so
 * entries and notes left by one test stay for the next. Each test therefore reads the current row
 * count or tab instead of assuming an empty log. Save and load go through gc.saveGame and
 * gc.loadGame to check that the log and notes survive a saved game.
 */
package gub.board;

import static gub.GameRoom.answer;
import static gub.GameRoom.gc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.GameRoom;
import gub.GubFixture;
import gub.board.eventlog.EventLog;
import gub.board.notes.NotesPanel;
import gub.event.LogEntryEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Log and Notes tabs of a game room: entries, notes tabs, and both kept in a saved game. */
public class LogAndNotesTest {
	@BeforeClass
	public static void start() throws Exception {
		GameRoom.open("log");
	}

	@Test
	public void eventLogEntriesAreEditedDisplayedAndRemoved() throws Exception {
		// The row count is taken as a baseline because another test may already have added
		// entries.
		JTable table = GubFixture.find(gc.getPersonalLog(), JTable.class, 0);
		int rows = table.getRowCount();
		GubFixture.click(gc.getPersonalLog(), "Add");
		assertEquals(rows + 1, table.getRowCount());
		GubFixture.edt(() -> {
			assertTrue(table.isCellEditable(rows, 1));
			// A two-line text must make the row twice the table's default height, checked below.
			table.setValueAt("ships sighted\nat 1701", rows, 1);
			table.setRowSelectionInterval(rows, rows);
		});
		assertEquals("ships sighted\nat 1701", gc.getGameBoard().getEventLog().getEvent(rows));
		assertEquals(2 * table.getRowHeight(), table.getRowHeight(rows));
		GubFixture.click(gc.getPersonalLog(), "Display");
		// Display must echo the entry into the room's messages after " :".
		assertTrue(GameRoom.messages(), GameRoom.messages().contains(" :ships sighted\nat 1701"));

		// The game is saved while the new row exists, so loading it after Remove must bring that
		// row back: rows, then rows + 1.
		String saved = gc.saveGame();
		GubFixture.click(gc.getPersonalLog(), "Remove");
		assertEquals(rows, table.getRowCount());
		GubFixture.edt(() -> gc.loadGame(saved));
		assertEquals(rows + 1, GubFixture.find(gc.getPersonalLog(), JTable.class, 0).getRowCount());
	}

	@Test
	public void anEntryFromAnotherPlayerKeepsItsHeightWhenARowAboveIsRemoved() throws Exception {
		JTable table = GubFixture.find(gc.getPersonalLog(), JTable.class, 0);
		GubFixture.click(gc.getPersonalLog(), "Add");
		int above = table.getRowCount() - 1;
		Thread.sleep(5);
		// An entry with the plugin's lock event key and three lines arrives as a LOG_ADD event, as
		// from another player, and must get 3 × the default row height.
		EventLog.Entry entry = new EventLog.Entry(gc.getGamePlugin().getLockEventKey(), "Key", "one\ntwo\nthree", true);
		GubFixture.edt(() -> gc.processMessage(new LogEntryEvent(entry, LogEntryEvent.LOG_ADD, null, entry)));
		assertEquals(3 * table.getRowHeight(), table.getRowHeight(above + 1));

		Thread.sleep(5);
		GubFixture.click(gc.getPersonalLog(), "Add");
		// Removing the row above shifts the three-line entry up to index above; it must keep 3 ×
		// height there, while the row added after it keeps the default height.
		GubFixture.edt(() -> table.setRowSelectionInterval(above, above));
		GubFixture.click(gc.getPersonalLog(), "Remove");
		assertEquals("one\ntwo\nthree", gc.getGameBoard().getEventLog().getEvent(above));
		assertEquals(3 * table.getRowHeight(), table.getRowHeight(above));
		assertEquals(table.getRowHeight(), table.getRowHeight(above + 1));
	}

	@Test
	public void notesTabsAreAddedRenamedAndKept() throws Exception {
		NotesPanel notes = gc.getPersonalNotes();
		JTabbedPane tabs = GubFixture.find(notes, JTabbedPane.class, 0);
		GameRoom.press(notes, "Add");
		// answer fills the "Input" dialog opened by Add with the tab name.
		answer("Input", "Plans");
		GameRoom.idle();
		assertEquals("Plans", tabs.getTitleAt(tabs.getSelectedIndex()));
		GubFixture.edt(() -> GubFixture.find(notes, JTextArea.class, tabs.getSelectedIndex()).setText("attack at dawn"));

		GameRoom.press(notes, "Add");
		// A second tab named "Plans" brings a "Message" dialog, which is dismissed, so no tab is
		// added and "Plans" stays selected for the rename to "Orders".
		answer("Input", "Plans");
		answer("Message", null);
		GameRoom.press(notes, "Rename");
		answer("Input", "Orders");
		GameRoom.idle();
		assertEquals("Orders", tabs.getTitleAt(tabs.getSelectedIndex()));
		GubFixture.edt(() -> tabs.setSelectedIndex(0));
		// Rename with tab 0 selected brings a "Message" dialog instead of an input, and it is
		// dismissed.
		GameRoom.press(notes, "Rename");
		answer("Message", null);

		String saved = gc.saveGame();
		// Clearing before the load makes the kept notes come only from the saved game: one note,
		// "Orders", still holding its text.
		GubFixture.edt(() -> notes.clearSubDocuments());
		GubFixture.edt(() -> gc.loadGame(saved));
		GameBoardAttributes.Note[] kept = notes.getSubDocuments();
		assertEquals(1, kept.length);
		assertEquals("Orders", kept[0].getKey());
		assertEquals("attack at dawn", kept[0].getNote());
	}
}
