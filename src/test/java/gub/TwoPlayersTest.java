/*
 * Alice, the program in this JVM, and bob, a Peer child process, share one SFB room on a local IRC
 * server. Tests drive alice's UI directly and reach bob by writing one BeanShell line to his stdin
 * and reading one "= " or "! " answer back. The peer process, its pipes and alice's game
 * controller are static and set once in setUp, so every test runs in the same room and pieces left
 * by earlier tests stay on the board. Changes cross the network, so checks on bob's side poll
 * through bobSees.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.gp.GamePiece;

import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.ui.MenuUtil;

/**
 * Two players in one SFB game room through ngircd (started here from stubs/ircd on a free port):
 * "alice" is the program in this JVM; "bob" is a whole second client in a child JVM (Peer), which
 * runs the BeanShell lines it is sent. Alice opens the room with New Game, bob joins it from the
 * launcher; each test checks that what is done on one board reaches the other.
 */
public class TwoPlayersTest {
	static final String ROOM = "#SFB_t1";
	/**
	 * The child JVM running Peer; it stays alive for the whole class and is shut down in tearDown.
	 */
	static Process peer;
	/**
	 * Bob's stdin, with autoflush on, so each println reaches him at once.
	 */
	static PrintStream toBob;
	/**
	 * Bob's stdout, read by answer.
	 */
	static BufferedReader fromBob;
	/**
	 * Alice's controller for the room, taken right after the room window appears, so it belongs to
	 * this room.
	 */
	static GameController game;

	@BeforeClass
	public static void setUp() throws Exception {
		startWithBob(GubFixture.folder());
		GameRoom.newGame("SFB", "t1");
		GubFixture.window(ROOM);
		game = GUB.getGUB().getUI().getCurrentGameController();
		bobJoins(ROOM, game);
	}

	/**
	 * Starts ngircd, bob's client (Peer) and this program in that folder, and logs alice in Online;
	 * bob has answered that he is ready.
	 */
	static void startWithBob(File dir) throws Exception {
		// The port is stored in ChatTest before the server starts and is passed to bob as his
		// chat-port argument.
		ChatTest.port = ChatTest.freePort();
		ChatTest.startServer();
		// Bob's JVM uses the same java, plugin folder and class path as this test: the surefire
		// class path when set, else java.class.path. His stderr goes to a temp file, so it needs
		// no reading.
		peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dgub.test.plugins=" + System.getProperty("gub.test.plugins", "target/plugins"), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				Peer.class.getName(), "" + ChatTest.port, "bob").redirectError(File.createTempFile("peer", ".err")).start();
		toBob = new PrintStream(peer.getOutputStream(), true, "UTF-8");
		fromBob = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
		GubFixture.start(dir);
		Properties props = GUB.getGUB().getProperties();
		props.setProperty("server1", "irc,Local,127.0.0.1:" + ChatTest.port);
		props.setProperty("download_server", "http://127.0.0.1:" + ChatTest.freePort());
		GUB.getGUB().setProperties(props);
		GubFixture.window("Login Dialog");
		ChatTest.online();
		// Peer prints "= ready" only after his Online login, so this blocks, up to answer's 60 s,
		// until bob is online.
		assertEquals("ready", answer());
	}

	/** Bob joins the room with the launcher's Join Room...; in his client, frame is its window and gc its game. */
	static void bobJoins(String room, GameController game) throws Exception {
		// Plain lines run on bob's event thread; "~" lines run on his main thread, so the waiting
		// helpers can wait while his dialog is up.
		bob("ChatTest.press(ChatTest.launcher(), \"Join Room...\")");
		bob("~ChatTest.answer(\"Join Room\", \"" + room + "\")");
		// frame and gc become variables in bob's interpreter and are used by later lines.
		bob("~frame = GubFixture.window(\"" + room + "\")");
		bob("gc = GUB.getGUB().getUI().getCurrentGameController()");
		// Bob counts as joined once alice's room shows two nicks.
		ChatTest.waitFor("bob in the room", () -> game.getGamePanel().getNumOfNicks() == 2);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Closing bob's stdin ends Peer's read loop, after which it exits; if it has not exited
		// within 10 s, it is destroyed.
		toBob.close();
		if (!peer.waitFor(10, java.util.concurrent.TimeUnit.SECONDS))
			peer.destroy();
		ChatTest.ircd.destroy();
	}

