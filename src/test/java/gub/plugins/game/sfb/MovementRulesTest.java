/*
 * Checks the static movement rules of SFBPlugin and two models directly, with no game window:
 * which impulses a speed moves in and how the impulse chart shows that, which neighbouring hexes
 * count as a side slip for each facing, and how a SpeedPlot parses, edits and prices its speed
 * changes.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gub.plugins.game.sfb.exceptions.InvalidSpeedChangeException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/** The rules the turn rests on: the impulse chart, side slips and speed plots. */
public class MovementRulesTest {
	static boolean moves(int speed, int impulse) {
		return SFBPlugin.doesSpeedMoveThisImpulse(speed, impulse);
	}

	@Test
	public void eachSpeedMovesThatManyTimesSpreadOverTheTurn() {
		// Every speed from 0 to 32 must move exactly that many times in the 32 impulses.
		for (int speed = 0; speed <= 32; speed++) {
			int count = 0;
			for (int impulse = 1; impulse <= 32; impulse++)
				if (moves(speed, impulse))
					count++;
			assertEquals("speed " + speed, speed, count);
		}
		assertTrue(moves(3, 11) && moves(3, 22) && moves(3, 32) && !moves(3, 12));
		assertTrue(moves(16, 2) && !moves(16, 1) && moves(1, 32) && !moves(1, 31));
		assertTrue("reverse", moves(-4, 8));
		// Impulses outside 1 to 32 never move.
		assertFalse(moves(32, 0) || moves(32, 33));
		// The chart shows the count of the move: impulse 22 is the second move of speed 3.
		ImpulseChartTableModel chart = new ImpulseChartTableModel(32);
		// Columns run from 32 down, so column 29 is speed 3 (32 - 29); rows start at impulse 1, so
		// row 21 is impulse 22.
		assertEquals("3", chart.getColumnName(29));
		assertEquals("2", chart.getValueAt(21, 29));
		assertEquals("-", chart.getValueAt(20, 29));
	}

	@Test
	public void aSideSlipIsAStepNeitherAheadNorBack() {
		BoardLocation from = new BoardLocation(5, 5);
		List near = new ArrayList();
		for (int x = 4; x <= 6; x++)
			for (int y = 4; y <= 6; y++)
				if (HexMapUtil.range(from, new BoardLocation(x, y)) == 1)
					near.add(new BoardLocation(x, y));
		// Of the 3 by 3 square around (5,5), only 6 hexes are one step away.
		assertEquals(6, near.size());
		for (int facing = 0; facing < 6; facing++) {
			int slips = 0;
			for (int i = 0; i < near.size(); i++)
				if (SFBPlugin.isSideSlip(from, (BoardLocation)near.get(i), facing))
					slips++;
			// For each facing, 4 of the 6 neighbours are slips: all but the hex ahead and the hex
			// behind.
			assertEquals("facing " + facing, 4, slips);
		}
		assertFalse("ahead", SFBPlugin.isSideSlip(from, new BoardLocation(5, 4), 0));
		assertFalse("back", SFBPlugin.isSideSlip(from, new BoardLocation(5, 6), 0));
		assertTrue(SFBPlugin.isSideSlip(from, new BoardLocation(4, 4), 0));
		assertTrue("facing D", SFBPlugin.isSideSlip(from, new BoardLocation(4, 4), 3));
		assertFalse("two hexes", SFBPlugin.isSideSlip(from, new BoardLocation(5, 3), 0));
		// A null start gives false rather than throwing.
		assertFalse(SFBPlugin.isSideSlip(null, from, 0));
	}

	@Test
	public void aSpeedPlotHoldsItsBreaksAndPricesItsChanges() throws Exception {
		// Ranges of impulses with their speed, "first-last=speed", joined by commas.
		SpeedPlot plot = new SpeedPlot("1-7=8,8-32=12");
		assertEquals(8, plot.getSpeed(7));
		assertEquals(12, plot.getSpeed(8));
		assertEquals(-1, new SpeedPlot("").getSpeed(1));
		assertEquals(2 + 9, plot.numOfMoves());
		plot.add(10, 5);
		// The new speed from impulse 5 cuts the speed 8 range short at 4.
		assertEquals("1-4=8,5-32=10", plot.toString());
		plot.add(10, 20);
		assertEquals("the same speed again adds no break", "1-4=8,5-32=10", plot.toString());

		SpeedPlot eight = new SpeedPlot("1-32=8");
		// Impulses 16-32: 5 moves at speed 8, 7 at speed 12; two moves more cost 4, capped at 2.
		assertEquals(2, eight.costOfChanges(new SpeedPlot("1-15=8,16-32=12"), 16));
		assertEquals("no change still costs", 1, eight.costOfChanges(new SpeedPlot("1-32=8"), 16));
		// Each entry is a plot and an impulse joined by '@', and each one must be refused with
		// InvalidSpeedChangeException.
		String[] refused = { "1-32=9@3", "1-32=9@29", "1-15=8,16-32=4@16" };
		for (int i = 0; i < refused.length; i++) {
			String[] parts = refused[i].split("@");
			try {
				eight.costOfChanges(new SpeedPlot(parts[0]), Integer.parseInt(parts[1]));
				fail(refused[i]);
			} catch (InvalidSpeedChangeException expected) {
			}
		}
	}
}
