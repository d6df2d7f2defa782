/*
 * Holds the campaign attributes of a unit piece on top of the facing attributes it inherits: type,
 * refit, race, status, crew, player, fighters, speed, point values, condition, expendables and
 * visibility. initAttributes seeds each key with a default, and the typed getters and setters read
 * and write those keys through the inherited attribute map. getInfoColumns and
 * getFormattedAttribute decide which keys are shown and how. decode expects race, unit type, BPV
 * and EPV to be the last four '|'-separated fields of its string and passes the rest to the
 * parent.
 */
package gub.plugins.game.sfb_campaign.gp;

import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.util.Vector;

import pd.pfranz.util.StringSplitter;

public class UnitGamePieceAttributes extends CalcFacingGamePieceAttributes {
	static final long serialVersionUID = 8166493632022543302L;
	public static final String FLEET_DESIGNATOR = "Fleet";

	public UnitGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	/**
	 * Calls the parent first so its keys exist, then seeds these keys. The numeric keys start as
	 * Integer objects because getEPV and getCondition cast the stored value straight to Integer.
	 * Condition starts at 100.
	 */
	protected void initAttributes() {
		super.initAttributes();
		setAttribute("unit_type","");
		setAttribute("refit","");
		setAttribute("race","");
		setAttribute("status","");
		setAttribute("crew","");
		setAttribute("player","");
		setAttribute("fighters_pfs","");
		setAttribute("max_speed",new Integer(0));
		setAttribute("bpv",new Integer(0));
		setAttribute("epv",new Integer(0));
		setAttribute("condition",new Integer(100));
		setAttribute("expendables",new Vector());
		setAttribute("visibility","");
	}
	/**
	 * Appends after the parent's columns, so the parent's columns come first in the info view and
	 * this list sets the order of the rest.
	 */
	public Vector getInfoColumns() {
		Vector vec = super.getInfoColumns();
		vec.addElement("unit_type");
		vec.addElement("player");
		vec.addElement("fleet");
		vec.addElement("refit");
		vec.addElement("race");
		vec.addElement("status");
		vec.addElement("condition");
		vec.addElement("crew");
		vec.addElement("fighters_pfs");
		vec.addElement("bpv");
		vec.addElement("epv");
		vec.addElement("max_speed");
		return vec;
	}
	public void setRefit(String val) {
		setAttribute("refit",val);
	}
	public Vector getExpendables() {
		return (Vector)getAttribute("expendables");
	}
	public void setExpendables(Vector val) {
		setAttribute("expendables",val);
	}
	/**
	 * Raises a change event for the expendables key without storing anything, for use after the
	 * vector's contents have been edited in place.
	 */
	public void fireExpendablesChange() {
		firePieceChangeEvent("expendables");
	}
	public String getRefit() {
		return (String)getAttribute("refit");
	}
	public void setRace(String val) {
		setAttribute("race",val);
	}
	public String getRace() {
		return (String)getAttribute("race");
	}
	public void setCrew(String val) {
		setAttribute("crew",val);
	}
	public String getCrew() {
		return getStringAttribute("crew","");
	}
	public void setPlayer(String val) {
		setAttribute("player",val);
	}
	public String getPlayer() {
		return getStringAttribute("player","");
	}
	public void setUnitType(String val) {
		setAttribute("unit_type",val);
	}
	public String getUnitType() {
		return (String)getAttribute("unit_type");
	}
	public void setFightersPFs(String val) {
		setAttribute("fighters_pfs",val);
	}
	public String getFightersPFs() {
		return getStringAttribute("fighters_pfs","");
	}
	public int getMaxSpeed() {
		return getIntAttribute("max_speed",0);
	}
	public void setMaxSpeed(int val) {
		setAttribute("max_speed",new Integer(val));
	}
	/**
	 * Parses the stored comma list back into ints, so "3,5,8" gives {3, 5, 8}. A part that is not
	 * a number makes Integer.valueOf throw NumberFormatException.
	 */
	public int[] getVisibility() {
		String value = (String)getAttribute("visibility");
		if (value == null)
			return null;
		Vector parts = StringSplitter.splitString(value,",");
		int vis[] = new int[parts.size()];
		for(int i=0;i<vis.length;i++) {
			vis[i] = Integer.valueOf((String)parts.get(i)).intValue();
		}
		return vis;
	}
	/**
	 * Stores the array as a comma list with no spaces, so {3, 5, 8} becomes "3,5,8". A null array
	 * stores the empty string, not null.
	 */
	public void setVisibility(int val[]) {
		StringBuffer buf = new StringBuffer();
		if (val != null) {
			for(int i=0;i<val.length;i++) {
				if (i>0) buf.append(',');
				buf.append(val[i]);
			}
		}
		setAttribute("visibility",buf.toString());
	}
	public int getBPV() {
		return getIntAttribute("bpv",0);
	}
	public void setBPV(int val) {
		setAttribute("bpv",new Integer(val));
	}
	public int getEPV() {
		return ((Integer)getAttribute("epv")).intValue();
	}
	public void setEPV(int val) {
		setAttribute("epv",new Integer(val));
	}
	public void setStatus(String val) {
		setAttribute("status",val);
	}
	public String getStatus() {
		return (String)getAttribute("status");
	}
	public int getCondition() {
		return ((Integer)getAttribute("condition")).intValue();
	}
	public void setCondition(int val) {
		setAttribute("condition",new Integer(val));
	}
	/**
	 * Only condition is formatted here: a stored 75 is shown as "75%" and a missing value as an
	 * empty string. Every other key uses the parent's formatting.
	 */
	public String getFormattedAttribute(String name) {
		if ("condition".equals(name)) {
			Object obj = getAttribute(name);
			if (obj == null) return "";
			return new StringBuffer().append(obj.toString()).append("%").toString();
		} else {
			return super.getFormattedAttribute(name);
		}
	}
	/**
	 * Peels fields off the end, right to left: EPV, BPV, unit type and race. For
	 * "rest|Fed|CA|125|130" it sets EPV 130, BPV 125, unit type "CA" and race "Fed", then decodes
	 * "rest". It returns false as soon as a separator is missing, and any fields already read stay
	 * set. A non-numeric EPV or BPV throws NumberFormatException.
	 */
	public boolean decode(String s,String pluginId) {
		if (s.indexOf("|")<0) return false;
		String str = s.substring(s.lastIndexOf("|")+1);
		setEPV(Integer.valueOf(str).intValue());
		s = s.substring(0,s.lastIndexOf("|"));

		if (s.indexOf("|")<0) return false;
		str = s.substring(s.lastIndexOf("|")+1);
		setBPV(Integer.valueOf(str).intValue());
		s = s.substring(0,s.lastIndexOf("|"));

		if (s.indexOf("|")<0) return false;
		str = s.substring(s.lastIndexOf("|")+1);
		setUnitType(str);
		s = s.substring(0,s.lastIndexOf("|"));

		if (s.indexOf("|")<0) return false;
		str = s.substring(s.lastIndexOf("|")+1);
		setRace(str);
		s = s.substring(0,s.lastIndexOf("|"));

		return super.decode(s,pluginId);
	}
}
