package gub.plugins.game.sfb_campaign;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoardAttributes;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb_campaign.gp.UnitGamePieceAttributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class SFBCampaignGameBoardAttributes extends GameBoardAttributes
    {
    static final long serialVersionUID = -7264241855930948088L;
    /**
     * Labels are indexed by the RANGE_ACTION_ values below, 0 to 5, so the order here must match
     * those constants.
     */
    public static final String[] rangeActions = new String[]
	    { "Use Normal Counter", "Use Contact Counter", "Use Contact Counter per Unit w/MC",
	            "Use Contact Counter per Unit", "Use Total MC Counter", "Use Num Of Units" };
    /**
     * Unseen is -1 so that it falls outside the rangeActions index range.
     */
    public static final int RANGE_ACTION_UNSEEN = -1;
    public static final int RANGE_ACTION_NORMAL = 0;
    public static final int RANGE_ACTION_CONTACT = 1;
    public static final int RANGE_ACTION_UNIT_CONTACT_MC = 2;
    public static final int RANGE_ACTION_UNIT_CONTACT = 3;
    public static final int RANGE_ACTION_MC = 4;
    public static final int RANGE_ACTION_NUMBER = 5;
    public static final int TERRAIN_MOD_TARGET = 0;
    public static final int TERRAIN_MOD_VIEWER = 1;
    public static final int TERRAIN_MOD_BOTH = 2;
    private int numOfRanges = 0;
    private int[] actions;
    private int pulsesPerTurn = 1;
    private int movesPerPulse = 1;
    private int terrainModOption = 0;
    private List shipTypeVisibility;
    private List terrainVisibility;
    private List hexVisibility;

    public SFBCampaignGameBoardAttributes(String pluginId)
	{
	super(pluginId);
	}

    public void loaded(GameController gc)
	{
	try
	    {
	    // don't bother with the rest if we are the owner
	    // or if we are not limiting the vision
	    String myId = GUB.getGUB().getUserName();

	    // The game owner sees everything, and with no ranges there is no vision limit, so the
	    // pieces are left untouched.
	    if (isGameOwner(myId) || (this.getNumOfRanges() == 0))
		{
		return;
		}

	    // let's make sure that the pieces are limited
	    // on board pieces
	    limitVision(gc, onBoardPieces);
	    // off board pieces
	    limitVision(gc, offBoardPieces);
	    // discarded pieces
	    limitVision(gc, discardedPieces);
	    }
	finally
	    {
	    // The base class load runs even on an early return or an exception, so loading always
	    // completes.
	    super.loaded(gc);
	    }
	}

    /**
     * Replaces the pieces the current user may not fully see by contact counters,
     * according to each piece's visibility action.
     */
    protected void limitVision(GameController gc, Vector pieces)
	{
	GamePlugin plugin = gc.getGamePlugin();
	GamePlugin.GamePieceDefinition def = plugin.getGamePieceDefUsingBreakdown("General/CONTACT");
	// Counter IDs are numbered from 1 within each call, giving "nobody:1", "nobody:2" and so on.
	int contactNum = 0;
	HashMap numLocations = new HashMap();
	HashMap mcLocations = new HashMap();
	HashSet contactLocations = new HashSet();

	for (int i = 0; i < pieces.size(); i++)
	    {
	    UnitGamePieceAttributes gpa = (UnitGamePieceAttributes) pieces.elementAt(i);

	    // The piece stays frozen while it is changed; the finally block unfreezes it even when it
	    // is removed or replaced.
	    gpa.setIsFrozen(true);

	    try
		{
		if (gpa.isLocal()) // our own pieces stay visible
		    {
		    gpa.clearVisibleTo();
		    continue;
		    }

		if ("General".equals(gpa.getRace()) && "CONTACT".equals(gpa.getUnitType()))
		    {
		    // contact counters are left as they are
		    continue;
		    }

		// get the visibility for this piece
		int action = gpa.getVisibilityAction(GUB.getGUB().getUserName());

		// not seen.. remove from the list now
		if (action == SFBCampaignGameBoardAttributes.RANGE_ACTION_UNSEEN)
		    {
		    // After a removal i is decremented so the element that slid into slot i is not
		    // skipped.
		    pieces.removeElementAt(i);
		    i--;
		    continue;
		    }

		// plain contacts: one counter per unit, or one per location
		if ((action == SFBCampaignGameBoardAttributes.RANGE_ACTION_UNIT_CONTACT)
		        || (action == SFBCampaignGameBoardAttributes.RANGE_ACTION_CONTACT))
		    {
		    if (action == SFBCampaignGameBoardAttributes.RANGE_ACTION_CONTACT)
			{
			// if we have already seen a contact in this location then we don't need to add another one
			if (contactLocations.contains(gpa.getBoardLocation()))
			    {
			    pieces.removeElementAt(i);
			    i--;
			    continue;
			    }

			contactLocations.add(gpa.getBoardLocation());
			}

		    GamePieceAttributes attrib = def.createGamePieceAttribute();
		    contactNum++;
		    attrib.setIsFrozen(true);
		    attrib.setID("nobody" + ":" + contactNum);
		    attrib.setLabel("Contact #" + contactNum);
		    attrib.setBoardLocation(gpa.getBoardLocation());
		    attrib.setIsFrozen(false);
		    // The contact counter takes the unit's slot, so the real piece is never seen by this
		    // user.
		    pieces.setElementAt(attrib, i);
		    }
		else if (action == SFBCampaignGameBoardAttributes.RANGE_ACTION_UNIT_CONTACT_MC)
		    {
		    GamePieceAttributes attrib = def.createGamePieceAttribute();
		    contactNum++;
		    attrib.setIsFrozen(true);
		    attrib.setID("nobody" + ":" + contactNum);

		    // we need to lookup the movement cost of the item we are replacing, this will need to be stored in the label
		    MasterShipChart chart = MasterShipChart.getMasterShipChart();
		    MasterShipChart.Entry entry = chart.getEntry(gpa.getRace(), gpa.getUnitType());

		    if (entry != null)
			{
			// The MC is shown only when the chart knows the unit; otherwise the label has no cost.
			attrib.setLabel("Contact #" + contactNum + "(" + entry.getMovementCost() + " MC)");
			}
		    else
			{
			attrib.setLabel("Contact #" + contactNum);
			}

		    attrib.setBoardLocation(gpa.getBoardLocation());
		    attrib.setIsFrozen(false);
		    pieces.setElementAt(attrib, i);
		    }
		else if (action == SFBCampaignGameBoardAttributes.RANGE_ACTION_NUMBER) // # of units
		    { // Out of this we need to make summary contact record for each location
		    // if there is already a contact then increment number of field in it
		    if (numLocations.containsKey(gpa.getBoardLocation()))
			{
			// Later units at a location only bump the count on the first counter, e.g. three units
			// give "Contact #1 (3)".
			SummaryContact summary = (SummaryContact) numLocations.get(gpa.getBoardLocation());
			summary.increment();
			pieces.removeElementAt(i);
			i--;
			continue;
			}
		    else
			{
			GamePieceAttributes attrib = def.createGamePieceAttribute();
			contactNum++;
			attrib.setIsFrozen(true);
			attrib.setID("nobody" + ":" + contactNum);
			attrib.setLabel("Contact #" + contactNum);
			attrib.setBoardLocation(gpa.getBoardLocation());
			attrib.setIsFrozen(false);
			pieces.setElementAt(attrib, i);
			numLocations.put(gpa.getBoardLocation(), new SummaryContact(attrib, true));
			}
		    }
		else if (action == SFBCampaignGameBoardAttributes.RANGE_ACTION_MC) // MC
		    { // Out of this we need to make summary contact record for each location
		    // if there is already a contact then increment mc in it
		    if (mcLocations.containsKey(gpa.getBoardLocation()))
			{
			// Costs at one location are summed into one counter; a unit missing from the chart
			// adds nothing but is still removed.
			SummaryContact summary = (SummaryContact) mcLocations.get(gpa.getBoardLocation());

			// we need to lookup the movement cost of the item we are replacing, this will need to be stored in the label
			MasterShipChart chart = MasterShipChart.getMasterShipChart();
			MasterShipChart.Entry entry = chart.getEntry(gpa.getRace(), gpa.getUnitType());

			if (entry != null)
			    {
			    summary.addMovementCost(entry.getMovementCost());
			    }

			pieces.removeElementAt(i);
			i--;
			continue;
			}
		    else
			{
			GamePieceAttributes attrib = def.createGamePieceAttribute();
			contactNum++;
			attrib.setIsFrozen(true);
			attrib.setID("nobody" + ":" + contactNum);
			attrib.setLabel("Contact #" + contactNum);
			attrib.setBoardLocation(gpa.getBoardLocation());
			attrib.setIsFrozen(false);
			pieces.setElementAt(attrib, i);

			// Now we need to add the movement cost
			SummaryContact summary = new SummaryContact(attrib, false);

			// we need to lookup the movement cost of the item we are replacing, this will need to be stored in the label
			MasterShipChart chart = MasterShipChart.getMasterShipChart();
			MasterShipChart.Entry entry = chart.getEntry(gpa.getRace(), gpa.getUnitType());

			if (entry != null)
			    {
			    summary.addMovementCost(entry.getMovementCost());
			    }

			mcLocations.put(gpa.getBoardLocation(), summary);
			}
		    }
		else
		    {
		    // Any other action, including normal, keeps the piece visible but hands it to
		    // "nobody", keeping the former owner as player.
		    gpa.clearVisibleTo();
		    gpa.setPlayer(gpa.getOwner());
		    gpa.setOwner("nobody");
		    continue;
		    }
		}
	    finally
		{
		gpa.setIsFrozen(false);
		}
	    }
	}

    public int getPulsesPerTurn()
	{
	return pulsesPerTurn;
	}

    public void setPulsesPerTurn(int pulsesPerTurn)
	{
	this.pulsesPerTurn = pulsesPerTurn;
	}

    public int getMovesPerPulse()
	{
	return movesPerPulse;
	}

    public void setMovesPerPulse(int movesPerPulse)
	{
	this.movesPerPulse = movesPerPulse;
	}

    public List getShipTypeVisibility()
	{
	return shipTypeVisibility;
	}

    public void setShipTypeVisibility(List shipTypeVisibility)
	{
	this.shipTypeVisibility = shipTypeVisibility;
	}

    public List getTerrainVisibility()
	{
	return terrainVisibility;
	}

    public void setTerrainVisibility(List terrainVisibility)
	{
	this.terrainVisibility = terrainVisibility;
	}

    public List getHexVisibility()
	{
	return hexVisibility;
	}

    public void setHexVisibility(List hexVisibility)
	{
	this.hexVisibility = hexVisibility;
	}

    public int getTerrainModOption()
	{
	return terrainModOption;
	}

    public void setTerrainModOption(int terrainModOption)
	{
	this.terrainModOption = terrainModOption;
	}

    public int getNumOfRanges()
	{
	return numOfRanges;
	}

    public void setNumOfRanges(int numOfRanges)
	{
	this.numOfRanges = numOfRanges;
	}

    public int[] getActions()
	{
	return actions;
	}

    public void setActions(int[] actions)
	{
	this.actions = actions;
	}

    /**
     * Contact counter summing up the units, or their movement cost, at one location.
     */
    public static class SummaryContact
	{
	private boolean numBased;
	/**
	 * The count starts at 1 because the summary is made for the first unit found at a location.
	 */
	private int num = 1;
	private GamePieceAttributes attribute;
	private double mc;
	private String baseLabel;

	public SummaryContact(GamePieceAttributes attribs, boolean numBased)
	    {
	    this.attribute = attribs;
	    this.baseLabel = attribs.getLabel();
	    this.numBased = numBased;
	    updateLabel();
	    }

	public void increment()
	    {
	    num++;
	    updateLabel();
	    }

	protected void updateLabel()
	    {
	    attribute.setIsFrozen(true);

	    if (numBased)
		{
		attribute.setLabel(baseLabel + " (" + num + ")");
		}
	    else
		{
		// mc is a double, so the label shows a decimal, e.g. "Contact #2 (4.5 MC)".
		attribute.setLabel(baseLabel + " (" + mc + " MC)");
		}

	    attribute.setIsFrozen(false);
	    }

	public void addMovementCost(double cost)
	    {
	    mc += cost;
	    updateLabel();
	    }

	public int getNum()
	    {
	    return num;
	    }

	/**
	 * The setters do not refresh the label; only increment and addMovementCost do.
	 */
	public void setNum(int num)
	    {
	    this.num = num;
	    }

	public GamePieceAttributes getAttribute()
	    {
	    return attribute;
	    }

	public void setAttribute(GamePieceAttributes attribute)
	    {
	    this.attribute = attribute;
	    }

	public double getMc()
	    {
	    return mc;
	    }

	public void setMc(double mc)
	    {
	    this.mc = mc;
	    }
	}
    }
