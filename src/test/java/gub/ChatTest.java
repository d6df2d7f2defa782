/*
 * The tests share static state: the ngircd process, its port and bob's client. The setup picks a
 * free port, writes it into a copy of the server's configuration and starts the server. It then
 * starts the program, points its server1 entry at that port, creates bob and logs alice in. Tests
 * start with online(), which logs alice in again if an earlier test left her logged out or under
 * another nick. Tests that log out or stop the server restore what later tests need. Helpers do
 * their Swing work on the event thread through GubFixture.edt and poll with waitFor. Clicks that
 * may open modal dialogs are queued with invokeLater, so the test thread can go on to answer those
 * dialogs.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pd.eirc.Channel;
import pd.eirc.ChannelBuffer;
import pd.eirc.ChannelListener;
import pd.eirc.ChatBuffer;
import pd.eirc.IRCEngine;
import pd.eirc.IRCListener;
import pd.eirc.PrivateBuffer;

/**
 * Chat through ngircd (started here from stubs/ircd on a free port): the program logs in as
 * "alice" through its login dialog; "bob", the second user, is a second IRCEngine in this JVM.
 */
public class ChatTest {
	static int port;
	static Process ircd;
	static Client bob;

	@BeforeClass
	public static void setUp() throws Exception {
		// The port is chosen first, because startServer writes it into the configuration and every
		// Client connects to it.
		port = freePort();
		startServer();
		GubFixture.start(GubFixture.folder());
		Properties props = GUB.getGUB().getProperties();
		props.setProperty("server1", "irc,Local,127.0.0.1:" + port);
		// no download server: the update check after an online login finds nothing
		props.setProperty("download_server", "http://127.0.0.1:" + freePort());
		GUB.getGUB().setProperties(props);
		bob = new Client("bob");
		// The program shows its login dialog on start; the setup waits for it before online()
		// fills it in.
		GubFixture.window("Login Dialog");
		online();
	}

	@AfterClass
	public static void tearDown() {
		ircd.destroy();
	}

	@Test
	public void onlineLoginListsRoomsAndDemoLoginPrefixesNick() throws Exception {
		// Bob opens #bobs first, so that the room appears in the room list after the demo login.
		bob.engine.processText("/join #bobs");
		bob.expect("open #bobs");
		login("dave", "Online (Demo");
		// A demo login as dave comes out as the nick Demo_dave.
		waitFor("Demo_dave online", () -> GUB.getMode() == GUB.MODE_ONLINE && GUB.getGUB().getUserName().equals("Demo_dave"));
		bob.expect("Demo_dave has joined #lobby");
		waitFor("#bobs in the room list", () -> listed().contains("#bobs"));
		// After switching back to alice, the room list is filled again, now with both #bobs and
		// #lobby.
		online();
		waitFor("the room list again", () -> listed().contains("#bobs") && listed().contains("#lobby"));
		assertTrue(GubFixture.find(launcher(), JLabel.class, 0).getText().contains("Online as alice"));
	}

	@Test
	public void refusedLoginIsShownAndLeavesNoConnection() throws Exception {
		// Carol connects first and holds the nick carol, so alice's login under that nick is
		// refused. The two message dialogs are read and closed in the order they come.
		Client carol = new Client("carol");
		login("carol", "Online - ");
		assertTrue(message("Network Error").contains("Nickname already in use"));
		assertTrue(message("Login Failed").contains("refused"));
		waitFor("no session", () -> GUB.getMode() == GUB.MODE_NOT_LOGGED);
		// Up to 20 tries, 100 ms apart. Each try clears carol's log so older replies don't count,
		// asks /lusers and waits for its last line. It stops once no unknown connection is
		// reported.
		for (int i = 0; ; i++) {	// the server may take a moment to see the socket close
			carol.clear();
			carol.engine.processText("/lusers");
			carol.expect("Highest connection count");
			if (!carol.seen("unknown connection"))
				break;
			assertTrue("a half-open connection is left", i < 20);
			Thread.sleep(100);
		}
		carol.engine.disconnect();
		online();
	}

