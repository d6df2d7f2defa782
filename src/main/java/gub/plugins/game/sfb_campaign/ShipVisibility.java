/*
 * Holds per-ship range values for pieces already on the board. Each entry links a game piece id
 * and label to an int array of ranges, in which Integer.MIN_VALUE marks an undefined range. equals
 * compares labels only, so updateShipList and indexOf match ships by name. The CSV form is keyed
 * by label, so processCSVString needs a GameController to resolve the id, and createCSVString
 * refreshes the label from the live piece before writing.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;

public class ShipVisibility implements Serializable {

    private String id;
    private String name;
    private int[] ranges;

    final static SortUtil.Compare byShipName = new SortByName();

    static class SortByName implements SortUtil.Compare {
	public int compare(Object obj1, Object obj2) {
	    ShipVisibility entry1 = (ShipVisibility)obj1;
	    ShipVisibility entry2 = (ShipVisibility)obj2;

	    if(obj1 != null && obj2 == null) {
		return -1;
	    } else if(obj1 == null && obj2 != null) {
		return 1;
	    } else if(obj1 == obj2) {
		return 0;
	    } else {
		return entry1.getName().compareTo(entry2.getName());
	    }
	}
    }

    public static SortUtil.Compare getCompare() {
	return byShipName;
    }

    public static List getShipList(GameController gc) {
	ArrayList list = new ArrayList();

	// Every piece is cast to UnitGamePiece and the board to SFBCampaignGameBoard, so this holds
	// only in a campaign game.
	Vector gps = gc.getGamePieces(false);
	SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc
	        .getGameBoard();
	for (int i = 0; i < gps.size(); i++) {
	    UnitGamePiece gp = (UnitGamePiece)gps.get(i);
	    ShipVisibility vis = new ShipVisibility(gp.getID(), 
		    gp.getLabel(), gp.getVisibility());
	    // Resizes the piece's values to the board's current range count.
	    vis.setNumOfRanges(board.getNumOfRanges());
	    list.add(vis);
	}

	return list;
    }

    public static void updateShipList(List mainList, List updateFrom) {
	if (mainList == null || updateFrom == null)
	    return;

	int index;
	ShipVisibility toShipType, fromShipType;

	for (int i = 0; i < updateFrom.size(); i++) {
	    index = mainList.indexOf(updateFrom.get(i));
	    if (index >= 0) {
		toShipType = (ShipVisibility) mainList.get(index);
		fromShipType = (ShipVisibility) updateFrom.get(i);
		// Unlike ShipTypeVisibility, this hands over the same array object, so later edits through
		// either entry show in both.
		toShipType.setRanges(fromShipType.getRanges());
	    }
	}
    }

    public ShipVisibility(int numOfRanges) {
	setNumOfRanges(numOfRanges);
    }

    public ShipVisibility(String id, String name, int numOfRanges) {
	this.id = id;
	this.name = name;
	setNumOfRanges(numOfRanges);
    }

    public ShipVisibility(String id, String name, int[] ranges) {
	this.id = id;
	this.name = name;
	this.ranges = ranges;
    }

    /**
     * Newly added slots, including every slot on first allocation, are filled with
     * Integer.MIN_VALUE so they read as undefined. Shrinking drops the highest-numbered ranges.
     */
    public void setNumOfRanges(int num) {
	if (ranges == null) {
	    ranges = new int[num];
	    for(int i = 0; i < num; i++) {
		ranges[i] = Integer.MIN_VALUE;
	    }
	} else if (num > ranges.length) {
	    int[] tmp = new int[num];
	    System.arraycopy(ranges, 0, tmp, 0, ranges.length);
	    for(int i = ranges.length; i < num; i++) {
		tmp[i] = Integer.MIN_VALUE;
	    }
	    ranges = tmp;
	} else if (num < ranges.length) {
	    int[] tmp = new int[num];
	    System.arraycopy(ranges, 0, tmp, 0, num);
	    ranges = tmp;
	}
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public int getRange(int rangeNum) {
	if(ranges != null && rangeNum < ranges.length)
	    return ranges[rangeNum];
	return Integer.MIN_VALUE;
    }

    public void setRange(int rangeNum, int range) {
	ranges[rangeNum] = range;
    }

    public int[] getRanges() {
	return ranges;
    }

    public void setRanges(int[] ranges) {
	this.ranges = ranges;
    }
    
    public boolean isRangeDefined(int rangeNum) {
	return getRange(rangeNum) != Integer.MIN_VALUE;
    }

    /**
     * Ranges must already be allocated, as by a counted constructor, because the array is never
     * resized here. For "Hood,3,,5", ranges[0] becomes 3, ranges[1] is left as it was since the
     * field is empty, and ranges[2] becomes 5. Unparsable fields are also left unchanged.
     */
    public void processCSVString(String str, GameController gc) {
	Vector parts = StringSplitter.processCSVLine(str);
	name = (String) parts.get(0);
	if (parts.size() > 1) {
	    for (int i = 0; i < ranges.length && (i + 1) < parts.size(); i++) {
		String strRange = (String)parts.get(i+1);
		if(!"".equals(strRange)) {
		    try {
			ranges[i] = Integer.valueOf(strRange.trim());
		    } catch (Throwable t) {
		    }
		}
	    }
	}

	// update id
	Vector gps = gc.findGamePieceExistsByAttribute("Label", name, 255);
	if( gps.size() == 0 ) {
	    throw new IllegalArgumentException( "No Piece with the name of \"" + name + "\"");
	}
	// With several pieces sharing the label, the first one returned supplies the id.
	id = ((GamePiece) gps.get(0)).getID();
    }

    public String getCSVString() {
	StringBuffer buf = new StringBuffer();
	buf.append(name);
	if(ranges != null) { 
	    for (int i = 0; i < ranges.length; i++) {
		buf.append(',');
		// Undefined ranges are written as empty fields, for example [3, MIN_VALUE, 5] writes
		// "Hood,3,,5", which processCSVString reads back unchanged.
		if (ranges[i] != Integer.MIN_VALUE) {
		    buf.append(ranges[i]);
		}
	    }
	} else {
	    buf.append(",");
	}
	return buf.toString();
    }

    /**
     * Keeps the old name when no piece has this id anymore.
     */
    public void updateName(GameController gc) {
	GamePiece gp = gc.getGamePiece(id);
	if(gp !=  null) {
	    name = gp.getLabel();
	}
    }

    public boolean equals(Object obj) {
	if (obj == null || (!(obj instanceof ShipVisibility)))
	    return false;

	return name.equals(((ShipVisibility)obj).name);
    }

    public String createCSVString(GameController gc) {
	updateName(gc);
	return getCSVString();
    }
}
