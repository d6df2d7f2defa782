/*
 * Presents panels startPanel through endPanel from PaPanelUtil as a table, with one row per panel
 * plus a trailing total row. The columns are panel number, degradation and energy. Degradation and
 * energy are editable only while their sum for a panel stays at or below currentLevel. Because
 * currentLevel starts at 0, setCurrentLevel must be called before nonzero values are accepted. The
 * totals are recomputed on every read.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class PaPanelDamageModel extends AbstractTableModel
{
	PaPanelUtil.Panel[] panels;
	int startPanel;
	int endPanel;
	int currentLevel;
	SSD ssd;
	
	public PaPanelDamageModel (SSD ssd, int startPanel, int endPanel)
	{
		this.ssd = ssd;
		this.startPanel = startPanel;
		this.endPanel = endPanel;
		
		panels = PaPanelUtil.getPanels(ssd, startPanel, endPanel);
	}
	
	public int getStartPanel ()
	{
		return startPanel;
	}
	
	public int getEndPanel ()
	{
		return endPanel;
	}
	
	public void setCurrentLevel (int level)
	{
		currentLevel = level;
	}
	
	public void reset ()
	{
		panels = PaPanelUtil.getPanels(ssd, startPanel, endPanel);
		fireTableDataChanged();
	}
	
	public String getColumnName (int column)
	{
		switch (column) {
		case 0:
			return "Panel #";
		case 1:
			return "Degradation";
		case 2:
			return "Energy";
		}
		return "";
	}
	
	public int getColumnCount () {
		return 3;
	}

	public int getRowCount () {
		if (panels == null)
			return 0;
		// The extra row is the total row.
		return panels.length+1;
	}

	public Object getValueAt (int row, int col) {
		int total;
		
		// The total row sums the column over all panels on each call.
		if (row >= panels.length) {
			if (col == 0)
				return "Total";
			
			total = 0;
			for (int i=0; i<panels.length; i++) {
				switch (col) {
				case 1:
					total += panels[i].getDegradation();
					break;
				case 2:
					total += panels[i].getEnergy();
					break;
				}
			}
			return new Integer(total);
		}
		
		
		switch (col) {
		case 0:
			// Shows real panel numbers; with startPanel 4, row 0 shows "4".
			return new Integer(row+startPanel).toString();
		case 1:
			return new Integer(panels[row].getDegradation()).toString();
		case 2:
			return new Integer(panels[row].getEnergy()).toString();
		}
		return "";
	}
	
	public void setValueAt (Object obj, int row, int col) {
		String str = (String) obj;
		if ((str == null) || (str.length() == 0))
			return;

		switch (col) {
		case 1:
			try {
				int num = Integer.valueOf(str).intValue();
				// With currentLevel 5 and energy 2, degradation 3 is accepted and 4 is silently
				// rejected.
				if ((num + panels[row].getEnergy()) <= currentLevel) {
					panels[row].setDegradation(num);
					fireTableRowsUpdated(row, row);
					// Refreshes the total row too, since its sums changed.
					fireTableRowsUpdated(panels.length, panels.length);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			break;
		case 2:
			try {
				int num = Integer.valueOf(str).intValue();
				if ((num + panels[row].getDegradation()) <= currentLevel) {
					panels[row].setEnergy(num);
					fireTableRowsUpdated(row, row);
					fireTableRowsUpdated(panels.length, panels.length);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			break;
		}
	}
	
	public boolean isCellEditable (int row, int col) {
		// The total row is derived and cannot be edited.
		if (row >= panels.length)
			return false;
		
		switch (col) {
		case 0:
		case 3:
			return false;

		case 1:
		case 2:
			return true;
		}
		return false;
	}
	
	public PaPanelUtil.Panel[] getPanelAllocation ()
	{
		// An empty panel array is reported as null.
		if ((panels == null) || (panels.length == 0))
			return null;
		return panels;
	}
	
	public void setPanelAllocation (PaPanelUtil.Panel[] panels)
	{
		// getRowCount follows the new array's length after this change.
		this.panels = panels;
		fireTableDataChanged();
	}
}
