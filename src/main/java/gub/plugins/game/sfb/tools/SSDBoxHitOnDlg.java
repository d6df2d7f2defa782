/*
 * Lets the user pick, from SSD's table of hit types, those that apply, in a modal dialog. The
 * constructor preselects the given types and blocks until OK or Cancel disposes the dialog. The
 * caller checks wasCancelled() and only then reads getHitTypes().
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Chooses the DAC hit types that may destroy a box; a modal dialog shown by the constructor. With
 * readOnly the choice is only shown.
 */
public class SSDBoxHitOnDlg extends JDialog implements ActionListener {
	/**
	 * List row j shows hitTypes[j], so selected indices map straight back to hit type numbers.
	 */
	int[] hitTypes = SSD.getHitTypeNumbers();
	JList list;
	boolean wasCancelled = true;

	public SSDBoxHitOnDlg(Dialog parent, int[] hitOn, boolean readOnly) {
		super(parent, "Hit On", true);
		String[] names = new String[hitTypes.length];
		for (int i = 0; i < hitTypes.length; i++) {
			names[i] = hitTypes[i] + " - " + SSD.getHitTypeName(hitTypes[i]);
		}
		list = new JList(names);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Values in hitOn that are not in the table select nothing and are dropped from the
		// result. A null hitOn starts with nothing selected.
		for (int i = 0; hitOn != null && i < hitOn.length; i++) {
			for (int j = 0; j < hitTypes.length; j++) {
				if (hitTypes[j] == hitOn[i]) {
					list.addSelectionInterval(j, j);
				}
			}
		}
		// A disabled list still shows the preselection, so in readOnly mode OK returns the types
		// passed in.
		list.setEnabled(!readOnly);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		show();
	}

	public void actionPerformed(ActionEvent e) {
		// Only the action command "OK" accepts; any other command, including Cancel, leaves
		// wasCancelled true.
		wasCancelled = !"OK".equals(e.getActionCommand());
		dispose();
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

	/**
	 * The chosen hit types, in table order.
	 */
	public int[] getHitTypes() {
		int[] indices = list.getSelectedIndices();
		int[] hits = new int[indices.length];
		for (int i = 0; i < indices.length; i++) {
			hits[i] = hitTypes[indices[i]];
		}
		return hits;
	}
}
