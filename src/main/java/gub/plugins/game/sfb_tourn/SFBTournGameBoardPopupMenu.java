/*
 * Popup menu for the tournament board that takes the parent's toolbar items and removes the
 * board-size, board-centering and floating-window actions plus one separator.
 */
package gub.plugins.game.sfb_tourn;

import gub.board.GameBoard;
import gub.plugins.game.sfb.SFBGameBoardPopupMenu;

import java.util.Vector;

public class SFBTournGameBoardPopupMenu extends SFBGameBoardPopupMenu {
  
  public SFBTournGameBoardPopupMenu(final GameBoard gb) {
    super(gb);
  }
  
  protected Vector getToolbarItems() {
    final Vector vec = super.getToolbarItems();
    // A failure during removal is printed, and the list is returned as far as removal got.
    try {
      removeToolbarItem(vec, "ACTION_CHANGE_BOARD_SIZE");
      removeToolbarItemSeparator(vec, 1);
      removeToolbarItem(vec, "ACTION_CENTER_BOARD");
      removeToolbarItem(vec, "ACTION_CENTER_BOARD_ON_DOT");
      removeToolbarItem(vec, "FLOATING_WINDOWS");
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return vec;
  }
}
