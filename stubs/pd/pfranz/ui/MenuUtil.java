// Stand-in for the pd.pfranz.ui library's MenuUtil, written from its callers in gub.*: builds
// menu bars, menus and popup menus from menu XML, and finds their items.
//
// The menu XML (read with the JDK's DOM parser):
//   <menubar>                             root read by createMenuBar: holds <menu>s
//   <popup>                               root read by createPopupMenu: holds entries
//   <menu text="Game" action="CMD">       a menu (root read by createMenu); action is optional
//   <item text="New Game" action="CMD"/>  a menu item
//   <checkbox text="..." action="CMD"/>   a check box menu item
//   <separator/>
// Every item and check box item gets the listener; an item without action answers its text.
package pd.pfranz.ui;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MenuUtil {
	/** The menu that the <menu> root of the XML describes. */
	public static JMenu createMenu(InputStream in, ActionListener listener) {
		return createMenu(parse(in), listener);
	}

	/** Adds the <menu>s under the <menubar> root of the XML to the bar. */
	public static void createMenuBar(InputStream in, JMenuBar bar, ActionListener listener) {
		addEntries(parse(in), bar, listener);
	}

	/** Adds the entries under the <popup> root of the XML to the popup menu. */
	public static void createPopupMenu(InputStream in, JPopupMenu popup, ActionListener listener) {
		addEntries(parse(in), popup, listener);
	}

	/**
	 * The first item in the menu bar, menu or popup menu (submenus included) whose action command
	 * is the key, or menu whose text is the key; null if none.
	 */
	public static JMenuItem findActionItem(Container menu, String key) {
		if (menu instanceof JMenu)
			return UIUtil.findActionItem(((JMenu) menu).getMenuComponents(), key);
		return UIUtil.findActionItem(menu.getComponents(), key);
	}

	static Element parse(InputStream in) {
		try {
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad menu XML: " + e);
		}
	}

	static JMenu createMenu(Element element, ActionListener listener) {
		JMenu menu = new JMenu(element.getAttribute("text"));
		if (element.hasAttribute("action"))
			menu.setActionCommand(element.getAttribute("action"));
		addEntries(element, menu, listener);
		return menu;
	}

	/** Adds the entries under the element to the menu bar, menu or popup menu. */
	static void addEntries(Element parent, JComponent menu, ActionListener listener) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) node;
			String name = element.getTagName();
			if (name.equals("separator")) {
				if (menu instanceof JMenu)
					((JMenu) menu).addSeparator();
				else if (menu instanceof JPopupMenu)
					((JPopupMenu) menu).addSeparator();
			} else if (name.equals("menu")) {
				menu.add(createMenu(element, listener));
			} else if (name.equals("item") || name.equals("checkbox")) {
				JMenuItem item = name.equals("item") ? new JMenuItem(element.getAttribute("text"))
						: new JCheckBoxMenuItem(element.getAttribute("text"));
				if (element.hasAttribute("action"))
					item.setActionCommand(element.getAttribute("action"));
				item.addActionListener(listener);
				menu.add(item);
			} else {
				throw new IllegalArgumentException("Bad menu XML: unknown element <" + name + ">");
			}
		}
	}
}
