/*
 * Opens a shared offline room as super user and drives the piece jobs: mouse drags, the piece
 * popup menu and the dialogs its items raise. Popup items are reached by building the piece's menu
 * on the event thread and clicking the item with the wanted command. Pixel offsets between hex
 * centres turn board moves into drag distances. Pieces added in one test stay on the board, so
 * each test works at its own hexes.
 */
package gub.gp;

import static gub.GameRoom.answer;
import static gub.GameRoom.board;
import static gub.GameRoom.gc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gub.GameRoom;
import gub.GubFixture;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.map.BoardLocation;

/** The piece jobs: dragging, the piece popup menu and its dialogs, as a super user offline. */
public class PieceTest {
	@BeforeClass
	public static void start() throws Exception {
		// Set before GameRoom.open, so the property is in place when the room starts.
		System.setProperty("super_user_password", "SUPER_USER_PASSWORD");
		GameRoom.open("pieces");
	}

	/** Clicks the piece popup's item with that command. */
	static void popup(GamePiece gp, String command) throws Exception {
		// Builds the piece's popup at (5, 5) on the event thread; its items can only be clicked
		// after that.
		GubFixture.edt(() -> gp.popupMenu(5, 5));
		GameRoom.click(gp.getPopupMenu(), command);
	}

	/** Drags the piece by the mouse so that its centre lands dx, dy further. */
	static void drag(GamePiece gp, int dx, int dy) throws Exception {
		// Event points are in the piece's own coordinates. The release adds dx - dx/2 to the
		// drag's dx/2, so for dx 7 the steps are 3 and then 4, which totals dx for a piece that
		// has already followed the drag.
		int x = gp.getWidth() / 2, y = gp.getHeight() / 2;
		GameRoom.mouse(gp, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_MASK, 1);
		GameRoom.mouse(gp, MouseEvent.MOUSE_DRAGGED, x + dx / 2, y + dy / 2, MouseEvent.BUTTON1_MASK, 1);
		GameRoom.mouse(gp, MouseEvent.MOUSE_RELEASED, x + dx - dx / 2, y + dy - dy / 2, MouseEvent.BUTTON1_MASK, 1);
	}

	static Point centre(GamePiece gp) {
		return new Point(gp.getX() + gp.getWidth() / 2, gp.getY() + gp.getHeight() / 2);
	}

	/**
	 * Pixel offset from one hex centre to another, used as the drag distance.
	 */
	static Point offset(BoardLocation from, BoardLocation to) {
		Point a = board.getCenterOfBoardLocation(from), b = board.getCenterOfBoardLocation(to);
		return new Point(b.x - a.x, b.y - a.y);
	}

	@Test
	public void dragSnapsToTheHexAndUndoTakesItBack() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Dragged", 4, 4);
		Point by = offset(new BoardLocation(4, 4), new BoardLocation(6, 5));
		// Releasing 4 pixels right and 3 up from hex (6, 5)'s centre still snaps the piece to that
		// hex's centre.
		drag(gp, by.x + 4, by.y - 3);
		assertEquals(new BoardLocation(6, 5), gp.getBoardLocation());
		assertEquals(board.getCenterOfBoardLocation(new BoardLocation(6, 5)), centre(gp));

