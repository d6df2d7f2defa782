// Stand-in for the pd.pfranz.map library's LegendEntryTableModel, written from its callers in gub.*.
package pd.pfranz.map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/** The legend entries of an overlay (none without one) as rows of swatch and description. */
public class LegendEntryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	MapOverlay overlay;

	/** A square of the entry's colour with its image drawn over it. */
	static class Swatch implements Icon {
		Color color;
		Image image;
		int size;

		Swatch(Color color, Image image, int size) {
			this.color = color;
			this.image = image;
			this.size = size;
		}

		public int getIconWidth() {
			return size;
		}

		public int getIconHeight() {
			return size;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (color != null) {
				g.setColor(color);
				g.fillRect(x, y, size, size);
			}
			if (image != null) {
				g.drawImage(image, x, y, size, size, c);
			}
		}
	}

	public LegendEntryTableModel(MapOverlay overlay) {
		this.overlay = overlay;
	}

	void setMapOverlay(MapOverlay overlay) {
		this.overlay = overlay;
		fireTableDataChanged();
	}

	public int getRowCount() {
		return overlay == null ? 0 : overlay.getLegendEntries().size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return column == 0 ? "Color" : "Description";
	}

	public Class getColumnClass(int column) {
		return column == 0 ? Icon.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		MapOverlay.LegendEntry entry = (MapOverlay.LegendEntry) overlay.getLegendEntries().elementAt(row);
		if (column == 1) {
			return entry.description;
		}
		return new Swatch(entry.color, entry.image < 0 ? null : overlay.getImage(entry.image), 15);
	}

	/** Adds an entry; image is an index into the overlay's images, -1 for none. */
	public void addLegendEntry(String description, Color color, int image) {
		overlay.addLegendEntry(description, color, image);
		fireTableDataChanged();
	}

	public void removeLegendEntry(int row) {
		overlay.removeLegendEntry(row);
		fireTableDataChanged();
	}
}
