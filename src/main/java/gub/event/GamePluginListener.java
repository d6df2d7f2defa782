package gub.event;

/**
 * Receives the GamePluginEvents that a GameController fires for its game plugin.
 */
public interface GamePluginListener {
	/**
	 * Called for each plugin event the controller fires.
	 */
	public void pluginEvent(GamePluginEvent e);
}