	@Test
	public void joinedRoomsOpenAsTheOptionsSayAndCarryLines() throws Exception {
		// With the default options, Join Room opens a floating ChatJFrame. Floating off gives an
		// internal frame, and tabbed rooms give a MultiChatJFrame.
		ChatPanel lobby = online();
		press(launcher(), "Join Room...");
		answer("Join Room", "#float");
		assertTrue(panel("#float").container instanceof ChatJFrame);
		GUB.setFloatingRooms(false);
		type(lobby, "/join #inside");
		assertTrue(panel("#inside").container instanceof ChatInternalFrame);
		GUB.setTabbedChatRooms(true);
		type(lobby, "/join #tab");
		assertTrue(panel("#tab").container instanceof MultiChatJFrame);
		type(lobby, "/join #tab2");
		type(lobby, "/join #tab3");
		ChatPanel tab2 = panel("#tab2"), tab3 = panel("#tab3");
		MultiChatJFrame tabs = (MultiChatJFrame)tab3.container;
		// Tab2 is selected before it leaves, so that after it closes the frame's menu bar must
		// switch to the menu of the remaining tab3.
		GubFixture.edt(() -> tabs.roomTab.setSelectedComponent(tab2));
		type(tab2, "/part");
		gone("#tab2");
		waitFor("the menu of #tab3", () -> tabs.getJMenuBar().getMenu(0) == tab3.getMenu());
		// Restores floating, untabbed rooms, the options under which #float was opened, for the
		// later tests.
		GUB.setTabbedChatRooms(false);
		GUB.setFloatingRooms(true);

		ChatPanel room = panel("#float");
		bob.engine.processText("/join #float");
		bob.expect("open #float");
		type(room, "hello bob");
		bob.expect("alice: hello bob");
		bob.say("#float", "hi alice");
		// Bob's lines show in alice's panel as "<bob> : text".
		shows(room, "<bob> : hi alice");
	}

	@Test
	public void privateChatOpensFromTheNickList() throws Exception {
		ChatPanel lobby = online();
		// Any private window with bob left from before must close first, so that panel("bob")
		// finds the one opened by the double-click.
		gone("bob");
		waitFor("bob in the nick list", () -> nicks(lobby).contains("bob"));
		GubFixture.edt(() -> {
			JList nicks = lobby.jlNickList;
			for (int i = 0; i < nicks.getModel().getSize(); i++) {
				if (nicks.getModel().getElementAt(i).toString().endsWith("bob")) {
					Rectangle r = nicks.getCellBounds(i, i);
					// A synthetic double-click, with click count 2, on each entry ending in "bob";
					// the check uses endsWith because an entry may carry a prefix such as @.
					nicks.dispatchEvent(new MouseEvent(nicks, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							r.x + 2, r.y + 2, 2, false));
				}
			}
		});
		ChatPanel priv = panel("bob");
		type(priv, "psst");
		bob.expect("alice: psst");
		bob.say("alice", "what?");
		shows(priv, "<bob> : what?");
	}

	@Test
	public void awayIsSetAndCleared() throws Exception {
		ChatPanel lobby = online();
		// Away is checked twice: through the server's reply in the net log and through bob's
		// whois.
		choose(lobby, "Away", "Set");
		answer("Input", "at lunch");
		waitFor("the away reply", () -> netLog().contains("You have been marked as being away"));
		bob.engine.processText("/whois alice");
		bob.expect("alice at lunch");
		choose(lobby, "Away", "Clear");
		waitFor("the back reply", () -> netLog().contains("You are no longer marked as being away"));
		// Clearing bob's log and waiting for the end of the whois reply keeps the earlier "at
		// lunch" from counting. It also makes sure the whole reply is in before the assertFalse.
		bob.clear();
		bob.engine.processText("/whois alice");
		bob.expect("End of WHOIS");
		assertFalse(bob.seen("at lunch"));
	}

