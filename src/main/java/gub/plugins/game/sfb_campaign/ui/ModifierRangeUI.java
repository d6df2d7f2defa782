package gub.plugins.game.sfb_campaign.ui;

import java.io.IOException;

import javax.swing.JComponent;

/**
 * Interface used for modifier ui components that appear as tabs
 *	in the modifier dialogs such as DlgVisibility.
 */
public interface ModifierRangeUI {
	
	/**
	 * Returns the component shown as the tab body.
	 */
	public JComponent getComponent();
	
	/**
	 * Returns the label shown on the tab.
	 */
	public String getTitle();
	
	/**
	 * Implementations may replace the current entries with the file's contents.
	 */
	public void importFile(String filename) throws IOException;
	
	public void exportFile(String filename) throws IOException;
	
	/**
	 * Writes the tab's edits back to the game board.
	 */
	public void save();
}
