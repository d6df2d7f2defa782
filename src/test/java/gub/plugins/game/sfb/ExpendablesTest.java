/*
 * Drives the SFB expendables through the game's own windows, in one offline game with K1, R1 and
 * K2 built once before all tests. Each step clicks a button or popup item through SfbGame, which
 * posts the click on the event thread, then waits for the dialog by its title and answers it.
 * Launch dialogs go through the shared launch helper, and each result is checked on the pieces,
 * the ship attributes or the panels' tables. All tests share that one game, so racks, bays and
 * pieces changed by one test stay changed for the next.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gub.GubFixture;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTable;
import gub.plugins.game.sfb.expendable.ExpendableTableModel;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.GeneralExpendPanel;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.SeekingWeaponExpendPanel;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The expendables: shuttle bays, shuttles and scatter packs, drone racks, plasma, the drone library editor. */
public class ExpendablesTest {
	static GamePiece k1, r1, k2;
	/**
	 * The first entry of the plugin's target list, put into the target column of every launch
	 * dialog; the launched weapons are expected to aim at K2.
	 */
	static GamePieceListInfo target;

	@BeforeClass
	public static void start() throws Exception {
		SfbGame.open();
		k1 = SfbGame.addShip("Klingon D7", "K1");
		r1 = SfbGame.addShip("Romulan KR", "R1");
		// the other side's ship, the target (offline every ship is the user's own, so its owner is set here)
		k2 = SfbGame.addShip("Klingon D7", "K2");
		GubFixture.edt(() -> k2.setOwner("rival"));
		// Built only after K2's owner is changed, so the list is read with K2 already belonging to
		// another player.
		target = (GamePieceListInfo)GamePieceListInfo.createGamePieceListInfo(SfbGame.plugin.getTargets(false)).get(0);
	}

	static SFBShipGamePieceAttributes attribs(GamePiece gp) {
		return (SFBShipGamePieceAttributes)gp.getAttributeObject();
	}

	/**
	 * Searches the ship's drone racks by designator and throws instead of returning null, so a
	 * missing rack fails the test at that point.
	 */
	static ExpendableBox rack(GamePiece gp, String designator) {
		for (Object box : attribs(gp).getDroneRacks())
			if (designator.equals(((ExpendableBox)box).getDesignator()))
				return (ExpendableBox)box;
		throw new AssertionError("no rack " + designator);
	}

	/** Names the weapons (prefix and first number), ticks Launch and sets the target in the rows, then OK. */
	static void launch(Dialog dlg, String prefix, int launchColumn, int targetColumn, int... rows) throws Exception {
		JTable table = GubFixture.find(dlg, JTable.class, 0);
		GubFixture.edt(() -> {
			// A null prefix leaves the dialog's name fields as they are; otherwise the first field
			// gets the prefix and the second the starting number "1".
			if (prefix != null) {
				GubFixture.findAll(dlg, JTextField.class).get(0).setText(prefix);
				GubFixture.findAll(dlg, JTextField.class).get(1).setText("1");
			}
			for (int row : rows) {
				// A negative column skips the tick; the blossom call passes -1 and only sets
				// targets.
				if (launchColumn >= 0)
					table.setValueAt(Boolean.TRUE, row, launchColumn);
				table.setValueAt(target, row, targetColumn);
			}
		});
		SfbGame.press(dlg, "OK");
		// Each pass sleeps inside dialog and again here, so the wait is about 4 s at most; it ends
		// early on "Duplicate Names" so that the caller can answer that dialog.
		for (int i = 0; i < 40 && dlg.isShowing() && SfbGame.dialog("Duplicate Names", 1) == null; i++)
			Thread.sleep(50);
		// Lets the events posted by OK run, so the new pieces exist before the caller looks them
		// up.
		SfbGame.idle();
	}

