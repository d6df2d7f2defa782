package gub;

import gub.board.GameBoard;
import gub.gp.GamePiece;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;

/**
 * Starts the program in a temp folder, works offline and opens a game room (SFB unless said
 * otherwise) through Game > New Game, as a user does; then drives the room's menus, dialogs and
 * pieces.
 */
public class GameRoom {
	/**
	 * Set by open and shared by all the tests of a class.
	 */
	public static File dir;
	public static GameController gc;
	public static GameBoard board;
	public static JFrame frame;

	public static void open(String room) throws Exception {
		// The room window's title is "#SFB_" plus the room name; "menus" gives "#SFB_menus".
		open("SFB", room, "#SFB_" + room);
	}

	/** The same for that game, whose room window has that title. */
	public static void open(String game, String room, String title) throws Exception {
		dir = GubFixture.folder();
		GubFixture.start(dir);
		GubFixture.loginOffline();
		newGame(game, room);
		frame = (JFrame)GubFixture.window(title);
		// Lets the room's setup work queued on the event thread finish before its controller is
		// read.
		idle();
		// The room just opened is the current controller.
		gc = GUB.getGUB().getUI().getCurrentGameController();
		board = gc.getGameBoard();
	}

	/** Game > New Game: picks the game in Choose Game and names the room; does not wait for its window. */
	public static void newGame(String game, String room) throws Exception {
		GubFixture.menu("ACTION_NEW_GAME");
		chooseGame(game, room);
	}

	/** Picks the game in the Choose Game dialog that New Game opened, and names the room. */
	public static void chooseGame(String game, String room) throws Exception {
		Window choose = GubFixture.window("Choose Game");
		GubFixture.edt(() -> {
			JComboBox box = GubFixture.find(choose, JComboBox.class, 0);
			for (int i = 0; i < box.getItemCount(); i++)
				if (game.equals(box.getItemAt(i).toString()))
					box.setSelectedIndex(i);
		});
		GubFixture.click(choose, "OK");
		answer("New Game", room);
	}

	/** Clicks the board popup item with that command, the popup opened at x, y of the board. */
	public static void popup(String command, int x, int y) throws Exception {
		GubFixture.edt(() -> {
			JTabbedPane tabs = gc.getGamePanel().getTabsMain();
			// The popup is shown on the board, so the Board tab must be selected for the board to
			// be on screen.
			if (!board.isShowing())
				tabs.setSelectedIndex(tabs.indexOfTab("Board"));
			board.getPopupMenu().show(board, x, y);
		});
		click(board.getPopupMenu(), command);
	}

	public static void popup(String command) throws Exception {
		popup(command, 10, 10);
	}

	/** Clicks the item of the game window's menu bar with that command. */
	public static void menu(String command) throws Exception {
		JMenuItem item = MenuUtil.findActionItem(frame.getJMenuBar(), command);
		// invokeLater, not edt: a modal dialog opened by the item would block invokeAndWait until
		// it closed.
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Clicks the popup menu's item with that command, later, so that a modal dialog may open. */
	public static void click(JPopupMenu menu, String command) throws Exception {
		JMenuItem[] item = new JMenuItem[1];
		GubFixture.edt(() -> {
			item[0] = UIUtil.findActionItem(menu.getComponents(), command);
			// Hidden before the item is clicked, as a real click would do.
			menu.setVisible(false);
		});
		if (item[0] == null)
			throw new AssertionError("no item " + command);
		SwingUtilities.invokeLater(item[0]::doClick);
	}

	/** Clicks the button with that name or text in the window, later. */
	public static void press(Container c, String nameOrText) throws Exception {
		for (AbstractButton b : GubFixture.findAll(c, AbstractButton.class)) {
			if (nameOrText.equals(b.getName()) || nameOrText.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + nameOrText);
	}

	/** Answers the input or option dialog with that title: types or picks the text, then OK/Yes. */
	public static void answer(String title, String text) throws Exception {
		Window w = GubFixture.window(title);
		GubFixture.edt(() -> {
			// A null text only confirms the dialog.
			if (text == null)
				return;
			// Input dialogs have a text field; option dialogs with a list have a combo box
			// instead.
			if (!GubFixture.findAll(w, JTextField.class).isEmpty())
				GubFixture.find(w, JTextField.class, 0).setText(text);
			else
				GubFixture.find(w, JComboBox.class, 0).setSelectedItem(text);
		});
		// The first of these labels found in the dialog is clicked.
		for (String ok : new String[] { "OK", "Yes", "Ok" }) {
			for (AbstractButton b : GubFixture.findAll(w, AbstractButton.class)) {
				if (ok.equals(b.getText())) {
					GubFixture.edt(b::doClick);
					return;
				}
			}
		}
		throw new AssertionError("no OK in " + title);
	}

	/** Picks the file in the file chooser dialog with that title. */
	public static void choose(String title, File file) throws Exception {
		Window w = GubFixture.window(title);
		GubFixture.edt(() -> {
			JFileChooser chooser = GubFixture.find(w, JFileChooser.class, 0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The shown modal dialog, waiting for one. */
	public static Dialog modal() throws Exception {
		// Waits up to 10 s (200 × 50 ms).
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && ((Dialog)w).isModal())
					return (Dialog)w;
			Thread.sleep(50);
		}
		throw new AssertionError("no modal dialog");
	}

	/** Waits until the event queue has run what was posted so far. */
	public static void idle() throws Exception {
		// An empty job: invokeAndWait returns only after everything queued before it has run.
		GubFixture.edt(() -> {
		});
	}

	/** A piece of the plugin's definition, put on the board at x, y facing A (set-up, not a job). */
	public static GamePiece add(String definition, String label, int x, int y) throws Exception {
		// Built and placed off the event thread; only adding it to the board runs on that thread.
		GamePiece gp = gc.getGamePlugin().getGamePieceDef(definition).createGamePiece();
		gp.setLabel(label);
		gp.setBoardLocation(new BoardLocation(x, y));
		GubFixture.edt(() -> gc.addPieceToBoard(gp));
		return gp;
	}

	/** The room's piece with that label, on or off the board; null if none. */
	public static GamePiece piece(String label) {
		for (Object gp : gc.getGamePieces(true))
			if (label.equals(((GamePiece)gp).getLabel()))
				return (GamePiece)gp;
		return null;
	}

	/** The text of the room's message area. */
	public static String messages() throws Exception {
		String[] text = new String[1];
		GubFixture.edt(() -> text[0] = gc.getGamePanel().jtaMessages.getText());
		return text[0];
	}

	/** A mouse event of that type on the component at x, y. */
	public static void mouse(Component c, int id, int x, int y, int modifiers, int clicks) throws Exception {
		// Stamped with the current time; the button is always BUTTON1.
		GubFixture.edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y,
				clicks, false, MouseEvent.BUTTON1)));
	}
}
