/*
 * Keeps a ship system display as plain text rows instead of positioned boxes. loadShip reads lines
 * tagged "TextSSD=", and processLine turns each comma-separated line into either one
 * SystemBoxSummary (definition mode) or a run of identical Box objects (play mode). The result
 * goes into summaryboxes or into the inherited boxes array. In definition mode createBoxSummary
 * hands back summaryboxes, addSummaryBox appends to it and saveShip writes it out.
 * getDefinitionMode must return the same value while a file is parsed and copied, because the
 * collected element type depends on it.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.exceptions.InvalidDefinitionMode;

import java.awt.Graphics;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.util.StreamUtil;

public class TextSSD extends SSD implements Serializable {
	static final long serialVersionUID = -2139470027284134064L;

	/**
	 * Filled only in definition mode; loadShip sets it to null in play mode, and addSummaryBox
	 * grows it one slot per call.
	 */
	public SystemBoxSummary[]summaryboxes;

	public TextSSD(boolean definitionMode) {
		super(definitionMode);
	}
	
	public TextSSD (String fileName, String baseDir, boolean resource) {
		super(fileName, baseDir, resource);
	}
	
	public JComponent createUI(String pluginId, String baseDir, boolean resource) {
		return new TextSSDComponent(this);
	}

	/**
	 * A text layout has no screen positions, so a click never finds a box and painting draws
	 * nothing; TextSSDComponent shows the data as a table instead.
	 */
	public Box findBoxByLocation(int mx, int my) {
		return null;
	}
	
	public void paintBoxes(Graphics g) {
	}

	/**
	 * In definition mode the loaded or appended summaries are returned as they are, so callers
	 * share the array held in summaryboxes.
	 */
	public SystemBoxSummary[]createBoxSummary() {
		if (!getDefinitionMode())
			return super.createBoxSummary();
		return summaryboxes;
	}
	public void loadShip(String fileName, String baseDir, boolean resource) {
		DataInputStream reader = null;
		Vector vec = new Vector();
		String prefix = "TextSSD=";
		
		try {
			reader = new DataInputStream(new BufferedInputStream(StreamUtil.getStream(Util.getFullPath(baseDir, fileName, resource), resource)));

			String line;
			// Only lines starting with the "TextSSD=" tag are parsed, with the tag removed first;
			// every other line is skipped.
			while ((line = reader.readLine()) != null) {
				if (prefix != null) {
					if (line.indexOf(prefix) != 0)
						continue;
					line = line.substring(prefix.length());
				}
				processLine(vec, line);
			}
		} catch (Exception e) {
			// A read or number-format error stops reading and is printed but not rethrown; lines
			// parsed before it are still copied below.
			e.printStackTrace();
		}
		if (vec.size() == 0) {
			boxes = null;
			summaryboxes = null;
		}
		// processLine adds SystemBoxSummary objects in definition mode and Box objects otherwise,
		// so copyInto matches the array type chosen here; a mode change in between would make
		// copyInto throw ArrayStoreException.
		if (getDefinitionMode()) {
			boxes = null;
			summaryboxes = new SystemBoxSummary[vec.size()];
			vec.copyInto(summaryboxes);
		} else {
			boxes = new Box[vec.size()];
			summaryboxes = null;
			vec.copyInto(boxes);
		}

	}

	public void saveShip(String fileName, String baseDir) throws SaveFailedException {
		PrintWriter output = null;
		try {
      		// The text_based=1 header line is written before any summaries.
      		output = new PrintWriter(new FileOutputStream(Util.getFullPath(baseDir, fileName, false)));
      		output.println("text_based=1");
      		saveShip(output);
      		// PrintWriter does not throw on I/O errors, so checkError is how a failed write is
      		// found; it becomes an IOException and is then wrapped in SaveFailedException together
      		// with the target path.
      		if (output.checkError())
      			throw new IOException("Error writing " + fileName);
		} catch (Exception e) {
			throw new SaveFailedException("Attempt at saving SSD data to baseDir: " + baseDir + " file: " + fileName + " failed.", e);
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (Exception e2) {}
		}
	}

	/**
	 * Writes nothing when summaryboxes is null, which is the state after loading in play mode.
	 */
	public void saveShip(PrintWriter output) throws IOException {
		if (summaryboxes != null)
			for (int x=0; x < summaryboxes.length; x++)
				summaryboxes[x].save(output);
	}


	/**
	 * Fields by position: 0 box count, 1 kind, 2 designation (raw text), 3 firing arc, then any
	 * number of hit values, where a later field starting with "$" sets the section instead. For
	 * "2,5,Phaser-1,3,1,2,$4" this gives count 2, kind 5, designation "Phaser-1", arc 3, hits [1,
	 * 2] and section 4. Definition mode then adds one summary with count 2, and play mode adds two
	 * Box objects that are passed the same hits array.
	 */
	protected void processLine(Vector vec, String line ) {
		StringTokenizer tokenizer = new StringTokenizer(line, ",");
		Vector vecHits = new Vector();
		int i = 0;
		int numOfBoxes = 0;
		int state = -1;
		int repairedAs = -1;
		int kind = -1;
		int firingArc = 0;
		int section = -1;
		String designation = null;
		int[]possibleHits=null;

		// StringTokenizer returns no empty field between adjacent commas, so leaving a field blank
		// shifts the later values left; a non-numeric token outside field 2 throws
		// NumberFormatException up to loadShip.
		while(tokenizer.hasMoreTokens()) {
			String num = tokenizer.nextToken();
			int value;

			if (i == 2)
				value = -1; // Because the designation can have numbers in it...
			else if (num.length() == 0)
				value = -1;
			else if (num.startsWith("$"))
				value = Integer.parseInt(num.substring(1));
			else
				value = Integer.valueOf(num).intValue();

			switch (i) {
			case 0:
				numOfBoxes = value;
				break;
			case 1:
				kind = value;
				break;
			case 2:
				designation = num;
				break;
			case 3:
				firingArc = value;
				break;
			default:
				if (num.startsWith("$"))
					section = value;
				else
					vecHits.addElement(new Integer(value));
				break;
			}
			i++;
		}
		// With no hit values, possibleHits stays null rather than becoming an empty array.
		if (vecHits.size() == 0)
			possibleHits = null;
		else {
			possibleHits = new int[vecHits.size()];
			for (i=0; i < vecHits.size(); i++)
				possibleHits[i] = ((Integer)vecHits.elementAt(i)).intValue();
		}
		// Trimming removes spaces left around the designation between the commas.
		if (designation != null)
			designation = designation.trim();
			
		// Play mode builds each Box with -1, -1 and 1 as its first three arguments, where
		// processLineForDebug passes its parsed state as the third; a count of zero or less adds
		// nothing.
		if (getDefinitionMode()) {
			vec.addElement(new SystemBoxSummary(kind, designation, firingArc, numOfBoxes, possibleHits, section));
		} else
			for (int j=0; j < numOfBoxes; j++)
				vec.addElement(new Box(-1, -1, 1, designation, firingArc, repairedAs, kind, possibleHits, section));
	}
	/**
	 * Variant layout with state at field 3, repaired-as at 4 and firing arc at 5. It builds Box
	 * objects whatever the mode, leaves the designation untrimmed and parses hit fields without
	 * removing a "$".
	 */
	protected void processLineForDebug(Vector vec, String line ) {
		StringTokenizer tokenizer = new StringTokenizer(line, ",");
		Vector vecHits = new Vector();
		int i = 0;
		int numOfBoxes = 0;
		int state = -1;
		int repairedAs = -1;
		int kind = -1;
		int firingArc = 0;
		int section = -1;
		String designation = null;
		int[]possibleHits=null;

		while(tokenizer.hasMoreTokens()) {
			String num = tokenizer.nextToken();

			int value;
			if (i == 2)
				value = -1;
			else if (num.length() == 0)
				value = -1;
			else
				value = Integer.valueOf(num).intValue();

			switch (i) {
			case 0:
				numOfBoxes = value;
				break;
			case 1:
				kind = value;
				break;
			case 2:
				designation = num;
				break;
			case 3:
				state = value;
				break;
			case 4:
				repairedAs = value;
				break;
			case 5:
				firingArc = value;
				break;
			default:
				if (num.startsWith("$"))
					section = value;
				else
					vecHits.addElement(new Integer(value));
				break;
			}
			i++;
		}
		if (vecHits.size() == 0)
			possibleHits = null;
		else {
			possibleHits = new int[vecHits.size()];
			for (i=0; i < vecHits.size(); i++)
				possibleHits[i] = ((Integer)vecHits.elementAt(i)).intValue();
		}
		for (int j=0; j < numOfBoxes; j++)
			vec.addElement(new Box(-1, -1, state, designation, firingArc, repairedAs, kind, possibleHits, section));
	}

	/**
	 * Allowed only in definition mode. Each call copies the whole array into one that is a slot
	 * longer, so n calls cost O(n²) copying.
	 */
	public void addSummaryBox(int kind, String designation, int firingArc, int numOfBoxes, int[]possibleHits, int section) throws InvalidDefinitionMode {
		if (!getDefinitionMode())
			throw new InvalidDefinitionMode();
		if (summaryboxes == null) {
			summaryboxes = new SystemBoxSummary[1];
			summaryboxes[0] = new SystemBoxSummary(kind, designation, firingArc, numOfBoxes, possibleHits, section);
		} else {
			SystemBoxSummary[]newBoxes = new SystemBoxSummary[summaryboxes.length+1];
			System.arraycopy(summaryboxes, 0, newBoxes, 0, summaryboxes.length);
			newBoxes[summaryboxes.length] = new SystemBoxSummary(kind, designation, firingArc, numOfBoxes, possibleHits, section);
			summaryboxes = newBoxes;
		}
    }
}
