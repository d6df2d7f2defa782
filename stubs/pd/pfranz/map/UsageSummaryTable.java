// Stand-in for the pd.pfranz.map library's UsageSummaryTable, written from its callers in gub.*.
package pd.pfranz.map;

import javax.swing.JTable;

/** Shows a usage summary: a swatch, a description and a cell count per row. */
public class UsageSummaryTable extends JTable {
	private static final long serialVersionUID = 1L;

	public UsageSummaryTable(UsageSummaryTableModel model) {
		super(model);
	}
}
