/*
 * Keeps a static registry of named option-switching tables. Each table is built from a
 * comma-delimited file whose rows become OptionBox entries, and a shared kind-to-abbreviation
 * table sits beside them. loadOptionSelection and loadOptionAbbreviations must run before
 * getSelection and getAbbreviation return anything useful, and the abbreviation table is read only
 * once. Each OptionBox treats its mount string as a run of one-character mount designations: the
 * first is the main mount and the rest are associated mounts. getMounts, usesMount,
 * isAssociatedMount and getOptionBoxesForMount all work by character or substring tests on those
 * strings.
 */
package gub.plugins.game.sfb_tourn;

import gub.plugins.game.sfb.SSD;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Parses the option file and then handles all user interaction with
 * the option switches.  The file is stored by option switching
 * categories so that there can be multiple categories.  Each row of
 * the file is comma delimited; rows with fewer than 3 fields are ignored.
 * <br>Option Mounts,Kind,Firing Arc
 */
public class OptionSelection {
    
    /**
     * Loads in the Option Switching Selection names into a Hashtable
     * The name is the key.
     */
    public static void loadOptionSelection(final String name, final String filename) throws FileNotFoundException {
        // Rows are appended in file order, so the order of option boxes, and of any lists built
        // from them, follows the file.
        OptionSelection option = new OptionSelection();
        DelimitedFile file = new DelimitedFile(filename, ",", false, true);
        file.readFile();
        for (int i = 0; i < file.getRowCount(); i++) {
            final DelimitedLine line = file.getRow(i);
            // Rows with fewer than three fields are skipped, and fields past the third are
            // ignored.
            if (line.size() >= 3) {
                option.addOptionBox(line.elementAt(0), line.elementAt(1), line.elementAt(2));
            }
        }
        // Loading again under the same name replaces the earlier selection.
        selection.put(name, option);
        file = null;
    }
    
    /**
     * Maps a selection name to its OptionSelection and is shared by all callers of the static
     * methods.
     */
    static Hashtable selection = new Hashtable();
  
    /** 
     * Load the abbreviations used for Option mounts.  The Kind is the
     * key to this HashTable.
     */
    public static void loadOptionAbbreviations(final String filename) throws FileNotFoundException {
        // Once the table is loaded, later calls return without reading anything, even when given a
        // different filename.
        if (kindAbbrev != null) {
            return;
        }
        // Each line is read as a key and value separated by an equals sign.
        DelimitedFile file = new DelimitedFile(filename, "=", false, true);
        file.readFile();
        kindAbbrev = file.loadResourceIntoHash();
        file = null;
    }
    
    /**
     * Stays null until loadOptionAbbreviations has run, so getAbbreviation depends on that call
     * happening first.
     */
    static Hashtable kindAbbrev;
    
    public static OptionSelection getSelection(final String name) {
        return (OptionSelection)selection.get(name);
    }
    
    public static String getAbbreviation(final int i) {
        // The lookup key is the boxed kind number; a kind with no entry gives null.
        return (String)kindAbbrev.get(new Integer(i));
    }
    
    protected void addOptionBox(final String option, final String kind, final String firingArc) {
        OptionBox box = new OptionBox(option, kind, firingArc);
        optionBoxes.addElement(box);
    }
    
    protected Vector optionBoxes = new Vector();
    
    public Vector getOptionBoxes() {
        return optionBoxes;
    }
    
    /**
     * Collects each distinct single-character mount across all boxes in first-seen order, so boxes
     * "AB" and "BC" give A, B, C.
     */
    public Vector getMounts() {
        Vector vec = new Vector();
        for (int i = 0; i < optionBoxes.size(); i++) {
            OptionBox box = (OptionBox)optionBoxes.elementAt(i);
            Vector mounts = box.getMounts();
            for (int j = 0; j < mounts.size(); j++) {
                if (!vec.contains(mounts.elementAt(j))) {
                    vec.addElement(mounts.elementAt(j));
                }
            }
            box = null;
            mounts = null;
        }
        return vec;
    }
    
