/*
 * Covers adding Star Fleet Battles units through Board > Add Piece, in one game opened once in
 * start(). add() picks an entry from a tab of the selection dialog, types a hex and fills the
 * unit's prompt by field order; ok() presses OK, waits on the prompt's close and looks the new
 * piece up by its label. Pieces pile up in the shared game, so each test uses its own hexes and
 * labels, and the blank-label test compares piece counts rather than expecting an empty board.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.GUB;
import gub.GamePieceList;
import gub.GameRoom;
import gub.GubFixture;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBGenericMisc;
import gub.plugins.game.sfb.gp.SFBGenericShip;
import gub.plugins.game.sfb.gp.SFBMineGamePiece;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.sgbeal.ui.PathSelector;

/** The piece selector's tabs and the prompt of each kind of unit; generic units from the library folder. */
public class SfbPiecesTest {
	@BeforeClass
	public static void start() throws Exception {
		SfbGame.open();
	}

	/**
	 * Board > Add Piece..., the entry of that tab at that position, Ok; then types the values into
	 * the prompt's text fields in order (null keeps one) and leaves the prompt open.
	 */
	static Window add(int tab, String name, String position, String prompt, String... values) throws Exception {
		SfbGame.menu("ACTION_ADD_PIECE");
		Window sel = GubFixture.window("Piece Selection Dialog");
		GubFixture.edt(() -> {
			GubFixture.find(sel, JTabbedPane.class, 0).setSelectedIndex(tab);
			// The tab-th GamePieceList is taken as the list of tab number tab; if no entry's text
			// equals name, the list's selection is left as it was.
			GamePieceList list = GubFixture.find(sel, GamePieceList.class, tab);
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (name.equals(list.getModel().getElementAt(i).toString()))
					list.setSelectedIndex(i);
			// The first text field of the dialog holds the hex, as "0505".
			GubFixture.find(sel, JTextField.class, 0).setText(position);
		});
		SfbGame.press(sel, "Ok");
		Window w = GubFixture.window(prompt);
		GubFixture.edt(() -> {
			List<JTextComponent> fields = GubFixture.findAll(w, JTextComponent.class);
			// Values go to text fields by index, and a null skips one field, so "Web", "Lyran",
			// null, "15" leaves the third field untouched and puts 15 into the fourth.
			for (int i = 0; i < values.length; i++)
				if (values[i] != null)
					fields.get(i).setText(values[i]);
		});
		return w;
	}

	static GamePiece ok(Window prompt, String label) throws Exception {
		// The piece is looked up by label only after SfbGame.closed returns for the prompt.
		SfbGame.press(prompt, "OK");
		SfbGame.closed(prompt);
		return SfbGame.piece(label);
	}

	@Test
	public void theRaceFilterIsRememberedButNotLocked() throws Exception {
		// Choosing "Romulan" and cancelling must still leave "Romulan" chosen and the combo box
		// enabled when the dialog is reopened.
		SfbGame.menu("ACTION_ADD_PIECE");
		Window sel = GubFixture.window("Piece Selection Dialog");
		GubFixture.edt(() -> GubFixture.find(sel, JComboBox.class, 0).setSelectedItem("Romulan"));
		SfbGame.press(sel, "Cancel");
		SfbGame.closed(sel);
		SfbGame.menu("ACTION_ADD_PIECE");
		Window again = GubFixture.window("Piece Selection Dialog");
		GubFixture.edt(() -> {
			JComboBox races = GubFixture.find(again, JComboBox.class, 0);
			assertEquals("Romulan", races.getSelectedItem());
			assertTrue(races.isEnabled());
			// Reset to the first item before cancelling so later add() calls do not start from the
			// Romulan filter.
			races.setSelectedIndex(0);
			GamePieceList list = GubFixture.find(again, GamePieceList.class, 0);
			list.setSelectedIndex(0);
			list.clearSelection();
		});
		SfbGame.press(again, "Cancel");
		SfbGame.closed(again);
	}

