/*
 * Holds per-race, per-ship-type range values. Each entry pairs a race and ship type from the
 * master ship chart with an int array of ranges. Identity is the derived "race,type" string:
 * equals uses it, so List.indexOf matches by race and type. That is how updateShipTypeList merges
 * one list into another. Entries round-trip through a CSV line of race, type and then ranges.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb.MasterShipChart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;

public class ShipTypeVisibility implements Serializable {
    static final long serialVersionUID = -3919414846580040430L;

    private String race;
    private String type;
    private int[] ranges;
    /**
     * Transient, so it is null after deserialization and getCompareString rebuilds it on first
     * use.
     */
    transient String compareStr;

    final static SortUtil.Compare byRaceAndShipType = new SortByRaceAndShipType();

    /**
     * Orders by race, then by type. A non-null entry sorts before null, and both names must be
     * non-null.
     */
    static class SortByRaceAndShipType implements SortUtil.Compare {
	public int compare(Object obj1, Object obj2) {
	    ShipTypeVisibility entry1 = (ShipTypeVisibility)obj1;
	    ShipTypeVisibility entry2 = (ShipTypeVisibility)obj2;

	    if(obj1 != null && obj2 == null) {
		return -1;
	    } else if(obj1 == null && obj2 != null) {
		return 1;
	    } else if(obj1 == obj2) {
		return 0;
	    } else {
		int result = entry1.getRace().compareTo(entry2.getRace());
		if(result != 0) {
		    return result;
		} else {
		    return entry1.getType().compareTo(entry2.getType());
		}
		
	    }
	}
    }

    public static SortUtil.Compare getCompare() {
	return byRaceAndShipType;
    }

    /**
     * Creates one entry per chart entry with every range starting at 0. Identical race and type
     * pairs in the chart yield duplicate entries.
     */
    public static List getShipTypeList(int numOfRanges) {
	ArrayList list = new ArrayList();

	Vector entries = MasterShipChart.getMasterShipChart().getAllEntries();
	for(int i = 0; i < entries.size(); i++) {
	    MasterShipChart.Entry entry = (MasterShipChart.Entry)entries.elementAt(i);
	    list.add(new ShipTypeVisibility(entry.getRace(),entry.getShipType(),numOfRanges));
	}

	return list;
    }

    /**
     * For each entry in updateFrom that matches one in mainList by race and type, the matching
     * mainList entry takes over a copy of its ranges array, and entries with no match are ignored.
     */
    public static void updateShipTypeList(List mainList, List updateFrom) {
	if(mainList == null || updateFrom == null) return;

	int index;
	ShipTypeVisibility toShipType, fromShipType;

	for(int i = 0; i < updateFrom.size(); i++) {
	    index = mainList.indexOf(updateFrom.get(i));
	    if(index >= 0) {
		toShipType = (ShipTypeVisibility)mainList.get(index);
		fromShipType = (ShipTypeVisibility)updateFrom.get(i);
		// The clone keeps the two lists from sharing one array.
		toShipType.setRanges((int[])fromShipType.getRanges().clone());
	    }
	}
    }

    public ShipTypeVisibility(int numOfRanges) {
	ranges = new int[numOfRanges];
	updateCompareString();
    }

    public ShipTypeVisibility(String race, String type, int numOfRanges) {
	this.race = race;
	this.type = type;
	ranges = new int[numOfRanges];
	updateCompareString();
    }

    protected void updateCompareString() {
	// The "" prefix means a null race or type becomes "null" rather than throwing.
	compareStr = "" + race + "," + type;
    }

    public String getCompareString() {
	if(compareStr == null) {
	    updateCompareString();
	}
	return compareStr;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
	updateCompareString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
	updateCompareString();
    }

    public int[] getRanges() {
        return ranges;
    }

    /**
     * Does not refresh compareStr, since identity depends only on race and type.
     */
    public void setRanges(int[] ranges) {
        this.ranges = ranges;
    }

    public int getRange(int num) {
	// An index past the end yields Integer.MIN_VALUE, but a negative index still throws.
	if(num >= ranges.length) return Integer.MIN_VALUE;
        return ranges[num];
    }

    public void setRange(int num, int range) {
	ranges[num] = range;
    }

    /**
     * Growing pads with zeros, and shrinking drops the highest-numbered ranges.
     */
    public void setNumOfRanges(int num) {
	if(num > ranges.length) {
	    int[] tmp = new int[num];
	    System.arraycopy(ranges,0,tmp,0,ranges.length);
	    ranges = tmp;
	} else if(num < ranges.length) {
	    int[] tmp = new int[num];
	    System.arraycopy(ranges,0,tmp,0,num);
	    ranges = tmp;
	}
    }

    /**
     * For "Klingon,D7,4,6", race becomes Klingon, type D7, ranges[0] 4 and ranges[1] 6. Unparsable
     * fields keep their old values, and fields beyond the array length are ignored. Fewer than two
     * fields throws.
     */
    public void processCSVString(String str) {
	Vector parts = StringSplitter.processCSVLine(str);
	race = (String)parts.get(0);
	type = (String)parts.get(1);
	for(int i = 0; i < ranges.length && (i+2) < parts.size(); i++) {
	    try {
		ranges[i] = Integer.valueOf((String)parts.get(i+2));
	    } catch(Throwable t) {
	    }
	}
	updateCompareString();
    }

    public String getCSVString() {
	StringBuffer buf = new StringBuffer(race + "," + type);
	for(int i = 0; i < ranges.length; i++) {
	    buf.append(",");
	    buf.append(ranges[i]);
	}
	return buf.toString();
    }

    public boolean equals(Object obj) {
	if(obj == null || (!(obj instanceof ShipTypeVisibility))) return false;

	ShipTypeVisibility vis = (ShipTypeVisibility)obj;
	return getCompareString().equals(vis.getCompareString());
    }
}
