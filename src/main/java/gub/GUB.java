/*
 * Acts as the application's central coordinator. main prepares working directories, rotates and
 * redirects log output, builds a plugin class loader, loads the ini properties and the per-user
 * settings, starts the timers, then creates the single instance and its UI. The instance wraps an
 * IRC engine: it turns chat-room operations into slash commands, and an inner listener receives
 * engine callbacks, moves window creation onto the Swing event thread and forwards channel-list
 * and login events to registered chain listeners. Static helpers read and write user settings,
 * look up game plugin definitions, set proxy system properties, build bug-report archives and
 * check for or download client updates by comparing checksums. Most static state is filled by
 * main, so these helpers expect main to have run first.
 */
package gub;

import com.apple.eawt.Application;

import gub.board.GameBoard;
import gub.event.GenericMessageEvent;
import gub.exceptions.ExceptionDlg;
import gub.net.ServerConfiguration;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import pd.eirc.Channel;
import pd.eirc.ChannelBuffer;
import pd.eirc.IRCEngine;
import pd.eirc.IRCListener;
import pd.eirc.NickList;
import pd.eirc.PrivateBuffer;
import pd.pfranz.classloader.JarClassLoader;
import pd.pfranz.ui.DownloadProgressDlg;
import pd.pfranz.ui.EditTextDlg;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.RotateUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.pfranz.zip.ZipUtil;

/**
 * This is the head of the whole shebang.
 */

public class GUB implements GUBProperties
{
    // public constants
    
    public  static final int MODE_NOT_LOGGED            = 0;
    /**
     * Only the mode value is tracked here; isWorkOffline treats both MODE_OFFLINE and MODE_PBEM as
     * offline.
     */
    public  static final int MODE_ONLINE                = 1;
    public  static final int MODE_OFFLINE               = 2;
    public  static final int MODE_PBEM                  = 3;

    /**
     * Static and shared by every caller, so one mode applies to the whole process; it starts as
     * not logged in until setMode changes it.
     */
    static  int         currentMode               = MODE_NOT_LOGGED;

    /**
     * These are the log-file streams that main installs as System.out and System.err;
     * createBugReport closes them so the files can be zipped, then reopens them in append mode.
     */
    public static  PrintStream newOut = null;
    public static  PrintStream newErr = null;

    /**
     * chatIcon decorates internal frames and chatImage decorates top-level windows; both are
     * loaded in main and stay null if loading fails.
     */
    static ImageIcon chatIcon;
    static Image chatImage;

    public static int getMode() {
    	return currentMode;
    }

    public static void setMode(int mode) {
    	currentMode = mode;
    }

    /**
     * Maps style codes 1 to 8 to their names. Any other code, including 0, 9 or a negative value,
     * yields the empty string. The listener's output method keeps its own copy of this mapping
     * that also handles 9.
     */
    static public String getStyleString(int style) { 
    	String  strStyle = "";
    	switch (style) {
            case 1:
                strStyle = "Error";
                break;
            case 2:
                strStyle = "Info";
                break;
            case 3:
                strStyle = "Warning";
                break;
            case 4:
                strStyle = "Nick";
                break;
            case 5:
                strStyle = "Notice";
                break;
            case 6:
                strStyle = "MyNick";
                break;
            case 7:
                strStyle = "Action";
                break;
            case 8:  
                strStyle = "PrivMsg";
                break;
            default:
                break;
    	}
    	return strStyle;
    }

        
    // private member fields
    private  IRCEngine  ircEngine = null;
    /**
     * Stays null until CreateUI runs, so getUI returns null before then; output checks for that
     * case before logging.
     */
    private  GUBUI          gubui;
    Properties props;

    /**
     * Assigned once by loadDefaultUserInfo, which stores an empty set when the file cannot be
     * read. Every get and set helper dereferences it directly, so calling them before that load
     * throws a NullPointerException.
     */
    static private Properties userInfoProps;

    /**
     * Each directory is set in main with a trailing separator; if a directory cannot be created,
     * main falls back to rootDir.
     */
    static private String pluginDir = null;
    static private String debugDir = null;
    static private String restoreDir = null;
    static private String userDir = null;
    static private String tempDir = null;
    static private String rootDir = null;
    static private String libDir = null;

    /**
     * Plugin definitions keyed by plugin id, replaced wholesale by readGamesFile or
     * processPluginJars; it is null before that, so the lookup helpers fail if called earlier.
     * Game controllers are keyed by board id.
     */
    static private Hashtable    hashGamePlugins = null;
    static private Hashtable    hashGameControllers = new Hashtable();
    static private boolean debugMode = false;
    static private boolean loadAsResource = true;

    /**
     * Both timers are created in main even when disabled, so the get and set methods below can
     * assume they exist.
     */
    static private  Timer		memoryTimer;
    static private  Timer		gcTimer;
    
    static private  JarClassLoader pluginClassLoader;
    
    /**
     * userName holds this value until a successful login or pbemLogin replaces it.
     */
    public static final String OFFLINE_USER = "nobody";

    String userName = OFFLINE_USER;

    /**
     * Maps a room key, stored with a leading "#", to the plugin whose game should start when that
     * room opens; each entry is consumed once by getQueuedGame.
     */
    Hashtable queuedGames = new Hashtable();

    /**
     * Rebuilt by loadServerConfigurations every time setProperties is called.
     */
    ArrayList  serverConfigurations;


    /**
     * setProperties also loads the server list, so the properties passed in must have a
     * NumOfServers value that matches the server1..N entries.
     */
    public        GUB(Properties p)
    {
        setProperties(p);
    }
    
    /**
     * Must run after the constructor; main calls it last, after the plugin definitions have been
     * read.
     */
    public void   CreateUI()
    {
        gubui = new GUBUI();
    }

    public GUBUI  getUI() { return gubui; }
    

    /**
     * Creates the engine lazily on first use. The method is synchronized so that concurrent first
     * callers share one engine. The listener is an inner class, so its callbacks reach this
     * instance.
     */
    public synchronized IRCEngine  getIrcEngine()
    {
    	if (ircEngine == null) {
        	ircEngine = new IRCEngine(new GUBIrcListener());
    	}

        return ircEngine;
    }

    /**
     * login to the server.
     */

    public boolean login(ServerConfiguration serverConf, String userName, String passWord, String realName, boolean demoMode) {
        // Every network method gets the engine through this accessor, so the first call of any of
        // them creates the engine.
        IRCEngine ircServer = getIrcEngine();

        // With demoMode, "alice" becomes "Demo_alice". Because of this prefix, the Demo/Demo check
        // below can only match when demoMode is false.
        if (demoMode) {
            userName = "Demo_" + userName;
        }

        /*
         * If account is a demo account then add a timestamp to the username
         */

        if (userName.equals("Demo") && passWord.equals("Demo")) {
           // The shared literal Demo/Demo account gets "Demo" followed by the current millisecond
           // count, so several demo users get distinct nicks.
           userName = "Demo" + System.currentTimeMillis();
        }

        // Connect, engine login and the /login command run in this order. Any Throwable among them
        // makes the method return false, and the stored user name is updated only after all of
        // them succeed.
        try {
            getProperties();
            String server = serverConf.getConnectionString();
            // Falls back to a built-in address when the configuration has no connection string.
            if (server == null) {
                server = "203.0.113.15:6668";
            }
            System.out.println("Server = " + server);
            ircServer.connect(server);
            ircServer.login(userName, passWord, realName);
            // The credentials also go to the server as a plain "/login" text command after the
            // engine-level login.
            ircServer.processText("/login " + userName + " " + passWord);
            // isDemoUserLoggedIn later checks this stored name for its "Demo" prefix.
            this.userName = userName;
            getUI().setCurrentUserName(userName);
        }
        catch (Throwable e) {
            return false;
        }
        
        return true;
    }

    public boolean  pbemLogin(String username, String password, String realName, boolean demoMode)
    {
        getDefaultUserInfoProps();
		// Both values are URL-encoded, so characters such as "&" or a space cannot split the
		// query: "a b" becomes "a+b".
		String query = "http://www.examplegames.example/cgi-bin/registered_user.cgi?user=" + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&pass=" + URLEncoder.encode(password, StandardCharsets.UTF_8);

		try {
        	// The login succeeds only when the response body is exactly "1". Any other body,
        	// including "1" followed by a newline, counts as failure and leaves userName
        	// unchanged.
        	boolean  succeeded = "1".equals(new String(StreamUtil.downloadUrl(query)));
        	if (succeeded) {
            	System.out.println("pbemLogin succeeded! username = <" + username + ">");
            	this.userName = username;
            	getUI().setCurrentUserName(username);
        	}
        
        	return succeeded;
        
		} catch (MalformedURLException me) {
			me.printStackTrace();
			throw new IllegalStateException("Bad URL " + query);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new IllegalStateException("Problem connecting to server");
		}
        
    }

    
    /**
     * Only the connection is dropped; userName and the mode keep their values.
     */
    public void          logout()
    {
        IRCEngine ircServer = getIrcEngine();
        ircServer.disconnect();
    }

