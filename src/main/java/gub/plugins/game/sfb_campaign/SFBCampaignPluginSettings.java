package gub.plugins.game.sfb_campaign;

import gub.plugins.game.DefaultGamePluginSettings;

/**
 * The plugin's settings page (the SFBOL-Plugin-Settings-Class of its jar): its library path.
 */
public class SFBCampaignPluginSettings extends DefaultGamePluginSettings {

	public SFBCampaignPluginSettings() {
		super("SFBCampaign");
	}
}
