/*
 * Drives the campaign plugin's menus and dialogs on the Swing event thread, then checks the board
 * and unit state they leave behind. One room is opened for the whole class, and clear() resets it
 * before each test, so no test depends on pieces or tables left by another. Helpers add units,
 * click popup items, fill the Massive Add table and poll assertions, because many dialog actions
 * finish later on the event thread. The later tests set ranges, actions and modifiers directly on
 * the board and run Apply Visibility Rules. The last of them saves the game and reloads it as a
 * non-master to see how each action rewrites the units.
 */
package gub.plugins.game.sfb_campaign;

import static gub.GameRoom.answer;
import static gub.GameRoom.board;
import static gub.GameRoom.choose;
import static gub.GameRoom.dir;
import static gub.GameRoom.gc;
import static gub.GameRoom.popup;
import static gub.GameRoom.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gub.GUB;
import gub.GamePieceList;
import gub.GameRoom;
import gub.GubFixture;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;

/**
 * The campaign game's jobs, offline, in one room opened with Game > New Game > SFB Campaign; the
 * offline user "nobody" is the game master unless a test says otherwise. Then the visibility
 * rules: range bands and hex/terrain modifiers (Apply Visibility Rules) and the six actions that
 * a player's client applies when it loads the game.
 */
public class CampaignTest {
	@BeforeClass
	public static void open() throws Exception {
		// Runs once for the class, so every test shares this room and its board, and relies on
		// clear() for a fresh state.
		GameRoom.open("SFB Campaign", "c1", "#SFBCampaign_c1");
	}

	static SFBCampaignGameBoard campaign() {
		// The cast holds because open() created the room with the campaign game.
		return (SFBCampaignGameBoard)board;
	}

	/** Each test starts on an empty board without modifiers, with me as game master (set-up). */
	@Before
	public void clear() throws Exception {
		// Board and pieces are Swing state, so the reset runs on the event thread. A null passed
		// to either setter clears that whole table, so no hex modifiers or ship-type ranges carry
		// over.
		GubFixture.edt(() -> {
			gc.removeAllPieces(false);
			board.setGameOwner(GUB.getGUB().getUserName());
			campaign().setHexVisibility(null);
			campaign().setShipTypeVisibility(null);
		});
	}

	static UnitGamePiece piece(String label) {
		// Returns null when no piece has the label, because casting null is allowed; manageFleets
		// and addUnitsAndFleets rely on that.
		return (UnitGamePiece)GameRoom.piece(label);
	}

	/** A unit of that definition at the hex, owned by that user (set-up, not a job). */
	static UnitGamePiece unit(String definition, String label, int x, int y, String owner) throws Exception {
		GamePiece gp = GameRoom.add(definition, label, x, y);
		// A null owner keeps whatever owner the add gave the piece.
		// sixActionsWhenAPlayerLoadsTheGame uses this for its own unit.
		if (owner != null)
			GubFixture.edt(() -> gp.setOwner(owner));
		return (UnitGamePiece)gp;
	}

	/** Clicks, later, the item of the unit's popup menu (its submenus included). */
	static void unitMenu(String label, String command) throws Exception {
		GamePiece gp = piece(label);
		// The popup must be built at a point on the board before click can search its items and
		// submenus for the command.
		GubFixture.edt(() -> gp.popupMenu(board, 10, 10));
		GameRoom.click(gp.getPopupMenu(), command);
	}

	static JTable table(Window w, int index) {
		// The index counts tables in the order findAll returns them. In the Modifiers dialog, for
		// example, the terrain table is 0 and the hex table is 1.
		return GubFixture.findAll(w, JTable.class).get(index);
	}

	static void waitFor(String what, GubFixture.Code check) throws Exception {
		// Tries the check up to 200 times, 50 ms apart, which is about 10 seconds. A failed
		// attempt only sleeps, and the final call after the loop lets the last AssertionError fail
		// the test.
		for (int i = 0; i < 200; i++) {
			try {
				GubFixture.edt(check);
				return;
			} catch (AssertionError e) {
				Thread.sleep(50);
			}
		}
		GubFixture.edt(check);
	}

	static String visibleTo(String label) {
		// The raw attribute is a comma-separated list of user-action pairs, such as kp-1,fp-5.
		// rangeBandsAndModifiers expects an empty string when no band reaches.
		return (String)piece(label).getAttribute("visible_to");
	}

	/** Board > Massive Add with the rows (count, hex, fleet type, fleet name, race, type, refit, bpv, player). */
	static void massiveAdd(String[][] rows) throws Exception {
		popup("ACTION_MASSIVE_ADD_PIECE");
		Window add = GubFixture.window("Massive Add");
		GubFixture.edt(() -> {
			JTable t = table(add, 0);
			for (int r = 0; r < rows.length; r++) {
				// Row 0 exists when the dialog opens, so only the later rows are appended with Add
				// before their cells are filled.
				if (r > 0)
					GubFixture.click(add, "Add");
				// Any cell the Add click left in editing is committed first, so the setValueAt
				// calls below write straight to the model.
				if (t.isEditing())
					t.getCellEditor().stopCellEditing();
				for (int c = 0; c < rows[r].length; c++) {
					Object value = rows[r][c];
					// The fleet-type column needs the plugin's stack-type object whose toString
					// matches, not the plain string. If none matches, the string is set as it is.
					if (c == 2)
						for (Object def : gc.getGamePlugin().getMassiveAddStackTypes())
							if (def.toString().equals(rows[r][c]))
								value = def;
					// An explicit null, such as the F5 row's refit, leaves that cell's default.
					if (value != null)
						t.setValueAt(value, r, c);
				}
			}
		});
		// Clicked outside the event-thread block, after every row is filled.
		GubFixture.click(add, "OK");
	}

