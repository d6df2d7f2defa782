/*
 * Opens one shared offline SFB room before all tests and drives each board popup action through
 * the live Swing components. It answers the prompts and dialogs each action raises, then checks
 * the board, the pieces or the written files. Every test works on the same room, so pieces and
 * string pairs left by one test stay for the next, and counts are taken relative to a value read
 * beforehand. Component changes run on the event thread through GubFixture.edt, and GameRoom.idle
 * is called between an action and the asserts on its effects.
 */
package gub.board;

import static gub.GameRoom.answer;
import static gub.GameRoom.board;
import static gub.GameRoom.gc;
import static gub.GameRoom.piece;
import static gub.GameRoom.popup;
import static gub.GameRoom.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gub.GamePieceList;
import gub.GameRoom;
import gub.GubFixture;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.util.StreamUtil;

/** The board popup menu's jobs in an SFB room, offline. */
public class BoardPopupTest {
	@BeforeClass
	public static void start() throws Exception {
		// The room name "popup" comes back in window titles such as "Mini Map - #SFB_popup" and
		// "Piece List/Game Control - #SFB_popup".
		GameRoom.open("popup");
	}

	/** Picks the definition in the selector's tab, then gives the prompt a label. */
	static void select(int tab, String definition, String prompt, String label) throws Exception {
		// The selector is looked up by title, so an earlier popup action must already have opened
		// it.
		Window sel = GubFixture.window("Piece Selection Dialog");
		GubFixture.edt(() -> {
			GubFixture.find(sel, JTabbedPane.class, 0).setSelectedIndex(tab);
			// Each tab holds its own piece list, so the list index used is the same as the tab
			// index.
			GamePieceList list = GubFixture.find(sel, GamePieceList.class, tab);
			// Matches on toString: with several matches the last one stays selected, and with none
			// the selection is left as it was.
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (definition.equals(list.getModel().getElementAt(i).toString()))
					list.setSelectedIndex(i);
		});
		// Ok raises a prompt for the new piece's label, which is answered before waiting.
		press(sel, "Ok");
		answer(prompt, label);
		GameRoom.idle();
	}

	@Test
	public void massiveAddMakesNumberedUnitsOfTheBreakdown() throws Exception {
		popup(GameBoardPopupMenu.ACTION_MASSIVE_ADD_PIECE);
		Window dlg = GubFixture.window("Massive Add");
		GubFixture.edt(() -> {
			JTable table = GubFixture.find(dlg, JTable.class, 0);
			// Cancels any open cell edit first, so a pending editor cannot write its value over
			// the model values set below.
			if (table.isEditing())
				table.getCellEditor().cancelCellEditing();
			// Row 0 gets a count of 2, a location of 2020 and "Terrain" twice; the pieces come out
			// as Terrain-1 and Terrain-2 at (20, 20).
			table.getModel().setValueAt("2", 0, 0);
			table.getModel().setValueAt("2020", 0, 1);
			table.getModel().setValueAt("Terrain", 0, 2);
			table.getModel().setValueAt("Terrain", 0, 3);
		});
		press(dlg, "OK");
		GameRoom.idle();
		assertEquals(new BoardLocation(20, 20), piece("Terrain/Terrain-1").getBoardLocation());
		assertEquals(new BoardLocation(20, 20), piece("Terrain/Terrain-2").getBoardLocation());
	}

	@Test
	public void addPieceHereStartsAtTheHexUnderThePopup() throws Exception {
		// The popup is raised at the pixel centre of hex (12, 9), and the selector's first field
		// then shows that hex as "1209".
		Point center = board.getCenterOfBoardLocation(new BoardLocation(12, 9));
		popup(GameBoardPopupMenu.ACTION_ADD_PIECE_HERE, center.x, center.y);
		Window sel = GubFixture.window("Piece Selection Dialog");
		assertEquals("1209", GubFixture.find(sel, JTextField.class, 0).getText());
		select(1, "General Marker", "Required Field", "Here");
		assertEquals(new BoardLocation(12, 9), piece("Here").getBoardLocation());
	}

	@Test
	public void cellSizeZoomsTheBoardAndItsPieces() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Zoom", 3, 3);
		popup(GameBoardPopupMenu.ACTION_CHANGE_CELL_SIZE);
		// At cell size 20 the marker is 40 pixels wide and still centred on hex (3, 3), so pieces
		// are rescaled and moved with the board.
		answer("Cell Size", "20");
		GameRoom.idle();
		assertEquals(20, board.getCellSize());
		assertEquals(40, gp.getWidth());
		assertEquals(board.getCenterOfBoardLocation(new BoardLocation(3, 3)),
				new Point(gp.getX() + gp.getWidth() / 2, gp.getY() + gp.getHeight() / 2));

