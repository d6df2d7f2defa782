/*
 * Writes .orders files to the room folder, loads each into a Process Orders window through its
 * file chooser, and runs the orders with the window's buttons. Checks look at the pieces' new
 * places, names and board state, at the message area and at the rows left in the table. Only one
 * window is kept in the static frame: open closes any showing one before the next is raised. The
 * last test calls Order.loadOrders directly to check the line format and its error.
 */
package gub.board.orders;

import static gub.GameRoom.gc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gub.GameRoom;
import gub.GubFixture;
import gub.board.GameBoardPopupMenu;
import gub.gp.GamePiece;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.map.BoardLocation;

/** Board > Process Orders on .orders files, and the rules of the orders format. */
public class OrdersTest {
	/**
	 * The Process Orders window now in use; pressNow and messages act on it.
	 */
	static Window frame;

	@BeforeClass
	public static void start() throws Exception {
		GameRoom.open("orders");
	}

	static GamePiece piece(String label) {
		// Looks pieces up by their Label attribute and returns the first match, or null when none
		// has that label.
		List<?> found = gc.findGamePieceExistsByAttribute("Label", label, 6);
		return found.isEmpty() ? null : (GamePiece)found.get(0);
	}

	static File orders(String name, String... lines) throws Exception {
		File file = new File(GameRoom.dir, name + ".orders");
		// Files.write puts each string on its own line with the platform's line separator.
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/** Opens a new Process Orders window and loads the file into its tab. */
	static JTable open(File file) throws Exception {
		// A window left showing by an earlier test is closed first, so the lookup by title finds
		// the new one.
		if (frame != null && frame.isShowing())
			pressNow("btnClse");
		GameRoom.popup(GameBoardPopupMenu.ACTION_IMPORT_MOVES);
		frame = GubFixture.window("Process Orders");
		GameRoom.press(frame, "btnFileOpen");
		GameRoom.choose("Select orders file", file);
		GameRoom.idle();
		return GubFixture.find(frame, JTable.class, 0);
	}

	static void pressNow(String name) throws Exception {
		GameRoom.press(frame, name);
		GameRoom.idle();
	}

	static String messages() throws Exception {
		String[] text = new String[1];
		GubFixture.edt(() -> text[0] = GubFixture.find(frame, JTextArea.class, 0).getText());
		return text[0];
	}

	@Test
	public void processAllRunsEveryKindOfOrder() throws Exception {
		GamePiece alpha = GameRoom.add("General Marker", "Alpha", 1, 1);
		GameRoom.add("General Marker", "Beta", 5, 5);
		String export = GamePiece.exportString(alpha);
		// Seven lines, one of them empty, give six rows. Import lines carry Alpha's export string,
		// so Eps lands at Alpha's (1, 1) and Delta goes off board.
		JTable table = open(orders("all", "MoveTo,Alpha,0104C", "SyncPoint,Pulse,1", "Rename,Beta,Gamma", "",
				"ImportOff,Delta," + export, "ImportOn,Eps," + export, "Fly,Alpha,0909"));
		assertEquals(6, table.getRowCount());
		pressNow("processAllOrders");
		assertEquals("0104C", alpha.getFullLocation());
		// After the rename no piece is labelled Beta; the same piece is found on board as Gamma.
		assertNull(piece("Beta"));
		assertTrue(gc.isOnBoard(piece("Gamma").getID()));
		assertTrue(gc.isOffBoard(piece("Delta").getID()));
		assertEquals(new BoardLocation(1, 1), piece("Eps").getBoardLocation());
		assertTrue(messages(), messages().contains("Alpha moved to 0104C (Distance: 3)\nBeta changes name to Gamma\n"));
		// An unknown order type such as Fly is reported in the messages rather than stopping the
		// run, and every row is consumed.
		assertTrue(messages(), messages().contains("No Executor for Order Fly"));
		assertEquals(0, table.getRowCount());
	}

	@Test
	public void syncPointsSplitTheProcessing() throws Exception {
		GamePiece one = GameRoom.add("General Marker", "One", 10, 10);
		JTable table = open(orders("sync", "MoveTo,One,1011A", "SyncPoint,Impulse,1", "MoveTo,One,1012A",
				"SyncPoint,Impulse,2", "MoveTo,One,1013A"));
		// Choosing Impulse 1 drops two of the five rows without running them: three rows remain
		// and the piece stays at (10, 10).
		GameRoom.press(frame, "btnSelectSync");
		GameRoom.answer("Synch Point", "Impulse 1");
		GameRoom.idle();
		assertEquals(3, table.getRowCount());
		assertEquals(new BoardLocation(10, 10), one.getBoardLocation());

		// Processing up to the next sync point runs the move to 1012A and leaves one row, which
		// processTopOrder then runs.
		pressNow("btnProcessToSyncPt");
		assertEquals(new BoardLocation(10, 12), one.getBoardLocation());
		assertEquals(1, table.getRowCount());
		pressNow("processTopOrder");
		assertEquals(new BoardLocation(10, 13), one.getBoardLocation());
	}

	@Test
	public void distanceFilterHidesShortMoves() throws Exception {
		GameRoom.add("General Marker", "Near", 20, 20);
		GameRoom.add("General Marker", "Far", 20, 2);
		open(orders("filter", "MoveTo,Near,2022A", "MoveTo,Far,2012A"));
		// Filter index 5 hides the message for a 2-hex move but not for a 10-hex one; index 0 is
		// set back so later tests see every move.
		GubFixture.edt(() -> GubFixture.find(frame, JComboBox.class, 0).setSelectedIndex(5));
		pressNow("processAllOrders");
		assertFalse(messages(), messages().contains("Near moved"));
		assertTrue(messages(), messages().contains("Far moved to 2012A (Distance: 10)"));
		GubFixture.edt(() -> GubFixture.find(frame, JComboBox.class, 0).setSelectedIndex(0));
	}

	@Test
	public void badMovesAreReported() throws Exception {
		open(orders("bad", "MoveTo,Nobody,0101A"));
		pressNow("processAllOrders");
		assertTrue(messages(), messages().contains("Bad Move!! Unit Nobody does not exist!"));
	}

	@Test
	public void ordersFileNeedsTypeUnitAndParameter() throws Exception {
		// Spaces around fields are trimmed and empty lines skipped, and everything past the second
		// comma stays one parameter string, "a,b".
		List<?> read = Order.loadOrders(orders("read", " MoveTo , Ent , 1701D ", "", "ImportOn,Ent,a,b").getPath());
		assertEquals(2, read.size());
		Order first = (Order)read.get(0);
		assertEquals("MoveTo", first.getOrderType());
		assertEquals("Ent", first.getUnitName());
		assertEquals("1701D", first.getParameters()[0]);
		assertEquals("a,b", ((Order)read.get(1)).getParameterString());
		try {
			Order.loadOrders(orders("short", "MoveTo,Ent,0101A", "SyncPoint,Pulse").getPath());
			fail("a line without a parameter loaded");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("line 2"));
		}
	}
}