	@Test
	public void addUnitsAndFleets() throws Exception {
		// Both rows name fleet Red, so counts 2 and 1 give one stack of three units. The test
		// expects the second row's blank hex to still put its F5 in 1010.
		massiveAdd(new String[][] { { "2", "1010", "Klingon Fleet", "Red", "Klingon", "D7", "R1", "125", "kp" },
				{ "1", "", "Klingon Fleet", "Red", "Klingon", "F5", null, "71", "kp" } });
		UnitGamePiece fleet = piece("Red");
		assertTrue(fleet.isStackPiece());
		assertEquals("Fleet", fleet.getUnitType());
		assertEquals(3, fleet.getStackPieceIds().size());
		UnitGamePiece d7 = piece("Klingon/D7-2");
		assertEquals(fleet.getID(), d7.getStackPiece());
		// BPV 125 comes from the row, while EPV 121 is what the plugin derives for this unit.
		assertEquals("R1 125 121 kp 1010", d7.getRefit() + " " + d7.getBPV() + " " + d7.getEPV() + " " + d7.getPlayer()
				+ " " + board.formatBoardLocation(d7.getBoardLocation()));
		assertEquals("1010", board.formatBoardLocation(piece("Klingon/F5-1").getBoardLocation()));

		// Add Piece Here at pixel 100,100 opens the selection list, and the entry is picked by its
		// display text.
		popup("ACTION_ADD_PIECE_HERE", 100, 100);
		Window sel = GubFixture.window("Piece Selection Dialog");
		GubFixture.edt(() -> {
			GamePieceList list = GubFixture.find(sel, GamePieceList.class, 0);
			for (int i = 0; i < list.getModel().getSize(); i++)
				if ("Romulan - KR".equals(list.getModel().getElementAt(i).toString()))
					list.setSelectedIndex(i);
		});
		press(sel, "Ok");
		Window prompt = GubFixture.window("Unit Settings");
		GubFixture.edt(() -> {
			JTable t = table(prompt, 0);
			// Column 1 holds label, facing and refit in rows 0 to 2. The facing letter C reads
			// back as 2 in the assertion below.
			t.setValueAt("Hawk", 0, 1);
			t.setValueAt("C", 1, 1);
			t.setValueAt("R2", 2, 1);
		});
		press(prompt, "OK");
		// The piece appears only after the dialog's work ends, so it is polled for.
		waitFor("Hawk", () -> assertTrue(piece("Hawk") != null));
		UnitGamePiece hawk = piece("Hawk");
		assertEquals("Romulan KR 2 R2 130", hawk.getRace() + " " + hawk.getUnitType() + " " + hawk.getFacing() + " "
				+ hawk.getRefit() + " " + hawk.getBPV());
	}

	@Test
	public void manageFleets() throws Exception {
		// The fleet's three units fill table rows 0 to 2. The end state shows row 0 is
		// Klingon/D7-1, row 1 is Klingon/D7-2, and column 3 is the fleet name.
		massiveAdd(new String[][] { { "2", "0505", "Klingon Fleet", "Blue", "Klingon", "D7" },
				{ "1", "", "Klingon Fleet", "Blue", "Klingon", "F5" } });
		unitMenu("Blue", "ACTION_MANAGE_FLEET");
		Window fleets = GubFixture.window("Manage Fleets");
		JTable units = table(fleets, 0);
		// The selected fleet in this combo is the one Join, Rename and Disband act on.
		JComboBox fleet = GubFixture.find(fleets, JComboBox.class, 0);
		GubFixture.edt(() -> units.setRowSelectionInterval(2, 2));
		// Row 2 is split into a new fleet, Escort. Row 1 then leaves Blue and joins Escort, Escort
		// is renamed, and disbanding Blue frees row 0. That leaves Escort Group holding rows 1 and
		// 2.
		press(fleets, "btnNew");
		answer("New Fleet", "Escort");
		waitFor("split", () -> assertEquals("Escort", units.getValueAt(2, 3)));
		GubFixture.edt(() -> units.setRowSelectionInterval(1, 1));
		press(fleets, "btnLeave");
		waitFor("left", () -> assertEquals("", units.getValueAt(1, 3)));
		GubFixture.edt(() -> {
			fleet.setSelectedItem("Escort");
			units.setRowSelectionInterval(1, 1);
		});
		press(fleets, "btnJoin");
		waitFor("joined", () -> assertEquals("Escort", units.getValueAt(1, 3)));
		GubFixture.edt(() -> fleet.setSelectedItem("Escort"));
		press(fleets, "btnRename");
		answer("Rename Fleet", "Escort Group");
		waitFor("renamed", () -> assertEquals("Escort Group", units.getValueAt(2, 3)));
		GubFixture.edt(() -> fleet.setSelectedItem("Blue"));
		press(fleets, "btnDisband");
		waitFor("disbanded", () -> assertEquals("", units.getValueAt(0, 3)));
		press(fleets, "Close");
		// Disbanding removes the fleet piece itself, so looking up its label gives null.
		assertNull(piece("Blue"));
		assertEquals(2, piece("Escort Group").getStackPieceIds().size());
		assertFalse(piece("Klingon/D7-1").inStack());
		assertEquals(piece("Escort Group").getID(), piece("Klingon/D7-2").getStackPiece());
	}

