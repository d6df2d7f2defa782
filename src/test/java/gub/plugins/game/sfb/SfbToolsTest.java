/*
 * Drives the SFB game window through its Swing components to check fighter squadrons, tractor
 * beams, the weapon chart windows, the dice buttons and the board snapshot. Every test shares the
 * one game opened in start, so pieces added by one test stay on the board for the others. Dialogs
 * are found by title with GubFixture.window, edited inside GubFixture.edt, answered with
 * SfbGame.press and awaited with SfbGame.closed. Tool bar buttons are clicked through tool, which
 * queues the click on the event thread and then calls SfbGame.idle before any state is read.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.GubFixture;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fighter squadrons, tractor beams, the charts, the dice buttons and the board snapshot. */
public class SfbToolsTest {
	/**
	 * Runs once for the class, so all tests below act on the same open game and its frame.
	 */
	@BeforeClass
	public static void start() throws Exception {
		SfbGame.open();
	}

	/** Clicks the game window's tool bar button with that command, later. */
	static void tool(String command) throws Exception {
		// Only the first tool bar of the game frame is searched, and the first button whose action
		// command matches is the one clicked.
		for (AbstractButton b : GubFixture.findAll(GubFixture.find(SfbGame.frame, JToolBar.class, 0), AbstractButton.class))
			if (command.equals(b.getActionCommand())) {
				// invokeLater queues the click and returns at once, so a modal dialog that the
				// click opens does not hold the test thread, which must go on to answer it.
				SwingUtilities.invokeLater(b::doClick);
				SfbGame.idle();
				return;
			}
		// Reached only when no button carries the command, so a renamed command fails with its
		// name in the message.
		throw new AssertionError("no tool " + command);
	}