		popup(GameBoardPopupMenu.ACTION_CHANGE_CELL_SIZE);
		// 101 is refused with a message, and the cell size stays at 20.
		answer("Cell Size", "101");
		answer("Message", null);
		assertEquals(20, board.getCellSize());
	}

	@Test
	public void boardSizeTakesRowsAndColumns() throws Exception {
		popup(GameBoardPopupMenu.ACTION_CHANGE_BOARD_SIZE);
		Window dlg = GubFixture.window("Board Size");
		GubFixture.edt(() -> {
			// Spinner 0 gets 35 and spinner 1 gets 44, and the board size comes back as (44, 35),
			// so spinner 0 sets the second coordinate.
			GubFixture.find(dlg, JSpinner.class, 0).setValue(35);
			GubFixture.find(dlg, JSpinner.class, 1).setValue(44);
		});
		GubFixture.click(dlg, "OK");
		GameRoom.idle();
		assertEquals(new BoardLocation(44, 35), board.getBoardSize());
		// The board's preferred width must follow the map's new pixel width after the resize.
		assertEquals(board.getMap().getBoardSize().x, board.getPreferredSize().width);
	}

	@Test
	public void colourMenusPaintTheBoardLinesAndText() throws Exception {
		Color[] picked = new Color[3];
		String[] menus = { GameBoardPopupMenu.ACTION_BOARD_COLOR_POPUP, GameBoardPopupMenu.ACTION_LINE_COLOR_POPUP,
				GameBoardPopupMenu.ACTION_TEXT_COLOR_POPUP };
		// Each colour submenu is found by its action command. Its item i + 2 is clicked, and that
		// item's background is the colour the board should take.
		for (int i = 0; i < 3; i++) {
			JMenu menu = (JMenu)MenuUtil.findActionItem(board.getPopupMenu(), menus[i]);
			// A fresh variable in each pass, since the lambda below can only capture an
			// effectively final value.
			int item = i + 2;
			picked[i] = menu.getItem(item).getBackground();
			GubFixture.edt(() -> menu.getItem(item).doClick());
		}
		assertEquals(picked[0], board.getBoardColor());
		assertEquals(picked[1], board.getMapLineColor());
		assertEquals(picked[2], board.getMapTextColor());
		popup(GameBoardPopupMenu.ACTION_REFRESH);
		GameRoom.idle();
	}

	@Test
	public void showLabelsToggles() throws Exception {
		boolean before = board.getShowMapLabels();
		popup(GameBoardPopupMenu.TOGGLE_SHOW_LABELS);
		GameRoom.idle();
		assertEquals(!before, board.getShowMapLabels());
	}

	@Test
	public void floatingWindowsMoveTheBoardLogAndNotesOutAndBack() throws Exception {
		// The first round of toggles turns floating on for the board, the log and the notes, which
		// takes the board out of the main frame; the same toggles again bring it back.
		for (String toggle : Arrays.asList(GameBoardPopupMenu.TOGGLE_BOARD_FLOATING,
				GameBoardPopupMenu.TOGGLE_LOG_FLOATING, GameBoardPopupMenu.TOGGLE_NOTES_FLOATING)) {
			popup(toggle);
			GameRoom.idle();
		}
		assertTrue(board.isBoardFloating() && board.isLogFloating() && board.isNoteFloating());
		assertFalse(GameRoom.frame == javax.swing.SwingUtilities.getWindowAncestor(board));
		for (String toggle : Arrays.asList(GameBoardPopupMenu.TOGGLE_BOARD_FLOATING,
				GameBoardPopupMenu.TOGGLE_LOG_FLOATING, GameBoardPopupMenu.TOGGLE_NOTES_FLOATING)) {
			popup(toggle);
			GameRoom.idle();
		}
		assertFalse(board.isBoardFloating() || board.isLogFloating() || board.isNoteFloating());
		assertEquals(GameRoom.frame, javax.swing.SwingUtilities.getWindowAncestor(board));
	}

	@Test
	public void lineOfSightStringStartsAtThePopup() throws Exception {
		// Counting from the size before lets string pairs left by earlier tests stay.
		int before = board.getStringEndPairs().size();
		popup(GameBoardPopupMenu.ACTION_LOS_STRING, 200, 150);
		GameRoom.idle();
		assertEquals(before + 1, board.getStringEndPairs().size());
		// The new pair is appended at index before, and its first end is centred on the popup
		// point (200, 150).
		StringEndPair pair = (StringEndPair)board.getStringEndPairs().get(before);
		StringEnd end = pair.getStringEnds()[0];
		assertEquals(new Point(200, 150), new Point(end.getX() + end.getWidth() / 2, end.getY() + end.getHeight() / 2));
	}

	@Test
	public void toolBarLineOfSightStartsAtTheViewCentre() throws Exception {
		int before = board.getStringEndPairs().size();
		// The toolbar button is found by action command among all buttons. It has no popup point,
		// so its end lands at the view's centre, checked to within one pixel for the halving.
		GubFixture.edt(() -> {
			for (AbstractButton b : GubFixture.findAll(board.getFloatingToolbar(), AbstractButton.class))
				if (GameBoardPopupMenu.ACTION_TOOLBAR_LOS_STRING.equals(b.getActionCommand()))
					b.doClick();
		});
		assertEquals(before + 1, board.getStringEndPairs().size());
		StringEnd end = ((StringEndPair)board.getStringEndPairs().get(before)).getStringEnds()[0];
		Rectangle view = board.getViewPortRect();
		assertEquals(view.x + view.width / 2, end.getX() + end.getWidth() / 2, 1);
		assertEquals(view.y + view.height / 2, end.getY() + end.getHeight() / 2, 1);
	}

	@Test
	public void rollDiceAnnouncesTheTotals() throws Exception {
		popup(GameBoardPopupMenu.ACTION_ROLL_DICE);
		Window dlg = GubFixture.window("Roll Dice");
		GubFixture.click(dlg, "Roll");
		// (?s) lets the dots cross line breaks, so the " Rolls NdM: total" line may sit anywhere
		// in the message log.
		assertTrue(GameRoom.messages(), GameRoom.messages().matches("(?s).* Rolls \\d+d\\d+: \\d+.*"));
		GubFixture.click(dlg, "Close");
	}

	@Test
	public void miniMapShowsThePieces() throws Exception {
		GameRoom.add("General Marker", "Mini", 7, 7);
		popup(GameBoardPopupMenu.ACTION_MINI_MAP);
		Window dlg = GubFixture.window("Mini Map - #SFB_popup");
		MiniMapPanel panel = GubFixture.find(dlg, MiniMapPanel.class, 0);
		// Paints the panel off screen into an image of its own size, then reads the pixel at hex
		// (7, 7)'s centre on the mini map's own grid.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		GubFixture.edt(() -> panel.paint(image.getGraphics()));
		Point at = panel.getMap().getCenterOfBoardLocation(new BoardLocation(7, 7));
		assertEquals(Color.blue.getRGB(), image.getRGB(at.x, at.y));
		GubFixture.edt(() -> dlg.dispose());
	}
	@Test
	public void pieceListShowsAndMovesThePieces() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Listed", 15, 15);
		popup(GameBoardPopupMenu.ACTION_LIST_OF_PIECES);
		Window list = GubFixture.window("Piece List/Game Control - #SFB_popup");
		JTable onBoard = GubFixture.find(list, JTable.class, 0);
		// A one-element array lets the lambda hand the found row back to the test thread.
		int[] row = { -1 };
		GubFixture.edt(() -> {
			for (int i = 0; i < onBoard.getRowCount(); i++)
				if ("Listed".equals(onBoard.getValueAt(i, 0)))
					row[0] = i;
			onBoard.setRowSelectionInterval(row[0], row[0]);
		});
		assertTrue(row[0] >= 0);
		GubFixture.edt(() -> {
			// ACTION_MOVE_1 acts on the selected row's piece: it goes from 1515 to 1514A, and
			// column 2 of the list shows "1514" without a reopen.
			for (AbstractButton b : GubFixture.findAll(list, AbstractButton.class))
				if ("ACTION_MOVE_1".equals(b.getActionCommand()))
					b.doClick();
		});
		assertEquals("1514A", gp.getFullLocation());
		assertEquals("1514", onBoard.getValueAt(row[0], 2));
	}

	@Test
	public void removeUnitDiscardsTheClickedPiece() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Gone", 9, 9);
		// A single click selects the piece, and the remove action works on the selection once the
		// Move to Discard prompt is answered.
		GameRoom.mouse(gp, MouseEvent.MOUSE_CLICKED, 5, 5, 0, 1);
		assertTrue(board.getSelectedGamePieces().contains(gp));
		popup(GameBoardPopupMenu.ACTION_REMOVE_UNIT);
		answer("Move to Discard", null);
		GameRoom.idle();
		assertTrue(gc.isDiscarded(gp.getID()));
		assertFalse(gp.isShowing());
	}

	@Test
	public void rotateStackBringsTheBottomPieceToTheFront() throws Exception {
		GamePiece first = GameRoom.add("General Marker", "Bottom", 11, 4);
		GamePiece second = GameRoom.add("General Marker", "Top", 11, 4);
		// Selecting the top piece picks the stack at (11, 4). A lower Swing z-order index paints
		// in front, so after the rotation the former bottom piece is in front, with depth 0.
		GameRoom.mouse(second, MouseEvent.MOUSE_CLICKED, 5, 5, 0, 1);
		int before = board.getComponentZOrder(first);
		popup(GameBoardPopupMenu.ACTION_ROTATE_STACK);
		GameRoom.idle();
		assertTrue(board.getComponentZOrder(first) < board.getComponentZOrder(second));
		assertEquals(0, first.getDepth());
		assertTrue(before > board.getComponentZOrder(first));
	}

	@Test
	public void centreBoardHereAndOnTheDot() throws Exception {
		BoardLocation size = board.getBoardSize();
		// A hex in the middle of the board keeps the view clear of the edges, which would stop the
		// scroll from centring it exactly.
		Point far = board.getCenterOfBoardLocation(new BoardLocation(size.x / 2, size.y / 2));
		popup(GameBoardPopupMenu.ACTION_CENTER_BOARD, far.x, far.y);
		GameRoom.idle();
		Rectangle view = board.getViewPortRect();
		assertEquals(far.x, view.x + view.width / 2, 1);
		assertEquals(far.y, view.y + view.height / 2, 1);

		BoardLocation near = new BoardLocation(size.x / 2 + 1, size.y / 2 - 1);
		Point dot = board.getCenterOfBoardLocation(near);
		// A double click on the board puts down the dot that Center Board on Dot scrolls to; a
		// tolerance of 2 allows for rounding at both steps.
		GameRoom.mouse(board, MouseEvent.MOUSE_CLICKED, dot.x, dot.y, 0, 2);
		popup(GameBoardPopupMenu.ACTION_CENTER_BOARD_ON_DOT);
		GameRoom.idle();
		view = board.getViewPortRect();
		assertEquals(dot.x, view.x + view.width / 2, 2);
		assertEquals(dot.y, view.y + view.height / 2, 2);
	}

	@Test
	public void exportPositionsAndUnitsWriteOrdersFiles() throws Exception {
		GamePiece gp = GameRoom.add("General Marker", "Exported", 17, 1);
		File moves = new File(GameRoom.dir, "moves.orders");
		popup(GameBoardPopupMenu.ACTION_EXPORT_POSITIONS);
		answer("Export Moves for Which", "On Board Only");
		// Only "moves" is chosen, yet moves.orders is read, so the export adds the .orders
		// extension.
		GameRoom.choose("Select orders file", new File(GameRoom.dir, "moves"));
		GameRoom.idle();
		List<String> lines = Files.readAllLines(moves.toPath());
		assertTrue(lines.toString(), lines.contains("MoveTo,Exported,1701A"));

		File units = new File(GameRoom.dir, "units.orders");
		popup(GameBoardPopupMenu.ACTION_EXPORT_UNITS);
		answer("Export Which Units", "All - Mine Only");
		GameRoom.choose("Select orders file", units);
		GameRoom.idle();
		String line = null;
		// Keeps the last ImportOn line for the label. Cutting 18 characters, the length of
		// "ImportOn,Exported,", leaves the streamed attribute object.
		for (String l : Files.readAllLines(units.toPath()))
			if (l.startsWith("ImportOn,Exported,"))
				line = l;
		GamePieceAttributes attrs = (GamePieceAttributes)StreamUtil.streamStringToObject(line.substring(18));
		assertEquals(gp.getID(), attrs.getID());
		assertEquals(new BoardLocation(17, 1), attrs.getBoardLocation());
	}
}