	@Test
	public void setStatusAndCondition() throws Exception {
		unit("Klingon - D7", "S1", 3, 3, null);
		unitMenu("S1", "SET_CONDITION");
		Window dlg = GubFixture.window("Change Status/Condition");
		GubFixture.edt(() -> {
			// The text field sets the status and the spinner sets the condition. Both are read
			// back together as "Crippled 40".
			GubFixture.find(dlg, JTextField.class, 0).setText("Crippled");
			GubFixture.find(dlg, JSpinner.class, 0).setValue(40);
		});
		press(dlg, "OK");
		waitFor("status", () -> assertEquals("Crippled 40", piece("S1").getStatus() + " " + piece("S1").getCondition()));
	}

	@Test
	public void setCrewRefitFightersMaxSpeedAndPlayer() throws Exception {
		unit("Klingon - D7", "S2", 3, 4, null);
		// Each row holds the menu command, the dialog title and the answer. SET_MAX_SPEED is asked
		// twice, and the expected result keeps 28, so the non-numeric "fast" does not replace it.
		String[][] asks = { { "SET_CREW", "Set Crew", "40+4" }, { "SET_REFIT", "Set Refit Info", "Y175" },
				{ "SET_FIGHTERS", "Set Fighters/PFs", "6 Z-Y" }, { "SET_MAX_SPEED", "Set Max Speed", "28" },
				{ "SET_PLAYER", "Set Player", "kp" }, { "SET_MAX_SPEED", "Set Max Speed", "fast" } };
		for (String[] ask : asks) {
			unitMenu("S2", ask[0]);
			answer(ask[1], ask[2]);
		}
		// No single value is polled, so the room is left to settle before all five values are read
		// at once.
		GameRoom.idle();
		UnitGamePiece s2 = piece("S2");
		assertEquals("40+4|Y175|6 Z-Y|28|kp",
				s2.getCrew() + "|" + s2.getRefit() + "|" + s2.getFightersPFs() + "|" + s2.getMaxSpeed() + "|" + s2.getPlayer());
	}

	@Test
	public void examineAndModifyExpendables() throws Exception {
		unit("Klingon - D7", "S3", 3, 5, null);
		unitMenu("S3", "SET_EXPENDABLES");
		Window dlg = GubFixture.window("Manage Expendables");
		// Each Add appends a row. The last one leaves a cell in editing, and that editor is
		// stopped before values are set, because getCellEditor would be null otherwise.
		GubFixture.click(dlg, "Add");
		GubFixture.click(dlg, "Add");
		GubFixture.edt(() -> {
			JTable t = table(dlg, 0);
			t.getCellEditor().stopCellEditing();
			t.setValueAt("Type-I drone", 0, 0);
			t.setValueAt(12, 0, 1);
			t.setValueAt("Admin shuttle", 1, 0);
			t.setValueAt(2, 1, 1);
		});
		press(dlg, "OK");
		// getExpendables prints the rows in table order as name-count pairs.
		waitFor("saved", () -> assertEquals("[[Type-I drone, 12], [Admin shuttle, 2]]", "" + piece("S3").getExpendables()));
		unitMenu("S3", "SET_EXPENDABLES");
		Window again = GubFixture.window("Manage Expendables");
		// Removing row 0 drops the drone row and keeps the shuttle row.
		GubFixture.edt(() -> table(again, 0).setRowSelectionInterval(0, 0));
		GubFixture.click(again, "Remove");
		press(again, "OK");
		waitFor("removed", () -> assertEquals("[[Admin shuttle, 2]]", "" + piece("S3").getExpendables()));
	}

	@Test
	public void attachViewExportAndDetachAnSsd() throws Exception {
		unit("Klingon - D7", "S4", 3, 6, null);
		File in = new File(dir, "d7.ssd");
		// The input file is an SSD built from a ship definition and exported as UTF-8 text. The
		// exported copy must match it exactly.
		Files.write(in.toPath(), Util.exportString(new SSD("ships/kli_d7.def", "data/sfbol", true)).getBytes("UTF-8"));
		unitMenu("S4", "SSD_ATTACH");
		choose("Open", in);
		waitFor("attached", () -> assertFalse(((SSD)piece("S4").getAttribute("SSD")).isEmpty()));
		unitMenu("S4", "SSD_VIEW");
		// Viewing opens a window titled after the unit's label. Disposing it keeps later lookups
		// from finding it.
		GubFixture.window("SSD for S4").dispose();
		unitMenu("S4", "SSD_EXPORT");
		// The chooser gets a name without an extension, and the file is expected as out.ssd.
		choose("Save", new File(dir, "out"));
		File out = new File(dir, "out.ssd");
		waitFor("exported", () -> assertTrue(out.isFile()));
		assertEquals(new String(Files.readAllBytes(in.toPath()), "UTF-8"), new String(Files.readAllBytes(out.toPath()), "UTF-8"));
		unitMenu("S4", "SSD_DETACH");
		answer("Confirm SSD Removal", null);
		// After detaching, the SSD attribute is still present but empty. Viewing it then only
		// brings up a "View SSD" message.
		waitFor("detached", () -> assertTrue(((SSD)piece("S4").getAttribute("SSD")).isEmpty()));
		unitMenu("S4", "SSD_VIEW");
		answer("View SSD", null);
	}

