/*
 * Table model for editing the squadron name and damage of a list of shuttle game pieces. The
 * constructor copies each piece's current values into Fighter rows, and table edits change only
 * those copies. submitChanges then writes squadron and damage back to each piece.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class FighterSquadronTableModel
	extends AbstractTableModel
{
	public final int UNIT_NAME_COLUMN = 0;
	public final int SQUADRON_NAME_COLUMN = 1;
	public final int DAMAGE_COLUMN = 2;

	static String[] colNames = new String[]
	{
		"Name",
		"Squadron",
		"Damage"
	};

	Fighter[] fighters;

	public FighterSquadronTableModel(GameController gc, List ids)
	{
		// A null ids list leaves fighters null, and getRowCount then reports 0.
		if (ids != null)
		{
			ArrayList shuttles = new ArrayList();
			for (int i = 0; i < ids.size(); i++)
			{
				String id = (String) ids.get(i);
				try
				{
					// IDs that resolve to no piece, or to a piece that is not a shuttle, are
					// dropped silently by the null check and the empty catch, so the row count can
					// be smaller than ids.size().
					SFBShuttleGamePiece shuttle = (SFBShuttleGamePiece) gc.getGamePiece(id);
					if (shuttle != null)
					{
						Fighter fighter = new Fighter();
						fighter.gp = shuttle;
						fighter.squadron = shuttle.getSquadronName();
						fighter.damage = shuttle.getDamageTaken();
						if (shuttle.getFighterSSD() != null)
						{
							fighter.maxDamage = shuttle.getFighterSSD().getTotalBoxes();
						}
						else
						{
							fighter.maxDamage = -1;
						}
						shuttles.add(fighter);
					}
				}
				catch (Throwable t)
				{
				}
			}

			fighters = new Fighter[shuttles.size()];
			shuttles.toArray(fighters);
		}
	}

	public int getColumnCount()
	{
		return colNames.length;
	}

	public String getColumnName(int col)
	{
		return colNames[col];
	}

	public int getRowCount()
	{
		if (fighters == null)
		{
			return 0;
		}
		return fighters.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		switch (columnIndex)
		{
			case UNIT_NAME_COLUMN:
				return fighters[rowIndex].gp.getLabel();

			case SQUADRON_NAME_COLUMN:
				return fighters[rowIndex].squadron;

			case DAMAGE_COLUMN:
				return new Integer(fighters[rowIndex].damage);
		}
		return null;
	}

	public boolean isCellEditable(int row, int col)
	{
		if (col == UNIT_NAME_COLUMN)
		{
			return false;
		}
		return true;
	}

	public void setValueAt(Object obj, int rowIndex, int columnIndex)
	{
		switch (columnIndex)
		{
			case UNIT_NAME_COLUMN:
				break;

			case SQUADRON_NAME_COLUMN:
				fighters[rowIndex].squadron = (String) obj;
				fireTableCellUpdated(rowIndex, columnIndex);
				break;

			case DAMAGE_COLUMN:
				try
				{
					// Input arrives as a String; text that is not an integer throws and is
					// ignored, keeping the old damage. With maxDamage 6, "6" is stored and "7"
					// shows the warning and keeps the old value.
					int damage = Integer.valueOf((String) obj).intValue();
					// a negative maximum means the fighter has no SSD to check against
					if (damage <= fighters[rowIndex].maxDamage || fighters[rowIndex].maxDamage < 0)
					{
						fighters[rowIndex].damage = damage;
						fireTableCellUpdated(rowIndex, columnIndex);
					}
					else
					{
						JOptionPane.showMessageDialog(null,
						                              "Damage allocated is greater than " +
						                                      "Maximum Damage ");
						return;
					}
				}
				catch (Throwable t)
				{
					;
				}
				break;
		}
	}

	public void submitChanges()
	{
		for (int i = 0; i < fighters.length; i++)
		{
			fighters[i].gp.setDamageTaken(fighters[i].damage);
			fighters[i].gp.setSquadronName(fighters[i].squadron);
		}
	}

	/**
	 * Mutable row holding a piece and its edited squadron and damage; maxDamage is the SSD's total
	 * box count, or -1 when the piece has no SSD.
	 */
	static class Fighter
	{
		public SFBShuttleGamePiece gp;
		public String squadron;
		public int damage;
		public int maxDamage;
	}
}
