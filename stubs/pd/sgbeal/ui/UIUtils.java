// Stand-in for the pd.sgbeal.ui library's UIUtils, written from its callers in gub.*.
package pd.sgbeal.ui;

import java.awt.Window;

public class UIUtils {
	/** Centres a dialog over its owner, or on the screen when the owner is not showing. */
	public static void centerDialog(Window dlg) {
		Window owner = dlg.getOwner();
		dlg.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
	}

	/** Centres a window on the screen. */
	public static void centerFrame(Window frame) {
		frame.setLocationRelativeTo(null);
	}
}