	/**
	 * Collects tab titles in index order, so a whole tab bar can be compared as one string such as
	 * "[Alpha]".
	 */
	static List<String> tabs(JTabbedPane tabs) {
		List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i));
		return titles;
	}

	@Test
	public void fightersAreGroupedBySquadronAndTakeDamage() throws Exception {
		// The ship goes first, then two fighters that both name squadron Alpha, so the squadron
		// panel should show a single tab holding two fighter SSD panels.
		SfbPiecesTest.ok(SfbPiecesTest.add(0, "Hydran Ranger", "1010", "Ship", "RN"), "RN");
		SfbPiecesTest.ok(SfbPiecesTest.add(1, "Hydran Stinger-2 Fighter", "1011", "Shuttle/Fighter Settings", "F1", null, "Alpha"), "F1");
		SFBShuttleGamePiece f2 = (SFBShuttleGamePiece)SfbPiecesTest.ok(
			SfbPiecesTest.add(1, "Hydran Stinger-2 Fighter", "1011", "Shuttle/Fighter Settings", "F2", null, "Alpha"), "F2");
		MultiSquadronPanel squadrons = GubFixture.find(SfbGame.frame, MultiSquadronPanel.class, 0);
		assertEquals("[Alpha]", tabs(GubFixture.find(squadrons, JTabbedPane.class, 0)).toString());
		assertEquals(2, GubFixture.findAll(squadrons, FighterSSDPanel.class).size());

		SfbGame.press(squadrons, "Change Squadron/Damage");
		Window change = GubFixture.window("Change Squadron");
		JTable table = GubFixture.find(change, JTable.class, 0);
		GubFixture.edt(() -> {
			// The row holding F2 is looked up by its first column; column 1 takes the squadron and
			// column 2 the damage, as the asserts on f2 below confirm.
			int row = "F2".equals(table.getValueAt(0, 0)) ? 0 : 1;
			table.setValueAt("Beta", row, 1);
			table.setValueAt("3", row, 2);
		});
		SfbGame.press(change, "OK");
		SfbGame.closed(change);
		assertEquals("Beta", f2.getSquadronName());
		assertEquals(3, f2.getDamageTaken());
		List<String> titles = tabs(GubFixture.find(squadrons, JTabbedPane.class, 0));
		// Only membership is checked, not tab order: F1 stays in Alpha while F2 moves to Beta, so
		// both tabs must now exist.
		assertTrue(titles.toString(), titles.contains("Alpha") && titles.contains("Beta"));
	}

	@Test
	public void aTractorBeamMovesBothUnitsAtTheirCombinedCost() throws Exception {
		// The last argument of each add gives the ship's speed, as the asserts after the release
		// show T1 back at 10 and T2 at 4.
		SFBMovingGamePiece t1 = (SFBMovingGamePiece)SfbPiecesTest.ok(SfbPiecesTest.add(0, "Klingon D7", "2005", "Ship", "T1", "10"), "T1");
		SFBMovingGamePiece t2 = (SFBMovingGamePiece)SfbPiecesTest.ok(SfbPiecesTest.add(0, "Romulan KR", "2007", "Ship", "T2", "4"), "T2");
		SfbGame.popup(t1, "Attach Tractor");
		Window choice = GubFixture.window("Tractor - T1");
		// Only the entry starting "T2 (range 2)" is selected; every other unit in the list is left
		// alone.
		GubFixture.edt(() -> {
			JComboBox units = GubFixture.find(choice, JComboBox.class, 0);
			for (int i = 0; i < units.getItemCount(); i++)
				if (units.getItemAt(i).toString().startsWith("T2 (range 2)"))
					units.setSelectedIndex(i);
		});
		SfbGame.press(choice, "OK");
		SfbGame.closed(choice);
		assertTrue(t2.isTractorAttached());
		// Worked: at a combined cost of 2 each unit moves at half its speed, so T1 goes from 10 to
		// 5 and T2 from 4 to 2.
		assertEquals("speed 10 at cost 1 of 2", 5, t1.getCurrentSpeed());
		assertEquals(2, t2.getCurrentSpeed());
		assertTrue(SfbGame.messages().contains("T1 has tractored T2."));

		// Releasing the beam must restore both plotted speeds and log the release.
		SfbGame.popup(t1, "Release Tractor");
		SfbGame.idle();
		assertEquals(10, t1.getCurrentSpeed());
		assertEquals(4, t2.getCurrentSpeed());
		assertTrue(SfbGame.messages().contains("T1 has released T2 from its tractor beam."));
	}

	/** Totalling the clicked damage, and the Miscellaneous Charts, are ChartsAndFilterTest's. */
	@Test
	public void theWeaponChartsOpenFromTheToolBarAndTheOtherChartsFromTheMenu() throws Exception {
		// The standard chart opens from the tool bar; its window shows four tabs in a fixed order.
		tool("ACTION_WEAPON_CHART_POPUP");
		Window weapons = GubFixture.window("Weapon Charts - #SFB_t1");
		assertEquals("[Phasers, Heavy Weapons, Plasma, Other]", tabs(GubFixture.find(weapons, JTabbedPane.class, 0)).toString());

		// Each row holds a menu action command, the title of the window it opens, and that
		// window's expected tab titles.
		String[][] others = { { "ACTION_OMEGA_WEAPON_CHART_POPUP", "Omega Weapon Charts - #SFB_t1", "[Omega Weapons]" },
			{ "ACTION_LMC_WEAPON_CHART_POPUP", "LMC Weapon Charts - #SFB_t1", "[LMC Weapons]" } };
		for (int i = 0; i < others.length; i++) {
			SfbGame.menu(others[i][0]);
			Window w = GubFixture.window(others[i][1]);
			assertEquals(others[i][2], tabs(GubFixture.find(w, JTabbedPane.class, 0)).toString());
		}
	}

	@Test
	public void theDiceButtonsRollTheChosenNumberOfTimes() throws Exception {
		// The first combo box on the tool bar sets how many results each dice button rolls; "3"
		// makes every roll line carry three results.
		JComboBox rolls = GubFixture.find(GubFixture.find(SfbGame.frame, JToolBar.class, 0), JComboBox.class, 0);
		GubFixture.edt(() -> rolls.setSelectedItem("3"));
		tool("ACTION_ROLL_1DIE");
		tool("ACTION_ROLL_2DICE");
		String log = SfbGame.messages();
		// (?s) lets . match newlines, so the roll line may sit anywhere in the log; 1d6 results
		// must be 1 to 6, while 2d6 totals are only checked to be numbers.
		assertTrue(log, log.matches("(?s).*nobody Rolls 1d6: [1-6], [1-6], [1-6]\n.*"));
		assertTrue(log, log.matches("(?s).*nobody Rolls 2d6: \\d+, \\d+, \\d+\n.*"));
		SfbGame.menu("ACTION_ROLL_1DIE"); // the Board menu's item rolls as the tool bar's
		SfbGame.idle();
		log = SfbGame.messages();
		// {2} needs two three-result 1d6 lines, one from the tool bar click above and one from the
		// Board menu item.
		assertTrue(log, log.matches("(?s).*(Rolls 1d6: [1-6], [1-6], [1-6]\n.*){2}"));
	}

	@Test
	public void aSnapshotSavesTheBoardAsGifNamedByTurnAndImpulse() throws Exception {
		// Main tab 0 is selected first so that the board is the view being captured.
		GubFixture.edt(() -> SfbGame.gc.getGamePanel().getTabsMain().setSelectedIndex(0));
		new File(SfbGame.dir, "shots").mkdirs();
		// The first snapshot asks for a base name, answered with "game"; the second press below
		// saves again without that question.
		tool("ACTION_SNAPSHOT");
		SfbGame.choose(new File(SfbGame.dir, "shots/game"));
		SfbGame.idle();
		tool("ACTION_SNAPSHOT");
		// Worked: at turn 1, impulse 1 the base name "game" becomes game_1_1.gif, and a second
		// shot at the same impulse gets a further _1 instead of replacing it.
		File first = new File(SfbGame.dir, "shots/game_1_1.gif");
		assertTrue(first.isFile());
		assertTrue("never overwritten", new File(SfbGame.dir, "shots/game_1_1_1.gif").isFile());
		BufferedImage image = ImageIO.read(first);
		assertEquals(SfbGame.gc.getGameBoard().getWidth(), image.getWidth());
		Set<Integer> colours = new HashSet<Integer>();
		// Samples every seventh pixel along the middle row; more than one colour there shows the
		// board was drawn rather than left blank.
		for (int x = 0; x < image.getWidth(); x += 7)
			colours.add(image.getRGB(x, image.getHeight() / 2));
		assertTrue("the hex lines are drawn", colours.size() > 1);
	}
}
