/*
 * Extends ChatFrame with methods to add chat rooms by handle (optionally with a configuration and
 * active flag), set a chat panel and get a tabbed pane.
 */
package gub;

import javax.swing.JTabbedPane;

public interface MultiChatFrame extends ChatFrame {

	public void addChatRoom(String handle);

	public void addChatRoom(String handle, ChatPanel.Configuration config);

	public void addChatRoom(String handle, ChatPanel.Configuration config, boolean active);

	public void setChatPanel(ChatPanel panel);

	public JTabbedPane getTabbedPane(boolean createIfNecessary);

}