	@Test
	public void gameRoomOpensForBoth() throws Exception {
		assertTrue(GubFixture.window(ROOM) instanceof GameJFrame);
		// Bob answers with his window class, plugin id and nick count, joined by spaces.
		assertEquals("gub.GameJFrame SFB 2", bob("w = GubFixture.window(\"" + ROOM
				+ "\"); w.getClass().getName() + \" \" + gc.getGamePlugin().getPluginId() + \" \" + gc.getGamePanel().getNumOfNicks()"));
		// Alice created the room and plays; bob joined and only watches.
		assertEquals("Player", game.getGameBoard().getCurrentMode());
		assertEquals("Observer", bob("gc.getGameBoard().getCurrentMode()"));
	}

	@Test
	public void pieceAddedMovedTurnedAndRemovedFollowsOnTheOtherBoard() throws Exception {
		GamePiece p = addPiece("D7a", "0505");
		// The BeanShell expression gives pile, label, location and facing, or null while bob lacks
		// the piece. The hex "0505" typed at Add Piece reads back as "5,5".
		String piece = "p = gc.getGamePiece(\"" + p.getID() + "\"); p == null ? null : gc.getPiecePile(p.getID()) + \" \""
				+ " + p.getLabel() + \" \" + p.getAttribute(\"boardLocation\") + \" \" + p.getFacing()";
		bobSees(piece, "2 D7a 5,5 0");
		act(p.getMenu(), "ACTION_MOVETO");
		ChatTest.answer("Move To Location", "0708");
		bobSees(piece, "2 D7a 7,8 0");
		act(p.getMenu(), "CHANGE_FACING_2");
		bobSees(piece, "2 D7a 7,8 2");
		act(p.getMenu(), "ACTION_REMOVE");
		ChatTest.press(GubFixture.window("Move to Discard"), "Yes");
		// Once discarded, the piece is in pile 1 instead of 2; only the pile and label are
		// matched.
		bobSees(piece, "1 D7a");
	}

	@Test
	public void pieceNotesFollowAndTheLogEntryIsDisplayedToTheOther() throws Exception {
		GamePiece p = addPiece("D7n", "1010");
		act(p.getMenu(), "ACTION_EDIT_PIECE");
		Window editor = GubFixture.window("GamePiece Note Editor: Klingon D7");
		GubFixture.edt(() -> GubFixture.find(editor, JTextComponent.class, 0).setText("low on fuel"));
		GubFixture.click(editor, "OK");
		bobSees("gc.getGamePiece(\"" + p.getID() + "\").getNote()", "low on fuel");

		Container log = game.getPersonalLog();
		GubFixture.click(log, "Add");
		String[] key = new String[1];
		GubFixture.edt(() -> {
			JTable table = GubFixture.find(log, JTable.class, 0);
			// Add appends a row, so the last row is the new one. Column 1 holds its text, and
			// column 0 holds the key bob sees as "Event <key> :<text>".
			int row = table.getRowCount() - 1;
			table.editCellAt(row, 1);
			((JTextField)table.getEditorComponent()).setText("fire at D7n");
			// Commits the typed text into the table model before Display reads it.
			table.getCellEditor().stopCellEditing();
			table.setRowSelectionInterval(row, row);
			key[0] = (String)table.getValueAt(row, 0);
		});
		GubFixture.click(log, "Display");
		bobSees("gc.getGamePanel().jtaMessages.getText()", "Event " + key[0] + " :fire at D7n");
	}

	@Test
	public void syncBoardGetsThePiecesAgain() throws Exception {
		GamePiece p = addPiece("D7s", "1212");
		String id = "\"" + p.getID() + "\"";
		// old is kept in bob's interpreter, so after the sync the piece must be a different object
		// at the same location.
		bobSees("old = gc.getGamePiece(" + id + "); old != null", "true");
		bob("MenuUtil.findActionItem(gc.getGameBoard().getMenu(), \"ACTION_SYNC_BOARD\").doClick()");
		bobSees("p = gc.getGamePiece(" + id + "); p != old && p != null ? p.getAttribute(\"boardLocation\") : null", "12,12");
	}

