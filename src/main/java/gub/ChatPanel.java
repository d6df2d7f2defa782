package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import pd.eirc.ChannelBuffer;
import pd.eirc.ChannelListener;
import pd.eirc.ChatBuffer;
import pd.eirc.NickList;
import pd.pfranz.ui.JTextPanePlus;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.ColorHandler;

/**
 * This panel is the container containing the chat messages and any UI controls
 * that control the messages. This class is used for private chat rooms and public
 * chat rooms.
 */

public class ChatPanel extends JPanel implements ChannelListener, PropertyChangeListener, ActionListener
{


/** The style name for the default text settings*/
public static final String DEFAULT_STYLE="Default";

/**
 * Prefix of quick-text action commands; the rest is sent as chat text, so "ACTION_TEXT_Ready"
 * sends "Ready".
 */
public static final String ACTION_TEXT = "ACTION_TEXT_";

/** The action to remove the current ipiece from the game */
public static final String ACTION_REMOVE_PIECE = "ACTION_REMOVE_PIECE";

/** initial buffer size is in characters */
protected static int INITIAL_BUFFER_SIZE = 1000;

/** length of strings to split object into*/
protected static int OBJ_SPLIT_SIZE = 256;

/** The panel container the messaging */
protected JPanel jpnlMessages;

/** The panel that contains the text box (jtfCommandLine) */
protected JPanel  linePanel ;

/** The text box for the user's input */
protected JTextField jtfCommandLine;

/** The scroller for the messaging */
protected JScrollPane scrollerMessages;

/** The text box displaying the chat messages */
protected JTextPanePlus jtaMessages;

/** Whether the chat messages are paused. */
protected JCheckBox paused;

/** The panel that contains the find widgets */
protected JPanel findPanel;

/** Message log panel */
protected JPanel logPanel;

/** The panel that contains the chat panel and the find panel */
protected JPanel chatPanel;

/** The button that findes key text in the messages */
protected JButton btnFind;

/** The text to find in the messages */
protected JTextField jtfFind;

/** The nick list that displays all of the nicks in the room */
protected JList jlNickList;

/** THe scroller for the nick list. */
protected JScrollPane scrollerNickList;

/** The name of the chat rooom */
protected String channel;

/** The topic of the chat rooom */
protected String topic;

protected boolean forcedClose;

// if true then Java2 style streaming is used to capture objects sent through ~~|
// for later retrival
/** Whether objects should be extracted from ~~| chat messages and spawned as events
 *  when complete objects have been extracted.
 */
protected boolean captureObjects = false;

/** The hashtable that tracks the object streams for each nick */
protected Hashtable streamObjects;

/** Vector of ObjectListeners */
protected Vector vecObjListeners = new Vector();

/** Vector of TextListeners */
protected Vector vecTextListeners = new Vector();

/** The vector of text history */
protected Vector vecTextHistory = new Vector();

/** The style context for the document */
protected StyleContext sc = new StyleContext();

/** The Hashtable for the styles */
protected Hashtable styles = new Hashtable();

/** The menu added to the window when this panel is seleted by the user */
protected JMenu menu;

/** The menu added that allows the user to invite other users into a private chat
 *  room.
 */
protected JMenu inviteMenu;

/** Tracks the container for this panel */
protected ChatFrame container;

/** The buffer to access the messages sent for a channel. */
protected ChatBuffer buffer;

/** If true then a beep sounds when a message arrives while the window is inactive */
protected boolean beepOnInactiveMessages = false;

/** If true then all of the components are added to the give frame. */
protected boolean addToFrame;

// Cached parent frame of this panel, used by sameFrame.
protected Frame chatFrame;

/** Whether network traffic messages (user enters a room, exits a room, etc...) are
 *  hidden or not
 */
protected boolean disableNetworkTraffic = false;

/** Whether capture object messages are hidden or not */
protected boolean hideCapture;

/** Whether or not to show the nick list */
protected boolean showNickList = true;

/** Whether or not to show the log list */
protected boolean showChatLog = true;

/**
 * Index into vecTextHistory; it equals the history size while the command line holds a new line
 * rather than a recalled one.
 */
protected int historyPos;
/**
 * Where the next Find begins; -1 until the first search.
 */
protected int startPos = -1;

/** Whether or not to split the nick list from the log list
 *   horizontally or vertically.
 */
protected boolean horizontalNickList = true;

/** Indicates if the messages should be accumulated or not. */
protected boolean loggingPaused;

/** Keeps backlogged events until the loggingPaused flag is false */
protected ArrayList backLoggedEvents = new ArrayList();
/**
 * Text events matching backLoggedEvents one for one; this list also serves as the lock for both.
 */
protected ArrayList backLoggedTextEvents = new ArrayList();

/**
 * Shared by every panel and used only by AppendNickText on the event thread.
 */
static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss z");

/**
 * Creates the panel that will contain the message view and the nick list view.
 * @param container The container that will contain this window
 */
public ChatPanel(ChatFrame container) {
	// Added to the frame, nick list shown, no game controls.
	this(container,new Configuration(true,false,false));
}

/**
 * Creates the panel that will contain the message view and the nick list view.
 * @param container The container that will contain this window
 * @param conf The settings used to build the panel
 */
public ChatPanel(ChatFrame container, Configuration conf) {
	super();

	this.container = container;

	initMessageArea(conf.addToFrame, conf.hideNickList, conf.gameIntfc);

	menu = new JMenu( "Chat" );
	menu.setMnemonic('C');
	JMenuItem mi = new JMenuItem("Define Styles");
	mi.setMnemonic('D');
	mi.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			new ChatColorDlg(getFrame(),"Define Text Styles",getStyles(),getAvailableStyles());
			updateStyles();
		}
	});
	menu.add(mi);
	mi = new JMenuItem("Save Current Styles");
	mi.setMnemonic('S');
	mi.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			saveStylesAsDefault();
		}
	} );
	menu.add(mi);

	JMenu awayMenu = new JMenu("Away");
	awayMenu.setMnemonic('A');
	menu.add(awayMenu);

	mi = new JMenuItem("Set");
	mi.setMnemonic('A');
	mi.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String result = JOptionPane.showInputDialog(ChatPanel.this,"Enter Away Message");
			if ( result != null ) {
				GUB.getGUB().setAwayMessage(result);
			}
		}
	});
	awayMenu.add(mi);
	mi = new JMenuItem("Clear");
	mi.setMnemonic('C');
	mi.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			GUB.getGUB().clearAwayMessage();
		}
	});
	awayMenu.add(mi);

	addTransferMenuItem(menu);
}

protected void addTransferMenuItem(JMenu menu)
{
	inviteMenu = createInviteMenu(true);
	menu.add(inviteMenu);
}

public JMenu createInviteMenu(boolean includeXfer)
{
	JMenu inviteMenu = new JMenu( "Room Controls" );
	inviteMenu.setMnemonic('I');

	if ( includeXfer ) {
		JMenuItem mi = new JMenuItem("Transfer Room Ownership");
		mi.setMnemonic('T');

		mi.addActionListener( new ActionListener() {
			// Outside channel rooms getListOfNicks is null and JOptionPane shows a text field
			// instead of a choice list; cancel gives null.
			public void actionPerformed(ActionEvent e) {
				// display a list of all users in the room and let the user pick
				// the new owner.
				String owner = (String)JOptionPane.showInputDialog(container.getContainer(),
					"Select a person to tranfser to:", "Transfer Room Ownership to",
					JOptionPane.QUESTION_MESSAGE, null, getListOfNicks(), null);
				if ( owner != null )
				{
					GUB.getGUB().changeRoomOwnership(getChannelName(),owner);
				}
			}
		});

		inviteMenu.add(mi);
	}

	JMenuItem mi = new JMenuItem("Make Private");
	mi.setMnemonic('I');

	mi.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			GUB.getGUB().makeInviteOnly(getChannelName());
		}
	});

	inviteMenu.add(mi);

	mi = new JMenuItem("Make Public");
	mi.setMnemonic('P');

	mi.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			GUB.getGUB().makePublic(getChannelName());
		}
	});

	inviteMenu.add(mi);

	mi = new JMenuItem("Invite User To Private Room...");
	mi.setMnemonic('P');

	mi.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			// display a list of the current users and let the user pick
			// the one to invite.
			String user = (String)JOptionPane.showInputDialog(container.getContainer(),
				"Select a person to invite:", "Invite User into",
				JOptionPane.QUESTION_MESSAGE, null,
				GUB.getGUB().getCurrentUsers(), null);
			if ( user != null )
			{
				GUB.getGUB().inviteIntoRoom(getChannelName(),user);
			}
		}
	});

	inviteMenu.add(mi);

	mi = new JMenuItem("Kick User Out");
	mi.setMnemonic('K');

	mi.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			// display a list of all users in the room and let the user pick
			// the one to kick out.
			String user = (String)JOptionPane.showInputDialog(container.getContainer(),
				"Select a person to kick out:", "Kick User Out",
				JOptionPane.QUESTION_MESSAGE, null,
				getListOfNicks(), null);
			if ( user != null )
			{
				GUB.getGUB().kickUser(getChannelName(),user);
			}
		}
	});

	inviteMenu.add(mi);

	return inviteMenu;
}

