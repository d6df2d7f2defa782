/*
 * Reads per-panel box counts from an SSD's boxes with hit code 31, writes edited counts back, and
 * converts panel groups to and from a comma-separated string. getPanels builds one Panel for each
 * panel number and snapshots its counts with initStarts. Callers then change the counts and pass
 * the same array and startPanel to setPanelDegradation, which rewrites only the panels whose
 * counts differ from that snapshot. createPanelGroups and createPanelGroupsString parse and print
 * the "name-end" form, in which each group's start is derived from the previous group's end.
 */
package gub.plugins.game.sfb;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

public class PaPanelUtil {

	public static Panel[] EMPTY_ARRAY = new Panel[0];

	public final static int PANEL_ON = 1;

	public final static int PANEL_OFF = 0;

	public final static int PANEL_STANDARD_LEVEL = 1;

	public final static int PANEL_REINFORCED_LEVEL = 2;

	public static final int STANDARD_LEVEL = 6;

	public static final int REINFORCED_LEVEL = 10;

	public PaPanelUtil() {
	}

	/**
	 * 
	 * @param startPanel
	 *            the first panel to count
	 * @param endPanel
	 *            the last panel to count. If a -1 is passed, then the method
	 *            will attempt to determine the last panel on the ship by
	 *            looking for panel names that are integers
	 */
	public static Panel[] getPanels(final SSD ssd, int startPanel, int endPanel) {
		final SSD.Box[] boxes = ssd.findBoxByHit(31, false);
		int maxPanel = 0;
		int num;
		final Vector panels = new Vector();
		// A null or empty box list returns the shared empty array before any range work.
		if (null == boxes || boxes.length == 0) {
			return PaPanelUtil.EMPTY_ARRAY;
		}
		// With -1 the end becomes the largest integer designation. Non-numeric designations count
		// as 0, so if none are numeric the end is 0 and a startPanel of 1 builds no panels.
		if (endPanel == -1) {
			for (int i = 0; i < boxes.length; ++i) {
				final String str = boxes[i].getDesignation();
				try {
					num = Integer.valueOf(str).intValue();
				} catch (final Throwable e) {
					num = 0;
				}
				if (num > maxPanel) {
					maxPanel = num;
				}
			}
			endPanel = maxPanel;
		}
		// One Panel per number from startPanel to endPanel inclusive, so slot num - startPanel
		// holds panel num; e.g. with start 3, box "5" lands in index 2.
		for (int i = startPanel; i <= endPanel; ++i) {
			panels.addElement(new Panel());
		}
		for (int i = 0; i < boxes.length; ++i) {
			final String str = boxes[i].getDesignation();
			try {
				num = Integer.valueOf(str).intValue();
			} catch (final Throwable e) {
				num = 0;
			}
			// Out-of-range boxes, including non-numeric ones when startPanel is at least 1, are
			// skipped. Every in-range box adds to maxDegradation; state 2 also adds degradation,
			// state 3 adds energy.
			if (num >= startPanel && num <= endPanel) {
				final Panel panel = (Panel) panels.elementAt(num - startPanel);
				panel.incrementMaxDegradation();
				if (boxes[i].getState() == 2) {
					panel.incrementDegradation();
				} else if (boxes[i].getState() == 3) {
					panel.incrementEnergy();
				}
			}
		}
		// The snapshot taken here is what setPanelDegradation compares against to detect edits.
		for (int i = 0; i < panels.size(); ++i) {
			((Panel) panels.elementAt(i)).initStarts();
		}
		final Panel[] panel_array = new Panel[panels.size()];
		panels.copyInto(panel_array);
		return panel_array;
	}

	/**
	 * panels[j] stands for panel startPanel + j, so startPanel must match the value used in
	 * getPanels. Returns true if any panel changed; a null argument or a startPanel below 1
	 * returns false and leaves every box untouched.
	 */
	public static boolean setPanelDegradation(final SSD ssd,
			final int startPanel, final Panel[] panels) {
		boolean changed = false;
		if (ssd == null || panels == null || startPanel < 1) {
			return false;
		}
		for (int j = 0; j < panels.length; ++j) {
			if (panels[j].getStartingDegradation() == panels[j]
					.getDegradation()
					&& panels[j].getStartingEnergy() == panels[j].getEnergy()) {
				continue;
			}
			changed = true;
			SSD.Box[] boxes = ssd.findBoxByHit(31, "" + (startPanel + j),
					false);
			// Boxes are filled in order: degradation boxes get state 2, then energy boxes state 3,
			// and the rest state 1; e.g. 6 boxes with 2d and 3e give 2,2,3,3,3,1. Counts beyond
			// the number of boxes are dropped.
			for (int k = 0; k < boxes.length; ++k) {
				if (k < panels[j].getDegradation()) {
					boxes[k].setState(2);
				} else if (k < panels[j].getDegradation() + panels[j].getEnergy()) {
					boxes[k].setState(3);
				} else {
					boxes[k].setState(1);
				}
			}
			boxes = null;
		}
		return changed;
	}

