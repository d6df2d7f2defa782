// Stand-in for the pd.pfranz.ui library's JImagePanel, written from its callers in gub.*:
// a JPanel that paints an image behind its children.
package pd.pfranz.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class JImagePanel extends JPanel {
	/** Styles: the image at its own size in the top left corner, centred, or scaled to fit. */
	static final int TOP_LEFT = 0, CENTERED = 1, SCALED = 2;

	Image image;
	int style = TOP_LEFT;

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	public void setStyle(int style) {
		this.style = style;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null)
			return;
		int w = image.getWidth(this), h = image.getHeight(this);
		if (w <= 0 || h <= 0)
			return;
		if (style == SCALED) {
			double scale = Math.min(getWidth() / (double) w, getHeight() / (double) h);
			w = (int) (w * scale);
			h = (int) (h * scale);
		}
		int x = style == TOP_LEFT ? 0 : (getWidth() - w) / 2;
		int y = style == TOP_LEFT ? 0 : (getHeight() - h) / 2;
		g.drawImage(image, x, y, w, h, this);
	}
}