	@Test
	public void versionCheckIsAnswered() throws Exception {
		act(game.getGameBoard().getMenu(), "ACTION_VERSION_CHECK");
		// Bob's client must answer the version check with the same plugin and client versions that
		// alice runs.
		String plugin = "bob is using version " + game.getGamePlugin().getVersion() + " of the plugin.";
		String client = "bob is using version " + GameBoardController.getClientVersion() + " of the client.";
		ChatTest.shows(game.getGamePanel(), plugin);
		ChatTest.shows(game.getGamePanel(), client);
	}

	@Test
	public void playerModeRequestIsConfirmed() throws Exception {
		bob("MenuUtil.findActionItem(gc.getGameBoard().getModeMenu(), \"ACTION_SWITCH_TO_MODE_Player\").doClick()");
		ChatTest.shows(game.getGamePanel(), "bob requests to switch Player mode.");
		GubFixture.click(GubFixture.window("Request Switch to Player mode"), "Yes");
		bobSees("gc.getGameBoard().getCurrentMode()", "Player");
		bobSees("gc.getGamePanel().jtaMessages.getText()", "Request has been accepted by alice.");
		// An accepted request also makes bob an operator, shown as "@bob" in alice's nick list.
		ChatTest.waitFor("bob as operator", () -> ChatTest.nicks(game.getGamePanel()).contains("@bob"));
		bob("MenuUtil.findActionItem(gc.getGameBoard().getModeMenu(), \"ACTION_SWITCH_TO_MODE_Observer\").doClick()");
		bobSees("gc.getGameBoard().getCurrentMode()", "Observer");
	}

	@Test
	public void boardSizeFollows() throws Exception {
		act(game.getGameBoard().getMenu(), "ACTION_CHANGE_BOARD_SIZE");
		Window size = GubFixture.window("Board Size");
		GubFixture.edt(() -> {
			// The fields hold 20 and 25, yet the board reports "25,20", so the second field's
			// value is listed first.
			GubFixture.find(size, JTextField.class, 0).setText("20");
			GubFixture.find(size, JTextField.class, 1).setText("25");
		});
		ChatTest.press(size, "OK");
		bobSees("gc.getGameBoard().getBoardSize()", "25,20");
		bobSees("gc.getGamePanel().jtaMessages.getText()", "Board Size was changed to 25,20");
	}

	@Test
	public void mapOverlayFollows() throws Exception {
		// The same small map file goes into both players' SFB library folders; bob's folder path
		// comes from his interpreter's answer.
		String text = "legend ff0000ff Asteroids\ncell 3 4 ff0000ff 0 0 -\n";
		File mine = new File(GUB.getLibraryDir("SFB"), "ring.map");
		mine.getParentFile().mkdirs();
		Files.write(mine.toPath(), text.getBytes("UTF-8"));
		File his = new File(bob("GUB.getLibraryDir(\"SFB\")"), "ring.map");
		his.getParentFile().mkdirs();
		Files.write(his.toPath(), text.getBytes("UTF-8"));

		act(((JFrame)GubFixture.window(ROOM)).getJMenuBar(), GUBUI.ACTION_ASSIGN_OVERLAY);
		Window select = GubFixture.window("Select map overlay file");
		GubFixture.edt(() -> {
			JFileChooser chooser = GubFixture.find(select, JFileChooser.class, 0);
			// Picks a filter that accepts .map files but not .mpo files; if several qualify, the
			// last one is kept.
			for (FileFilter filter : chooser.getChoosableFileFilters())
				if (filter.accept(new File("a.map")) && !filter.accept(new File("a.mpo")))
					chooser.setFileFilter(filter);
			chooser.setSelectedFile(mine);
			chooser.approveSelection();
		});
		bobSees("gc.getGameBoard().getOverlayFilename() + \" \" + (gc.getGameBoard().getMapOverlay() != null)", "ring.map true");
		bobSees("gc.getGamePanel().jtaMessages.getText()", "Overlay ring.map applied.");
	}

