/*
 * A four-column variant of SsdTableModel over a TextSSD that shows kind name, box count,
 * designator and firing arc for each summary entry. Edits to the count, designator or arc are
 * written only into the summary entries, and the SSD's boxes are not changed.
 */
package gub.plugins.game.sfb;

public class SummarySsdTableModel extends SsdTableModel {
	
	public SummarySsdTableModel(TextSSD textSsd, boolean editable) {
		super(textSsd, editable);
	}
	
	public String getColumnName(int column) {
		if (column == 0)
			return super.getColumnName(column);
		if (column == 1)
			return "Num Of Boxes";
		if (column == 2)
			return "Designator";
		if (column == 3)
			return "Firing Arc";
		return null;
	}
	
	public int getColumnCount() {
		return 4;
	}
	
	public Object getValueAt(int row, int col) {
		if (col == 0)
			return SSD.getKindName(summary[row].getKind());
		if (col == 1)
			return super.getValueAt(row, col);
		if (col == 2)
			return summary[row].getDesignation();
		if (col == 3)
			return SSD.getFiringArcString(summary[row].getFiringArc());
		return null;
	}
	
	public void setValueAt(Object obj, int row, int col) {
		// The count is parsed like in the parent, and text that is not a number is ignored. The
		// value is stored with no range check.
		if (col == 1) {
			int numOfBoxes;
			try {
				numOfBoxes = Integer.valueOf((String)obj).intValue();
			} catch (Throwable e) {
				return;
			}
			summary[row].setNumOfBoxes(numOfBoxes);
		} else {
			if (col == 2)
				summary[row].setDesignation((String)obj);
			if (col == 3)
				summary[row].setFiringArc(SSD.convertStringToFiringArc((String)obj));
		}
	}
	
}
