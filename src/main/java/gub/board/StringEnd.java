package gub.board;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * One draggable end of a line-of-sight string. The board draws the line between the two ends of
 * the StringEndPair; a double click on either end takes the string off the board.
 */
public class StringEnd extends GUBColorDot {
	StringEndPair pair;
	StringEnd partner;

	StringEnd(StringEndPair pair, Color color, int size) {
		super(color, size, true);
		this.pair = pair;
		setToolTipText("Drag to move the string end; double click to remove the string.");
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Container parent = getParent();
				// Needs at least a double click and a parent; only this end is taken out of the
				// parent.
				if (e.getClickCount() > 1 && parent != null) {
					parent.remove(StringEnd.this);
				}
			}
		});
	}

	public StringEnd getPartner() {
		return partner;
	}

	/**
	 * The line reaches the partner, so the area covers both ends and the line's width.
	 */
	protected Rectangle getPaintArea() {
		// partner is set by StringEndPair right after construction. A dot size of 12 gives a
		// string width of 4, so the area grows by 4 on every side.
		Rectangle area = getBounds().union(partner.getBounds());
		area.grow(pair.getStringWidth(), pair.getStringWidth());
		return area;
	}

	protected void dragStarted() {
		// The board draws the line in XOR mode until dragEnded clears the flag.
		pair.xor = true;
	}

	protected void dragEnded() {
		pair.xor = false;
	}
}
