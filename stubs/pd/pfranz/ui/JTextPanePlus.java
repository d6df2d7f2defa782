// Stand-in for the pd.pfranz.ui library's JTextPanePlus, written from its callers in gub.*:
// a JTextPane whose long lines are wrapped or, if asked, left long to scroll sideways.
package pd.pfranz.ui;

import java.awt.Component;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class JTextPanePlus extends JTextPane {
	boolean wrap;

	public JTextPanePlus(StyledDocument doc, boolean wrap) {
		super(doc);
		this.wrap = wrap;
	}

	/** Unwrapped text is as wide as its longest line (but at least as wide as the view). */
	public boolean getScrollableTracksViewportWidth() {
		if (wrap)
			return super.getScrollableTracksViewportWidth();
		Component parent = getParent();
		return parent == null || getUI().getPreferredSize(this).width <= parent.getSize().width;
	}
}