	@Test
	public void shuttleBaysScatterPackLaunchBlossomAndLand() throws Exception {
		JTable bays = GubFixture.find(GubFixture.find(SfbGame.frame, GeneralExpendPanel.class, 0), JTable.class, 0);
		GubFixture.edt(() -> {
			bays.setValueAt("Scatter Pack", 0, 2);
			bays.setRowSelectionInterval(0, 0);
			// Editing column 3 brings up the cell's "0 drone(s)" button, which press then finds
			// inside the table.
			bays.editCellAt(0, 3);
		});
		SfbGame.press(bays, "0 drone(s)");
		Dialog load = SfbGame.dialog("Scatter Pack Loadout", 100);
		SfbGame.press(load, "Add from Library");
		Dialog library = SfbGame.dialog("Select Drone(s)", 100);
		// Choosing the library's first two entries gives the two-drone load checked below.
		GubFixture.edt(() -> GubFixture.find(library, JList.class, 0).setSelectedIndices(new int[] { 0, 1 }));
		SfbGame.press(library, "OK");
		SfbGame.closed(library);
		SfbGame.press(load, "OK");
		SfbGame.closed(load);
		Vector assignments = attribs(k1).getShuttleBoxAssignments();
		assertEquals(2, ((ShuttleBoxAssignment)assignments.get(0)).getLoad().size());

		SfbGame.popup(k1, "SFB_LAUNCH_Shuttle");
		// Rows 0 and 1 are the pack and the manned shuttle, named "Shuttle 1.1.1" and "Shuttle
		// 2.1.1"; the launch box is column 0 and the target column 6.
		launch(SfbGame.dialog("Launch Shuttle(s) - K1", 100), null, 0, 6, 0, 1);
		SFBShuttleGamePiece pack = (SFBShuttleGamePiece)SfbGame.piece("Shuttle 1.1.1");
		SFBShuttleGamePiece manned = (SFBShuttleGamePiece)SfbGame.piece("Shuttle 2.1.1");
		assertEquals("Scatter Pack", pack.getMission());
		assertEquals(2, pack.getDroneLoad().size());
		// Launching ties the bay to the unit: its assignment takes the pack's id and the bay
		// table's column 4 shows its label.
		assertEquals(pack.getID(), ((ShuttleBoxAssignment)assignments.get(0)).getUnitId());
		assertEquals("Shuttle 1.1.1", bays.getValueAt(0, 4));

		SfbGame.popup(pack, "Blossom SP...");
		// The blossom dialog has its targets in column 3; the drones are named SP1.1.1 and
		// SP2.1.1.
		launch(SfbGame.dialog("Scatter Pack Blossom - Shuttle 1.1.1", 100), null, -1, 3, 0, 1);
		for (String drone : new String[] { "SP1.1.1", "SP2.1.1" })
			assertEquals("K2", ((SFBSeekingWeaponGamePiece)SfbGame.piece(drone)).getTarget());

		SfbGame.popup(manned, "Land");
		Dialog land = SfbGame.dialog("Land On...", 100);
		GubFixture.edt(() -> GubFixture.find(land, javax.swing.JComboBox.class, 0).setSelectedIndex(0));
		SfbGame.press(land, "OK");
		SfbGame.closed(land);
		ShuttleBoxAssignment bay2 = (ShuttleBoxAssignment)assignments.get(1);
		// Landing frees the bay's unit id, but the bay keeps the kind Shuttle.
		assertNull(bay2.getUnitId());
		assertEquals("Shuttle", bay2.getKind());
		assertEquals(1, SfbGame.gc.getPiecePile(manned.getID()));	// gone from the board, to the discard pile

		// K1's other bays are full: a shuttle of R1 finds no room there, the pack's bay stays kept for it
		SfbGame.popup(r1, "SFB_LAUNCH_Shuttle");
		Dialog fromR1 = SfbGame.dialog("Launch Shuttle(s) - R1", 100);
		// Column 2 holds the name, so the shuttle can be found by the label RS1 afterwards.
		GubFixture.edt(() -> GubFixture.find(fromR1, JTable.class, 0).setValueAt("RS1", 0, 2));
		launch(fromR1, null, 0, 6, 0);
		SfbGame.popup(SfbGame.piece("RS1"), "Land");
		Dialog onK1 = SfbGame.dialog("Land On...", 100);
		GubFixture.edt(() -> GubFixture.find(onK1, JComboBox.class, 0).setSelectedIndex(0));
		SfbGame.press(onK1, "OK");
		SfbGame.closed(onK1);
		// Bay 0 still holds the pack's id, and the refusal comes as a "Message" dialog, answered
		// next.
		assertEquals(pack.getID(), ((ShuttleBoxAssignment)assignments.get(0)).getUnitId());
		Dialog noRoom = SfbGame.dialog("Message", 100);
		SfbGame.press(noRoom, "OK");
		SfbGame.closed(noRoom);
	}

