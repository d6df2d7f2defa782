/*
 * Hosts several chat rooms as tabs of one top-level window, each tab with its own menu bar.
 * createChatPanel builds a panel and its menu bar and appends the bar to menus; addChatRoom then
 * appends the matching tab, so element i of menus belongs to tab i. close removes both at the same
 * index to keep that pairing. Selection changes reach stateChanged, which retitles the window,
 * clears any background highlight and installs the selected tab's menu bar. After getTabbedPane
 * hands the pane away, roomTab is null and tab operations return without effect.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.pfranz.ui.frame.GenericJFrame;

public class MultiChatJFrame extends GenericJFrame implements MultiChatFrame,ChangeListener
{
	JTabbedPane roomTab;
	ChatPanel currentPanel;
	String title;
	Vector menus = new Vector();

	public MultiChatJFrame(String title)
	{
		this(title,new JTabbedPane());
	}

	public MultiChatJFrame(String title,JTabbedPane pane)
	{
		this.title=title;

		JPanel btnPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton btn = new JButton("Close Tab");
		btn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closes the selected room through GUB by its channel name; with no tab selected
				// this does nothing.
				if (getChatPanel() != null) GUB.getGUB().closeRoom(getChatPanel().getChannelName());
			}
		});
		btnPanel.add(btn);

		roomTab = pane;
		roomTab.addChangeListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(btnPanel,BorderLayout.NORTH);
		getContentPane().add(roomTab,BorderLayout.CENTER);

		setResizable(true);

		restorePosition();

		setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);

		WindowListener listener = createWindowListener();
		// A subclass whose createWindowListener returns null gets no window listener.
		if (listener != null) addWindowListener(listener);
	}

	public void setChatPanel(ChatPanel panel)
	{
		this.currentPanel=panel;
	}
	
	public JTabbedPane getTabbedPane(boolean disconnect)
	{
		if (disconnect) roomTab.removeChangeListener(this);
		JTabbedPane tmp = roomTab;
		roomTab = null;
		return tmp;
	}


	public void addChatRoom(String roomName)
	{
		addChatRoom(roomName,new ChatPanel.Configuration(true,false,false));
	}

	public void addChatRoom(String roomName, ChatPanel.Configuration config)
	{
		addChatRoom(roomName,config, true);
	}

	public void addChatRoom(String roomName, ChatPanel.Configuration config, boolean toFront)
	{
		if (roomTab == null) return;
		int index = roomTab.getTabCount();
		// createChatPanel runs as the argument before addTab, so the room's menu bar is already in
		// menus if adding the tab fires stateChanged.
		roomTab.addTab(roomName,createChatPanel(config));
		if (toFront)
		{
			roomTab.setSelectedIndex(index);
		}
		else
		{
			// swap colours to highlight a tab opened in the background
			int tmp = roomTab.getForegroundAt(index).getRGB();
			// stateChanged resets these colours from the pane's own once this tab is selected.
			roomTab.setForegroundAt(index,new Color(roomTab.getBackgroundAt(index).getRGB()));
			roomTab.setBackgroundAt(index,new Color(tmp));
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		if (roomTab == null) return;
		// The cache is refilled below from the new selection; with none selected it stays null and
		// the window shows its own title.
		currentPanel = null;
		int index = roomTab.getSelectedIndex();
		if (index < 0) {setTitle(title);return;}
		setTitle(roomTab.getTitleAt(index));
		roomTab.setForegroundAt(index,new Color(roomTab.getForeground().getRGB()));
		roomTab.setBackgroundAt(index,new Color(roomTab.getBackground().getRGB()));
		currentPanel = (ChatPanel)roomTab.getComponentAt(roomTab.getSelectedIndex());
		// Relies on menus being index-aligned with the tabs.
		JMenuBar menuBar = (JMenuBar)menus.elementAt(roomTab.getSelectedIndex());
		setJMenuBar(menuBar);
	}

	public ChatPanel getChatPanel()
	{
		if (currentPanel == null)
		{
			if (roomTab == null) return null;
			if (roomTab.getSelectedIndex() < 0) return null;
			currentPanel = (ChatPanel)roomTab.getComponentAt(roomTab.getSelectedIndex());
		}
		return currentPanel;
	}

	protected ChatPanel createChatPanel(ChatPanel.Configuration conf)
	{
		ChatPanel panel = new ChatPanel(this,conf);
		JMenuBar menuBar = new JMenuBar();
		// The room's own menu goes first in its bar.
		menuBar.add(panel.getMenu(),0);
		// A Game menu is added only for a plain room: not a game interface, nick list shown, and
		// global menu mode off.
		if (!conf.gameIntfc && !conf.hideNickList && !GUBUI.globalMenu())
		{
			menuBar.add(createGameMenu());
		}
		currentPanel = panel;
		// Appended to line up with the tab that addChatRoom appends next.
		menus.addElement(menuBar);
		return panel;
	}

	/** The Game menu of a plain room, also used by the floating ChatJFrame. */
	static JMenu createGameMenu()
	{
		JMenu menu = new JMenu("Game");
		JMenuItem mi = new JMenuItem("Start New Game");
		mi.setToolTipText("Start a new game");
		// Clicks are handled by the UI's GUB menu bar through this action command.
		mi.setActionCommand("ACTION_NEW_GAME");
		mi.addActionListener(GUB.getGUB().getUI().getGUBMenuBar());
		mi.setMnemonic('N');
		menu.setMnemonic('G');
		menu.add(mi);
		return menu;
	}

	protected WindowListener createWindowListener()
	{
		return new ChatFrameMonitor();
	}

	public void requestFocusForCommandLine()
	{
		requestFocus();
		getChatPanel().requestFocusForCommandLine();
	}

	public void restorePosition()
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screen = tk.getScreenSize();

		// The fallback is centred at three quarters of the screen; for example, 1920x1080 gives
		// 1440x810 at x 240 and y 135.
		int width = (screen.width)*3/4;
		int height = (screen.height)*3/4;

		GUB.getGUB().getUI();
		Rectangle rect = new Rectangle(screen.width/2-width/2,screen.height/2-height/2,width,height);

		// A rectangle saved under the title key, or under rect:default for a null title, takes
		// priority over the centred fallback.
		setBounds(GUB.getUserInfoPropRectangle((title==null) ? "rect:default" : "rect:"+title,rect));
	}

	public void savePosition()
	{
		// Uses the same key as restorePosition, so the next window with this title reopens here.
		GUB.setUserInfoProp(title==null?"rect:default":"rect:"+title,getBounds());
	}

	public void close(ChatPanel panel)
	{
		if (roomTab == null) return;
		for (int i=0;i<roomTab.getTabCount();i++)
		{
			if (panel.getChannelName().equals(roomTab.getTitleAt(i)))
			{
				// Removing the menu bar at the same index keeps menus aligned with the remaining
				// tabs.
				menus.removeElementAt(i);
				roomTab.remove(i);
				break;
			}
		}
	}

	protected class ChatFrameMonitor extends WindowAdapter
	{
        public void windowActivated(WindowEvent e)
		{
			GUB.getGUB().getUI().setCurrentFrame(MultiChatJFrame.this);
			// Only in global menu mode is the room's menu put into the UI's shared menu bar, at
			// position 2.
			if (GUBUI.globalMenu())
			{
				JMenuBar menuBar = GUB.getGUB().getUI().getUIMenuBar();
				menuBar.add(getChatPanel().getMenu(),2);
			}
		}

        public void windowDeactivated(WindowEvent e)
		{
			if (GUBUI.globalMenu())
			{
				JMenuBar menuBar = getJMenuBar();
				if (getChatPanel().getMenu() != null)
				{
					menuBar.remove(getChatPanel().getMenu());
					setJMenuBar(menuBar);
				}
			}
		}

        public void windowClosing(WindowEvent e)
		{
			// Only a panel with a chat buffer saves the window position and closes every room by
			// tab title; the window is cleared as current and removed in every case.
			if (getChatPanel().getChatBuffer() != null)
			{
				savePosition();
				if (roomTab != null)
				{
					for (int i=0;i<roomTab.getTabCount();i++) GUB.getGUB().closeRoom(roomTab.getTitleAt(i));
				}
			}
			GUB.getGUB().getUI().setCurrentFrame(null);
			GUB.getGUB().getUI().removeFromDesktop(MultiChatJFrame.this);
		}
	}
}
