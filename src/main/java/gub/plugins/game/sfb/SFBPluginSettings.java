package gub.plugins.game.sfb;

import gub.plugins.game.DefaultGamePluginSettings;

/**
 * The plugin's settings page (the SFBOL-Plugin-Settings-Class of its jar): its library path.
 */
public class SFBPluginSettings extends DefaultGamePluginSettings {

	/**
	 * The jar names this class as its settings page, so it keeps a public no-argument constructor.
	 */
	public SFBPluginSettings() {
		super("SFB");
	}
}
