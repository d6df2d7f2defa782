/*
 * Drives the game window's Game, Edit and Board Options menus in one offline SFB room that
 * GameRoom.open builds once for the whole class, so every test shares the same controller gc,
 * board and temp folder, and pieces or settings left by one test are still there in the next. Each
 * test posts a menu click with GameRoom.menu, which returns before the action runs. It then
 * answers the dialog or file chooser that the action opens, found by title, and calls
 * GameRoom.idle so the event queue finishes the job before the assertions read the result. The
 * helpers find a piece by label, pick a file under a named filter, and count the finished jobs of
 * a CUPS queue.
 */
package gub;

import static gub.GameRoom.answer;
import static gub.GameRoom.board;
import static gub.GameRoom.choose;
import static gub.GameRoom.gc;
import static gub.GameRoom.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gub.board.alarm.RangeAlarm;
import gub.board.alarm.RangeAlarmCriteria;
import gub.board.rtracker.RangeTracker;
import gub.gp.GamePiece;

import java.awt.Color;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.MenuUtil;

/** The game window's Game, Edit and Board Options menus on an SFB room, offline. */
public class GameMenuTest {
	/**
	 * Opens the room named "menus", whose window title becomes "#SFB_menus"; the Legend window
	 * title checked in the overlay test is built from that name.
	 */
	@BeforeClass
	public static void start() throws Exception {
		GameRoom.open("menus");
	}

	static GamePiece piece(String label) {
		// Looks the piece up through the controller's attribute search; returns the first match
		// when several pieces share the label, and null when none does.
		List<?> found = gc.findGamePieceExistsByAttribute("Label", label, 7);
		return found.isEmpty() ? null : (GamePiece)found.get(0);
	}

	/** Picks the file in the chooser with that title, with the filter of that description. */
	static void chooseWith(String title, String filter, File file) throws Exception {
		// Waits up to 200 × 50 ms for the chooser's window, then does all Swing work on the event
		// thread.
		Window w = GubFixture.window(title);
		GubFixture.edt(() -> {
			JFileChooser chooser = GubFixture.find(w, JFileChooser.class, 0);
			// If several filters share the description, the last one wins; if none matches, the
			// chooser keeps its current filter.
			for (FileFilter f : chooser.getChoosableFileFilters())
				if (filter.equals(f.getDescription()))
					chooser.setFileFilter(f);
			chooser.setSelectedFile(file);
			// Approving closes the chooser as if its Save or Open button were pressed, so the menu
			// action waiting on it goes on.
			chooser.approveSelection();
		});
	}

	@Test
	public void saveResetAndLoadKeepTheGame() throws Exception {
		// Two markers five rows apart on column 3, so the range tracker and the alarm below link
		// two real pieces.
		GamePiece gp = GameRoom.add("General Marker", "Kept", 3, 3);
		GamePiece other = GameRoom.add("General Marker", "Other", 3, 8);
		// Every kind of saved state is set here: facing, piece note, dialog range tracker, range
		// alarm and personal notes. Each one is checked again after the load.
		GubFixture.edt(() -> {
			((gub.gp.FacingGamePiece)gp).setFacing(2);
			gp.setNote("kept note");
			Vector trackers = new Vector();
			trackers.add(new RangeTracker(gp.getID(), other.getID()));
			board.setRangeTrackers("Dialog", trackers);
			RangeAlarm alarm = new RangeAlarm();
			RangeAlarmCriteria criteria = new RangeAlarmCriteria(2, -1, (short)3);
			criteria.setRangeTracker(new RangeTracker(gp.getID(), other.getID()));
			alarm.setCriteria(criteria);
			alarm.setMessage("near");
			gc.getAlarmController().addAlarm(alarm);
			gc.getPersonalNotes().setDocument("general notes");
		});
		File file = new File(GameRoom.dir, "kept");
		// The menu click only posts the action; choose then waits for the "Save" chooser to
		// appear.
		menu("ACTION_SAVE_FILE");
		choose("Save", file);
		GameRoom.idle();
		// The save adds the plugin id as the extension, so "kept" becomes "kept.<plugin id>".
		File saved = new File(GameRoom.dir, "kept." + gc.getGamePlugin().getPluginId());
		assertTrue(saved.exists());

		menu(GUBUI.ACTION_GAME_RESET);
		GameRoom.idle();
		// The reset removes the piece, so finding it after the load shows that it came from the
		// file.
		assertNull(piece("Kept"));
		// Clears the notes as well, so the later "general notes" check can only pass through the
		// load.
		GubFixture.edt(() -> gc.getPersonalNotes().setDocument(""));

		menu("ACTION_LOAD_FILE");
		choose("Open", saved);
		// A null text types nothing and just confirms the load prompt.
		answer("Game Load", null);
		GameRoom.idle();
		GamePiece loaded = piece("Kept");
		// The expected string is column 03, row 03, followed by the facing letter that
		// setFacing(2) gave.
		assertEquals("0303C", loaded.getFullLocation());
		assertEquals("kept note", loaded.getNote());
		assertTrue(loaded.isShowing());
		assertEquals(1, board.getRangeTrackers("Dialog").size());
		assertEquals(1, gc.getAlarmController().getRegisteredAlarms().size());
		assertEquals("general notes", gc.getPersonalNotes().getDocument());
	}