public void loadAndAddStyles(String pre)
{
	loadStyles(pre);
	addStyles(sc);
}

public StyleContext getStyleContext()
{
	return sc;
}

public Frame getFrame()
{
	return container.getFrame();
}


public JMenu getMenu()
{
	return menu;
}

public ChatBuffer getChatBuffer()
{
	return buffer;
}

public void showChatLog(boolean visible)
{
	if ( showChatLog == visible )
		return;

	if ( visible )
		chatPanel.add("Center",logPanel);
	else
		chatPanel.remove(logPanel);
	showChatLog = visible;
}

/**
 * Adds or removes the nick list from the message view based on <code>visible</code>
 * @param visible If the nick list should be added to the panel
 */
public void showNickList(boolean visible)
{
	// don't do anything if the state hasn't changed.
	if ( showNickList == visible )
		return;

	if ( visible ) {
		if ( horizontalNickList )
			jpnlMessages.add("East", scrollerNickList);
		else
			jpnlMessages.add("North", scrollerNickList);
	} else
		jpnlMessages.remove(scrollerNickList);

	showNickList = visible;
}

public void setNickListHorizontal(boolean horizontal)
{
	// Does nothing while the list is hidden or absent, and the choice is not recorded then, so
	// showNickList keeps the previous orientation.
	if ( horizontalNickList == horizontal || jlNickList == null || !showNickList )
		return;

	if ( horizontal ) {
		jpnlMessages.remove(scrollerNickList);
		jpnlMessages.add("East", scrollerNickList);
	} else {
		jpnlMessages.remove(scrollerNickList);
		jpnlMessages.add("North", scrollerNickList);
	}
	horizontalNickList = horizontal;
}

public boolean isSplitHorizontal()
{
	return horizontalNickList;
}


/**
 * Sets the flag that indicates if the network traffic messages should be
 * ignored or not.
 * @param disable
 */
public void setDisableNetworkTraffic(boolean disable)
{
	disableNetworkTraffic = disable;
}


/**
 * Returns the flag that indicates if the network traffic messages should be
 * ignored or not.
 * @return
 */
public boolean isDisableNetworkTraffic()
{
	return disableNetworkTraffic;
}


/**
 * Sets the flag that indicates if the ~~| capture messages should be
 * ignored or not.
 * @param hide
 */
public void setHideCaptureObjects(boolean hide)
{
	hideCapture = hide;
}

/**
 * Returns the flag that indicates if the ~~| capture messages should be
 * ignored or not.
 * @return
 */
public boolean isHideCaptureObjects()
{
	return hideCapture;
}

/**
 * Returns the flag that indicates if the window should beep if a message is
 * recieved and the window is inactive.
 * @return
 */
public boolean isBeepOnInactiveMessages()
{
	return beepOnInactiveMessages;
}

/**
 * Sets the flag that indicates if the window should beep if a message is
 * recieved and the window is inactive.
 * @param beep
 */
public void setBeepOnInactiveMessages(boolean beep)
{
	beepOnInactiveMessages = beep;
}

/**
 * Returns true if this panel is parented by the same frame as the specified
 * component.
 * @param comp
 * @return
 */
public boolean sameFrame(Component comp)
{
	if ( chatFrame == null ) {
		// The frame is looked up once and cached; moving the panel to another frame later is not
		// reflected.
		chatFrame = Util.getFirstFrame(this);
	}
	return chatFrame == Util.getFirstFrame(comp);
}

public void requestFocusForCommandLine()
{
	SwingUtilities.invokeLater(new RequestFocus());
}

class RequestFocus implements Runnable
{
	public void run()
	{
		// Runs later so it takes effect after the event that triggered it; the last request, on
		// the command line, is the one meant to stick.
		ChatPanel.this.requestFocus();
		ChatPanel.this.linePanel.requestFocus();
		ChatPanel.this.jtfCommandLine.requestFocus();
	}
}


public void setChatBuffer(ChatBuffer buf)
{
	// Nicks already in the new buffer are listed; addNick skips any already shown.
	buffer = buf;
	NickList list = getNickList();
	if ( list != null ) {
		String [] nicks = list.getAllNicks();
		if ( nicks != null ) {
			for ( int i = 0;  i < nicks.length; i++ )
			{
				addNick(nicks[i]);
			}
		}
	}
}

public String [] getListOfNicks()
{
	NickList list = getNickList();
	if ( list != null ) {
		return list.getAllNicks();
	} else
		return null;
}

public int getNumOfNicks()
{
	String [] list = getListOfNicks();
	if ( list != null )
		return list.length;
	else
		return 0;
}

/**
 * Sets the name of the chat room.
 * @param channel The name of the chat room
 */
public void setChannelName(String channel)
{
	this.channel = channel;
	// The default room offers no room controls. Once removed, the menu is not restored if the name
	// changes again.
	if ( inviteMenu != null &&
	     GUB.getDefaultRoom().equals(channel) ) {

		menu.remove(inviteMenu);
	}
	// set the title so that the users no what room they are in
	updateTitle();
}

/**
 * Returns the name of the chat room.
 */
public String getChannelName()
{
	return channel;
}

/**
 * Returns the topic of the chat room.
 */
public String getTopic()
{
	return topic;
}

/**
 * Sets the flag to indicate if objects should be extracted from the
 * commandlines and spawned as child events. This way someone can transfer a
 * serialize object.
 * @param flag
 */
public void setCaptureObjects(boolean flag)
{
	captureObjects = flag;
	if ( captureObjects && streamObjects == null )
		streamObjects = new Hashtable();

}

/**
 * Returns the flag that indicates if objects should be extracted from the
 * commandlines and spawned as child events. This way someone can transfer a
 * serialize object.
 */
public boolean getCaptureObjects()
{
	return captureObjects;
}


/**
 * Updates the title with the channel name and the topic.
 * If the topic is <code>null</code> or empty then it just has the channel name.
 */
public void updateTitle()
{
	String title = channel;
	if ( topic != null && !"".equals(topic) )
		title = new StringBuffer().append(channel).append(" - ").append(topic).toString();

	container.setTitle(title);
	GUB.getGUB().getUI().updateTitle((Container)container);
}

public void updateStyles()
{
	updateStyles(sc);
}

public void saveDefaults()
{
	saveStylesAsDefault();
}


public Hashtable getStyles()
{
	return styles;
}

public void copyStyles(Hashtable styles)
{
	Hashtable hash = new Hashtable();
	Enumeration enumSytles = styles.keys();
	while ( enumSytles.hasMoreElements() ) {
		String key = (String)enumSytles.nextElement();
		// Each attribute is cloned so later edits to either table leave the other unchanged.
		hash.put(key, ((ChatTextAttributes)styles.get(key)).cloneAttribute());
	}
	setStyles(hash);
}

public void setStyles(Hashtable styles)
{
	this.styles = styles;
	updateStyles();
}

public Vector getAvailableStyles()
{
	NickList list = getNickList();
	Vector vec = new Vector();
	vec.addElement(DEFAULT_STYLE);

	if ( list == null )
		return vec;

	String [] nicks = list.getAllNicks();

	if ( nicks == null || nicks.length == 0 )
		return vec;

	for ( int i= 0; i < nicks.length; i++ )
		vec.addElement(nicks[i]);

	return vec;
}

