package gub.plugins.game.sfb_campaign;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

/**
 * Game definition of the SFB campaign: a fixed hex map of 50 by 50.
 */
public class SFBCampaignGameDefinition extends GameDefinition
{
    public SFBCampaignGameDefinition()
	{
	// The map is fixed to 50 by 50 hexes; the argument to HexMap is used as given.
	setFixedMap(true);
	setMap(new HexMap(20));
	setBoardSize(new BoardLocation(50, 50));
	}
    }