	@Test
	public void changeVisibleTo() throws Exception {
		unit("Klingon - D7", "S5", 3, 7, null);
		unitMenu("S5", "CHANGE_VISIBLE_TO");
		Window dlg = GubFixture.window("Visible To");
		// Three rows are added and the third is deleted, so only kp and fp are saved.
		for (int i = 0; i < 3; i++)
			GubFixture.click(dlg, "Add");
		GubFixture.edt(() -> {
			JTable t = table(dlg, 0);
			t.setValueAt("kp", 0, 0);
			t.setValueAt("Use Contact Counter", 0, 1);
			t.setValueAt("fp", 1, 0);
			t.setValueAt("Use Num Of Units", 1, 1);
			t.setValueAt("xx", 2, 0);
			t.setRowSelectionInterval(2, 2);
		});
		GubFixture.click(dlg, "Delete");
		press(dlg, "OK");
		// Use Contact Counter is stored as action 1 and Use Num Of Units as action 5, which gives
		// kp-1,fp-5.
		waitFor("set", () -> assertEquals("kp-1,fp-5", visibleTo("S5")));

		unitMenu("S5", "CHANGE_VISIBLE_TO");
		Window cancelled = GubFixture.window("Visible To");
		// The edit is made and then cancelled, so kp keeps action 1.
		GubFixture.edt(() -> table(cancelled, 0).setValueAt("Use Normal Counter", 0, 1));
		press(cancelled, "Cancel");
		waitFor("closed", () -> assertFalse(cancelled.isShowing()));
		assertEquals("kp-1,fp-5 1", visibleTo("S5") + " " + piece("S5").getVisibilityAction("kp"));
	}

	@Test
	public void becomeAndChangeGameMaster() throws Exception {
		// With no owner set, nobody is master and the game master items start disabled.
		GubFixture.edt(() -> board.setGameOwner(null));
		assertGameMasterItems(false);
		popup("ACTION_GAME_MASTER");
		waitFor("game master", () -> assertTrue(board.isGameOwner()));
		assertGameMasterItems(true);
		// Claiming game master a second time, while already master, is answered with an error
		// dialog.
		popup("ACTION_GAME_MASTER");
		answer("Error Assigning Game Master", null);
		popup("ACTION_CHANGE_GAME_MASTER");
		answer("Change Game Master", "alice");
		waitFor("changed", () -> assertEquals("alice", board.getGameOwner()));
		assertGameMasterItems(false);
		// After the role passes to alice, the visibility rules are refused from the main menu as
		// well.
		GameRoom.menu("ACTION_VISIBILITY");
		answer("Error Assigning the Rules", null);
	}

	/** The board popup's game master items are enabled for the game master only. */
	static void assertGameMasterItems(boolean enabled) throws Exception {
		GubFixture.edt(() -> {
			// Showing the popup makes its items available to findActionItem. It is hidden again so
			// later popups open from a closed state.
			board.getPopupMenu().show(board, 10, 10);
			for (String gm : new String[] { "ACTION_RULES", "ACTION_MODIFIERS", "ACTION_VISIBILITY", "ACTION_CHANGE_GAME_MASTER" })
				assertEquals(gm, enabled, UIUtil.findActionItem(board.getPopupMenu().getComponents(), gm).isEnabled());
			board.getPopupMenu().setVisible(false);
		});
	}

	@Test
	public void campaignRules() throws Exception {
		popup("ACTION_RULES");
		Window dlg = GubFixture.window("Campaign Rules");
		GubFixture.edt(() -> {
			for (JSpinner s : GubFixture.findAll(dlg, JSpinner.class))
				s.setValue("pulsesPerTurn".equals(s.getName()) ? 4 : "movesPerPulse".equals(s.getName()) ? 2 : 3);
			JTable t = table(dlg, 0);
			// Row 0 holds one action per range band: Normal Counter is 0, Contact Counter per Unit
			// w/MC is 2 and Num Of Units is 5. The terrain option "Both" is read back as 2.
			t.setValueAt("Use Normal Counter", 0, 0);
			t.setValueAt("Use Contact Counter per Unit w/MC", 0, 1);
			t.setValueAt("Use Num Of Units", 0, 2);
			GubFixture.find(dlg, JComboBox.class, 0).setSelectedItem("Both");
		});
		press(dlg, "OK");
		SFBCampaignGameBoard b = campaign();
		waitFor("rules", () -> assertEquals("4 2 3 [0, 2, 5] 2", b.getPulsesPerTurn() + " " + b.getMovesPerPulse() + " "
				+ b.getNumOfRanges() + " " + Arrays.toString(b.getActions()) + " " + b.getTerrainModOption()));

		popup("ACTION_RULES");
		Window cancelled = GubFixture.window("Campaign Rules");
		// The changed action is discarded by Cancel, so the actions stay [0, 2, 5].
		GubFixture.edt(() -> table(cancelled, 0).setValueAt("Use Total MC Counter", 0, 0));
		press(cancelled, "Cancel");
		waitFor("closed", () -> assertFalse(cancelled.isShowing()));
		assertEquals("[0, 2, 5]", Arrays.toString(b.getActions()));
	}

