package gub.board;

import javax.swing.JComponent;

import pd.pfranz.ui.tabwin.TabFrame;

/**
 * A named TabFrame that can be used to restore previous
 * window positions.
 */
public class NamedTabFrame extends TabFrame implements RestoreSavePosition
{
	/**
	 * Key for saving and restoring this window's position.
	 */
	String name;
	
	/**
	 * Constructs an NamedTabFrame with the specified name.
	 *
	 * @param stitle is the title to put in the upper left of the window
	 * @param scomp is the JComponent componet that will be diplayed in the window.
	 * @param sname is a unique name for the window. 
	 * used to save and restore the window position.
	 */
	public NamedTabFrame( String stitle, JComponent scomp, String sname )
	{
		super( stitle, scomp );
		
		// Should be unique among windows, since two windows with the same name would share one
		// saved position. The name is stored unchecked.
		name = sname;
	}
	/**
	 * Returns the name used to save and restore the window position.
	 *
	 * @return the name of the window
	 */
	public String getWindowName()
	{
		return name;
	}
}
