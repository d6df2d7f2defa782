package gub;

import java.awt.Container;
import java.awt.Frame;

/**
 * A window that holds a chat panel: a chat room, a private chat, a game room or a game control
 * window. Implemented by internal frames and by floating frames.
 */
public interface ChatFrame {
	/**
	 * The chat panel this window holds.
	 */
	public ChatPanel getChatPanel();

	/** called when the panel wants to close the window */
	public void close(ChatPanel panel);

	/**
	 * Closes the window without naming a panel; ChatJFrame saves its bounds and leaves the desktop
	 * first.
	 */
	public void close();

	/** The frame to use as the owner of dialogs. */
	public Frame getFrame();

	/** The window itself, to use as the parent of option panes. */
	public Container getContainer();

	public void setTitle(String title);

	public boolean isActiveWindow();

	public void show();

	public void moveToFront();

	public void dispose();
}
