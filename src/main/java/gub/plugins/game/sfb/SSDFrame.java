package gub.plugins.game.sfb;

import gub.GUB;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A window showing the SSD that a piece holds in the named attribute; the constructor shows it.
 */
public class SSDFrame extends JFrame {
	public SSDFrame(GamePiece gp, String attrName, String title) {
		super(title);
		// The attribute must hold an SSD; if it is missing, ssd is null and createUI below fails.
		SSD ssd = (SSD) gp.getAttribute(attrName);
		GamePieceAttributes attribs = gp.getAttributeObject();
		// the SSD comes from the SFB plugin, whose dir holds its image
		String dir = GUB.getGamePluginDir("SFB");
		// Without a known SFB plugin dir, the piece's own plugin dir is used.
		if (dir == null) {
			dir = attribs.getPluginDir();
		}
		JComponent comp = ssd.createUI(attribs.getPluginId(), dir, GUB.loadFilesAsResource());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(comp), BorderLayout.CENTER);
		// Closing disposes only this window, not the application.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		show();
	}
}