protected void saveStylesAsDefault()
{
	saveStyles("chat");
}

protected void addStyles(StyleContext sc)
{
	Enumeration enumStyles = styles.keys();

	// The table must hold a Default entry; loadStyles always puts one.
	Style defaultStyle = sc.getStyle(DEFAULT_STYLE);
	if ( defaultStyle == null ) {
		// "default" is StyleContext.DEFAULT_STYLE, the context's base style.
		Style style = sc.addStyle(DEFAULT_STYLE,sc.getStyle("default"));
		((ChatTextAttributes)styles.get(DEFAULT_STYLE)).createAttributeSet(style);
	} else {
		System.out.println("defaultStyle already there");
	}

	while ( enumStyles.hasMoreElements() )
	{
		String name = (String)enumStyles.nextElement();
		if ( name.equals(DEFAULT_STYLE) )
				continue;

		Style style = sc.getStyle(name);

		if ( style == null )
			style = sc.addStyle(name,defaultStyle);
		else {
			// The names come from a copy so the set is not enumerated while its own attributes are
			// removed; the stripped style is then refilled from the table.
			Enumeration namesToRemove = style.copyAttributes().getAttributeNames();
			style.removeAttributes(namesToRemove);
		}

		((ChatTextAttributes)styles.get(name)).createAttributeSet(style);
		style = null;
		name = null;
	}

	// set the font and style for the input text

	ChatTextAttributes attrs = (ChatTextAttributes)styles.get(DEFAULT_STYLE);
	jtfCommandLine.setBackground(attrs.getBackgroundColor());
	jtfCommandLine.setForeground(attrs.getForegroundColor());
	jtfCommandLine.setCaretColor(attrs.getForegroundColor());
	jtfCommandLine.setFont(attrs.createFont());

	jtfFind.setBackground(attrs.getBackgroundColor());
	jtfFind.setForeground(attrs.getForegroundColor());
	jtfFind.setCaretColor(attrs.getForegroundColor());
	jtfFind.setFont(attrs.createFont());
}


protected void updateStyles(StyleContext sc)
{
	Enumeration enumStyles = styles.keys();

	Style defaultStyle = sc.getStyle(DEFAULT_STYLE);
	if ( defaultStyle == null ) {
		Style style = sc.addStyle(DEFAULT_STYLE,sc.getStyle(StyleContext.DEFAULT_STYLE));
		((ChatTextAttributes)styles.get(DEFAULT_STYLE)).createAttributeSet(style);
	}


	while ( enumStyles.hasMoreElements() )
	{
		String name = (String)enumStyles.nextElement();

		Style style = sc.getStyle(name);
		if ( style == null )
			style = sc.addStyle(name,defaultStyle);
		else {
			Enumeration namesToRemove = style.copyAttributes().getAttributeNames();
			style.removeAttributes(namesToRemove);
		}

		((ChatTextAttributes)styles.get(name)).createAttributeSet(style);
		style = null;
		name = null;
	}

	// reset any style that isn't in the hashtable back to the default style

	enumStyles = sc.getStyleNames();
	while ( enumStyles.hasMoreElements() ) {
		String name = (String)enumStyles.nextElement();
		// Styles created on the fly for nicks, or dropped from the table, are stripped and made to
		// inherit Default; the context's own "default" style is left alone.
		if ( !styles.containsKey(name) && !name.equals(StyleContext.DEFAULT_STYLE) ) {
			Style style = sc.getStyle(name);
			Enumeration namesToRemove = style.copyAttributes().getAttributeNames();
			style.removeAttributes(namesToRemove);
			style.setResolveParent(defaultStyle);
		}
	}

	// force the text area to repaint and have styles take
	// effect immediately

	Color clr = jtaMessages.getBackground();
	// Switching to another color and back forces a change event and a repaint; setting the same
	// color alone fires nothing. Each change also reaches propertyChange, which copies it to the
	// command line and find box before they are restyled below.
	jtaMessages.setBackground(Color.white);
	jtaMessages.setBackground(clr);
	jtaMessages.invalidate();
	jtaMessages.repaint();

	// set the font and style for the input text

	ChatTextAttributes attrs = (ChatTextAttributes)styles.get(DEFAULT_STYLE);
	// The input fields follow the Default style. If its family is null or its size is not
	// positive, createFont gives null and the fields inherit their parent's font.
	jtfCommandLine.setBackground(attrs.getBackgroundColor());
	jtfCommandLine.setForeground(attrs.getForegroundColor());
	jtfCommandLine.setCaretColor(attrs.getForegroundColor());
	jtfCommandLine.setFont(attrs.createFont());

	jtfFind.setBackground(attrs.getBackgroundColor());
	jtfFind.setForeground(attrs.getForegroundColor());
	jtfFind.setCaretColor(attrs.getForegroundColor());
	jtfFind.setFont(attrs.createFont());
}

protected void loadStyles(String pre)
{
	int numOfStyles = GUB.getUserInfoPropInt(pre + ".numOfStyles",0);

	// Default is put first with built-in values; a saved entry named Default, read below, replaces
	// it.
	styles.put(DEFAULT_STYLE,new ChatTextAttributes("Monospaced", 12, "", Color.lightGray, Color.black));
	jtaMessages.setBackground(ColorHandler.getColorFromString(GUB.getUserInfoProp(pre + ".styleBackground",ColorHandler.getStringFromColor(Color.black))));
	jtaMessages.setForeground(ColorHandler.getColorFromString(GUB.getUserInfoProp(pre + ".styleForeground",ColorHandler.getStringFromColor(Color.lightGray))));

	for ( int i = 0; i < numOfStyles; i++ ) {
		// Keys are 1-based: with pre "chat" and numOfStyles 2 this reads chat.styleName1 and
		// chat.styleValue1, then chat.styleName2 and chat.styleValue2. Entries with an empty name
		// or value are skipped.
		String name = GUB.getUserInfoProp(pre + ".styleName" + (i+1),"");
		String value = GUB.getUserInfoProp(pre + ".styleValue" + (i+1),"");

		ChatTextAttributes attrib = new ChatTextAttributes();

		if ( name.length() == 0 || value.length() == 0 )
			continue;

		attrib.convertFromString(value);
		styles.put(name,attrib);
		attrib = null;
		name = null;
		value = null;
	}
}

protected void saveStyles(String pre)
{
	int numOfStyles = 0;
	Enumeration enumSytles = styles.keys();

	// The pane's own colors are stored apart from the styles, under styleBackground and
	// styleForeground.
	GUB.setUserInfoProp(pre + ".styleBackground", ColorHandler.getStringFromColor(jtaMessages.getBackground()));
	GUB.setUserInfoProp(pre + ".styleForeground", ColorHandler.getStringFromColor(jtaMessages.getForeground()));


	while ( enumSytles.hasMoreElements() ) {
		String name = (String)enumSytles.nextElement();
		// Numbering restarts at 1 on every save. Entries beyond the new count stay in place, but
		// loadStyles ignores them because it reads only numOfStyles entries.
		GUB.setUserInfoProp(pre + ".styleName" + (numOfStyles+1), name);
		GUB.setUserInfoProp(pre + ".styleValue" + (numOfStyles+1), ((ChatTextAttributes)styles.get(name)).toString());
		numOfStyles++;
		name = null;
	}

	GUB.setUserInfoProp(pre + ".numOfStyles", ""+ numOfStyles);
}

