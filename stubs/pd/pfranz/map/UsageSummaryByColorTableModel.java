// Stand-in for the pd.pfranz.map library's UsageSummaryByColorTableModel, written from its callers in gub.*.
package pd.pfranz.map;

import java.awt.Color;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/** Counts an overlay's filled cells per colour, named by the first legend entry of that colour. */
public class UsageSummaryByColorTableModel extends UsageSummaryTableModel {
	private static final long serialVersionUID = 1L;

	public UsageSummaryByColorTableModel(MapOverlay overlay) {
		LinkedHashMap<Color, Integer> count = new LinkedHashMap<Color, Integer>();
		for (Enumeration e = overlay.cells.elements(); e.hasMoreElements();) {
			Color color = ((MapOverlay.Cell) e.nextElement()).color;
			if (color != null) {
				count.merge(color, 1, Integer::sum);
			}
		}
		for (Color color : count.keySet()) {
			String description = "";
			for (int j = 0; j < overlay.legend.size(); j++) {
				MapOverlay.LegendEntry entry = (MapOverlay.LegendEntry) overlay.legend.elementAt(j);
				if (color.equals(entry.color)) {
					description = entry.description;
					break;
				}
			}
			addRow(color, description, count.get(color).intValue());
		}
	}
}
