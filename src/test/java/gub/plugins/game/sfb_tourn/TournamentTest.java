/*
 * Starts the application offline once. Each test then opens a fresh SFB Tournament room, where a
 * ship must be chosen on the Select Ship tab before play. Start Game places the chosen ship and
 * removes that tab, and selecting() detects this by the tab's title. Saved games come from
 * starting a game and calling saveGame, and are fed back through Load Game or the restore
 * directory. The last test plays on with an activity decision and the drone library of the rack
 * panel.
 */
package gub.plugins.game.sfb_tourn;

import static gub.plugins.game.sfb.SfbGame.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gub.GUB;
import gub.GameController;
import gub.GameRoom;
import gub.GubFixture;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.ImpulseSegment;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SfbGame;
import gub.plugins.game.sfb.expendable.DroneDefLibraryPanel;
import gub.plugins.game.sfb.expendable.SeekingWeaponExpendPanel;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.JTextPanePlus;

/** The tournament plugin offline: Game > New Game > SFB Tournament, the Select Ship tab, then play. */
public class TournamentTest {
	/**
	 * The application's folder, set once in start(). loadGameLoadsAGameInsteadOfChoosing writes
	 * its game file here.
	 */
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		dir = GubFixture.folder();
		GubFixture.start(dir);
		GubFixture.loginOffline();
	}

	/** Opens a tournament game room; its Select Ship tab. */
	static SFBTournShipSelectionPanel open(String room) throws Exception {
		GameRoom.newGame("SFB Tournament", room);
		JFrame frame = (JFrame)GubFixture.window("#SFBTourn_" + room);
		// An empty task on the event thread lets queued work finish, so the selection panel exists
		// before it is searched for.
		GubFixture.edt(() -> {});
		return GubFixture.find(frame, SFBTournShipSelectionPanel.class, 0);
	}

	static GameController game() {
		// Reads whichever game the UI shows, so it is called right after open() to get that room.
		return GUB.getGUB().getUI().getCurrentGameController();
	}

	/** Picks the ship, names it and sets its position. */
	static void choose(SFBTournShipSelectionPanel panel, String ship, String name, String position) throws Exception {
		GubFixture.edt(() -> {
			// The panel's combo boxes and name field are set directly, on the event thread.
			panel.shipSelection.setSelectedItem(ship);
			panel.name.setText(name);
			panel.position.setSelectedItem(position);
		});
	}

	static SFBShipGamePieceAttributes ship(GameController gc) {
		// Each test's game holds one ship, so the first piece's attributes are that ship's.
		return (SFBShipGamePieceAttributes)((GamePiece)gc.getGamePieces(false).get(0)).getAttributeObject();
	}

	static boolean selecting(GameController gc) {
		JTabbedPane tabs = gc.getGamePanel().getTabsMain();
		// The Select Ship tab exists only until a game starts or is loaded.
		return tabs.indexOfTab(SFBTournShipSelectionPanel.SELECT_SHIP_TITLE) >= 0;
	}

	/** A saved game holding one Klingon TD7C named "Saved". */
	static String savedGame(String room) throws Exception {
		SFBTournShipSelectionPanel panel = open(room);
		choose(panel, "Klingon TD7C", "Saved", "1701D");
		GubFixture.click(panel, "Start Game");
		String[] text = new String[1];
		// The saved text is returned so callers can write it to a game file or a restore file.
		GubFixture.edt(() -> text[0] = game().saveGame());
		return text[0];
	}

	@Test
	public void startPutsTheShipOnTheBoardWithTheTournamentLoads() throws Exception {
		SFBTournShipSelectionPanel panel = open("start");
		GameController gc = game();
		JTabbedPane tabs = gc.getGamePanel().getTabsMain();
		// The first main tab stays disabled until a ship is started.
		assertFalse(tabs.isEnabledAt(0));
		choose(panel, "Klingon TD7C", "Kahless", "2530A");
		GubFixture.click(panel, "Start Game");

		GamePiece gp = (GamePiece)gc.getGamePieces(false).get(0);
		assertEquals("Kahless", gp.getLabel());
		// Position 2530A places the ship at 25,30 with facing 0. In
		// optionMountsAreFittedToTheShip, 1701D gives 17,1 with facing 3.
		assertEquals(new BoardLocation(25, 30), gp.getBoardLocation());
		assertEquals(0, ((FacingGamePiece)gp).getFacing());
		assertFalse(selecting(gc));
		assertTrue(tabs.isEnabledAt(0));
		SFBShipGamePieceAttributes k = ship(gc);
		String loads = "";
		// Builds each rack's designator followed by its ammo list, so the string covers all three
		// racks in order.
		for (Object rack : k.getDroneRacks())
			loads += ((ExpendableBox)rack).getDesignator() + ((ExpendableBox)rack).getAmmo() + " ";
		String six = "Type-I-xM, Type-I-xM, Type-I-xM, Type-I-xM, Type-I-xM, Type-I-xM";
		assertEquals("E[" + six + "] F[" + six + "] G[ADD, ADD, ADD, ADD, ADD, ADD, ADD, ADD, ADD, ADD, Type-VI-eM, Type-VI-eM] ", loads);
		ShuttleBoxAssignment bay = (ShuttleBoxAssignment)k.getShuttleBoxAssignments().get(0);
		assertEquals("Scatter Pack", bay.getMission());
		assertEquals(6, bay.getLoad().size());
		// Starting a game also narrows the board's piece list to the chosen race.
		assertEquals("Klingon", gc.getGameBoard().getProperty("SFB:filterPieceList"));
	}

	@Test
	public void optionMountsAreFittedToTheShip() throws Exception {
		SFBTournShipSelectionPanel panel = open("options");
		choose(panel, "Orion TBR", "Raider", "1701D");
		GubFixture.edt(() -> {
			pick(panel, "A", "Plasma-S (FA)");
			pick(panel, "C", "Drone Rack");
			pick(panel, "D", "Phaser-1 (RS)");
			// Mount B offers no choice for this ship, and the SSD below shows it destroyed.
			assertFalse(((JComboBox)panel.option.optionMounts.get("B")).isEnabled());
		});
		GubFixture.click(panel, "Start Game");

		GameController gc = game();
		GamePiece gp = (GamePiece)gc.getGamePieces(false).get(0);
		assertEquals(new BoardLocation(17, 1), gp.getBoardLocation());
		assertEquals(3, ((FacingGamePiece)gp).getFacing());
		SFBShipGamePieceAttributes orion = ship(gc);
		// Fitting A, C and D gives SR1. With C left blank the next test gets S1.
		assertEquals("SR1", orion.getAttribute("option_mounts"));
		SSD ssd = orion.getSSD();
		assertEquals(33, ssd.findBoxByDesignation(-1, "A")[0].getKind());
		assertEquals(SSD.SSDBox_Destroyed, ssd.findBoxByDesignation(-1, "B")[0].getState());
		SSD.Box d = ssd.findBoxByDesignation(-1, "D")[0];
		assertEquals("Phaser-1 D (RS)", SSD.getLabel(d.getKind(), d.getDesignation(), d.getFiringArc()));
		assertEquals(6, ((ExpendableBox)orion.getDroneRacks().get(0)).getNumOfExpendables());
	}

	@Test
	public void aBlankOptionLeavesTheMountUnfitted() throws Exception {
		SFBTournShipSelectionPanel panel = open("blank");
		choose(panel, "Orion TBR", "Corsair", "1701D");
		GubFixture.edt(() -> {
			pick(panel, "A", "Plasma-S (FA)");
			pick(panel, "C", "");
			pick(panel, "D", "Phaser-1 (RS)");
		});
		GubFixture.click(panel, "Start Game");
		assertEquals("S1", ship(game()).getAttribute("option_mounts"));
	}

	/** Selects the option of that label for the mount. */
	static void pick(SFBTournShipSelectionPanel panel, String mount, String option) {
		JComboBox box = (JComboBox)panel.option.optionMounts.get(mount);
		// Matches options by display text. If none matches, the current selection stays.
		for (int i = 0; i < box.getItemCount(); i++)
			if (option.equals(box.getItemAt(i).toString()))
				box.setSelectedIndex(i);
	}

	@Test
	public void randomPicksAShipAndTellsOfARepeat() throws Exception {
		SFBTournShipSelectionPanel panel = open("random");
		GubFixture.click(panel, "Random");
		String first = (String)panel.shipSelection.getSelectedItem();
		// The panel records the index that Random picked.
		assertEquals(panel.randomSelection, panel.shipSelection.getSelectedIndex());
		GubFixture.click(panel, "Random");
		String text = messages(game());
		// A second Random press posts a message naming the user and the previous pick.
		assertTrue(text, text.contains(GUB.getGUB().getUserName() + " has pressed Random buttom pressed again. Previous Random selection was " + first));
	}

	@Test
	public void loadGameLoadsAGameInsteadOfChoosing() throws Exception {
		File file = new File(dir, "k.SFBTourn");
		// The saved game comes from another room, so this room starts unchosen.
		Files.write(file.toPath(), savedGame("toload").getBytes());
		SFBTournShipSelectionPanel panel = open("load");
		GameController gc = game();
		press(panel, "Load Game");
		SfbGame.choose(file);
		press(GubFixture.window("Game Load"), "OK");
		// Lets the load finish on the event thread before the tab is checked.
		GubFixture.edt(() -> {});
		assertFalse(selecting(gc));
		assertEquals("Saved", ((GamePiece)gc.getGamePieces(false).get(0)).getLabel());
	}

	@Test
	public void restoreGameRestoresTheLastAutoSave() throws Exception {
		String saved = savedGame("torestore");
		// The file name matches the room "restore", so Restore Game finds this save there.
		Files.write(new File(GUB.getRestoreDir() + "game#SFBTourn_restore").toPath(), saved.getBytes());
		SFBTournShipSelectionPanel panel = open("restore");
		GameController gc = game();
		press(panel, "Restore Game");
		press(GubFixture.window("Restore Game"), "OK");
		press(GubFixture.window("Message"), "OK");
		// The restore ends later than the two dialogs, so the tab is polled up to 100 times, 50 ms
		// apart.
		for (int i = 0; i < 100 && selecting(gc); i++)
			Thread.sleep(50);
		assertFalse(selecting(gc));
		assertEquals("Saved", ((GamePiece)gc.getGamePieces(false).get(0)).getLabel());
	}

	@Test
	public void playGoesOnWithTheTournamentListsAndReadOnlyLibraries() throws Exception {
		SFBTournShipSelectionPanel panel = open("play");
		choose(panel, "Klingon TD7C", "Koloth", "1701D");
		GubFixture.click(panel, "Start Game");
		GameController gc = game();
		Window frame = GubFixture.window("#SFBTourn_play");

		press(frame, "Activity");
		Window activity = GubFixture.window("Activity Decision");
		JComboBox segments = GubFixture.find(activity, JComboBox.class, 0);
		String list = ((SFBTournPlugin)gc.getGamePlugin()).getActivityDecisionList();
		// The activity list comes from the plugin, and the combo offers one item per leaf segment
		// of that list.
		assertTrue(list, list.startsWith("Tournament "));
		GubFixture.edt(() -> {
			assertEquals(ImpulseSegment.getImpulseSegmentLeafs(list).size(), segments.getItemCount());
			for (int i = 0; i < segments.getItemCount(); i++)
				if (segments.getItemAt(i).toString().startsWith("6B06.05"))
					segments.setSelectedIndex(i);
			GubFixture.find(activity, JTextArea.class, 0).setText("drone at the D7");
		});
		press(activity, "Execute");
		press(GubFixture.window("Confirm Ordere"), "OK");
		// The posted message is polled for, since it appears only after the confirmation.
		for (int i = 0; i < 100 && !messages(gc).contains("drone at the D7"); i++)
			Thread.sleep(50);
		assertTrue(messages(gc), messages(gc).contains("6B06.05 Launch drones\ndrone at the D7"));

		SeekingWeaponExpendPanel racks = GubFixture.find(frame, SeekingWeaponExpendPanel.class, 0);
		GubFixture.edt(() -> GubFixture.find(racks, JTable.class, 0).setRowSelectionInterval(0, 0));
		DroneDefLibraryPanel library = GubFixture.find(racks, DroneDefLibraryPanel.class, 0);
		// The library shows five drone definitions. Every button with text must be disabled, which
		// leaves it read-only.
		assertEquals(5, library.getLibraryTable().getRowCount());
		for (AbstractButton b : GubFixture.findAll(library, AbstractButton.class))
			assertFalse(b.getText(), b.isEnabled() && b.getText().length() > 0);
	}

	static String messages(GameController gc) throws Exception {
		String[] text = new String[1];
		// The text is read on the event thread through a one-slot array, because the lambda cannot
		// assign a local.
		GubFixture.edt(() -> text[0] = GubFixture.find(gc.getGamePanel(), JTextPanePlus.class, 0).getText());
		return text[0];
	}
}
