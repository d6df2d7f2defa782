/*
 * Walks the Tools menu's SSD definition tool end to end: it draws a small SSD image, defines
 * weapon and battery boxes on it, adds a refit, a panel group, chart properties and an EAF weapon
 * line, then saves the definition file. The saved text is checked line by line, and the same file
 * is loaded back into the game as a generic ship to confirm its boxes, EAF label, ship type and
 * BPV. Helpers queue menu clicks and mouse releases on the event thread and answer the dialogs
 * each step opens, so the test thread stays free to wait for them.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.GUB;
import gub.GubFixture;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBGenericShip;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import pd.pfranz.ui.MenuUtil;

/** The SSD definition tool of the Tools menu: a ship defined on an SSD image, saved, and played. */
public class SsdDefinitionToolTest {
	/**
	 * The item is looked up by action command in the tool's own menu bar, not the main one, and
	 * clicked later so any chooser it opens can be answered.
	 */
	static void toolMenu(JFrame tool, String command) {
		JMenuItem item = MenuUtil.findActionItem(tool.getJMenuBar(), command);
		SwingUtilities.invokeLater(item::doClick);
	}

	/** A click on the sheet at x, y: the tool acts when the button is released. */
	static void click(JComponent sheet, int x, int y) {
		// Only a button-1 release is sent, with no press before it, since the tool acts on
		// release.
		SwingUtilities.invokeLater(() -> sheet.dispatchEvent(new MouseEvent(sheet, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false,
				MouseEvent.BUTTON1)));
	}

	/** Answers the box dialog that the click opened: boxes in a row, designator, arc, kind. */
	static void define(int numX, String designator, String arc, String kind) throws Exception {
		// Text field 0 takes the boxes per row, field 4 the designator and field 5 the arc; the
		// other fields keep what the dialog shows.
		Dialog params = SfbGame.dialog("Search Parameters", 100);
		GubFixture.edt(() -> {
			GubFixture.findAll(params, JTextField.class).get(0).setText("" + numX);
			GubFixture.findAll(params, JTextField.class).get(4).setText(designator);
			GubFixture.findAll(params, JTextField.class).get(5).setText(arc);
			GubFixture.find(params, JComboBox.class, 0).setSelectedItem(kind);
		});
		SfbGame.press(params, "Ok");
		SfbGame.closed(params);
	}

	static void answer(String title, String button) throws Exception {
		Dialog dlg = SfbGame.dialog(title, 100);
		SfbGame.press(dlg, button);
		SfbGame.closed(dlg);
	}

