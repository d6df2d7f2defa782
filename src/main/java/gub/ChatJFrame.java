package gub;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JMenuBar;

import pd.pfranz.ui.frame.GenericJFrame;

/**
 * Floating (top-level) window of one chat room or private chat, with its own menu bar.
 */
public class ChatJFrame extends GenericJFrame implements ChatFrame {
	/** The room name; the bounds are saved under it. */
	String title;

	/**
	 * Decides which menus initMenuBar puts on the bar.
	 */
	ChatPanel.Configuration conf;

	/** The chat panel that fills the frame. */
	ChatPanel panel;

	public ChatJFrame(String title, ChatPanel.Configuration conf) {
		super(title);
		this.title = title;
		this.conf = conf;
		// The panel is built before the menu bar, because initMenuBar reads panel.getMenu().
		panel = createChatPanel(conf);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		setResizable(true);
		initMenuBar();
		// Runs after title is set, since the saved bounds are looked up by it.
		restorePosition();
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

		// A subclass can return null from createWindowListener to get no monitor.
		WindowListener listener = createWindowListener();
		if (listener != null)
			addWindowListener(listener);
	}

	public ChatPanel getChatPanel() {
		return panel;
	}

	protected ChatPanel createChatPanel(ChatPanel.Configuration conf) {
		return new ChatPanel(this, conf);
	}

	/**
	 * The bar holds the room's chat menu and, for plain rooms, a Game menu to start a new game.
	 */
	public void initMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		if (!GUBUI.globalMenu())
			menuBar.add(panel.getMenu());
		if (!conf.gameIntfc && !conf.hideNickList && !GUBUI.globalMenu()) {
			menuBar.add(MultiChatJFrame.createGameMenu());
		}
		setJMenuBar(menuBar);
	}

	protected WindowListener createWindowListener() {
		return new ChatFrameMonitor();
	}

	/**
	 * The saved bounds for the title, else three quarters of the screen, centred.
	 */
	public void restorePosition() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int width = screen.width * 3 / 4;
		int height = screen.height * 3 / 4;
		Rectangle rect = new Rectangle(screen.width / 2 - width / 2, screen.height / 2 - height / 2, width, height);
		// A room "lobby" is stored under "rect:lobby" and a null title under "rect:default". On a
		// 1920x1080 screen the fallback is 1440x810 at (240, 135).
		setBounds(GUB.getUserInfoPropRectangle(title == null ? "rect:default" : "rect:" + title, rect));
	}

	public void savePosition() {
		GUB.setUserInfoProp(title == null ? "rect:default" : "rect:" + title, getBounds());
	}

	/** called when the panel wants to close the window */
	public void close(ChatPanel panel) {
		close();
	}

	public void close() {
		GUBUI ui = GUB.getGUB().getUI();
		// Saved before dispose, while getBounds still reports the window's real bounds.
		savePosition();
		if (ui.getCurrentChatFrame() == this)
			ui.setCurrentFrame(null);
		ui.removeFromDesktop(this);
		dispose();
	}

	public boolean isActiveWindow() {
		return isActive();
	}

	protected class ChatFrameMonitor extends WindowAdapter {
		public void windowActivated(WindowEvent e) {
			GUB.getGUB().getUI().setCurrentFrame(ChatJFrame.this);
			if (GUBUI.globalMenu()) {
				JMenuBar menuBar = GUB.getGUB().getUI().getUIMenuBar();
				// With a global menu, the active room's menu goes in at position 2 of the shared
				// bar. windowDeactivated takes it out, so only one room's menu is shown at a time.
				menuBar.add(getChatPanel().getMenu(), 2);
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
			getChatPanel().requestFocusForCommandLine();
		}

		public void windowDeactivated(WindowEvent e) {
			if (GUBUI.globalMenu() && getChatPanel().getMenu() != null) {
				JMenuBar menuBar = GUB.getGUB().getUI().getUIMenuBar();
				menuBar.remove(getChatPanel().getMenu());
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
		}

		/**
		 * Position is saved and the room left only when the panel has a chat buffer.
		 */
		public void windowClosing(WindowEvent e) {
			// DISPOSE_ON_CLOSE disposes the window after this; here only the room and the UI state
			// are cleaned up.
			if (getChatPanel().getChatBuffer() != null) {
				savePosition();
				GUB.getGUB().closeRoom(getChatPanel().getChannelName());
			}
			GUB.getGUB().getUI().setCurrentFrame(null);
			GUB.getGUB().getUI().removeFromDesktop(ChatJFrame.this);
		}
	}
}
