package gub.event;

/**
 * Events of a GUBPlugin, the ID being the identifier for the plugin.
 * The type names the request, e.g. "MsgPluginRequestPlugin" with the
 * tab name as old value and the plugin class name as new value.
 */
public class PluginEvent extends BaseGUBEvent {
	/**
	 * Fixed, so serialized events still match this class after it changes.
	 */
	static final long serialVersionUID = 4862090716316407316L;

	public PluginEvent(String id, String type, Object oldval, Object newval) {
		super(id, type, oldval, newval);
	}
}
