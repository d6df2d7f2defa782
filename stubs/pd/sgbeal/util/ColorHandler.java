// Stand-in for the pd.sgbeal.util library's ColorHandler, written from its callers in gub.*:
// a list of named colours, their text form and menus to pick one.
package pd.sgbeal.util;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import pd.sgbeal.ui.JMenuPlus;

/**
 * A colour's text is its name when it is one of the named colours below ("white", "lightGray"),
 * else "#rrggbb". The text holds no ',' or '|', as it goes into comma and bar separated lines.
 * Each menu item carries the caller's action command and shows its colour as its background,
 * which is where the listener reads the colour from.
 */
public class ColorHandler {
	private static final String[] NAMES = { "white", "lightGray", "gray", "darkGray", "black", "red",
		"pink", "orange", "yellow", "green", "magenta", "cyan", "blue" };
	private static final Color[] COLORS = { Color.white, Color.lightGray, Color.gray, Color.darkGray,
		Color.black, Color.red, Color.pink, Color.orange, Color.yellow, Color.green, Color.magenta,
		Color.cyan, Color.blue };

	private static ColorHandler shared = new ColorHandler();

	public static ColorHandler getSharedInstance() {
		return shared;
	}

	/** null gives "". */
	public static String getStringFromColor(Color color) {
		if (color == null) {
			return "";
		}
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i].equals(color)) {
				return NAMES[i];
			}
		}
		return "#" + Integer.toHexString(0x1000000 | (color.getRGB() & 0xffffff)).substring(1);
	}

	/** Reads a colour name or "#rrggbb"; null for anything else. */
	public static Color getColorFromString(String str) {
		if (str == null) {
			return null;
		}
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(str.trim())) {
				return COLORS[i];
			}
		}
		try {
			return Color.decode(str.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getNameForColor(Color color) {
		return getStringFromColor(color);
	}

	public Color getColorForName(String name) {
		return getColorFromString(name);
	}

	/** The colour a piece has when none was picked (the same object that getColorForName returns). */
	public Color getDefaultColor() {
		return Color.white;
	}

	public JMenuPlus getJMenu(String label, ActionListener listener, String command) {
		JMenuPlus menu = new JMenuPlus(label);
		addMenu(menu, listener, command);
		return menu;
	}

	public JPopupMenu getJPopupMenu(String label, ActionListener listener, String command) {
		JPopupMenu menu = new JPopupMenu(label);
		for (int i = 0; i < COLORS.length; i++) {
			menu.add(createItem(i, listener, command));
		}
		return menu;
	}

	/** Adds one item per colour to the end of menu. */
	public void addMenu(JMenu menu, ActionListener listener, String command) {
		for (int i = 0; i < COLORS.length; i++) {
			menu.add(createItem(i, listener, command));
		}
	}

	private JMenuItem createItem(int i, ActionListener listener, String command) {
		JMenuItem item = new JMenuItem(NAMES[i]);
		item.setOpaque(true);
		item.setBackground(COLORS[i]);
		item.setForeground(COLORS[i].getRed() + COLORS[i].getGreen() + COLORS[i].getBlue() < 300 ? Color.white : Color.black);
		item.setActionCommand(command);
		item.addActionListener(listener);
		return item;
	}
}
