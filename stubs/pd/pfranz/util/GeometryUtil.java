// Stand-in for the pd.pfranz.util library's GeometryUtil, written from its callers in gub.*.
package pd.pfranz.util;

import java.awt.Point;

/**
 * Angles are degrees, 0 pointing right. With adjustForWindow false they are screen angles: y grows
 * downward, so 90 points down and 270 up. With true, y is taken to grow upward (90 points up).
 */
public class GeometryUtil {
	public static Point getNewPoint(Point from, double angle, double distance, boolean adjustForWindow) {
		double rad = Math.toRadians(angle);
		double dy = distance * Math.sin(rad);
		if (adjustForWindow) {
			dy = -dy;
		}
		return new Point((int) Math.round(from.x + distance * Math.cos(rad)), (int) Math.round(from.y + dy));
	}

	/** The angle from one point to another, 0 up to (not including) 360. */
	public static double getAngle(Point from, Point to, boolean adjustForWindow) {
		double dy = to.y - from.y;
		if (adjustForWindow) {
			dy = -dy;
		}
		double angle = Math.toDegrees(Math.atan2(dy, to.x - from.x));
		return angle < 0 ? angle + 360.0 : angle;
	}

	public static double toRadians(int degrees) {
		return Math.toRadians(degrees);
	}
}
