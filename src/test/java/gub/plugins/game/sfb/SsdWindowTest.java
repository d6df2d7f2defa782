/*
 * Exercises the SSD window of the game: damage through the reinforcement dialogs and the DAC,
 * undo, box editing, export and import, guards and hit-and-run raids, Andromedan panels, re-import
 * by orders and direct DAC allocation. Three ships added once in start are shared by the tests,
 * which find a ship's panel by its tab label and act through the panel's action list and Go!!
 * button. Box states are read from each ship's SSD, while DAC results are read from the message
 * log by answerDac or from a damage listener. Dialogs that appear while a hit is allocated are
 * answered from the test thread while the allocation runs on the event thread.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.GUB;
import gub.GameRoom;
import gub.GubFixture;
import gub.Util;
import gub.board.GameBoardPopupMenu;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SSD window: damage through the reinforcement dialogs and the DAC, undo, edit, raids, import/export, PA panels. */
public class SsdWindowTest {
	/**
	 * Shared by every test of the class; guardsAndHitAndRunRaids adds a fourth ship of its own.
	 */
	static GamePiece k1, r1, a1;

	@BeforeClass
	public static void start() throws Exception {
		SfbGame.open();
		k1 = SfbGame.addShip("Klingon D7", "K1");
		r1 = SfbGame.addShip("Romulan KR", "R1");
		a1 = SfbGame.addShip("Andromedan", "A1");
	}

	static SSD ssd(GamePiece gp) {
		return ((SFBShipGamePieceAttributes)gp.getAttributeObject()).getSSD();
	}

	static int destroyed(GamePiece gp) {
		int n = 0;
		// Counts the boxes of the ship's SSD whose state is destroyed.
		for (SSD.Box box : ssd(gp).boxes)
			if (box.getState() == SSD.SSDBox_Destroyed)
				n++;
		return n;
	}

	/** The SSD window's panel of own ships (or of the others'), with the ship's tab selected. */
	static MultishipSSDPanel panel(String label) throws Exception {
		// Returns the first panel that holds a tab with that label, selecting the tab on the event
		// thread so later actions apply to that ship.
		List<MultishipSSDPanel> panels = GubFixture.findAll(SfbGame.frame, MultishipSSDPanel.class);
		for (MultishipSSDPanel p : panels) {
			JTabbedPane tabs = p.tabs;
			int i = tabs.indexOfTab(label);
			if (i >= 0) {
				GubFixture.edt(() -> tabs.setSelectedIndex(i));
				return p;
			}
		}
		throw new AssertionError("no SSD tab " + label);
	}

	/** Picks the action in the panel's list and presses Go!!, later. */
	static void go(MultishipSSDPanel p, String action) throws Exception {
		GubFixture.edt(() -> p.actionList.setSelectedItem(action));
		SfbGame.press(p, "Go!!");
	}