	@Test
	public void restoreTakesTheGameOfTheLastSession() throws Exception {
		GameRoom.add("General Marker", "Autosaved", 6, 6);
		GubFixture.edt(() -> {
			// Writes the autosave of this session, which Restore later reads back after the reset
			// has emptied the board.
			gc.getGamePanel().autoSave();
			gc.getGamePanel().setChannelName(gc.getGamePanel().getChannelName());
		});
		menu(GUBUI.ACTION_GAME_RESET);
		GameRoom.idle();
		assertNull(piece("Autosaved"));
		menu(GUBUI.ACTION_RESTORE_FILE);
		// Restore asks for confirmation and then shows a message; both are dismissed before the
		// board is checked.
		answer("Restore Game", null);
		answer("Message", null);
		GameRoom.idle();
		assertEquals(new BoardLocation(6, 6), piece("Autosaved").getBoardLocation());
	}

	@Test
	public void recordingIsSavedLoadedAndPlayedBack() throws Exception {
		// The marker starts at 20,20; the two recorded moves take it to "2021" and then "2022",
		// that is 20,21 and then 20,22.
		GamePiece gp = GameRoom.add("General Marker", "Recorded", 20, 20);
		menu(GUBUI.ACTION_START_RECORD);
		GameRoom.idle();
		GubFixture.edt(() -> gp.setBoardLocationString("2021", true));
		GubFixture.edt(() -> gp.setBoardLocationString("2022", true));
		menu(GUBUI.ACTION_END_RECORD);
		// The record file name is the chosen name plus the plugin id and "_record".
		File file = new File(GameRoom.dir, "moves." + gc.getGamePlugin().getPluginId() + "_record");
		menu(GUBUI.ACTION_SAVE_RECORD);
		choose("Save", new File(GameRoom.dir, "moves"));
		GameRoom.idle();
		assertTrue(file.exists());

		// Moves the piece far away first, so playback has to put it back for the checks to pass.
		GubFixture.edt(() -> gp.setBoardLocationString("2525", true));
		menu(GUBUI.ACTION_LOAD_RECORD);
		choose("Open", file);
		menu(GUBUI.ACTION_PLAYBACK_RECORD);
		Window playback = GubFixture.window("Playback Recording");
		GubFixture.click(playback, "Step");
		// After one Step the piece is back at its position at the start of the recording, 20,20.
		assertEquals(new BoardLocation(20, 20), piece("Recorded").getBoardLocation());
		GubFixture.click(playback, "Play All");
		GameRoom.idle();
		// Play All runs to the last recorded move, 2022, which is 20,22.
		assertEquals(new BoardLocation(20, 22), piece("Recorded").getBoardLocation());
		GubFixture.click(playback, "Close");
	}