protected void initMessageArea(boolean addToFrame, boolean hideNickList, boolean gameIntfc)
{
	findPanel = new JPanel(new BorderLayout());
	logPanel = new JPanel(new BorderLayout());
	chatPanel = new JPanel(new BorderLayout());

	this.addToFrame = addToFrame;
	DefaultStyledDocument doc = new DefaultStyledDocument(sc);

	paused = new JCheckBox("Paused");
	// Not focusable, so clicking Paused leaves focus on the command line.
	paused.setFocusable(false);
	paused.setRequestFocusEnabled(false);

	paused.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Toggles from the logging flag, not the checkbox state, so the two stay in step
				// only while pausing goes through this box.
				setPauseLogging(!isPauseLogging());
				// Find is usable only while paused; unpaused, every append moves the caret to the
				// end.
				btnFind.setEnabled(isPauseLogging());
				jtfFind.setEnabled(isPauseLogging());
			}
		});

	btnFind = new JButton("Find");
	btnFind.setMargin(new Insets(0,0,0,0));
	btnFind.setEnabled(false);
	btnFind.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( jtfFind.getText().length() == 0 )
					return;
				System.out.println("find = " + jtfFind.getText() + " doc.length = " + jtaMessages.getDocument().getLength());
				// The search text must be shorter than the document; one as long as the whole
				// document is not searched.
				if ( jtfFind.getText().length() >= jtaMessages.getDocument().getLength() )
					return;

				String find = jtfFind.getText();
				// startPos is -1 before the first search, which then begins at the caret; later
				// clicks start one past the previous match, so Find steps forward.
				if ( startPos < 0 )
					startPos = jtaMessages.getCaretPosition();
				else
					startPos++;

				// Wraps to the start when the compared window would run past the end. With
				// document length 10 and search length 3, valid starts are 0 to 7; starting at 8
				// would need 11 characters, so it restarts at 0.
				if ( startPos + find.length() > jtaMessages.getDocument().getLength() )
					startPos = 0;

				int position = startPos;
				for ( ;; ) {

					try {
						String str = jtaMessages.getDocument().getText(position,find.length());
						if ( str.equals(find) ) {
							// found the string so select it and bail
							jtaMessages.setCaretPosition(position);
							jtaMessages.setSelectionStart(position);
							jtaMessages.setSelectionEnd(position + find.length());
							jtaMessages.requestFocus();
							break;
						}
					} catch ( Throwable t ) {
						t.printStackTrace();
					}

					// move to the next position in the text
					position++;

					// have we reach the end of the document?
					if ( position + find.length() > jtaMessages.getDocument().getLength() )
						position = 0;

					// Getting back to the starting position after a full lap means no match.
					if ( position == startPos )
					{
						JOptionPane.showMessageDialog(jtaMessages,
							"Can not find \"" + find+ "\".", "Text Not Found",
              JOptionPane.PLAIN_MESSAGE);
						break;
					}
				}

				// After a miss this equals the old start, so the next click begins one position
				// further on.
				startPos = position;
			}
		});

	jtfFind = new JTextField("");
	jtfFind.setEnabled(false);
	jtfFind.setFont(new Font("Monospaced",Font.PLAIN, 12));
	jtfFind.setCaretColor(Color.white);
	jtfFind.setCaretPosition(jtfFind.getText().length());
	jtfFind.setForeground(Color.white);
	jtfFind.setBackground(Color.black);
	findPanel.add("West",paused);
	findPanel.add("Center",jtfFind);
	findPanel.add("East", btnFind);

	jtaMessages = new JTextPanePlus(doc, true);
	jtaMessages.setEditable(false);
	jtaMessages.setFont(new Font("Monospaced",Font.PLAIN, 12));
	jtaMessages.setForeground(Color.lightGray);
	jtaMessages.setBackground(Color.black);

	jtfCommandLine = new JTextField("");
	jtfCommandLine.setFont(new Font("Monospaced",Font.PLAIN, 12));
	jtfCommandLine.setCaretColor(Color.white);
	jtfCommandLine.setCaretPosition(jtfCommandLine.getText().length());
	jtfCommandLine.setForeground(Color.white);
	jtfCommandLine.setBackground(Color.black);

	linePanel = new JPanel(new BorderLayout());

	if ( gameIntfc ) {
		JPanel intfc = new JPanel();

		intfc.setLayout(new BoxLayout(intfc,BoxLayout.X_AXIS));
		String [] quickText = { "Thinking", "Ready", "Wait" };
		int [] quickKeys = { KeyEvent.VK_T, KeyEvent.VK_R, KeyEvent.VK_W };

		for ( int i = 0; i < quickText.length; i++ ) {
			JButton btn = new JButton(quickText[i]);
			Toolkit tk = Toolkit.getDefaultToolkit();
			// Screens narrower than 1024 pixels get 8-point button text so the quick-text row
			// fits.
			if ( tk.getScreenSize().width < 1024 )
				btn.setFont(new Font("Monospaced",Font.PLAIN, 8));

			btn.setMargin(new Insets(0,0,0,0));
			btn.setActionCommand(ACTION_TEXT + quickText[i]);
			btn.addActionListener(this);
			// Ctrl+T, Ctrl+R and Ctrl+W send the same text as the buttons; the bindings fire on
			// key release and only while the command line has focus.
			addKeyStrokeBinding(this, ACTION_TEXT + quickText[i], KeyStroke.getKeyStroke(quickKeys[i],InputEvent.CTRL_MASK,true));

			intfc.add(btn);
		}

		addKeyStrokeBinding(this, ACTION_REMOVE_PIECE,
												KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, GUBUI.getHotKeyMask(), true));

		JLabel label = new JLabel(": ");

		// The mnemonic moves focus to the command line.
		label.setDisplayedMnemonic('c');
    label.setLabelFor(jtfCommandLine);

		intfc.add(label);
		linePanel.add("West", intfc);
	} else {
		JLabel label = new JLabel(" ");

		label.setDisplayedMnemonic('c');
    label.setLabelFor(jtfCommandLine);

		linePanel.add("West", label);
	}


	linePanel.add("Center", jtfCommandLine);
	chatPanel.add("South", linePanel);
	jtfCommandLine.addKeyListener( new KeyPressed() );

	scrollerMessages = new JScrollPane( jtaMessages );
	scrollerMessages.getViewport().setBackingStoreEnabled(true);

	logPanel.add("North", findPanel);
	logPanel.add("Center",scrollerMessages);
	chatPanel.add("Center",logPanel);

	// now create the panel that contains the room description, messages along with
	// the nick list.

	JPanel pnlOuter = new JPanel( new BorderLayout() );
	pnlOuter.add("Center", chatPanel);

	jpnlMessages = pnlOuter;

	if ( !hideNickList ) {
		jlNickList = new JList(new DefaultListModel());

		scrollerNickList = new JScrollPane( jlNickList );
		pnlOuter.add("East", scrollerNickList);

		// now we need to add a mouse listener so that we can support private conversations
		// that are initiated by double clicking a name in the nick list.
		MouseListener mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if( e.getClickCount() == 2 ) {
					int index = jlNickList.locationToIndex(e.getPoint());
					// Entries include the mode prefix added by addNick; the name goes through
					// canonicalizeUserName before the room is opened.
					if ( index >= 0 ) {
						String nick = (String)jlNickList.getModel().getElementAt(index);
						nick = GUB.getGUB().canonicalizeUserName(nick);

						// open a private chat room with the given user...
						GUB.getGUB().openPrivateRoom(nick);
					}
				}
			}
		};
		jlNickList.addMouseListener(mouseListener);
	}

	setLayout(new BorderLayout());
	// Without addToFrame the caller places jpnlMessages itself.
	if ( addToFrame )
		add(jpnlMessages, "Center");

	jtaMessages.addPropertyChangeListener( this );


	if ( !gameIntfc ) {
		// Styles need jtaMessages, jtfCommandLine and jtfFind, so they load only after those
		// exist. In game mode nothing is loaded here, and loadAndAddStyles must run before
		// addStyles or updateStyles, which read the Default entry.
		loadStyles("chat");
		addStyles(sc);
	}

	// add the focus listener..
  jtaMessages.addFocusListener (new CommandLineFocus());
}

/**
 * Adds the specified stroke to the text box for the messages.
 * @param l The listener that the <code>KeyStroke</code> event will be sent to.
 * @param command The command string to attach to the event
 * @param ks The <code>KeyStroke</code> that will trigger the event
 */
public void addKeyStrokeBinding(ActionListener l, String command, KeyStroke ks)
{
	jtfCommandLine.registerKeyboardAction(l,command,ks,JComponent.WHEN_FOCUSED);
}

public void addMessagePanel()
{
	if ( addToFrame )
		add(jpnlMessages, "Center");
}

public void removeMessagePanel()
{
	Container parent = jpnlMessages.getParent();
	if ( parent != null )
		parent.remove(jpnlMessages);
}

/**
 * Adds a listener for property changes to the message editor.
 * @param l The listener for property changes made to the message editor
 *  (styles)
 */