	static String lines(File file) throws Exception {
		// Lines are joined with \n and a trailing newline is dropped, so the expected CSV strings
		// end without one.
		return String.join("\n", Files.readAllLines(file.toPath()));
	}

	@Test
	public void terrainAndHexModifiersWithCsv() throws Exception {
		File map = new File(GUB.getLibraryDir("SFBCampaign"), "sector.map");
		map.getParentFile().mkdirs();
		// The map has two terrain legends, and one cell at hex 1010 that uses the first legend's
		// colour code. The second legend's name contains a comma and has to be quoted in CSV.
		Files.write(map.toPath(), "legend ff808080 Asteroids\nlegend ff0000ff Nebula, Dense\ncell 10 10 ff808080 0 0 -\n".getBytes("UTF-8"));
		GubFixture.edt(() -> board.setOverlayFilename("sector.map", false));
		Files.write(new File(dir, "terrain_in.csv").toPath(), "Asteroids,-2\n\"Nebula, Dense\",-4\n".getBytes("UTF-8"));
		Files.write(new File(dir, "hex_in.csv").toPath(), "1210,3\nbad,5\n1510,-1\n".getBytes("UTF-8"));

		popup("ACTION_MODIFIERS");
		Window dlg = GubFixture.window("Modifiers");
		JTable terrain = table(dlg, 0), hexes = table(dlg, 1);
		// Both terrain rows start at 0. Setting Asteroids to -3 gives the exported "Asteroids,-3"
		// and "Nebula, Dense",0.
		GubFixture.edt(() -> terrain.setValueAt("-3", 0, 1));
		press(dlg, "btnExport");
		// Given a name without an extension, the export writes terrain.csv.
		choose("Select CSV file", new File(dir, "terrain"));
		waitFor("terrain.csv", () -> assertTrue(new File(dir, "terrain.csv").isFile()));
		assertEquals("Asteroids,-3\n\"Nebula, Dense\",0", lines(new File(dir, "terrain.csv")));
		press(dlg, "btnImport");
		choose("Select CSV file", new File(dir, "terrain_in.csv"));
		// Importing replaces the values, so Nebula becomes -4 and Asteroids -2.
		waitFor("imported", () -> assertEquals("-4", terrain.getValueAt(1, 1)));

		GubFixture.edt(() -> GubFixture.find(dlg, JTabbedPane.class, 0).setSelectedIndex(1));
		press(dlg, "btnAdd");
		answer("Input", "2020");
		// Add enters hex 2020, and Add Defined adds 1010, the map's only cell, which makes two
		// rows.
		press(dlg, "btnAddDefined");
		waitFor("defined", () -> assertEquals(2, hexes.getRowCount()));
		GubFixture.edt(() -> hexes.setValueAt("2", 0, 1));
		press(dlg, "btnExport");
		choose("Select CSV file", new File(dir, "hex.csv"));
		waitFor("hex.csv", () -> assertTrue(new File(dir, "hex.csv").isFile()));
		assertEquals("2020,2\n1010,0", lines(new File(dir, "hex.csv")));
		press(dlg, "btnImport");
		// The import replaces the table. The row with the unreadable hex "bad" is not kept, so
		// 1210 and 1510 are left, and removing row 1 keeps only 1210 at 3.
		choose("Select CSV file", new File(dir, "hex_in.csv"));
		waitFor("imported", () -> assertEquals(2, hexes.getRowCount()));
		GubFixture.edt(() -> hexes.setRowSelectionInterval(1, 1));
		press(dlg, "btnRemove");
		waitFor("removed", () -> assertEquals(1, hexes.getRowCount()));
		press(dlg, "OK");
		SFBCampaignGameBoard b = campaign();
		// Hex 1210 is BoardLocation(12,10) and gives its own modifier, 3. Hex 1010 gives the
		// Asteroids terrain value of -2. Hex 0101 has no modifier and gives 0.
		waitFor("saved", () -> assertEquals("3 -2 -4 0", b.calcVisibilityModifierForHex(new BoardLocation(12, 10)) + " "
				+ b.calcVisibilityModifierForHex(new BoardLocation(10, 10)) + " " + ((TerrainVisibility)b.getTerrainVisibility().get(1)).getModifier()
				+ " " + b.calcVisibilityModifierForHex(new BoardLocation(1, 1))));

		popup("ACTION_MODIFIERS");
		Window cancelled = GubFixture.window("Modifiers");
		// A changed value and Add All are both discarded by Cancel, which leaves one hex still at
		// 3.
		GubFixture.edt(() -> table(cancelled, 1).setValueAt("9", 0, 1));
		press(cancelled, "btnAddAll");
		press(cancelled, "Cancel");
		waitFor("closed", () -> assertFalse(cancelled.isShowing()));
		assertEquals("1 3", b.getHexVisibility().size() + " " + b.calcVisibilityModifierForHex(new BoardLocation(12, 10)));
		// The overlay is removed so later tests see no terrain.
		GubFixture.edt(() -> board.setMapOverlay(null));
	}