    public void            setAwayMessage(String msg)
    {
        IRCEngine ircServer = getIrcEngine();
        // "/away" with text sets the away message; clearAwayMessage sends it without text to clear
        // it.
        ircServer.processText("/away " + msg);
    }

    public void            clearAwayMessage()
    {
        IRCEngine ircServer = getIrcEngine();
        ircServer.processText("/away");
    }

    /**
     * Join a chat room, creating it if it does not exist.
     */

    public void    createChatRoom(String channel)
    {
        IRCEngine ircServer = getIrcEngine();
        // Joining a channel that does not exist creates it on the server.
        ircServer.processText("/join " + channel);
    }

    public void  setRoomDescription(String channel, String name)
    {
        IRCEngine ircServer = getIrcEngine();
        // Spaces in the description become underscores, so "Open game" is sent as the topic
        // "Open_game".
        ircServer.processText("/topic " + channel + " " + name.replace(' ','_'));
    }

    /**
     * Hand operator status to another user and drop our own.
     */

    public void    changeRoomOwnership(String channel, String changeTo)
    {
        IRCEngine ircServer = getIrcEngine();
        // The other user is granted operator status first, while we still hold it; dropping our
        // own status first would leave us unable to grant it.
        ircServer.processText("/mode " + channel + " +o "  + changeTo);
        ircServer.processText("/mode " + channel + " -o "  + getUserName());
    }

    public void    addRoomOperator(String channel, String addOper)
    {
        IRCEngine ircServer = getIrcEngine();
        ircServer.processText("/mode " + channel + " +o "  + addOper);
    }

    public void    makeInviteOnly(String channel)
    {
        IRCEngine ircServer = getIrcEngine();
        ircServer.processText("/mode " + channel + " +i");
    }

    public void     makePublic(String channel)
    {
        IRCEngine ircServer = getIrcEngine();
        ircServer.processText("/mode " + channel + " -i");
    }

    public void    inviteIntoRoom(String channel, String inviteUser)
    {
        IRCEngine ircServer = getIrcEngine();
        // The invite command takes the user before the channel, the reverse of the kick argument
        // order below.
        ircServer.processText("/invite " + inviteUser + " " + channel);
    }

    public void    kickUser(String channel, String user)
    {
        IRCEngine ircServer = getIrcEngine();
        ircServer.processText("/kick " + channel + " " + user);
    }

    public void    listChatRooms()
    {
        IRCEngine ircServer = getIrcEngine();
        // "/names" without a channel asks the server for names across channels; the results come
        // back through the listener's addChannel and endOfChannelList callbacks.
        ircServer.processText("/names");
    }

    public String[] getCurrentUsers()
    {
        // The names come from the launcher's user list, not from the engine.
        return Util.convertToStringArray(getUI().getLauncher().getCurrentUsers());
    }

    public String  canonicalizeUserName(String name)
    {
        return NickList.canonicalize(name);
    }

    

    public void   openPrivateRoom(String room)
    {
        IRCEngine  ircServer = getIrcEngine();
        // If a window for this room already exists, it is brought to the front instead of opening
        // a second private session.
        Container frame = getUI().getContainer(room);
        if (frame != null) {
            getUI().bringToFront(frame);
            return;
        }
        ircServer.openPrivate(room);
    }

    public void  closeRoom(String room)
    {   
        IRCEngine  ircServer = getIrcEngine();
        ircServer.closeChannel(room);
    }

    public String[]  getUsersInRoom(String room)
    {
      IRCEngine    ircServer = getIrcEngine();
      // Returns null when the room is not in the engine's channel list, for example when it has
      // not been joined yet.
      Channel        chan = (Channel) ircServer.getChannelFromList(room);

      if (chan == null) return null;
      
      return chan.getNicks();
    }

    public static boolean validRoom(String name)
    {
         // Room names are stored without "#", so "lobby" is checked as "#lobby".
         return IRCEngine.validChannelName("#"+name);
    }
    
    public static boolean isSuperUser()
    {
         // Returns true only when the super_user_password system property equals the fixed string
         // in this method.
         return "SUPER_USER_PASSWORD".equals(System.getProperty("super_user_password"));
    }
    
    /**
     * Listeners notified of channel list, login and logout events.
     */

    private Vector      chainListeners = new Vector();
    
    /**
     * A null listener is ignored. Duplicates are allowed, so a listener added twice is notified
     * twice until it is removed twice.
     */
    public void addIrcChainListener(GUBIrcChainListener listener)
    {
    	if (listener == null) return;
    	chainListeners.addElement(listener);
    }
    
    public void removeIrcChainListener(GUBIrcChainListener listener)
    {
    	if (listener == null) return;
    	chainListeners.removeElement(listener);
    }
    
    private void addChannelChainListener(String name)
    {
    	// The four dispatch helpers iterate by index on whichever thread delivers the engine
    	// callback; none of them switches to the Swing event thread.
    	for (int i = 0; i < chainListeners.size(); i++) {
    		GUBIrcChainListener  listener = (GUBIrcChainListener) chainListeners.elementAt(i);
    		listener.addChannel(name);
    	}
    }
    
    private void endOfChannelListChainListener()
    {
    	for (int i = 0; i < chainListeners.size(); i++) {
    		GUBIrcChainListener  listener = (GUBIrcChainListener) chainListeners.elementAt(i);
    		listener.endOfChannelList();
    	}
    }
    
    private void loginChainListener(boolean success)
    {
       	for (int i = 0; i < chainListeners.size(); i++) {
       		GUBIrcChainListener  listener = (GUBIrcChainListener) chainListeners.elementAt(i);
       		listener.login(success);
       	}
    }
    
    private void logoutChainListener()
    {
       	for (int i = 0; i < chainListeners.size(); i++) {
    		GUBIrcChainListener  listener = (GUBIrcChainListener) chainListeners.elementAt(i);
    		listener.logout();
    	}
    }
    
    /**
     * The shared tabbed frame is created on the first chat opened in tabbed mode and reused for
     * later rooms; switchTabbedFrame replaces it with a frame of the other kind.
     */
    MultiChatFrame chatRoomsFrame;
    
    public GameFrame createGameFrame(String title, GamePlugin plugin)
    {
    	// The floating preference chooses between a top-level window and a frame inside the
    	// desktop.
    	if (isFloatingRooms()) {
    		return new GameJFrame(title,plugin);
    	}
    	return new GameInternalFrame(title,plugin);
    }
    
    /**
     * The floating choice defaults to the rooms.floating user setting.
     */
    public ChatFrame createChatFrame(String title, ChatPanel.Configuration conf)
    {
    	return createChatFrame(title,conf,isFloatingRooms());
    }
    
    public ChatFrame createChatFrame(String title, ChatPanel.Configuration conf, boolean isFloating)
    {
        // In tabbed mode the isFloating argument is ignored. The kind of the shared frame is fixed
        // by default_room.floating when it is first created.
        if (isTabbedChatRooms()) {
            if (chatRoomsFrame == null) {
    		if (isDefaultRoomFloating()) {
                    chatRoomsFrame = new MultiChatJFrame("multi-chat");
                    ((MultiChatJFrame)chatRoomsFrame).setIconImage(chatImage);
    		} else {
                    chatRoomsFrame = new MultiChatInternalFrame("multi-chat");
                    ((MultiChatInternalFrame)chatRoomsFrame).setFrameIcon(chatIcon);
    		}
                chatRoomsFrame.setTitle("Chat Rooms");
            }
            // Each room becomes a tab, and the same shared frame is returned for every room.
            chatRoomsFrame.addChatRoom(title,conf);
            chatRoomsFrame.show();
            return chatRoomsFrame;
        } else {
	    if (isFloating) {
                ChatJFrame win = new ChatJFrame(title,conf);
                win.setIconImage(chatImage);
                return win;
            } else {
                ChatInternalFrame  win = new ChatInternalFrame(title,conf);
                win.setFrameIcon(chatIcon);
                return win;
            }
        }
    }
    
