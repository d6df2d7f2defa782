/*
 * Controller for the tournament variant whose only difference from its parent is that it creates
 * an SFBTournGameBoard.
 */
package gub.plugins.game.sfb_tourn;

import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGameBoardController;

import java.util.Properties;

/**
 * SFB Tournament Game Board Controller
 */
public class SFBTournGameBoardController extends SFBGameBoardController {

  public SFBTournGameBoardController(final GenericMessageListener l, final Properties p, final GamePlugin plugin) {
    super(l, p, plugin);
  }
  
  public GameBoard createGameBoard() {
    return new SFBTournGameBoard(this);
  }
}
