/*
 * Builds the background-type dialog on the Swing event thread from a type, an offset and an image
 * size. It checks that the offset fills the dialog's first two text fields and that an edited size
 * field comes back through the getters after Ok. It also checks that clicking Tiled changes the
 * type the dialog reports.
 */
package gub.board;

import static org.junit.Assert.assertEquals;

import gub.GubFixture;

import javax.swing.JTextField;

import org.junit.Test;

import pd.pfranz.map.BoardLocation;

/** The .gui_xml form format, read through BackgroundTypeDlg (forms/base/BackgroundType.gui_xml). */
public class BackgroundTypeFormTest {
	@Test
	public void offsetAndSizeGoThroughTheForm() throws Exception {
		GubFixture.edt(() -> {
			BackgroundTypeDlg dlg = new BackgroundTypeDlg(null, 0, new BoardLocation(2, 5), new BoardLocation(30, 20));
			// Field 0 shows the offset's second coordinate and field 1 its first, so
			// BoardLocation(2, 5) reads "5" and then "2".
			assertEquals("5", GubFixture.find(dlg, JTextField.class, 0).getText());
			assertEquals("2", GubFixture.find(dlg, JTextField.class, 1).getText());
			// Field 3 holds the size's first coordinate, so "40" turns (30, 20) into (40, 20)
			// while the offset stays as given.
			GubFixture.find(dlg, JTextField.class, 3).setText("40");
			GubFixture.click(dlg, "Ok");
			assertEquals(0, dlg.getType_2());
			assertEquals(new BoardLocation(2, 5), dlg.getOffset());
			assertEquals(new BoardLocation(40, 20), dlg.getImageSize());

			// With a null offset and size only the type is checked: starting from type 1, Tiled
			// and then Ok report 3.
			dlg = new BackgroundTypeDlg(null, 1, null, null);
			GubFixture.click(dlg, "Tiled");
			GubFixture.click(dlg, "Ok");
			assertEquals(3, dlg.getType_2());
		});
	}
}