	@Test
	public void mapOverlayIsAssignedExtractedReloadedAndCleared() throws Exception {
		// The overlay file is placed in the plugin's library folder; the last step of this test
		// picks a file from outside that folder.
		File lib = new File(GUB.getLibraryDir(gc.getGamePlugin().getPluginId()));
		lib.mkdirs();
		File map = new File(lib, "field.map");
		// Overlay text: a 42 × 30 size, one legend colour named Minefield, and one cell at 4,5 in
		// that colour.
		Files.write(map.toPath(), ("size 42 30\nlegend ffff0000 Minefield\ncell 4 5 ffff0000 0 0 -\n").getBytes());
		menu(GUBUI.ACTION_ASSIGN_OVERLAY);
		choose("Select map overlay file", map); // the chooser opens on the .map filter
		GameRoom.idle();
		MapOverlay overlay = board.getMapOverlay();
		assertNotNull(overlay);
		assertEquals("Minefield", overlay.findLegendEntry(new BoardLocation(4, 5)).getDescription());

		menu(GUBUI.ACTION_SHOW_LEGEND_OVERLAY);
		// The Legend window's title carries the room title; disposing it keeps it from staying on
		// screen for later window lookups.
		GubFixture.edt(() -> GubFixture.window("Legend - #SFB_menus").dispose());

		File extracted = new File(lib, "copy.mpo");
		menu(GUBUI.ACTION_EXTRACT_OVERLAY);
		// Choosing the "Map Overlay Object" filter makes the extract write the .mpo form.
		chooseWith("Select map overlay file", "Map Overlay Object", extracted);
		GameRoom.idle();
		assertTrue(extracted.exists());
		menu(GUBUI.ACTION_EXTRACT_OVERLAY);
		// The second extract keeps the chooser's default filter and writes the text form, which
		// repeats the legend line it was given.
		choose("Select map overlay file", new File(lib, "copy.map"));
		GameRoom.idle();
		assertTrue(Files.readAllLines(new File(lib, "copy.map").toPath()).contains("legend ffff0000 Minefield"));

		// Rewrites the same file with a new legend, so Reload has to read it again for "Nebula" to
		// show.
		Files.write(map.toPath(), ("size 42 30\nlegend ff0000ff Nebula\ncell 4 5 ff0000ff 0 0 -\n").getBytes());
		menu(GUBUI.ACTION_RELOAD_OVERLAY);
		GameRoom.idle();
		assertEquals("Nebula", board.getMapOverlay().findLegendEntry(new BoardLocation(4, 5)).getDescription());

		menu(GUBUI.ACTION_CLEAR_OVERLAY);
		GameRoom.idle();
		assertNull(board.getMapOverlay());

		menu(GUBUI.ACTION_ASSIGN_OVERLAY);
		// Assigning the extracted .mpo copy brings back the Minefield legend after the clear.
		chooseWith("Select map overlay file", "Map Overlay Object", extracted);
		GameRoom.idle();
		assertEquals("Minefield", board.getMapOverlay().findLegendEntry(new BoardLocation(4, 5)).getDescription());

		menu(GUBUI.ACTION_ASSIGN_OVERLAY);
		// The file lies under the working folder, not the library folder, and does not exist; the
		// test only dismisses the Message dialog that follows.
		chooseWith("Select map overlay file", "Map Overlay", new File(GameRoom.dir, "outside.map"));
		answer("Message", null);
	}

	@Test
	public void backgroundImageAndType() throws Exception {
		File image = new File(GameRoom.dir, "stars.gif");
		// Writes an 8 × 8 indexed-colour GIF to use as the background image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED), "gif", image);
		menu(GUBUI.ACTION_SET_BACKGROUND);
		choose("Select image file", image);
		GameRoom.idle();
		// Setting an image makes the overlay's background type 1.
		assertEquals(1, board.getMapOverlay().getBackgroundType());

		menu(GUBUI.ACTION_SET_BACKGROUND_TYPE);
		Window dlg = GubFixture.window("Select Background Type");
		GubFixture.edt(() -> {
			// Finds the radio button by its component name, not its text; picking the tiled option
			// then gives background type 3.
			for (JRadioButton b : GubFixture.findAll(dlg, JRadioButton.class))
				if ("btnTiled".equals(b.getName()))
					b.doClick();
		});
		GameRoom.press(dlg, "Ok");
		GameRoom.idle();
		assertEquals(3, board.getMapOverlay().getBackgroundType());
	}

	@Test
	public void boardIsSavedAsGifAndJpeg() throws Exception {
		File gif = new File(GameRoom.dir, "board.gif");
		menu(GUBUI.ACTION_SAVE_AS_IMAGE);
		// The first image save asks for a prefix; the second save in this test answers none and
		// expects the chooser straight away.
		answer("Game Image Prefix", "shot");
		choose("Select Image File", gif);
		GameRoom.idle();
		BufferedImage read = ImageIO.read(gif);
		// The written image has the board's size: width is checked for the GIF, height for the
		// JPEG.
		assertEquals(board.getWidth(), read.getWidth());

		File jpg = new File(GameRoom.dir, "board.jpg");
		menu(GUBUI.ACTION_SAVE_AS_IMAGE);
		choose("Select Image File", jpg);
		GameRoom.idle();
		assertEquals(board.getHeight(), ImageIO.read(jpg).getHeight());
	}

	@Test
	public void boardIsSavedAsSvg() throws Exception {
		GameRoom.add("General Marker", "Drawn", 2, 2);
		File svg = new File(GameRoom.dir, "board.svg");
		menu(GUBUI.ACTION_SAVE_AS_SVG_FILE);
		choose("Select SVG File", svg);
		GameRoom.idle();
		String text = new String(Files.readAllBytes(svg.toPath()), "UTF-8");
		// Whitespace is stripped so that a trailing newline does not break the closing-tag check.
		assertTrue(text.contains("<svg") && text.replaceAll("\\s", "").endsWith("</svg>"));
	}