	@Test
	public void roomControlsAndTopic() throws Exception {
		type(online(), "/join #ctl");
		ChatPanel ctl = panel("#ctl");
		bob.engine.processText("/join #ctl");
		bob.expect("open #ctl");
		type(ctl, "/topic Our room");
		bob.expect("topic Our room");
		waitFor("the topic", () -> "Our room".equals(ctl.getTopic()));

		// Kick, private mode, invite, public mode and ownership transfer each go through the
		// room's menu and are checked from bob's side or from alice's panel.
		choose(ctl, "Room Controls", "Kick User Out");
		answer("Kick User Out", "bob");
		bob.expect("You were kicked out of #ctl by alice");
		choose(ctl, "Room Controls", "Make Private");
		shows(ctl, "alice sets mode +i");
		bob.engine.processText("/join #ctl");
		bob.expect("Cannot join channel (+i)");
		choose(ctl, "Room Controls", "Invite User To Private Room...");
		answer("Invite User into", "bob");
		bob.expect("alice invites you to #ctl");
		// Cleared so that the "open #ctl" from bob's first join cannot satisfy the next expect.
		bob.clear();
		bob.engine.processText("/join #ctl");
		bob.expect("open #ctl");
		choose(ctl, "Room Controls", "Make Public");
		shows(ctl, "alice sets mode -i");
		choose(ctl, "Room Controls", "Transfer Room Ownership");
		answer("Transfer Room Ownership to", "bob");
		waitFor("bob as owner", () -> nicks(ctl).contains("@bob") && nicks(ctl).contains("alice"));

		// Once bob, now owner, kicks alice, her room closes and a notice opens. After 500 ms the
		// notice must still be open, and the same text must also be in the net log.
		bob.engine.processText("/kick #ctl alice");
		gone("#ctl");
		Window notice = GubFixture.window("Network Notice");
		Thread.sleep(500);
		assertTrue("the notice stays open", notice.isShowing());
		assertTrue(GubFixture.find(notice, JLabel.class, 0).getText().startsWith("You were kicked out of #ctl by bob"));
		assertTrue(netLog().contains("You were kicked out of #ctl by bob"));
		GubFixture.click(notice, "OK");
	}

	@Test
	public void chatStylesAreDefinedAndSaved() throws Exception {
		ChatPanel lobby = online();
		choose(lobby, "Define Styles");
		Window styles = GubFixture.window("Define Text Styles");
		GubFixture.edt(() -> {
			// Selects the table row of the style named bob, so that Edit opens that style.
			ChatColorDlg.StyleTable table = GubFixture.find(styles, ChatColorDlg.StyleTable.class, 0);
			for (int i = 0; i < table.getRowCount(); i++)
				if (table.getStyleModel().getName(i).equals("bob"))
					table.setRowSelectionInterval(i, i);
		});
		press(styles, "Edit");
		Window style = GubFixture.window("Define Style bob");
		// Of all the style's check boxes, only Bold is left selected.
		GubFixture.edt(() -> {
			for (JCheckBox box : GubFixture.findAll(style, JCheckBox.class))
				box.setSelected(box.getText().equals("Bold"));
		});
		press(style, "Ok");
		waitFor("the edited style", () -> lobby.getStyles().containsKey("bob"));
		press(styles, "Close");
		choose(lobby, "Save Current Styles");
		// Two styles are expected in the saved user info. The regex needs one of the two name and
		// value pairs to contain bob followed by ",digits,B,".
		waitFor("the saved styles", () -> GUB.getUserInfoProp("chat.numOfStyles", "").equals("2"));
		String saved = GUB.getUserInfoProp("chat.styleName1", "") + GUB.getUserInfoProp("chat.styleValue1", "")
				+ GUB.getUserInfoProp("chat.styleName2", "") + GUB.getUserInfoProp("chat.styleValue2", "");
		assertTrue(saved, saved.matches(".*bob[^,]*,\\d+,B,.*"));

		bob.say("#lobby", "in bold");
		shows(lobby, "in bold");
		// The character at the start of bob's latest line must carry the bold attribute.
		GubFixture.edt(() -> {
			StyledDocument doc = lobby.jtaMessages.getStyledDocument();
			int at = lobby.jtaMessages.getText().lastIndexOf("in bold");
			assertTrue(StyleConstants.isBold(doc.getCharacterElement(at).getAttributes()));
		});
	}