public void addMessageProperyListener(PropertyChangeListener l)
{
	jtaMessages.addPropertyChangeListener(l);
}

/**
 * Keeps the command line and find box colors in step with the message pane.
 * @param evt
 */
public void propertyChange(PropertyChangeEvent evt)
{
	// Only foreground and background changes of the message pane are mirrored.
	if ( evt.getPropertyName().equals("foreground") ) {
		// the foreground has changes so reset the color for the command line
		jtfCommandLine.setCaretColor((Color)evt.getNewValue());
		jtfCommandLine.setForeground((Color)evt.getNewValue());
		jtfFind.setCaretColor((Color)evt.getNewValue());
		jtfFind.setForeground((Color)evt.getNewValue());
	} else if ( evt.getPropertyName().equals("background") ) {
		jtfCommandLine.setBackground((Color)evt.getNewValue());
		jtfFind.setBackground((Color)evt.getNewValue());
	}
}

/**
 * Sets the foreground color for the message pane
 */
public void setChatForeground(Color color)
{
	jtaMessages.setForeground(color);
}

/**
 * Sets the background color for the message pane
 */
public void setChatBackground(Color color)
{
	jtaMessages.setBackground(color);
}

/**
 * Gets the mode associated with the given nick in the current channel.
 * @param nick The nick to get the mode inforamtion for
 * @return The string representation of the mode. If empty
 *   then the nick has no mode.
 */
public String getMode(String nick)
{
	// Non-channel rooms have no modes, so nicks there get no prefix.
	if ( buffer instanceof ChannelBuffer ) {
		return ((ChannelBuffer)buffer).getMode(nick);
	} else
		return "";
}

/**
 * Adds the specified nick to the list
 * If this is a private room then nothing happens.
 * @param nick
 */
public void addNick(String nick)
{
	if ( nick == null )
		return;

	if ( jlNickList != null ) {
		DefaultListModel model = (DefaultListModel)jlNickList.getModel();
		// Entries are stored with the mode prefix from getMode, such as "@bob" for an operator.
		// The exact-match check stops duplicates, so setChatBuffer can re-add every nick.
		nick = new StringBuffer().append(getMode(nick)).append(nick).toString();
		if ( model.contains(nick) )
			return;
		for ( int i =0; i < model.size(); i++ ) {
			String str = (String)model.get(i);

			// Insertion keeps the list sorted case-insensitively, prefix included: "@bob" sorts
			// before "alice" because '@' is below every letter.
			if ( nick.toLowerCase().compareTo(str.toLowerCase()) < 0 ) {
				model.insertElementAt(nick,i);
				return;
			}
		}
		model.addElement(nick);
	}
}

/**
 * Adds the specified nick to the list
 * If this is a private room then nothing happens.
 * @param nick
 */
public void addNick(String nick, int mode)
{
	addNick( nick );
}

/**
 * Checks to see if the specified nick is in the list of nicks
 * @param nick The nick to check
 * @return Returns true if the nick is in the list
 */
public boolean isNickInList(String nick)
{
	if (nick == null)
		return false;

	if ( jlNickList != null ) {
		DefaultListModel model = (DefaultListModel)jlNickList.getModel();
		// Only the @, % and + prefixes are matched here and in removeNick; an entry with any other
		// prefix from getMode would not be found.
		if ( model.contains(nick) )
			return true;
		if ( model.contains("@" + nick) )
			return true;
		if ( model.contains("%" + nick) )
			return true;
		if ( model.contains("+" + nick) )
			return true;
	}
	return false;
}


/**
 * Removes the specified nick from the list.
 * If this is a private room then nothing happens.
 * @param nick
 */
public void removeNick(String nick)
{
	if ( nick == null )
		return;

	if ( jlNickList != null ) {
		DefaultListModel model = (DefaultListModel)jlNickList.getModel();
		model.removeElement(nick);
		model.removeElement("@" + nick);
		model.removeElement("%" + nick);
		model.removeElement("+" + nick);
	}
}

/**
 * Renames a nick in the list.
 */
public void changeNick(String fromNick, String toNick)
{
	if ( fromNick != null && fromNick.equals(getChannelName()) ) {
		// the room is named after the nick, so follow the rename
		setChannelName(toNick);
	}

	// Checked before removal so a rename adds the new nick only when the old one was in this room.
	boolean exists = isNickInList(fromNick);

	removeNick(fromNick);
	if ( exists )
	 addNick(toNick);
}

/**
 * Change the mode for the specified nick
 */
public void changeMode(String nick, char mode, boolean addState)
{
	if ( !addState ) {
		// Losing a mode removes the prefixed entry; gaining one removes the plain entry. addNick
		// then re-adds the nick with whatever prefix getMode reports at this point.
		removeNick(NickList.modeToString(NickList.modeCharToMode(mode)) + nick);
	} else
		removeNick(nick);

	addNick(nick);
}

/**
 * Change the topic for this room.
 */
public void changeTopic(String topic)
{
	// topic must not be null; underscores are shown as spaces in the title.
	this.topic = topic.replace('_',' ');
	updateTitle();
}

/**
 * Check to see if the specified user is an operator for this room.
 */
public boolean isOperator(String name)
{
	// Rooms without a ChannelBuffer have no operator list, so everyone counts as an operator
	// there.
	if ( buffer instanceof ChannelBuffer )
		return ((ChannelBuffer)buffer).getNickList().isOp(name);
	else
		return true;
}

public void messageNotify(boolean notify)
{
}

/**
 * Main way to send output to the display<br>
 * Outputs text to the chat screen.
 * @param nick The nick sending this message
 * @param text The text to output
 *
 */
public synchronized void output( String nick, String text, int style)
{
	String strStyle = GUB.getStyleString(style);

	// Every line passed to this method is dropped while set, stream data included.
	if ( disableNetworkTraffic )
		return;

	// This check comes before capture, so with hideCapture set, stream lines never reach the
	// reassembly below and no objects are received.
	if ( hideCapture && text.startsWith("~~|") )
		return;

	// An empty nick counts as no nick, so the text is appended without a "<nick>" prefix.
	if ( "".equals(nick) || nick == null )
		nick = null;

	if ( captureObjects ) {
		// Only lines starting with "~~|" from a named sender count as stream data. The sender's
		// own echo is dropped because sendObject already notified local listeners, and decoding it
		// again would deliver the object twice.
		if ( text.length() >= 3 && text.indexOf("~~|") == 0 && nick != null ) {
			// append the stream data onto the buffer for this nick.

			// if this is from the current user just ignore it since
			// it was generated in this vm.
			if ( nick.equals(GUB.getGUB().getUserName()) )
				return;

			// Buffers are kept per sending nick so chunks from two senders that arrive interleaved
			// are reassembled separately. streamObjects is non-null here because
			// setCaptureObjects(true) creates it.
			NickObject no = (NickObject)streamObjects.get(nick);
			if ( no == null ) {
				no = new NickObject();
				no.buffer = new StringBuffer(INITIAL_BUFFER_SIZE);
				no.debugBuffer = new StringBuffer(INITIAL_BUFFER_SIZE);
				streamObjects.put(nick, no);
			}

			if ( text.indexOf("~~|START") == 0 ) {
				no.buffer.setLength(0);
				no.debugBuffer.setLength(0);
				// "~~|START" is 8 characters, so only what follows the marker is kept; for the
				// line "~~|STARTx" sent by sendObject that is just the terminator, removed below.
				no.buffer.append(text.substring(8));
				no.debugBuffer.append(text);

				// remove garbage characters from the end
				while ( no.buffer.length() > 0 && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(no.buffer.charAt(no.buffer.length()-1)) < 0 )
					no.buffer.setLength(no.buffer.length()-1);

				// Every chunk line must end in one terminator character ("x" from sendObject),
				// left after any trailing garbage is trimmed, and this line drops it. The trim
				// loop works on the whole accumulated buffer, so a line without the terminator
				// would lose a real data character here instead.
				no.buffer.setLength(no.buffer.length()-1);

				no.started = true;
			} else if ( text.indexOf("~~|END") == 0 ) {
				// "~~|END" is 6 characters; for "~~|ENDx" only the terminator remains.
				no.buffer.append(text.substring(6));
				no.debugBuffer.append(text);

				// remove garbage characters from the end
				while ( no.buffer.length() > 0 && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(no.buffer.charAt(no.buffer.length()-1)) < 0 )
					no.buffer.setLength(no.buffer.length()-1);

				no.buffer.setLength(no.buffer.length()-1);

				// An END without a preceding START is dropped; the next START clears the buffer
				// anyway.
				if ( no.started ) {
					// Listeners are notified even when decoding fails, so recieveObject can
					// receive null.
					Object obj = StreamUtil.streamStringBufferToObject(no.buffer, true);
					if ( obj == null ) {
						System.out.println("Problem nick <" + nick + "> with buffer = <" + no.debugBuffer.toString() + ">");
					}
					notifyObjectListeners(obj, false);
					no.started = false;
				}
			} else {
				// Plain chunk lines carry data after the 3-character "~~|" prefix, so "~~|QUJDx"
				// adds "QUJD" once the terminator is removed.
				no.buffer.append(text.substring(3));
				no.debugBuffer.append(text);

				// remove garbage characters from the end
				while ( no.buffer.length() > 0 && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(no.buffer.charAt(no.buffer.length()-1)) < 0 )
					no.buffer.setLength(no.buffer.length()-1);

				no.buffer.setLength(no.buffer.length()-1);
			}

		} else if ( nick != null ) {
			appendNickText( nick, text,true );
			nick = null;
		} else {
			appendText( text,true );
		}
	} else {
		if ( nick != null ) {
			appendNickText( nick, text,true );
			nick = null;
		} else {
			appendText( text,true );
		}
	}
}

