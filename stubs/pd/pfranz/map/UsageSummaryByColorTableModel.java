// Stand-in for the pd.pfranz.map library's UsageSummaryByColorTableModel, written from its callers in gub.*.
package pd.pfranz.map;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Counts an overlay's filled cells per colour, named by the first legend entry of that colour. */
public class UsageSummaryByColorTableModel extends UsageSummaryTableModel {
	private static final long serialVersionUID = 1L;

	public UsageSummaryByColorTableModel(MapOverlay overlay) {
		Hashtable count = new Hashtable();
		Vector order = new Vector();
		for (Enumeration e = overlay.cells.elements(); e.hasMoreElements();) {
			Color color = ((MapOverlay.Cell) e.nextElement()).color;
			if (color == null) {
				continue;
			}
			Integer n = (Integer) count.get(color);
			if (n == null) {
				order.addElement(color);
			}
			count.put(color, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
		}
		for (int i = 0; i < order.size(); i++) {
			Color color = (Color) order.elementAt(i);
			String description = "";
			for (int j = overlay.legend.size() - 1; j >= 0; j--) {
				MapOverlay.LegendEntry entry = (MapOverlay.LegendEntry) overlay.legend.elementAt(j);
				if (color.equals(entry.color)) {
					description = entry.description;
				}
			}
			addRow(color, description, ((Integer) count.get(color)).intValue());
		}
	}
}