	@Test
	public void aPromptClosedAfterABlankLabelAddsNoPiece() throws Exception {
		int pieces = SfbGame.gc.getGamePieces(true).size();
		// A label of a single space counts as blank: OK brings a "Message" dialog, and the prompt
		// stays open until it is closed.
		Window prompt = add(1, "General Marker", "1313", "Required Field", " ");
		SfbGame.press(prompt, "OK");
		Dialog message = SfbGame.dialog("Message", 100);
		SfbGame.press(message, "OK");
		SfbGame.closed(message);
		// A WINDOW_CLOSING event closes the prompt the way the title bar button would; the piece
		// count must not change.
		GubFixture.edt(() -> prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)));
		SfbGame.closed(prompt);
		SfbGame.idle();
		assertEquals(pieces, SfbGame.gc.getGamePieces(true).size());
	}

	@Test
	public void everyKindOfUnitIsAddedThroughItsPrompt() throws Exception {
		GamePiece ship = ok(add(0, "Klingon D7", "0505", "Ship", "D7", "8"), "D7");
		// The full location is the hex followed by the facing, so 0505 with facing A reads
		// "0505A", matching "direction A" in the log below.
		assertEquals("0505A", ship.getFullLocation());
		Window prompt = add(1, "Klingon Shuttle", "0606", "Shuttle/Fighter Settings", "Sh");
		GubFixture.edt(() -> {
			// The third combo box of the shuttle prompt picks the launching unit; choosing D7 must
			// put the ship's ID into the shuttle's launch_unit_id.
			JComboBox launcher = GubFixture.findAll(prompt, JComboBox.class).get(2);
			for (int i = 0; i < launcher.getItemCount(); i++)
				if ("D7".equals(launcher.getItemAt(i).toString()))
					launcher.setSelectedIndex(i);
		});
		GamePiece shuttle = ok(prompt, "Sh");
		assertEquals(ship.getID(), shuttle.getAttributeObject().getAttribute("launch_unit_id"));
		ok(add(1, "Klingon Drone", "0707", "Seeking Weapon Settings", "Dr"), "Dr");
		ok(add(1, "General T-Bomb", "0808", "Mine Settings", "TB", "T-bomb"), "TB");
		GamePiece esg = ok(add(1, "General ESG", "0909", "ESG Settings", "ESG", "12", "2"), "ESG");
		GamePiece disDev = ok(add(1, "Andromedan Displacement Device", "1010", "Displacement Settings", "DD", "1520"), "DD");
		GamePiece web = ok(add(2, "Terrain Web", "1111", "Web Settings", "Web", "Lyran", null, "15"), "Web");
		ok(add(1, "General Marker", "1212", "Required Field", "Mk"), "Mk");

		// Pairs of label and the class each prompt must create, one for every kind of unit added
		// above.
		String[][] kinds = { { "D7", "SFBShipGamePiece" }, { "Sh", "SFBShuttleGamePiece" }, { "Dr", "SFBSeekingWeaponGamePiece" },
			{ "TB", "SFBMineGamePiece" }, { "ESG", "SFBEsgGamePiece" }, { "DD", "SFBDisDevGamePiece" }, { "Web", "SFBWebGamePiece" },
			{ "Mk", "SFBMiscGamePiece" } };
		for (int i = 0; i < kinds.length; i++)
			assertEquals(kinds[i][1], SfbGame.piece(kinds[i][0]).getClass().getSimpleName());
		// Numbers typed as speed, energy, radius and strength come back as integers, while
		// displacement_hex stays the text "1520".
		assertEquals(8, ship.getAttributeObject().getAttribute("current_speed"));
		assertEquals(12, esg.getAttributeObject().getAttribute("energy"));
		assertEquals(2, esg.getAttributeObject().getAttribute("radius"));
		assertEquals("1520", disDev.getAttributeObject().getAttribute("displacement_hex"));
		assertEquals(15, web.getAttributeObject().getAttribute("strength"));
		assertEquals("T-bomb", SfbGame.piece("TB").getAttributeObject().getAttribute("type"));
		String log = SfbGame.messages();
		assertTrue(log, log.contains("D7 (Type:Klingon D7) has been added at 0505, direction A, speed 8"));
		assertTrue(log, log.contains("Sh (Type:Klingon Shuttle) has been added at 0606, direction A, speed 6 was launched by D7"));
		assertTrue(log, log.contains("Web (Type:Terrain Web) has been added at 1111"));
	}

	@Test
	public void aMinePromptShownAgainKeepsWhatWasPickedInIt() throws Exception {
		ok(add(1, "General T-Bomb", "1515", "Mine Settings", "M1"), "M1");
		// The same label M1 is typed again, so OK brings "Duplicate Game Piece"; after it is
		// dismissed the Mine Settings prompt shows again.
		Window mine = add(1, "General T-Bomb", "1616", "Mine Settings", "M1");
		GubFixture.edt(() -> {
			for (JCheckBox box : GubFixture.findAll(mine, JCheckBox.class))
				box.setSelected(box.getText().equals("Hidden ?") || box.getText().equals("3"));
			GubFixture.findAll(mine, JComboBox.class).get(1).setSelectedItem("2");
		});
		SfbGame.press(mine, "OK");
		GameRoom.answer("Duplicate Game Piece", null);
		Window again = GubFixture.window("Mine Settings");
		GubFixture.edt(() -> GubFixture.find(again, JTextComponent.class, 0).setText("M2"));
		// Only the label is changed in the reshown prompt, so the mine must keep hidden, skip
		// count 2 and size class 3 from the first try.
		SFBMineGamePiece m2 = (SFBMineGamePiece)ok(again, "M2");
		assertEquals("hidden true, skip 2, sizes 3", "hidden " + m2.isHidden() + ", skip " + m2.getSkipCount() + ", sizes " + m2.getSizeClasses());
	}

	@Test
	public void genericUnitsTakeTheirDefinitionAndCounterFromTheLibraryFolder() throws Exception {
		File lib = new File(GUB.getLibraryDir("SFB"));
		// The ships folder is made first because Files.copy does not create parent folders;
		// "counters/" is dropped so the counter lands at the library root as ship_a.gif.
		new File(lib, "ships").mkdirs();
		String[] files = { "ships/kli_d7.def", "ships/kli_d7.gif", "ships/template.eaf", "counters/ship_a.gif" };
		for (int i = 0; i < files.length; i++)
			Files.copy(getClass().getResourceAsStream("/data/sfbol/" + files[i]), new File(lib, files[i].replace("counters/", "")).toPath());

		Window prompt = add(1, "General Generic Ship", "1313", "Generic Ship", "G1");
		GubFixture.edt(() -> {
			List<PathSelector> paths = GubFixture.findAll(prompt, PathSelector.class);
			// The first path selector takes the ship definition, the second the counter image.
			path(paths.get(0), new File(lib, "ships/kli_d7.def"));
			path(paths.get(1), new File(lib, "ship_a.gif"));
		});
		SFBGenericShip ship = (SFBGenericShip)ok(prompt, "G1");
		// Paths are typed as absolute files but kept relative to the library folder.
		assertEquals("ships/kli_d7.def", ship.getShipDefFilename());
		assertEquals("ship_a.gif", ship.getCounterFile());
		// The SSD is built from the definition file, checked here by its count of boxes of kind
		// 29.
		assertEquals(30, ship.getSSD().findBoxByKind(29).length);

		Window misc = add(1, "General Generic Misc", "1414", "Misc. Piece", "GM");
		GubFixture.edt(() -> path(GubFixture.find(misc, PathSelector.class, 0), new File(lib, "ship_a.gif")));
		assertEquals("ship_a.gif", ((SFBGenericMisc)ok(misc, "GM")).getCounterFile());
	}

	/** Types the path and presses Enter in the selector's field. */
	static void path(PathSelector selector, File file) {
		JTextField field = GubFixture.find(selector, JTextField.class, 0);
		field.setText(file.getPath());
		// postActionEvent fires the field's action listeners as Enter would, so the selector takes
		// the typed path.
		field.postActionEvent();
	}
}
