// Stand-in for the pd.sgbeal.ui library's ImageFilePreviewer, written from its callers in gub.*:
// a file chooser accessory that shows a thumbnail of the selected image file.
package pd.sgbeal.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class ImageFilePreviewer extends JComponent implements PropertyChangeListener {
	static final int SIZE = 100;
	Image thumbnail;

	public ImageFilePreviewer(JFileChooser chooser) {
		setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
		chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		File file = (File)e.getNewValue();
		thumbnail = null;
		if (file != null && file.isFile()) {
			ImageIcon icon = new ImageIcon(file.getPath());
			int w = icon.getIconWidth();
			int h = icon.getIconHeight();
			if (w > 0 && h > 0) {
				double scale = Math.min(1.0, Math.min((double)SIZE / w, (double)SIZE / h));
				thumbnail = icon.getImage().getScaledInstance((int)Math.max(1, w * scale), (int)Math.max(1, h * scale), Image.SCALE_DEFAULT);
				new ImageIcon(thumbnail); // waits until the scaled image is loaded
			}
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		if (thumbnail != null) {
			int x = (getWidth() - thumbnail.getWidth(null)) / 2;
			int y = (getHeight() - thumbnail.getHeight(null)) / 2;
			g.drawImage(thumbnail, x, y, this);
		}
	}
}
