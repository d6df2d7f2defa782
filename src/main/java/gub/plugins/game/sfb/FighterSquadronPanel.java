/*
 * Lays out fighter SSD panels for one squadron in a grid and keeps a map from each fighter's ID to
 * its panel. Add, remove and update calls find the panel by the attributes' ID. getFighterIds
 * returns a fresh copy of the map keys.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class FighterSquadronPanel
	extends JPanel
{
	String name;
	HashMap fighters = new HashMap();
	boolean ownFighters;

	public FighterSquadronPanel(String name, boolean ownFighters)
	{
		this.name = name;
		this.ownFighters = ownFighters;
		init();
	}

	protected void init()
	{
		// Zero rows lets the grid grow downward as fighters are added, four per row.
		setLayout(new GridLayout(0, 4, 2, 2));
	}

	public String getSquadronName()
	{
		return name;
	}

	public void addFighter(SFBShuttleGamePieceAttributes attribs)
	{
		// Fighters without an SSD are skipped, so they never appear in the grid or in the ID map.
		if (attribs == null || attribs.getFighterSSD() == null)
		{
			return;
		}

		FighterSSDPanel fighterPanel = new FighterSSDPanel(attribs, ownFighters);
		fighters.put(attribs.getID(), fighterPanel);
		add(fighterPanel);
	}

	public void removeFighter(SFBShuttleGamePieceAttributes attribs)
	{
		if (attribs == null)
		{
			return;
		}

		FighterSSDPanel fighterPanel = (FighterSSDPanel) fighters.get(attribs.getID());
		if (fighterPanel != null)
		{
			fighters.remove(attribs.getID());
			remove(fighterPanel);
		}
	}

	public boolean renameFighterName(String fromLabel, String toLabel)
	{
		// HashMap iteration has no fixed order, so if two panels share fromLabel, only one of
		// them, chosen by that order, is renamed.
		Iterator iter = fighters.values().iterator();
		while (iter.hasNext())
		{
			FighterSSDPanel panel = (FighterSSDPanel) iter.next();
			if (fromLabel.equals(panel.getName()))
			{
				panel.setName(toLabel);
				return true;
			}
		}
		return false;
	}

	public void updateFighterName(SFBShuttleGamePieceAttributes attribs)
	{
		if (attribs == null)
		{
			return;
		}

		FighterSSDPanel fighterPanel = (FighterSSDPanel) fighters.get(attribs.getID());
		if (fighterPanel != null)
		{
			fighterPanel.setName(attribs.getLabel());
		}
	}

	public void updateFighterAttributes(SFBShuttleGamePieceAttributes attribs)
	{
		if (attribs == null)
		{
			return;
		}

		FighterSSDPanel fighterPanel = (FighterSSDPanel) fighters.get(attribs.getID());
		if (fighterPanel != null)
		{
			fighterPanel.updateSSD();
		}
	}

	public int getNumOfFighters()
	{
		return fighters.size();
	}

	public List getFighterIds()
	{
		ArrayList list = new ArrayList();
		list.addAll(fighters.keySet());
		return list;
	}

	public boolean isPartOfSquadron(String id)
	{
		return fighters.containsKey(id);
	}
}