    /**
     * Mirrors createChatFrame, except that the tab is added through the three-argument addChatRoom
     * with false.
     */
    public ChatFrame createPrivateChatFrame(String title, ChatPanel.Configuration conf, boolean isFloating)
    {
        if (isTabbedChatRooms()) {
            if (chatRoomsFrame == null) {
    		if (isDefaultRoomFloating()) {
                    chatRoomsFrame = new MultiChatJFrame("multi-chat");
                    ((MultiChatJFrame)chatRoomsFrame).setIconImage(chatImage);
    		} else {
                    chatRoomsFrame = new MultiChatInternalFrame("multi-chat");
                    ((MultiChatInternalFrame)chatRoomsFrame).setFrameIcon(chatIcon);
    		}
                chatRoomsFrame.setTitle("Chat Rooms");
            }
            chatRoomsFrame.addChatRoom(title,conf,false);
            chatRoomsFrame.show();
            return chatRoomsFrame;
        } else {
	    if (isFloating) {
                ChatJFrame win = new ChatJFrame(title,conf);
                win.setIconImage(chatImage);
                return win;
            } else {
                ChatInternalFrame  win = new ChatInternalFrame(title,conf);
                win.setFrameIcon(chatIcon);
                return win;
            }
        }
    }
  
    /**
     * Runs on the event thread to build the window for a joined channel. If a game was queued for
     * the channel, startGame builds the frame instead of a plain chat frame.
     */
    class OpenChannel implements Runnable {
        ChannelBuffer channel;
        String name;
        
        public OpenChannel(String name, ChannelBuffer channel)
        {
            this.channel = channel;
            this.name = name;
        }
        
        public void run()
        {
            // getQueuedGame removes the entry, so a later open of the same channel gets a plain
            // chat frame.
            GamePlugin  gp = getQueuedGame(name);
            ChatFrame chat = null;
            if (gp == null) {
		boolean floating = isFloatingRooms();
		// The default room follows its own floating setting instead of the general rooms setting.
		if (name.equals(getDefaultRoom())) {
			floating = GUB.isDefaultRoomFloating();
		}
                chat = createChatFrame(name, new ChatPanel.Configuration(true,false,false), floating);
            } else {
                chat = getUI().startGame(gp, name,false);
            }
            // The buffer is attached before the panel registers as a listener, so the panel is set
            // up before new lines arrive.
            chat.getChatPanel().setChatBuffer(channel);
            channel.addChannelListener(chat.getChatPanel());
            chat.getChatPanel().setChannelName(name);
            // Only plain chat frames are added to the desktop and shown here; the game path skips
            // these steps.
            if (gp == null) {
                getUI().addToDesktop(chat);
                chat.show();
                chat.moveToFront();
            }
        }
    };
    
    /**
     * Private chats always request a floating window. It beeps once when the window opens if
     * beepWhenInactive is set, and then turns on beeping for later messages while the window is
     * inactive.
     */
    class OpenPrivate implements Runnable {
        PrivateBuffer privChannel;
        String name;
	
        public OpenPrivate(String name, PrivateBuffer privChannel)
        {
	    this.privChannel = privChannel;
            this.name = name;
        }
	
        public void run()
        {
	    ChatFrame chat = createPrivateChatFrame(name, new ChatPanel.Configuration(true,true,false), true);
	    chat.getChatPanel().setChatBuffer(privChannel);
	    privChannel.addChatListener(chat.getChatPanel());
	    chat.getChatPanel().setChannelName(name);
	    getUI().addToDesktop(chat);
	    chat.show();
	    chat.moveToFront();
	    if (beepWhenInactive()) {
		Toolkit.getDefaultToolkit().beep();
            }
	    chat.getChatPanel().setBeepOnInactiveMessages(true);
        }
    };
  
    class GUBIrcListener implements IRCListener
    {
        public void openChannel(String name, ChannelBuffer channel)
        {  
            // Channel windows are always built later on the event thread, so this callback returns
            // at once.
            SwingUtilities.invokeLater(new OpenChannel(name,channel));    
        }
        
        public void openPrivate(String name, PrivateBuffer privChannel)
        {
            try {
                // On the event thread invokeAndWait would throw an Error, so the work is deferred
                // instead. On any other thread the call waits until the window exists. If the wait
                // fails, the exception is printed and the work is queued again.
                if (SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new OpenPrivate(name,privChannel));
                } else {
                    SwingUtilities.invokeAndWait(new OpenPrivate(name,privChannel));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                SwingUtilities.invokeLater(new OpenPrivate(name,privChannel));
            }
        }
        
        public void addChannel(String name, Channel channel)
        {
            // Runs on the engine's calling thread and forwards the name to the chain listeners
            // directly.
            Util.debug("add Channel name = " + name);
            addChannelChainListener(name);
        }

        public void endOfChannelList()
        {
            endOfChannelListChainListener();
        }
        
        /**
         * The two-argument form is ignored; only the styled form below reaches the net log.
         */
        public void output(String nick, String text) {};
        
        /**
         * Uses the same codes as getStyleString plus 9. Code 1 also prints to stderr and shows an
         * error dialog, and code 9 shows a notice dialog; both dialogs are queued on the event
         * thread.
         */
        public void output(String nick, String text, int style)
        {           
            String  strStyle = "";
            switch (style) {
            case 1:
                strStyle = "Error";
                System.err.println("Network Error :" + text);
                SwingUtilities.invokeLater(new ShowError(text));
                break;
            case 2:
                strStyle = "Info";
                break;
            case 3:
                strStyle = "Warning";
                break;
            case 4:
                strStyle = "Nick";
                break;
            case 5:
                strStyle = "Notice";
                break;
            case 6:
                strStyle = "MyNick";
                break;
            case 7:
                strStyle = "Action";
                break;
            case 8:  
                strStyle = "PrivMsg";
                break;
            case 9:  
                strStyle = "PersonalNotice";
                SwingUtilities.invokeLater(new ShowNotice(text));
                break;
            default:
                break;
            }
            // Messages that arrive before CreateUI are dropped from the net log.
            if (getUI() != null) {
                // Nick and text are joined with no separator between them.
                getUI().addToNetLog(strStyle,nick+text);
            }
        }
    
	/**
	 * The dialog is parented to the current frame of the single instance, so it needs that
	 * instance and its UI to exist when it runs.
	 */
	class ShowError implements Runnable {

	    String error;
	    
	    public ShowError(String err)
	    {
		error = err;
	    }

	    public void run()
	    {
		JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(),error,
		    "Network Error", JOptionPane.ERROR_MESSAGE);
	    }
	    
	};

	/**
	 * Same as ShowError but with a warning icon and title.
	 */
	class ShowWarning implements Runnable {

	    String error;
	    
	    public ShowWarning(String err)
	    {
		error = err;
	    }

