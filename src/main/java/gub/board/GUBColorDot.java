package gub.board;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;

/**
 * A round marker on the board, such as the red dot where new pieces are added or the ends of a
 * line-of-sight string. A draggable dot follows the mouse and snaps to the centre of the hex it is
 * dropped on.
 */
public class GUBColorDot extends JComponent {
	Color color;
	/**
	 * Press point in the dot's own coordinates. It is null when no left-button drag is under way,
	 * so drag and release events are ignored.
	 */
	Point anchor;

	public GUBColorDot(Color color, int size, boolean draggable) {
		this.color = color;
		setSize(size, size);
		setOpaque(false);
		if (draggable) {
			DragHandler handler = new DragHandler();
			addMouseListener(handler);
			addMouseMotionListener(handler);
		}
	}

	/**
	 * Resizes the dot around its centre.
	 */
	public void setDotSize(int size) {
		// The centre is taken before resizing so the dot grows or shrinks in place. For example, a
		// 10-pixel dot at 100,100 resized to 20 moves to 95,95.
		int x = getX() + getWidth() / 2;
		int y = getY() + getHeight() / 2;
		setBounds(x - size / 2, y - size / 2, size, size);
		repaint();
	}

	/**
	 * Centres the dot on the hex under its centre. Does nothing until the dot is on a board.
	 */
	public void snapToBoardLocation() {
		if (!(getParent() instanceof BaseGameBoard)) return;
		BaseGameBoard board = (BaseGameBoard) getParent();
		// Looks up the hex under the dot's centre, not under its top-left corner.
		BoardLocation loc = board.calcBoardLocation(getX() + getWidth() / 2, getY() + getHeight() / 2);
		if (loc == null) return;
		Point center = board.getCenterOfBoardLocation(loc);
		setLocation(center.x - getWidth() / 2, center.y - getHeight() / 2);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(color);
		// One pixel less than the size keeps the right and bottom edges of the oval inside the
		// component.
		g.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(color.darker());
		g.drawOval(0, 0, getWidth() - 1, getHeight() - 1);
	}

	/**
	 * The part of the parent to repaint when the dot moves.
	 */
	protected Rectangle getPaintArea() {
		return getBounds();
	}

	protected void dragStarted() {
	}

	protected void dragEnded() {
	}

	/**
	 * Repaints the area the dot covered before a move together with the area it covers now.
	 */
	void repaintParent(Rectangle before) {
		if (getParent() == null) return;
		Rectangle area = before.union(getPaintArea());
		getParent().repaint(area.x, area.y, area.width, area.height);
	}

	class DragHandler extends MouseAdapter implements MouseMotionListener {
		public void mousePressed(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e)) return;
			anchor = e.getPoint();
			dragStarted();
		}

		public void mouseDragged(MouseEvent e) {
			if (anchor == null) return;
			// Taken before moving, so the old place is repainted as well.
			Rectangle area = getPaintArea();
			// The event is relative to the dot before it moves, so its offset from the press point
			// is how far to shift.
			setLocation(getX() + e.getX() - anchor.x, getY() + e.getY() - anchor.y);
			repaintParent(area);
		}

		public void mouseReleased(MouseEvent e) {
			if (anchor == null) return;
			// Cleared first, so a later release with no new left press does nothing.
			anchor = null;
			// Area before snapping, so both the dropped and the snapped place are repainted.
			Rectangle area = getPaintArea();
			snapToBoardLocation();
			dragEnded();
			repaintParent(area);
		}

		public void mouseMoved(MouseEvent e) {
		}
	}
}
