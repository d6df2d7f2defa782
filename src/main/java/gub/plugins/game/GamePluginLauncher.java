/*
 * Login, room joining and the room view are driven from two sides: button actions arrive through
 * actionPerformed on the event thread, and GUB's IRC chain calls login, addChannel,
 * endOfChannelList and logout from the network thread. addChannel gathers room names into listing
 * under its lock. endOfChannelList hands a snapshot of it to the event thread as rooms, where
 * updateRooms rebuilds both views. updateState keeps the status text and buttons in step with
 * GUB's mode after every mode change. endSession counts the logouts it starts so that the matching
 * logout callback is skipped instead of resetting the state again.
 */
package gub.plugins.game;

import gub.GUB;
import gub.GUBUI;
import gub.GameFrame;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The main panel of the client: logs in (online on a configured server, online with a demo
 * account, offline or PBEM), lists the rooms of the chat server as a tree and as a table, joins
 * rooms and creates game rooms.
 */
public class GamePluginLauncher extends JInternalFrame implements ActionListener, GUB.GUBIrcChainListener {
	static final String TITLE = "Game Launcher";
	/**
	 * The saved bounds live under the user info key "rect:Game Launcher".
	 */
	static final String POSITION_KEY = "rect:" + TITLE;
	/**
	 * Tree label mapped in predefinedRooms to the configured default room, so getSelectedRoom can
	 * turn the label back into a channel name.
	 */
	static final String DEFAULT_ROOM_LABEL = "Default Room";
	static final String CHAT_ROOMS_LABEL = "Chat Rooms";

	/**
	 * Each button carries one of these commands, and actionPerformed compares them with equals.
	 */
	static final String ACTION_LOGIN = "ACTION_LOGIN";
	static final String ACTION_LOGOUT = "ACTION_LOGOUT";
	static final String ACTION_JOIN = "ACTION_JOIN";
	static final String ACTION_NEW_GAME = "ACTION_NEW_GAME";
	static final String ACTION_REFRESH = "ACTION_REFRESH";

	boolean defaultSize;
	JLabel status = new JLabel();
	JButton btnLogin, btnLogout, btnJoin, btnNewGame, btnRefresh;
	JTabbedPane tabs = new JTabbedPane();
	/**
	 * Label to channel name. The tree holds this same Hashtable, so updateRooms clears and refills
	 * it in place rather than replacing it.
	 */
	Hashtable predefinedRooms = new Hashtable();
	GameChatTree tree = new GameChatTree(new Hashtable());
	GameChatTableModel tableModel = new GameChatTableModel();
	JTable table = new JTable(tableModel);

	/** Rooms of the listing in progress, and of the last complete one. */
	Vector listing = new Vector();
	/**
	 * Replaced only on the event thread; listing is filled from the network thread and guarded by
	 * synchronizing on itself.
	 */
	Vector rooms = new Vector();
	/**
	 * Logouts this panel started whose logout callback has not arrived yet.
	 */
	int ownLogouts;