	@Test
	public void shipTypeAndShipVisibilityWithCsv() throws Exception {
		// Two range bands, so each ship type and ship has two range columns.
		GubFixture.edt(() -> campaign().setNumOfRanges(2));
		UnitGamePiece k = unit("Klingon - D7", "V1", 20, 20, null);
		Files.write(new File(dir, "types_in.csv").toPath(), "Klingon,D7,2,6\nNoSuch,XX,1,1\n".getBytes("UTF-8"));
		Files.write(new File(dir, "ships_in.csv").toPath(), "V1,,5\nNobody,1,1\n".getBytes("UTF-8"));

		popup("ACTION_VISIBILITY");
		Window dlg = GubFixture.window("Visibility");
		JTable types = table(dlg, 0), ships = table(dlg, 1);
		JComboBox setFor = GubFixture.find(dlg, JComboBox.class, 0);
		// Choosing index 2 opens a modal range dialog. invokeLater keeps this thread free to find
		// and fill that dialog.
		SwingUtilities.invokeLater(() -> setFor.setSelectedIndex(2));
		Window range = GubFixture.window("Select Range for Escorts");
		GubFixture.edt(() -> {
			// Choosing index 1 and entering 4 sets the second range to 4. The export below then
			// holds a Klingon E4 row of 0,4.
			GubFixture.find(range, JComboBox.class, 0).setSelectedIndex(1);
			GubFixture.find(range, JTextField.class, 0).setText("4");
		});
		answer("Select Range for Escorts", null);
		// Row 2 is the General CONTACT row, and its first range becomes 3.
		GubFixture.edt(() -> types.setValueAt("3", 2, 2));
		press(dlg, "btnExport");
		choose("Select CSV file", new File(dir, "types"));
		waitFor("types.csv", () -> assertTrue(new File(dir, "types.csv").isFile()));
		String csv = lines(new File(dir, "types.csv"));
		assertTrue(csv, csv.contains("\nGeneral,CONTACT,3,0\n") && csv.contains("\nKlingon,E4,0,4\n"));
		press(dlg, "btnImport");
		choose("Select CSV file", new File(dir, "types_in.csv"));
		// After the import the table has eight rows, and row 4 reads 6 in its second range.
		waitFor("types imported", () -> assertEquals("8 6", types.getRowCount() + " " + types.getValueAt(4, 3)));

		GubFixture.edt(() -> GubFixture.find(dlg, JTabbedPane.class, 0).setSelectedIndex(1));
		press(dlg, "btnImport");
		choose("Select CSV file", new File(dir, "ships_in.csv"));
		// Only V1 is kept from the import, as the export shows. Its blank first range means that
		// band is not overridden.
		waitFor("ships imported", () -> assertEquals("5", ships.getValueAt(0, 2)));
		press(dlg, "btnExport");
		choose("Select CSV file", new File(dir, "ships"));
		waitFor("ships.csv", () -> assertTrue(new File(dir, "ships.csv").isFile()));
		assertEquals("V1,,5", lines(new File(dir, "ships.csv")));
		press(dlg, "OK");
		// Range 0 comes from the Klingon D7 type (2) and range 1 from V1's own override (5).
		waitFor("saved", () -> assertEquals("2 5", k.getVisibleRange(0) + " " + k.getVisibleRange(1)));

		popup("ACTION_VISIBILITY");
		Window cancelled = GubFixture.window("Visibility");
		GubFixture.edt(() -> table(cancelled, 0).setValueAt("77", 4, 2));
		press(cancelled, "Cancel");
		waitFor("closed", () -> assertFalse(cancelled.isShowing()));
		// After Cancel the D7 type's first range is still 2.
		assertEquals(2, campaign().getVisibilityForShipType("Klingon", "D7", 0));
	}

	/** Apply Visibility Rules: Start, wait for the run, Cancel closes. */
	public static void applyVisibility() throws Exception {
		popup("ACTION_CALC_VISIBILITY");
		Window dlg = GubFixture.window("Apply Visibility Rules");
		// Start is the first button and Cancel the second. Start is disabled while a run goes on,
		// so its re-enabling marks the end of the run.
		JButton start = GubFixture.findAll(dlg, JButton.class).get(0), cancel = GubFixture.findAll(dlg, JButton.class).get(1);
		GubFixture.edt(start::doClick);
		waitFor("run", () -> assertTrue(start.isEnabled()));
		// Cancel stops a run that is still ending, and closes the dialog once it has ended
		for (int i = 0; i < 100 && dlg.isShowing(); i++) {
			GubFixture.edt(cancel::doClick);
			Thread.sleep(50);
		}
		assertFalse(dlg.isShowing());
	}

	static ShipTypeVisibility type(String race, String type, int... ranges) {
		// Builds a ship-type row with one band for each range given.
		ShipTypeVisibility vis = new ShipTypeVisibility(race, type, ranges.length);
		vis.setRanges(ranges);
		return vis;
	}