	/** Answers the DAC's box choices and notices until the damage report has that many hits. */
	static void answerDac(String ship, int hits) throws Exception {
		// Polls up to 400 times, 100 ms apart, about 40 seconds in all.
		for (int i = 0; i < 400; i++) {
			String text = SfbGame.messages();
			// Only the text after the last header for this ship is counted, so reports from
			// earlier damage are ignored.
			text = text.substring(Math.max(0, text.lastIndexOf("internal damage to " + ship + ":")));
			// Each " on SHIP" line and each "no system is left" counts one hit; limit −1 keeps
			// trailing empty parts, so a split gives one more part than there are matches. Worked:
			// three " on K1" lines split into 4 parts, counting 3.
			if (text.split(" on " + ship + "\n", -1).length - 1 + text.split("no system is left", -1).length - 1 >= hits)
				return;
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && ((Dialog)w).getTitle().matches("Choose System Box|Last .*"))
					SfbGame.press(w, "OK");
			Thread.sleep(100);
		}
		throw new AssertionError("DAC did not finish: " + SfbGame.messages());
	}

	@Test
	public void allocateDamageThroughShieldsAndDacThenUndo() throws Exception {
		MultishipSSDPanel p = panel("K1");
		go(p, "Allocate Damage");
		Dialog dlg = SfbGame.dialog("Allocate Damage - K1", 100);
		GubFixture.edt(() -> {
			JTable t = GubFixture.find(dlg, JTable.class, 0);
			// Row 0 is the first shield: column 2 takes 9 damage and column 3 a reinforcement of
			// 1.
			t.getModel().setValueAt("9", 0, 2);
			t.getModel().setValueAt("1", 0, 3);
		});
		SfbGame.press(dlg, "OK");
		answerDac("K1", 3);
		SfbGame.closed(dlg);
		String text = SfbGame.messages();
		assertTrue(text, text.contains("Damage: 9/0/0/0/0/0 (Total: 9)\nShield Reinforcement: 1/0/0/0/0/0\nRemaining Shield: 0/5/5/5/5/5"));
		assertTrue(text, text.contains("3 internal damage to K1:"));
		// Worked: 9 damage less 1 reinforcement leaves 8; the 5 boxes of shield 1 take 5 and 3 go
		// internal, so 5 + 3 boxes are destroyed.
		assertEquals(5 + 3, destroyed(k1));

		go(p, "Undo Damage");
		Dialog undo = SfbGame.dialog("Select Amount to Undo", 100);
		// OK with the dialog's default amount undoes all of that damage, leaving no destroyed box.
		SfbGame.press(undo, "OK");
		SfbGame.closed(undo);
		assertEquals(0, destroyed(k1));
	}

	static void clickBox(MultishipSSDPanel p, SSD.Box box) throws Exception {
		SSDComponent comp = (SSDComponent)p.ssdComps.get(p.tabs.getSelectedIndex());
		// Box coordinates plus 2 are scaled to the component, so the click lands inside the box at
		// any zoom.
		int x = (int)((box.getX() + 2) * comp.getScaleX()), y = (int)((box.getY() + 2) * comp.getScaleY());
		GubFixture.edt(() -> comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void editBoxesExportAndImport() throws Exception {
		MultishipSSDPanel p = panel("R1");
		SSD.Box box = ssd(r1).boxes[0];
		go(p, "Start Edit Ship");
		SfbGame.idle();
		// In edit mode each click moves a box on: undamaged, destroyed, repaired-as, then
		// undamaged again.
		clickBox(p, box);
		assertEquals(SSD.SSDBox_Destroyed, box.getState());
		clickBox(p, box);
		assertEquals(SSD.SSDBox_RepairedAs, box.getState());
		go(p, "Stop Edit Ship");
		SfbGame.idle();

		// The export holds the repaired-as state; after a third click resets the box, the import
		// must bring that state back.
		File file = new File(SfbGame.dir, "r1.ssd");
		go(p, "Export");
		SfbGame.choose(file);
		SfbGame.idle();
		assertTrue(file.isFile());

		go(p, "Start Edit Ship");
		SfbGame.idle();
		clickBox(p, box);
		assertEquals(SSD.SSDBox_Undamaged, box.getState());
		go(p, "Stop Edit Ship");
		go(p, "Import");
		SfbGame.choose(file);
		SfbGame.idle();
		assertEquals(SSD.SSDBox_RepairedAs, box.getState());
	}

	@Test
	public void guardsAndHitAndRunRaids() throws Exception {
		MultishipSSDPanel mine = panel("K1");
		SSD.Box guarded = ssd(k1).boxes[30], open = ssd(k1).boxes[31];
		go(mine, "Assign Guards");
		SfbGame.idle();
		clickBox(mine, guarded);
		go(mine, "Commit Guard Assignment");
		SfbGame.idle();
		SFBShipGamePieceAttributes k1Attribs = (SFBShipGamePieceAttributes)k1.getAttributeObject();
		// Guards are recorded as "x,y|" for each guarded box.
		assertEquals(guarded.getX() + "," + guarded.getY() + "|", k1Attribs.getGuardAssignments().toString());

		// a ship of another player (offline every ship is the user's own, so its owner is set here)
		GamePiece k2 = SfbGame.addShip("Klingon D7", "K2");
		GubFixture.edt(() -> k2.setOwner("rival"));
		MultishipSSDPanel theirs = panel("K2");
		// For a ship of another owner, H&R Raids is the first action offered.
		assertEquals("H&R Raids", theirs.actionList.getItemAt(0));
		go(theirs, "H&R Raids");
		SfbGame.idle();
		clickBox(theirs, ssd(k2).boxes[30]);
		clickBox(theirs, ssd(k2).boxes[31]);
		go(theirs, "Attempt H&R Raids");
		SfbGame.idle();
		assertTrue(SfbGame.messages(), SfbGame.messages().contains("nobody attempts hit and run raids on 2 system(s) of K2."));
		// Attempting the raids clears the box selection on the target.
		assertEquals(0, ssd(k2).getSelectedBoxes().length);

		// the raided player's client resolves a raid on its own ship, guards first
		SFBPlugin.HitRunRequest raid = new SFBPlugin.HitRunRequest();
		// The request is built by hand as K1's ID with "x,y|" for the guarded box then the open
		// one, and is resolved as if sent by rival.
		raid.add(new SFBPlugin.ShipHitRunRequest(k1.getID(), new StringBuffer(guarded.getX() + "," + guarded.getY() + "|" + open.getX() + "," + open.getY() + "|")));
		GubFixture.edt(() -> SfbGame.plugin.resolveHitAndRun(raid, "rival"));
		String text = SfbGame.messages();
		assertTrue(text, text.contains("Hit and run raid by rival on K1 " + guarded.getLabel() + " (guarded): die roll "));
		assertTrue(text, text.contains("Hit and run raid by rival on K1 " + open.getLabel() + " (unguarded): die roll "));
		// Once a raid is resolved the guard assignment is locked.
		assertTrue(k1Attribs.isAssignGuardLocked());
	}

	static String table(JTable t) {
		// Flattens the table, values separated by spaces and one line per row, for one string
		// comparison.
		String s = "";
		for (int r = 0; r < t.getRowCount(); r++) {
			for (int c = 0; c < t.getColumnCount(); c++)
				s += t.getValueAt(r, c) + " ";
			s += "\n";
		}
		return s;
	}

	@Test
	public void andromedanPanelDamageAndPanelManagement() throws Exception {
		MultishipSSDPanel p = panel("A1");
		go(p, "Allocate Damage");
		Dialog dlg = SfbGame.dialog("Allocate Damage - A1", 100);
		JTable front = GubFixture.find(dlg, JTable.class, 0);
		GubFixture.edt(() -> GubFixture.find(dlg, JTextField.class, 0).setText("15"));
		SfbGame.press(dlg, "Apply Damage");
		SfbGame.idle();
		// a fifth degrades the panels, the rest is energy up to 6 a panel (standard), 3 go through
		assertEquals("1 2 4 \n2 1 5 \nTotal 3 9 \n", table(front));
		assertEquals("3", GubFixture.find(dlg, JTextField.class, 1).getText());
		// Row 0's energy is changed from 4 to 3 before OK, and the report shows it as "2d/3e".
		GubFixture.edt(() -> front.getModel().setValueAt("3", 0, 2));
		SfbGame.press(dlg, "OK");
		answerDac("A1", 3);
		SfbGame.closed(dlg);
		assertTrue(SfbGame.messages(), SfbGame.messages().contains("Front Panel : 2d/3e,1d/5e\nInternals through Front Panel = 3"));

		SfbGame.popup(a1, "Panel Management");
		Dialog pm = SfbGame.dialog("PA Panel Management", 100);
		GubFixture.edt(() -> GubFixture.find(pm, JComboBox.class, 0).setSelectedItem("Off"));
		// Turning the panels off shows their 3 + 5 = 8 energy before it is dropped; their
		// degradation of 3 stays.
		assertEquals("8", GubFixture.find(pm, JTextField.class, 0).getText());
		SfbGame.press(pm, "OK");
		SfbGame.closed(pm);
		assertTrue(SfbGame.messages(), SfbGame.messages().contains("Front Panels (Status = Off) : \nBefore 3e/2d,5e/1d = 8e/3d\nAfter 0e/2d,0e/1d = 0e/3d"));
		PaPanelUtil.Panel[] panels = PaPanelUtil.getPanels(ssd(a1), 1, 2);
		assertEquals(0, panels[0].getEnergy() + panels[1].getEnergy());
		assertEquals(3, panels[0].getDegradation() + panels[1].getDegradation());
	}

	/** DAC rows: a hit walks along its row, a hit type takes its limit, the player picks among unlike boxes or refuses. */
	@Test
	public void reImportingAShipByOrdersKeepsTheSsdTabs() throws Exception {
		File orders = new File(SfbGame.dir, "reimport.orders");
		// One orders file re-imports K1 from its own export string and then moves it to 0707B.
		Files.write(orders.toPath(), Arrays.asList("ImportOn,K1," + GamePiece.exportString(k1), "MoveTo,K1,0707B"));
		SfbGame.menu(GameBoardPopupMenu.ACTION_IMPORT_MOVES);
		Window process = GubFixture.window("Process Orders");
		GameRoom.press(process, "btnFileOpen");
		GameRoom.choose("Select orders file", orders);
		SfbGame.idle();
		GameRoom.press(process, "processAllOrders");
		SfbGame.idle();
		assertEquals("0707B", k1.getFullLocation());
		// panel throws unless a tab exists, so these two calls check that both SSD tabs survive
		// the re-import.
		panel("K1");
		panel("R1");
		GameRoom.press(process, "btnClse");
	}

	@Test
	public void dacAllocation() throws Exception {
		SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes)k1.getAttributeObject();
		// A fresh SSD from K1's definition keeps these hits off the ship in play; naming the DAC
		// K9 prefixes its choice items with "K9 - ".
		SSD fresh = new ShipDefinition(attribs.getShipDefFilename(), attribs.getPluginDir(), GUB.loadFilesAsResource()).getSSD();
		DACAllocator dac = new DACAllocator(Util.getFullPath(attribs.getPluginDir(), "ship_dac.table", GUB.loadFilesAsResource()), fresh, "K9");
		dac.setFrame(SfbGame.frame);
		List<String> hits = new ArrayList<String>();
		dac.addDamageListener(new DamageListener() {
			public void startDamage() {
			}

			public void hitAllocated(DamageEvent e) {
				hits.add(e.getRoll() + " " + e.getBox().getLabel());
			}

			public void endDamage() {
			}
		});
		assertEquals(2, dac.getNumOfDice());
		// Roll 2 three times walks along its row: Bridge, then Sensor 6, then Damage Control 4.
		for (int i = 0; i < 3; i++)
			assertTrue(allocate(dac, 2, null));
		assertEquals("[2 Bridge, 2 Sensor 6, 2 Damage Control 4]", hits.toString());

		hits.clear();
		// Roll 4 offers a choice among unlike boxes; choosing Phaser-2 3 destroys that box, and
		// the next roll 4 needs no choice and gives Transporter.
		assertTrue(allocate(dac, 4, "K9 - Phaser-2 3 (RF+R)"));
		assertTrue(allocate(dac, 4, null));
		assertEquals("[4 Phaser-2 3 (RF+R), 4 Transporter]", hits.toString());
		assertEquals(SSD.SSDBox_Destroyed, fresh.findBoxByDesignation(24, "3")[0].getState());

		hits.clear();
		// After resetDAC roll 4 offers the choice again; refusing it with the "No more Phaser hit
		// available" button gives Transporter instead.
		dac.resetDAC();
		assertTrue(allocate(dac, 4, "No more Phaser hit available"));
		assertEquals("[4 Transporter]", hits.toString());
	}

	/** One DAC hit on the event thread, answering the box choice with that item (or button). */
	static boolean allocate(DACAllocator dac, int roll, String answer) throws Exception {
		// The hit runs on the event thread, since it may open a modal choice dialog that this
		// thread must answer; get waits for its result afterwards.
		FutureTask<Boolean> hit = new FutureTask<Boolean>(() -> dac.allocateHit(roll));
		SwingUtilities.invokeLater(hit);
		if (answer != null) {
			Dialog choice = SfbGame.dialog("Choose System Box", 100);
			if (answer.startsWith("No more"))
				SfbGame.press(choice, answer);
			else {
				GubFixture.edt(() -> GubFixture.find(choice, JComboBox.class, 0).setSelectedItem(answer));
				SfbGame.press(choice, "OK");
			}
		}
		return hit.get();
	}
}
