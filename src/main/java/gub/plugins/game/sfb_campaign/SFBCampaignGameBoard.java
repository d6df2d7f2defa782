/*
 * Campaign game board that builds its own popup menu and attribute object, and exposes the
 * campaign rule settings by passing each getter and setter through to that attribute object. Every
 * accessor casts the inherited attribs to SFBCampaignGameBoardAttributes, so the board must hold
 * attributes of that class; the controller's loadGame converts other attribute classes before
 * loading for this reason. Two lookups read the stored lists: the visibility modifier of a hex,
 * which checks per-hex entries before terrain entries, and the visibility of a ship type at a
 * given range number.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;

import java.util.List;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/**
 * Game board of the SFB campaign, keeping the campaign rules in its attributes.
 */
public class SFBCampaignGameBoard extends GameBoard
{
    public SFBCampaignGameBoard(GameController gc)
	{
	super(gc);
	}

    public GameBoardPopupMenu createPopupMenu()
	{
	return new SFBCampaignGameBoardPopupMenu(this);
	}

    public GameBoardAttributes createAttributes()
	{
	// The attributes are keyed by the plugin definition id, and their rule fields start at one
	// pulse per turn, one move per pulse and zero ranges.
	return new SFBCampaignGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
	}

    public int getPulsesPerTurn()
	{
	// A ClassCastException follows here and in the other accessors if attribs is of another class.
	return ((SFBCampaignGameBoardAttributes) attribs).getPulsesPerTurn();
	}

    public void setPulsesPerTurn(int pulsesPerTurn)
	{
	((SFBCampaignGameBoardAttributes) attribs).setPulsesPerTurn(pulsesPerTurn);
	}

    public int getMovesPerPulse()
	{
	return ((SFBCampaignGameBoardAttributes) attribs).getMovesPerPulse();
	}

    public void setMovesPerPulse(int movesPerPulse)
	{
	((SFBCampaignGameBoardAttributes) attribs).setMovesPerPulse(movesPerPulse);
	}

    public List getShipTypeVisibility()
	{
	return ((SFBCampaignGameBoardAttributes) attribs).getShipTypeVisibility();
	}

    public void setShipTypeVisibility(List shipTypeVisibility)
	{
	((SFBCampaignGameBoardAttributes) attribs).setShipTypeVisibility(shipTypeVisibility);
	}

    public List getTerrainVisibility()
	{
	return ((SFBCampaignGameBoardAttributes) attribs).getTerrainVisibility();
	}

    public void setTerrainVisibility(List terrainVisibility)
	{
	((SFBCampaignGameBoardAttributes) attribs).setTerrainVisibility(terrainVisibility);
	}

    public List getHexVisibility()
	{
	return ((SFBCampaignGameBoardAttributes) attribs).getHexVisibility();
	}

    public void setHexVisibility(List hexVisibility)
	{
	((SFBCampaignGameBoardAttributes) attribs).setHexVisibility(hexVisibility);
	}

    public int getTerrainModOption()
	{
	return ((SFBCampaignGameBoardAttributes) attribs).getTerrainModOption();
	}

    public void setTerrainModOption(int terrainModOption)
	{
	((SFBCampaignGameBoardAttributes) attribs).setTerrainModOption(terrainModOption);
	}

    public int getNumOfRanges()
	{
	return ((SFBCampaignGameBoardAttributes) attribs).getNumOfRanges();
	}

    public void setNumOfRanges(int numOfRanges)
	{
	((SFBCampaignGameBoardAttributes) attribs).setNumOfRanges(numOfRanges);
	}

    public int[] getActions()
	{
	// This returns the attribute object's own array, not a copy, so changes to it alter the stored
	// rules.
	return ((SFBCampaignGameBoardAttributes) attribs).getActions();
	}

    public void setActions(int[] actions)
	{
	((SFBCampaignGameBoardAttributes) attribs).setActions(actions);
	}

    /**
     * Returns the visibility modifier of a hex. A modifier set for the hex itself
     * takes precedence over the modifier of the hex's terrain.
     * 
     * @param loc
     *            the hex
     * 
     * @return the modifier, 0 if none applies
     */
    public int calcVisibilityModifierForHex(BoardLocation loc)
	{
	List hexMods = getHexVisibility();
	int mod = 0;

	// A null list just means no per-hex overrides, and the terrain lookup still runs.
	if (hexMods != null)
	    {
	    for (int i = 0; i < hexMods.size(); i++)
		{
		HexVisbilityModifer modifier = (HexVisbilityModifer) hexMods.get(i);

		// The first matching hex entry wins and is returned alone, with no terrain modifier added:
		// a hex entry of +2 on terrain worth -1 gives 2.
		if (loc.equals(modifier.getLocation()))
		    {
		    return modifier.getModifier();
		    }
		}
	    }

	// Without a map overlay there is no terrain to look up, so the result is 0.
	if (getMapOverlay() != null)
	    {
	    List terrainMods = getTerrainVisibility();

	    if (terrainMods == null)
		{
		return mod;
		}

	    MapOverlay.LegendEntry legend = getMapOverlay().findLegendEntry(loc);

	    // A hex with no legend entry on the overlay gets 0.
	    if (legend == null)
		{
		return mod;
		}

	    for (int i = 0; i < terrainMods.size(); i++)
		{
		TerrainVisibility modifier = (TerrainVisibility) terrainMods.get(i);

		// Terrain is matched by the legend description equal to the entry name, and the first
		// match wins; mod is still 0 here, so the result is that entry's modifier.
		if (legend.getDescription().equals(modifier.getName()))
		    {
		    mod += modifier.getModifier();
		    return mod;
		    }
		}
	    }

	return mod;
	}

    /**
     * Returns the visibility of a ship type at the given range.
     * 
     * @return the visibility, Integer.MIN_VALUE if the ship type is unknown
     */
    public int getVisibilityForShipType(String race, String type, int rangeNum)
	{
	List list = getShipTypeVisibility();

	// A null list skips the loop and yields Integer.MIN_VALUE.
	for (int i = 0; list != null && i < list.size(); i++)
	    {
	    ShipTypeVisibility vis = (ShipTypeVisibility) list.get(i);

	    // race and type must not be null, as equals is called on them; the first entry with both
	    // equal is used.
	    if (race.equals(vis.getRace()) && type.equals(vis.getType()))
		{
		// rangeNum is passed to getRange without being checked here.
		return vis.getRange(rangeNum);
		}
	    }

	// Callers must test for this value before treating the result as a visibility.
	return Integer.MIN_VALUE;
	}
    }
