package gub.plugins;

import gub.GameController;
import gub.event.PluginListener;

import java.awt.Component;

/**
 * A tab plugin that a game controller loads by class name (a "MsgPluginRequestPlugin" event)
 * and hands to its GameUI. Implementations need a public no-argument constructor.
 */
public interface GUBPlugin {
	public String getName();

	public String getTabName();

	/**
	 * Lets the host change the tab title that getTabName returns.
	 */
	public void setTabName(String name);

	/** A JComponent to put in a tab, a Window to show, or a GameFrame. */
	public Component getUserInterface();

	/** 0: a tab of the plugin frame's secondary tabs; 1: a tab of the current game's main tabs. */
	public int getDisplayStyle();

	public void addPluginListener(PluginListener listener);

	public void removePluginListener(PluginListener listener);

	/**
	 * Pairs with unplug; listeners added through addPluginListener are kept until removed.
	 */
	public void plugin(GameController gc);

	public void unplug();
}
