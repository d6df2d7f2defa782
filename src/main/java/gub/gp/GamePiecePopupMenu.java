package gub.gp;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.XJPopupMenu;

/**
 * The base of a game piece's popup menu: it holds the piece the menu
 * acts on and the component it is currently added to.
 */
public abstract class GamePiecePopupMenu extends XJPopupMenu {
	protected GamePiece gpSelected;
	protected Container assignedParent;

	public void setGamePiece(GamePiece gp) {
		gpSelected = gp;
	}

	public GamePiece getGamePiece() {
		return gpSelected;
	}

	public Container getAssignedParent() {
		return assignedParent;
	}

	public void setAssignedParent(Container parent) {
		assignedParent = parent;
	}

	/**
	 * Moves this popup's items into a new JMenu, for a menu bar.
	 */
	public JMenu createMenu() {
		return UIUtil.createMenuFromPopup(this);
	}

	public void cleanUp() {
		// Drops the piece and the parent, so the menu no longer holds them between uses.
		gpSelected = null;
		assignedParent = null;
	}

	/**
	 * Removes the listener from every item of the menu and its submenus.
	 */
	public static void removeListeners(Container menu, ActionListener al) {
		// A JMenu keeps its items in its popup, not among its own components, so getMenuComponents
		// is needed.
		Component[] comps = (menu instanceof JMenu) ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton)
				((AbstractButton) comps[i]).removeActionListener(al);
			// Checked after the button test, since a JMenu is both a button and a holder of items.
			if (comps[i] instanceof Container)
				removeListeners((Container) comps[i], al);
		}
	}
}
