/*
 * A two-column table model listing SSD system box groups by label with their count of boxes left.
 * The rows come from the SSD's box summary, which is rebuilt whenever the SSD is set. When editing
 * is on, typing a count updates that summary entry. It also sets the matching SSD boxes to state 1
 * for the first count boxes and state 2 for the rest.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class SsdTableModel extends AbstractTableModel {
	/** The SSD this model shows */
	protected SSD ssd;
	/** The summary of the SSD */
	protected SSD.SystemBoxSummary[] summary;
    /** Flag to allow editing the ssd */
    protected boolean isEditable;
	
	/**
	 * Leaves ssd and summary null, so the table has no rows until setSsd is called.
	 */
	public SsdTableModel() {
	}
	
	public SsdTableModel(SSD ssd) {
		this.ssd = ssd;
		updateSummary();
	}
	
	public SsdTableModel(SSD ssd, boolean editable) {
		this.ssd = ssd;
		updateSummary();
        isEditable = editable;
	}

	public void setEditable(boolean b) {
        isEditable = b;
        // A structure change makes views rebuild their columns and editors.
        fireTableStructureChanged();                                 
    }

	public boolean isEditable() {
        return isEditable;                               
    }
	
	public SSD getSsd() {
		return ssd;
	}

	public void setSsd(SSD ssd) {
		this.ssd = ssd;
		updateSummary();
	}
	
	public SSD.SystemBoxSummary[] getSummary() {
		return summary;
	}

	public void updateSummary() {
		if (ssd != null)
			summary = ssd.createBoxSummary();
		else
			summary = null;
		// Fired even when the SSD is null, so views drop rows that no longer exist.
		fireTableStructureChanged();
	}
	
	public String getColumnName(int column) {
		if (column == 0)
			return "Name";
		else
			return "Boxes Left";
	}
	
	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		if (summary == null)
			return 0;
		else
			return summary.length;
	}

	public Object getValueAt(int row, int col) {
		if (col == 0)
			return summary[row].getLabel();
		else
			return new Integer(summary[row].getNumOfBoxes());
	}
	
	public boolean isCellEditable(int row, int col) {
		// The name column is never editable. The count column follows isEditable.
		if (col == 0)
			return false;
		return isEditable;
	}
	
	public void setValueAt(Object obj, int row, int col) {
		if (col == 0)
			return;
		int numOfBoxes;
		try {
			// Input that is not a number is ignored silently, because any exception just returns.
			numOfBoxes = Integer.valueOf((String)obj).intValue();
		} catch (Throwable e) {
			return;
		}
		// Counts outside 0 to the group's maximum are rejected, e.g. with a maximum of 4, both -1
		// and 5 are ignored.
		if (numOfBoxes < 0 || numOfBoxes > summary[row].getMaxBoxes())
			return;
		summary[row].setNumOfBoxes(numOfBoxes);
		if (ssd != null) {
			SSD.Box[] boxes = ssd.findBoxByDesignation(summary[row].getKind(),
				summary[row].getDesignation());
			// With a maximum of 4 and an entry of 3, boxes 0 to 2 get state 1 and box 3 gets state
			// 2. The lookup must return at least the maximum number of boxes.
			for (int i = 0; i < summary[row].getMaxBoxes(); i++) {
				if (i < numOfBoxes)
					boxes[i].setState(1);
				else
					boxes[i].setState(2);
			}
		}
	}
}