	@Test
	public void objectTravelsAsChatLines() throws Exception {
		type(online(), "/join #game");
		ChatPanel game = panel("#game");
		bob.engine.processText("/join #game");
		bob.expect("open #game");
		Vector received = new Vector();
		GubFixture.edt(() -> {
			// The panel is set to capture objects, and the listener collects each received object
			// so the test thread can compare it.
			game.setCaptureObjects(true);
			game.addObjectListener(new ChatPanel.ObjectListener() {
				public void sendObject(Object obj) {
				}

				public void recieveObject(Object obj) {
					received.add(obj);
				}
			});
		});
		Hashtable sent = new Hashtable();
		// A Hashtable of 500 random numbers is the payload, compared whole with what arrives.
		for (int i = 0; i < 500; i++)
			sent.put("key" + i, Math.random());
		// bob sends it as his game room's panel does
		ChatPanel sender = new ChatPanel(null, new ChatPanel.Configuration(false, true, false));
		sender.setChatBuffer(bob.rooms.get("#game"));
		sender.sendObject(sent);
		waitFor("the object", () -> received.size() > 0);
		assertEquals(sent, received.get(0));
	}

	@Test
	public void logoutClosesTheRooms() throws Exception {
		type(online(), "/join #bye");
		panel("#bye");
		// Logging out must show bob alice's quit and close every room window, the lobby included.
		press(launcher(), "Logout");
		waitFor("logged out", () -> GUB.getMode() == GUB.MODE_NOT_LOGGED);
		bob.expect("alice has quit");
		gone("#bye");
		gone("#lobby");
	}

	@Test
	public void lostConnectionIsShown() throws Exception {
		online();
		// Killing the server must show an error and log alice out. The server is then restarted on
		// the same port, and bob is rebuilt because his old connection is gone. Later tests and
		// tearDown use the new ones.
		ircd.destroy();
		assertTrue(message("Network Error").contains("Connect lost with the server"));
		waitFor("logged out", () -> GUB.getMode() == GUB.MODE_NOT_LOGGED);
		gone("#lobby");
		startServer();
		bob = new Client("bob");
	}

