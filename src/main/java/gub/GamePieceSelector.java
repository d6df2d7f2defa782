package gub;

import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Lists the piece definitions of a game's plugin; addSelectedPiece adds the chosen one to the
 * board after the piece's own prompt.
 */
public class GamePieceSelector extends JPanel {
	GameController gc;
	GamePieceList list;

	public GamePieceSelector(GameController gc, boolean hideIcon) {
		super(new BorderLayout());
		this.gc = gc;
		list = new GamePieceList(hideIcon);
		// With no controller the list stays empty.
		if (gc != null)
			list.setListData(gc.getGamePieceDefs());
		add(list.getUserInterface(), BorderLayout.CENTER);
	}

	public void addSelectedPiece() {
		GamePlugin.GamePieceDefinition def = (GamePlugin.GamePieceDefinition)list.getSelectedValue();
		if (def == null)
			return;
		// A definition may give no piece, and then nothing is added.
		GamePiece gp = def.createGamePiece();
		if (gp != null)
			gc.addPieceWithPrompt(this, gp, false);
	}
}