	public GamePluginLauncher() {
		// Resizable, not closable, maximizable and iconifiable.
		super(TITLE, true, false, true, true);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		btnLogin = addButton(buttons, "Login...", ACTION_LOGIN);
		btnLogout = addButton(buttons, "Logout", ACTION_LOGOUT);
		btnJoin = addButton(buttons, "Join Room...", ACTION_JOIN);
		btnNewGame = addButton(buttons, "New Game...", ACTION_NEW_GAME);
		btnRefresh = addButton(buttons, "Refresh Rooms", ACTION_REFRESH);
		buttons.add(status);

		tree.setPrefinedChatRooms(predefinedRooms);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// One listener serves both views; a double click joins whatever getSelectedRoom reports
		// for the visible tab.
		MouseAdapter joinOnDoubleClick = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					joinSelectedRoom();
			}
		};
		tree.addMouseListener(joinOnDoubleClick);
		table.addMouseListener(joinOnDoubleClick);
		tabs.addTab("Rooms", new JScrollPane(tree));
		tabs.addTab("Table", new JScrollPane(table));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);

		// Without saved bounds the frame starts at 640x220 at the origin and defaultSize is set.
		Rectangle rect = GUB.getUserInfoPropRectangle(POSITION_KEY, null);
		defaultSize = (rect == null);
		setBounds(rect == null ? new Rectangle(0, 0, 640, 220) : rect);

		GUB.getGUB().addIrcChainListener(this);
		// rooms is still empty here, so the tree shows only the default room label, the chat rooms
		// node and one node per game plugin.
		updateRooms();
		updateState();
	}

	protected JButton addButton(JPanel panel, String text, String action) {
		JButton btn = Util.makeButton(text, action, this);
		panel.add(btn);
		return btn;
	}

	/** True when no bounds were saved, so the main window may size it. */
	public boolean isDefaultSize() {
		return defaultSize;
	}

	public void savePosition() {
		GUB.setUserInfoProp(POSITION_KEY, getBounds());
	}

	public void selectTableTab() {
		tabs.setSelectedIndex(1);
	}

	public boolean isLoggedIn() {
		return GUB.getMode() != GUB.MODE_NOT_LOGGED;
	}

	/** Game rooms synchronize their pieces with the others when they are entered online. */
	public boolean syncAtEnterRoom() {
		return !GUB.getGUB().isWorkOffline();
	}

	/** The users in the listed rooms, without mode prefixes and without ourselves. */
	public Vector getCurrentUsers() {
		// Nicks are canonicalized before the duplicate check, so a user present in two rooms, or
		// under two mode prefixes, is counted once; rooms with no user array are skipped.
		Vector users = new Vector();
		for (int i = 0; i < rooms.size(); i++) {
			String[] nicks = GUB.getGUB().getUsersInRoom((String)rooms.elementAt(i));
			for (int j = 0; nicks != null && j < nicks.length; j++) {
				String nick = GUB.getGUB().canonicalizeUserName(nicks[j]);
				if (!users.contains(nick) && !nick.equals(GUB.getGUB().getUserName()))
					users.addElement(nick);
			}
		}
		return users;
	}

	/**
	 * Asks for the account and mode and logs in. Called at start while the main window is still
	 * being built, so it waits on the event thread until the window is known to GUB.
	 */
	public void showLogin() {
		// Each retry is a separate event, so the event thread keeps running and can finish
		// building the window before the next try.
		if (GUB.getGUB().getUI() == null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showLogin();
				}
			});
			return;
		}
		LoginDialog dlg = new LoginDialog(GUB.getGUB().getUI());
		if (dlg.wasCancelled())
			return;
		// A running session ends first; if it was online, endSession's counter makes the coming
		// logout callback a no-op.
		if (isLoggedIn())
			endSession();

		GUB gub = GUB.getGUB();
		int mode;
		boolean ok;
		if (dlg.offlineMode()) {
			mode = GUB.MODE_OFFLINE;
			ok = true;
		} else if (dlg.pbemMode()) {
			mode = GUB.MODE_PBEM;
			// An IllegalStateException from the PBEM login is treated as a failed login.
			try {
				ok = gub.pbemLogin(dlg.getUserName(), dlg.getPassword(), dlg.getRealName(), dlg.demoMode());
			} catch (IllegalStateException e) {
				ok = false;
			}
		} else {
			mode = GUB.MODE_ONLINE;
			ok = gub.login(dlg.getServerConfiguration(), dlg.getUserName(), dlg.getPassword(), dlg.getRealName(),
					dlg.demoMode());
		}
		// On failure the mode is already "not logged", either from endSession or because no
		// session existed.
		if (!ok) {
			JOptionPane.showMessageDialog(this, "Could not log in. Check the server and try again.", "Login Failed",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The mode is set only after success; online, the login callback can still report a
		// refusal and reset it.
		GUB.setMode(mode);
		updateState();
		if (mode == GUB.MODE_ONLINE && GUB.updateAvailable()) {
			int result = JOptionPane.showConfirmDialog(this, "A client update is available. Download it now?",
					"Update Available", JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION)
				GUB.checkForUpdate(false);
		}
	}

	/** Ends the session; the server's report of our own disconnect is then ignored. */
	protected void endSession() {
		// Only online sessions call the server's logout, and only those are counted for the logout
		// callback to skip.
		if (GUB.getMode() == GUB.MODE_ONLINE) {
			ownLogouts++;
			GUB.getGUB().logout();
		}
		GUB.setMode(GUB.MODE_NOT_LOGGED);
		listing.removeAllElements();
		rooms.removeAllElements();
		updateRooms();
		updateState();
	}

	protected void updateState() {
		// Join and Refresh need a server connection; Logout and New Game only need some session.
		boolean online = GUB.getMode() == GUB.MODE_ONLINE;
		switch (GUB.getMode()) {
		case GUB.MODE_ONLINE:
			status.setText("Online as " + GUB.getGUB().getUserName());
			break;
		case GUB.MODE_OFFLINE:
			status.setText("Offline");
			break;
		case GUB.MODE_PBEM:
			status.setText("PBEM as " + GUB.getGUB().getUserName());
			break;
		default:
			status.setText("Not logged in");
			break;
		}
		btnLogout.setEnabled(isLoggedIn());
		btnNewGame.setEnabled(isLoggedIn());
		btnJoin.setEnabled(online);
		btnRefresh.setEnabled(online);
	}

	/**
	 * Asks for a room name and opens a game room of the plugin (the first plugin when null):
	 * online the room is joined and the game starts when the server opens it; offline it starts
	 * at once.
	 */
	public void createGameRoom(Frame frame, GamePluginDefinition def) {
		// Without a plugin the first installed one is used; with none installed nothing opens.
		if (def == null) {
			GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();
			if (defs.length == 0) {
				JOptionPane.showMessageDialog(frame, "No game plugins are installed.", "New Game",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			def = defs[0];
		}
		String room = JOptionPane.showInputDialog(frame, "Name of the new " + def.getName() + " room:", "New Game",
				JOptionPane.QUESTION_MESSAGE);
		if (room == null)
			return;
		// Example: prefix "sfb" and input " Fleet " gives "Fleet", which is checked as
		// "sfb_Fleet"; the "#" and the prefix are added again when the room opens.
		room = room.trim();
		if (room.length() == 0 || !GUB.validRoom(def.getRoomPrefix() + "_" + room)) {
			JOptionPane.showMessageDialog(frame, "\"" + room + "\" is not a valid room name.", "New Game",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		openGameRoom(def, room);
	}

	protected void openGameRoom(GamePluginDefinition def, String room) {
		GamePlugin gp = def.createPlugin();
		if (gp == null) {
			JOptionPane.showMessageDialog(this, "The game " + def.getName() + " could not be loaded.", "New Game",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		GUBUI ui = GUB.getGUB().getUI();
		if (GUB.getGUB().isWorkOffline()) {
			// Offline the game frame starts at once and is given its channel "#prefix_room" here;
			// online queueGame leaves the start to the server's opening of the room.
			GameFrame frame = ui.startGame(gp, room, true);
			frame.getChatPanel().setChannelName("#" + def.getRoomPrefix() + "_" + room);
		} else
			ui.queueGame(gp, room);
	}

	/** The plugin whose game rooms are named "#prefix_name", or null for a chat room. */
	protected GamePluginDefinition getGameRoomPlugin(String channel) {
		GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();
		for (int i = 0; i < defs.length; i++) {
			// The first plugin whose "#prefix_" begins the channel wins.
			if (channel.startsWith("#" + defs[i].getRoomPrefix() + "_"))
				return defs[i];
		}
		return null;
	}

	/** Joins the given room: a game room starts its game, another room opens as a chat room. */
	protected void joinRoom(String channel) {
		GamePluginDefinition def = getGameRoomPlugin(channel);
		if (def == null)
			GUB.getGUB().createChatRoom(channel);
		else
			openGameRoom(def, channel.substring(def.getRoomPrefix().length() + 2));
	}

	protected String getSelectedRoom() {
		// Index 1 is the Table tab; any other tab reads the tree selection.
		if (tabs.getSelectedIndex() == 1) {
			int row = table.getSelectedRow();
			return row < 0 ? null : tableModel.getRoom(row);
		}
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return null;
		Object obj = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
		if (!(obj instanceof String))
			return null;
		// Predefined labels map to their channel. Other strings count as rooms only when they
		// start with "#", so group nodes such as "Chat Rooms" and non-String plugin nodes give
		// null.
		if (predefinedRooms.containsKey(obj))
			return (String)predefinedRooms.get(obj);
		return ((String)obj).startsWith("#") ? (String)obj : null;
	}

	protected void joinSelectedRoom() {
		String room = getSelectedRoom();
		// Double clicks do nothing unless online.
		if (room != null && GUB.getMode() == GUB.MODE_ONLINE)
			joinRoom(room);
	}

	/** Rebuilds the tree and the table from the last listing. */
	protected void updateRooms() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// The tree holds this Hashtable, so it is refilled in place.
		predefinedRooms.clear();
		String defaultRoom = GUB.getDefaultRoom();
		if (defaultRoom != null && defaultRoom.length() > 0) {
			predefinedRooms.put(DEFAULT_ROOM_LABEL, defaultRoom);
			root.add(new DefaultMutableTreeNode(DEFAULT_ROOM_LABEL));
		}
		DefaultMutableTreeNode chatRooms = new DefaultMutableTreeNode(CHAT_ROOMS_LABEL);
		root.add(chatRooms);
		GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();
		Hashtable gameNodes = new Hashtable();
		for (int i = 0; i < defs.length; i++) {
			// Each plugin gets a top-level node holding what createChatRoom returns, keyed by
			// plugin id so listed game rooms find their parent.
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(defs[i].createChatRoom());
			gameNodes.put(defs[i].getId(), node);
			root.add(node);
		}

		tableModel.clear();
		for (int i = 0; i < rooms.size(); i++) {
			String room = (String)rooms.elementAt(i);
			GamePluginDefinition def = getGameRoomPlugin(room);
			DefaultMutableTreeNode parent = (def == null) ? chatRooms : (DefaultMutableTreeNode)gameNodes.get(def.getId());
			// The default room already appears under its label, so only the table lists it again.
			if (!room.equals(defaultRoom))
				parent.add(new DefaultMutableTreeNode(room));

			tableModel.addRoom(room);
			String[] users = GUB.getGUB().getUsersInRoom(room);
			for (int j = 0; users != null && j < users.length; j++)
				tableModel.addUserToRoom(users[j], room);
		}
		tree.setModel(new DefaultTreeModel(root));
		// getRowCount grows as rows expand, so nested nodes are opened by the same loop.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (ACTION_LOGIN.equals(cmd))
			showLogin();
		else if (ACTION_LOGOUT.equals(cmd))
			endSession();
		else if (ACTION_NEW_GAME.equals(cmd))
			GUB.getGUB().getUI().getGUBMenuBar().actionPerformed(e);
		else if (ACTION_REFRESH.equals(cmd))
			GUB.getGUB().listChatRooms();
		else if (ACTION_JOIN.equals(cmd)) {
			String room = getSelectedRoom();
			// Prefilled with the selected room; a cancelled dialog returns null.
			room = (String)JOptionPane.showInputDialog(this, "Room to join or create:", "Join Room",
					JOptionPane.QUESTION_MESSAGE, null, null, room);
			if (room == null || room.trim().length() == 0)
				return;
			room = room.trim();
			// "#" is added when missing and validated without it: "Lobby" becomes "#Lobby" and is
			// checked as "Lobby".
			if (!room.startsWith("#"))
				room = "#" + room;
			if (!GUB.validRoom(room.substring(1))) {
				JOptionPane.showMessageDialog(this, "\"" + room + "\" is not a valid room name.", "Join Room",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			joinRoom(room);
		}
	}

	// GUB.GUBIrcChainListener: called on the network thread

	public void login(final boolean success) {
		// All UI work moves to the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (!success) {
					// A refusal undoes the online mode that showLogin set after its own check
					// succeeded.
					GUB.setMode(GUB.MODE_NOT_LOGGED);
					updateState();
					JOptionPane.showMessageDialog(GamePluginLauncher.this, "The server refused the login.",
							"Login Failed", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String defaultRoom = GUB.getDefaultRoom();
				if (defaultRoom != null && defaultRoom.length() > 0)
					GUB.getGUB().createChatRoom(defaultRoom);
				GUB.getGUB().listChatRooms();
			}
		});
	}

	public void addChannel(String name) {
		// Runs on the network thread while the event thread may clear listing, hence the lock.
		synchronized (listing) {
			if (!listing.contains(name))
				listing.addElement(name);
		}
	}

	public void endOfChannelList() {
		final Vector list;
		synchronized (listing) {
			// The snapshot and the clear happen under one lock, so names arriving afterwards start
			// the next listing; the copy then becomes rooms on the event thread.
			list = (Vector)listing.clone();
			listing.removeAllElements();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				rooms = list;
				updateRooms();
			}
		});
	}

	public void logout() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A logout started by endSession only decrements the counter here. Any other
				// disconnect clears the mode, the room views and the buttons.
				if (ownLogouts > 0) {
					ownLogouts--;
					return;
				}
				GUB.setMode(GUB.MODE_NOT_LOGGED);
				rooms = new Vector();
				updateRooms();
				updateState();
			}
		});
	}
}
