/*
 * Game board for the tournament variant that uses its own popup menu and ignores showPiecesList
 * until markInitialized is called, which the tournament panel does for rooms with more than two
 * users.
 */
package gub.plugins.game.sfb_tourn;

import gub.GameController;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.SFBGameBoard;

public class SFBTournGameBoard extends SFBGameBoard {

    public SFBTournGameBoard(final GameController gc) {
        super(gc);
    }

    public GameBoardPopupMenu createPopupMenu() {
        return new SFBTournGameBoardPopupMenu(this);
    }

    boolean initialized = false;

    public void markInitialized() {
        initialized = true;
    }

    public void showPiecesList() {
        if (!initialized) {
            return;
        }
        super.showPiecesList();
    }
}
