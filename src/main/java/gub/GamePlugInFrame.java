package gub;

import javax.swing.JTabbedPane;

/**
 * A frame whose secondary tabs take the plugins of display style 0.
 */
public interface GamePlugInFrame {
	/**
	 * The tabbed pane those plugins are added to.
	 */
	public JTabbedPane getTabsSecondary();
}
