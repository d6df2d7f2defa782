package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.ImageFileDefinition;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * The system display of a ship: its image and the damage boxes drawn over it.
 * <p>
 * Box states: 1 undamaged, 2 destroyed, 3 repaired. A box has a kind (which system it is); the
 * kind's definition gives its type (1 direct-fire weapon, 2 plasma launcher, 3 drone rack, 4
 * missile rack, 10 shuttle bay, 11 fighter bay, 13 plasma rack, others 0), and the box lists the
 * hit types of the DAC that may destroy it. A box belongs to the base ship (refit -1) or to one
 * refit; boxes of refits that are not applied are marked destroyed.
 * <p>
 * Lines of a ship definition file that loadShip reads and saveShip writes:
 * <pre>
 * SSD=&lt;image file relative to the plugin dir, or none&gt;      (first SSD line)
 * SSD=&lt;box width&gt;,&lt;box height&gt;                        (second SSD line, image pixels)
 * SSD=&lt;x&gt;,&lt;y&gt;,&lt;kind&gt;,&lt;firing arc&gt;,&lt;refit&gt;,&lt;section&gt;,&lt;hit;hit;...&gt;,&lt;designation&gt;   (one per box)
 * REFIT_SETTINGS=&lt;1 when the first refit level is the race, else 0&gt;
 * REFIT_NAME=&lt;name&gt;,&lt;designator&gt;,&lt;bpv cost&gt;          (one per refit, in index order)
 * </pre>
 * The firing arc is its text (FA+R) or number; refit -1 is the base ship; section -1 is none.
 * <p>
 * Tables loaded once (comma separated, "#" starts a comment line):
 * <pre>
 * boxtypes.names    &lt;kind&gt;,&lt;name&gt;[,&lt;group&gt;]     group 1 (the default) lists the kind in the SSD tool
 * boxtype.defs      &lt;kind&gt;,&lt;type&gt;,&lt;phaser 0/1&gt;,&lt;direct fire 0/1&gt;,&lt;heavy weapon 0/1&gt;,&lt;power Warp/Impulse/APR or empty&gt;,
 *                   &lt;expendable type&gt;,&lt;expendable designator&gt;,&lt;fire-as kinds k;k&gt;,&lt;modes m;m&gt;
 * hittypes.names    &lt;hit&gt;,&lt;name&gt;
 * default.hittypes  &lt;kind&gt;,&lt;hit&gt;,&lt;hit&gt;...
 * </pre>
 */
public class SSD implements Serializable, SSDUserInterface {
	/**
	 * Fixed so that exported SSDs read by importString still deserialize after compatible class
	 * changes.
	 */
	static final long serialVersionUID = 5417708935231690412L;

	public static final int SSDBox_Undamaged = 1;
	public static final int SSDBox_Destroyed = 2;
	public static final int SSDBox_RepairedAs = 3;

	/**
	 * Alpha below 255 lets the SSD image show through the painted boxes.
	 */
	static final Color DEFAULT_SELECTION_COLOR = new Color(0, 200, 0, 160);
	static final Color DESTROYED_COLOR = new Color(255, 0, 0, 160);
	static final Color REPAIRED_COLOR = new Color(255, 255, 0, 160);
	static final Color BASE_COLOR = new Color(0, 0, 255, 110);
	static final Color REFIT_COLOR = new Color(255, 0, 255, 110);

	private static final String prefixSSD = "SSD=";
	private static final String prefixRefitName = "REFIT_NAME=";
	private static final String prefixRefitSettings = "REFIT_SETTINGS=";

	// ------------------------------------------------------------------ static tables

	static Hashtable kindNames = new Hashtable();
	static Hashtable kindInts = new Hashtable();
	static Hashtable kindGroups = new Hashtable();
	static Vector kindOrder = new Vector();
	static Hashtable boxDefinitions = new Hashtable();
	static Vector boxDefinitionOrder = new Vector();
	static Hashtable hitTypeNames = new Hashtable();
	static Vector hitTypeOrder = new Vector();
	static Hashtable defaultHits = new Hashtable();

	/**
	 * Firing arcs are masks over twelve 30 degree sectors, sector i covering the bearings from 30*i
	 * to 30*(i+1) degrees clockwise from the bow. These are the named arcs, largest first.
	 */
	static final String[] arcNames = { "360", "FX", "RX", "RS", "LS", "FA", "RA", "RF", "R", "RR", "LR", "L", "LF" };
	/**
	 * arcMasks[j] is the mask of arcNames[j]. For example, FA 0xC03 holds sectors 0, 1, 10 and 11,
	 * the bow plus or minus 60 degrees.
	 */
	static final int[] arcMasks = { 0xFFF, 0xE07, 0x1F8, 0x03F, 0xFC0, 0xC03, 0x0F0, 0x006, 0x00C, 0x018, 0x180,
			0x300, 0x600 };

	/**
	 * The direct-fire, plasma launcher, drone rack, missile rack and plasma rack types.
	 */
	static final int[] weaponBoxTypes = { 1, 2, 3, 4, 13 };

	// ------------------------------------------------------------------ instance data

	protected Box[] boxes;
	String imageFilename;
	ImageFileDefinition fileDef;
	int sizeX, sizeY;
	/**
	 * A refit's index in this Vector is the number stored in Box.refit.
	 */
	Vector refits = new Vector();
	boolean raceRefit;
	boolean tournamentShip;
	short selectedRefit = -1;
	/**
	 * Transient fields are not exported. After deserialization the SSD is out of definition mode,
	 * the selection is rebuilt by getSelection and the default selection color applies.
	 */
	transient boolean definitionMode;
	transient StringBuffer changeBuffer;
	transient Vector selected;
	transient Color selectionColor;

	public SSD() {
	}

	public SSD(boolean definitionMode) {
		this.definitionMode = definitionMode;
	}

	public SSD(String fileName, String baseDir, boolean loadAsResource) {
		loadShip(fileName, baseDir, loadAsResource);
	}

	// ------------------------------------------------------------------ Box

	public class Box implements Serializable {
		static final long serialVersionUID = -4418530120757468321L;

		int x, y, state, firingArc, repairedAs, kind, section;
		int refit = -1;
		String designation;
		int[] possibleHits;

		public Box(int x, int y, int state, String designation, int firingArc, int repairedAs, int kind,
				int[] possibleHits, int section) {
			this.x = x;
			this.y = y;
			this.state = state;
			this.designation = designation;
			this.firingArc = firingArc;
			this.repairedAs = repairedAs;
			this.kind = kind;
			this.possibleHits = possibleHits;
			this.section = section;
		}

		/**
		 * The copy starts undamaged and keeps its refit. Its hit list is cloned, so editing one
		 * box's hits leaves the other alone.
		 */
		Box copy() {
			Box box = new Box(x, y, SSDBox_Undamaged, designation, firingArc, repairedAs, kind,
					possibleHits == null ? null : (int[]) possibleHits.clone(), section);
			box.refit = refit;
			return box;
		}

