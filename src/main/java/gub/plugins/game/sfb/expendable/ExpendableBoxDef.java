package gub.plugins.game.sfb.expendable;

import java.io.FileNotFoundException;
import java.util.Hashtable;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * What a launcher or rack box of one SSD box kind holds. Read once, on first use, from the
 * resource data/sfbol/expendable_box.defs, one comma separated record a box kind ("#" comments):
 * <pre>
 * kind,expendable type,size,min container size,max container size,max containers
 * 3,AlphaDrones,4,0.5,1,4
 * </pre>
 * The expendable type is the NAME of an ExpendableType (and of its drone library); size is the
 * room of the rack (for a plasma launcher, the largest torpedo it throws).
 */
public class ExpendableBoxDef {
	static final String FILE = "data/sfbol/expendable_box.defs";

	static Hashtable definitions;

	String expendableType;
	float size;
	float minContainerSize;
	float maxContainerSize;
	int maxNumOfContainers;

	/** Null for a box kind that holds no expendables. */
	public static synchronized ExpendableBoxDef getDefinition(int boxKind) {
		// The file is read only on the first call; synchronized so two threads cannot both build
		// the table.
		if (definitions == null) {
			definitions = new Hashtable();
			DelimitedFile file = new DelimitedFile(FILE, ",", false, true);
			try {
				file.readFile();
			} catch (FileNotFoundException e) {
				// A missing file leaves the table empty for good: every later call returns null
				// and the file is never read again.
				e.printStackTrace();
			}
			for (int i = 0; i < file.getRowCount(); i++) {
				DelimitedLine line = file.getRow(i);
				// Lines with fewer than six fields and comment lines are skipped; fields past the
				// sixth are ignored.
				if (line.size() < 6 || line.elementAt(0).trim().startsWith("#"))
					continue;
				try {
					ExpendableBoxDef def = new ExpendableBoxDef();
					def.expendableType = line.elementAt(1).trim();
					def.size = Float.parseFloat(line.elementAt(2).trim());
					def.minContainerSize = Float.parseFloat(line.elementAt(3).trim());
					def.maxContainerSize = Float.parseFloat(line.elementAt(4).trim());
					def.maxNumOfContainers = Integer.parseInt(line.elementAt(5).trim());
					// A repeated kind replaces the earlier record.
					definitions.put(Integer.valueOf(line.elementAt(0).trim()), def);
				} catch (NumberFormatException e) {
					System.err.println(FILE + ": bad line " + line.getLine());
				}
			}
		}
		return (ExpendableBoxDef) definitions.get(new Integer(boxKind));
	}

	public String getExpendableType() {
		return expendableType;
	}

	public float getSize() {
		return size;
	}

	public float getMinContainerSize() {
		return minContainerSize;
	}

	public float getMaxContainerSize() {
		return maxContainerSize;
	}

	public int getMaxNumOfContainers() {
		return maxNumOfContainers;
	}
}
