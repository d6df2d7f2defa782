// Stand-in for the com.cim dialog-editor library's DialogResource, written from its callers in
// gub.*: finds a named component in a panel built by pd.foam.FoamLoader.
package com.cim.dlgedit.loader;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

public class DialogResource {
	/** The component whose name is name, searched through all nested containers; null if none. */
	public static Component getComponentByName(JPanel panel, String name) {
		return find(panel, name);
	}

	static Component find(Container parent, String name) {
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getName())) {
				return children[i];
			}
			if (children[i] instanceof Container) {
				Component found = find((Container)children[i], name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
