// Stand-in for the pd.sgbeal.ui library's ColorChoiceBox, written from its callers in gub.*:
// a combo box of the standard AWT colours, each shown with a swatch, and with its name when
// showNames is true.
package pd.sgbeal.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class ColorChoiceBox extends JComboBox {
	static final String[] NAMES = { "Black", "Blue", "Cyan", "Dark Gray", "Gray", "Green", "Light Gray",
		"Magenta", "Orange", "Pink", "Red", "White", "Yellow" };
	static final Color[] COLORS = { Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green,
		Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.white, Color.yellow };

	public ColorChoiceBox(final boolean showNames) {
		super(NAMES);
		setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
				JLabel label = (JLabel)super.getListCellRendererComponent(list, showNames ? value : " ", index, selected, focus);
				int i = Math.max(0, Arrays.asList(NAMES).indexOf(value));
				label.setIcon(new Swatch(COLORS[i]));
				return label;
			}
		});
	}

	public Color getSelectedColor() {
		int i = getSelectedIndex();
		return i < 0 ? null : COLORS[i];
	}

	static class Swatch implements Icon {
		Color color;

		Swatch(Color color) {
			this.color = color;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(color);
			g.fillRect(x, y, 24, 12);
			g.setColor(Color.black);
			g.drawRect(x, y, 23, 11);
		}

		public int getIconWidth() {
			return 24;
		}

		public int getIconHeight() {
			return 12;
		}
	}
}