	@Test
	public void droneRacksFillLaunchAndMultiUnitLaunch() throws Exception {
		// The first weapons panel is taken as K1's, as the checks on K1's rack E show; R1's is the
		// second.
		SeekingWeaponExpendPanel weapons = GubFixture.find(SfbGame.frame, SeekingWeaponExpendPanel.class, 0);
		ExpendableTable racks = GubFixture.find(weapons, ExpendableTable.class, 0);
		GubFixture.edt(() -> racks.setRowSelectionInterval(0, 0));
		SfbGame.press(weapons, "Fill Rack");
		Dialog fill = SfbGame.dialog("Select Type", 100);
		// OK takes the type the dialog offers; rack E then holds 4 drones, shown as I-xxM.
		SfbGame.press(fill, "OK");
		SfbGame.closed(fill);
		assertEquals(4, rack(k1, "E").getNumOfExpendables());
		assertEquals("I-xxM", racks.getValueAt(0, 1).toString());

		// a drone to storage, the rack refilled: back from storage it does not fit and stays stored
		JTable storage = GubFixture.findAll(weapons, JTable.class).get(1);
		GubFixture.edt(() -> racks.changeSelection(0, 1, false, false));
		// One drone moves to storage and the refill fills the rack again, so bringing it back
		// meets "Not Enough Room" and storage still holds 1.
		SfbGame.press(weapons, "Xfer to Storage");
		SfbGame.press(weapons, "Fill Rack");
		Dialog refill = SfbGame.dialog("Select Type", 100);
		SfbGame.press(refill, "OK");
		SfbGame.closed(refill);
		GubFixture.edt(() -> storage.changeSelection(0, 1, false, false));
		SfbGame.press(weapons, "Xfer from Storage");
		Dialog full = SfbGame.dialog("Not Enough Room", 100);
		SfbGame.press(full, "OK");
		SfbGame.closed(full);
		assertEquals(1, attribs(k1).getDroneStorage().size());

		SfbGame.popup(k1, "SFB_LAUNCH_Drone");
		launch(SfbGame.dialog("Launch Drone(s) - K1", 100), "D", 0, 5, 0);
		// The name joins prefix and number with the rack designator in parentheses, so the next
		// launch from rack E would also be D1(E).1.1.
		SFBSeekingWeaponGamePiece drone = (SFBSeekingWeaponGamePiece)SfbGame.piece("D1(E).1.1");
		assertEquals("K2", drone.getTarget());
		assertEquals(k1.getID(), drone.getLaunchUnitId());
		assertEquals(3, rack(k1, "E").getNumOfExpendables());

		SfbGame.menu("ACTION_LAUNCH_DRONES");
		Dialog multi = SfbGame.dialog("Launch Drones", 100);
		assertEquals("K1", GubFixture.find(multi, JTable.class, 0).getValueAt(0, 1));
		// Row 0 here is K1's rack; with the number "1" the name clashes with the drone launched
		// above, so launch stops at "Duplicate Names".
		launch(multi, "D", 0, 6, 0);
		// the name is taken: the user gives another number
		Dialog taken = SfbGame.dialog("Duplicate Names", 100);
		SfbGame.press(taken, "OK");
		SfbGame.closed(taken);
		GubFixture.edt(() -> GubFixture.findAll(multi, JTextField.class).get(1).setText("2"));
		SfbGame.press(multi, "OK");
		SfbGame.closed(multi);
		// The second launch took one more drone, from 3 down to 2.
		assertEquals(2, rack(k1, "E").getNumOfExpendables());
		assertEquals("K2", ((SFBSeekingWeaponGamePiece)SfbGame.piece("D2(E).1.1")).getTarget());
	}

