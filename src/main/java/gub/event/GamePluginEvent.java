package gub.event;

import gub.plugins.game.GamePlugin;

/**
 * Add GamePlugin events to the idea of a base object the ID being the
 * identifier for the GamePlugin
 */

public class GamePluginEvent
  extends BaseGUBEvent
{
  static final long serialVersionUID = -3954927871921353097L;

  /**
   * Construct an event that identifies the actions that happen on
   * a game plugin.  The constructor needs the plugin to retrieve
   * its id.
   */
  public GamePluginEvent (GamePlugin plugin, String type, Object oldval, Object newval)
  {
    // With a null plugin the event id stays null.
    super (null, type, oldval, newval);
    // The plugin id is used as the event id.
    if (plugin != null) setId (plugin.getPluginId ());
  }

  /**
   * Construct an event that does not have a specific value.
   */
  public GamePluginEvent (GamePlugin plugin, String type)
  {
    this (plugin, type, null, null);
  }
}