	/**
	 * Each range band that reaches the distance (band range plus the hex modifiers that the terrain
	 * option counts) adds its action, the lowest action winning; a unit of a type without ranges
	 * (here a fleet) sees nothing, whatever the modifiers; without a type table nothing is seen.
	 */
	@Test
	public void rangeBandsAndModifiers() throws Exception {
		SFBCampaignGameBoard b = campaign();
		// Viewer V and fleet FL stand at 20,20 for kp. Targets for fp stand 2, 4, 6 and 7 hexes
		// down the same column, and each is named T plus its distance.
		unit("Klingon - D7", "V", 20, 20, "kp");
		unit("Klingon Fleet", "FL", 20, 20, "kp");
		for (int y : new int[] { 22, 24, 26, 27 })
			unit("Federation - CA", "T" + (y - 20), 20, y, "fp");
		GubFixture.edt(() -> {
			b.setNumOfRanges(3);
			// Three bands with actions 0, 3 and 5. Hex 20,27 (T7's hex) has +3 and the viewers'
			// hex 20,20 has -2.
			b.setActions(new int[] { 0, 3, 5 });
			b.setShipTypeVisibility(null);
			List hexes = new ArrayList();
			for (int[] mod : new int[][] { { 27, 3 }, { 20, -2 } }) {
				HexVisbilityModifer hex = new HexVisbilityModifer();
				hex.setLocation(new BoardLocation(20, mod[0]));
				hex.setModifier(mod[1]);
				hexes.add(hex);
			}
			b.setHexVisibility(hexes);
			b.setTerrainModOption(SFBCampaignGameBoardAttributes.TERRAIN_MOD_TARGET);
			// T2 starts as visible to kp, which shows that a run with no type table clears it.
			piece("T2").setVisibleTo(null);
			piece("T2").addToVisibleTo("kp", 3);
		});
		applyVisibility();
		assertEquals("", visibleTo("T2"));

		// The D7 bands reach 2, 4 and 6. With the target option, T2 at 2 gets 0 and T4 gets 3. T6
		// gets 5, and T7 at 7 gets 3 because its +3 raises the bands to 5, 7 and 9. The CA bands
		// of 1 reach none of kp's units, and FL has no type row.
		GubFixture.edt(() -> b.setShipTypeVisibility(Arrays.asList(type("Klingon", "D7", 2, 4, 6), type("Federation", "CA", 1, 1, 1))));
		applyVisibility();
		assertEquals("kp-0 kp-3 kp-5 kp-3  ", visibleTo("T2") + " " + visibleTo("T4") + " " + visibleTo("T6") + " "
				+ visibleTo("T7") + " " + visibleTo("V") + " " + visibleTo("FL"));

		// With the viewer option, the -2 lowers the bands to 0, 2 and 4. T2 gets 3 and T4 gets 5,
		// while T6 and T7 are out of reach, because the target's +3 no longer counts.
		GubFixture.edt(() -> b.setTerrainModOption(SFBCampaignGameBoardAttributes.TERRAIN_MOD_VIEWER));
		applyVisibility();
		assertEquals("kp-3 kp-5  ", visibleTo("T2") + " " + visibleTo("T4") + " " + visibleTo("T6") + " " + visibleTo("T7"));

		// With both modifiers, T7 adds -2 and +3, so the bands become 3, 5 and 7 and it gets 5.
		// The other targets sit on unmodified hexes and keep their viewer results.
		GubFixture.edt(() -> b.setTerrainModOption(SFBCampaignGameBoardAttributes.TERRAIN_MOD_BOTH));
		applyVisibility();
		assertEquals("kp-3 kp-5  kp-5", visibleTo("T2") + " " + visibleTo("T4") + " " + visibleTo("T6") + " " + visibleTo("T7"));
	}

	/**
	 * A player's client loading the game: unlisted units are removed (-1), 0 keeps the unit but
	 * hands it to nobody, 1 one contact a hex, 2 a contact a unit with its movement cost, 3 a
	 * contact a unit, 4 one contact a hex with the summed movement cost, 5 one contact a hex with
	 * the number of units; the player's own units stay.
	 */
	@Test
	public void sixActionsWhenAPlayerLoadsTheGame() throws Exception {
		String me = GUB.getGUB().getUserName();
		// Each row holds a definition, a label, the coordinate used for both x and y, and the
		// action given to me. A with -1 gets no entry.
		Object[][] units = { { "Klingon - D7", "A", 5, -1 }, { "Klingon - D7", "B", 6, 0 }, { "Klingon - D7", "C1", 7, 1 },
				{ "Klingon - F5", "C2", 7, 1 }, { "Klingon - D7", "D", 8, 2 }, { "Klingon - F5", "E", 9, 3 },
				{ "Klingon - D7", "F1", 10, 4 }, { "Klingon - F5", "F2", 10, 4 }, { "Klingon - D7", "G1", 11, 5 },
				{ "Klingon - D7", "G2", 11, 5 }, { "Klingon - F5", "G3", 11, 5 } };
		for (Object[] u : units) {
			UnitGamePiece gp = unit((String)u[0], (String)u[1], (Integer)u[2], (Integer)u[2], "kp");
			if ((Integer)u[3] >= 0)
				GubFixture.edt(() -> gp.addToVisibleTo(me, (Integer)u[3]));
		}
		unit("Romulan - KR", "Mine", 12, 12, null);
		GubFixture.edt(() -> {
			campaign().setNumOfRanges(1);
			// With the master role on "gm", the local user loads the game as a player, so the
			// actions apply.
			board.setGameOwner("gm");
		});
		GameRoom.menu("ACTION_SAVE_FILE");
		choose("Save", new File(dir, "turn"));
		File saved = new File(dir, "turn.SFBCampaign");
		waitFor("saved", () -> assertTrue(saved.isFile()));
		GameRoom.menu("ACTION_LOAD_FILE");
		choose("Open", saved);
		// Loading asks for confirmation, and the pieces are then rebuilt by the player-side rules.
		answer("Game Load", null);

		List seen = new ArrayList();
		for (Object o : gc.getGamePieces(true)) {
			UnitGamePiece gp = (UnitGamePiece)o;
			// Contact numbers vary, so each digit run after # is masked.
			seen.add(board.formatBoardLocation(gp.getBoardLocation()) + " " + gp.getLabel().replaceAll("#\\d+", "#") + " "
					+ gp.getOwner() + " " + gp.getPlayer());
		}
		// D alone shows 1.0 MC, and F1 plus F2 show 1.5, so the F5 adds 0.5. G's three units show
		// (3), and A is gone.
		assertEquals("[0606 B nobody kp, 0707 Contact # nobody , 0808 Contact #(1.0 MC) nobody , 0909 Contact # nobody , "
				+ "1010 Contact # (1.5 MC) nobody , 1111 Contact # (3) nobody , 1212 Mine nobody ]", seen.toString());
	}

