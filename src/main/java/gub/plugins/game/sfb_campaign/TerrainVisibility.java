package gub.plugins.game.sfb_campaign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.MapOverlay;
import pd.pfranz.util.StringSplitter;

/**
 * Visibility modifier of one kind of terrain, named as the description of a map overlay legend
 * entry; kept in the board's terrainVisibility list. Two entries are equal when their names are.
 * The CSV form is "name,modifier" (e.g. "Asteroids,-3"); a name holding a comma or a quote is
 * written in double quotes.
 */
public class TerrainVisibility implements Serializable {
	static final long serialVersionUID = -2871643015267410935L;

	private String name;
	private int modifier;

	public TerrainVisibility() {
	}

	/**
	 * Used by the list builders below; the public constructor serves serialization and CSV
	 * reading.
	 */
	TerrainVisibility(String name, int modifier) {
		this.name = name;
		this.modifier = modifier;
	}

	/**
	 * One entry, modifier 0, per legend description of the overlay, in legend order and without
	 * repeats. A null overlay gives an empty list.
	 */
	public static List createTerrainList(MapOverlay overlay) {
		List list = new ArrayList();
		if (overlay == null)
			return list;
		Vector legend = overlay.getLegendEntries();
		for(int i=0;i<legend.size();i++) {
			TerrainVisibility terrain = new TerrainVisibility(((MapOverlay.LegendEntry)legend.get(i)).getDescription(),0);
			// Null descriptions are skipped, and a repeated name keeps its first entry, since
			// equality is by name.
			if (terrain.name != null && !list.contains(terrain))
				list.add(terrain);
		}
		return list;
	}

	/**
	 * Returns new entries: every legend name with the modifier stored for it (0 if none is), then
	 * the stored names that the legend no longer holds, so that no stored modifier is lost. The
	 * stored list may be null and is not changed.
	 */
	public static List mergeTerrainList(List stored, List legendList) {
		List result = new ArrayList();
		for(int i=0;i<legendList.size();i++) {
			TerrainVisibility terrain = (TerrainVisibility)legendList.get(i);
			// Looked up by name; e.g. stored "Asteroids,-3" with legend Asteroids and Nebula gives
			// Asteroids -3 and Nebula 0.
			int index = stored == null ? -1 : stored.indexOf(terrain);
			result.add(new TerrainVisibility(terrain.name,index < 0 ? terrain.modifier : ((TerrainVisibility)stored.get(index)).modifier));
		}
		// Continuing the example, a stored "Dust,1" missing from the legend is appended after
		// Nebula.
		for(int i=0;stored != null && i<stored.size();i++) {
			TerrainVisibility terrain = (TerrainVisibility)stored.get(i);
			if (!result.contains(terrain))
				result.add(new TerrainVisibility(terrain.name,terrain.modifier));
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public int getModifier() {
		return modifier;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	/**
	 * Reads "name,modifier". A blank name gives a null name; a missing or non-numeric modifier
	 * leaves the modifier unchanged.
	 */
	public void processCSVString(String str) {
		Vector parts = StringSplitter.processCSVLine(str);
		// A surrounding blank does not make a different name.
		name = ((String)parts.get(0)).trim();
		if (name.length() == 0)
			name = null;
		if (parts.size() > 1) {
			try {
				modifier = Integer.valueOf(((String)parts.get(1)).trim()).intValue();
			} catch(NumberFormatException nfe) {
			}
		}
	}

	public String getCSVString() {
		String field = name;
		// Inner quotes are doubled; e.g. Dust, Heavy becomes "Dust, Heavy" and a"b becomes "a""b".
		if (name.indexOf(',') >= 0 || name.indexOf('"') >= 0)
			field = "\"" + name.replaceAll("\"","\"\"") + "\"";
		return field + "," + modifier;
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof TerrainVisibility))
			return false;
		String other = ((TerrainVisibility)obj).name;
		// The modifier is ignored, so indexOf and contains match by name alone.
		return name == null ? other == null : name.equals(other);
	}

	public int hashCode() {
		// Agrees with equals: entries with one name hash alike.
		return name == null ? 0 : name.hashCode();
	}
}