		public SSD getSSD() {
			return SSD.this;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getKind() {
			return kind;
		}

		public void setKind(int kind) {
			this.kind = kind;
		}

		public int getState() {
			return state;
		}

		/**
		 * With a change buffer set, a real change appends "x,y,oldState|" to it for restoreDamage.
		 */
		public void setState(int newState) {
			// Only real changes are recorded, keyed by position, so the record holds no no-op
			// entries.
			if (state != newState && changeBuffer != null) {
				changeBuffer.append(x).append(',').append(y).append(',').append(state).append('|');
			}
			state = newState;
		}

		public String getDesignation() {
			return designation;
		}

		public void setDesignation(String designation) {
			this.designation = designation;
		}

		public int getFiringArc() {
			return firingArc;
		}

		/**
		 * The arc used for direct fire, which is the box's firing arc.
		 */
		public int getDirectFiringArc() {
			return firingArc;
		}

		public void setFiringArc(int arc) {
			firingArc = arc;
		}

		public int getSection() {
			return section;
		}

		public void setSection(int section) {
			this.section = section;
		}

		public int[] getPossibleHits() {
			return possibleHits;
		}

		public void setPossibleHits(int[] hits) {
			possibleHits = hits;
		}

		/**
		 * Takes a Vector of Integer hit types.
		 */
		public void setPossibleHits(Vector hits) {
			if (hits == null) {
				possibleHits = null;
				return;
			}
			possibleHits = new int[hits.size()];
			for (int i = 0; i < possibleHits.length; i++) {
				possibleHits[i] = ((Integer) hits.elementAt(i)).intValue();
			}
		}

		boolean isHitBy(int hit) {
			if (possibleHits == null) {
				return false;
			}
			for (int i = 0; i < possibleHits.length; i++) {
				if (possibleHits[i] == hit) {
					return true;
				}
			}
			return false;
		}

		public String getLabel() {
			return SSD.getLabel(kind, designation, firingArc);
		}

		public boolean canBeDestroyed() {
			return state == SSDBox_Undamaged || state == SSDBox_RepairedAs;
		}

		public void markDestroyed() {
			setState(SSDBox_Destroyed);
		}

		/**
		 * Strict on the left and top border, so a click on a shared border line finds the box to
		 * its right or below.
		 */
		boolean hit(int px, int py) {
			return px > x && px < x + sizeX && py > y && py < y + sizeY;
		}

		Rectangle getBoundRectangle() {
			return new Rectangle(x, y, sizeX, sizeY);
		}

		void paint(Graphics g, Color color, double scaleX, double scaleY, Rectangle clip) {
			// Boxes with a negative position are never painted; parseBox gives -1 to unreadable
			// coordinates.
			if (x < 0 || y < 0) {
				return;
			}
			// Insets one image pixel on each side before scaling, so neighbouring boxes that share
			// a border line leave it visible. For example, x 10, sizeX 12 and scale 2 paint from
			// 22 to 42, a width of 20.
			int startX = (int) Math.ceil((x + 1) * scaleX);
			int startY = (int) Math.ceil((y + 1) * scaleY);
			int endX = (int) Math.ceil((x + sizeX - 1) * scaleX);
			int endY = (int) Math.ceil((y + sizeY - 1) * scaleY);
			Rectangle rect = new Rectangle(startX, startY, endX - startX, endY - startY);
			if (clip != null && !clip.intersects(rect)) {
				return;
			}
			g.setColor(color);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		}

		/**
		 * Writes the field order parseBox reads, with the designation last.
		 */
		void save(PrintWriter output) {
			output.print(prefixSSD);
			output.print(x + "," + y + "," + kind + "," + getFiringArcString(firingArc) + "," + refit + ","
					+ section + ",");
			if (possibleHits != null) {
				for (int i = 0; i < possibleHits.length; i++) {
					if (i > 0) {
						output.print(';');
					}
					output.print(possibleHits[i]);
				}
			}
			output.print(',');
			output.println(designation == null ? "" : designation);
		}
	}

	// ------------------------------------------------------------------ nested types

	/**
	 * What a box kind is: its type, weapon properties and ammunition.
	 */
	public static class BoxDefinition {
		int kindOfBox, typeOfBox;
		boolean phaser, directFire, heavyWeapon;
		String power, expendableType, expendableDesignator;
		int[] fireAs;
		String[] modes;

		public int getKindOfBox() {
			return kindOfBox;
		}

		public int getTypeOfBox() {
			return typeOfBox;
		}

		public boolean isPhaser() {
			return phaser;
		}

		public boolean isDirectFire() {
			return directFire;
		}

		public String getExpendableType() {
			return expendableType;
		}

		public String getExpendableDesignator() {
			return expendableDesignator;
		}

		/**
		 * The kinds the weapon may fire as; the kind itself when the table names none.
		 */
		public int[] getFireAs() {
			return fireAs;
		}

		public String[] getModes() {
			return modes;
		}
	}

	/**
	 * One refit: its name (levels separated by "/"), the designator it adds to the ship type and
	 * its BPV cost.
	 */
	public static class RefitInfo implements Serializable {
		static final long serialVersionUID = 8420095368421207349L;

		String name;
		String designator = "";
		int bpvCost;
		/**
		 * Not written by saveShip; set only by applyRefit.
		 */
		boolean applied;

		RefitInfo(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getDesignator() {
			return designator;
		}

		public void setDesignator(String designator) {
			// Null becomes "" so saveShip writes an empty field.
			this.designator = designator == null ? "" : designator;
		}

		public int getBpvCost() {
			return bpvCost;
		}

		public void setBpvCost(int cost) {
			bpvCost = cost;
		}
	}

	/**
	 * A level of the refit names: "Fed/CA/B" gives the nodes Fed, CA and the refit node B. A name
	 * starting with "/" files the refit under the empty node of the top level.
	 */
	public static class RefitNode {
		String name;
		RefitInfo refit;
		Vector children = new Vector();

		RefitNode(String name) {
			this.name = name;
		}

		public RefitInfo getRefit() {
			return refit;
		}

		public boolean isRefitNode() {
			return refit != null;
		}

		public RefitNode findRefit(String childName) {
			for (int i = 0; i < children.size(); i++) {
				RefitNode node = (RefitNode) children.elementAt(i);
				// Matches a child by name whether or not it holds a refit.
				if (node.name.equals(childName)) {
					return node;
				}
			}
			return null;
		}

		public boolean hasEmptyRefit() {
			return findRefit("") != null;
		}

