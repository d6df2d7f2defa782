// Stand-in for the pd.pfranz.util library's RotateUtil, written from its callers in gub.*:
// numbered rotation of log and backup files (base.1 is the newest, base.<max> the oldest).
package pd.pfranz.util;

import java.io.File;

public class RotateUtil {
	/** Moves path into the rotation: path.1 becomes path.2 and so on, then path becomes path.1. */
	public static void rotateLogs(String path, int max) {
		pushRotateLogs(path, max, null);
	}

	/**
	 * For each file of push (or base itself when push is null) that exists, shifts base.1 ..
	 * base.(max-1) up by one, dropping base.<max>, and moves the file to base.1.
	 */
	public static void pushRotateLogs(String base, int max, String[] push) {
		if (push == null) {
			push = new String[] { base };
		}
		for (int p = 0; p < push.length; p++) {
			File file = new File(push[p]);
			if (!file.exists()) {
				continue;
			}
			new File(base + "." + max).delete();
			for (int i = max - 1; i >= 1; i--) {
				File from = new File(base + "." + i);
				if (from.exists()) {
					from.renameTo(new File(base + "." + (i + 1)));
				}
			}
			file.renameTo(new File(base + ".1"));
		}
	}
}
