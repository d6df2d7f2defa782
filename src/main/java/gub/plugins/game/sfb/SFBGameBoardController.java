/*
 * Board controller for the game plugin that builds its own board type, names saved board images
 * after the current turn and impulse, and re-broadcasts the turn/impulse position after a piece
 * resync. The image prefix is asked for once and then reused for every later image name.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.io.File;
import java.util.Properties;

import javax.swing.JOptionPane;

public class SFBGameBoardController extends GameBoardController
{
    private String strImagePrefix;

	public SFBGameBoardController(GenericMessageListener l, Properties p, GamePlugin plugin)
	{
		super(l, p, plugin);
	}
	
	public String getGameImageFilename() 
	{
		// Turn and impulse are converted from zero-based to one-based for the file name.
		int turn = ((SFBPlugin)getGamePlugin()).getCurrentTurnImpulse().turn + 1;
		int impulse = ((SFBPlugin)getGamePlugin()).getCurrentTurnImpulse().impulse + 1;
        
        if (strImagePrefix == null)
        {
            // Suggested prefix is the channel name without its first character.
            String result =
                    (String)JOptionPane.showInputDialog(null, "Enter Game Image Prefix:",
                            "Game Image Prefix", JOptionPane.WARNING_MESSAGE, null, null,
                            getGamePanel().getChannelName().substring(1));
            // Cancelling returns null and leaves the prefix unset, so the next call prompts again.
            if (result == null)
                return null;
            strImagePrefix = result;
        }
        
        // If the base path is a directory the image goes inside it, otherwise next to that file:
        // prefix "game" at turn 0, impulse 4 yields "game1_5.gif".
        File file = new File(super.getGameImageFilename());
        if (file.isDirectory())
        {
            return super.getGameImageFilename() + File.separator
                    +strImagePrefix+turn+"_"+impulse+".gif";
        }
        
        return file.getParent() + File.separator
                    +strImagePrefix+turn+"_"+impulse+".gif";
        	
	}
	
	public GameBoard createGameBoard()
	{
		return new SFBGameBoard(this);
	}
	
	public void syncBoard(BoardEvent e) 
	{
		super.syncBoard(e);
		// After a piece resync, only a user who owns pieces on the board sends the turn/impulse
		// update.
		if (e.getType().equals("MsgBoardPcResync"))
		{
			SFBPlugin plugin = (SFBPlugin)getGamePlugin();
			if (!doesUserHaveAnyGamePieces(GUB.getGUB().getUserName()))
				return;
			plugin.sendTurnImpulseUpdate(false);
		}
	}
}
