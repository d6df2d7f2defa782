package gub.event;

/**
 * Receives the PluginEvents that a GUBPlugin fires to the GameController it is plugged into.
 */
public interface PluginListener {
	/**
	 * Called for each event the plugin fires to its controller.
	 */
	public void pluginEvent(PluginEvent e);
}
