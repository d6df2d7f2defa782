// Stand-in for the pd.pfranz.ui library's UIUtil, written from its callers in gub.*: helpers for
// menus (find and enable items by action command), tool bars built from menu items, dialog
// buttons, and windows, tables and images.
package pd.pfranz.ui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.MediaTracker;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class UIUtil {
	/** One button of a tool bar: a separator, a component, or a button with an icon. */
	public static class ToolBarDefinition {
		boolean separator;
		JComponent component;
		JMenuItem menuItem;
		ImageIcon image;
		String toolTipText;
		String actionCommand;

		/** A button; give it an image, a tool tip and an action command. */
		public ToolBarDefinition() {
		}

		public ToolBarDefinition(boolean separator) {
			this.separator = separator;
		}

		/** A button that does what the menu item does: its action command and tool tip are the item's. */
		public ToolBarDefinition(JMenuItem menuItem) {
			this.menuItem = menuItem;
		}

		/** The component itself goes in the tool bar. */
		public ToolBarDefinition(JComponent component) {
			this.component = component;
		}

		public void setImage(ImageIcon image) {
			this.image = image;
		}

		public void setToolTipText(String toolTipText) {
			this.toolTipText = toolTipText;
		}

		public void setActionCommand(String actionCommand) {
			this.actionCommand = actionCommand;
		}

		public String getActionCommand() {
			if (actionCommand == null && menuItem != null)
				return menuItem.getActionCommand();
			return actionCommand;
		}

		public boolean isSeparator() {
			return separator;
		}
	}

	/** A tool bar with the defined buttons, whose clicks go to the listener. */
	public static JToolBar createToolBarFromDefinitions(Vector definitions, ActionListener listener) {
		JToolBar toolbar = new JToolBar();
		for (int i = 0; i < definitions.size(); i++) {
			ToolBarDefinition def = (ToolBarDefinition) definitions.elementAt(i);
			if (def.separator) {
				toolbar.addSeparator();
			} else if (def.component != null) {
				toolbar.add(def.component);
			} else if (def.getActionCommand() != null) {
				JButton button = def.image == null ? new JButton(def.getActionCommand()) : new JButton(def.image);
				String tip = def.toolTipText;
				if (tip == null && def.menuItem != null)
					tip = def.menuItem.getToolTipText() != null ? def.menuItem.getToolTipText() : def.menuItem.getText();
				button.setToolTipText(tip);
				button.setActionCommand(def.getActionCommand());
				button.addActionListener(listener);
				toolbar.add(button);
			}
		}
		return toolbar;
	}

	/** Scales the definitions' images to width x height; returns the same definitions. */
	public static Vector scaledToolBarImages(Vector definitions, int width, int height) {
		for (int i = 0; i < definitions.size(); i++) {
			ToolBarDefinition def = (ToolBarDefinition) definitions.elementAt(i);
			if (def.image != null)
				def.image = new ImageIcon(def.image.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
		}
		return definitions;
	}

	/** The BorderLayout side ("North", "West", ...) the tool bar is docked at; "North" if none. */
	public static String getToolBarOrientation(JToolBar toolbar) {
		Container parent = toolbar.getParent();
		if (parent != null) {
			LayoutManager layout = parent.getLayout();
			if (layout instanceof BorderLayout && ((BorderLayout) layout).getConstraints(toolbar) != null)
				return (String) ((BorderLayout) layout).getConstraints(toolbar);
		}
		return BorderLayout.NORTH;
	}

	/**
	 * The first menu item among the components and their submenus whose action command is the
	 * key (an item without one answers its text), or menu whose text is the key; null if none.
	 */
	public static JMenuItem findActionItem(Component[] comps, String key) {
		for (int i = 0; i < comps.length; i++) {
			if (!(comps[i] instanceof JMenuItem))
				continue;
			JMenuItem item = (JMenuItem) comps[i];
			if (key.equals(item.getActionCommand()) || (item instanceof JMenu && key.equals(item.getText())))
				return item;
			if (item instanceof JMenu) {
				JMenuItem found = findActionItem(((JMenu) item).getMenuComponents(), key);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Enables the buttons and menu items among the components, their submenus and containers,
	 * but those whose action command is in the list (null: enables all).
	 */
	public static void disableActionItems(Component[] comps, Vector disabled) {
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) comps[i];
				button.setEnabled(disabled == null || !disabled.contains(button.getActionCommand()));
			}
			if (comps[i] instanceof JMenu)
				disableActionItems(((JMenu) comps[i]).getMenuComponents(), disabled);
			else if (comps[i] instanceof Container && !(comps[i] instanceof AbstractButton))
				disableActionItems(((Container) comps[i]).getComponents(), disabled);
		}
	}

	/** A menu holding the popup's items (moved, not copied, so they keep their listeners). */
	public static JMenu createMenuFromPopup(JPopupMenu popup) {
		JMenu menu = new JMenu();
		Component[] comps = popup.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JPopupMenu.Separator)
				menu.addSeparator();
			else
				menu.add(comps[i]);
		}
		popup.removeAll();
		return menu;
	}

	/** A row with the title (if any) and the field. */
	public static JPanel addField(String title, JComponent field) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (title != null)
			panel.add(new JLabel(title));
		panel.add(field);
		return panel;
	}

	public static JPanel getOkCancelButtons(JDialog dialog, ActionListener listener) {
		return getOkCancelButtons(dialog, listener, "OK", "Cancel");
	}

	/**
	 * A row of two buttons that send the action commands "OK" and "CANCEL" to the listener; OK is
	 * the dialog's default button.
	 */
	public static JPanel getOkCancelButtons(JDialog dialog, ActionListener listener, String okText,
			String cancelText) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		addOkCancel(panel, dialog, listener, okText, cancelText);
		return panel;
	}

	/** As getOkCancelButtons, but one button above the other. */
	public static JPanel getVerticalOkCancelButtons(JDialog dialog, ActionListener listener) {
		JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
		addOkCancel(panel, dialog, listener, "OK", "Cancel");
		return panel;
	}

	static void addOkCancel(JPanel panel, JDialog dialog, ActionListener listener, String okText,
			String cancelText) {
		JButton ok = new JButton(okText);
		ok.setActionCommand("OK");
		ok.addActionListener(listener);
		JButton cancel = new JButton(cancelText);
		cancel.setActionCommand("CANCEL");
		cancel.addActionListener(listener);
		panel.add(ok);
		panel.add(cancel);
		dialog.getRootPane().setDefaultButton(ok);
	}

	/** The parent, or for a popup menu the component it was opened on (it has no parent once hidden). */
	static Component getUp(Component c) {
		if (c instanceof JPopupMenu && ((JPopupMenu) c).getInvoker() != null)
			return ((JPopupMenu) c).getInvoker();
		return c.getParent();
	}

	/** The frame the component is in, or that owns the dialog it is in; null if none. */
	public static Frame getFirstFrame(Component c) {
		while (c != null && !(c instanceof Frame))
			c = getUp(c);
		return (Frame) c;
	}

	/** The window the component is in; null if none. */
	public static Window getFirstWindow(Component c) {
		while (c != null && !(c instanceof Window))
			c = getUp(c);
		return (Window) c;
	}

	/** Whether a modal dialog owned by the window (or by its dialogs) is showing. */
	public static boolean isModalDialogOpen(Window window) {
		if (window == null)
			return false;
		Window[] owned = window.getOwnedWindows();
		for (int i = 0; i < owned.length; i++) {
			if (owned[i] instanceof Dialog && ((Dialog) owned[i]).isModal() && owned[i].isShowing())
				return true;
			if (isModalDialogOpen(owned[i]))
				return true;
		}
		return false;
	}

	/** Sets each column's width to what its header and widest cell need. */
	public static void optimizeTable(JTable table) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			TableCellRenderer header = column.getHeaderRenderer();
			if (header == null)
				header = table.getTableHeader().getDefaultRenderer();
			int width = header.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
					.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++) {
				Component cell = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, cell.getPreferredSize().width);
			}
			column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}

	/** Draws a line width pixels wide. */
	public static void drawWideLine(Graphics g, int x1, int y1, int x2, int y2, int width) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.drawLine(x1, y1, x2, y2);
		g2.setStroke(old);
	}

	/** Waits until the image's pixels are loaded. */
	public static void waitToBeLoaded(Image image) {
		MediaTracker tracker = new MediaTracker(new JLabel());
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
