package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gub.GubFixture;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The EAF window: Start Turn, Set Speed Plot(s), Submit EAF; the sums of the form. */
public class EafWindowTest {
	static GamePiece k1;
	static MultishipEafPanel panel;

	@BeforeClass
	public static void start() throws Exception {
		SfbGame.open();
		k1 = SfbGame.addShip("Klingon D7", "K1");
		panel = GubFixture.find(SfbGame.frame, MultishipEafPanel.class, 0);
	}

	static SFBShipGamePieceAttributes attribs() {
		return (SFBShipGamePieceAttributes)k1.getAttributeObject();
	}

	static Eaf eaf() {
		return (Eaf)attribs().getAttribute("Eaf");
	}

	/** Presses the button and answers the confirmation with Yes. */
	static void confirm(String button, String title) throws Exception {
		SfbGame.press(panel, button);
		Dialog yes = SfbGame.dialog(title, 100);
		SfbGame.press(yes, "Yes");
		SfbGame.closed(yes);
	}

	/** Types the value into the current turn's cell of that line, as the table's editor does. */
	static void type(String line, String value) throws Exception {
		JTable table = GubFixture.find(panel, EafTable.class, 0);
		// The last column is the current turn; the row is the line's number in the form.
		GubFixture.edt(() -> table.setValueAt(value, eaf().getLineNo(line), table.getColumnCount() - 1));
	}

	@Test
	public void startTurnSetSpeedPlotAndSubmit() throws Exception {
		confirm("Start Turn", "Start Turn");
		assertTrue(SfbGame.messages(), SfbGame.messages().contains("nobody has started the energy allocation for turn 1."));
		assertEquals("16", eaf().getValue("Warp"));
		assertEquals("1", eaf().getValue("AFC"));

		SfbGame.press(panel, "Set Speed Plot(s)");
		Dialog plot = SfbGame.dialog("Set Ship Speed Plot(s)", 100);
		JTable chart = GubFixture.find(plot, JTable.class, 0);
		GubFixture.edt(() -> {
			// speed 10 from impulse 1: the chart's columns run from the highest speed down
			Rectangle cell = chart.getCellRect(0, chart.getColumnCount() - 11, true);
			chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
			GubFixture.find(plot, JCheckBox.class, 0).setSelected(true);
		});
		SfbGame.press(plot, "OK");
		SfbGame.closed(plot);
		assertEquals("10.0i", eaf().getValue("Movement"));

		type("ECM", "2");
		confirm("Submit EAF", "Submit EAF");
		assertTrue(SfbGame.messages(), SfbGame.messages().contains("nobody has submitted the energy allocation for turn 1."));
		// Submitting keeps the plot the turn started with.
		assertEquals(attribs().getSpeedPlot(), eaf().getValue("StartingSpeedPlot"));
		// The ECM of 2 typed above shows in the status.
		assertEquals("2/0", attribs().getEWStatus());
		assertTrue(eaf().getDuringTurn());
		// After submitting, the turn's cells can no longer be edited.
		assertFalse(GubFixture.find(panel, EafTable.class, 0).getModel().isCellEditable(eaf().getLineNo("ECM"), 1));

		// the next turn starts from what the last one kept; power used over the power available is refused
		GubFixture.edt(() -> {
			eaf().setValue("RPA", "9");
			eaf().setValue("PhaserCap", "4");
			eaf().setValue("PhaserCapUsed", "1");
		});
		confirm("Start Turn", "Start Turn");
		assertEquals("4.0", eaf().getValue("Btty"));
		// What the last turn left in the capacitors: 4 held, 1 used, 3 kept.
		assertEquals("3.0", eaf().getValue("PhaserCap"));
		type("ECM", "40");
		// Not confirm(): after Yes an error dialog follows and has to be answered.
		SfbGame.press(panel, "Submit EAF");
		SfbGame.press(SfbGame.dialog("Submit EAF", 100), "Yes");
		Dialog error = SfbGame.dialog("EAF Error", 100);
		SfbGame.press(error, "OK");
		SfbGame.closed(error);
		// The refused form leaves the turn not yet started.
		assertFalse(eaf().getDuringTurn());
	}

	/** The calculated lines: sums of lines and lists, a minus, values counted by their leading number. */
	@Test
	public void eafSums() throws Exception {
		Eaf eaf = new Eaf(attribs().getShipDefFilename(), attribs().getPluginDir(), gub.GUB.loadFilesAsResource());
		// A form of its own, so the sums do not depend on the ship's form used above.
		eaf.startTurn();
		String[] values = { "Warp", "16", "Impulse", "4", "APR", "4(2)", "Btty", "3", "LifeSup", "1", "ActivateShields", "2",
				"AFC", "1", "Movement", "5.5i", "Weapon1", "2", "Weapon4", "2", "NonWeapon3", "1", "RPA", "1",
				"PhaserCap", "2", "PhaserCharge", "1", "PhaserCapUsed", "3" };
		for (int i = 0; i < values.length; i += 2)
			eaf.setValue(values[i], values[i + 1]);
		// Power available adds the leading numbers: Warp 16 + Impulse 4 + APR "4(2)" as 4 + Btty 3
		// = 27.
		assertEquals("27", eaf.getValue("TPA"));
		// Power used: 1 + 2 + 1 + 5.5 (Movement "5.5i") + 2 + 2 + 1 + 1 + 1 (PhaserCharge) = 16.5.
		assertEquals("16.5", eaf.getValue("TPU"));
		// The minus: PhaserCap 2 + PhaserCharge 1 - PhaserCapUsed 3 = 0.
		assertEquals("0", eaf.getValue("EndPhaserCap"));
	}
}