	// the chat server

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port. The socket is closed on return, so the server
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void startServer() throws Exception {
		// A temporary configuration copy with its ports line rewritten. The replace only takes
		// effect if the stubs file contains exactly "Ports = 6667". The server's output goes to a
		// .log file next to the copy.
		File conf = File.createTempFile("ngircd", ".conf");
		String text = new String(Files.readAllBytes(Paths.get("stubs/ircd/ngircd.conf")), "UTF-8");
		Files.write(conf.toPath(), text.replace("Ports = 6667", "Ports = " + port).getBytes("UTF-8"));
		ircd = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(conf.getPath() + ".log")).start();
		// Polls until the server accepts a connection, which is when it is ready for logins.
		waitFor("the chat server", () -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	/** The second user, on the real IRCEngine in #lobby; it records what it is told. */
	static class Client implements IRCListener, ChannelListener {
		/**
		 * log accumulates everything the engine reports, for expect and seen; rooms maps room and
		 * private names to their buffers so say can write into them.
		 */
		IRCEngine engine = new IRCEngine(this);
		StringBuffer log = new StringBuffer();
		Hashtable<String, ChatBuffer> rooms = new Hashtable<String, ChatBuffer>();

		Client(String nick) throws Exception {
			// The constructor returns only after the login has succeeded and #lobby is open.
			engine.connect("127.0.0.1:" + port);
			engine.login(nick, "", nick);
			expect("login true");
			engine.processText("/join #lobby");
			expect("open #lobby");
		}

		void say(String room, String text) {
			rooms.get(room).processText(text);
		}

		void clear() {
			log.setLength(0);
		}

		boolean seen(String text) {
			return log.indexOf(text) >= 0;
		}

		void expect(String text) throws Exception {
			waitFor(text, () -> seen(text));
		}

		public void openChannel(String name, ChannelBuffer buf) {
			rooms.put(name, buf);
			buf.addChannelListener(this);
			log.append("open " + name + "\n");
		}

		public void openPrivate(String name, PrivateBuffer buf) {
			rooms.put(name, buf);
			buf.addChatListener(this);
		}

		public void output(String nick, String text, int style) {
			// No newline is appended, so a check such as "alice: hello bob" matches the nick and
			// text of one line.
			log.append(nick + ": " + text);
		}

		public void login(boolean success) {
			log.append("login " + success + "\n");
		}

		public void changeTopic(String topic) {
			log.append("topic " + topic + "\n");
		}

		public void addChannel(String name, Channel channel) {
		}

		public void endOfChannelList() {
		}

		public void logout(boolean forced) {
		}

		public void processMessage(String command, String prefix, String[] params) {
		}

		public void addNick(String nick) {
		}

		public void removeNick(String nick) {
		}

		public void changeNick(String fromNick, String toNick) {
		}

		public void changeMode(String nick, char mode, boolean addState) {
		}

		public void close() {
		}
	}

	// the program's windows

	interface Check {
		Object get() throws Exception;
	}

	/** Waits up to 10 s until the check, run on the event thread, gives neither null nor false. */
	static Object waitFor(String what, Check check) throws Exception {
		// 200 polls of 50 ms make the 10 s. The one-element array carries the check's result out
		// of the event-thread lambda, and the result is returned so callers such as panel can use
		// it.
		for (int i = 0; i < 200; i++) {
			Object[] result = new Object[1];
			GubFixture.edt(() -> result[0] = check.get());
			if (result[0] != null && !Boolean.FALSE.equals(result[0]))
				return result[0];
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static Container launcher() {
		return GUB.getGUB().getUI().getLauncher();
	}

	/** Logs in through the login dialog (opened with "Login..." unless it shows). */
	static void login(String nick, String mode) throws Exception {
		// The dialog is opened only if it is not already showing, as after the first start or a
		// refused login.
		boolean showing = false;
		for (Window w : Window.getWindows())
			showing |= w.isShowing() && w instanceof java.awt.Dialog && "Login Dialog".equals(((java.awt.Dialog)w).getTitle());
		if (!showing)
			press(launcher(), "Login...");
		Window dlg = GubFixture.window("Login Dialog");
		GubFixture.edt(() -> {
			// The text fields are taken in order: nick, password, then real name.
			List<JTextComponent> fields = GubFixture.findAll(dlg, JTextComponent.class);
			fields.get(0).setText(nick);
			fields.get(1).setText("secret");
			fields.get(2).setText("Real " + nick);
			JComboBox modes = GubFixture.find(dlg, JComboBox.class, 0);
			// The loop runs from the last item down, so the lowest-index item that starts with the
			// mode is selected last. For example, both "Online - " items would end on the first.
			for (int i = modes.getItemCount() - 1; i >= 0; i--)
				if (modes.getItemAt(i).toString().startsWith(mode))
					modes.setSelectedIndex(i);
		});
		press(dlg, "Ok");
	}

	/** Logged in as alice, the lobby open. */
	static ChatPanel online() throws Exception {
		// Logs in again unless alice is already online under her own nick, then waits for the
		// session and the lobby's window.
		if (GUB.getMode() != GUB.MODE_ONLINE || !GUB.getGUB().getUserName().equals("alice"))
			login("alice", "Online - ");
		waitFor("alice online", () -> GUB.getMode() == GUB.MODE_ONLINE && GUB.getGUB().getUserName().equals("alice"));
		return panel("#lobby");
	}

	/**
	 * Only displayable windows are searched, so disposed room windows don't count. The first panel
	 * on the room gives the result.
	 */
	static ChatPanel find(String room) {
		for (Window w : Window.getWindows())
			if (w.isDisplayable())
				for (ChatPanel p : GubFixture.findAll(w, ChatPanel.class))
					if (room.equals(p.getChannelName()))
						return p;
		return null;
	}

	static ChatPanel panel(String room) throws Exception {
		return (ChatPanel)waitFor("the window of " + room, () -> find(room));
	}

	static void gone(String room) throws Exception {
		waitFor(room + " closed", () -> find(room) == null);
	}

	/** The rooms in the launcher's table. */
	static String listed() {
		// Column 0 of the launcher's first table, joined with spaces, for contains checks.
		JTable table = GubFixture.find(launcher(), JTable.class, 0);
		String rooms = "";
		for (int i = 0; i < table.getRowCount(); i++)
			rooms += table.getValueAt(i, 0) + " ";
		return rooms;
	}

	static String nicks(ChatPanel p) {
		return p.jlNickList.getModel().toString();
	}

	static String netLog() {
		return GUB.getGUB().getUI().logWindow.jtaMessages.getText();
	}

	/** Types the line into the room's command line and presses Enter. */
	static void type(ChatPanel p, String line) throws Exception {
		GubFixture.edt(() -> {
			p.jtfCommandLine.setText(line);
			// Enter is sent as a key-pressed event straight to the command field, which then runs
			// the line.
			p.jtfCommandLine.dispatchEvent(new KeyEvent(p.jtfCommandLine, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_ENTER, '\n'));
		});
	}

	static void shows(ChatPanel p, String text) throws Exception {
		waitFor(text, () -> p.jtaMessages.getText().contains(text));
	}

	/** Clicks the button later, as its action may open a modal dialog. */
	static void press(Container c, String text) throws Exception {
		// Clicks the first button whose text matches.
		for (AbstractButton b : GubFixture.findAll(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Clicks the item of the room's Chat menu at that path. */
	static void choose(ChatPanel p, String... path) {
		// Walks the path from the room's Chat menu, matching each name among the current item's
		// menu components. The item is clicked later because its action may open a dialog.
		JMenuItem item = p.getMenu();
		for (String name : path)
			for (java.awt.Component c : ((JMenu)item).getMenuComponents())
				if (c instanceof JMenuItem && name.equals(((JMenuItem)c).getText()))
					item = (JMenuItem)c;
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Types into the input dialog with that title, or picks from its list, then OK. */
	static void answer(String title, String value) throws Exception {
		Window dlg = GubFixture.window(title);
		GubFixture.edt(() -> {
			// Input dialogs with a list hold a combo box; without one, the value goes into their
			// text field.
			List<JComboBox> boxes = GubFixture.findAll(dlg, JComboBox.class);
			if (boxes.isEmpty())
				GubFixture.find(dlg, JTextField.class, 0).setText(value);
			else
				boxes.get(0).setSelectedItem(value);
		});
		press(dlg, "OK");
	}

	/** Closes the message dialog with that title and gives its text. */
	static String message(String title) throws Exception {
		Window dlg = GubFixture.window(title);
		StringBuffer text = new StringBuffer();
		// The labels' text is read before OK closes the dialog.
		GubFixture.edt(() -> {
			for (JLabel l : GubFixture.findAll(dlg, JLabel.class))
				text.append(l.getText());
		});
		press(dlg, "OK");
		return text.toString();
	}
}