		/**
		 * The node reached from this one through path[start] to path[end], or null.
		 */
		public RefitNode findBreakDown(String[] path, int start, int end) {
			RefitNode node = this;
			for (int i = start; i <= end && node != null; i++) {
				// A null path element ends the search with null.
				node = path[i] == null ? null : node.findRefit(path[i]);
			}
			return node;
		}

		public int numOfRefits() {
			int count = 0;
			for (int i = 0; i < children.size(); i++) {
				if (((RefitNode) children.elementAt(i)).isRefitNode()) {
					count++;
				}
			}
			return count;
		}

		/**
		 * With refits true, the names of the child refits; else the names of the children that hold
		 * further levels.
		 */
		public String[] listOfRefits(boolean refits) {
			Vector vec = new Vector();
			for (int i = 0; i < children.size(); i++) {
				RefitNode node = (RefitNode) children.elementAt(i);
				if (refits ? node.isRefitNode() : node.children.size() > 0) {
					vec.addElement(node.name);
				}
			}
			String[] result = new String[vec.size()];
			vec.copyInto(result);
			return result;
		}
	}

	/**
	 * The boxes of one kind and designation, with how many of them are left.
	 */
	public static class SystemBoxSummary implements Serializable {
		static final long serialVersionUID = -2755937740367434431L;

		int kind, firingArc, maxBoxes, numOfBoxes, section;
		String designation;
		int[] hits;

		public SystemBoxSummary(int kind, String designation, int firingArc, int numOfBoxes, int[] hits, int section) {
			this.kind = kind;
			this.designation = designation;
			this.firingArc = firingArc;
			// Both counts start equal; createBoxSummary passes 0 and counts up.
			this.maxBoxes = numOfBoxes;
			this.numOfBoxes = numOfBoxes;
			this.hits = hits;
			this.section = section;
		}

		public int getKind() {
			return kind;
		}

		public String getDesignation() {
			return designation;
		}

		public void setDesignation(String designation) {
			this.designation = designation;
		}

		public int getFiringArc() {
			return firingArc;
		}

		public void setFiringArc(int arc) {
			firingArc = arc;
		}

		public String getLabel() {
			return SSD.getLabel(kind, designation, firingArc);
		}

		public int getMaxBoxes() {
			return maxBoxes;
		}

		public int getNumOfBoxes() {
			return numOfBoxes;
		}

		public void setNumOfBoxes(int num) {
			numOfBoxes = num;
		}

		/**
		 * Writes the "TextSSD=" line that TextSSD reads; an empty designation is written as a
		 * space so the field is not lost.
		 */
		public void save(PrintWriter output) {
			StringBuffer buf = new StringBuffer("TextSSD=");
			buf.append(numOfBoxes).append(',').append(kind).append(',');
			buf.append(designation == null || designation.length() == 0 ? " " : designation);
			buf.append(',').append(firingArc);
			for (int i = 0; hits != null && i < hits.length; i++) {
				buf.append(',').append(hits[i]);
			}
			// The section follows a "$" because the number of hits before it varies.
			buf.append(",$").append(section);
			output.println(buf.toString());
		}
	}

	public static class FiringArcList {
		int mask;

		FiringArcList(int mask) {
			this.mask = mask;
		}

		/**
		 * Both angles in radians in screen coordinates: heading is the bow's direction, angle the
		 * direction of the target.
		 */
		public boolean isInArc(double heading, double angle) {
			// The % operator keeps the sign of the dividend, hence the correction. For example,
			// heading 0 and angle -PI/2 give -90, then 270, which is sector 9 (L).
			double bearing = Math.toDegrees(angle - heading) % 360.0;
			if (bearing < 0) {
				bearing += 360.0;
			}
			// The % 12 keeps a bearing that rounds to exactly 360.0 inside sector 0.
			int sector = ((int) (bearing / 30.0)) % 12;
			return (mask & (1 << sector)) != 0;
		}
	}

	// ------------------------------------------------------------------ tables

	static Vector readTable(String filename) {
		Vector rows = new Vector();
		try {
			DelimitedFile file = new DelimitedFile(filename, ",", false, GUB.loadFilesAsResource());
			file.readFile();
			for (int i = 0; i < file.getRowCount(); i++) {
				DelimitedLine line = file.getRow(i);
				// Rows with fewer than two fields are skipped along with comment rows. A missing
				// file gives an empty table and a message, not an exception.
				if (line.size() < 2 || line.elementAt(0).trim().startsWith("#")) {
					continue;
				}
				rows.addElement(line);
			}
		} catch (FileNotFoundException e) {
			System.err.println("Couldn't find SSD table " + filename);
		}
		return rows;
	}

	/**
	 * Any failure, a null string included, gives def.
	 */
	static int toInt(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Throwable t) {
			return def;
		}
	}

	/**
	 * Missing trailing fields read as "", so short rows load with defaults.
	 */
	static String field(DelimitedLine line, int i) {
		if (i >= line.size()) {
			return "";
		}
		return line.elementAt(i).trim();
	}

