package gub.plugins.game.sfb_campaign;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.util.StringSplitter;

/**
 * Visibility modifier of one hex, kept in the board's hexVisibility list. Two entries are equal
 * when they name the same hex. The CSV form is "hex,modifier", the hex written in the map's own
 * format (e.g. "0203,-2").
 */
public class HexVisbilityModifer implements Serializable {
	/**
	 * Fixed, so serialized entries stay readable while the fields stay compatible.
	 */
	static final long serialVersionUID = 4406217356090911262L;

	private BoardLocation location;
	private int modifier;

	public HexVisbilityModifer() {
	}

	public BoardLocation getLocation() {
		return location;
	}

	public void setLocation(BoardLocation location) {
		this.location = location;
	}

	public int getModifier() {
		return modifier;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	/**
	 * Reads "hex,modifier". The location becomes null when the hex does not parse; a missing or
	 * non-numeric modifier leaves the modifier unchanged.
	 */
	public void processCSVString(Map map, String str) {
		Vector parts = StringSplitter.processCSVLine(str);
		location = map.convertStringToBoardLocation((String)parts.get(0));
		if (parts.size() > 1) {
			try {
				// Trimmed, so "0203, -2" reads the same as "0203,-2".
				modifier = Integer.valueOf(((String)parts.get(1)).trim()).intValue();
			} catch(NumberFormatException nfe) {
			}
		}
	}

	public String getCSVString(Map map) {
		return map.formatBoardLocation(location) + "," + modifier;
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof HexVisbilityModifer))
			return false;
		BoardLocation loc = ((HexVisbilityModifer)obj).location;
		// The modifier plays no part, so contains and indexOf find a hex's entry whatever its
		// modifier.
		return location == null ? loc == null : location.equals(loc);
	}

	public int hashCode() {
		// Agrees with equals: entries for one hex hash alike.
		return location == null ? 0 : location.hashCode();
	}
}
