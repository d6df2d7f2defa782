// Stand-in for the com.cim Swing utilities' DlgKeyHandler, written from its callers in gub.*.
package com.cim.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class DlgKeyHandler {
	/** Enter anywhere in the dialog clicks ok, Escape clicks cancel. */
	public static void addDefaultKeysHandler(JDialog dlg, JButton ok, JButton cancel) {
		bind(dlg.getRootPane(), KeyEvent.VK_ENTER, ok);
		bind(dlg.getRootPane(), KeyEvent.VK_ESCAPE, cancel);
	}

	static void bind(JRootPane root, int key, final JButton button) {
		String id = "DlgKeyHandler" + key;
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0), id);
		root.getActionMap().put(id, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				button.doClick();
			}
		});
	}
}
