/*
 * Loads option-mount choices from comma-delimited files into static tables keyed by an integer
 * type. loadOptions reads an index file whose rows give an attribute, a type and a path resolved
 * against baseDir. It calls loadOptionSelection for each row and keeps the types in file order for
 * getListOfBoxTypes. Each OptionSelection holds that type's OptionBox entries in file order, and
 * callers filter them by the room they have. Kind abbreviations come from a separate "="-delimited
 * file.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class OptionSelection {
	static Hashtable selection = new Hashtable();
	static Hashtable kindAbbrev;
	static int[] listOfTypes;
	
	public static void loadOptions (String filename, String baseDir)
	throws FileNotFoundException {
		ArrayList types = new ArrayList();
		
		DelimitedFile file = new DelimitedFile(filename, ",", false, true);
		file.readFile();
		for (int i = 0; i < file.getRowCount(); i++) {
			DelimitedLine line = file.getRow(i);
			// Rows with fewer than three fields are skipped; a non-numeric second field throws
			// NumberFormatException out of this method.
			if (line.size() >= 3) {
				int type = Integer.valueOf(line.elementAt(1)).intValue();
				loadOptionSelection(line.elementAt(0), type,
						Util.getFullPath(baseDir, line.elementAt(2), true));
				types.add(new Integer(type));
			}
		}
		
		listOfTypes = new int[types.size()];
		for (int i = 0; i < types.size(); i++) {
			Integer type = (Integer) types.get(i);
			listOfTypes[i] = type.intValue();
		}
		
		file = null;
	}
	
	public static void loadOptionSelection (String attribute, int kind, String filename)
	throws FileNotFoundException {
		OptionSelection option = new OptionSelection(attribute);
		
		DelimitedFile file = new DelimitedFile(filename, ",", false, true);
		file.readFile();
		for (int i = 0; i < file.getRowCount(); i++) {
			DelimitedLine line = file.getRow(i);
			if (line.size() >= 3)
				option.addOptionBox(new OptionBox(Integer.valueOf(line.elementAt(0)).intValue(),
						line.elementAt(1), line.elementAt(2)));
		}
		// A later file registered under the same kind replaces the earlier selection here, though
		// listOfTypes would still list that type twice.
		selection.put(new Integer(kind), option);
		file = null;
	}

	public static void loadOptionAbbreviations (String filename)
	throws FileNotFoundException {
		// Loads only once per run, so a later call with a different filename is ignored.
		if (kindAbbrev != null)
			return;
		DelimitedFile file = new DelimitedFile(filename, "=", false, true);
		file.readFile();
		kindAbbrev = file.loadResourceIntoHash();
		file = null;
	}
	
	public static int[] getListOfBoxTypes () {
		return listOfTypes;
	}
	
	public static OptionSelection getSelection (int type) {
		return (OptionSelection) selection.get(new Integer(type));
	}
	
	public static String getAbbreviation (int i) {
		// Requires loadOptionAbbreviations to have run first; returns null for a kind with no
		// entry.
		return (String) kindAbbrev.get(new Integer(i));
	}
	
	protected Vector optionBoxes = new Vector();
	protected String attribute;
	
	public OptionSelection (String attribute) {
		this.attribute = attribute;
	}
	
	public String getAttribute () {
		return attribute;
	}
	
	protected void addOptionBox (OptionBox box) {
		optionBoxes.addElement(box);
	}
	
	public Vector getOptionBoxes () {
		return optionBoxes;
	}
	
	/**
	 * Keeps load order; for example, boxes of sizes 1, 2 and 3 with size 2 give a new Vector
	 * holding the sizes 1 and 2.
	 */
	public Vector getOptionBoxesForSize (int size) {
		Vector vec = new Vector();
		for (int i = 0; i < optionBoxes.size(); i++) {
			OptionBox box = (OptionBox) optionBoxes.elementAt(i);
			if (box.canFit(size))
				vec.addElement(box);
			box = null;
		}
		return vec;
	}
	
	/**
	 * Returns the first box in load order that matches the kind and fits, or null if none does.
	 */
	public OptionBox getOptionBox (int size, int kind) {
		for (int i = 0; i < optionBoxes.size(); i++) {
			OptionBox box = (OptionBox) optionBoxes.elementAt(i);
			if (box.getKind() == kind && box.canFit(size))
				return box;
			box = null;
		}
		return null;
	}
	
	public static class OptionBox {
		int size;
		int kind;
		int firingArc;
		
		public OptionBox (int size, String kind, String firingArc) {
			this.size = size;
			// An unrecognized kind string leaves kind at its default of 0.
			Integer k = SSD.getKindInt(kind);
			if (k != null)
				this.kind = k.intValue();
			this.firingArc = SSD.convertStringToFiringArc(firingArc);
		}
		
		public int getSize () {
			return size;
		}
		
		public boolean canFit (int compareSize) {
			return (size <= compareSize);
		}
		
		public int getKind () {
			return kind;
		}
		
		public int getFiringArc () {
			return firingArc;
		}

		public String toString () {
			return SSD.getLabel(kind, null, firingArc);
		}
		
		/**
		 * Sets the target box's kind and replaces its possible hits with the defaults for that
		 * kind.
		 */
		public void copyMount (SSD.Box box) {
			int[] hits = SSD.getDefaultHits(kind);
			box.setKind(kind);
			box.setPossibleHits(hits);
		}
	}
}
