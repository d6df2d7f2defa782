package gub;

import gub.plugins.GUBPlugin;

/**
 * The user interface that a game controller hands its tab plugins to.
 */
public interface GameUI {
	/**
	 * Adds a plugin's tab; unplug takes it away again.
	 */
	public void plugin(GUBPlugin gp);

	public void unplug(GUBPlugin gp);
}
