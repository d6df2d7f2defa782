// Stand-in for the pd.pfranz.map library's LegendEntryTable, written from its callers in gub.*.
package pd.pfranz.map;

import javax.swing.JTable;

/** The legend of a map overlay: a swatch and a description per entry. */
public class LegendEntryTable extends JTable {
	private static final long serialVersionUID = 1L;

	public LegendEntryTable(LegendEntryTableModel model) {
		super(model);
	}

	public void setMapOverlay(MapOverlay overlay) {
		((LegendEntryTableModel) getModel()).setMapOverlay(overlay);
	}
}