	@Test
	public void boardIsPrintedToAFile() throws Exception {
		GameRoom.add("General Marker", "Printed", 4, 4);
		menu(GUBUI.ACTION_PRINT_SETUP);
		Window setup = GubFixture.window("Page Setup");
		GameRoom.press(setup, "Landscape");
		GameRoom.press(setup, "OK");
		GameRoom.idle();
		// The page setup is kept on the UI object, so the print below uses landscape.
		assertEquals(PageFormat.LANDSCAPE, GUB.getGUB().getUI().pageFormat.getOrientation());

		File file = new File(GameRoom.dir, "board.ps");
		menu(GUBUI.ACTION_PRINT);
		Window print = GubFixture.window("Print");
		// Ticks "Print To File" before Print, so a chooser titled "Print To File" asks where to
		// write.
		GameRoom.press(print, "Print To File");
		GameRoom.press(print, "Print");
		choose("Print To File", file);
		GameRoom.idle();
		String ps = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		// The PostScript header and the mark of page 1 show that a real page was written.
		assertTrue(ps.startsWith("%!PS") && ps.contains("%%Page: 1 1"));

		// Counts the finished jobs before printing, so the check below passes whatever the queue
		// already held.
		int done = completedJobs();
		menu(GUBUI.ACTION_PRINT);
		Window queue = GubFixture.window("Print");
		GubFixture.edt(() -> {
			// Selects the queue "filep" in every combo box and unticks Print To File, so this job
			// goes to CUPS.
			for (JComboBox<?> box : GubFixture.findAll(queue, JComboBox.class))
				box.setSelectedItem("filep");
			for (JCheckBox box : GubFixture.findAll(queue, JCheckBox.class))
				if (box.getText().equals("Print To File"))
					box.setSelected(false);
		});
		GameRoom.press(queue, "Print");
		// Polls up to 100 × 100 ms for the queue's count to rise by one.
		for (int i = 0; i < 100 && completedJobs() == done; i++)
			Thread.sleep(100);
		assertEquals(done + 1, completedJobs());
	}

	/** Completed jobs of the CUPS queue filep (.ci/run adds it). */
	static int completedJobs() throws Exception {
		// lpstat prints one line per completed job; all output is read before waitFor, so the
		// process cannot stall on a full pipe.
		Process lpstat = new ProcessBuilder("lpstat", "-W", "completed", "-o", "filep").start();
		String out = new String(lpstat.getInputStream().readAllBytes());
		lpstat.waitFor();
		// An empty output gives 0, because "".split("\n") has length 1. Otherwise each line counts
		// as one job: two lines give 2.
		return out.isEmpty() ? 0 : out.split("\n").length;
	}

	@Test
	public void boardOptionsToggleAndSaveAsDefault() throws Exception {
		JMenu options = (JMenu)MenuUtil.findActionItem(GameRoom.frame.getJMenuBar(), "Board Options");
		GubFixture.edt(() -> options.setSelected(true));
		// The start states are recorded, so the test works whichever way the options begin.
		boolean shown = board.isToolBarShown();
		JCheckBoxMenuItem toolbar = (JCheckBoxMenuItem)MenuUtil.findActionItem(options, GUBUI.ACTION_SHOW_TOOL_BAR);
		JCheckBoxMenuItem offBoard = (JCheckBoxMenuItem)MenuUtil.findActionItem(options, GUBUI.ACTION_SHOW_OFFBOARD);
		boolean offShown = board.isOffBoardListShown();
		GubFixture.edt(() -> {
			toolbar.doClick();
			offBoard.doClick();
			options.setSelected(false);
		});
		assertEquals(!shown, board.isToolBarShown());
		assertEquals(!offShown, board.isOffBoardListShown());
		// The floating toolbar's visibility follows the toggled option.
		assertEquals(!shown, board.getFloatingToolbar().isShowing());

		menu(GUBUI.ACTION_BOARD_SAVE_AS_DEFAULT);
		GameRoom.idle();
		String id = gc.getGamePlugin().getPluginId();
		// The flag is stored as "0" or "1" after the toggle: a toolbar that was shown is now
		// hidden and saved as "0".
		assertEquals(shown ? "0" : "1", GUB.getUserInfoProp(id + ".isToolbarShown", null));
		Color colour = board.getBoardColor();
		// The board colour is saved as the string ColorHandler builds from it; the cell size is
		// only checked for being present.
		assertEquals(pd.sgbeal.util.ColorHandler.getStringFromColor(colour), GUB.getUserInfoProp(id + ".mapBackground", null));
		assertFalse(GUB.getUserInfoProp(id + ".cellSize", "").isEmpty());
	}
}
