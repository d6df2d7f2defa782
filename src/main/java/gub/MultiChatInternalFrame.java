/*
 * Hosts several chat rooms as tabs of one internal frame on the application desktop, with a button
 * that closes the selected room. Tabs are added through addChatRoom, which builds each ChatPanel
 * via createChatPanel. Selection changes then reach stateChanged, which retitles the frame and
 * moves the selected panel's menu into the shared application menu bar at position 2. currentPanel
 * caches the selected panel: stateChanged resets it on each selection change and getChatPanel
 * refills it lazily. Once getTabbedPane has handed the pane away, roomTab is null and the methods
 * that touch tabs return without effect.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import pd.pfranz.ui.frame.GenericInternalFrame;

public class MultiChatInternalFrame extends GenericInternalFrame implements MultiChatFrame, ChangeListener
{
	JTabbedPane roomTab;
	ChatPanel currentPanel;
	String title;
	Vector menus = new Vector();

	public MultiChatInternalFrame(String title)
	{
		this(title,new JTabbedPane());
	}

	public MultiChatInternalFrame(String title,JTabbedPane pane)
	{
		this.title=title;

		JPanel btnPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton btn = new JButton("Close Tab");
		btn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closes the selected tab's room through GUB by its channel name; with no tab
				// selected the button does nothing.
				if (getChatPanel() != null) GUB.getGUB().closeRoom(getChatPanel().getChannelName());
			}
		});
		btnPanel.add(btn);


		roomTab = pane;
		roomTab.addChangeListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(btnPanel,BorderLayout.NORTH);
		getContentPane().add(roomTab,BorderLayout.CENTER);

		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		// The user cannot close the frame itself, only its rooms through the button above.
		setClosable(false);

		restorePosition();

		setDefaultCloseOperation(javax.swing.JInternalFrame.HIDE_ON_CLOSE);

		InternalFrameListener listener = createInternalFrameListener();
		// The listener comes from an overridable factory; a subclass that returns null gets no
		// frame listener, and so no menu or position handling on activation and closing.
		if (listener != null) addInternalFrameListener(listener);
	}

	public JTabbedPane getTabbedPane(boolean disconnect)
	{
		// Clearing roomTab afterwards makes addChatRoom, stateChanged and close return at once,
		// while getChatPanel still returns any panel already cached.
		if (disconnect) roomTab.removeChangeListener(this);
		JTabbedPane tmp = roomTab;
		roomTab = null;
		return tmp;
	}


	public void setChatPanel(ChatPanel panel)
	{
		this.currentPanel=panel;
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
		// The new tab is appended, so its index equals the tab count before adding.
		int index = roomTab.getTabCount();
		roomTab.addTab(roomName,createChatPanel(config));
		if (toFront)
		{
			roomTab.setSelectedIndex(index);
		}
		else
		{
			// swap colours to highlight a tab opened in the background
			int tmp = roomTab.getForegroundAt(index).getRGB();
			roomTab.setForegroundAt(index,new Color(roomTab.getBackgroundAt(index).getRGB()));
			roomTab.setBackgroundAt(index,new Color(tmp));
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		if (roomTab == null) return;
		JMenuBar menuBar = GUB.getGUB().getUI().getJMenuBar();
		// Drops the previous panel's menu before the cache is cleared, so only the selected room's
		// menu stays in the bar.
		if (currentPanel!=null) menuBar.remove(currentPanel.getMenu());
		currentPanel = null;
		int index = roomTab.getSelectedIndex();
		// With no tab selected, the frame falls back to its own title and the bar is reinstalled
		// without a room menu.
		if (index < 0) {setTitle(title);GUB.getGUB().getUI().setJMenuBar(menuBar);return;}
		setTitle(roomTab.getTitleAt(index));
		// Resets the tab's colours from the pane's, undoing the swapped highlight given to a tab
		// opened in the background.
		roomTab.setForegroundAt(index,new Color(roomTab.getForeground().getRGB()));
		roomTab.setBackgroundAt(index,new Color(roomTab.getBackground().getRGB()));
		currentPanel = (ChatPanel)roomTab.getComponentAt(roomTab.getSelectedIndex());
		menuBar.add(currentPanel.getMenu(),2);
		GUB.getGUB().getUI().setJMenuBar(menuBar);
	}

	public ChatPanel getChatPanel()
	{
		// The cache is filled lazily from the selected tab because stateChanged clears it; the
		// result is null when there is no pane or no selection.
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
		JMenuBar menuBar = GUB.getGUB().getUI().getJMenuBar();
		// The new panel becomes current before addTab runs, so the previous panel's menu is taken
		// out of the bar here.
		if (currentPanel!=null) menuBar.remove(currentPanel.getMenu());
		currentPanel = panel;
		return panel;
	}

	protected InternalFrameListener createInternalFrameListener()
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
		GUBUI ui = GUB.getGUB().getUI();
		// The fallback is 80% of the main window's size at the frame's current location; for
		// example, a 1000x800 window gives 800x640.
		Rectangle rect = new Rectangle(getLocation().x,getLocation().y,(ui.getBounds().width)*8/10,(ui.getBounds().height)*8/10);
		// default room without a saved position fills the desktop below the launcher
		if (GUB.getDefaultRoom().equals(title))
		{
			if (GUB.getUserInfoPropRectangle("rect:"+title,null) == null)
			{
				// The default room without a saved rectangle spans the desktop width, starting 2
				// pixels under the launcher's bottom edge. With the launcher at y 0 and 48 high
				// and a desktop 700 high, this gives y 50 and height 654.
				int bottom = ui.getLauncher().getBounds().height+ui.getLauncher().getBounds().y;
				rect = new Rectangle(0,bottom+2,ui.getDesktop().getBounds().width,ui.getDesktop().getBounds().height+2-bottom);
			}
		}
		// A rectangle saved under the title key, or under rect:default when title is null, wins
		// over the computed fallback.
		setBounds(GUB.getUserInfoPropRectangle((title==null) ? "rect:default" : "rect:"+title,rect));
	}

	public void savePosition()
	{
		// Uses the same key as restorePosition, so the next frame with this title reopens here.
		GUB.setUserInfoProp(title==null?"rect:default":"rect:"+title,getBounds());
	}

	public void close(ChatPanel panel)
	{
		if (roomTab == null) return;
		for (int i=0;i<roomTab.getTabCount();i++)
		{
			// Tabs are matched by title against the panel's channel name, and only the first match
			// is removed.
			if (panel.getChannelName().equals(roomTab.getTitleAt(i)))
			{
				roomTab.remove(i);
				break;
			}
		}
	}

	protected class ChatFrameMonitor extends InternalFrameAdapter
	{
        public void internalFrameActivated(InternalFrameEvent e)
		{
			// Registers this frame as current and puts the selected room's menu into the UI's menu
			// bar at position 2.
			GUB.getGUB().getUI().setCurrentFrame(MultiChatInternalFrame.this);
			JMenuBar menuBar = GUB.getGUB().getUI().getUIMenuBar();
			if (getChatPanel() != null) menuBar.add(getChatPanel().getMenu(),2);
			GUB.getGUB().getUI().setJMenuBar(menuBar);
		}

        public void internalFrameDeactivated(InternalFrameEvent e)
		{
			JMenuBar menuBar = GUB.getGUB().getUI().getJMenuBar();
			if (getChatPanel() != null && getChatPanel().getMenu() != null)
			{
				menuBar.remove(getChatPanel().getMenu());
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
		}

        public void internalFrameClosing(InternalFrameEvent e)
		{
			// Only a panel with a chat buffer saves the position and closes every room by tab
			// title; the frame is cleared as current and removed from the desktop in every case.
			if (getChatPanel().getChatBuffer() != null)
			{
				savePosition();
				if (roomTab != null)
				{
					for (int i=0;i<roomTab.getTabCount();i++) GUB.getGUB().closeRoom(roomTab.getTitleAt(i));
				}
			}
			GUB.getGUB().getUI().setCurrentFrame(null);
			GUB.getGUB().getUI().removeFromDesktop(MultiChatInternalFrame.this);
		}
	}
}