	/**
	 * Parses "name-end" pieces; the first group starts at 1 and each later one starts one past the
	 * previous end, so "A-4,B-9" gives A 1..4 and B 5..9. A null string returns null.
	 */
	public static PanelGroup[] createPanelGroups(final String str) {
		if (str == null) {
			return null;
		}
		int startPanel = 1;
		int endPanel;
		final Vector strs = StringSplitter.splitString(str, ",");
		final Vector panelGroups = new Vector();
		for (int i = 0; i < strs.size(); ++i) {
			final Vector panel = StringSplitter.splitString(
					(String) strs.elementAt(i), "-");
			final PanelGroup group = new PanelGroup();
			try {
				endPanel = Integer.valueOf((String) panel.elementAt(1))
						.intValue();
			} catch (final Throwable t) {
				// A missing or non-numeric end defaults to start + 1; e.g. a piece "C" after "B-9"
				// spans 10..11.
				endPanel = startPanel + 1;
			}
			group.setStartPanel(startPanel);
			group.setEndPanel(endPanel);
			group.setName((String) panel.elementAt(0));
			group.setStatus(PaPanelUtil.PANEL_ON);
			startPanel = endPanel + 1;
			panelGroups.addElement(group);
		}
		final PanelGroup[] group_array = new PanelGroup[panelGroups.size()];
		panelGroups.copyInto(group_array);
		return group_array;
	}

	/**
	 * Only the name and end panel are written, since createPanelGroups derives the starts again.
	 * Status is not stored, so it comes back as PANEL_ON.
	 */
	public static String createPanelGroupsString(final PanelGroup[] panelGroups) {
		final StringBuffer buf = new StringBuffer();
		for (int i = 0; i < panelGroups.length; ++i) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append(panelGroups[i].getName());
			buf.append('-');
			buf.append(panelGroups[i].getEndPanel());
		}
		return buf.toString();
	}

	/**
	 * maxDegradation is the panel's box count, degradation and energy are its boxes in states 2
	 * and 3, and the starting fields hold the values copied by initStarts.
	 */
	public static class Panel implements Serializable {

		static final long serialVersionUID = -4512560520160108303L;

		int startingEnergy;
		int startingDegradation;
		int maxDegradation;
		int degradation;
		int energy;

		public Panel() {
		}

		public void initStarts() {
			startingEnergy = energy;
			startingDegradation = degradation;
		}

		public int getEnergy() {
			return energy;
		}

		public void setEnergy(final int val) {
			this.energy = val;
		}

		public int getMaxDegradation() {
			return maxDegradation;
		}

		public void setMaxDegradation(final int val) {
			this.maxDegradation = val;
		}

		public int getDegradation() {
			return degradation;
		}

		public void setDegradation(final int val) {
			this.degradation = val;
		}

		public void incrementEnergy() {
			++energy;
		}

		public void decrementEnergy() {
			--energy;
		}

		public void incrementDegradation() {
			++degradation;
		}

		public void incrementMaxDegradation() {
			++maxDegradation;
		}

		public int getStartingEnergy() {
			return startingEnergy;
		}

		public int getStartingDegradation() {
			return startingDegradation;
		}

		public String getStartingString() {
			return "" + getStartingEnergy() + "e/" + getStartingDegradation()
					+ "d";
		}

		/**
		 * Prints the current counts as, e.g., "3e/2d"; getStartingString uses the same form for
		 * the snapshot.
		 */
		public String toString() {
			return "" + getEnergy() + "e/" + getDegradation() + "d";
		}
	}

	/**
	 * A named range of consecutive panel numbers with an on/off status that starts as PANEL_ON.
	 */
	public static class PanelGroup implements Serializable {

		static final long serialVersionUID = 7589929926294605075L;

		String name;
		int startPanel;
		int endPanel;
		int status = PANEL_ON;

		public PanelGroup() {
		}

		/**
		 * Leaves startPanel at 0.
		 */
		public PanelGroup(final String name, final int endPanel) {
			this.name = name;
			this.endPanel = endPanel;
		}

		public PanelGroup cloneObject() {
			return (PanelGroup) StreamUtil.cloneViaSerialization(this);
		}

		public String getName() {
			return name;
		}

		public void setName(final String val) {
			this.name = val;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(final int val) {
			this.status = val;
		}

		public int getStartPanel() {
			return startPanel;
		}

		public void setStartPanel(final int val) {
			this.startPanel = val;
		}

		public int getEndPanel() {
			return endPanel;
		}

		public void setEndPanel(final int val) {
			this.endPanel = val;
		}
	}
}
