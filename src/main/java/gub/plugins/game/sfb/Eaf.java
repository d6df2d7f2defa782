package gub.plugins.game.sfb;

import gub.Util;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * The energy allocation form of one ship: named lines (the rows) with one column of values per
 * turn. It is read from the "EAF=" lines of a ship .def file and the template they include. One
 * record a line (after "EAF=" in a .def file, whole lines in a template; "#" starts a comment):
 * <pre>
 * !include ships/template.eaf      reads a template (relative to the .def's base dir, else data/sfbol);
 *                                  a .def without one reads ships/template.eaf at its end
 * !set weapons=Weapon1,Phaser-1,E\ starts the list "weapons"; a trailing backslash continues it
 * ${weapons}                       places the lines of a list here
 * name,label,E                     a line the player enters while allocating energy
 * name,label,D                     a line the player may also enter during the turn
 * name,label,C,formula             a calculated line: line names, ${list} (the sum of a list) and
 *                                  numbers joined by + and -, e.g. TPA,Total Power,C,Warp+Impulse+APR
 * name,label,T                     a text line that the program fills (e.g. the speed plots)
 * </pre>
 * Values are text. In a sum a value counts by its leading number, so "5.5i" is 5.5 and "4(2)" is 4.
 * A name may be given a value without a line for it; it is kept but not shown.
 */
public class Eaf implements Serializable {
	/**
	 * Saved forms of this class load only while this value stays unchanged.
	 */
	static final long serialVersionUID = 6051274416183323101L;

	static final String DEFAULT_TEMPLATE = "ships/template.eaf";

	/** The rows, in order. */
	Vector lines = new Vector();
	/** One Hashtable (line name to value) per turn; the last one is the current turn. */
	Vector turns = new Vector();
	/** The list name to its Line objects, while loading. */
	transient Hashtable lists;
	int turnOffset;
	boolean duringTurn;

	public Eaf() {
	}

	public Eaf(String defFile, String baseDir, boolean asResource) {
		lists = new Hashtable();
		try {
			DelimitedFile file = new DelimitedFile(Util.getFullPath(baseDir, defFile, asResource), ",", false, asResource);
			file.readFileLinePrefix("EAF=");
			// The default template is read only when the .def has no !include of its own.
			if (!process(file.getLines(), baseDir, asResource, 0))
				include(DEFAULT_TEMPLATE, baseDir, asResource, 0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		lists = null;
	}

	/**
	 * Reads the records; returns whether an !include was among them.
	 */
	boolean process(Vector records, String baseDir, boolean asResource, int depth) {
		boolean included = false;
		String list = null;
		for (int i = 0; i < records.size(); i++) {
			String text = ((DelimitedLine) records.elementAt(i)).getPreParsedLine().trim();
			// Inside a continued list a blank line is not skipped: it ends the list and is then
			// dropped.
			if (list == null && (text.length() == 0 || text.startsWith("#")))
				continue;
			if (text.startsWith("!include ")) {
				include(text.substring("!include ".length()).trim(), baseDir, asResource, depth + 1);
				included = true;
				continue;
			}
			String target = list;
			// A second !set of the same name starts that list over.
			if (text.startsWith("!set ") && text.indexOf('=') > 0) {
				target = text.substring("!set ".length(), text.indexOf('=')).trim();
				lists.put(target, new Vector());
				text = text.substring(text.indexOf('=') + 1);
			}
			boolean continued = text.endsWith("\\");
			if (continued)
				text = text.substring(0, text.length() - 1);
			// The list stays open only while lines end in a backslash.
			list = continued ? target : null;
			if (text.startsWith("${") && text.endsWith("}")) {
				Vector named = (Vector) lists.get(text.substring(2, text.length() - 1));
				// An unknown list adds nothing; lines already on the form are not added again.
				for (int j = 0; named != null && j < named.size(); j++)
					addLine((Line) named.elementAt(j));
				continue;
			}
			// Limit 4 keeps the formula whole; records with fewer than three fields are dropped.
			String[] parts = text.split(",", 4);
			if (parts.length < 3)
				continue;
			Line line = new Line(parts[0].trim(), parts[1].trim(), parts[2].trim(), parts.length > 3 ? parts[3].trim() : null);
			// Kept so that ${list} in a formula can sum the lines of that list.
			line.list = target;
			if (target != null)
				((Vector) lists.get(target)).addElement(line);
			else
				addLine(line);
		}
		return included;
	}

	void include(String template, String baseDir, boolean asResource, int depth) {
		// Stops include chains (a template including itself) after ten levels.
		if (depth > 10)
			return;
		DelimitedFile file = new DelimitedFile(Util.getFullPath(baseDir, template, asResource), ",", false, asResource);
		try {
			file.readFile();
		} catch (FileNotFoundException e) {
			// a ship from the user library uses the templates of the plugin's own data
			file = new DelimitedFile(Util.getFullPath("data/sfbol", template, true), ",", false, true);
			try {
				file.readFile();
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
				return;
			}
		}
		process(file.getLines(), baseDir, asResource, depth);
	}

	/** The first line of a name wins. */
	void addLine(Line line) {
		// A later line with the same name is dropped, even if it comes from a list.
		if (getLineNo(line.name) < 0)
			lines.addElement(line);
	}

	public int getLineNo(String name) {
		for (int i = 0; i < lines.size(); i++) {
			if (((Line) lines.elementAt(i)).name.equals(name))
				return i;
		}
		return -1;
	}

	int getNumberOfLines() {
		return lines.size();
	}

	Line getLine(int row) {
		return (Line) lines.elementAt(row);
	}

	public int getNumberOfTurns() {
		return turns.size();
	}

	/** The index of the current turn's column, -1 before the first turn. */
	public int getCurrentTurn() {
		return turns.size() - 1;
	}

	/** The game turn (0 based) of the first column. */
	public int getTurnOffset() {
		return turnOffset;
	}

	public void setTurnOffset(int offset) {
		turnOffset = offset;
	}

	public boolean getDuringTurn() {
		return duringTurn;
	}

	void setDuringTurn(boolean value) {
		duringTurn = value;
	}

	/** Opens the column of a new turn for energy allocation. */
	void startTurn() {
		turns.addElement(new Hashtable());
		duringTurn = false;
	}

	public String getValue(String name) {
		return getValue(name, getCurrentTurn());
	}

	/** The value of a line in a turn column; null when there is none. */
	public String getValue(String name, int turn) {
		// Turn -1 before the first startTurn gives null as well.
		if (turn < 0 || turn >= turns.size())
			return null;
		int row = getLineNo(name);
		if (row >= 0 && getLine(row).isCalculated())
			return format(calculate(getLine(row).formula, turn, 0));
		return (String) ((Hashtable) turns.elementAt(turn)).get(name);
	}

	/** Sets a value in the current turn; nothing happens before the first turn. */
	public void setValue(String name, String value) {
		if (turns.size() == 0)
			return;
		Hashtable values = (Hashtable) turns.lastElement();
		// An empty value removes the entry rather than storing "".
		if (value == null || value.length() == 0)
			values.remove(name);
		else
			values.put(name, value);
	}

	double calculate(String formula, int turn, int depth) {
		double total = 0;
		int sign = 1;
		int start = 0;
		for (int i = 0; i <= formula.length(); i++) {
			// A trailing '+' flushes the last term. "Warp+Impulse-2" with Warp 10 and Impulse 1
			// gives 9; a leading '-' negates the first term.
			char c = i < formula.length() ? formula.charAt(i) : '+';
			if (c != '+' && c != '-')
				continue;
			String term = formula.substring(start, i).trim();
			if (term.length() > 0)
				total += sign * termValue(term, turn, depth);
			sign = c == '-' ? -1 : 1;
			start = i + 1;
		}
		return total;
	}

	double termValue(String term, int turn, int depth) {
		// Stops cyclic formulas: past 20 nested terms a term counts as 0.
		if (depth > 20)
			return 0;
		if (term.startsWith("${") && term.endsWith("}")) {
			double sum = 0;
			String list = term.substring(2, term.length() - 1);
			for (int i = 0; i < lines.size(); i++) {
				// Only lines actually on the form count; lines of the list dropped as duplicates
				// do not.
				if (list.equals(getLine(i).list))
					sum += termValue(getLine(i).name, turn, depth + 1);
			}
			return sum;
		}
		int row = getLineNo(term);
		if (row >= 0 && getLine(row).isCalculated())
			return calculate(getLine(row).formula, turn, depth + 1);
		String value = (String) ((Hashtable) turns.elementAt(turn)).get(term);
		// A name with no value is read as a number itself: "2" gives 2, an unknown name 0.
		return leadingNumber(value != null ? value : term);
	}

	static double leadingNumber(String text) {
		text = text.trim();
		int end = 0;
		while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.'
				|| (end == 0 && text.charAt(end) == '-')))
			end++;
		// "-3x" gives -3; "", "abc" or "1.2.3" cannot be parsed and give 0.
		try {
			return Double.parseDouble(text.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String format(double value) {
		// Rounds to 3 places: 1.23456 gives "1.235", 2.0 gives "2".
		value = Math.round(value * 1000) / 1000.0;
		if (value == (long) value)
			return String.valueOf((long) value);
		return String.valueOf(value);
	}

	/** One row of the form. */
	static class Line implements Serializable {
		static final long serialVersionUID = -2694163385806154018L;
		String name;
		String label;
		/** E entered, D entered during the turn too, C calculated, T text. */
		char kind;
		String formula;
		/** The list (from !set) that the line came from, or null. */
		String list;

		Line(String name, String label, String kind, String formula) {
			this.name = name;
			this.label = label;
			// Lowercase kinds are accepted; an empty kind makes a text line.
			this.kind = kind.length() > 0 ? Character.toUpperCase(kind.charAt(0)) : 'T';
			this.formula = formula;
		}

		boolean isCalculated() {
			// A C line without a formula shows its stored value like an entered line.
			return kind == 'C' && formula != null;
		}
	}
}
