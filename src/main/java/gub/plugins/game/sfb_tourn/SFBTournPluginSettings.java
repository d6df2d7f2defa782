package gub.plugins.game.sfb_tourn;

import gub.plugins.game.DefaultGamePluginSettings;

/**
 * The plugin's settings page (the SFBOL-Plugin-Settings-Class of its jar): its library path.
 */
public class SFBTournPluginSettings extends DefaultGamePluginSettings {

	public SFBTournPluginSettings() {
		// Everything but this name comes from DefaultGamePluginSettings.
		super("SFBTourn");
	}
}
