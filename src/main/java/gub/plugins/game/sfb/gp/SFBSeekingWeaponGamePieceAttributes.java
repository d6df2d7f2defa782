/*
 * Holds seeking-weapon state as keys in the generic attribute map, with defaults set in
 * initAttributes. It chooses which keys join the info and reveal listings and formats a few keys
 * for display. Typed getters and setters wrap the string keys, and decode strips a trailing
 * "|"-separated unit type before handing the rest to the superclass.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBSeekingWeaponGamePieceAttributes extends SFBMovingGamePieceAttributes
{
	static final long serialVersionUID = 7801736478391736765L;
	
	public SFBSeekingWeaponGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	protected void initAttributes()
	{
		// Defaults are applied after the superclass's: target "You", impulse and launch unit
		// "?.?", damage 0, size class 7, pseudo false and actual speed 32. "hidden" holds a
		// comma-separated list of keys.
		super.initAttributes();
		setAttribute("seeking_type", "");
		setAttribute("type", "");
		setAttribute("complete_loadout", "");
		setAttribute("special_orders", "");
		setAttribute("target", "You");
		setAttribute("type_def_line", "");
		setAttribute("launched_from", "");
		setAttribute("impulse_launched", "?.?");
		setAttribute("launch_unit_id", "?.?");
		setAttribute("damage_taken", new Integer(0));
		setAttribute("size_class", new Integer(7));
		setAttribute("pseudo", new Boolean(false));
		setAttribute("hidden", "type,target,special_orders,pseudo,complete_loadout,speed_plot");
		setAttribute("unit_type", "Seeking Weapon");
		setActualSpeed(32);
	}
	
	public Vector getRevealColumns()
	{
			// Appends type, complete_loadout and target, in that order, to the superclass's reveal
			// list.
			Vector vec = super.getRevealColumns();
			vec.addElement("type");
			vec.addElement("complete_loadout");
			vec.addElement("target");
			return vec;
	}

	public Vector getInfoColumns()
	{
			Vector vec = super.getInfoColumns();
			vec.addElement("impulse_launched");
			vec.addElement("launch_unit_id");
			vec.addElement("launched_from");
			vec.addElement("damage_taken");
			vec.addElement("type");
			vec.addElement("complete_loadout");
			vec.addElement("target");
			vec.addElement("special_orders");
			vec.addElement("pseudo");
			return vec;
	}
	
	/**
	 * Only "pseudo" is reported here, as "Seeking Weapon is Fake" or "Seeking Weapon is Real". A
	 * missing value counts as Real, and every other name goes to the superclass.
	 */
	public void reportAttribute(String name, StringBuffer buf)
	{
		if (!"pseudo".equals(name))
		{
			super.reportAttribute(name, buf);
			return;
		}

		buf.append("Seeking Weapon is ");
		boolean pseudo = getBooleanAttribute("pseudo", false);

		if (pseudo)
		{
			buf.append("Fake");
		} else {
			buf.append("Real");
		}
	}

		/* seeking weapon data */

		public String getTypeDefLine()
		{
			return (String)getAttribute("type_def_line");
		}
	
		public void setTypeDefLine(String typeDefLine)
		{
			setAttribute("type_def_line", typeDefLine);
		}

		public String getCompleteLoadout()
		{
			return (String)getAttribute("complete_loadout");
		}

		public void setCompleteLoadout(String completeLoadout)
		{
			setAttribute("complete_loadout", completeLoadout);
		}

		public String getSeekingWeaponType()
		{
			return (String)getAttribute("seeking_type");
		}
	
		public void setSeekingWeaponType(String type)
		{
			setAttribute("seeking_type", type);
		}

		public String getType()
		{
			return (String)getAttribute("type");
		}
	
		public void setType(String type)
		{
			setAttribute("type", type);
		}

		public String getImpulseLaunched()
		{
			return (String)getAttribute("impulse_launched");
		}
	
		public void setImpulseLaunched(String impulse)
		{
			setAttribute("impulse_launched", impulse);
		}

		public String getSpecialOrders()
		{
			return (String)getAttribute("special_orders");
		}
	
		public void setSpecialOrders(String orders)
		{
			setAttribute("special_orders", orders);
		}

		public String getTarget()
		{
			return (String)getAttribute("target");
		}
	
		public void setTarget(String target)
		{
			setAttribute("target", target);
		}

		public String getLaunchUnitId()
		{
			return (String)getAttribute("launch_unit_id");
		}
	
		public void setLaunchUnitId(String unitId)
		{
			setAttribute("launch_unit_id", unitId);
		}

		public String getLaunchedFrom()
		{
			return (String)getAttribute("launched_from");
		}
	
		public void setLaunchedFrom(String from)
		{
			setAttribute("launched_from", from);
		}

		public boolean getPseudo()
		{
			// A missing value reads as false rather than failing on the cast.
			if (getAttribute("pseudo") == null) return false;
			
	 		return ((Boolean)getAttribute("pseudo")).booleanValue();
		}
	
		public void setPseudo(boolean pseudo)
		{
			setAttribute("pseudo", new Boolean(pseudo));
		}

		public int getDamageTaken()
		{
	 		// Has no null guard and relies on initAttributes having stored an Integer.
	 		return ((Integer)getAttribute("damage_taken")).intValue();
		}
	
		public void setDamageTaken(int damage)
		{
			setAttribute("damage_taken", new Integer(damage));
		}

		public int getSizeClass()
		{
			// Falls back to 7 when size_class is not set.
			return getIntAttribute("size_class", 7);
		}

	/**
	 * Only launch_unit_id and target, when present, are shown through getUnitLabel. Null values
	 * and all other names use the superclass format.
	 */
	public String getFormattedAttribute(String name)
	{
		Object obj = getAttribute(name);
		if (obj == null) return super.getFormattedAttribute(name);
		
		if (!name.equals("launch_unit_id") && !name.equals("target")) return super.getFormattedAttribute(name);

		return getUnitLabel((String)obj);
	}

	public boolean decode(String data, String pluginId)
	{
		// Data with no "|" returns false and changes nothing.
		if (data.indexOf("|")<0) return false; 
		
		// Splits at the last "|": for "a|b|Drone", the superclass decodes "a|b", and unit_type and
		// seeking_type both become "Drone".
		String unitType = data.substring(data.lastIndexOf("|")+1);
		boolean ret = super.decode(data.substring(0,  data.lastIndexOf("|")), pluginId);
		// Setting these after super.decode overwrites any unit_type the superclass set, whatever
		// its return value.
		setAttribute("unit_type", unitType);
		setAttribute("seeking_type", unitType);

		return ret;
	}


}