    /**
     * A substring test on each box's mount string, so a match anywhere, main or associated,
     * counts.
     */
    public boolean usesMount(final String mount) {
        for (int i = 0; i < optionBoxes.size(); i++) {
            OptionBox box = (OptionBox)optionBoxes.elementAt(i);
            if (box.usesMount(mount)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when, in some box, the first occurrence of the mount lies past the first character,
     * that is, in an associated position.
     */
    public boolean isAssociatedMount(final String mount) {
        for (int i = 0; i < optionBoxes.size(); i++) {
            OptionBox box = (OptionBox)optionBoxes.elementAt(i);
            if (box.isAssociatedMount(mount)) {
                return true;
            }
        }
        return false;
    }
    
    public Vector getOptionBoxesForMount(final String mount) {
        Vector vec = new Vector();
        // The list starts with a placeholder box of kind -1, which reports isEmpty and prints as
        // an empty string, so the first entry shows blank.
        OptionBox box = new OptionBox(mount);
        vec.addElement(box);
        for (int i = 0; i < optionBoxes.size(); i++) {
            box = (OptionBox)optionBoxes.elementAt(i);
            // Only boxes whose mount string begins with this mount are listed: for mount "A", box
            // "AB" is included but "BA" is not.
            if (box.getOptionMount().startsWith(mount)) {
                vec.addElement(box);
            }
            box = null;
        }
        return vec;
    }
    
    /**
     * Returns the first box in file order with that kind whose mount string contains the mount, or
     * null if none matches.
     */
    public OptionBox getOptionBox(final String mount, final int kind) {
        for (int i = 0; i < optionBoxes.size(); i++) {
            OptionBox box = (OptionBox)optionBoxes.elementAt(i);
            if (box.getKind() == kind && box.usesMount(mount)) {
                return box;
            }
            box = null;
        }
        return null;
    }
    
    /**
     * A non-static inner class, so each box can hand back the selection that owns it.
     */
    public class OptionBox {
        
        public OptionBox(final String option, final String kind, final String firingArc) {
            optionMount = option;
            Integer k = SSD.getKindInt(kind);
            // If the kind text is not recognised, kind keeps its default of 0 rather than -1, so
            // the box is not treated as empty.
            if (k != null) {
                this.kind = k.intValue();
            }
            this.firingArc = SSD.convertStringToFiringArc(firingArc);
        }
        
        public OptionBox(final String option) {
            optionMount = option;
            // Kind -1 marks the placeholder that isEmpty tests for; firingArc stays 0.
            kind = -1;
        }
        
        public OptionSelection getOptionSelection() {
            return OptionSelection.this;
        }
        
        String optionMount;
        public String getOptionMount() {
            return optionMount;
        }
        
        public String getMainOptionMount() {
            // The first character is the main mount; an empty mount string makes substring throw
            // StringIndexOutOfBoundsException.
            return optionMount.substring(0, 1);
        }
        
        public boolean usesMount(final String mount) {
            return optionMount.indexOf(mount) >= 0;
        }
        
        public boolean isAssociatedMount(final String mount) {
            // Uses > 0 where usesMount uses >= 0, which leaves out a match at the main position.
            return optionMount.indexOf(mount) > 0;
        }
        
        public String getAssociatedMounts() {
            return optionMount.substring(1);
        }
        
        public Vector getMounts() {
            Vector vec = new Vector();
            // One element per character, so "ABC" yields A, B, C, with repeated letters kept.
            for (int i = 0; i < optionMount.length(); i++) {
                vec.addElement(optionMount.substring(i, i + 1));
            }
            return vec;
        }
        
        int kind;
        public int getKind() {
            return kind;
        }
        
        int firingArc;
        public int getFiringArc() {
            return firingArc;
        }
        
        public boolean isEmpty() {
            return kind == -1;
        }
        
        public String toString() {
            if (isEmpty()) {
                return "";
            }
            return SSD.getLabel(kind, null, firingArc);
        }
        
        public void copyMount(final SSD.Box box) {
            // Overwrites the target SSD box's kind, firing arc and possible hits with this
            // option's kind, arc and that kind's default hits.
            final int[] hits = SSD.getDefaultHits(kind);
            box.setKind(kind);
            box.setFiringArc(firingArc);
            box.setPossibleHits(hits);
        }
    }
}
