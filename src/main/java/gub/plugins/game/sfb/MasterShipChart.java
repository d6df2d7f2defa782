package gub.plugins.game.sfb;

import gub.Util;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * The master ship chart: the standard properties of every ship type of every race.
 * <p>
 * The file (master_ship.chart) is comma separated. Its first line names the columns, the
 * property keys (race, ship_type, crew_units, boarding_parties, bpv, breakdown, movement_cost,
 * spare_shuttles, size_class, turn_mode, reference_number, year_in_service, docking_points,
 * explosion_strength, f&amp;e_command_rating, msc_notes); every further line is one ship. The race
 * and ship_type columns identify it, movement_cost may be a fraction such as 1/3 and msc_notes
 * holds notes separated by spaces.
 */
public class MasterShipChart {
	/**
	 * Replaced as a whole by loadMasterShipChart; until then it is an empty chart.
	 */
	static MasterShipChart chart = new MasterShipChart();

	Vector entries = new Vector();

	public static class Entry {
		Hashtable props = new Hashtable();

		public String getRace() {
			return getValue("race");
		}

		public String getShipType() {
			return getValue("ship_type");
		}

		public String getValue(String key) {
			return (String) props.get(key);
		}

		public Hashtable getProperties() {
			return props;
		}

		/**
		 * 0 when the chart gives none.
		 */
		public double getMovementCost() {
			// A missing value is null, so indexOf throws and the catch returns 0. Text that does
			// not parse also gives 0.
			String mc = getValue("movement_cost");
			try {
				int index = mc.indexOf('/');
				if (index >= 0) {
					// "1/3" gives 0.333... This is double division, so "1/0" gives Infinity rather
					// than an exception.
					return Double.parseDouble(mc.substring(0, index)) / Double.parseDouble(mc.substring(index + 1));
				}
				return Double.parseDouble(mc);
			} catch (Throwable t) {
				return 0;
			}
		}

		public String[] getMscNotes() {
			String notes = getValue("msc_notes");
			// No notes gives an empty array, never null.
			StringTokenizer tok = new StringTokenizer(notes == null ? "" : notes);
			String[] result = new String[tok.countTokens()];
			for (int i = 0; i < result.length; i++) {
				result[i] = tok.nextToken();
			}
			return result;
		}
	}

	public static MasterShipChart getMasterShipChart() {
		return chart;
	}

	public static void loadMasterShipChart(String file, String dir, boolean loadAsResource)
			throws FileNotFoundException {
		DelimitedFile data = new DelimitedFile(Util.getFullPath(dir, file, loadAsResource), ",", true,
				loadAsResource);
		data.readFile();
		MasterShipChart msc = new MasterShipChart();
		for (int i = 0; i < data.getRowCount(); i++) {
			DelimitedLine line = data.getRow(i);
			// Lines with fewer than two fields are skipped, which drops blank lines.
			if (line.size() < 2) {
				continue;
			}
			Entry entry = new Entry();
			// Fields beyond the header's columns are ignored, and a short line simply leaves the
			// later keys unset.
			for (int j = 0; j < line.size() && j < data.getColumnCount(); j++) {
				String value = line.elementAt(j).trim();
				// Blank values are not stored, so getValue returns null for them rather than "".
				if (value.length() > 0) {
					entry.props.put(data.getColumnName(j).trim(), value);
				}
			}
			// Rows without a race are dropped, so every stored entry has a non-null race.
			// getSorting, getEntriesForRace and getEntry rely on this.
			if (entry.getRace() != null) {
				msc.entries.addElement(entry);
			}
		}
		// The chart is built aside and swapped in only at the end. Readers never see a half-filled
		// chart, and if reading throws, the previous chart stays.
		chart = msc;
	}

	/**
	 * By race, then ship type.
	 */
	public static SortUtil.Compare getSorting() {
		return new SortUtil.Compare() {
			public int compare(Object a, Object b) {
				Entry entryA = (Entry) a;
				Entry entryB = (Entry) b;
				int result = entryA.getRace().compareTo(entryB.getRace());
				if (result != 0) {
					return result;
				}
				// String.valueOf makes a missing ship type compare as the text "null" instead of
				// throwing.
				return String.valueOf(entryA.getShipType()).compareTo(String.valueOf(entryB.getShipType()));
			}
		};
	}

	/**
	 * A new Vector each time, so callers may sort it.
	 */
	public Vector getAllEntries() {
		return new Vector(entries);
	}

	public Vector getEntriesForRace(String race) {
		Vector vec = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = (Entry) entries.elementAt(i);
			if (entry.getRace().equals(race)) {
				vec.addElement(entry);
			}
		}
		return vec;
	}

	/**
	 * The races in chart order.
	 */
	public Vector getRaces() {
		Vector races = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			String race = ((Entry) entries.elementAt(i)).getRace();
			if (!races.contains(race)) {
				races.addElement(race);
			}
		}
		return races;
	}

	public Entry getEntry(String race, String shipType) {
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = (Entry) entries.elementAt(i);
			// The first entry in chart order that matches wins.
			if (entry.getRace().equals(race) && entry.getShipType() != null && entry.getShipType().equals(shipType)) {
				return entry;
			}
		}
		return null;
	}
}
