// Stand-in for the com.cim Swing beans' GroupBox, written from its callers in gub.*: a panel
// framed by a titled border, made by pd.foam.FoamLoader for <GroupBox> elements.
package com.cim.util.swing.beans;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class GroupBox extends JPanel {
	public void setTitle(String title) {
		setBorder(new TitledBorder(title));
	}
}