	/**
	 * Empty entries are dropped and unreadable ones become -1, so "3;x;5" gives 3, -1, 5.
	 */
	static int[] toInts(Vector strs) {
		Vector vec = new Vector();
		for (int i = 0; strs != null && i < strs.size(); i++) {
			String str = ((String) strs.elementAt(i)).trim();
			if (str.length() > 0) {
				vec.addElement(new Integer(toInt(str, -1)));
			}
		}
		int[] result = new int[vec.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) vec.elementAt(i)).intValue();
		}
		return result;
	}

	static Vector split(String str, String delim) {
		Vector vec = new Vector();
		StringTokenizer tok = new StringTokenizer(str, delim);
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken().trim();
			if (s.length() > 0) {
				vec.addElement(s);
			}
		}
		return vec;
	}

	public static void loadKindNames(String filename) {
		Vector rows = readTable(filename);
		for (int i = 0; i < rows.size(); i++) {
			DelimitedLine line = (DelimitedLine) rows.elementAt(i);
			Integer kind = new Integer(toInt(field(line, 0), -1));
			String name = field(line, 1);
			if (!kindNames.containsKey(kind)) {
				// A repeated kind keeps its first position in kindOrder.
				kindOrder.addElement(kind);
			}
			kindNames.put(kind, name);
			// An earlier name of a re-read kind still maps to it here.
			kindInts.put(name, kind);
			// Group 1 when the column is missing or unreadable.
			kindGroups.put(kind, new Integer(toInt(field(line, 2), 1)));
		}
	}

	public static void loadBoxDefinitions(String filename) {
		Vector rows = readTable(filename);
		for (int i = 0; i < rows.size(); i++) {
			DelimitedLine line = (DelimitedLine) rows.elementAt(i);
			BoxDefinition def = new BoxDefinition();
			def.kindOfBox = toInt(field(line, 0), -1);
			def.typeOfBox = toInt(field(line, 1), 0);
			def.phaser = "1".equals(field(line, 2));
			def.directFire = "1".equals(field(line, 3));
			def.heavyWeapon = "1".equals(field(line, 4));
			// Never null, which getPowerBoxes relies on; empty means the kind gives no power.
			def.power = field(line, 5);
			def.expendableType = field(line, 6).length() == 0 ? null : field(line, 6);
			def.expendableDesignator = field(line, 7).length() == 0 ? null : field(line, 7);
			def.fireAs = toInts(split(field(line, 8), ";"));
			// A kind with no fire-as list fires as itself, so getFireAs is never empty.
			if (def.fireAs.length == 0) {
				def.fireAs = new int[] { def.kindOfBox };
			}
			Vector modes = split(field(line, 9), ";");
			def.modes = new String[modes.size()];
			modes.copyInto(def.modes);
			// A repeated kind replaces its definition and moves to the end of the table order.
			Object old = boxDefinitions.put(new Integer(def.kindOfBox), def);
			if (old != null) {
				boxDefinitionOrder.removeElement(old);
			}
			boxDefinitionOrder.addElement(def);
		}
	}

	public static void loadHitTypeNames(String filename) {
		Vector rows = readTable(filename);
		for (int i = 0; i < rows.size(); i++) {
			DelimitedLine line = (DelimitedLine) rows.elementAt(i);
			Integer hit = new Integer(toInt(field(line, 0), -1));
			if (!hitTypeNames.containsKey(hit)) {
				hitTypeOrder.addElement(hit);
			}
			hitTypeNames.put(hit, field(line, 1));
		}
	}

	public static void loadDefaultHitTypes(String filename) {
		Vector rows = readTable(filename);
		for (int i = 0; i < rows.size(); i++) {
			DelimitedLine line = (DelimitedLine) rows.elementAt(i);
			// Works on a copy, so the row's vector keeps its kind column.
			Vector hits = new Vector(line.getVector());
			hits.removeElementAt(0);
			defaultHits.put(new Integer(toInt(field(line, 0), -1)), toInts(hits));
		}
	}

	public static BoxDefinition getBoxDefinition(int kind) {
		return (BoxDefinition) boxDefinitions.get(new Integer(kind));
	}

	/**
	 * The definitions of every kind of the given type, in table order.
	 */
	public static Vector getBoxDefinitions(int type) {
		Vector vec = new Vector();
		for (int i = 0; i < boxDefinitionOrder.size(); i++) {
			BoxDefinition def = (BoxDefinition) boxDefinitionOrder.elementAt(i);
			if (def.typeOfBox == type) {
				vec.addElement(def);
			}
		}
		return vec;
	}

	public static Integer getKindInt(String name) {
		if (name == null) {
			return null;
		}
		return (Integer) kindInts.get(name);
	}

	/**
	 * An unknown kind gives its number as text.
	 */
	public static String getKindName(int kind) {
		String name = (String) kindNames.get(new Integer(kind));
		return name == null ? "" + kind : name;
	}

	public static Vector getKindNames(short group) {
		Vector vec = new Vector();
		for (int i = 0; i < kindOrder.size(); i++) {
			Object kind = kindOrder.elementAt(i);
			if (((Integer) kindGroups.get(kind)).intValue() == group) {
				vec.addElement(kindNames.get(kind));
			}
		}
		return vec;
	}

	public static String getHitTypeName(int hit) {
		String name = (String) hitTypeNames.get(new Integer(hit));
		return name == null ? "" + hit : name;
	}

	/**
	 * The hit types of the table, in table order.
	 */
	public static int[] getHitTypeNumbers() {
		int[] hits = new int[hitTypeOrder.size()];
		for (int i = 0; i < hits.length; i++) {
			hits[i] = ((Integer) hitTypeOrder.elementAt(i)).intValue();
		}
		return hits;
	}

	public static int[] getDefaultHits(int kind) {
		int[] hits = (int[]) defaultHits.get(new Integer(kind));
		// Cloned so callers may change the result; an unknown kind gives an empty array.
		return hits == null ? new int[0] : (int[]) hits.clone();
	}

	/**
	 * For example "Phaser-1 A (FA)": the kind's name, the designation and the firing arc when
	 * there is one.
	 */
	public static String getLabel(int kind, String designation, int firingArc) {
		StringBuffer buf = new StringBuffer(getKindName(kind));
		if (designation != null && designation.trim().length() > 0) {
			buf.append(' ').append(designation.trim());
		}
		if (firingArc != 0) {
			buf.append(" (").append(getFiringArcString(firingArc)).append(')');
		}
		return buf.toString();
	}

	/**
	 * Named arcs joined by "+", for example "FA+R"; a number is taken as the sector mask itself.
	 * Unknown names are skipped, and an empty text is no arc (0).
	 */
	public static int convertStringToFiringArc(String str) {
		if (str == null) {
			return 0;
		}
		str = str.trim().toUpperCase();
		// "360" starts with a digit but is read as a name. As a number it would give the mask 360
		// (0x168), not 0xFFF. Other numbers keep their low twelve bits: "5000" gives 904.
		if (str.length() > 0 && Character.isDigit(str.charAt(0)) && !"360".equals(str)) {
			return toInt(str, 0) & 0xFFF;
		}
		int mask = 0;
		Vector parts = split(str, "+");
		for (int i = 0; i < parts.size(); i++) {
			for (int j = 0; j < arcNames.length; j++) {
				// Names are compared after upper-casing, so "fa+r" is read the same as "FA+R".
				if (arcNames[j].equals(parts.elementAt(i))) {
					mask |= arcMasks[j];
				}
			}
		}
		return mask;
	}

	/**
	 * Named arcs that make up the mask, each time the one adding the most sectors; a mask they
	 * cannot make is written as its number.
	 */
	public static String getFiringArcString(int arc) {
		StringBuffer buf = new StringBuffer();
		int covered = 0;
		while (true) {
			int best = -1;
			int bestCount = 0;
			for (int j = 0; j < arcNames.length; j++) {
				// Counts only the sectors a name would add. A name counts only when it lies wholly
				// inside the mask, and on equal gains the earlier name wins. For 0xC0F ("FA+R"),
				// FA adds four sectors, then R adds two, then nothing adds any.
				int count = Integer.bitCount(arcMasks[j] & ~covered);
				if ((arcMasks[j] & arc) == arcMasks[j] && count > bestCount) {
					best = j;
					bestCount = count;
				}
			}
			if (best < 0) {
				break;
			}
			if (buf.length() > 0) {
				buf.append('+');
			}
			buf.append(arcNames[best]);
			covered |= arcMasks[best];
		}
		// Bits above the twelve sectors are ignored here. Arc 0 gives "", which converts back to
		// 0. A lone sector 0x001 matches no name and is written as "1".
		if (covered != (arc & 0xFFF)) {
			return "" + arc;
		}
		return buf.toString();
	}

	public static FiringArcList getFiringArcList(int arc) {
		return new FiringArcList(arc);
	}

	/**
	 * The box type that launches a kind of unit: Drone 3, Missile 4, Plasma 2, Plasma Rack 13,
	 * Shuttle 10, Fighter 11; -1 for anything else.
	 */
	public static int getBoxTypeFromString(String str) {
		String[] names = { "Drone", "Missile", "Plasma", "Plasma Rack", "Shuttle", "Fighter" };
		int[] types = { 3, 4, 2, 13, 10, 11 };
		for (int i = 0; i < names.length; i++) {
			// An exact, case-sensitive match.
			if (names[i].equals(str)) {
				return types[i];
			}
		}
		return -1;
	}

	public static int[] getWeaponBoxTypes() {
		return weaponBoxTypes;
	}

	/**
	 * The kinds (as Integers) whose boxes give the named power: "Warp", "Impulse" or "APR".
	 */
	public static Vector getPowerBoxes(String power) {
		Vector vec = new Vector();
		for (int i = 0; i < boxDefinitionOrder.size(); i++) {
			BoxDefinition def = (BoxDefinition) boxDefinitionOrder.elementAt(i);
			if (def.power.equalsIgnoreCase(power)) {
				vec.addElement(new Integer(def.kindOfBox));
			}
		}
		return vec;
	}

	static boolean isKindOfType(int kind, int type) {
		BoxDefinition def = getBoxDefinition(kind);
		// A kind without a definition matches no type.
		return def != null && def.typeOfBox == type;
	}

	public static boolean isDroneBox(int kind) {
		// Missile racks (type 4) count as drone boxes here.
		return isKindOfType(kind, 3) || isKindOfType(kind, 4);
	}

	public static boolean isPlasmaRackBox(int kind) {
		return isKindOfType(kind, 13);
	}

	public static boolean isHeavyWeapon(int kind) {
		BoxDefinition def = getBoxDefinition(kind);
		return def != null && def.heavyWeapon;
	}

	/**
	 * Orders boxes by kind, then designation.
	 */
	public static SortUtil.Compare getWeaponComparator() {
		return new SortUtil.Compare() {
			public int compare(Object a, Object b) {
				Box boxA = (Box) a;
				Box boxB = (Box) b;
				if (boxA.kind != boxB.kind) {
					return boxA.kind < boxB.kind ? -1 : 1;
				}
				// String.valueOf turns a null designation into "null", so it sorts as that text.
				return String.valueOf(boxA.designation).compareTo(String.valueOf(boxB.designation));
			}
		};
	}

	/**
	 * Orders boxes in reading order, top to bottom and then left to right, which is the order
	 * damage marks them.
	 */
	public static SortUtil.Compare getDamageComparator() {
		return new SortUtil.Compare() {
			public int compare(Object a, Object b) {
				Box boxA = (Box) a;
				Box boxB = (Box) b;
				if (boxA.y != boxB.y) {
					return boxA.y - boxB.y;
				}
				return boxA.x - boxB.x;
			}
		};
	}

	/**
	 * Reads an exported SSD (Util.exportString) and copies its box states onto the target, box by
	 * box; the two must have the same boxes.
	 */
	public static void importString(SSD ssd, String str) throws LoadFailedException {
		Object obj;
		try {
			obj = StreamUtil.streamStringToObject(str);
		} catch (Throwable t) {
			throw new LoadFailedException("The text is not an exported SSD", t);
		}
		if (!(obj instanceof SSD)) {
			throw new LoadFailedException("The text is not an exported SSD");
		}
		SSD from = (SSD) obj;
		int num = ssd.boxes == null ? 0 : ssd.boxes.length;
		int fromNum = from.boxes == null ? 0 : from.boxes.length;
		if (num != fromNum) {
			throw new LoadFailedException("The imported SSD has " + fromNum + " boxes, this one " + num);
		}
		// Checks every kind before copying any state, so a mismatch leaves the target unchanged.
		// Boxes are matched by index, so both arrays must be in the same order.
		for (int i = 0; i < num; i++) {
			if (ssd.boxes[i].kind != from.boxes[i].kind) {
				throw new LoadFailedException("The imported SSD belongs to another ship");
			}
		}
		for (int i = 0; i < num; i++) {
			// Goes through setState so the import lands in the change buffer and can be restored.
			ssd.boxes[i].setState(from.boxes[i].state);
		}
	}

	// ------------------------------------------------------------------ queries

	public boolean isEmpty() {
		return boxes == null || boxes.length == 0;
	}

	/**
	 * An empty result is null, so callers test for null, as isBoxTypeAvailable does.
	 */
	static Box[] toArray(Vector vec) {
		if (vec.size() == 0) {
			return null;
		}
		Box[] result = new Box[vec.size()];
		vec.copyInto(result);
		return result;
	}

	public Box[] findBoxByKind(int kind) {
		return findBoxByKind(kind, false);
	}

	/**
	 * Null when no box matches, as with the other findBoxBy queries; onlyActive keeps the boxes
	 * that can still be destroyed.
	 */
	public Box[] findBoxByKind(int kind, boolean onlyActive) {
		Vector vec = new Vector();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].kind == kind && (!onlyActive || boxes[i].canBeDestroyed())) {
				vec.addElement(boxes[i]);
			}
		}
		return toArray(vec);
	}

	public Box[] findBoxByType(int type, boolean canBeHit) {
		Vector vec = new Vector();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (isKindOfType(boxes[i].kind, type) && (!canBeHit || boxes[i].canBeDestroyed())) {
				vec.addElement(boxes[i]);
			}
		}
		return toArray(vec);
	}

	/**
	 * Hit -1 matches every box.
	 */
	public Box[] findBoxByHit(int hit, boolean canBeHit) {
		return findBoxByHit(hit, null, canBeHit);
	}

	/**
	 * With a designation, only the boxes that carry it.
	 */
	public Box[] findBoxByHit(int hit, String designation, boolean canBeHit) {
		Vector vec = new Vector();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			Box box = boxes[i];
			if ((hit == -1 || box.isHitBy(hit)) && (!canBeHit || box.canBeDestroyed())
					&& (designation == null || designation.equals(box.designation))) {
				vec.addElement(box);
			}
		}
		return toArray(vec);
	}

	/**
	 * Kind -1 matches every kind.
	 */
	public Box[] findBoxByDesignation(int kind, String designation) {
		Vector vec = new Vector();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			Box box = boxes[i];
			if ((kind == -1 || box.kind == kind)
					&& (designation == null ? box.designation == null : designation.equals(box.designation))) {
				vec.addElement(box);
			}
		}
		return toArray(vec);
	}

	/**
	 * Position is a box's identity for change records and selection strings; the first box at the
	 * corner wins.
	 */
	public Box findBoxByExactLocation(int x, int y) {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].x == x && boxes[i].y == y) {
				return boxes[i];
			}
		}
		return null;
	}

	/**
	 * The shown box under the point; in definition mode only the base boxes and those of the
	 * selected refit are shown.
	 */
	public Box findBoxByLocation(int x, int y) {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			// Where boxes overlap, the first one in the array wins.
			if (isShown(boxes[i]) && boxes[i].hit(x, y)) {
				return boxes[i];
			}
		}
		return null;
	}

	boolean isShown(Box box) {
		// Outside definition mode every box is shown.
		return !definitionMode || box.refit == -1 || box.refit == selectedRefit;
	}

	public Box[] getWeaponBoxes(boolean canBeHit) {
		Vector vec = new Vector();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			BoxDefinition def = getBoxDefinition(boxes[i].kind);
			// Boxes of undefined kinds are never weapons.
			if (def == null || (canBeHit && !boxes[i].canBeDestroyed())) {
				continue;
			}
			for (int j = 0; j < weaponBoxTypes.length; j++) {
				if (weaponBoxTypes[j] == def.typeOfBox) {
					vec.addElement(boxes[i]);
					break;
				}
			}
		}
		return toArray(vec);
	}

	public boolean isBoxTypeAvailable(int type) {
		return isBoxTypeAvailable(type, true);
	}

	public boolean isBoxTypeAvailable(int type, boolean canBeHit) {
		return findBoxByType(type, canBeHit) != null;
	}

	public boolean isKindAvailable(int kind, boolean canBeHit) {
		return findBoxByKind(kind, canBeHit) != null;
	}

	/**
	 * One summary per kind and designation, counting the boxes that can still be destroyed.
	 */
	public SystemBoxSummary[] createBoxSummary() {
		Vector vec = new Vector();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			Box box = boxes[i];
			SystemBoxSummary summary = null;
			for (int j = 0; j < vec.size() && summary == null; j++) {
				SystemBoxSummary s = (SystemBoxSummary) vec.elementAt(j);
				// A null designation and the text "null" share one summary.
				if (s.kind == box.kind && String.valueOf(s.designation).equals(String.valueOf(box.designation))) {
					summary = s;
				}
			}
			if (summary == null) {
				// Arc, hits and section come from the first box of each group. Both counts start
				// at 0 and are counted up.
				summary = new SystemBoxSummary(box.kind, box.designation, box.firingArc, 0, box.possibleHits,
						box.section);
				vec.addElement(summary);
			}
			summary.maxBoxes++;
			if (box.canBeDestroyed()) {
				// Undamaged and repaired boxes count as left.
				summary.numOfBoxes++;
			}
		}
		SystemBoxSummary[] result = new SystemBoxSummary[vec.size()];
		vec.copyInto(result);
		return result;
	}

	// ------------------------------------------------------------------ damage and its undo

	public StringBuffer getChangeBuffer() {
		return changeBuffer;
	}

	/**
	 * While a buffer is set, every box state change is recorded in it; null stops recording.
	 */
	public void setChangeBuffer(StringBuffer buf) {
		changeBuffer = buf;
	}

	/**
	 * Puts back the old states of a change record "x,y,oldState|...", newest change first.
	 */
	public void restoreDamage(String changes) {
		// Walks the record from its end, so a box changed twice ends at its oldest state. For
		// example "3,4,1|3,4,2|" restores 2 and then 1. States are set directly, so the restore
		// itself is not recorded.
		Vector entries = split(changes, "|");
		for (int i = entries.size() - 1; i >= 0; i--) {
			int[] values = toInts(split((String) entries.elementAt(i), ","));
			if (values.length < 3) {
				continue;
			}
			Box box = findBoxByExactLocation(values[0], values[1]);
			if (box != null) {
				box.state = values[2];
			}
		}
	}

	// ------------------------------------------------------------------ selection

	Vector getSelection() {
		// Created on demand because the transient selection is null after deserialization.
		if (selected == null) {
			selected = new Vector();
		}
		return selected;
	}

	public void setSelectionColor(Color color) {
		selectionColor = color;
	}

	public void resetSelectionColor() {
		selectionColor = null;
	}

	Color getSelectionColor() {
		return selectionColor == null ? DEFAULT_SELECTION_COLOR : selectionColor;
	}

	void toggleSelected(Box box) {
		// removeElement returns false when the box is not selected, so the box is then added.
		if (!getSelection().removeElement(box)) {
			getSelection().addElement(box);
		}
	}

	/**
	 * "x,y|" for every selected box.
	 */
	public StringBuffer getSelectedBoxString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < getSelection().size(); i++) {
			Box box = (Box) getSelection().elementAt(i);
			buf.append(box.x).append(',').append(box.y).append('|');
		}
		return buf;
	}

	public void setSelectedBoxString(StringBuffer buf) {
		unSelectAll();
		if (buf == null) {
			return;
		}
		Point[] pts = Util.convertBufferToPtArray(buf);
		for (int i = 0; i < pts.length; i++) {
			// Points that find no box are skipped, as are repeats.
			Box box = pts[i] == null ? null : findBoxByExactLocation(pts[i].x, pts[i].y);
			if (box != null && !getSelection().contains(box)) {
				getSelection().addElement(box);
			}
		}
	}

	public void clearSelectedBoxList() {
		unSelectAll();
	}

	public void unSelectAll() {
		getSelection().removeAllElements();
	}

	public Box[] getSelectedBoxes() {
		Box[] result = new Box[getSelection().size()];
		getSelection().copyInto(result);
		return result;
	}

	/**
	 * Adds the shown boxes that the rectangle touches.
	 */
	public void select(Rectangle rect) {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (isShown(boxes[i]) && rect.intersects(boxes[i].getBoundRectangle())
					&& !getSelection().contains(boxes[i])) {
				getSelection().addElement(boxes[i]);
			}
		}
	}

	public void selectAll() {
		unSelectAll();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (isShown(boxes[i])) {
				getSelection().addElement(boxes[i]);
			}
		}
	}

	// ------------------------------------------------------------------ painting and UI

	public JComponent createUI(String pluginId, String baseDir, boolean loadAsResource) {
		return new SSDComponent(this, baseDir, loadAsResource);
	}

	/**
	 * Selected boxes in the selection color, destroyed ones red, repaired ones yellow; undamaged
	 * boxes only in definition mode.
	 */
	public void paintBoxes(Graphics g, Rectangle clipRect, double scaleX, double scaleY) {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			Box box = boxes[i];
			Color color;
			// The selection color wins over the damage colors.
			if (getSelection().contains(box)) {
				color = getSelectionColor();
			} else if (box.state == SSDBox_Destroyed) {
				color = DESTROYED_COLOR;
			} else if (box.state == SSDBox_RepairedAs) {
				color = REPAIRED_COLOR;
			} else if (box.state == SSDBox_Undamaged && definitionMode) {
				color = BASE_COLOR;
			} else {
				// Outside definition mode undamaged boxes are left unpainted, so the image shows.
				continue;
			}
			box.paint(g, color, scaleX, scaleY, clipRect);
		}
	}

	/**
	 * The SSD tool's view: base boxes blue, boxes of the selected refit magenta, the selection in
	 * the selection color.
	 */
	public void paintSelectedRefitBoxes(Graphics g, Rectangle clipRect, int scaleX, int scaleY) {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			Box box = boxes[i];
			if (!isShown(box)) {
				continue;
			}
			Color color = box.refit == -1 ? BASE_COLOR : REFIT_COLOR;
			if (getSelection().contains(box)) {
				color = getSelectionColor();
			}
			box.paint(g, color, scaleX, scaleY, clipRect);
		}
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String file) {
		imageFilename = file;
	}

	public void setImageFileDefinition(ImageFileDefinition def) {
		fileDef = def;
	}

	/**
	 * The set definition, else the image file relative to the plugin dir; null without an image.
	 */
	ImageFileDefinition getImageFileDefinition() {
		if (fileDef != null) {
			return fileDef;
		}
		// Also catches "none" when it is set through setImageFilename.
		if (imageFilename == null || "none".equals(imageFilename)) {
			return null;
		}
		return new ImageFileDefinition(imageFilename);
	}

	// ------------------------------------------------------------------ definition

	public boolean getDefinitionMode() {
		return definitionMode;
	}

	public boolean getTournamentShip() {
		return tournamentShip;
	}

	public void setTournamentShip(boolean tournament) {
		tournamentShip = tournament;
	}

	public int getBoxSizeX() {
		return sizeX;
	}

	public int getBoxSizeY() {
		return sizeY;
	}

	public void setBoxSizeX(int size) {
		sizeX = size;
	}

	public void setBoxSizeY(int size) {
		sizeY = size;
	}

	void addBox(Box box) {
		// New boxes go at the end; importString and findBoxByLocation depend on the array order.
		Box[] newBoxes = new Box[boxes == null ? 1 : boxes.length + 1];
		if (boxes != null) {
			System.arraycopy(boxes, 0, newBoxes, 0, boxes.length);
		}
		newBoxes[newBoxes.length - 1] = box;
		boxes = newBoxes;
	}

	/**
	 * Adds a grid of numX by numY boxes from the top left corner (x,y); neighbouring boxes share
	 * their border line. A designation "6,5,3" gives the boxes 6, 5 and 3 in turn, the last one
	 * repeated. The boxes belong to the selected refit.
	 */
	public void addBoxes(int x, int y, int numX, int numY, String designation, int firingArc, int kind,
			int[] hitOn, int section) {
		Vector desigs = designation == null ? new Vector() : split(designation, ",");
		int n = 0;
		for (int j = 0; j < numY; j++) {
			for (int i = 0; i < numX; i++) {
				String desig = designation;
				// A designation without a comma is used whole for every box.
				if (desigs.size() > 1) {
					desig = (String) desigs.elementAt(Math.min(n, desigs.size() - 1));
				}
				// Boxes are spaced sizeX-1 and sizeY-1 apart so that borders overlap. With sizeX
				// 12 the columns start at x, x+11 and x+22. A 2 by 2 grid with "6,5,3" is
				// designated 6, 5, 3, 3.
				Box box = new Box(x + i * (sizeX - 1), y + j * (sizeY - 1), SSDBox_Undamaged, desig, firingArc, -1,
						kind, hitOn == null ? null : (int[]) hitOn.clone(), section);
				// New boxes belong to the refit selected at the time, -1 for the base ship.
				box.refit = selectedRefit;
				addBox(box);
				n++;
			}
		}
	}

	public void removeBox(Box box) {
		Vector vec = new Vector();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			// Removes by identity and also drops the box from the selection.
			if (boxes[i] != box) {
				vec.addElement(boxes[i]);
			}
		}
		boxes = new Box[vec.size()];
		vec.copyInto(boxes);
		getSelection().removeElement(box);
	}

	/**
	 * Removes the grid that addBoxes made at the same place.
	 */
	public void removeBoxes(int x, int y, int numX, int numY) {
		for (int j = 0; j < numY; j++) {
			for (int i = 0; i < numX; i++) {
				// Finds the grid only while sizeX and sizeY are the same as when addBoxes ran.
				Box box = findBoxByExactLocation(x + i * (sizeX - 1), y + j * (sizeY - 1));
				if (box != null) {
					removeBox(box);
				}
			}
		}
	}

	public void removeSelectedBoxes() {
		// Works on a copy because removeBox edits the selection.
		Box[] sel = getSelectedBoxes();
		for (int i = 0; i < sel.length; i++) {
			removeBox(sel[i]);
		}
	}

	/**
	 * Moves the selected boxes.
	 */
	public void increment(int dx, int dy) {
		for (int i = 0; i < getSelection().size(); i++) {
			Box box = (Box) getSelection().elementAt(i);
			box.x += dx;
			box.y += dy;
		}
	}

	public Box[] copySelection() {
		Box[] result = getSelectedBoxes();
		for (int i = 0; i < result.length; i++) {
			// The copies do not follow later edits of the originals and start undamaged.
			result[i] = result[i].copy();
		}
		return result;
	}

	/**
	 * Adds copies of the boxes moved by (dx,dy); the copies become the selection.
	 */
	public void pasteSelection(Box[] clip, int dx, int dy) {
		for (int i = 0; i < clip.length; i++) {
			Box box = clip[i].copy();
			box.x += dx;
			box.y += dy;
			addBox(box);
			// The old selection is not cleared first. Copies keep their own refit, not the
			// selected one.
			getSelection().addElement(box);
		}
	}

	public void nullify() {
		// Box size, refit settings and the tournament flag are kept.
		boxes = null;
		imageFilename = null;
		fileDef = null;
		refits = new Vector();
		selected = null;
	}

	public void loadShip(String fileName, String baseDir, boolean loadAsResource) {
		BufferedReader reader = null;
		Vector vec = new Vector();
		int num = 0;
		// The refits are reset here; the boxes are only replaced at the end.
		refits = new Vector();
		try {
			reader = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDir, fileName, loadAsResource),
					loadAsResource));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(prefixRefitName)) {
					Vector parts = fields(line.substring(prefixRefitName.length()));
					// The refit name ends at the first comma, so a name cannot hold one.
					RefitInfo info = new RefitInfo((String) parts.elementAt(0));
					info.setDesignator(parts.size() > 1 ? (String) parts.elementAt(1) : "");
					info.bpvCost = parts.size() > 2 ? toInt((String) parts.elementAt(2), 0) : 0;
					refits.addElement(info);
				} else if (line.startsWith(prefixRefitSettings)) {
					raceRefit = "1".equals(line.substring(prefixRefitSettings.length()).trim());
				} else if (line.startsWith(prefixSSD)) {
					line = line.substring(prefixSSD.length());
					// Counts SSD lines only. The first is the image and the second the box size,
					// so saveShip must write them before any box.
					if (num == 0) {
						// A file that names no image (none) leaves imageFilename null.
						imageFilename = "none".equals(line.trim()) ? null : line.trim();
					} else if (num == 1) {
						Vector parts = fields(line);
						sizeX = toInt((String) parts.elementAt(0), 0);
						sizeY = parts.size() > 1 ? toInt((String) parts.elementAt(1), 0) : 0;
					} else {
						vec.addElement(parseBox(line));
					}
					num++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// On any read failure the boxes parsed so far are kept. A file that cannot be opened
		// leaves an empty array, not null.
		boxes = new Box[vec.size()];
		vec.copyInto(boxes);
	}

	Box parseBox(String line) {
		Vector parts = fields(line);
		// Missing fields read as "", so toInt falls back to -1 for position, kind, refit and
		// section. Damage is not stored in the file, so boxes start undamaged.
		String[] f = new String[8];
		for (int i = 0; i < f.length; i++) {
			f[i] = i < parts.size() ? ((String) parts.elementAt(i)).trim() : "";
		}
		// the designation is the rest of the line
		for (int i = 8; i < parts.size(); i++) {
			f[7] = f[7] + "," + parts.elementAt(i);
		}
		Box box = new Box(toInt(f[0], -1), toInt(f[1], -1), SSDBox_Undamaged, f[7], convertStringToFiringArc(f[3]),
				-1, toInt(f[2], -1), toInts(split(f[6], ";")), toInt(f[5], -1));
		box.refit = toInt(f[4], -1);
		return box;
	}

	public void saveShip(PrintWriter output) throws IOException {
		output.println(prefixSSD + (imageFilename == null ? "none" : imageFilename));
		output.println(prefixSSD + sizeX + "," + sizeY);
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			boxes[i].save(output);
		}
		// Refits are written in index order because Box.refit stores their index.
		output.println(prefixRefitSettings + (raceRefit ? "1" : "0"));
		for (int i = 0; i < refits.size(); i++) {
			RefitInfo info = (RefitInfo) refits.elementAt(i);
			// setDesignator turns null into "", so the field is never written as "null".
			output.println(prefixRefitName + info.name + "," + info.designator + "," + info.bpvCost);
		}
	}

	// ------------------------------------------------------------------ refits

	public String[] listOfRefits() {
		String[] names = new String[refits.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((RefitInfo) refits.elementAt(i)).name;
		}
		return names;
	}

	public RefitInfo getRefit(int index) {
		if (index < 0 || index >= refits.size()) {
			return null;
		}
		return (RefitInfo) refits.elementAt(index);
	}

	public RefitInfo getRefit(String name) {
		for (int i = 0; i < refits.size(); i++) {
			RefitInfo info = (RefitInfo) refits.elementAt(i);
			if (info.name.equals(name)) {
				return info;
			}
		}
		return null;
	}

	public RefitNode getRefitTree() {
		RefitNode root = new RefitNode("");
		for (int i = 0; i < refits.size(); i++) {
			RefitInfo info = (RefitInfo) refits.elementAt(i);
			RefitNode node = root;
			String[] path = refitPath(info.name);
			for (int j = 0; j < path.length; j++) {
				RefitNode child = node.findRefit(path[j]);
				if (child == null) {
					child = new RefitNode(path[j]);
					node.children.addElement(child);
				}
				node = child;
			}
			// Two refits with the same name land on one node; the later one replaces the earlier.
			node.refit = info;
		}
		return root;
	}

	static String[] refitPath(String name) {
		// The limit -1 keeps empty levels: "/B" gives "" and "B", and "Fed/" gives "Fed" and "".
		return name.split("/", -1);
	}

	/**
	 * The most levels in a refit name: "B" has one, "Fed/B" and "/B" two.
	 */
	public int getNumOfRefitLevels() {
		int levels = 0;
		for (int i = 0; i < refits.size(); i++) {
			levels = Math.max(levels, refitPath(((RefitInfo) refits.elementAt(i)).name).length);
		}
		return levels;
	}

	public void addRefit(String name) {
		refits.addElement(new RefitInfo(name));
	}

	/**
	 * The boxes of the deleted refit become base boxes.
	 */
	public void deleteRefit(int index) {
		if (index < 0 || index >= refits.size()) {
			return;
		}
		refits.removeElementAt(index);
		// Shifts the later indices so every Box.refit still points at the same RefitInfo. Deleting
		// 1 of three refits makes refit-1 boxes base boxes and refit-2 boxes refit 1.
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].refit == index) {
				boxes[i].refit = -1;
			} else if (boxes[i].refit > index) {
				boxes[i].refit--;
			}
		}
		// Keeps the selected refit in step with the same shift.
		if (selectedRefit >= index) {
			selectedRefit = (short) (selectedRefit == index ? -1 : selectedRefit - 1);
		}
	}

	public void renameRefit(String name, int index) {
		RefitInfo info = getRefit(index);
		if (info != null) {
			info.name = name;
		}
	}

	/**
	 * -1 selects the base ship.
	 */
	public void setSelectedRefit(short refit) {
		selectedRefit = refit;
		// Clears the selection because changing the refit hides the other refits' boxes in
		// definition mode.
		unSelectAll();
	}

	public boolean isRaceRefit() {
		return raceRefit;
	}

	public void setRaceRefit(boolean race) {
		raceRefit = race;
	}

	/**
	 * Installs the refit: its boxes start undamaged.
	 */
	public void applyRefit(int index) {
		RefitInfo info = getRefit(index);
		if (info == null) {
			return;
		}
		info.applied = true;
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].refit == index) {
				// Set directly, so applying a refit is not recorded in the change buffer.
				boxes[i].state = SSDBox_Undamaged;
			}
		}
	}

	/**
	 * The boxes of refits that were not applied can not be used, so they are marked destroyed.
	 */
	public void markExtraRefitBoxesAsDestroyed() {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			RefitInfo info = getRefit(boxes[i].refit);
			// getRefit(-1) is null, so the refit test keeps base boxes. A refit index with no
			// RefitInfo counts as not applied.
			if (boxes[i].refit >= 0 && (info == null || !info.applied)) {
				boxes[i].state = SSDBox_Destroyed;
			}
		}
	}

	/**
	 * Splits a line at its commas, keeping empty fields.
	 */
	static Vector fields(String line) {
		// The limit -1 keeps trailing empty fields: "1,2,," gives four fields, unlike split, which
		// drops empty tokens.
		return new Vector(Arrays.asList(line.split(",", -1)));
	}
}