	@Test
	public void diceRollsAreShownToBoth() throws Exception {
		act(game.getGameBoard().getMenu(), "ACTION_ROLL_DICE");
		Window dice = GubFixture.window("Roll Dice");
		GubFixture.edt(() -> {
			// The expected message is "3d6" with two results, matching the values 2 and 3 set
			// here.
			GubFixture.find(dice, JSpinner.class, 0).setValue(2);
			GubFixture.find(dice, JSpinner.class, 1).setValue(3);
		});
		GubFixture.click(dice, "Roll");
		Matcher roll = Pattern.compile("alice Rolls 3d6: \\d+, \\d+").matcher("");
		// The matcher keeps its last match, so group() gives alice's exact roll text, which bob
		// must also show.
		ChatTest.waitFor("the roll", () -> roll.reset(game.getGamePanel().jtaMessages.getText()).find());
		bobSees("gc.getGamePanel().jtaMessages.getText()", roll.group());
		GubFixture.click(dice, "Close");
	}

	/** Adds a Klingon D7 with that label at that hex through Add Piece, as a player does. */
	static GamePiece addPiece(String label, String at) throws Exception {
		// Queued instead of called here, because the selection dialog it opens must be answered by
		// this thread.
		SwingUtilities.invokeLater(() -> game.getGameBoard().addPiece());
		Window select = GubFixture.window("Piece Selection Dialog");
		GubFixture.edt(() -> {
			// The first entry in the list is the piece added, a Klingon D7 per the method comment.
			GubFixture.find(select, GamePieceList.class, 0).setSelectedIndex(0);
			GubFixture.find(select, JTextField.class, 0).setText(at);
		});
		ChatTest.press(select, "Ok");
		Window prompt = GubFixture.window("Ship");
		GubFixture.edt(() -> GubFixture.find(prompt, JTextField.class, 0).setText(label));
		ChatTest.press(prompt, "OK");
		// Polls alice's board for a piece with that label. The room is shared, so each test uses
		// its own label (D7a, D7n, D7s) to avoid finding an older piece.
		return (GamePiece)ChatTest.waitFor(label, () -> {
			for (Object p : game.getGamePieces(false))
				if (label.equals(((GamePiece)p).getLabel()))
					return p;
			return null;
		});
	}

	/** Clicks, later, the item of the menu (submenus included) with that action command. */
	static void act(Container menu, String action) {
		JMenuItem item = MenuUtil.findActionItem(menu, action);
		// Fails at once when no item in the menu, submenus included, has that command.
		assertTrue("no item " + action, item != null);
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Runs the line in bob's client and gives its answer. */
	static String bob(String code) throws Exception {
		// Exactly one line out and one answer in; code containing a line break would leave the
		// answers out of step with the questions.
		toBob.println(code);
		return answer();
	}

	/** Asks bob again until the answer contains the text (10 s at most). */
	static String bobSees(String code, String text) throws Exception {
		String got = null;
		// At most 100 tries with 100 ms pauses, plus the time each answer takes.
		for (int i = 0; i < 100; i++) {
			got = bob(code);
			if (got.contains(text))
				return got;
			Thread.sleep(100);
		}
		throw new AssertionError("bob: expected " + text + " in " + got);
	}

	static String answer() throws Exception {
		// A 60 s deadline for each answer.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
			// Waits only while nothing is ready and bob is still alive; once he has died, readLine
			// returns his remaining output or null.
			if (!fromBob.ready() && peer.isAlive()) {
				Thread.sleep(20);
				continue;
			}
			String line = fromBob.readLine();
			// An error line from bob or the end of his output fails the test; lines starting with
			// neither prefix are skipped.
			if (line == null || line.startsWith("! "))
				throw new AssertionError("bob: " + line);
			if (line.startsWith("= "))
				return line.substring(2);
		}
		throw new AssertionError("bob does not answer");
	}
}