	@Test
	public void plasmaLoadAndLaunchFromLauncherAndRack() throws Exception {
		SeekingWeaponExpendPanel weapons = GubFixture.findAll(SfbGame.frame, SeekingWeaponExpendPanel.class).get(1);
		JTable tubes = GubFixture.find(weapons, JTable.class, 0);
		PlasmaLauncher a = (PlasmaLauncher)attribs(r1).getPlasmaLaunchers().get(0);
		// Entry 3 of the first launcher's ammo, which the tube table shows as Plasma-S-Standard.
		ExpendableTypeDef torpedo = (ExpendableTypeDef)a.getAmmo().get(3);
		GubFixture.edt(() -> tubes.setValueAt(torpedo, 0, 1));
		assertEquals("Plasma-S-Standard", tubes.getValueAt(0, 1).toString());

		SfbGame.popup(r1, "SFB_LAUNCH_Plasma");
		Dialog dlg = SfbGame.dialog("Launch Plasma(s) - R1", 100);
		GubFixture.edt(() -> GubFixture.find(dlg, JTable.class, 0).setValueAt(torpedo, 0, 3));
		launch(dlg, "P", 0, 5, 0);
		// a plasma is named by its launcher and strength
		SFBSeekingWeaponGamePiece plasma = (SFBSeekingWeaponGamePiece)SfbGame.piece("PA(30).1.1");
		assertEquals("K2", plasma.getTarget());
		assertEquals(32, plasma.getActualSpeed());
		// Launching empties the launcher.
		assertNull(a.getLoadedWith());

		SfbGame.menu("ACTION_LAUNCH_PLASMA_RACK");
		launch(SfbGame.dialog("Launch from Plasma Rack(s)", 100), "PR", 0, 6, 0);
		// One launch leaves the first plasma rack with 3.
		assertEquals(3, ((ExpendableBox)attribs(r1).getPlasmaRacks().get(0)).getNumOfExpendables());
	}

	@Test
	public void droneLibraryEditorAddsADrone() throws Exception {
		SeekingWeaponExpendPanel weapons = GubFixture.find(SfbGame.frame, SeekingWeaponExpendPanel.class, 0);
		ExpendableTable racks = GubFixture.find(weapons, ExpendableTable.class, 0);
		GubFixture.edt(() -> racks.setRowSelectionInterval(1, 1));
		SfbGame.press(weapons, "Add");
		Dialog add = SfbGame.dialog("Add Drone", 100);
		GubFixture.edt(() -> {
			GubFixture.find(add, JTextField.class, 0).setText("Type-IV Fast");
			GubFixture.findAll(add, JComboBox.class).get(0).setSelectedIndex(1);	// Type-IV
			GubFixture.findAll(add, JComboBox.class).get(1).setSelectedIndex(2);	// F
		});
		// The third press goes over the limit and brings up "Maximum Package Limit".
		for (int i = 0; i < 3; i++)
			SfbGame.press(add, "Add");	// the explosive warhead, at most twice
		Dialog limit = SfbGame.dialog("Maximum Package Limit", 100);
		SfbGame.press(limit, "OK");
		SfbGame.closed(limit);
		SfbGame.press(add, "OK");
		SfbGame.closed(add);
		File saved = new File(SFBPlugin.getExpendableLibDir(), "AlphaDrones.lib");
		// OK writes the drone to AlphaDrones.lib as name=type,speed,warheads; the two x's are the
		// two warheads accepted, and reloading shows it last as Type-IV-xxF.
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("Type-IV Fast=Type-IV,F,x,x"));
		assertEquals("Type-IV-xxF", SfbGame.plugin.loadDroneLibrary("AlphaDrones").getPossibleTypeDefs().lastElement().toString());
	}

	/** What a rack holds: the rack's size in spaces, and four drones at most. */
	@Test
	public void expendableLoads() throws Exception {
		// Rows 1 and 2 of K1's racks; row 2 is the anti-drone rack, which holds only ADDs.
		ExpendableTableModel model = new ExpendableTableModel(SfbGame.plugin, attribs(k1).getDroneRacks());
		Vector defs = SfbGame.plugin.loadDroneLibrary("AlphaDrones").getPossibleTypeDefs();
		ExpendableTypeDef one = (ExpendableTypeDef)defs.get(0), four = (ExpendableTypeDef)defs.get(2), six = (ExpendableTypeDef)defs.get(3);
		int f = 1, add = 2;
		GubFixture.edt(() -> {
			// Emptying row 1 first makes the space counts start from zero, whatever earlier tests
			// loaded there.
			model.clearExpendables(f);
			assertTrue(model.addDrone(f, four));
			assertTrue(model.addDrone(f, one));
			assertFalse(model.isRoomForDrone(f, four));	// 3 of 4 spaces used
			assertTrue(model.isRoomForDrone(f, one));
			model.clearExpendables(f);
			for (int i = 0; i < 4; i++)
				assertTrue(model.addDrone(f, six));	// half a space each
			// Four half-space drones use 2 of the 4 spaces, yet a fifth is refused by the count of
			// drones.
			assertFalse(model.isRoomForDrone(f, six));	// 2 spaces left, but 4 drones at most
			assertFalse(model.isRoomForDrone(add, one));	// the anti-drone rack is full of ADDs
		});
	}
}
