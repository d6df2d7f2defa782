/*
 * Holds the attribute set of a ship game piece: its defaults, the values derived from a loaded
 * ship definition, and the weapon boxes and expendable racks rebuilt from its SSD. A ship is set
 * up in a fixed order. decode or setShipDefFilename loads the definition and copies its properties
 * in through ShipAttrConvertor. The base BPV, EPV and ship type are then recorded, and processSSD
 * applies refits and rebuilds the racks through setupExpendables; setRefits runs processSSD again.
 * Two transient caches rest on stored attributes: the guard coordinates, reset by
 * setGuardAssignments, and the parsed misc notes, reset when a new definition loads. Point-of-slip
 * and point-of-turn counters are saved and restored through SFBSaveShipPositionInfo.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.Util;
import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceSelectInfo;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;
import gub.plugins.game.sfb.DamageDlg;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.ReinforcementDlg;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.awt.Frame;
import java.awt.Point;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;

public class SFBShipGamePieceAttributes extends SFBMovingGamePieceAttributes {
	static final long serialVersionUID = 3336762856189864397L;
	public static final String ANDRO_RACE = "Andromedan";
	public static final String DRAGON_RACE = "Dragon";

	/**
	 * Turn phases returned by getTurnStatus; UNDEFINED is returned only when the piece has no Eaf.
	 */
	public static final int START_OF_GAME = 1;
	public static final int DURING_EA = 2;
	public static final int DURING_TURN = 3;
	public static final int FIRST_EA = 4;
	public static final int UNDEFINED = -1;
	
	/**
	 * Parallel arrays of guarded box coordinates, rebuilt lazily from guard_assignments. Being
	 * transient, they come back null after deserialization, and guardPositioned comes back false,
	 * so the next isGuarded call rebuilds them.
	 */
	transient int[] guardX;
	transient int[] guardY;
	transient boolean guardPositioned;
	/**
	 * Only stored and read through isAssignGuardLocked and setAssignGuardLocked in this class.
	 */
	transient boolean lockAssignGuard;
	/**
	 * Cache for getMscNotes; null means the notes must be parsed again from the msc_notes
	 * attribute.
	 */
	transient String[] mscNotes;
	/**
	 * Passed to getImageFileDefinition when a ship definition with an encoded image is loaded.
	 */
	boolean libraryBased = false;

	public SFBShipGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	/**
	 * Seeds every ship attribute with a default so the getters find a value before any definition
	 * is loaded. For example, breakdown "5-6" makes getBreakdown return 5, and size_class 3 makes
	 * getLifesupportCost return 1.0.
	 */
	protected void initAttributes() {
		super.initAttributes();
		setAttribute("track_location", new Boolean(true));
		setAttribute("drone_storage", new Vector());
		setAttribute("shuttle_assignments", new Vector());
		setAttribute("num_of_hets", new Integer(1));
		setAttribute("num_of_hets_left", new Integer(1));
		setAttribute("breakdown", "5-6");
		setAttribute("num_of_tbombs", new Integer(0));
		setAttribute("num_of_fake_tbombs", new Integer(0));
		setAttribute("num_of_nsms", new Integer(0));
		setAttribute("boarding_parties", new Integer(12));
		setAttribute("commandos", new Integer(0));
		setAttribute("heavy_weapons_squads", new Integer(0));
		setAttribute("crew_units", new Integer(0));
		setAttribute("replacement_crew_units", new Integer(0));
		setAttribute("deck_crews", new Integer(0));		
		setAttribute("size_class", new Integer(3));
		setAttribute("panel_level", new Integer(1));
		setAttribute("option_mounts", "");
		setAttribute("doubling_status", "");
		setAttribute("nwos", "");
		setAttribute("apr*", "");
		setAttribute("pot_id", "");
		setAttribute("ss_id", "");
		setAttribute("pot_ss_prefix", "");
		setAttribute("shipDefFile", "");
		setAttribute("guard_assignments", new StringBuffer());
		setAttribute("undo_damage", new StringBuffer());
		// Holds a class name, not a dialog. processSSD and setShipDefFilename may replace it, and
		// getDamageDlg instantiates it by reflection.
		setAttribute("DamageDlg", "gub.plugins.game.sfb.ReinforcementDlg");
		setAttribute("imageDefFile", new ImageFileDefinition(null));
		setAttribute("Eaf", new Eaf());
		setAttribute("SSD", new SSD());
		// Comma-separated names of attributes kept hidden; hideDoublingStatus and
		// showDoublingStatus add to or remove from this set.
		setAttribute("hidden", "Eaf,speed_plot");
		setAttribute("attached_to", "");
		setAttribute("attached_priority", "");
		setAttribute("unit_type", "Ship");
		setAttribute("movement_cost", new Double(1.0));
	}
	
	/**
	 * Extends the parent's column list; panel_level is added only when the race is exactly the
	 * Andromedan constant.
	 */
	public Vector getInfoColumns() {
		Vector vec = super.getInfoColumns();
		vec.addElement("speed_plot");
		vec.addElement("ship_type");
		vec.addElement("option_mounts");
		vec.addElement("doubling_status");
		vec.addElement("nwos");
		vec.addElement("apr*");			
		vec.addElement("SSD");
		vec.addElement("attached_to");
		if ((getRace() != null) && ANDRO_RACE.equals(getRace())) {
			vec.addElement("panel_level");
		}
		vec.addElement("msc_notes");
		return vec;
	}
	
	public Vector getRevealColumns() {
		Vector vec = super.getRevealColumns();
		vec.addElement("Eaf");
		return vec;
	}
	
	/**
	 * For attached_to, the stored "id|label,id|label" text is reduced to its labels, so
	 * "12|Alpha,15|Beta" shows as "Alpha,Beta", and entries without a '|' are dropped. For
	 * panel_level, 1 shows as Standard, 2 as Reinforced and any other number as Off. Every other
	 * name goes to the parent.
	 */
	public String getFormattedAttribute(String name) {
		if ("attached_to".equals(name)) {
			String value = (String)getAttribute("attached_to");
			Vector vec = StringSplitter.splitString(value, ",");
			StringBuffer buf = new StringBuffer();
			
			if (vec == null) {
				return "";
			}
			
			for (int i = 0; i < vec.size(); i++) {
				String str = (String)vec.elementAt(i);
				if (str != null) {
					int index = str.indexOf('|');
					if (index >= 0) {
						String label = str.substring(index+1);
						if (i != 0) {
							buf.append(',');
						}
						buf.append(label);
					}
				}
			}
			return buf.toString();
		}
		
		if (!"panel_level".equals(name)) {
			return super.getFormattedAttribute(name);
		}
		
		// A missing panel_level gives an empty string rather than Off.
		Integer level = (Integer)getAttribute(name);
		if (level == null) {
			return "";
		}
		
		switch (level.intValue()) {
			case 1 : return "Standard";
			case 2 : return "Reinforced";
			default: return "Off";
		}
	}
	
	/**
	 * Runs after the parent has applied the change, and only for board location changes of a shown
	 * piece that has a game piece. A side-slip is tested first, so a move that is both a slip and
	 * a facing change is reported only as a slip. Both notifications receive the location before
	 * the move.
	 */
	protected void changePiece(PieceEvent pe) {
		super.changePiece(pe);
		
		if ("boardLocation".equals(pe.getAttribute()) && isShown() && (getGamePiece() != null)) {
			if (SFBPlugin.isSideSlip((BoardLocation)pe.getOldValue(), (BoardLocation)pe.getNewValue(), getFacing())) {
				((SFBShipGamePiece)getGamePiece()).notifySlip((BoardLocation)pe.getOldValue());
			}
			else if (getSavedFacing() != getFacing()) {
				((SFBShipGamePiece)getGamePiece()).notifyTurn((BoardLocation)pe.getOldValue());
			}
		}
	}

	/**
	 * Falls back to the ship table when dac_file is unset; processSSD sets the Dragon table for
	 * the Dragon race.
	 */
	public String getDACFile() {
		String filename = (String)getAttribute("dac_file");
		if (filename == null) {
			filename = "ship_dac.table";
		}		
		return filename;
	}

    /**
     * Builds the dialog named by the DamageDlg attribute through its (Frame, GamePieceAttributes,
     * SFBPlugin) constructor. Any failure, such as an unknown class, a missing constructor or a
     * class that is not a DamageDlg, prints the stack trace and returns a plain ReinforcementDlg,
     * so a caller always gets a dialog.
     */
    public DamageDlg getDamageDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin) {
	    	String className = (String)getAttribute("DamageDlg");
	    	DamageDlg dlg = null;
	    	
	    	if (className == null) {
	    		className = "gub.plugins.game.sfb.ReinforcementDlg";
	    	}
	    	
	    	try {
		    	Class frameClass = Util.loadClass("java.awt.Frame");
		    	Class attribClass = Util.loadClass("gub.gp.GamePieceAttributes");
		    	Class pluginClass = Util.loadClass("gub.plugins.game.sfb.SFBPlugin");
		    	Class dlgClass = Util.loadClass(className);
		    	Constructor cons = dlgClass.getConstructor( new Class[]  {frameClass, attribClass, pluginClass});
		    	dlg = (DamageDlg)cons.newInstance( new Object[]{frame, attribs, plugin});
	    	}
	    	catch (Throwable t) {
	    		t.printStackTrace();
	    		return new ReinforcementDlg(frame, attribs, plugin);
	    	}
	    	return dlg;
    }
   
	/**
	 * Parses attached_to into GamePieceSelectInfo pairs, splitting each entry at its first '|'.
	 * "12|Alpha,15|Beta" gives (12, Alpha) and (15, Beta). Entries with no '|' are skipped, and
	 * null is returned when the splitter returns null.
	 */
	public Vector getAttached() {
		String value = (String)getAttribute("attached_to");
		Vector vec = StringSplitter.splitString(value, ",");
		Vector attachedTo = new Vector();
		
		if (vec == null) {
			return null;
		}
		
		for (int i = 0; i < vec.size(); i++) {
			String str = (String)vec.elementAt(i);
			if (str != null) {
				int index = str.indexOf('|');
				if (index >= 0) {
					String id = str.substring(0, index);
					String label = str.substring(index+1);
					attachedTo.addElement(new GamePieceSelectInfo(id, label));
				}
			}
		}
		return attachedTo;
	}
   
	/**
	 * Writes both attached_to and attached_priority. The priority list always starts with this
	 * piece's own id, followed by the attached ids in order. With own id 7 and entries (12, Alpha)
	 * and (15, Beta), attached_to becomes "12|Alpha,15|Beta" and attached_priority becomes
	 * "7,12,15". A null vector leaves attached_to empty and the priority as just "7".
	 */
	public void setAttached(Vector vec) {
		StringBuffer buf = new StringBuffer();
		StringBuffer bufPriority = new StringBuffer();
		
		bufPriority.append(getID());
		if (vec != null) {
			for (int i = 0; i < vec.size(); i++) {
				GamePieceSelectInfo info = (GamePieceSelectInfo)vec.elementAt(i);
				if (i != 0) {
					buf.append(',');
				}		
				bufPriority.append(',');
				bufPriority.append(info.getId());
				buf.append(info.getId());
				buf.append('|');
				buf.append(info.getLabel());
			}
		}
		setAttribute("attached_priority", bufPriority.toString());
		setAttribute("attached_to", buf.toString());
	}	
	
	/**
	 * An empty or missing attached_priority yields only this piece's id. If the splitter returns
	 * null, the list is rebuilt as own id plus the ids from getAttached. Otherwise the split
	 * vector is returned as stored, so its order is whatever setAttached or setAttachedPriority
	 * last wrote.
	 */
	public Vector getAttachedPriority() {
		String value = (String)getAttribute("attached_priority");
		Vector vec = StringSplitter.splitString(value, ",");
		Vector attachedTo = new Vector();
		
		if ((value == null) || ("".equals(value))) {
			attachedTo.addElement(getID());
			return attachedTo;
		}

		if (vec == null) {
			attachedTo.addElement(getID());
			
			Vector attached = getAttached();
			
			if (attached == null) {
				return attachedTo;
			}
			
			for (int i = 0; i < attached.size(); i++) {
				attachedTo.addElement(((GamePieceSelectInfo)attached.elementAt(i)).getId());
			}
			return attachedTo;
		}
		else {
			return vec;
		}		
	}   

	/**
	 * Counts '|' characters in the undo buffer, so "a|b|" gives 2; an empty or null buffer gives
	 * 0.
	 */
	public int getUndoDamageCount() {
		StringBuffer buf = getUndoDamage();
		
		if ((buf == null) || (buf.length() == 0)) {
			return 0;
		}
		
		int count = 0;
		for (int i = 0; i < buf.length(); i++) {
			if (buf.charAt(i) == '|') {
				count++;
			}
		}
		return count;
	}

	public boolean isAssignGuardLocked() {
		return lockAssignGuard;
	}
	
	public void setAssignGuardLocked(boolean locked) {
		lockAssignGuard = locked;
	}
	
	/**
	 * Rebuilds the cached coordinates on first use or after setGuardAssignments, then does a
	 * linear search for an exact (x, y) match.
	 */
	public boolean isGuarded(int x, int y) {
		if (!guardPositioned) {
			processGuards();
		}
		
		if (guardX == null) {
			return false;
		}
		for (int i = 0; i < guardX.length; i++) {
			if ((guardX[i] == x) && (guardY[i] == y))
				return true;
		}
		return false;
	}

	/**
	 * Sets guardPositioned before parsing, so a null buffer is cached as "no guards" and is not
	 * parsed again on each call. A null point leaves its slots at the int default of 0.
	 */
	protected void processGuards() {
		StringBuffer buf = getGuardAssignments();
		guardPositioned = true;
	
		if (buf == null) {
			guardX = null;
			guardY = null;
			return;
		}

		Point[] pts = Util.convertBufferToPtArray(buf);

		guardX = new int[pts.length];
		guardY = new int[pts.length];
		for (int i = 0; i < pts.length; i++) {
			if (pts[i] != null) {
				guardX[i] = pts[i].x;
				guardY[i] = pts[i].y;
			}
		}
	}

	/**
	 * Removes every group whose name starts with TractorLink_. The loop walks a copy of the groups
	 * so that removeGroup changing the group list cannot shift the indexes being walked.
	 * Afterwards the total movement cost is put back to the base movement cost and the speed is
	 * recalculated.
	 */
	public void resetTractorLinks() {
		String tractorGroup = "TractorLink_";
		Vector groups = getGroups();
		int i;

		if (groups != null) {
			List list = new ArrayList();
			list.addAll(groups);
			for (i = 0; i < list.size(); i++) {
				String link = (String)list.get(i);
				if (link.startsWith(tractorGroup)) {
					removeGroup(link, true);
				}
			}
		}
		setTotalMovementCost(getMovementCost());
		calcCurrentSpeed();
	}

	/**
	 * Looks up the SSD box at the status box's exact coordinates and returns its direct-fire or
	 * normal arc. It returns 0 when there is no SSD or no box at that spot.
	 */
	public int getFiringArc(SystemBoxStatus box, boolean directFire) {
		SSD ssd = getSSD();

		if (ssd == null) {
			return 0;
		}
		SSD.Box ssdBox = ssd.findBoxByExactLocation(box.getX(), box.getY());
		if (ssdBox == null) {
			return 0;
		}

		if (directFire) {
			return ssdBox.getDirectFiringArc();
		}
		else {
			return ssdBox.getFiringArc();
		}
	}

	public StringBuffer getGuardAssignments() {
		return (StringBuffer)getAttribute("guard_assignments");
	}

	/**
	 * Clearing guardPositioned makes the next isGuarded call reparse the new buffer.
	 */
	public void setGuardAssignments(StringBuffer buf) {
		setAttribute("guard_assignments", buf);
		guardPositioned = false;
	}

	public StringBuffer getUndoDamage() {
		return (StringBuffer)getAttribute("undo_damage");
	}
	
	public void setUndoDamage(StringBuffer buf) {
		setAttribute("undo_damage", buf);
	}
	
	/**
	 * Appends buf to the stored undo text in a new buffer, so the old buffer object is left
	 * unchanged: "a|" plus "b|" gives "a|b|". If either side is null, buf simply replaces the
	 * stored value, so passing null clears it.
	 */
	public void addUndoDamage(StringBuffer buf) {
		StringBuffer origBuf = getUndoDamage();
		if ((origBuf == null) || (buf == null)) {
			setUndoDamage(buf);
			return;
		}
		StringBuffer newBuf = new StringBuffer(origBuf.toString());
		newBuf.append(buf.toString());
		setUndoDamage(newBuf);
	}
	
	/**
	 * Joins the ids with commas as given. Unlike setAttached, it does not put this piece's own id
	 * first.
	 */
	public void setAttachedPriority(Vector vec) {
		StringBuffer buf = new StringBuffer();
		if (vec != null) {
			for (int i = 0; i < vec.size(); i++) {
				if (i != 0) {
					buf.append(',');
				}
				buf.append((String)vec.elementAt(i));
			}
		}
		setAttribute("attached_priority", buf.toString());
	}
	
	/**
	 * Maps size class 1 to 4 onto 3.0, 1.5, 1.0 and 0.5; any other class, including 5, costs 0.0.
	 */
	public double getLifesupportCost() {
		switch (getSizeClass()) {
			case 1: return 3.0;
			case 2: return 1.5;
			case 3: return 1.0;
			case 4: return 0.5;
		}
		return 0.0;
	}
	
	/**
	 * Unlike life support, size class 5 has a cost here (1.0); classes outside 1 to 5 give 0.0.
	 */
	public double getFullShieldCost() {
		switch (getSizeClass()) {
			case 1: return 7.0;
			case 2: return 4.0;
			case 3: return 2.0;
			case 4: return 1.0;
			case 5: return 1.0;
		}
		return 0.0;
	}
	
	/**
	 * Size classes 1 to 5 map to 2.0, 1.0, 1.0, 0.5 and 0.5; any other class gives 0.0.
	 */
	public double getMinimumShieldCost() {
		switch (getSizeClass()) {
			case 1: return 2.0;
			case 2: return 1.0;
			case 3: return 1.0;
			case 4: return 0.5;
			case 5: return 0.5;
		}
		return 0.0;
	}
	
	/**
	 * Andromedan ships get 5.0 per battery, every other race 1.0.
	 */
	public double getBatteryCapacityPer() {
		if (ANDRO_RACE.equals(getRace())) {
			return 5.0;
		}
		else {
			return 1.0;
		}
	}
	
	/**
	 * A turn in progress wins over the turn count. Otherwise 0 completed turns means start of
	 * game, 1 means first EA, and any other count means DURING_EA; for example, 3 turns outside a
	 * turn gives DURING_EA.
	 */
	public int getTurnStatus() {
		if (getEaf() == null) {
			return UNDEFINED;
		}
		
		if (getEaf().getDuringTurn()) {
			return DURING_TURN;
		}
		else if ((getEaf().getNumberOfTurns() == 0) && !getEaf().getDuringTurn()) {
			return START_OF_GAME;
		}
		else if ((getEaf().getNumberOfTurns() == 1) && !getEaf().getDuringTurn()) {
			return FIRST_EA;
		}
		else {
			return DURING_EA;
		}
	}
	
	public String getOptionMounts() {
		return (String)getAttribute("option_mounts");
	}

	public void setOptionMounts(String mounts) {
		setAttribute("option_mounts", mounts);
	}
	
	public String getDoublingStatus() {
		return (String)getAttribute("doubling_status");
	}

	public void setDoublingStatus(String status) {
		setAttribute("doubling_status", status);
	}

	public void hideDoublingStatus() {
		addHiddenAttribute("doubling_status");
	}
	
	public void showDoublingStatus() {
		removeHiddenAttribute("doubling_status");
	}

	public boolean getLibraryBased() {
		return libraryBased;
	}
	
	public void setLibraryBased(boolean b) {
		libraryBased = b;
	}

	public String getShipDefFilename() {
		return (String)getAttribute("shipDefFile");
 	}

	/**
	 * Reprocesses at once, so ship type, BPV and EPV reflect the new refit list as soon as it is
	 * stored.
	 */
	public void setRefits(int[] refits) {
		setAttribute("refits", refits);
		processSSD();
	}
	
	public int[] getRefits() {
		return (int[])getAttribute("refits");
	}

	/**
	 * Uses the plugin directory and the global resource-loading flag as the source of the
	 * definition.
	 */
	public void setShipDefFilename(String filename) {
		setShipDefFilename(filename, getPluginDir(), GUB.loadFilesAsResource());
	}
	
	/**
	 * Shared exact fractions that the convertor returns for movement costs written as 0.3... or
	 * 0.6..., so "0.33" and "0.333" both become the same one-third value.
	 */
	public static final Double oneThird = new Double(0.3333333333333333);
	public static final Double twoThird = new Double(0.6666666666666666);
	
	/**
	 * Tells the definition transfer that a single raw field feeds several attributes: crew feeds
	 * two, boarding feeds three, and bpv feeds bpv and epv. Any other attribute gets null.
	 */
	public static class ShipAttrConvertor extends SimpleDefinition.Convertor {
		public ArrayList getAttrMap(String attr) {	
			if ("crew_units".equals(attr)) {
				ArrayList array = new ArrayList();
				array.add("crew_units");
				array.add("replacement_crew_units");
				return array;
			}
			if ("boarding_parties".equals(attr)) {
				ArrayList array = new ArrayList();
				array.add("boarding_parties");
				array.add("commandos");
				array.add("heavy_weapons_squads");
				return array;
			}
			if ("bpv".equals(attr)) {
				ArrayList array = new ArrayList();
				array.add("bpv");
				array.add("epv");
				return array;
			}
						
			return null;
		}

		/**
		 * Parses one raw ship-definition value into the attribute named by attr. A single raw
		 * field can feed several attributes (see getAttrMap), so each branch picks its own slice.
		 * Example: crew "20+4" gives crew_units 20 and replacement_crew_units 4; boarding "10+2+1" gives
		 * boarding_parties 10, commandos 2, heavy_weapons_squads 1. A missing "+" part yields 0,
		 * and non-numeric text throws NumberFormatException.
		 */
		public Object convertToAttr(String attr, Object raw) {
			if ("pa_panels".equals(attr)) {
				return PaPanelUtil.createPanelGroups((String)raw);
			}		
			else if ("crew_units".equals(attr)) {
				String str = (String)raw;
				
				if (str.indexOf("+") >= 0) {
					str = str.substring(0, str.indexOf("+"));
				}
			
				return Integer.valueOf(str);
			}
			else if ("replacement_crew_units".equals(attr)) {
				String str = (String)raw;
				
				if (str.indexOf("+") >= 0) {
					str = str.substring(str.indexOf("+") + 1);
				}
				else {
					str = "0";
				}
				
				return Integer.valueOf(str);
			}				
			else if ("boarding_parties".equals(attr)) {
				String str = (String)raw;
				
				if (str.indexOf("+") >= 0) {
					str = str.substring(0, str.indexOf("+"));
				}
			
				return Integer.valueOf(str);
			}
			else if ("commandos".equals(attr)) {
				String str = (String)raw;
				
				if (str.indexOf("+") >= 0) {
					str = str.substring(str.indexOf("+") + 1);
				}
				else {
					str = "0";
				}
				
				// Keeps only the second "+" part: "10+2+1" becomes "2+1" and then "2".
				if (str.indexOf("+") >= 0) {
					str = str.substring(0, str.indexOf("+"));
				}
			
				return Integer.valueOf(str);
			}
			else if ("heavy_weapons_squads".equals(attr)) {
				String str = (String)raw;
				
				if (str.indexOf("+") >= 0) {
					str = str.substring(str.indexOf("+") + 1);
				}
				else {
					str = "0";
				}
				
				// Takes the third "+" part: "10+2+1" gives 1, while "10+2" gives 0 because nothing
				// follows the second part.
				if (str.indexOf("+") >= 0) {
					str = str.substring(str.indexOf("+") + 1);
				}
				else {
					str = "0";
				}
			
				return Integer.valueOf(str);
			}
			else if ("epv".equals(attr)) {
				// EPV is the text before "/" and then before ":", so "130/120" gives 130 and
				// "130:120" also gives 130.
				String str = (String)raw;
			
				if (str.indexOf("/") >= 0) {
					str = str.substring(0, str.indexOf("/"));
				}				
				if (str.indexOf(":") >= 0) {
					str = str.substring(0, str.indexOf(":"));
				}
				
				return new Integer(ValueUtil.getIntValue(str));
			}
			else if ("bpv".equals(attr)) {
				// BPV is the text after "/" and then after ":", so "130/120" gives 120 and
				// "130/120:110" gives 110.
				String str = (String)raw;
			
				if (str.indexOf("/") >= 0) {
					str = str.substring(str.indexOf("/") + 1);
				}
				if (str.indexOf(":") >= 0) {
					str = str.substring(str.indexOf(":") + 1);
				}
				
				return new Integer(ValueUtil.getIntValue(str));
			}			
			else if ("size_class".equals(attr)) {
				// Plain integer parses; non-numeric text throws NumberFormatException from
				// Integer.valueOf.
				return Integer.valueOf((String)raw);
			}
			else if ("num_of_hets".equals(attr)) {
				return Integer.valueOf((String)raw);
			}
			else if ("movement_cost".equals(attr)) {
				String mc = (String)raw;
				
				// Prefix tests map 0.3... and 0.6... onto the shared third constants; any other
				// text is parsed as a Double.
				if (mc.startsWith("0.3")) {
					return oneThird;
				}
				if (mc.startsWith("0.6")) {
					return twoThird;
				}
				return Double.valueOf((String)raw);
			}
			// Attributes not handled above are stored as raw values.
			return raw;
		}
	}
	
	/**
	 * One shared stateless convertor is passed to every definition transfer.
	 */
	protected static ShipAttrConvertor convertor = new ShipAttrConvertor();
	
	/**
	 * Rebuilds everything that depends on the SSD and the refit list, reading only stored
	 * attributes, so it can run again after setRefits. BPV, EPV and ship type are recomputed from
	 * their base values each time, so running it twice does not add refit costs twice.
	 */
	public void processSSD() {
		SSD ssd = getSSD();
		
		if (ssd == null) {
			return;
		}
		
		int[] refits = getRefits();
		if (refits != null) {
			StringBuffer buf = new StringBuffer(getBaseShipType());
			int bpv = getBaseBPV();
			int epv = getBaseEPV();
			
			// First pass: a refit whose designator has a '-' after its first character replaces
			// the type prefix with the text before the dash, so "CB-1" turns base "CA" into "CB".
			// If several do, the last one wins.
			for (int j = 0; j < refits.length; j++) {
				SSD.RefitInfo info = ssd.getRefit(refits[j]);
				if (info != null) {
					String str = info.getDesignator();
					if (str.indexOf("-") > 0) {
						buf = new StringBuffer(str.substring(0, str.indexOf("-")));
					}
				}
			}
			// Second pass: every refit is applied to the SSD. Designators without a dash are
			// appended and their cost added to both BPV and EPV. With base "CA" and BPV 125,
			// refits "R" costing 5 and "X" costing 3 give "CARX" and 133.
			for (int j = 0; j < refits.length; j++) {
				SSD.RefitInfo info = ssd.getRefit(refits[j]);
				ssd.applyRefit(refits[j]);
				if (info != null) {
					String str = info.getDesignator();
					if (str.indexOf("-") < 0) {
						buf.append(str);
					}
					bpv += info.getBpvCost();
					epv += info.getBpvCost();
				}
			}	
			setBPV(bpv);
			setEPV(epv);
			setShipType(buf.toString());
		}

		// Runs after the refits are applied, so only boxes still outside the chosen refits are
		// marked destroyed.
		ssd.markExtraRefitBoxesAsDestroyed();
		
		// Copies each weapon box's position, kind, arc and label into a SystemBoxStatus; the
		// stored statuses are replaced only when the SSD returns weapon boxes.
		SSD.Box[] boxes = ssd.getWeaponBoxes(false);		
		if (boxes != null) {
			ArrayList list = new ArrayList();
			
			System.out.println("weapon boxes = " + boxes.length);
			for (int i = 0; i < boxes.length; i++) {
				SystemBoxStatus box = new SystemBoxStatus(boxes[i].getX(), boxes[i].getY(), 
					boxes[i].getKind(), boxes[i].getFiringArc(), boxes[i].getLabel());
				list.add(box);
			}
			SystemBoxStatus[] statusBoxes = new SystemBoxStatus[list.size()];
			list.toArray(statusBoxes);
			setSystemBoxStatus(statusBoxes);
		}
		
		System.out.println("race = " + getRace());
		// For non-Andromedan ships, the largest numeric designation among hit code 29 boxes is
		// found; non-numeric designations count as 0. A maximum of exactly 8 selects the LMC
		// reinforcement dialog.
		if (!ANDRO_RACE.equals(getRace())) {
			boxes = ssd.findBoxByHit(29, false);
			int maxShield = 0;
			if (boxes != null) {
				for (int i = 0; i < boxes.length; i++) {
					String str = boxes[i].getDesignation();
					int num;
					try {
						num = Integer.valueOf(str);
					}
					catch (Throwable e) {
						num = 0;
					}
					if (num > maxShield) {
						maxShield = num;
					}
				}
				if (maxShield == 8) {
					setAttribute("DamageDlg", "gub.plugins.game.sfb.LMCReinforcementDlg");
				}
				System.out.println("maxShield = " + maxShield);
			}
			
			
			// Any hit code 30 box whose designation is positive and at least maxShield selects the
			// directional armor dialog. Because this runs later, it overrides the LMC choice; with
			// maxShield 8, a box "10" triggers it.
			boxes = ssd.findBoxByHit(30, false);
			if (boxes != null) {
				int i;
				for (i = 0; i < boxes.length; i++) {
					String str = boxes[i].getDesignation();
					int num;
					try {
						num = Integer.valueOf(str);
					}
					catch (Throwable e) {
						num = 0;
					}
					if ((num >= maxShield) && (num > 0)) {
						break;
					}
				}
				if (i < boxes.length) { 
					setAttribute("DamageDlg", "gub.plugins.game.sfb.DirArmorReinforcementDlg");
				}
			}
			// Racks are rebuilt from the SSD first, and then each drone rack of kind 38, 152, 153
			// or 154 gets its definition's maximum count of default anti-drone loads.
			setupExpendables();
			Vector droneRacks = getDroneRacks();
			for (int i = 0; i < droneRacks.size(); i++) {
				ExpendableBox rack = (ExpendableBox)droneRacks.elementAt(i);

				if ((rack.getBoxType() == 38) || (rack.getBoxType() == 152) || (rack.getBoxType() == 153) || (rack.getBoxType() == 154)) {
					ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(rack.getBoxType());
					if (boxDef == null) {
						continue;
					}
					for (int j = 0; j < boxDef.getMaxNumOfContainers(); j++) {
						rack.addExpendable(SFBPlugin.createDefaultAntiDrone());
					}
				}
				setDroneRacks(droneRacks);
			}
	
			// Each plasma rack is filled to its definition's maximum container count with default
			// ammo.
			Vector plasmaRacks = getPlasmaRacks();
			for (int i = 0; i < plasmaRacks.size(); i++) {
				ExpendableBox rack = (ExpendableBox)plasmaRacks.elementAt(i);
				ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(rack.getBoxType());
				for (int j = 0; j < boxDef.getMaxNumOfContainers(); j++) {
					rack.addExpendable(SFBPlugin.createDefaultPlasmaRackAmmo());
				}
			}
			setPlasmaRacks(plasmaRacks);
		}
		else {
			System.out.println("Andromedan race");
			// For Andromedans without panel groups from the definition, one group named All is
			// built from the kind 52 boxes. Designations 1 through 12 give a group of 12 starting
			// at panel 1, and a non-numeric designation counts as 0. No group is made unless the
			// maximum is above 0.
			if (getAttribute("pa_panels") == null) {
				boxes = ssd.findBoxByKind(52, false);
				int maxPanel = 0;
				int minPanel = Integer.MAX_VALUE;
				if (boxes != null) {
					for (int i = 0; i < boxes.length; i++) {
						String str = boxes[i].getDesignation();
						int num;
						try {
							num = Integer.valueOf(str);
						}
						catch (Throwable e) {
							num = 0;
						}				
						if (num > maxPanel) {
							maxPanel = num;
						}
						if (num < minPanel) {
							minPanel = num;
						}
					}
				}
				
				if (maxPanel > 0) {
					PaPanelUtil.PanelGroup[] group = new PaPanelUtil.PanelGroup[1];
					group[0] = new PaPanelUtil.PanelGroup("All", maxPanel);
					group[0].setStartPanel(minPanel);
					setPanelGroups(group);
				}
			}
		}
		
		// X ships get 3 HET bonuses if nimble or of the Orion race, and 2 otherwise. Other nimble
		// ships get 2, and any other ship keeps its current count.
		if (isXShip()) {
			if (isNimble() || "Orion".equals(getRace())) {
				setNumOfHetBonuses(3);
			}
			else {
				setNumOfHetBonuses(2);
			}
		}
		else if (isNimble()){
			setNumOfHetBonuses(2);
		}
			
		// Resets the total movement cost to the base cost after the definition or refits may have
		// changed it.
		setTotalMovementCost(getMovementCost());
		if (DRAGON_RACE.equals(getRace())) {
			setAttribute("dac_file", "dragon_dac.table");
		}
	}

	/**
	 * Loading is skipped when the same non-null file is already set. The new SSD takes over the
	 * tournament flag of the SSD it replaces. Properties are transferred through the convertor,
	 * except refit and image entries. The notes cache is cleared so X and N notes come from the
	 * new definition. Base BPV, EPV and type are captured from the freshly transferred values
	 * before processSSD adds refit costs on top of them.
	 */
	public void setShipDefFilename(String filename, String baseDir, boolean loadAsResource) {
		if ((filename != null) && filename.equals(getShipDefFilename())) {
	    	return;
   	}
		
  	setAttribute("shipDefFile", filename);
  	Util.debug("setDef = " + filename);
		ShipDefinition def = new ShipDefinition(filename, baseDir, loadAsResource);
		SSD ssd = def.getSSD();
		ssd.setTournamentShip(getSSD().getTournamentShip());
		setAttribute("SSD", ssd);
		setAttribute("Eaf", def.getEaf());
		if (def.getEncodedImage() != null) {
      	ssd.setImageFileDefinition(def.getImageFileDefinition(getLibraryBased()));
      }
		def.transferPropsToAttrs(this, getExcludedTransferAttrs(), convertor);
		mscNotes = null;
		setNumOfHetBonusesLeft(getNumOfHetBonuses());

		if (ANDRO_RACE.equals(getRace())) {
			setAttribute("DamageDlg", "gub.plugins.game.sfb.PanelReinforcementDlg");
		}
		setAttribute("base_bpv", new Integer(getIntAttribute("bpv", 0)));
		setAttribute("base_ship_type", getAttribute("ship_type"));
		setAttribute("base_epv", new Integer(getIntAttribute("epv", 0)));
		processSSD();
	}
		
	/**
	 * Rebuilds shuttle assignments, drone racks, plasma launchers and plasma racks from the SSD,
	 * discarding any previous contents. Shuttle and fighter boxes are numbered from 1 within each
	 * type, and deck_crews is set to the fighter box count, 0 if there are none.
	 */
	public void setupExpendables () {
		Vector vec = new Vector();
		
		SSD ssd = getSSD();
		SSD.Box[] boxes = ssd.findBoxByType(10, true);
		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) {
				int boxNum = i + 1;
				vec.addElement(new ShuttleBoxAssignment(boxNum, "Shuttle"));
			}
		}
		
		boxes = ssd.findBoxByType(11, true);
		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) {
				int boxNum = i + 1;
				vec.addElement(new ShuttleBoxAssignment(boxNum, "Fighter"));
			}
			setAttribute("deck_crews", new Integer(boxes.length));
		}
		else {
			setAttribute("deck_crews", new Integer(0));
		}		
		setAttribute("shuttle_assignments", vec);		

		vec = new Vector();
		
		// Type 4 boxes are added first and type 3 second. Within type 3, the boxes of kinds other
		// than 38 and 152 to 154 are sorted and added before the sorted boxes of those kinds. The
		// final order is sorted type 4, then sorted ordinary type 3, then sorted kinds 38 and 152
		// to 154.
		int[] types = {4, 3};
		for (int j = 0; j < types.length; j++) {
			boxes = ssd.findBoxByType(types[j], true);
			if (boxes != null) {
				Vector tmp = new Vector();
				if (types[j] == 3) {
					Vector tmp2 = new Vector();
					for (int i = 0; i < boxes.length; i++) {
						if ((boxes[i].getKind() == 38) || (boxes[i].getKind() == 152) || (boxes[i].getKind() == 153) || (boxes[i].getKind() == 154)) {
   						tmp.addElement(new ExpendableBox(boxes[i].getKind(), boxes[i].getDesignation()));
   					}
   					else {
						    tmp2.addElement(new ExpendableBox(boxes[i].getKind(), boxes[i].getDesignation()));
					    
					    }
			    }
			    SortUtil.bubbleSort(tmp2, ExpendableBox.getComparator());
			    for (int i = 0; i < tmp2.size(); i++) {
			    	vec.addElement(tmp2.elementAt(i));
			    }
				}
				else {
					for (int i = 0; i < boxes.length; i++) {
						tmp.addElement(new ExpendableBox(boxes[i].getKind(), boxes[i].getDesignation()));
					}
		    }
		    SortUtil.bubbleSort(tmp, ExpendableBox.getComparator());
		    for (int i = 0; i < tmp.size(); i++) {
		    	vec.addElement(tmp.elementAt(i));
		    }
			}
		}
		
		vec.trimToSize();
		setDroneRacks(vec);

		boxes = ssd.findBoxByType(2, true);
		vec = new Vector();
		
		// X ships get two per launcher, others one; the value is passed as both arguments of each
		// PlasmaLauncher.
		int numOfPPTs = isXShip() ? 2 : 1;

		if (boxes != null) {
			System.out.println("Num Of Plasma Boxes = " + boxes.length);
			for (int i = 0; i < boxes.length; i++) {
				vec.addElement(new PlasmaLauncher(boxes[i].getKind(), boxes[i].getDesignation(), numOfPPTs, numOfPPTs));
			}
		}
		SortUtil.bubbleSort(vec, ExpendableBox.getComparator());		
		vec.trimToSize();
		setPlasmaLaunchers(vec);

		boxes = ssd.findBoxByType(13, true);
		vec = new Vector();

		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) {
				vec.addElement(new ExpendableBox(boxes[i].getKind(), boxes[i].getDesignation()));
			}
		}
		SortUtil.bubbleSort(vec, ExpendableBox.getComparator());		
		vec.trimToSize();
		setPlasmaRacks(vec);
	}

	public void setImageDefFilename(ImageFileDefinition imageFileDef) {
		setAttribute("imageDefFile", imageFileDef);
 	}
 	
	public ImageFileDefinition getImageDefFilename() {
		return (ImageFileDefinition)getAttribute("imageDefFile");
 	}
	
	public void setPotSsPrefix(String prefix) {
		setAttribute("pot_ss_prefix", prefix);
	}
	
	public String getPotSsPrefix() {
		return (String)getAttribute("pot_ss_prefix");
	}
	
	public void setPotId(String id) {
		setAttribute("pot_id", id);
	}
	
	public String getPotId() {
		return (String)getAttribute("pot_id");
	}

	public void setSsId(String id) {
		setAttribute("ss_id", id);
	}
	
	public String getSsId() {
		return (String)getAttribute("ss_id");
	}

	public void setTrackLocation(boolean b) {
		setAttribute("track_location", new Boolean(b));
	}
	
	public boolean getTrackLocation() {
		// Unboxes without a null check; initAttributes seeds this attribute as true.
		return ((Boolean)getAttribute("track_location")).booleanValue();
	}

	/**
	 * Brings a slip or turn marker counter in line with a saved location and returns the id to
	 * keep. An empty id counts as none. A null location sends an existing on-board counter to the
	 * discard pile. A location with a known id moves that counter, puts it on the board if needed
	 * and recalculates its position. Without a usable counter, a new one is created with the given
	 * type and name. The returned id may differ from the one passed in, or be null.
	 */
	final protected String restoreTrackingPiece(String id, BoardLocation loc, String type, String name) {
		if ("".equals(id)) {
			id = null;
		}
		
		System.out.println("restoreTrackingPiece: id = " + id + " loc=" + loc + " type = " + type);
		
		if (loc == null) {
			if ((id != null) && (getGameController() != null)) { 
				GamePiece pc = getGameController().getGamePiece(id);
				if ((pc != null) && getGameController().isOnBoard(id)) {
					getGameController().movePieceToDiscardPile(pc);
				}
			}
		}
		else if (getGameController() != null) {
			if (id != null) {
				GamePiece pc = getGameController().getGamePiece(id);
				if (pc != null) {
					pc.setBoardLocation(loc);
					if (!getGameController().isOnBoard(id)) {
						getGameController().movePieceTo(pc, 2);
					}
					pc.calcPositionFromBoardLocation();
				}
				else {
					if (getGamePiece() != null) { 
						id = ((SFBShipGamePiece)getGamePiece()).createCounter(id, type, name);
						pc = getGameController().getGamePiece(id);
						pc.setBoardLocation(loc);
						pc.calcPositionFromBoardLocation();
					}
				}
			}
			else if (getGamePiece() != null) {
				id = ((SFBShipGamePiece)getGamePiece()).createCounter(id, type, name);
				GamePiece pc = getGameController().getGamePiece(id);
				pc.setBoardLocation(loc);
				pc.calcPositionFromBoardLocation();
			}
		}
		return id;
	}

	/**
	 * Skipped during group changes. The cast relies on the info having come from this class's
	 * getBoardLocationInfo. Returned ids are stored so that a counter created during the restore
	 * is tracked afterwards.
	 */
	protected  void restoreBoardLocationInfo(SavePositionInfo info) {		
		super.restoreBoardLocationInfo(info);
		if (!isGroupChange()) {
			SFBSaveShipPositionInfo shipMoveInfo = (SFBSaveShipPositionInfo)info;
			String id;
			BoardLocation loc;
	
			loc = shipMoveInfo.getSsLocation();
			id = restoreTrackingPiece(getSsId(), loc, " Point of Slip", " POS");
			if (id != null) {
				setSsId(id);
			}
			
			loc = shipMoveInfo.getPotLocation();
			id = restoreTrackingPiece(getPotId(), loc, " Point of Turn", " POT");
			if (id != null) {
				setPotId(id);
			}
		}
	}

	/**
	 * A marker's location is captured only while its counter is on the board. Otherwise it is
	 * saved as null, which makes a later restore discard the counter.
	 */
	public GamePieceAttributes.SavePositionInfo getBoardLocationInfo() {
		BoardLocation ssLoc = null;
		BoardLocation turnLoc = null;
		
		if ((getSsId() != null) && (getGameController() != null)) {
			GamePiece pc = getGameController().getGamePiece(getSsId());
			if (getGameController().isOnBoard(getSsId())) {
				ssLoc = pc.getBoardLocation();
			}
		}
		if ((getPotId() != null) && (getGameController() != null)) {
			GamePiece pc = getGameController().getGamePiece(getPotId());
			if (getGameController().isOnBoard(getPotId())) {
				turnLoc = pc.getBoardLocation();
			}
		}
		System.out.println("ssloc = " + ssLoc + " turnLoc=" + turnLoc);
		return new SFBSaveShipPositionInfo(getBoardLocation(), getFacing(), getNumOfMoves(), ssLoc, turnLoc);
	}
	
	public SSD getSSD() {
		return (SSD)getAttribute("SSD");
	}
	
	public Eaf getEaf() {
		return (Eaf)getAttribute("Eaf");
	}
	
	public Vector getShuttleBoxAssignments() {
		return (Vector)getAttribute("shuttle_assignments");
	}
	
	public void setShuttleBoxAssignments(Vector vec) {
		setAttribute("shuttle_assignments", vec);
	}
	
	public void fireShuttleBoxAssignmentChange() {
		firePieceChangeEvent("shuttle_assignments");
	}
	
	/**
	 * Creates and stores an empty vector when the attribute is missing, so callers never get null.
	 */
	public Vector getDroneStorage() {
		if (getAttribute("drone_storage") == null) {
			setDroneStorage(new Vector());
		}
		return (Vector)getAttribute("drone_storage");
	}

	public void setDroneStorage(Vector vec) {
		setAttribute("drone_storage", vec);
	}
	
	public void fireDroneStorageChange() {
		firePieceChangeEvent("drone_storage");
	}

	/**
	 * Definition properties with these names are not copied into attributes by setShipDefFilename.
	 */
	public Vector getExcludedTransferAttrs() {
		Vector vec = new Vector();
		vec.addElement("refit_name");
		vec.addElement("refit_settings");
		vec.addElement("ssd_image");
		vec.addElement("text_based");
		return vec;
	}

	public int getNumOfTBombs() {
		return getIntAttribute("num_of_tbombs", 0);
	}

	public void setNumOfTBombs(int value) {
		setAttribute("num_of_tbombs", new Integer(value));
	}

	public int getNumOfFakeTBombs() {
		return getIntAttribute("num_of_fake_tbombs", 0);
	}

	public void setNumOfFakeTBombs(int value) {
		setAttribute("num_of_fake_tbombs", new Integer(value));
	}

	public int getNumOfNSMs() {
		return getIntAttribute("num_of_nsms", 0);
	}

	public void setNumOfNSMs(int value) {
		setAttribute("num_of_nsms", new Integer(value));
	}

	public int getCrewUnits() {
		return getIntAttribute("crew_units", 0);
	}

	public void setCrewUnits(int value) {
		setAttribute("crew_units", new Integer(value));
	}

	public int getDeckCrews() {
		return getIntAttribute("deck_crews", 0);
	}

	public void setDeckCrews(int value) {
		setAttribute("deck_crews", new Integer(value));
	}

	public int getReplacementCrewUnits() {
		return getIntAttribute("replacement_crew_units", 0);
	}

	public void getReplacementCrewUnits(int value) {
		setAttribute("replacement_crew_units", new Integer(value));
	}

	public int getBoardParties() {
		return getIntAttribute("boarding_parties", 0);
	}

	public void setBoardParties(int value) {
		setAttribute("boarding_parties", new Integer(value));
	}

	/**
	 * Reads the attribute directly and returns 0 when it is missing.
	 */
	public int getCommandos() {
		Integer value = (Integer)getAttribute("commandos");
		if (value == null) {
			return 0;
		}
		return value.intValue();
	}

	public void setCommandos(int value) {
		setAttribute("commandos", new Integer(value));
	}

	public int getHeavyWeaponsSquads() {
		Integer value = (Integer)getAttribute("heavy_weapons_squads");
		if (value == null) {
			return 0;
		}
		return value.intValue();
	}
	
	public void setHeavyWeaponsSquads(int value) {
		setAttribute("heavy_weapons_squads", new Integer(value));
	}

	public int getNumOfHetBonuses() {
		return getIntAttribute("num_of_hets", 0);
	}

	public void setNumOfHetBonuses(int value) {
		setAttribute("num_of_hets", new Integer(value));
	}

	public int getNumOfHetBonusesLeft() {
		return getIntAttribute("num_of_hets_left", 0);
	}

	public void setNumOfHetBonusesLeft(int value) {
		setAttribute("num_of_hets_left", new Integer(value));
	}

	/**
	 * Returns the number before the dash, so the default "5-6" gives 5. A missing value or an
	 * unparsable first part gives 6. setBreakdown always writes the form "N-6".
	 */
	public int getBreakdown() {
		String value = (String)getAttribute("breakdown");
		if (value == null) {
			return 6;
		}
		
		Vector parts = StringSplitter.splitString(value, "-");
		try {
			return Integer.valueOf((String)parts.elementAt(0));
		}
		catch (Throwable t) {
			return 6;
		}
	}
	
	public void setBreakdown(int value) {
		setAttribute("breakdown", "" + value + "-6");
	}

	public String getBaseShipType() {
		return (String)getAttribute("base_ship_type");
	}

	public String getShipType() {
		return (String)getAttribute("ship_type");
	}
	
	public void setShipType(String str) {
		setAttribute("ship_type", str);
	}

	public int getBPV() {
		return getIntAttribute("bpv", 0);
	}
	
	public int getBaseBPV() {
		return getIntAttribute("base_bpv", 0);
	}
	
	public void setBPV(int value) {
		setAttribute("bpv", new Integer(value));
	}

	public int getEPV() {
		return getIntAttribute("epv", 0);
	}
	
	public int getBaseEPV() {
		return getIntAttribute("base_epv", 0);
	}
	
	public void setEPV(int value) {
		setAttribute("epv", new Integer(value));
	}

	public void setPanelLevel(int level) {
		setAttribute("panel_level", new Integer(level));
	}
	
	public int getPanelLevel() {
		return getIntAttribute("panel_level", 0);
	}
	
	/**
	 * Clones each group so callers can change the copy without touching the stored groups; with no
	 * groups the result is an empty array.
	 */
	public PaPanelUtil.PanelGroup[] getPanelGroupsCopy() {
		PaPanelUtil.PanelGroup[] groups = getPanelGroups();
		PaPanelUtil.PanelGroup[] newGroups = new PaPanelUtil.PanelGroup[groups.length];
		
		for (int i = 0; i < groups.length; i++) {
			newGroups[i] = groups[i].cloneObject();
		}
		
		return newGroups;
	}	
	
	/**
	 * Returns an empty array instead of null when no panel groups are stored.
	 */
	public PaPanelUtil.PanelGroup[] getPanelGroups() {
		PaPanelUtil.PanelGroup[] groups = (PaPanelUtil.PanelGroup[])getAttribute("pa_panels");
		if (groups == null) {
			return new PaPanelUtil.PanelGroup[0];
		}
		return groups;
	}
	
	public void setPanelGroups(PaPanelUtil.PanelGroup[] groups) {
		setAttribute("pa_panels", groups);
	}

	/**
	 * True when any drone rack, plasma launcher or plasma rack exists, checked in that order.
	 */
	public boolean hasSeekingWeapons() {
		Vector vec = getDroneRacks();
		if ((vec != null) && (vec.size() > 0)) {
			return true;
		}
		vec = getPlasmaLaunchers();
		if ((vec != null) && (vec.size() > 0)) {
			return true;
		}
		vec = getPlasmaRacks();
		if ((vec != null) && (vec.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Parsed once and cached in a transient field; a leading quote is dropped and entries are
	 * trimmed. Later changes to msc_notes are seen only after a new ship definition is loaded.
	 */
	public String[] getMscNotes() {
		if (mscNotes == null) {
			String str = getStringAttribute("msc_notes", null);

			if (str == null) {
				mscNotes = new String[0];
			}
			else {
				if (str.startsWith("\"")) {
					str = str.substring(1);
				}
				Vector parts = StringSplitter.splitString(str, ",");
				mscNotes = new String[parts.size()];
				parts.copyInto(mscNotes);
				for (int i = 0; i < mscNotes.length; i++) {
					mscNotes[i] = mscNotes[i].trim();
				}
			}
		}
		return mscNotes;
	}
	
	/**
	 * Matches a trimmed note equal to "N" exactly; isXShip does the same for "X".
	 */
	public boolean isNimble() {
		String[] notes = getMscNotes();
		
		for (int i = 0; i < notes.length; i++) {
			if ("N".equals(notes[i])) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isXShip() {
		String[] notes = getMscNotes();

		for (int i = 0; i < notes.length; i++) {
			if ("X".equals(notes[i])) {
				return true;
			}
		}
		return false;
	}
	
	// encoded form: <attributes>|<ship definition file>|<pot/ss prefix>
	public boolean decode(String encoded, String pluginId) {
		if (encoded.indexOf("|") < 0) {
			return false;
		}

  		String prefix = encoded.substring(encoded.lastIndexOf("|") + 1);
  		encoded = encoded.substring(0, encoded.lastIndexOf("|"));
 		
 		String str = encoded.substring(encoded.lastIndexOf("|") + 1);
  		
 		boolean ret = super.decode(encoded.substring(0, encoded.lastIndexOf("|")), pluginId);
	  	setPotSsPrefix(prefix);
	  	setShipDefFilename(str);
	  	return ret;
   }
   
	/**
	 * Adds the point-of-slip and point-of-turn counter locations to the saved position; null means
	 * that counter was not on the board when saved.
	 */
	public static class SFBSaveShipPositionInfo extends SFBSavePositionInfo {
		static final long serialVersionUID = 3658839409470715582L;
		BoardLocation ssLoc, turnLoc;

		public SFBSaveShipPositionInfo(BoardLocation loc, int facing, int numOfMoves, BoardLocation ssLoc, BoardLocation turnLoc) {
			super(loc, facing, numOfMoves);
			this.ssLoc = ssLoc;
			this.turnLoc = turnLoc;
		}
		public BoardLocation getSsLocation() {
			return ssLoc;
		}

		public BoardLocation getPotLocation() {
			return turnLoc;
		}
	}
}
