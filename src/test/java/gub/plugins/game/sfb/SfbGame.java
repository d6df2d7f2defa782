package gub.plugins.game.sfb;

import gub.GameController;
import gub.GameRoom;
import gub.GubFixture;
import gub.gp.GamePiece;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the program, works offline, opens an SFB game through Game > New Game and adds ships with
 * the piece selector, as a user does; then drives the game's windows. Buttons that open a modal
 * dialog are pressed later, on the event thread, so that the test can answer the dialog.
 */
public class SfbGame {
	public static File dir;
	public static JFrame frame;
	public static GameController gc;
	public static SFBPlugin plugin;

	/** GameRoom.open("t1"), whose folder, window and controller these fields then hold. */
	public static void open() throws Exception {
		GameRoom.open("t1");
		dir = GameRoom.dir;
		frame = GameRoom.frame;
		gc = GameRoom.gc;
		plugin = (SFBPlugin)gc.getGamePlugin();
	}

	/** Board > Add Piece..., the first tab's entry that contains that name, its label, OK. */
	public static GamePiece addShip(String name, String label) throws Exception {
		menu("ACTION_ADD_PIECE");
		Window sel = GubFixture.window("Piece Selection Dialog");
		GubFixture.edt(() -> {
			GubFixture.find(sel, JTabbedPane.class, 0).setSelectedIndex(0);
			JList list = GubFixture.find(sel, JList.class, 0);
			// Every entry containing the name is selected in turn, so the last one wins. With no
			// match the selection is left as it was.
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (list.getModel().getElementAt(i).toString().contains(name))
					list.setSelectedIndex(i);
		});
		press(sel, "Ok");
		Window prompt = GubFixture.window("Ship");
		GubFixture.edt(() -> GubFixture.find(prompt, JTextComponent.class, 0).setText(label));
		press(prompt, "OK");
		closed(prompt);
		return piece(label);
	}

	public static GamePiece piece(String label) {
		for (Object gp : gc.getGamePieces(false))
			if (label.equals(((GamePiece)gp).getLabel()))
				return (GamePiece)gp;
		// Null when no piece has the label; with duplicates the first in the list is returned.
		return null;
	}

	/** Clicks the game window's menu item with that command, later. */
	public static void menu(String command) throws Exception {
		GameRoom.menu(command);
	}

	/** Opens the piece's popup menu and clicks its item with that command or text, later. */
	public static void popup(GamePiece gp, String command) throws Exception {
		JMenuItem[] item = new JMenuItem[1];
		GubFixture.edt(() -> {
			// popupMenu builds the piece's menu; it is hidden again at once, so only the item
			// found here is clicked later.
			gp.popupMenu(5, 5);
			item[0] = find(gp.getPopupMenu(), command);
			gp.getPopupMenu().setVisible(false);
		});
		if (item[0] == null)
			throw new AssertionError("no item " + command);
		// The click is posted rather than run through GubFixture.edt, because the item may open a
		// modal dialog that would block the event thread until the test answers it.
		SwingUtilities.invokeLater(item[0]::doClick);
	}

	static JMenuItem find(Container menu, String command) {
		java.awt.Component[] items = menu instanceof JMenu ? ((JMenu)menu).getMenuComponents() : menu.getComponents();
		for (java.awt.Component c : items) {
			if (c instanceof JMenuItem && (command.equals(((JMenuItem)c).getActionCommand()) || command.equals(((JMenuItem)c).getText())))
				return (JMenuItem)c;
			// Submenus are searched depth first, so the first match in menu order wins. A nested
			// match is found twice, once to test and once to return.
			if (c instanceof JMenu && find((JMenu)c, command) != null)
				return find((JMenu)c, command);
		}
		return null;
	}

	/** Clicks the button with that text, later. */
	public static void press(Container c, String text) throws Exception {
		for (AbstractButton b : GubFixture.findAll(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				// Posted for the same reason as in popup: a modal dialog opened by the button
				// would block a direct click until the test answered it.
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void closed(Window w) throws Exception {
		// Waits at most 200 × 50 ms = 10 s and does not fail if the window still shows. The empty
		// edt call then lets events posted while it closed run first.
		for (int i = 0; i < 200 && w.isShowing(); i++)
			Thread.sleep(50);
		GubFixture.edt(() -> {
		});
	}

	/** Waits until the event queue has run what was posted so far. */
	public static void idle() throws Exception {
		GameRoom.idle();
	}

	/** The shown modal dialog with that title, or null after waiting a while. */
	public static Dialog dialog(String title, int waits) throws Exception {
		// Each wait is 50 ms, so 100 waits is about 5 s. Only shown dialogs with exactly that
		// title count.
		for (int i = 0; i < waits; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog)w).getTitle()))
					return (Dialog)w;
			Thread.sleep(50);
		}
		return null;
	}

	/** Picks the file in the shown file chooser. */
	public static void choose(File file) throws Exception {
		// Gives up after 200 × 50 ms = 10 s. Only the first shown window holding a chooser is
		// used.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && !GubFixture.findAll(w, JFileChooser.class).isEmpty()) {
					GubFixture.edt(() -> {
						JFileChooser chooser = GubFixture.find(w, JFileChooser.class, 0);
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser");
	}

	/** The text of the game's message area. */
	public static String messages() throws Exception {
		return GameRoom.messages();
	}
}