public void setPauseLogging(boolean pause)
{
	if ( loggingPaused && !pause ) {
		// Both backlog lists are guarded by the backLoggedTextEvents lock, the same one appendText
		// and appendNickText take when queueing.
		synchronized(backLoggedTextEvents) {
			// go through all the backlogged events
			for ( int i=0; i < backLoggedEvents.size(); i++ ) {
				// All backlogged appends are queued before any text event, so by the time
				// listeners run the whole backlog is already in the document.
				SwingUtilities.invokeLater((Runnable)backLoggedEvents.get(i));
			}
			backLoggedEvents.clear();


			for ( int i=0; i < backLoggedTextEvents.size(); i++ ) {
				LoggedTextEvent loggedEvent = (LoggedTextEvent)backLoggedTextEvents.get(i);
				fireTextEvent(loggedEvent.event, loggedEvent.networkEvent);
			}
			backLoggedTextEvents.clear();
		}
	}
	// The flag is cleared only after the backlog has been queued.
	loggingPaused = pause;
}

public boolean isPauseLogging()
{
	return loggingPaused;
}

/**
 * A text event held while logging is paused, with the flag choosing which listener method receives
 * it.
 */
static class LoggedTextEvent
{
	public boolean networkEvent;
	public TextEvent event;

	public LoggedTextEvent(TextEvent e, boolean event)
	{
		networkEvent = event;
		this.event = e;
	}
}


/**
 * Appends a string to the text area
 * @param nick The nick that the chat text is from
 * @param str The text to append to the end of the messages
 */
public void appendNickText(String nick, String str)
{
	appendNickText(nick, str, false);
}

/**
 * Appends a string to the text area
 * @param nick The nick that the chat text is from
 * @param str The text to append to the end of the messages
 */
public void appendNickText(String nick, String str,boolean networkEvent)
{
	if ( isPauseLogging() ) {
		synchronized(backLoggedTextEvents) {
			backLoggedEvents.add(new AppendNickText(nick,str));
			backLoggedTextEvents.add(new LoggedTextEvent(
				new TextEvent(str,nick), networkEvent));
		}
	} else {
		// The append is queued before the text event, and fireTextEvent also uses invokeLater, so
		// listeners run after the text is in the document.
		SwingUtilities.invokeLater(new AppendNickText(nick,str));
		fireTextEvent(new TextEvent(str,nick), networkEvent);
	}
}

class AppendNickText implements Runnable
{
	String nick;
	String str;

	public AppendNickText(String nick, String str)
	{
		this.str = str;
		this.nick = nick;
	}

	public void run()
	{
		StyledDocument doc = (StyledDocument)jtaMessages.getDocument();
		// Each nick gets its own style on first use, inheriting Default; updateStyles later resets
		// such styles to Default when they are not in the style table.
		Style st = sc.getStyle(nick);
		if (st == null && nick != null ) {
			st = sc.getStyle(DEFAULT_STYLE);
			st = sc.addStyle(nick,st);
		}

		if ( st == null )
			System.out.println("Style is null");

		// The logical style applies to the paragraph at the end of the document, which the new
		// text joins.
		doc.setLogicalStyle(doc.getLength(),st);
		boolean scroll;
		try {
			scroll=false;
			if ( GUB.getGUB().getUI().isTimestampShown() ) {
				// output the time of the message as well

				Date dt = new Date();
				// dateFormat is static and shared by every panel, so its time zone is set before
				// each use.
				if ( GUB.getGUB().getUI().isTimestampGMT() )
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				else
					dateFormat.setTimeZone(TimeZone.getDefault());

				doc.insertString(doc.getLength(),"<" + nick + "> (" + dateFormat.format(dt) + "): " + str, null);
				dt = null;
			} else
				doc.insertString(doc.getLength(),"<" + nick + "> : " + str, null);

			// The inserted text is at least "<nick> : " long, so length-1 is never negative.
			jtaMessages.setCaretPosition(doc.getLength()-1);
			// Beeps only when this panel's flag and the global setting are both on and the window
			// is inactive.
			if ( isBeepOnInactiveMessages() && !container.isActiveWindow() && GUB.beepWhenInactive() )
				Toolkit.getDefaultToolkit().beep();
		} catch ( Throwable e ) {
			e.printStackTrace();
		}

		doc = null;
		st = null;
	}
}

/**
 * Appends a string to the text area
 *
 * @param str The text to append to the end of the messages
 */
public void appendText(String str)
{
	appendText( str, false);
}

/**
 * Appends a string to the text area
 *
 * @param str The text to append to the end of the messages
 */
public void appendText(String str, boolean networkEvent)
{
	appendText(str, DEFAULT_STYLE, networkEvent);
}


/**
 * Appends a string to the text area
 * @param str The text to append to the end of the messages
 */
public void appendText(String str, String style)
{
	appendText(str,style,false);
}

/**
 * Appends a string to the text area. Local text gets a line end appended.
 * @param str The text to append to the end of the messages
 */
public void appendText(String str, String style, boolean networkEvent)
{
	if ( isPauseLogging() ) {
		synchronized (backLoggedTextEvents) {
			// Network text is inserted as received; only local text gets a line end appended.
			backLoggedEvents.add(new AppendText(str,style,!networkEvent));
			backLoggedTextEvents.add(new LoggedTextEvent(
				new TextEvent(str,null,style), networkEvent));
		}
	} else {
		SwingUtilities.invokeLater(new AppendText(str,style,!networkEvent));
		fireTextEvent(new TextEvent(str,null,style),networkEvent);
	}
}

class AppendText implements Runnable
{
	String str;
	String style;
	boolean appendEOL;

	public AppendText(String str, String style, boolean addEOL)
	{
		this.str = str;
		this.style = style;
		this.appendEOL = addEOL;
	}
	public void run()
	{
		StyledDocument doc = (StyledDocument)jtaMessages.getDocument();
		Style st = sc.getStyle(style);
		if (st == null && style != null ) {
			st = sc.getStyle(DEFAULT_STYLE);
			st = sc.addStyle(style,st);
		}

		if ( st == null )
			System.out.println("Style is null");

		doc.setLogicalStyle(doc.getLength(),st);
		boolean scroll;
		try {
			scroll=false;
			doc.insertString(doc.getLength(), str, null);
			if ( appendEOL )
				doc.insertString(doc.getLength(),"\n", null);
			jtaMessages.setCaretPosition(doc.getLength());
		} catch ( Throwable e ) {
			e.printStackTrace();
		}

		str = null;
		style = null;
		st = null;
	}
}

/**
 * Sends an object to the entire room
 * @param obj
 */
