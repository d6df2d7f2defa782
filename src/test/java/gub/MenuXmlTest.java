/*
 * Loads a popup menu from an XML resource with a listener that records action commands, then
 * checks the menu's shape: three top-level components, a separator in second place, a two-item
 * submenu and a checkbox item. It then clicks three items and checks that their commands reached
 * the listener in click order.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.junit.Test;

import pd.pfranz.ui.MenuUtil;

/** The menu XML format, read through Util.loadPopupMenu (src/test/resources/menu/sample_popup.xml). */
public class MenuXmlTest {
	@Test
	public void popupMenuFromXml() {
		// The listener appends every action command it hears, so the list records both which
		// clicks fired and their order.
		List<String> heard = new ArrayList<String>();
		JPopupMenu popup = new JPopupMenu();
		Util.loadPopupMenu("menu/sample_popup.xml", popup, e -> heard.add(e.getActionCommand()));

		assertEquals(3, popup.getComponentCount());
		assertTrue(popup.getComponent(1) instanceof JSeparator);
		JMenu settings = (JMenu)MenuUtil.findActionItem(popup, "Board Settings");
		assertEquals(2, settings.getItemCount());
		assertTrue(MenuUtil.findActionItem(popup, "ACTION_SHOW_LABELS") instanceof JCheckBoxMenuItem);
		MenuUtil.findActionItem(popup, "ACTION_ADD_PIECE").doClick();
		MenuUtil.findActionItem(popup, "ACTION_SHOW_LABELS").doClick();
		settings.getItem(1).doClick();
		// The third entry comes from the submenu's second item, which reports a plain text
		// command.
		assertEquals("[ACTION_ADD_PIECE, ACTION_SHOW_LABELS, Refresh]", heard.toString());
	}
}