	@Test
	public void defineAShipOnAnImageSaveItAndPlayIt() throws Exception {
		SfbGame.open();
		File lib = new File(GUB.getLibraryDir("SFB"));
		lib.mkdirs();
		// an SSD sheet: two rows of four white boxes that share their black borders
		File image = new File(lib, "boxes.gif");
		// A 60×40 image with 10×10 white boxes at x = 11k + 1 and y = 11j + 1: x is 1, 12, 23 and
		// 34 and y is 1 and 12, leaving one-pixel black lines between them. A click at (5, 5)
		// lands in the first box of row 1 and one at (5, 16) in the first box of row 2.
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		for (int k = 0; k < 4; k++)
			for (int j = 0; j < 2; j++)
				g.fillRect(11 * k + 1, 11 * j + 1, 10, 10);
		ImageIO.write(img, "gif", image);

		JMenuItem[] item = new JMenuItem[1];
		GubFixture.edt(() -> {
			// JMenu.getItem returns null for separators, which the null check skips; the item is
			// matched by its visible text.
			JMenu tools = (JMenu)MenuUtil.findActionItem(GUB.getGUB().getUI().getGUBMenuBar(), "Tools");
			for (int i = 0; i < tools.getItemCount(); i++)
				if (tools.getItem(i) != null && "SSD Definition Tool".equals(tools.getItem(i).getText()))
					item[0] = tools.getItem(i);
		});
		// Opening the tool also shows a Refits window, which is fetched before it is used.
		SwingUtilities.invokeLater(item[0]::doClick);
		JFrame tool = (JFrame)GubFixture.window("Graphical SSD Definition Tool");
		Window refits = GubFixture.window("Refits");
		toolMenu(tool, "LI");
		SfbGame.choose(image);
		SfbGame.idle();
		// The image sheet is the view of the tool's first scroll pane; clicks go to it directly.
		JComponent sheet = (JComponent)GubFixture.find(tool, JScrollPane.class, 0).getViewport().getView();

		click(sheet, 5, 5);
		define(4, "1", "FA", "Phaser-1");
		// Confirming the detected size accepts the box outline found under the click.
		answer("Right Size ?", "Yes");

		// A refit named Plus with suffix "+" and value 5 is added before the battery boxes are
		// defined.
		SfbGame.press(refits, "Add");
		Dialog name = SfbGame.dialog("Input", 100);
		GubFixture.edt(() -> GubFixture.find(name, JTextField.class, 0).setText("Plus"));
		SfbGame.press(name, "OK");
		SfbGame.closed(name);
		GubFixture.edt(() -> {
			GubFixture.findAll(refits, JTextField.class).get(0).setText("+");
			GubFixture.findAll(refits, JTextField.class).get(1).setText("5");
		});
		click(sheet, 5, 16);
		define(2, "", "", "Battery");

		// One panel group, Front with 2, is added, and it is saved as pa_panels=Front-2.
		toolMenu(tool, "ACTION_PANEL_GROUPS");
		Dialog groups = SfbGame.dialog("Panel Groups", 100);
		SfbGame.press(groups, "Add");
		SfbGame.idle();
		GubFixture.edt(() -> {
			JTable table = GubFixture.find(groups, JTable.class, 0);
			table.setValueAt("Front", 0, 0);
			table.setValueAt("2", 0, 1);
		});
		SfbGame.press(groups, "OK");
		SfbGame.closed(groups);

		SfbGame.press(tool, "Select ship properties from Master Ship Chart");
		Dialog chart = SfbGame.dialog("Master Ship Chart", 100);
		GubFixture.edt(() -> GubFixture.find(chart, JTable.class, 0).setRowSelectionInterval(0, 0));	// Klingon D7
		SfbGame.press(chart, "OK");
		SfbGame.closed(chart);

		GubFixture.edt(() -> GubFixture.find(tool, JTabbedPane.class, 0).setSelectedIndex(2));	// Eaf
		SfbGame.idle();
		// The Phaser-1 entry from the list is moved into the EAF as the Weapon1 line.
		GubFixture.edt(() -> GubFixture.find(tool, JList.class, 0).setSelectedValue("Phaser-1 1 (FA)", false));
		SfbGame.press(tool, "Weapon >");

		File def = new File(lib, "tooltest.def");
		toolMenu(tool, "SOS");
		SfbGame.choose(def);
		SfbGame.idle();
		String text = new String(Files.readAllBytes(def.toPath()));
		// The Phaser-1 lines carry kind 23 and the battery line kind 18, the kinds whose box
		// counts are checked on the played ship below.
		assertTrue(text, text.contains("SSD=12,12\nSSD=0,0,23,FA,-1,-1,23;25,1\nSSD=11,0,23,FA,-1,-1,23;25,1\n"));
		assertTrue(text, text.contains("SSD=11,11,18,,0,-1,18,\nREFIT_SETTINGS=0\nREFIT_NAME=Plus,+,5\n"));
		assertTrue(text, text.contains("EAF=!set weapons=Weapon1,Phaser-1 1 (FA),E\n"));
		assertTrue(text, text.contains("pa_panels=Front-2\n") && text.contains("ship_type=D7\n"));

		// the game plays it as a generic ship from the library, with the refit
		SfbGame.menu("ACTION_ADD_PIECE");
		Window selector = GubFixture.window("Piece Selection Dialog");
		GubFixture.edt(() -> {
			JTabbedPane tabs = GubFixture.find(selector, JTabbedPane.class, 0);
			// Every tab is searched; this relies on the t-th list found belonging to tab t.
			for (int t = 0; t < tabs.getTabCount(); t++) {
				JList list = GubFixture.findAll(selector, JList.class).get(t);
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (list.getModel().getElementAt(i).toString().equals("General Generic Ship")) {
						tabs.setSelectedIndex(t);
						list.setSelectedIndex(i);
					}
			}
		});
		SfbGame.press(selector, "Ok");
		Dialog prompt = SfbGame.dialog("Generic Ship", 100);
		GubFixture.edt(() -> {
			GubFixture.findAll(prompt, JTextField.class).get(0).setText("T1");
			JTextField path = GubFixture.findAll(prompt, JTextField.class).get(2);
			path.setText(def.getPath());
			// Firing the path field's action makes the dialog read the definition, after which its
			// refit button, Plus, is pressed.
			path.postActionEvent();
		});
		SfbGame.press(prompt, "Plus");
		SfbGame.press(prompt, "OK");
		SfbGame.closed(prompt);
		GamePiece t1 = SfbGame.piece("T1");
		assertTrue(t1 instanceof SFBGenericShip);
		SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes)t1.getAttributeObject();
		SSD ssd = attribs.getSSD();
		assertEquals(4, ssd.findBoxByKind(23).length);
		assertEquals(2, ssd.findBoxByKind(18).length);
		assertEquals("Phaser-1 1 (FA)", ((Eaf)attribs.getAttribute("Eaf")).getLine(((Eaf)attribs.getAttribute("Eaf")).getLineNo("Weapon1")).label);
		// The refit's "+" suffix is added to the D7 taken from the Master Ship Chart.
		assertEquals("D7+", attribs.getAttribute("ship_type"));
		assertEquals(126, attribs.getIntAttribute("bpv", 0));
	}
}