public void sendObject(Object obj)
{
	// Without a buffer the object reaches only local listeners.
	if ( buffer == null ) {
		notifyObjectListeners(obj, true);
		return;
	}

	String str = StreamUtil.streamObjectToString(obj,true);
	// If encoding or splitting gives null, nothing is sent and no listener is notified.
	if ( str == null )
		return;

	// The encoding goes out in pieces of OBJ_SPLIT_SIZE (256) characters; a 600-character encoding
	// becomes chunk lines of 256, 256 and 88.
	String [] strs = StreamUtil.splitString(str,OBJ_SPLIT_SIZE);
	if ( strs == null )
		return;

	// The wire form is "~~|STARTx", one "~~|<chunk>x" per piece, then "~~|ENDx", which output
	// strips on receipt. With a buffer that is not a ChannelBuffer nothing is sent, yet local
	// listeners are still notified below.
	if ( buffer instanceof ChannelBuffer ) {
			((ChannelBuffer)buffer).processText("~~|STARTx");
			for ( int i = 0; i < strs.length; i++ ) {
				((ChannelBuffer)buffer).processText("~~|" + strs[i] + "x");
			}
			((ChannelBuffer)buffer).processText("~~|ENDx");
	}

	notifyObjectListeners(obj, true);
}

/**
 * Notify all of the listeners that this event has been posted.
 * @param obj The object to send/recieve
 * @param send If the specified object was sent by this client<br>
 *  If <code>true</code> then <code>sendObject</code> is called on the listener
 *   else call recieveObject on the listener(s).
 */
