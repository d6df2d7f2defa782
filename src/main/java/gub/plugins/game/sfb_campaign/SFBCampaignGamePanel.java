/*
 * Campaign game panel whose board controller is a SFBCampaignGameBoardController, built with no
 * message listener and the application's properties.
 */
package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;

public class SFBCampaignGamePanel extends GamePanel
{
    public SFBCampaignGamePanel(ChatFrame container, GamePanel.Configuration conf)
	{
	super(container, conf);
	}

    public void initGameBoardController(GamePlugin plugin)
	{
	controller = new SFBCampaignGameBoardController(null, GUB.getGUB().getProperties(), plugin);
	}
    }