	@Test
	public void enterMovesThenImportMoves() throws Exception {
		// Three pulses give columns 2 to 4 of the moves table.
		GubFixture.edt(() -> campaign().setPulsesPerTurn(3));
		UnitGamePiece k = unit("Klingon - D7", "M1", 10, 10, null);
		unit("Federation - CA", "M2", 15, 10, null);
		popup("ACTION_ENTER_MOVES");
		Window dlg = GubFixture.window("Enter Moves");
		JTable moves = table(dlg, 0);
		GubFixture.edt(() -> {
			// Entering a move places the unit at its latest hex right away and records the path.
			// M2 moves only in pulse 2.
			moves.setValueAt("1111", 0, 2);
			moves.setValueAt("1212", 0, 3);
			moves.setValueAt("1313", 0, 4);
			moves.setValueAt("1410", 1, 3);
		});
		assertEquals("1313 [10,10, 11,11, 12,12]", board.formatBoardLocation(k.getBoardLocation()) + " " + k.getMovementPath());
		press(dlg, "btnSave");
		choose("Select orders file", new File(dir, "turn1"));
		File orders = new File(dir, "turn1.orders");
		waitFor("saved", () -> assertTrue(orders.isFile()));
		// Each pulse opens with a SyncPoint line, followed by one MoveTo per unit that moves in
		// it.
		assertEquals("SyncPoint,Pulse,1\nMoveTo,M1,1111\nSyncPoint,Pulse,2\nMoveTo,M1,1212\nMoveTo,M2,1410\n"
				+ "SyncPoint,Pulse,3\nMoveTo,M1,1313", lines(orders));
		// Clearing asks for confirmation and returns M1 to 1010.
		press(dlg, "btnClear");
		answer("Confirmation", null);
		waitFor("cleared", () -> assertEquals("1010", board.formatBoardLocation(k.getBoardLocation())));
		press(dlg, "btnLoad");
		choose("Select orders file", orders);
		// Loading refills the table and moves M1 again to 1313.
		waitFor("loaded", () -> assertEquals("1313 1410", moves.getValueAt(0, 4) + " " + moves.getValueAt(1, 3)));
		assertEquals("1313", board.formatBoardLocation(k.getBoardLocation()));
		press(dlg, "btnClose");
		// Closing the dialog returns the units to their start hexes. Only processing the orders
		// below moves them for good.
		waitFor("closed", () -> assertEquals("1010", board.formatBoardLocation(k.getBoardLocation())));

		popup("ACTION_IMPORT_MOVES");
		Window process = GubFixture.window("Process Orders");
		press(process, "btnFileOpen");
		choose("Select orders file", orders);
		// The orders file has to be read in before all orders can be processed.
		GameRoom.idle();
		press(process, "processAllOrders");
		waitFor("moved", () -> assertEquals("1313 1410", board.formatBoardLocation(k.getBoardLocation()) + " "
				+ board.formatBoardLocation(piece("M2").getBoardLocation())));
		press(process, "btnClse");
	}

	@Test
	public void conflictReport() throws Exception {
		// R1 and R2 share hex 1010 under different players, which gives one conflict row. R3
		// stands alone.
		unit("Klingon - D7", "R1", 10, 10, "kp");
		unit("Romulan - KR", "R2", 10, 10, "rp");
		unit("Federation - CA", "R3", 13, 13, "fp");
		popup("ACTION_CONFLICT_REPORT");
		Window report = GubFixture.window("Conflict Report");
		JTable t = table(report, 0);
		assertEquals("1 1010 kp, rp R1 (kp), R2 (rp)", t.getRowCount() + " " + t.getValueAt(0, 0) + " " + t.getValueAt(0, 1)
				+ " " + t.getValueAt(0, 2));
		// A kp unit joining fp's R3 at 1313 adds a second row after Refresh.
		unit("Klingon - F5", "R4", 13, 13, "kp");
		GubFixture.click(report, "Refresh");
		assertEquals("2 1313", t.getRowCount() + " " + t.getValueAt(1, 0));
		GubFixture.edt(report::dispose);
	}

	@Test
	public void showTheMasterShipChart() throws Exception {
		popup("ACTION_SHOW_MSC");
		Window chart = GubFixture.window("Master Ship Chart");
		GubFixture.edt(() -> GubFixture.find(chart, JComboBox.class, 0).setSelectedItem("Klingon"));
		JTable t = table(chart, 0);
		// Filtering by race leaves three Klingon rows, and the columns read back are compared as
		// the chart shows them.
		waitFor("Klingon", () -> assertEquals("3 D7 0.33 E", t.getRowCount() + " " + t.getValueAt(0, 0) + " "
				+ t.getValueAt(1, 5) + " " + t.getValueAt(1, 14)));
		GubFixture.click(chart, "Close");
	}
}
