/*
 * Opens a shared offline SFB room and drives its two chart windows and the piece list's filter
 * constructor through their Swing components. Weapon chart cells are pressed with real mouse
 * events and the running total is read back. The filter test adds two markers, edits a preset
 * filter to a single equality row, and checks that the on-board table narrows to one row.
 */
package gub.board;

import static gub.GameRoom.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.GameRoom;
import gub.GubFixture;
import gub.gp.filter.Filter;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SFB room's chart windows (data/sfbol/*.chart) and the filter constructor of the piece list. */
public class ChartsAndFilterTest {
	@BeforeClass
	public static void start() throws Exception {
		GameRoom.open("charts");
	}

	/**
	 * Sends a left-button press 2 pixels inside the cell's top-left corner, since the weapon chart
	 * totals damage on pressed cells.
	 */
	static void pressCell(JTable table, int row, int col) throws Exception {
		Rectangle cell = table.getCellRect(row, col, true);
		GameRoom.mouse(table, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2, MouseEvent.BUTTON1_MASK, 1);
	}

	@Test
	public void weaponChartsAddUpTheClickedDamage() throws Exception {
		popup("ACTION_WEAPON_CHART_POPUP");
		Window charts = GubFixture.window("Weapon Charts - #SFB_charts");
		JTable phaser1 = GubFixture.find(charts, JTable.class, 0);
		assertEquals("Die", phaser1.getColumnName(0));
		// Pressing row 0 in columns 1, 2 and then 0 gives a total of "17" in the first text field,
		// which Display posts to the room and Clear sets back to "0".
		pressCell(phaser1, 0, 1);
		pressCell(phaser1, 0, 2);
		pressCell(phaser1, 0, 0);
		assertEquals("17", GubFixture.find(charts, JTextField.class, 0).getText());
		GubFixture.click(charts, "Display");
		assertTrue(GameRoom.messages(), GameRoom.messages().contains("Total Weapons Damage = 17"));
		GubFixture.click(charts, "Clear");
		assertEquals("0", GubFixture.find(charts, JTextField.class, 0).getText());
	}

	@Test
	public void miscellaneousChartsShowTheChartFile() throws Exception {
		popup("ACTION_MISC_CHART_POPUP");
		Window charts = GubFixture.window("Miscellaneous Charts - #SFB_charts");
		JTabbedPane tabs = GubFixture.find(charts, JTabbedPane.class, 0);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Movement", tabs.getTitleAt(0));
		assertEquals("Combat", tabs.getTitleAt(1));
		// The first table found is the Movement tab's; column 2 is headed "Speed 9-16" and row 1
		// holds "A" and "2".
		JTable turn = GubFixture.find(charts, JTable.class, 0);
		assertEquals("Speed 9-16", turn.getColumnName(2));
		assertEquals("A", turn.getValueAt(1, 0));
		assertEquals("2", turn.getValueAt(1, 2));
	}

	@Test
	public void filterConstructorNarrowsThePieceList() throws Exception {
		GameRoom.add("General Marker", "Alpha1", 1, 1);
		GameRoom.add("General Marker", "Beta1", 2, 2);
		popup(GameBoardPopupMenu.ACTION_LIST_OF_PIECES);
		Window list = GubFixture.window("Piece List/Game Control - #SFB_charts");
		JTable onBoard = GubFixture.find(list, JTable.class, 0);
		GubFixture.edt(() -> {
			// Picks the preset named "Editted Filter" in whichever combo box lists it, so that
			// Edit Filter opens that filter in the constructor.
			for (JComboBox box : GubFixture.findAll(list, JComboBox.class))
				for (int i = 0; i < box.getItemCount(); i++)
					if (box.getItemAt(i) instanceof Filter && "Editted Filter".equals(((Filter)box.getItemAt(i)).getName()))
						box.setSelectedIndex(i);
		});
		GameRoom.press(list, "Edit Filter");
		Window dlg = GubFixture.window("Filter Constructor Table");
		GubFixture.edt(() -> {
			JTable table = GubFixture.find(dlg, JTable.class, 0);
			// Row 0 gets the attribute, the operator and the value in columns 1 to 3, which leaves
			// only Alpha1 in the on-board list.
			table.setValueAt("ATTRIBUTE: Unit Name", 0, 1);
			table.setValueAt("EQ", 0, 2);
			table.setValueAt("Alpha1", 0, 3);
		});
		GameRoom.press(dlg, "OK");
		GameRoom.idle();
		assertEquals(1, onBoard.getRowCount());
		assertEquals("Alpha1", onBoard.getValueAt(0, 0));
	}
}