		popup(gp, StandardGamePiecePopupMenu.ACTION_TAKE_BACK);
		GameRoom.idle();
		assertEquals(new BoardLocation(4, 4), gp.getBoardLocation());
		assertEquals(board.getCenterOfBoardLocation(new BoardLocation(4, 4)), centre(gp));
	}

	@Test
	public void groupedPiecesMoveTogether() throws Exception {
		GamePiece lead = GameRoom.add("General Marker", "Lead", 8, 2);
		GamePiece wing = GameRoom.add("General Marker", "Wing", 9, 2);
		// Both pieces join the group "Flight" through the prompt, so dragging the lead three rows
		// takes the wing from (9, 2) to (9, 5).
		for (GamePiece gp : new GamePiece[] { lead, wing }) {
			popup(gp, StandardGamePiecePopupMenu.ACTION_ADD_TO_GROUP);
			answer("Add Piece to Group", "Flight");
		}
		GameRoom.idle();
		assertTrue(wing.getGroups().contains("Flight"));
		Point by = offset(new BoardLocation(8, 2), new BoardLocation(8, 5));
		drag(lead, by.x, by.y);
		assertEquals(new BoardLocation(8, 5), lead.getBoardLocation());
		assertEquals(new BoardLocation(9, 5), wing.getBoardLocation());

		popup(wing, StandardGamePiecePopupMenu.ACTION_REMOVE_FROM_GROUP);
		answer("Remove From Group", "Flight");
		GameRoom.idle();
		// Once the wing has left the group, only the lead goes back to (8, 2).
		drag(lead, -by.x, -by.y);
		assertEquals(new BoardLocation(8, 2), lead.getBoardLocation());
		assertEquals(new BoardLocation(9, 5), wing.getBoardLocation());
	}

	@Test
	public void facingAndMoveToComeFromTheMoveMenu() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Turner", 12, 12);
		// CHANGE_FACING_2 turns the facing letter to C, and Move To keeps that facing at the new
		// hex.
		popup(gp, "CHANGE_FACING_2");
		GameRoom.idle();
		assertEquals("1212C", gp.getFullLocation());

		popup(gp, StandardGamePiecePopupMenu.ACTION_MOVETO);
		answer("Move To Location", "1416");
		GameRoom.idle();
		assertEquals("1416C", gp.getFullLocation());
		assertEquals(board.getCenterOfBoardLocation(new BoardLocation(14, 16)), centre(gp));

		popup(gp, StandardGamePiecePopupMenu.ACTION_MOVETO);
		// A location that cannot be read raises a message and leaves the piece where it was.
		answer("Move To Location", "nowhere");
		answer("Message", null);
		assertEquals("1416C", gp.getFullLocation());
	}

	@Test
	public void stackListShowsThePiecesOfTheHex() throws Exception {
		GamePiece one = GameRoom.add("General Marker", "Stack1", 3, 20);
		GameRoom.add("General Marker", "Stack2", 3, 20);
		popup(one, StandardGamePiecePopupMenu.ACTION_LIST_PIECES);
		Window list = GubFixture.window("Pieces in Stack");
		JTable table = GubFixture.find(list, JTable.class, 0);
		assertEquals(2, table.getRowCount());
		GubFixture.edt(list::dispose);
	}

	@Test
	public void infoRenameAndNote() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Old", 2, 9);
		popup(gp, StandardGamePiecePopupMenu.ACTION_RENAME);
		// The rename prompt is titled with the current label; a label already taken is refused
		// with a message.
		answer("Old", "New");
		GameRoom.idle();
		assertEquals("New", gp.getLabel());
		GameRoom.add("General Marker", "Taken", 2, 10);
		popup(gp, StandardGamePiecePopupMenu.ACTION_RENAME);
		answer("New", "Taken");
		answer("Message", null);
		assertEquals("New", gp.getLabel());

		popup(gp, StandardGamePiecePopupMenu.ACTION_EDIT_PIECE);
		// The editor's title uses the piece's name, not its label.
		Window editor = GubFixture.window("GamePiece Note Editor: " + gp.getName());
		GubFixture.edt(() -> GubFixture.find(editor, JTextField.class, 0).setText("a note"));
		GubFixture.click(editor, "OK");
		assertEquals("a note", gp.getNote());

		popup(gp, StandardGamePiecePopupMenu.ACTION_VIEW_INFO);
		Window info = GubFixture.window(gp.getName() + " Info");
		JTable table = GubFixture.find(info, JTable.class, 0);
		StringBuilder shown = new StringBuilder();
		// Joins every cell with '|' so that both the new label and the note can be found among the
		// info rows.
		for (int r = 0; r < table.getRowCount(); r++)
			for (int c = 0; c < table.getColumnCount(); c++)
				shown.append(table.getValueAt(r, c)).append('|');
		assertTrue(shown.toString(), shown.indexOf("New|") >= 0 && shown.indexOf("a note|") >= 0);
		GubFixture.edt(info::dispose);
	}

	@Test
	public void revealInfoAnnouncesTheHiddenAttributes() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Secret", 6, 18);
		// With no hidden attributes, Reveal Info only shows a message; hiding Note then gives the
		// dialog something to reveal.
		popup(gp, StandardGamePiecePopupMenu.ACTION_REVEAL_INFO);
		answer("Message", null);
		GubFixture.edt(() -> {
			gp.setNote("behind the moon");
			gp.getAttributeObject().addHiddenAttribute("Note");
		});
		popup(gp, StandardGamePiecePopupMenu.ACTION_REVEAL_INFO);
		Window dlg = GubFixture.window("Reveal Info for Secret");
		GubFixture.click(dlg, "Select All");
		GameRoom.press(dlg, "Reveal");
		GameRoom.idle();
		assertTrue(GameRoom.messages(), GameRoom.messages().contains("reveals the follow information about Secret:"));
		assertTrue(GameRoom.messages(), GameRoom.messages().contains("behind the moon"));
	}

	@Test
	public void exportAndImportAPiece() throws Exception {
		GamePiece source = GameRoom.add("General Marker", "Source", 14, 3);
		GubFixture.edt(() -> source.setNote("copied note"));
		// The file name carries the plugin id followed by "_piece".
		File file = new File(GameRoom.dir, "source." + gc.getGamePlugin().getPluginId() + "_piece");
		popup(source, StandardGamePiecePopupMenu.ACTION_EXPORT);
		chooseIn(GameRoom.modal(), file);
		GameRoom.idle();
		// The file holds just the piece's export string, apart from surrounding whitespace.
		assertEquals(GamePiece.exportString(source), new String(Files.readAllBytes(file.toPath())).trim());

		GamePiece target = GameRoom.add("General Marker", "Target", 15, 3);
		popup(target, StandardGamePiecePopupMenu.ACTION_IMPORT);
		chooseIn(GameRoom.modal(), file);
		GameRoom.idle();
		// Import copies the note, but the target keeps its own label and location.
		assertEquals("copied note", target.getNote());
		assertEquals("Target", target.getLabel());
		assertEquals(new BoardLocation(15, 3), target.getBoardLocation());

		// A piece of another type refuses the same file with an Import Error dialog.
		GamePiece ship = GameRoom.add("Klingon D7", "Ship", 16, 3);
		popup(ship, StandardGamePiecePopupMenu.ACTION_IMPORT);
		chooseIn(GameRoom.modal(), file);
		Dialog error = GameRoom.modal();
		assertEquals("Import Error", error.getTitle());
		assertEquals("Game Piece Type is not the same.", GubFixture.find(error, JLabel.class, 0).getText());
		GubFixture.click(error, "OK");
	}

	/**
	 * Approves the file in the chooser inside the modal dialog that the export or import action
	 * opened.
	 */
	static void chooseIn(Dialog dlg, File file) throws Exception {
		GubFixture.edt(() -> {
			javax.swing.JFileChooser chooser = GubFixture.find(dlg, javax.swing.JFileChooser.class, 0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	public void hiddenAndCoveredToggles() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Cloaked", 18, 8);
		popup(gp, StandardGamePiecePopupMenu.TOGGLE_HIDDEN);
		popup(gp, StandardGamePiecePopupMenu.TOGGLE_COVERED);
		GameRoom.idle();
		assertTrue(gp.isHidden());
		assertTrue(gp.isCovered());
		popup(gp, StandardGamePiecePopupMenu.TOGGLE_COVERED);
		GameRoom.idle();
		assertFalse(gp.isCovered());
	}

	@Test
	public void transferredPieceCanNoLongerBeMoved() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Given", 20, 8);
		popup(gp, StandardGamePiecePopupMenu.ACTION_TRANSFER_OWNERSHIP);
		// After the transfer the piece belongs to another user, so a drag by this user must be
		// refused.
		answer("Transfer Ownership to", "alice");
		GameRoom.idle();
		assertEquals("alice", gp.getOwner());
		Point by = offset(new BoardLocation(20, 8), new BoardLocation(20, 10));
		GameRoom.mouse(gp, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON1_MASK, 1);
		// The release goes through invokeLater, since the refusal shows a modal message that the
		// test thread must answer.
		javax.swing.SwingUtilities.invokeLater(() -> gp.dispatchEvent(new MouseEvent(gp, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, 5 + by.x, 5 + by.y, 1, false, MouseEvent.BUTTON1)));
		answer("Message", null);
		assertEquals(new BoardLocation(20, 8), gp.getBoardLocation());
	}
	@Test
	public void movementCodesFollowTheHexGrid() throws Exception {
		FacingGamePiece gp = (FacingGamePiece)GameRoom.add("General Marker", "Mover", 10, 10);
		java.util.List<GamePiece> moving = java.util.Collections.singletonList(gp);
		// Each code moves the piece one step from where the last left it, so every expected place
		// depends on all before it.
		int[] codes = { 1, 2, 0, 5, 3, 8, 6, 7, -1 };
		String[] expected = { "1009A", "1109B", "1108A", "1207A", "1107A", "1207C", "1206A", "1207D", "1206A" };
		for (int i = 0; i < codes.length; i++) {
			int code = codes[i];
			GubFixture.edt(() -> gub.board.GameBoard.movePieces(gc, code, moving));
			assertEquals("code " + code, expected[i], gp.getFullLocation());
		}

		GamePiece edge = GameRoom.add("General Marker", "Edge", 1, 1);
		// From 0101, code 1 would leave the board: a message is shown, and the piece stays at
		// 0101A.
		javax.swing.SwingUtilities.invokeLater(() -> gub.board.GameBoard.movePieces(gc, 1, java.util.Collections.singletonList(edge)));
		answer("Message", null);
		assertEquals("0101A", edge.getFullLocation());
	}
}