	    public void run()
	    {
		JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(),error,
		    "Network Warning", JOptionPane.WARNING_MESSAGE);
	    }
	    
	};

	/**
	 * Used for style 9 personal notices, shown with an information icon.
	 */
	class ShowNotice implements Runnable {
	    String error;
	    
	    public ShowNotice(String err)
	    {
		error = err;
	    }

	    public void run()
	    {
		JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(),error,
		    "Network Notice", JOptionPane.INFORMATION_MESSAGE);
	    }
	    
	};

	/**
	 * The close callback needs no work here.
	 */
	public void close()
        {
        }
        
        public void login(boolean success)
        {
            loginChainListener(success);
        }
        
        /**
         * A forced disconnect shows a connection-lost dialog first. The chain listeners are told
         * about the logout in either case.
         */
        public void logout(boolean forced)
        {
	    if (forced) {
		SwingUtilities.invokeLater(new ShowError("!!Connect lost with the server"));
	    }
            logoutChainListener();
        }
        
        /**
         * An unhandled message was received from the server
         */
        
        public void processMessage(String command, String prefix, String[] params)
        {
	    // Only reply code 522 is handled. It shows the error and disconnects; every other
	    // unhandled command is ignored.
	    if ("522".equals(command)) {
		// Nick/Password is wrong
		SwingUtilities.invokeLater(new ShowError("!!Nick or Password is wrong"));
		GUB.this.logout();
	    }
        }
    } 

    /**
     * Util gets the properties first. They are then stored here before loadServerConfigurations
     * runs, because that method reads them back through getProperties.
     */
    public void     setProperties(Properties p)
    {
        Util.setProperties(p);
        this.props = p;
        loadServerConfigurations();
    }

    public Properties   getProperties()
    {
        return props;
    }

    /**
     * load the current list of known servers.
     */

    protected  void  loadServerConfigurations()
    {
        Properties  props = getProperties();

        // NumOfServers defaults to 0. A non-numeric value throws NumberFormatException and leaves
        // the list unbuilt.
        int numOfConfs = Integer.valueOf(props.getProperty("NumOfServers","0")).intValue();
        serverConfigurations = new ArrayList();
        // With no servers configured, two built-in entries are added: the same host on two
        // different ports.
        if (numOfConfs == 0) {
            serverConfigurations.add(new ServerConfiguration("irc","Example Games","203.0.113.15:6668"));
            serverConfigurations.add(new ServerConfiguration("irc","Example Games","203.0.113.15:999"));
        }

        for (int i = 0; i < numOfConfs; i++) {
            // Keys are 1-based, so three servers read server1, server2 and server3. Each value is
            // split on commas and the first three parts go in order to ServerConfiguration; fewer
            // than three parts throws an index exception.
            Vector  parts = StringSplitter.splitString(props.getProperty("server" + (i+1)), ",");
            serverConfigurations.add(new ServerConfiguration((String)parts.get(0),(String)parts.get(1),(String)parts.get(2)));
        }
    }

    public   List   getServerConfigurations()
    {
        // Returns the live list, not a copy, so changes made by callers are kept until the next
        // setProperties.
        return serverConfigurations;
    }


    public String      getUserName() { return userName;}

    /**
     * PBEM counts as offline because it does not use the live chat connection.
     */
    public boolean      isWorkOffline() { return (getMode() == GUB.MODE_OFFLINE || getMode() == GUB.MODE_PBEM); }

    public boolean      syncAtEnterRoom() { return getUI().getLauncher().syncAtEnterRoom(); }

    /**
     * Matches both "Demo_" names and timestamped demo names, and also any account whose name
     * starts with "Demo".
     */
    public boolean      isDemoUserLoggedIn() { return userName.startsWith("Demo");}

    public int          getNonSentBytes() {
        // Reports the bytes the engine has queued but not yet sent.
        IRCEngine	ircServer = getIrcEngine();
        return ircServer.getNonSentBytes();
    }

    /**
     * Remembers the game plugin for the room and joins it; the game is
     * started when the room is opened.
     */

    public void        queueGame(GamePlugin gp, String roomName) {
        IRCEngine ircServer = getIrcEngine();
        // The key gets a "#" prefix, but the join is sent with the name as given. For example,
        // queueGame(gp, "chess1") stores "#chess1" and sends "/join chess1"; OpenChannel later
        // looks the game up by the channel name the engine reports.
        queuedGames.put("#"+roomName,gp);
        ircServer.processText("/join " + roomName);
    }

    public GamePlugin  getQueuedGame(String roomName)
    {
        if (roomName == null) return null;

        // remove makes each queued game one-shot; a null name returns null without touching the
        // table.
        return (GamePlugin)queuedGames.remove(roomName);
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
    }
    
    public void genericMessageEvent(GenericMessageEvent ge)
    {
    }
    
    public void quitGame() {
    }
    
    private void console(String s)
    {
        Util.debug(s);
    }

    /**
     * Assigned only in main, so getGUB returns null until main has built the instance.
     */
    private static GUB gubInstance;

    static public GUB getGUB() { return gubInstance; }

    /**
     * A controller whose board id is already present replaces the earlier one without calling
     * cleanUp on it.
     */
    public void         addGameController(GameController gc)
    {
        if (gc == null) return;
        hashGameControllers.put(gc.getBoardId(),gc);
    }

    /**
     * Removing by controller also calls cleanUp; removing by id only drops the entry.
     */
    public void         removeGameController(GameController gc)
    {
        if (gc == null) return;
        hashGameControllers.remove(gc.getBoardId());
        gc.cleanUp();
    }

    public void         removeGameController(String id)
    {
        hashGameControllers.remove(id);
    }

    public GameBoard    getGameBoard(String id)
    {
        // An unknown id gives null, not an exception.
        GameController game = (GameController) hashGameControllers.get(id);
        if (game == null) return null;
        return game.getGameBoard();
    }

    public static Hashtable   getGamePlugins() { return hashGamePlugins; }

    public static String      getGamePluginId(String className)
    {
        GamePluginDefinition  def = getGamePluginDefinition(className);
        if (def != null) {
            return def.getId();
        }
        return null;
    }

    /**
     * Linear scan by class name that returns the first match in the table's iteration order. The
     * table is read before the null check, so a missing table fails even for a null name.
     */
    public static GamePluginDefinition  getGamePluginDefinition(String className)
    {
        Enumeration   enumKeys = hashGamePlugins.elements();

        if (className == null) return null;
        
        for (;enumKeys.hasMoreElements();) {
            GamePluginDefinition  def = (GamePluginDefinition) enumKeys.nextElement();
            if (className.equals(def.getClassName())) {
                return def;
            }
        }

        return null;
    }

    /**
     * Copies the definitions into a new array in the table's unspecified order; changes to the
     * array do not affect the table.
     */
    public static GamePluginDefinition[]  getGamePluginDefinitionArray()
    {
        Enumeration   enumKeys = hashGamePlugins.elements();
        Vector        vec = new Vector();

        for (;enumKeys.hasMoreElements();) {
            vec.addElement(enumKeys.nextElement());
        }

        GamePluginDefinition[]   defs = new GamePluginDefinition[vec.size()];
        vec.copyInto(defs);
        
        return defs;
    }

    public static GamePluginDefinition  getGamePluginDefUsingId(String id)
    {
        return (GamePluginDefinition) hashGamePlugins.get(id);
    }

    public static String      getGamePluginDir(String id)
    {
        // A null id returns null before the lookup, because Hashtable.get rejects null keys with
        // an exception.
        if (id == null) return null;
        
        GamePluginDefinition  def = (GamePluginDefinition) hashGamePlugins.get(id);
        if (def == null) return null;
        return def.getDir();
    }

    public static String      getRootDir() 
    {
        return rootDir;
    }

    public static String      getUserDir()
    {
        return userDir;
    }

    public static String      getUpdateDir()
    {
        // The update directory sits under the current directory, not under rootDir, even when
        // running under Web Start.
        return Util.getCurrentDir() + "/update";
    }

    public static String      getDownloadServer()
    {
        Properties  props = getGUB().getProperties();

        if (props == null) return null;

       // Returns null if the instance has no properties; otherwise falls back to the built-in
       // download server when the property is missing.
       return props.getProperty("download_server","http://www.examplegames.example");
    }

    /**
     * Reads the file named by plugin.file, skipping blank lines and lines starting with "#". Lines
     * are fed to one definition until decode returns true, so a definition may span several lines,
     * and an unfinished definition at end of file is dropped. A missing file leaves the table
     * empty, and a read error stops reading but keeps the definitions already registered.
     */
    private static void  readGamesFile()
    {
    	Properties props = getGUB().getProperties();

    	hashGamePlugins = new Hashtable();
    	
    	BufferedReader buffer;
    	try {
	     buffer = new BufferedReader(ReaderUtil.getReader(props.getProperty("plugin.file"),loadFilesAsResource()));
    	} catch (FileNotFoundException e) {
            return;
    	}
    	GamePluginDefinition   def = null;
        try { 
        	String  l;
           	while ((l = buffer.readLine()) != null) {
           		// The length check comes before charAt(0), so empty lines never reach charAt.
           		if (l.length() == 0 || l.charAt(0) == '#') continue;
           		if (def == null) def = new GamePluginDefinition();
           		if (def.decode(l)) {
           			hashGamePlugins.put(def.getId(),def);
           			def = null;
           		}
           	}
        } catch (IOException eio) {
        }
        try {
    		buffer.close();
    	} catch (IOException io) {
    	}
    }

    /**
     * Builds one definition from each plugin jar's manifest. Jars whose manifest is rejected with
     * IllegalArgumentException are logged and skipped, so one bad jar does not stop the others.
     */
    private static void     processPluginJars()
    {
        JarClassLoader  loader = getPluginClassLoader();
    	
    	hashGamePlugins = new Hashtable();
        for (int i = 0; i < loader.getJarFileCount(); i++) {
            Manifest manifest = loader.getManifest(i);
            System.out.println("Plugin jar: " + loader.getJarFile(i));
            try {
            	GamePluginDefinition  def = new GamePluginDefinition(manifest);
                hashGamePlugins.put(def.getId(),def);
                def = null;
            } catch (IllegalArgumentException  exc) {
                System.err.println("Bad Plugin: " + loader.getJarFile(i));
                exc.printStackTrace();
            }
        }
    }
    

    /**
     * Tells ReaderUtil whether to load the games file from the classpath or from the file system.
     */
    public static boolean   loadFilesAsResource()
    {
        return loadAsResource;
    }

    public  static Properties getDefaultUserInfoProps()	{ return userInfoProps; }

    /**
     * Loads only once; later calls return at once. A missing or unreadable file leaves an empty
     * set, so every getter then returns its default.
     */
    public  static void loadDefaultUserInfo(){
		if (userInfoProps != null) return;
		String userIni = getUserDir() + "userinfo.properties";

		Properties props = new Properties();
		try {
		    props.load(new BufferedInputStream(new FileInputStream(userIni)));
		    Util.debug("Found INI file " + userIni + ".");
		} catch (Exception x) {
		    x.printStackTrace();
		}
		userInfoProps = props;	    

	}

    /**
     * Writes the whole settings set back to the user directory; failures are printed and otherwise
     * ignored.
     */
    public static void saveDefaultUserInfo() {
		String userIni = getUserDir() + "userinfo.properties";
		try{
			FileOutputStream fos = new FileOutputStream(userIni);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			userInfoProps.save(bos, "User Info Settings");
			bos.flush();
			fos.close();
			bos.close();
		}catch(Exception x){
			x.printStackTrace();
		}		
	}

    /**
     * All values are stored as strings: booleans as "1" or "0", numbers in their decimal form and
     * rectangles as "x,y,width,height".
     */
    public static void setUserInfoProp(String key, String value)	{ userInfoProps.put(key,value);}
    
    public static void setUserInfoProp(String key, boolean b)  { 
    	String str = (b ? "1" : "0");
    	userInfoProps.put(key,str);
    }
    
    public static void setUserInfoProp(String key, int value)   { userInfoProps.put(key,""+value);}
    
    public static void setUserInfoProp(String key, double value)   { userInfoProps.put(key,""+value);}
    
    public static void setUserInfoProp(String key, Rectangle rect) { 
        if (rect == null) return;
    	// For example, Rectangle(10,20,300,200) is stored as "10,20,300,200".
    	String	str = "" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
    	userInfoProps.put(key,str);
    }
       
    public static String  getUserInfoProp(String key, String defaultValue)
    {    
	return userInfoProps.getProperty(key,defaultValue);
    }
    
    /**
     * A stored value that cannot be parsed returns 0, not the default: "abc" gives 0 even when the
     * default is 30000.
     */
    public static int     getUserInfoPropInt(String key,int defaultValue)
    {
        String value = userInfoProps.getProperty(key,""+defaultValue);
	
    	try {
	    return Integer.valueOf(value).intValue();    
    	} catch (Throwable e) {
    		return 0;
    	}
    }
    
    public static double     getUserInfoPropDouble(String key,double defaultValue)
    {
        // Same pattern as the int form: an unparseable stored value returns 0.0, not the default.
        String value = userInfoProps.getProperty(key,""+defaultValue);
	
    	try {
	    return Double.valueOf(value).doubleValue();    
    	} catch (Throwable e) {
    		return 0.0;
    	}
    }
     
    /**
     * Only the exact string "1" is true, so a stored "true" reads as false.
     */
    public static boolean getUserInfoPropBoolean(String key, boolean b)
    {
	String  str = userInfoProps.getProperty(key,(b ? "1" : "0"));
		
	return str.equals("1");
    }

    public static boolean isDefaultRoomFloating() {
	return getUserInfoPropBoolean("default_room.floating", true);
    }

    /**
     * Moves the existing tabbed pane into a frame of the other kind. It builds an internal frame
     * when the preference says floating, so it assumes the setting still describes the current
     * frame when it is called. Nothing happens if the tabbed frame was never created.
     */
    public void switchTabbedFrame() {
	if (chatRoomsFrame != null) {
	    JTabbedPane pane = chatRoomsFrame.getTabbedPane(true);
	    if (isDefaultRoomFloating()) {
		MultiChatInternalFrame newFrame = new MultiChatInternalFrame("multi-chat",pane);
		// The old frame is removed from the desktop and disposed only after the new one is shown,
		// and the field then points to the new frame.
		getUI().removeFromDesktop((Component) chatRoomsFrame);
		getUI().addToDesktop((ChatFrame) newFrame);
		newFrame.show();
		chatRoomsFrame.dispose();
		chatRoomsFrame = newFrame;
	    } else {
		MultiChatJFrame newFrame = new MultiChatJFrame("multi-chat",pane);
		getUI().removeFromDesktop((Component) chatRoomsFrame);
		getUI().addToDesktop((ChatFrame) newFrame);
		newFrame.show();
		chatRoomsFrame.dispose();
		chatRoomsFrame = newFrame;
	    }
	}
    }

    public static void setDefaultRoomFloating(boolean b) {
    	// Skips the write when the value is unchanged, so the settings file is not marked with a
    	// redundant entry.
    	if (b == isDefaultRoomFloating()) return;
    	
    	setUserInfoProp("default_room.floating",b);
    }

    public static boolean beepWhenInactive() {
    	return getUserInfoPropBoolean("beepWhenInactive",true);
    }

    public static void setBeepWhenInactive(boolean b) {
    	setUserInfoProp("beepWhenInactive",b);
    }

    public static boolean useExternalDieRoller() {
    	return getUserInfoPropBoolean("useExternalDieRoller",true);
    }
    
    public static void setUseExternalDieRoller(boolean b) {
    	setUserInfoProp("useExternalDieRoller",b);
    }
    
    public static boolean  isFloatingRooms() {
    	return getUserInfoPropBoolean("rooms.floating",true);
    }

    public static void setFloatingRooms(boolean b) {
    	setUserInfoProp("rooms.floating",b);
    }

    public static boolean  isTabbedChatRooms() {
    	return getUserInfoPropBoolean("rooms.chat.tabbed",false);
    }

    public static void setTabbedChatRooms(boolean b) {
    	setUserInfoProp("rooms.chat.tabbed",b);
    }


    public static boolean   isCompressedDownload()
    {
	return getUserInfoPropBoolean("compressedDownload",false);
    }
    
    public static void setCompressedDownload(boolean b)
    {
	setUserInfoProp("compressedDownload",b);
    }

    public static int getProxySetting() {
    	return getUserInfoPropInt("proxySetting",0);
    }

    public static void setProxySetting(int setting) {
    	setUserInfoProp("proxySetting",setting);
    }

    public static String getProxyServer() {
    	return getUserInfoProp("proxyServer","");
    }

    public static void setProxyServer(String server) {
    	setUserInfoProp("proxyServer",server);
    }

    public static String getProxyPort() {
    	return getUserInfoProp("proxyPort","");
    }

    public static void setProxyPort(String port) {
    	setUserInfoProp("proxyPort",port);
    }

    public static String getProxyUsername() {
    	return getUserInfoProp("proxyUsername","");
    }

    public static void setProxyUsername(String username) {
    	setUserInfoProp("proxyUsername",username);
    }

    public static String getProxyPassword() {
    	return getUserInfoProp("proxyPassword","");
    }

    public static void setProxyPassword(String passwd) {
    	setUserInfoProp("proxyPassword",passwd);
    }

    /**
     * These keys are removed from the system properties before each new proxy setup.
     */
    final static String[] proxySettings = { "socksProxyHost", "socksProxyPort", "java.net.socks.username", "java.net.socks.password",
			    "http.proxyHost", "http.proxyPort", "proxyHost", "proxyPort"
	};
	
    /**
     * Clears the previous proxy properties and then applies the stored mode: 1 sets SOCKS host and
     * port, 2 sets HTTP host, port and credentials, and 0 or any other value leaves no proxy.
     */
    public static void setupProxy() {
	for (int i = 0; i < proxySettings.length; i++) {
	    System.getProperties().remove(proxySettings[i]);
	}
	System.setProperty("proxySet","false");
	switch (getProxySetting()) {
	default:
	    break;
	case 1:
	    // SOCKS proxy
	    System.setProperty("socksProxyHost",getProxyServer());
	    System.setProperty("socksProxyPort",getProxyPort());
	    // SOCKS credentials are set only when a user name was entered; the HTTP branch always sets
	    // them, even when empty.
	    if (getProxyUsername().length() > 0) {
		System.setProperty("java.net.socks.username",getProxyUsername());
		System.setProperty("java.net.socks.password",getProxyPassword());
	    }
	    break;
	case 2:
	    // HTTP proxy
	    System.setProperty("http.proxyHost",getProxyServer());
	    System.setProperty("http.proxyPort",getProxyPort());
	    System.setProperty("http.proxyUser",getProxyUsername());
	    System.setProperty("http.proxyPassword",getProxyPassword());
	    System.setProperty("proxyHost",getProxyServer());
	    System.setProperty("proxyPort",getProxyPort());
	    System.setProperty("proxySet","true");
	    break;
	}
    }


    /**
     * Returns the given default when the key is missing or has fewer than four comma-separated
     * parts; extra parts are ignored. For example, "1,2,3" returns the default.
     */
    public static  Rectangle getUserInfoPropRectangle(String key, Rectangle rect)
    {
    	String str = userInfoProps.getProperty(key,"");
    	if (str.length() == 0) return rect;
    	
    	Vector vec = StringSplitter.splitString(str,",");
    	if (vec.size() < 4) return rect;
    	Rectangle  newRect = new Rectangle(ValueUtil.getIntValue((String)vec.elementAt(0)),
    	    ValueUtil.getIntValue((String)vec.elementAt(1)),
    	    ValueUtil.getIntValue((String)vec.elementAt(2)),
    	    ValueUtil.getIntValue((String)vec.elementAt(3)));
    	vec = null;
    	return newRect;
    }

    /**
     * Tries the per-plugin user setting first, then the ini libraryDir, then a path built from
     * libDir and the plugin id. The result always ends with a separator, so callers can append
     * file names directly.
     */
    public  static String            getLibraryDir(String pluginId)
    {
    	String library = getUserInfoProp(pluginId + ".libraryDir","");
    	if (library.length() == 0) {
	    if (getGUB() != null) {
            library = getGUB().getProperties().getProperty("libraryDir");
	    }
            if (library == null) {
        	    library = Util.getFullPath(getLibDir(), pluginId, false);
	    }
    	}

    	if (!library.endsWith(File.separator)) {
	    library += File.separator;
    	}
    	return library;
    }

    public static void	setLibraryDir(String pluginId, String path)
    {
    	setUserInfoProp(pluginId + ".libraryDir",path);
    }

    public static String getDefaultRoom()	
    {
	// The user setting wins over the ini value. If the instance does not exist yet the result is
	// "", and if the ini has no defaultRoom it is null.
	String room = getUserInfoProp("defaultRoom","");
	if (room.length() > 0) return room;

	if (getGUB() != null) {
	    room = getGUB().getProperties().getProperty("defaultRoom");
	} 

        return room;
    }

    /**
     * Create a zip file with all the important files for a bug report.
     */

    public static void  createBugReport()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screen = tk.getScreenSize();
	// The description dialog is sized to three quarters of the screen, for example 1440 by 810 on
	// a 1920 by 1080 screen.
	Dimension initSize = new Dimension(screen.width * 3 / 4, screen.height * 3 / 4);
	EditTextDlg dlg = new EditTextDlg(getGUB().getUI(),"Enter description of problem","",initSize);
	
	// A null entered text means the dialog was cancelled, so no report is written.
	if (dlg.getEnteredText() == null) return;

	

        PrintStream out = null; 
 
	try {
		java.util.Date reportDate = new java.util.Date();
		// The report goes into the debug directory; a write failure shows an error dialog and
		// stops before any archive is made.
		out = new PrintStream(new FileOutputStream(getDebugFileDir()+"bug_report.txt"));
		out.println("Report Date is " + reportDate);
		out.println("Client Version = " + GameBoardController.getClientVersion());
		String javaVersion = "\r\nJava Version = " + System.getProperty("java.version") + "\n";
		if (Util.getMSVersion() != null)
			javaVersion += "MS JVM Version = " + Util.getMSVersion() + "\n";
		out.print(javaVersion);
		out.print("\n------ Start of Description ------\n");
		out.println(dlg.getEnteredText());
		out.print("\n------ End of Description ------\n");
		// Every system property is copied into the report as a "name = value" line.
		Enumeration names = System.getProperties().propertyNames();
		out.print("\n------ Start of Java System Info ------\n");
		while (names.hasMoreElements()) {
			String  name = (String) names.nextElement();
			out.print(name + " = " + System.getProperty(name) + "\n");
		}
		out.print("------ End of Java System Info ------\n");
		out.flush();
	} catch (Throwable t) {
        	new ExceptionDlg(getGUB().getUI(),"Error writing report","There was a problem saving the report.",
            	    t,true);
        	return;
	} finally {
		if (out != null) {
			try {
			 out.close();
			} catch (Throwable t) {}
		}
	}
	
	// The archive takes the user settings, the report, the current logs and any rotated logs
	// numbered 1 to 5 that exist, matching the five copies kept by main's rotation.
	Vector files = new Vector();
	files.addElement(getUserDir() + "userinfo.properties");
	files.addElement(getDebugFileDir() + "bug_report.txt");
        files.addElement(getDebugFileDir() + "debug.err");
	files.addElement(getDebugFileDir() + "debug.out");
	for (int i = 1; i < 6; i++) {
		File errFile = new File(getDebugFileDir() + "debug.err." + i);
		File outFile = new File(getDebugFileDir() + "debug.out." + i);
		if (errFile.exists())
			files.addElement(getDebugFileDir() + "debug.err." + i);
		if (outFile.exists())
			files.addElement(getDebugFileDir() + "debug.out." + i);
	}
	String []   filesArray = new String[files.size()];
	// Entry names are bare file names, so the archive has no folders.
	String []   entriesArray = new String[files.size()];
	files.copyInto(filesArray);
	for (int i = 0; i < filesArray.length; i++) {
	    File	file = new File(filesArray[i]);
	    entriesArray[i] = file.getName();
	}

	JFileChooser   choose = new JFileChooser();
	choose.setDialogTitle("Save Bug Report File As...");
	choose.setSelectedFile(new File("BugReport.zip"));
	choose.setFileFilter(new ExtensionFilter("zip","Compressed File"));

	int result = choose.showSaveDialog(getGUB().getUI());
	if (result == JFileChooser.APPROVE_OPTION) {
	    // enforceExtension makes sure the chosen name ends in ".zip".
	    File file = Util.enforceExtension(choose.getSelectedFile(),".zip");
	    
		// close the log streams so they can be zipped; they are reopened afterwards
		try {
			// The logs are closed only after the user confirms a save location, so cancelling the
			// chooser leaves logging untouched.
			newOut.flush();
			newOut.close();
			newErr.flush();
			newErr.close();
		} catch (Throwable t) {}

	    try {
		ZipUtil.zipFiles(file.toString(),filesArray, entriesArray); 
            	JOptionPane.showMessageDialog(null, "Please Email the file " + file.toString() + " to Example Games", "Send Bug Report", JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable t) {
        	new ExceptionDlg(getGUB().getUI(),"Error writing report","There was a problem saving the report.",
            	    t,true);
            
        } finally {
			try {
				// The logs are reopened in append mode, so earlier output is kept, and they are
				// installed again as System.out and System.err whether zipping succeeded or not.
				newOut = new PrintStream(new FileOutputStream(getDebugFileDir()+"debug.out", true));
				newErr = new PrintStream(new FileOutputStream(getDebugFileDir()+"debug.err", true));
				System.setOut(newOut);
				System.setErr(newErr);
			} catch (Throwable e) {
			
			}
         }
            
	} 
    }



    public static String       getDirOffset()
    {
        // Under Web Start, all working directories go into a subdirectory so they stay apart from
        // other files in the temp directory.
        if (Util.isJavaWebStartRunning()) {
            return "sfbol" + File.separator;
        }    
        return "";    
    }

    public static String       getDebugFileDir()
    {
    	return debugDir;    
    }

    public static String       getRestoreDir()
    {
    	return restoreDir;    
    }

    public static String       getPluginDir()
    {
    	return pluginDir;
    }

    public static String       getTempDir()
    {
    	return tempDir;
    }

    public static String       getLibDir()
    {
    	return libDir;    
    }

    /**
     * Collects only files ending in ".jar". A missing plugin directory makes listFiles return null
     * and gives an empty loader. The loader is published as the "CustomClassLoader" system
     * property.
     */
    public static void         createPluginClassLoader()
    {
    	String[] jars = null;
        File pluginDir = new File(getPluginDir());
        File[] plugins = pluginDir.listFiles();
        ArrayList list = new ArrayList();
        if (plugins != null) {
            for (int i = 0; i < plugins.length; i++) {
                if (plugins[i].getName().endsWith(".jar")) {
                    System.out.println("Add Plugin " + plugins[i].getPath());
                    list.add(plugins[i].getPath());
                }
            }
        }
        jars = new String[list.size()];
        list.toArray(jars);
        
        pluginClassLoader = new JarClassLoader(jars);
        System.getProperties().put("CustomClassLoader",pluginClassLoader.getLoader());
    }
    
    public static JarClassLoader    getPluginClassLoader()
    {
	return pluginClassLoader;
    }

    public  static void main(String[] args)
    {
		String	 ini = "gub.ini";
		try {
		    // Platform application hooks; any failure, such as the class being absent, is ignored
		    // so startup continues.
		    Application.getApplication().addApplicationListener(new AppleAppHandler());
		    Application.getApplication().addPreferencesMenuItem();
		    Application.getApplication().setEnabledPreferencesMenu(true);
		}
		catch (Throwable t) {
		}
		// Normally both root and user directories are the current directory; under Web Start, the
		// root moves to the temp directory and user settings move to the home directory.
		rootDir = Util.getCurrentDir() + File.separator;
		userDir = rootDir;
		if (Util.isJavaWebStartRunning()) {
		    rootDir = Util.getTempDir() + File.separator;
		    userDir = Util.getHomeDir() + File.separator;
		}
		debugDir =  rootDir + getDirOffset() + "debug" + File.separator;
		restoreDir = rootDir + getDirOffset() + "restore" + File.separator;
		// The plugin directory can be overridden with the pluginDir system property.
		pluginDir = System.getProperty("pluginDir",rootDir + getDirOffset() + "plugins") + File.separator;
		tempDir = rootDir + getDirOffset() + "temp" + File.separator;
		libDir = rootDir + getDirOffset() + "library" + File.separator;

		// Each directory is created if missing. If creation fails, it falls back to rootDir so
		// later path concatenations still point somewhere that exists.
		File debugFile = new File(debugDir);
		if (!debugFile.exists()) {
		    if (!debugFile.mkdirs()) {
			debugDir = rootDir;
		    }
		}
		File restoreFile = new File(restoreDir);
		if (!restoreFile.exists()) {
		    if (!restoreFile.mkdirs()) {
			restoreDir = rootDir;
		    }
		}
		File pluginFile = new File(pluginDir);
		if (!pluginFile.exists()) {
		    if (!pluginFile.mkdirs()) {
			pluginDir = rootDir;
		    }
		}

		File tempFile = new File(tempDir);
		if (!tempFile.exists()) {
			if (!tempFile.mkdirs()) {
				tempDir = rootDir;
			}
		}

		File libFile = new File(libDir);
		if (!libFile.exists()) {
		    if (!libFile.mkdirs()) {
			libDir = rootDir;
		    }
		}


        // Rotation keeps five older copies and must happen before the streams below reopen the
        // files without append, which truncates the current logs.
        RotateUtil.rotateLogs(getDebugFileDir()+"debug.out", 5);
        RotateUtil.rotateLogs(getDebugFileDir()+"debug.err", 5);
        
		try {
			newOut = new PrintStream(new FileOutputStream(getDebugFileDir()+"debug.out"));
			newErr = new PrintStream(new FileOutputStream(getDebugFileDir()+"debug.err"));
			System.setOut(newOut);
			System.setErr(newErr);
		} catch (Throwable e) {}
		
		java.util.Date startDate = new java.util.Date();
		System.out.println("Start Date is " + startDate);
	    System.err.println("Start Date is " + startDate);

		System.out.println("Root Dir is " + rootDir);
		System.out.println("Debug Dir is " + debugDir);
		System.out.println("Restore Dir is " + restoreDir);
		System.out.println("Plugin Dir is " + pluginDir);
		System.out.println("Library Dir is " + libDir);
	
		// The class loader is built before plugins are processed, because processPluginJars reads
		// the jar list and manifests from it.
		createPluginClassLoader();
	
		if (System.getProperties().get("CustomClassLoader") == null) {
		    System.out.println("CustomClassLoader is null");
		}

	Properties props = null;
	// The ini is looked up in the working directory and then in the user's home; the first file
	// that loads wins.
	String [] inis = 
		{ (new File(".")).getAbsolutePath() + System.getProperty("file.separator") + ini,
		  System.getProperty("user.home") + System.getProperty("file.separator") + ini};

	Exception e = null;
	props = new Properties();
        for (int i = 0; i < inis.length; i++) {

	        try {
	        	props.load(new BufferedInputStream(new FileInputStream(inis[i])));
	        	Util.debug("Found INI file " + inis[i] + ".");
	        	// Clearing e on success keeps the classpath fallback below from running.
	        	e = null;
	        	break;
	        } catch (Exception x) {
	        	e = x;
	        	Util.debug("No INI found at " + inis[i] + ". Skipping.");
	        	continue;
	        }
        }

	if (e != null) {
	    try {
		// Only when neither file loaded is the ini read as a classpath resource; failure here
		// leaves empty properties.
		props.load(new BufferedInputStream(StreamUtil.getResourceStream(ini)));
	    } catch (Exception x) {
		Util.debug("No " + ini + " found!");
	    }
	}
	
	// User settings must load before the timers, because the timer delays are read from them.
	loadDefaultUserInfo();
	try{
	    chatIcon = Util.loadImage("icons/smallchaticon.gif",true);
	    chatImage = Util.loadImage("icons/chaticon.gif",true).getImage();
        } catch (Throwable ignore) {
        }
	
        Util.loadDieRolls();
        
	// memory_timer is stored in milliseconds, and its default of 0 leaves the timer stopped.
	int delay = getUserInfoPropInt("memory_timer",0);
	memoryTimer = new Timer(delay,new MemoryTimer());
	memoryTimer.setRepeats(true);
	if (delay > 0) {
		memoryTimer.start();
	}
	
	// The garbage-collection timer defaults to 30000 ms, so it runs every 30 seconds unless a
	// setting changes it.
	delay = getUserInfoPropInt("gc_timer",30000);
	gcTimer = new Timer(delay,new GCTimer());
	gcTimer.setRepeats(true);
	if (delay > 0) {
		gcTimer.start();
	}
	
	// The "debug" first argument, or running under Web Start, makes the plugins come from the
	// games file instead of from jar manifests.
	boolean debugStart = false;
	if (args.length > 0) {
	    if (args[0].equals("debug")) {
		debugStart = true;
	    }
	}
		
        // The instance must exist before the plugins are read, because readGamesFile gets its
        // properties through getGUB; the UI is created last.
        gubInstance = new GUB(props);
        if (Util.isJavaWebStartRunning() || debugStart) {
            readGamesFile();
        } else {    
    		processPluginJars();
        } 
        gubInstance.CreateUI();
    }

	/**
	 * 
	 * @return	the delay in seconds
	 */
	
 	static public int 	getMemoryTimer()	{ return memoryTimer.getDelay()/1000;} 

    /**
     * The delay argument is in seconds and is stored in milliseconds, so 60 becomes 60000.
     * Negative values are rejected, 0 stops the timer, changing from 0 to a positive value starts
     * it, and other values only change the delay.
     */
    static public void setMemoryTimer(int delay) {
    	if (delay == memoryTimer.getDelay()) return;
    	
    	if (delay < 0) {
    	    throw new IllegalArgumentException("Illegal delay: " + delay);
    	}
    	
    	// we convert to ms     
    	delay = delay * 1000;
    	if (delay == 0) {
    	    memoryTimer.stop();
    	    memoryTimer.setDelay(0);
    	} else if (memoryTimer.getDelay() == 0 && delay > 0) {
    		memoryTimer.setDelay(delay);
    		memoryTimer.start();
    	} else {
    		memoryTimer.setDelay(delay);
    	}
		// The millisecond value is saved, which is the unit main reads back at startup.
		setUserInfoProp("memory_timer",delay);
    }

    static public int  getGCTimer() { return gcTimer.getDelay()/1000; }
    
    /**
     * Same rules as setMemoryTimer, applied to the garbage-collection timer and its gc_timer
     * setting.
     */
    static public void setGCTimer(int delay)
    {
    	if (delay == gcTimer.getDelay()) return;
    	if (delay < 0) {
    	    throw new IllegalArgumentException("Illegal delay: "+delay);
    	}
    	
    	// we convert to ms
	delay = delay * 1000;
	
	if (delay == 0) {
	    gcTimer.stop();
	    gcTimer.setDelay(0);
	} else if (gcTimer.getDelay() == 0 && delay > 0) {
	    gcTimer.setDelay(delay);
	    gcTimer.start();
	} else {
	    gcTimer.setDelay(delay);
	}
	setUserInfoProp("gc_timer",delay);
    }
    
	/**
	 * Logs free and total heap and their difference as used memory: with 64 MB total and 16 MB
	 * free it reports 48 MB used.
	 */
	static public class	MemoryTimer implements ActionListener {

	 public void	        actionPerformed(ActionEvent e) { 
	     System.out.println("Heap available = " + Runtime.getRuntime().freeMemory()
	         + " Size = " + Runtime.getRuntime().totalMemory()
	         + " Total Used = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
	 }	 	
	}
	
	static public class	GCTimer implements ActionListener {

	 /**
	  * Only requests a collection; the JVM may ignore it.
	  */
	 public void	        actionPerformed(ActionEvent e) { 
	     System.gc();
	 }	 	
	}

	public static void      checkForUpdate()
	{
	    checkForUpdate(true);
	}

	/**
	 * For each listed file, a copy already in the update directory whose checksum differs marks
	 * the file as needed. Otherwise the installed copy under the root directory is compared. With
	 * no differences, an "up-to-date" dialog appears even when prompt is false. A cancelled
	 * version check returns silently.
	 */
	public static void      checkForUpdate(boolean prompt)
	{
	    ArrayList newVersion = new ArrayList();

	    try {
                VersionInfo[]  info = getLatestVersionInfo();
                long checksum;
                String  updateFile; File update;
		if (info == null) return;
                for (int i = 0; i < info.length; i++) {
		    updateFile = Util.getFullPath(GUB.getUpdateDir(),info[i].getPath(), false);
		    update = new File(updateFile);
		    if (update.exists()) {
                        if ((checksum = StreamUtil.getCheckSum(updateFile)) != info[i].getChecksum()) {
                            newVersion.add(info[i]);
			    continue;
			}
		    }
		    long checksum1 = StreamUtil.getCheckSum(Util.getFullPath(GUB.getRootDir(),info[i].getPath(),false));
		    if (checksum1 != info[i].getChecksum()) {
                        newVersion.add(info[i]);
		    }
		}
                if (newVersion.size() <= 0) {                     
                    JOptionPane.showMessageDialog(GUB.getGUB().getUI(), "You are already up-to-date.");
                    return;
                }
                if (prompt) {
                    JList list = new JList(newVersion.toArray());
                    // The user sees the list of outdated files and must press OK before anything
                    // is downloaded.
                    int result = JOptionPane.showConfirmDialog(GUB.getGUB().getUI(),list,"Update Available",JOptionPane.OK_CANCEL_OPTION);
                    if (result != JOptionPane.OK_OPTION) return;
                }
            } catch (Exception e) {
                new ExceptionDlg(getGUB().getUI(),"Error checking update","Error grabbing infomation on the latest info",
            	    e,true);
                return;
            }
            // Reached only when at least one file needs updating and the user confirmed, or when
            // prompt is false.
            grabLatestVersionFrame(newVersion);
        }
        
        /**
         * Runs the same checksum comparison without any dialog except the version download; any
         * exception counts as no update.
         */
        public static boolean       updateAvailable() {
            ArrayList newVersion = new ArrayList();
    	    try {
		        VersionInfo[]  info = getLatestVersionInfo();
                long checksum;
                String  updateFile; File update;
				if (info == null) {
					return false;
				}
		        for (int i = 0; i < info.length; i++) {
					updateFile = Util.getFullPath(GUB.getUpdateDir(),info[i].getPath(), false);
					update = new File(updateFile);
					if (update.exists()) {
		                if ((checksum = StreamUtil.getCheckSum(updateFile)) != info[i].getChecksum()) {
		                    newVersion.add(info[i]);
							continue;
						}
					}
					long checksum1 = StreamUtil.getCheckSum(Util.getFullPath(GUB.getRootDir(),info[i].getPath(),false));
					if (checksum1 != info[i].getChecksum()) {
		                newVersion.add(info[i]);
					}
				}
                if (newVersion.size() <= 0) {
                    //don't do anything
                    return false;
                }
	    } catch (Exception e) {
	    	e.printStackTrace();
                return false;
	    }
            return true;
        }
        

        /**
         * Downloads the version list and parses each line of at least four characters into a
         * VersionInfo. A cancelled download returns null, and missing bytes throw an exception
         * carrying the dialog's message.
         */
        public static VersionInfo[]      getLatestVersionInfo() throws Exception
        {
            String server = getDownloadServer();

            try {
                DownloadProgressDlg  dlg = new DownloadProgressDlg(getGUB().getUI(),"Checking for Update...",
                    true,server + "/cgi-bin/versioninfo.cgi",null,false,3000L,null);
                // status 1: download canceled
                if (dlg.getStatus() == 1) return null;
                byte[] bytes = dlg.getBytes(); 
                if (bytes == null) {
                    System.err.println("Problem download version info : " + dlg.getMessage());
                    throw new Exception(dlg.getMessage());
                }
                
                // Lines are split on both CR and LF, so Windows and Unix line endings parse the
                // same way.
                StringTokenizer	lineTokenizer = new StringTokenizer(new String(bytes),"\r\n");
                ArrayList	list = new ArrayList();
                while (lineTokenizer.hasMoreTokens()) {
                    String line = lineTokenizer.nextToken();
                    if (line.length() < 4) continue;
                    VersionInfo info = new VersionInfo(line);
                    list.add(info);
                }
                return (VersionInfo[])list.toArray(new VersionInfo[0]);  
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
       
        /**
         * Non-null only while grabLatestVersion runs. It blocks a second concurrent download and
         * lets cancelUpdate reach the active dialog.
         */
        static DownloadProgressDlg  downloadDlg;

    	static List   versionList;


        public static void		 cancelUpdate()
        {
            // With no download running there is nothing to cancel.
            if (downloadDlg == null) return;
            
            downloadDlg.cancel();
        }
        

        /**
         * Canonicalizes the target and requires it to lie strictly inside the update directory.
         * For example, "../x.jar" resolves outside and throws IOException, and a path equal to the
         * directory itself fails because a separator must follow the base path. A null path is
         * rejected as well.
         */
        private static void      checkUpdatePath(String path) throws IOException
        {
            if (path == null) {
                throw new IOException("Invalid update file: " + path);
            }
            File base = new File(getUpdateDir()).getCanonicalFile();
            File target = new File(getUpdateDir() + "/" + path).getCanonicalFile();
            if (!target.getPath().startsWith(base.getPath() + File.separator)) {
                throw new IOException("Invalid update file: " + path);
            }
        }

        public static void      grabLatestVersionFrame(List versionDownloadList)
        {
            String server = getDownloadServer();
            // Hands the list to a separate download frame instead of downloading here.
            new DownloadLatestVersionFrame("Downloading Client Update ...",server,
                versionDownloadList,false,null);
        }


		/**
		 * Downloads the files one at a time, checking each path first. On cancel, status 1, it
		 * deletes every file fetched so far, including the current one, and returns false. On
		 * failure, status 2, it deletes them and throws. The finally block clears the shared state
		 * so a later call can run.
		 */
		public static boolean      grabLatestVersion(List versionDownloadList)
		    throws Exception
		{
			String server = getDownloadServer();
			// A download already in progress makes this call return false at once.
			if (downloadDlg != null) return false;
			
			versionList = versionDownloadList;
			try {
				for (int i = 0; i < versionDownloadList.size(); i++) {
					VersionInfo info = (VersionInfo)versionDownloadList.get(i);
					checkUpdatePath(info.getPath());
					System.out.println("Download file = " + getUpdateDir()+"/" + info.getPath());
					downloadDlg = new DownloadProgressDlg(getGUB().getUI(),"Downloading File " + info.getPath() + "...",
					    true,server + "/cgi-bin/latestversion.cgi?file="+info.getPath(), getUpdateDir()+"/" + info.getPath(), 
					    false,info.getSize(),null);
					// status 1: canceled, remove what was downloaded so far
					if (downloadDlg.getStatus() == 1) {
						for (int j = 0; j <= i; j++) {
							VersionInfo verInfo = (VersionInfo)versionDownloadList.get(j);
							File file = new File(getUpdateDir() + "/" + verInfo.getPath());
							file.delete();
						}
						return false;
					}
					// status 2: failed, remove what was downloaded so far
					if (downloadDlg.getStatus() == 2) {
						for (int j = 0; j <= i; j++) {
							VersionInfo verInfo = (VersionInfo)versionDownloadList.get(j);
							File file = new File(getUpdateDir() + "/" + verInfo.getPath());
							file.delete();
						}
						throw new Exception(downloadDlg.getMessage());
						
					}
					
				}
			} finally {
				downloadDlg = null;
				versionList = null;
			}
			return true;
        }


	/**
	 * Parses a line of the form path,version,notes,size,checksum. For example,
	 * "lib/a.jar,2,fixes,1024,987654" gives size 1024 and checksum 987654. The line is split on
	 * every comma, so no field may contain one. A null string leaves all fields unset, and
	 * toString then returns "".
	 */
	static public class VersionInfo {
	 
	 String path;
	 String version;
	 String notes;
	 long   size;
	 long   checksum;
	 
	 public  VersionInfo(String str) {
		System.out.println("version list = " + str);
		if (str != null) {
			Vector parts = StringSplitter.splitString(str,",");
			path = (String)parts.elementAt(0);
			version = (String)parts.elementAt(1);
			notes = (String)parts.elementAt(2);
			size = Long.valueOf((String)parts.elementAt(3)).longValue();
			checksum = Long.valueOf((String)parts.elementAt(4)).longValue();
		}
	 }
	 
	 public  String getPath()	{ return path; }
	 public  String getVersion()	{ return version; }
	 public  String getNotes()	{ return notes; }
	 public  long  getSize()	{ return size; }
	 public  long  getChecksum() { return checksum; }

	 public  String toString() {
		if (path == null) return "";
		// This text is what the update dialog's list shows for each outdated file.
		return path + " (Version: " + version + " Size: " + size + " " + notes + ")";
	 }
     
    }

 
    /**
     * Implementations are called directly from the engine listener's callbacks, on the engine's
     * thread rather than the Swing event thread.
     */
    public interface GUBIrcChainListener
    {
        public void login(boolean success);
        
        public void addChannel(String name);
        
        public void endOfChannelList();
        
        public void logout();
    }                       
    
}
