// Stand-in for the pd.pfranz.map library's ColorMapComponent, written from its callers in gub.*.
package pd.pfranz.map;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/** Shows a whole map with its overlay, at the map's own pixel size. */
public class ColorMapComponent extends JComponent {
	private static final long serialVersionUID = 1L;

	Map map;

	public ColorMapComponent(Map map) {
		this.map = map;
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		Point size = map.getBoardSize();
		return new Dimension(size.x, size.y);
	}

	protected void paintComponent(Graphics g) {
		Rectangle area = new Rectangle(0, 0, getWidth(), getHeight());
		g.setColor(getBackground());
		g.fillRect(area.x, area.y, area.width, area.height);
		map.draw(g, area, this);
	}
}
