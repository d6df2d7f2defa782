/*
 * Board controller for the campaign that creates SFBCampaignGameBoard and, on load, turns
 * attributes of any other class into SFBCampaignGameBoardAttributes by copying bean fields, so the
 * board's casts succeed.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

import pd.pfranz.util.BeanUtils;

public class SFBCampaignGameBoardController extends GameBoardController
{
    public SFBCampaignGameBoardController(GenericMessageListener listener, Properties properties, GamePlugin plugin)
	{
	super(listener, properties, plugin);
	}

    public GameBoard createGameBoard()
	{
	return new SFBCampaignGameBoard(this);
	}

    public void loadGame(GameBoardAttributes attrs)
	{
	// attributes of another class are copied into campaign attributes
	if ((attrs != null) && !(attrs instanceof SFBCampaignGameBoardAttributes))
	    {
	    SFBCampaignGameBoardAttributes newAttrs = new SFBCampaignGameBoardAttributes(getGamePlugin().getPluginId());

	    try
		{
		// attrs is replaced only after the copy succeeds, so if it throws, the trace is printed
		// and the original attributes are loaded unchanged.
		BeanUtils.copyBeanFields(attrs, newAttrs);
		attrs = newAttrs;
		}
	    catch (IllegalAccessException e)
		{
		e.printStackTrace();
		}
	    }

	// Null attrs reach this call untouched.
	super.loadGame(attrs);
	}
    }