public void notifyObjectListeners(Object obj, boolean send)
{
	// Each listener is called in its own try so one failure does not stop the rest.
	for ( int i = 0; i < vecObjListeners.size(); i++ ) {
		try {
			ObjectListener objListener = (ObjectListener)vecObjListeners.elementAt(i);
			if ( send )
				objListener.sendObject( obj );
			else
				objListener.recieveObject( obj );
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
	}
}

/**
 * Adds a listener to the message panel. This listener will be notified
 * when streaming objects arrive.
 */
public void addObjectListener( ObjectListener listener )
{
	if ( listener == null )
		return;
	vecObjListeners.addElement(listener);
}

/**
 * Removes a listener for the specified listenernd added via
 * <code>addObjectListener</code>.
 * @param listener The listener to remove.
 */
public void removeObjectListener( ObjectListener listener )
{
	if ( listener == null )
		return;
	vecObjListeners.removeElement(listener);
}


/**
 * Adds a listener to the message panel. This listener will be notified
 * when chat text is appended.
 */
public void addTextListener( TextListener listener )
{
	if ( listener == null )
		return;
	vecTextListeners.addElement(listener);
}

/**
 * Removes a listener added via
 * <code>addTextListener</code>.
 * @param listener The listener to remove.
 */
public void removeTextListener( TextListener listener )
{
	if ( listener == null )
		return;
	vecTextListeners.removeElement(listener);
}




public void fireTextEvent( TextEvent e, boolean networkEvent)
{
	// Listeners are always called on the event thread.
	SwingUtilities.invokeLater(new FireEvent(e,networkEvent));
}

class FireEvent implements Runnable {
	TextEvent e;
	boolean netEvent;

	public FireEvent(TextEvent e, boolean netEvent) {
		this.e = e;
		this.netEvent = netEvent;
	}

	public void run() {
		for ( int i = 0; i < vecTextListeners.size(); i++ ) {
			try {
				TextListener l = (TextListener)vecTextListeners.elementAt(i);
				if ( netEvent )
					l.appendNetworkText(e);
				else
					l.appendLocalText(e);
			} catch ( Throwable t ) {
				t.printStackTrace();
			}
		}
	}
}

/**
 * Appends the specified chat text to the output
 * @param text The chat text to append to the output
 */
public void output( String nick, String text )
{
	// The nick is not used; the text counts as network text, so no line end is added.
	appendText( text, true );
}

/**
 * Sends text to the chat buffer
 */
public void processText( String text )
{
	if ( buffer != null )
		buffer.processText( text );
}

/**
 * Close this window
 */
public void close()
{
	container.close( this );
}

/**
 * Returns the associated nick list of this room.
 * @return Gets the nick list for this chat room
 */
public NickList getNickList()
{
	// Only channel rooms have a nick list; elsewhere this and getListOfNicks return null.
	if ( buffer == null )
		return null;

	if ( buffer instanceof ChannelBuffer ) {
		return ((ChannelBuffer)buffer).getNickList();
	} else
		return null;
}

/**
 * Sends the text of a quick-text button or key binding.
 */
public void actionPerformed(ActionEvent ae)
{
	// Commands without the ACTION_TEXT prefix are ignored here.
	if ( ae.getActionCommand().startsWith(ACTION_TEXT) ) {
		processText(ae.getActionCommand().substring(ACTION_TEXT.length()));
		requestFocusForCommandLine();
	}
}


//
//  Inner Classes
//

/**
 * Simple listener for events that arrive with serializable objects
 */
public interface ObjectListener
{
	/**
	 * Invoked when an object is sent by the client into the room.
	 * @param obj
	 */
	public void sendObject(Object obj);
	/**
	 * Invoked when an object is recieved from the network
	 * @param obj
	 */
	public void recieveObject(Object obj);
}

/**
 * Provides notfication of text events from the network.
 */
public interface TextListener
{
	/**
	 * Invoked when text has been received from the network.
	 * @param e
	 */
	public void appendNetworkText(TextEvent e);
	/**
	 * Invoked when a message has been sent (but does not mean that the text
	 * originated from the local instance). This may include text sent from the
	 * network.
	 */
	public void appendLocalText(TextEvent e);
}

/**
 * Message associated with Chat text.
 */
public static class TextEvent implements Serializable
{
	static final long serialVersionUID = 8968902451941001911L;

	String msg;
	String nick;
	String style;

	public TextEvent(String msg, String nick, String style)
	{
		this.msg = msg;
		this.nick = nick;
		this.style = style;
	}

	/**
	 * style stays null.
	 */
	public TextEvent(String msg, String nick)
	{
		this.msg = msg;
		this.nick = nick;
	}

	public String getMessage()
	{
		return msg;
	}

	public String getNick()
	{
		return nick;
	}

	public String getStyle()
	{
		return style;
	}
}

/**
 * Used to encapsulate a chat locations font properties
 */
public static class ChatTextAttributes implements Serializable
{
	static final long serialVersionUID = -4147683791620360894L;

	public static final String BOLD="B";
	public static final String ITALIC="I";
	public static final String UNDERLINE="U";
	public static final String STRIKE_THROUGH="S";
	public static final String SUPERSCRIPT="+";
	public static final String SUBSCRIPT="-";

	/** The name of the font family*/
	String fontFamily;

	/** The size of the font */
	int fontSize;

	/** The attributes of the font */
	String fontAttributes;

	/** The foreground color of this chat location */
	Color fgColor;

	/** The background color of this chat location */
	Color bgColor;

	/** Constructs an empty style */
	public ChatTextAttributes()
	{
	}

	/** Constructs a style with the following values */
	public ChatTextAttributes(String font, int size, String attribs, Color fgColor, Color bgColor)
	{
		fontFamily = font;
		fontSize = size;
		fontAttributes = attribs;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
	}

	/** Returns a copy of this attribute set */
	public ChatTextAttributes cloneAttribute()
	{
		ChatTextAttributes attrib = new ChatTextAttributes();
		if ( fontFamily != null )
			attrib.fontFamily = new String(fontFamily);
		if ( fontAttributes != null )
			attrib.fontAttributes = new String(fontAttributes);
		attrib.fontSize = fontSize;
		// Colors are shared, not copied; java.awt.Color is immutable.
		attrib.fgColor = fgColor;
		attrib.bgColor = bgColor;

		return attrib;
	}

	public void convertFromString(String str)
	{
		if ( str == null )
			return;

		// The format is "family,size,attributes,foreground,background", as written by toString.
		// Empty fields become null, or 0 for the size, and an unparseable size also becomes 0.
		// Extra fields are ignored, missing ones leave current values, and no field may contain a
		// comma.
		Vector vec = StringSplitter.splitString(str,",");
		for ( int i = 0; i < vec.size(); i++ ) {
			String value = (String)vec.elementAt(i);
			if ( "".equals(value) )
				value = null;
			switch ( i ) {
				case 0:
					fontFamily = value;
					break;
				case 1:
					if ( value == null ) {
						fontSize = 0;
						break;
					}
					try {
						fontSize = Integer.valueOf(value).intValue();
					} catch ( Throwable e ) {
						fontSize = 0;
					}
					break;
				case 2:
					fontAttributes = value;
					break;
				case 3:
					if ( value == null ) {
						fgColor = null;
						break;
					}
					fgColor = ColorHandler.getColorFromString(value);
					break;
				case 4:
					if ( value == null ) {
						bgColor = null;
						break;
					}
					bgColor = ColorHandler.getColorFromString(value);
					break;
				default:
					break;
			}
		}
	}

	public String toString()
	{
		String str = "";

		if ( fontFamily != null )
			str = fontFamily;
		// Family "Monospaced", size 12 and no attributes give "Monospaced,12," followed by the two
		// colors, each after its own comma.
		str += "," + fontSize + ",";
		if ( fontAttributes != null )
			str += fontAttributes;
		str += ",";
		if ( fgColor != null )
			str += ColorHandler.getStringFromColor(fgColor);
		str += ",";
		if ( bgColor != null )
			str += ColorHandler.getStringFromColor(bgColor);

		return str;
	}

	/** Sets the font family name */
	public void setFontFamily( String font )
	{
		fontFamily = font;
	}

	/** Gets the font family name */
	public String getFontFamily()
	{
		return fontFamily;
	}

	/** Sets the font size */
	public void setFontSize( int size )
	{
		fontSize = size;
	}

	/** Returns the font size */
	public int getFontSize()
	{
		return fontSize;
	}

	/** Sets the font attributes. */
	public void setFontAttributes( String attribs )
	{
		fontAttributes = attribs;
	}

	/** Gets the font attributes */
	public String getFontAttributes()
	{
		return fontAttributes;
	}

	/** Adds the specified attribute to this font set */
	public void addFontAttribute(String attrib)
	{
		if ( fontAttributes == null ) {
			fontAttributes = attrib;
			return;
		}

		// Codes are single characters, so a substring test finds them; adding one already present
		// changes nothing.
		if ( fontAttributes.indexOf(attrib) >= 0 )
			return;

		fontAttributes = fontAttributes + attrib;
	}

	/** Removes the specified attribute to this font set */
	public void removeFontAttribute(String attrib)
	{
		if ( fontAttributes == null )
			return;

		fontAttributes = Util.replaceString(fontAttributes, attrib, "");
	}

	/** Returns <code>true</code> if the specified font attribute is set. */
	public boolean isFontAttributeSet(String attrib)
	{
		if ( attrib == null )
			return false;

		if ( fontAttributes != null )
			return ( fontAttributes.indexOf(attrib) >= 0 );
		else
			return false;
	}

	/** Sets the foreground color */
	public void setForegroundColor( Color color )
	{
		fgColor = color;
	}

	/** Returns the foreground color */
	public Color getForegroundColor()
	{
		return fgColor;
	}

	/** Sets the background color */
	public void setBackgroundColor( Color color )
	{
		bgColor = color;
	}

	/** Returns the background color */
	public Color getBackgroundColor()
	{
		return bgColor;
	}

	/** Creates the font */
	public Font createFont()
	{
		int attrib = 0;

		// null lets callers fall back to an inherited font.
		if ( fontFamily == null || fontSize <= 0 )
			return null;

		if ( fontAttributes != null ) {
			if( fontAttributes.indexOf(BOLD) >= 0 )
				attrib = attrib + 1;
			if( fontAttributes.indexOf(ITALIC) >= 0 )
				attrib = attrib + 2;
		}

		return new Font(fontFamily,attrib,fontSize);
	}

	/** Creates the attribute set from this font */
	public AttributeSet createAttributeSet(MutableAttributeSet attr)
	{
		if( attr == null )
			attr = new SimpleAttributeSet();

		if ( fgColor != null )
			StyleConstants.setForeground(attr, fgColor);

		if ( bgColor != null )
			StyleConstants.setBackground(attr, bgColor);

		if ( fontSize > 0 )
			StyleConstants.setFontSize(attr, fontSize);

		if ( fontFamily != null )
			StyleConstants.setFontFamily(attr, fontFamily);

		if ( fontAttributes != null ) {
			// With attribute codes present, each flag is set explicitly and overrides a parent
			// style; with null codes the flags are left to inherit.
			if ( fontAttributes.indexOf(BOLD) >= 0 )
				StyleConstants.setBold(attr,true);
			else
				StyleConstants.setBold(attr,false);

			if ( fontAttributes.indexOf(ITALIC) >= 0 )
				StyleConstants.setItalic(attr,true);
			else
				StyleConstants.setItalic(attr,false);

			if ( fontAttributes.indexOf(UNDERLINE) >= 0 )
				StyleConstants.setUnderline(attr,true);
			else
				StyleConstants.setUnderline(attr,false);

			if ( fontAttributes.indexOf(SUPERSCRIPT) >= 0 )
				StyleConstants.setSuperscript(attr,true);
			else
				StyleConstants.setSuperscript(attr,false);

			if ( fontAttributes.indexOf(SUBSCRIPT) >= 0 )
				StyleConstants.setSubscript(attr,true);
			else
				StyleConstants.setSubscript(attr,false);
		}

		return attr;
	}
}

class KeyPressed extends KeyAdapter
{
	public void keyPressed(KeyEvent e)
	{
		// Enter is matched by key character; empty lines are stored in history too.
		if ( e.getKeyChar() == '\n' ) {
			String line = jtfCommandLine.getText();
			int limit = GUB.getGUB().getUI().getChatLineHistoryLimit();

			// Add this to the vector of history, dropping the oldest entries
			vecTextHistory.addElement( line );
			// Oldest entries go first. With a limit of 3 and history [a, b, c], entering d leaves
			// [b, c, d] and historyPos at 3, one past the newest, which stands for an empty line.
			while ( vecTextHistory.size() > limit )
				vecTextHistory.removeElementAt(0);
			historyPos = vecTextHistory.size();
			processText(line);
			jtfCommandLine.setText("");
			// Clears any default button so this Enter does not also press it.
			getRootPane().setDefaultButton(null);
		} else if ( e.getKeyCode() == KeyEvent.VK_UP ) {
			historyPos--;
			if (historyPos >= 0) {
				jtfCommandLine.setText((String)vecTextHistory.elementAt(historyPos));
			} else {
				// At the oldest entry Up stays put and keeps showing it.
				historyPos = 0;
			}
		} else if ( e.getKeyCode() == KeyEvent.VK_DOWN ) {
			historyPos++;
			if ( historyPos < vecTextHistory.size() ) {
				jtfCommandLine.setText((String)vecTextHistory.elementAt(historyPos));
			} else if ( historyPos == vecTextHistory.size() ) {
				jtfCommandLine.setText("");
			} else {
				// Down past the empty line stays at the empty slot.
				historyPos = vecTextHistory.size();
			}
		}
	}
}

/**
 * Moves the focus from the message pane to the command line
 */
class CommandLineFocus extends FocusAdapter
{
	/**
	 * Unless paused, focus given to the message pane is passed on to the command line; while
	 * paused it stays so text can be selected and searched.
	 */
	public void focusGained (FocusEvent e)
	{
		// prevent the focus from staying while we are in pause mode
		if ( GUB.getGUB().getUI().getAutoFocusChatArea() && !isPauseLogging() )
			jtfCommandLine.requestFocus();
	}
}

/**
 * Used to preserve data fields for an object for right now
 */
public static class Configuration {
	public boolean addToFrame;
	public boolean hideNickList;
	public boolean gameIntfc;

	public Configuration(boolean addToFrame, boolean hideNickList, boolean gameIntfc) {
		this.addToFrame = addToFrame;
		this.hideNickList = hideNickList;
		this.gameIntfc = gameIntfc;
	}
}


/**
 * Reassembly state for one sender: started is set by START and cleared by END, and debugBuffer
 * keeps the raw lines, prefixes included, for the failure message.
 */
public static class NickObject
{
	public boolean started;
	public StringBuffer buffer;
	public StringBuffer debugBuffer;
}

}
