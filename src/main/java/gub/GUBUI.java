/*
 * Serves as the client's main window: a JFrame whose JDesktopPane holds the game launcher, the
 * network log and internal chat or game frames, while top-level JFrame windows are tracked in the
 * frames vector. The constructor reads saved user settings (look and feel, double buffering,
 * window bounds) and then calls init, which loads tools, builds the menu bar and launcher, applies
 * one-time presetup properties and asks for a login when no username is stored. setCurrentFrame
 * and startGame choose the current chat and game frame, and the inner GUBMenuBar acts on that
 * frame's controller when it dispatches menu commands by their action-command strings. GUBMenuBar
 * also keeps a numbered registry of windows for the Windows menu. Closing the window through
 * CloseCleanup, or calling exitApp, ends in shutdownApp, which saves window bounds and frame
 * positions and then exits the JVM.
 */
package gub;

import gub.board.BackgroundTypeDlg;
import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.PluginEvent;
import gub.event.PluginListener;
import gub.gp.GamePieceAttributes;
import gub.plugins.GUBPlugin;
import gub.plugins.game.GameLibrary;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLauncher;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import pd.adoppelt.GIFEncoder;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.Base64SerializableImage;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.SerializableImage;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.JPEGEncoder;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.util.Console;

/**
 * Main Client UI.
 */
public class GUBUI extends JFrame implements GenericMessageListener, BoardListener, GUBProperties, PluginListener,
		FileKeys, Console, GameUI {

	/**
	 * Look-and-feel class names in the form UIManager.setLookAndFeel accepts;
	 * getCurrentLookAndFeel reports METAL_UI until changeUI has stored a class name.
	 */
	public static final String METAL_UI = "javax.swing.plaf.metal.MetalLookAndFeel";
	public static final String WINDOWS_UI = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	public static final String MOTIF_UI = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

	/**
	 * Action commands that GUBMenuBar.actionPerformed compares against
	 * ActionEvent.getActionCommand, and that MenuUtil.findActionItem uses to locate items in the
	 * loaded menus. Some branches test with startsWith, so a command that began with another
	 * command's text would be caught by the earlier branch.
	 */
	public final static String ACTION_CUT = "ACTION_CUT";
	public final static String ACTION_COPY = "ACTION_COPY";
	public final static String ACTION_PASTE = "ACTION_PASTE";
	public final static String ACTION_GAME_RESET = "ACTION_GAME_RESET";
	public final static String ACTION_RESTART_RECORD = "ACTION_RESTART_RECORD";
	public final static String ACTION_START_RECORD = "ACTION_START_RECORD";
	public final static String ACTION_END_RECORD = "ACTION_END_RECORD";
	public final static String ACTION_SAVE_RECORD = "ACTION_SAVE_RECORD";
	public final static String ACTION_LOAD_RECORD = "ACTION_LOAD_RECORD";
	public final static String ACTION_PLAYBACK_RECORD = "ACTION_PLAYBACK_RECORD";
	public final static String ACTION_EXIT_APP = "ACTION_EXIT_APP";
	public final static String ACTION_ABOUT = "ACTION_ABOUT";
	public final static String ACTION_CHECK_FOR_UPDATE = "ACTION_CHECK_FOR_UPDATE";
	
	public final static String ACTION_OPTIONS = "ACTION_OPTIONS";
	public final static String ACTION_SHOW_OFFBOARD = "ACTION_SHOW_OFFBOARD";
	public final static String ACTION_SHOW_ACTION_BAR = "ACTION_SHOW_ACTION_BAR";
	public final static String ACTION_SHOW_CHAT_AREA = "ACTION_SHOW_CHAT_AREA";
	public final static String ACTION_SHOW_TOOL_BAR = "ACTION_SHOW_TOOL_BAR";
	public final static String ACTION_TOGGLE_DOCK_LOCATION = "ACTION_TOGGLE_DOCK_LOCATION";
	public final static String ACTION_TOGGLE_SPLIT = "ACTION_TOGGLE_SPLIT";
	public final static String ACTION_TOGGLE_OPEN_GC = "ACTION_TOGGLE_OPEN_GC";
	public final static String ACTION_TOGGLE_ALWAYS_ON_TOP_GC = "ACTION_TOGGLE_ALWAYS_ON_TOP_GC";
	public final static String ACTION_TOGGLE_SHOW_DOT = "ACTION_TOGGLE_SHOW_DOT";

	/**
	 * Prefix only: addWindow appends the window's number, so the third registered window gets the
	 * command "ACTION_SHOW_WINDOW2". actionPerformed strips the prefix and parses the rest.
	 */
	public final static String ACTION_SHOW_WINDOW = "ACTION_SHOW_WINDOW";

	public final static String ACTION_BOARD_SAVE_AS_DEFAULT = "ACTION_BOARD_SAVE_AS_DEFAULT";

	public final static String ACTION_TOOLS_LIBRARY = "ACTION_TOOLS_LIBRARY";
	/**
	 * Prefix only: the menu bar appends the tool's index in the tools vector, so the first tool's
	 * item fires "ACTION_TOOLS_TOOL0", which leads to invokeTool(0).
	 */
	public final static String ACTION_TOOLS_TOOL = "ACTION_TOOLS_TOOL";
	public final static String ACTION_RESTORE_FILE = "ACTION_RESTORE_FILE";
	public final static String ACTION_SAVE_AS_IMAGE = "ACTION_SAVE_AS_IMAGE";
	public final static String ACTION_SAVE_AS_SVG_FILE = "ACTION_SAVE_AS_SVG_FILE";
	public final static String ACTION_PRINT_SETUP = "ACTION_PRINT_SETUP";
	public final static String ACTION_PRINT = "ACTION_PRINT";
	public final static String ACTION_VIEW_LOG = "ACTION_VIEW_LOG";
	public final static String ACTION_SET_BACKGROUND = "ACTION_SET_BACKGROUND";
	public final static String ACTION_SET_BACKGROUND_TYPE = "ACTION_SET_BACKGROUND_TYPE";
	public final static String ACTION_ASSIGN_OVERLAY = "ACTION_ASSIGN_OVERLAY";
	public final static String ACTION_EXTRACT_OVERLAY = "ACTION_EXTRACT_OVERLAY";
	public final static String ACTION_CLEAR_OVERLAY = "ACTION_CLEAR_OVERLAY";
	public final static String ACTION_RELOAD_OVERLAY = "ACTION_RELOAD_OVERLAY";
	public final static String ACTION_SHOW_LEGEND_OVERLAY = "ACTION_SHOW_LEGEND_OVERLAY";
	public final static String ACTION_CREATE_BUG_REPORT = "ACTION_CREATE_BUG_REPORT";

	/**
	 * These three commands work on the current plugin's GameLibrary, using the username and
	 * password from the default user info properties.
	 */
	public final static String ACTION_DELETE_ONLINE_GAME = "ACTION_DELETE_ONLINE_GAME";
	public final static String ACTION_SAVE_ONLINE_GAME = "ACTION_SAVE_ONLINE_GAME";
	public final static String ACTION_LOAD_ONLINE_GAME = "ACTION_LOAD_ONLINE_GAME";

	// Instance variables
	GamePlugInFrame pluginFrame;
	/**
	 * Game frame that most menu actions work on. It is set by startGame and setCurrentFrame and
	 * read by getCurrentGameController; while it is null, game-only menu items are disabled and
	 * message() output is dropped.
	 */
	GameFrame gameCurrentFrame;
	/**
	 * Chat frame that has focus. setCurrentFrame sets it for any ChatFrame, including game frames.
	 * addToNetLog echoes lines into its chat panel, and getCurrentFrame returns its frame for use
	 * as a dialog parent.
	 */
	ChatFrame currentChatFrame;
	JPanel tabAbout;
	/**
	 * Holds the internal frames. addToDesktop adds JInternalFrames here, and shutdownApp closes
	 * everything that getAllFrames returns.
	 */
	JDesktopPane desktop;
	/**
	 * changeUI walks this vector, casting each element to GamePlugin, so that each game frame
	 * switches look and feel before the main window does.
	 */
	Vector vecGames = new Vector();
	boolean isTimestampShown;
	boolean isTimestampGMT;
	GUBMenuBar menuBar;
	GamePluginLauncher launcher;
	String currentUI;
	/**
	 * Filled by loadTools before GUBMenuBar is built, because the menu bar constructor turns each
	 * element into a Tools menu item whose action command carries that element's index.
	 */
	Vector tools;
	/**
	 * Top-level JFrames registered through addToDesktop. They are not placed on the desktop, but
	 * getGameFrame and getContainer search them first, and shutdownApp saves their positions.
	 */
	Vector frames = new Vector();
	NetworkLog logWindow;
	boolean doubleBuffer;
	boolean doubleBufferImages;
	boolean boardAsImage;
	boolean autoFocusChatArea;
	/**
	 * Tracks whether the main window is the active window. CloseCleanup flips it on activation and
	 * deactivation, and it starts true.
	 */
	boolean isActive = true;
	/**
	 * Read from the chatLineHistoryLimit user property in init, default 100, and persisted again
	 * by setChatLineHistoryLimit.
	 */
	int chatLineHistoryLimit;
	/**
	 * The last overlay file accepted by the assign-overlay action. It is preselected the next time
	 * that chooser opens.
	 */
	File lastOverlay;
	/**
	 * Shared by the print-setup and print actions. It is created lazily from
	 * printJob.defaultPage() by whichever of the two runs first, and kept for later print jobs.
	 */
	PageFormat pageFormat;

	// Static values for static use
	public static void setPieceClicked(boolean b) {
		// Static flag that AppMouseListener reads; while it is true, every AWT event dispatched to
		// that listener is printed to standard output.
		pieceClicked = b;
	}

	static boolean pieceClicked = false;

	private final static double DEFAULT_SPLIT_LEFT_RIGHT = 0.25;
	private final static double DEFAULT_SPLIT_TOP_BOTTOM = 0.50;
	public final static int DEFAULT_DIVIDER_SIZE = 10;

	// cached names of the installed look and feels
	private static Vector lnfNames;

	// ignore these events
	Vector vecEventsDontCare = new Vector();

	/**
	 * Returns a cached vector of installed look-and-feel display names, in UIManager's order. The
	 * first call builds it and later calls return the same vector, so look and feels installed
	 * after that first call never appear.
	 */
	public static Vector getLnFs() {

		// Get the look and feels installed
		UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();

		// Check if a look and feel has already been saved
		if (lnfNames != null)
			return lnfNames;

		// Get the look and feels installed
		lnfNames = new Vector();
		for (int j = 0; j < lafs.length; j++)
			lnfNames.addElement(lafs[j].getName());

		// Return the installed look and feels
		return lnfNames;
	}

	/**
	 * Maps a look-and-feel class name to its display name by scanning the installed list. Returns
	 * null for a null argument or for a class that is not installed.
	 */
	public static String getLnfName(String className) {

		// Check for null
		if (className == null)
			return null;

		// Get the installed look and feels
		UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();

		// List the names and class names
		for (int j = 0; j < lafs.length; j++)
			if (className.equals(lafs[j].getClassName()))
				return lafs[j].getName();

		// Return the default name
		return null;
	}

	/**
	 * The inverse of getLnfName: maps a display name to its class name, returning null for a null
	 * or unknown name.
	 */
	public static String getLnfClassName(String name) {

		// Check for null
		if (name == null)
			return null;

		// Get the installed look and feels
		UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();

		// Find the name
		for (int j = 0; j < lafs.length; j++)
			if (name.equals(lafs[j].getName()))
				return lafs[j].getClassName();

		// Return the default name
		return null;
	}

	public static boolean globalMenu() {
		return false;
	}

	/**
	 * The platform's menu-shortcut modifier from the AWT toolkit. createGameMenu combines it with
	 * W to give the end-game item its Mac accelerator.
	 */
	public static int getHotKeyMask() {
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	}

	/**
	 * The order of steps matters. The look and feel is applied before init creates components so
	 * they pick it up, and the window is sized before init so the launcher's default width can be
	 * derived from getSize().
	 */
	public GUBUI() {
		super(GUB.getGUB().getProperties().getProperty("title"));

		Util.setUICenter(this);

		// Writes each installed look and feel's display name and class name to standard output as
		// a diagnostic.
		UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
		for (int j = 0; j < lafs.length; j++) {
			System.out.println("Laf name = " + lafs[j].getName());
			System.out.println("Laf className = " + lafs[j].getClassName());
		}

		// Rendering preferences with their defaults: double buffering on, image double buffering
		// off, board drawn as an image on, chat auto-focus on. The repaint manager setting below
		// applies to every Swing component in the JVM.
		doubleBuffer = GUB.getUserInfoPropBoolean("doubleBuffer", true);
		doubleBufferImages = GUB.getUserInfoPropBoolean("doubleBufferImages", false);
		boardAsImage = GUB.getUserInfoPropBoolean("boardAsImage", true);
		autoFocusChatArea = GUB.getUserInfoPropBoolean("autoFocusChatArea", true);
		RepaintManager.currentManager((JComponent) null).setDoubleBufferingEnabled(doubleBuffer);

		// With no stored LAF on Windows, the installed look and feel named "Windows" is chosen. If
		// uiLAF is still null, changeUI returns at once, so the default look and feel stays and
		// nothing is stored.
		String uiLAF = GUB.getUserInfoProp("LAF", null);
		if (uiLAF == null && Util.isWindows()) {
			for (int j = 0; j < lafs.length; j++) {
				if ("Windows".equals(lafs[j].getName())) {
					uiLAF = lafs[j].getClassName();
					break;
				}
			}
		}
		changeUI(uiLAF);

		// Closing must go through CloseCleanup.windowClosing, which asks for confirmation and
		// disposes the frame only on yes.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		Rectangle rect = new Rectangle();
		// These bounds are written by shutdownApp from the previous session. A width or height of
		// 0 means none were saved, and the frame then falls back to a centred size.
		rect.x = ValueUtil.getIntValue(GUB.getUserInfoProp("WindowX", null));
		rect.y = ValueUtil.getIntValue(GUB.getUserInfoProp("WindowY", null));
		rect.width = ValueUtil.getIntValue(GUB.getUserInfoProp("WindowWidth", null));
		rect.height = ValueUtil.getIntValue(GUB.getUserInfoProp("WindowHeight", null));
		if (rect.width == 0 || rect.height == 0) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Dimension screen = tk.getScreenSize();
			// Takes three quarters of the screen and centres it. On a 1920x1080 screen the frame
			// is 1440x810 at (1920/2-720, 1080/2-405) = (240, 135).
			setSize(screen.width * 3 / 4, screen.height * 3 / 4);
			int x = getLocation().x;
			int w = getSize().width;
			int h = getSize().height;
			setLocation(screen.width / 2 - w / 2, screen.height / 2 - h / 2);
		} else
			setBounds(rect);
		// Registers this window as the Console for Util. console() then sends the text to
		// message(), which shows it only in a current game frame.
		Util.setConsole(this);
		init();
	}

	/**
	 * Construction order matters. loadTools must run before GUBMenuBar, whose constructor fills
	 * the Tools menu from tools. The menu bar must exist before addToDesktop, which registers
	 * windows with it. The desktop must exist before the launcher and log window are added to it.
	 */
	public final void init() {
		GUB.setupProxy();

		// disable following events from being displayed
		vecEventsDontCare.addElement("MsgPcClicked");

		// load tools
		loadTools();

		// create and add various components
		Container cont = getContentPane();
		desktop = new JDesktopPane();

		menuBar = new GUBMenuBar();
		setJMenuBar(menuBar);
		cont.add(desktop);

		// create the game launcher
		launcher = new GamePluginLauncher();
		addToDesktop(launcher);
		// A launcher still at its default size is stretched to the frame width minus 2 pixels,
		// keeping its own height.
		if (launcher.isDefaultSize()) {
			int w = getSize().width - 2;
			int h = launcher.getSize().height;
			launcher.setSize(w, h);
		}

		// load the timestamp and chat preferences
		isTimestampShown = GUB.getUserInfoPropBoolean("showTimestamp", false);

		isTimestampGMT = GUB.getUserInfoPropBoolean("showTimestampGMT", false);

		chatLineHistoryLimit = GUB.getUserInfoPropInt("chatLineHistoryLimit", 100);

		// A missing or unreadable icon is ignored, and the frame keeps the default icon.
		try {
			setIconImage(Util.loadImage("icons/sfbicon.gif", true).getImage());
		} catch (Throwable t) {
		}
		// The frame is shown before the launcher is raised and selected. A veto of the selection
		// is ignored.
		show();
		launcher.moveToFront();
		launcher.show();
		try {
			launcher.setSelected(true);
		} catch (PropertyVetoException e) {
		}

		addWindowListener(new CloseCleanup());

		// The log window is sized to 80% of the main frame, so a 1440x810 frame gives 1152x648.
		// The view-log action repeats this sizing each time the log is opened.
		logWindow = new NetworkLog();
		logWindow.setSize(this.getBounds().width * 8 / 10, this.getBounds().height * 8 / 10);
		addToDesktop(logWindow);
		// YES_OPTION is 0, so any other answer, including closing the dialog (-1), ends the JVM.
		if (!Util.checkJavaVersion()) {
			int result = JOptionPane.showConfirmDialog(launcher,
					"Client requires JVM version 1.4.0 or greater. Do you want to continue anyway?",
					"Incompatible Java Version", JOptionPane.YES_NO_OPTION);
			if (result != 0)
				System.exit(0);
		}
		// Runs once per user. Every key in presetup.properties is copied into the user info, and
		// then PreSetupDone is set to true. It is set even when loading failed, so the copy is not
		// attempted again.
		if (!GUB.getUserInfoPropBoolean("PreSetupDone", false)) {
			Properties setupProps = new Properties();
			try {
				setupProps.load(new BufferedInputStream(ReaderUtil.getResourceStream("presetup.properties")));
				Enumeration e = setupProps.propertyNames();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					GUB.setUserInfoProp(key, setupProps.getProperty(key));
				}
			} catch (Throwable t) {
				JOptionPane.showMessageDialog(launcher, "Error loading client presetup settings", "Setup Error",
						JOptionPane.ERROR_MESSAGE);
			}
			launcher.selectTableTab();
			GUB.setUserInfoProp("PreSetupDone", true);
		}
		// A missing or empty username opens the login dialog straight away.
		Properties gubProps = GUB.getGUB().getProperties();
		String userName = gubProps.getProperty("username");
		if (userName == null || "".equals(userName))
			launcher.showLogin();
	}

	/**
	 * Each log line is stored as "style:text", for example style "in" with text "hello" gives
	 * "in:hello", and a null style gives ":hello". The same text is also appended, with its style,
	 * to the current chat panel when there is one.
	 */
	public void addToNetLog(String style, String str) {
		if (style == null)
			logWindow.appendToLog(":" + str);
		else
			logWindow.appendToLog(style + ":" + str);

		if (currentChatFrame != null && currentChatFrame.getChatPanel() != null)
			currentChatFrame.getChatPanel().appendText(str, style, true);
	}

	public JDesktopPane getDesktop() {
		return desktop;
	}

	/**
	 * This setter persists the value and also applies it globally at once through the
	 * RepaintManager. The image and board-as-image setters below only persist and store their
	 * value, so it takes effect wherever the getters are read.
	 */
	public void setDoubleBuffer(boolean b) {
		doubleBuffer = b;
		GUB.setUserInfoProp("doubleBuffer", b);
		RepaintManager.currentManager((JComponent) null).setDoubleBufferingEnabled(doubleBuffer);
	}

	public boolean getDoubleBuffer() {
		return doubleBuffer;
	}

	public void setDoubleBufferImages(boolean b) {
		doubleBufferImages = b;
		GUB.setUserInfoProp("doubleBufferImages", b);
	}

	public boolean getDoubleBufferImages() {
		return doubleBufferImages;
	}

	public void setBoardAsImage(boolean b) {
		boardAsImage = b;
		GUB.setUserInfoProp("boardAsImage", b);
	}

	public boolean getBoardAsImage() {
		return boardAsImage;
	}

	public void setAutoFocusChatArea(boolean b) {
		autoFocusChatArea = b;
		GUB.setUserInfoProp("autoFocusChatArea", b);
	}

	public boolean getAutoFocusChatArea() {
		return autoFocusChatArea;
	}

	public void setChatLineHistoryLimit(int limit) {
		chatLineHistoryLimit = limit;
		GUB.setUserInfoProp("chatLineHistoryLimit", limit);
	}

	public int getChatLineHistoryLimit() {
		return chatLineHistoryLimit;
	}

	public boolean isActiveWindow() {
		return isActive;
	}

	/**
	 * Rebuilds the title from the configured base title each time, so repeated calls replace the
	 * user part rather than adding to it, e.g. "<title> (user)".
	 */
	public void setCurrentUserName(String userName) {
		setTitle(GUB.getGUB().getProperties().getProperty("title") + " (" + userName + ")");
	}

	/**
	 * This method and the next two delegate to the menu bar's window registry, which compares full
	 * window titles (or title prefixes here) as they are at call time.
	 */
	public Vector getGameWindows(String prefix) {
		return menuBar.getWindows(prefix);
	}

	public void moveWindowToFront(String title) {
		menuBar.moveWindowToFront(title);
	}

	public boolean doesWindowExist(String title) {
		return menuBar.doesWindowExist(title);
	}

	public GamePluginLauncher getLauncher() {
		return launcher;
	}

	public void invokeTool(int toolNum) {
		// toolNum is a position in tools, normally the number carried by a Tools menu command, so
		// it must be within the vector's bounds.
		Tool tool = (Tool) tools.elementAt(toolNum);
		tool.invoke();
	}

	/**
	 * loads tools. this uses the following format in the props file:
	 *
	 * NumOfTools=(positive integer) Tool#1= Tool#2= Tool#3= etc.
	 *
	 */
	protected void loadTools() {
		// The tools vector is filled in a fixed order that also sets the Tools menu order: the
		// debug console for super users, then the numbered property entries, then tools from each
		// game plugin definition, then the tools.plugins file when running under Java Web Start.
		Properties props = GUB.getGUB().getProperties();
		tools = new Vector();

		if (GUB.isSuperUser())
			tools.addElement(new Tool("Debug Console", "gub.debug.DebugConsole"));

		// tools listed in the properties
		int num = ValueUtil.getIntValue(props.getProperty("NumOfTools"));
		// With NumOfTools=3 this reads Tool#1, Tool#2 and Tool#3. A missing entry is skipped
		// without shifting the numbering of the others.
		for (int i = 0; i < num; i++) {
			String str = props.getProperty("Tool#" + (i + 1));
			if (str == null)
				continue;
			Tool tool = new Tool();
			tool.processLine(str);
			tools.addElement(tool);
		}
		GamePluginDefinition defs[] = GUB.getGamePluginDefinitionArray();
		// Each plugin definition can contribute tool lines in the same "name,class" form, and null
		// entries are skipped.
		for (int i = 0; i < defs.length; i++) {
			String[] toolDefs = defs[i].getTools();
			for (int j = 0; j < toolDefs.length; j++) {
				String str = toolDefs[j];
				if (str == null)
					continue;
				Tool tool = new Tool();
				tool.processLine(str);
				tools.addElement(tool);
			}
		}
		if (Util.isJavaWebStartRunning())
			loadToolsFile();
	}

	/**
	 * Loads tools from the tools.plugins file, one "name,class" entry per line.
	 * Empty lines and lines starting with '#' are skipped.
	 */
	protected void loadToolsFile() {
		// A missing tools.plugins file leaves the tools unchanged. An IOException while reading
		// stops the loop but keeps the tools read so far, and the reader is always closed in
		// finally.
		BufferedReader buffer;
		try {
			buffer = new BufferedReader(ReaderUtil.getReader("tools.plugins", GUB.loadFilesAsResource()));
		} catch (FileNotFoundException e) {
			return;
		}

		String l;
		try {
			GamePluginDefinition def = null;
			while ((l = buffer.readLine()) != null) {
				if (l.length() == 0)
					continue;
				if (l.charAt(0) == '#')
					continue;
				Tool tool = new Tool();
				tool.processLine(l);
				tools.addElement(tool);
			}
		} catch (IOException eio) {
		} finally {
			try {
				buffer.close();
			} catch (IOException io) {
			}
		}
	}

	/**
	 * A menu label paired with a class name. invoke loads the class and calls its public static,
	 * no-argument startTool method.
	 */
	class Tool {

		String name;
		String className;

		public Tool() {
		}

		public Tool(String name, String className) {
			this.name = name;
			this.className = className;
		}

		/** returns name of tool */
		public String getName() {
			return name;
		}

		/**
		 * Splits at the first comma, so "Dice,tools.Dice" gives name "Dice" and className
		 * "tools.Dice". Any later commas stay in the class name. A null line or a line with no
		 * comma leaves both fields as they were.
		 */
		public void processLine(String str) {
			if (str == null)
				return;
			int index = str.indexOf(',');

			// if no comma, then just ignore
			if (index < 0)
				return;
			name = str.substring(0, index);
			className = str.substring(index + 1);
		}

		public void invoke() {
			// method.invoke(null) works only when startTool is static. Each kind of failure is
			// printed and reported in a dialog naming the tool, and for InvocationTargetException
			// the tool's own exception is the one printed.
			try {
				Class tool = Util.loadClass(className);
				Method method = tool.getMethod("startTool");
				method.invoke(null);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(GUBUI.this, "Tool " + "\"" + name + "\"" + " is not found");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(GUBUI.this, "Tool " + "\"" + name + "\""
						+ " does not have proper interface.");
			} catch (SecurityException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(GUBUI.this, "Security Violation!!");
			} catch (InvocationTargetException e) {
				System.err.print("InvocationException: ");
				e.getTargetException().printStackTrace();
				JOptionPane.showMessageDialog(GUBUI.this, "The tool " + "\"" + name + "\"" + " has a problem");
			} catch (Throwable e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(GUBUI.this, "The tool " + "\"" + name + "\"" + " has a problem");
			}
		}
	}

	/** returns active controller or null if none currently exists */
	public synchronized GameController getCurrentGameController() {
		// Both this method and setCurrentFrame are synchronized on this window, so callers never
		// see the frame and its controller change halfway through the lookup.
		if (gameCurrentFrame == null)
			return null;
		return gameCurrentFrame.getGamePanel().getGameController();
	}

	/** loads a game. will prompt user for game filename */
	public boolean loadGame(GameController game) {
		// Convenience form with no pre-load step.
		return loadGame(game, null);
	}

	/** loads a game. will prompt user for game filename */
	public boolean loadGame(GameController game, Runnable preLoad) {
		// The chooser starts on the game's current filename and filters by the plugin id as the
		// extension. Cancelling returns false without running preLoad. Otherwise preLoad runs
		// first, the selected path becomes the game filename, and the text from
		// jfs.getTextToSave() is loaded. Any Throwable produces an error dialog and false.
		JFileSaver jfs = new JFileSaver(game.getGameFilename());
		jfs.setSelectedFile(new File(game.getGameFilename()));
		jfs.setFileFilter(new ExtensionFilter(game.getGamePlugin().getPluginId(), game.getGamePlugin().getPluginName()
				+ " Game"));
		if (jfs.showOpenDialog(game.getGameFrame().getFrame()) == JFileChooser.CANCEL_OPTION)
			return false;
		try {
			if (preLoad != null)
				preLoad.run();
			if (jfs.getSelectedFile() != null)
				game.setGameFilename(jfs.getSelectedFile().getPath());
			game.loadGame(jfs.getTextToSave());
			JOptionPane.showMessageDialog(game.getGameFrame().getFrame(), "Game Load Successfully.", "Game Load",
					JOptionPane.INFORMATION_MESSAGE);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(game.getGameFrame().getFrame(), "The game had problems loading.",
					"Game Load", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Restores the frame if needed, shows it and brings it to the front.
	 *
	 * @param frame the frame to show
	 */
	public void bringToFront(Container frame) {
		// A JFrame is restored from iconified state (failures ignored), shown and raised. An
		// internal frame is shown, moved to the front, de-iconified and selected, and a veto is
		// ignored. GUBMenuBar.moveWindowToFront(int) repeats these same steps.
		if (frame instanceof JFrame) {
			try {
				((JFrame) frame).setState(Frame.NORMAL);
			} catch (Throwable e) {
			}
			frame.show();
			((JFrame) frame).toFront();
		} else if (frame instanceof JInternalFrame) {
			frame.show();
			((JInternalFrame) frame).moveToFront();
			try {
				((JInternalFrame) frame).setIcon(false);
				((JInternalFrame) frame).setSelected(true);
			} catch (PropertyVetoException e) {
			}
		}
	}

	/**
	 * Returns the current game frame, or null if none.
	 */
	public synchronized GameFrame getCurrentGameFrame() {
		return gameCurrentFrame;
	}

	public synchronized ChatFrame getCurrentChatFrame() {
	    return currentChatFrame;
	}
	
	public synchronized Frame getCurrentFrame() {
		// Gives the frame to use as a dialog parent: the chat frame's window when one is current,
		// otherwise this main window.
		if (currentChatFrame == null)
			return this;
		return currentChatFrame.getFrame();
	}
	public JMenuBar getUIMenuBar() {
		return (JMenuBar) menuBar;
	}
	
	public GUBMenuBar getGUBMenuBar() {
		return menuBar;
	}
	
	/**
	 * Sets the currentFrame attribute of the GUBUI object
	 *
	 * @param frame The new currentFrame value
	 */
	public synchronized void setCurrentFrame(Component frame) {
		// Rules: any component that is not a ChatFrame, including null, clears both current
		// frames. A ChatFrame that is not a GameFrame becomes the chat frame and clears the game
		// frame. A GameFrame sets both fields, because it is reached only after passing the
		// ChatFrame test.
		if (!(frame instanceof ChatFrame)) {
			gameCurrentFrame = null;
			currentChatFrame = null;
			return;

		}
		currentChatFrame = (ChatFrame) frame;

		if (!(frame instanceof GameFrame)) {
			gameCurrentFrame = null;
			return;
		}
		gameCurrentFrame = (GameFrame) frame;
	}

	/**
	 * returns whether to show timestamp
	 *
	 * @return The timestampShown value
	 */
	public boolean isTimestampShown() {
		return isTimestampShown;
	}

	/**
	 * sets whether to show timestamp
	 *
	 * @param b The new timestampShown value
	 */
	public void setTimestampShown(boolean b) {
		isTimestampShown = b;
		GUB.setUserInfoProp("showTimestamp", b);
	}

	/**
	 * returns whether timestamps are shown in GMT
	 *
	 * @return The timestampGMT value
	 */
	public boolean isTimestampGMT() {
		return isTimestampGMT;
	}

	/**
	 * sets whether timestamps are shown in GMT
	 *
	 * @param b The new timestampGMT value
	 */
	public void setTimestampGMT(boolean b) {
		isTimestampGMT = b;
		GUB.setUserInfoProp("showTimestampGMT", b);
	}

	/**
	 * Gets the currentLookAndFeel attribute of the GUBUI object
	 *
	 * @return The currentLookAndFeel value
	 */
	public String getCurrentLookAndFeel() {
		// METAL_UI is only the reported fallback; it is never applied here.
		if (currentUI == null)
			return METAL_UI;
		return currentUI;
	}

	/**
	 * Changes the look and feel and stores it in the user settings.
	 *
	 * @param ui class name of the look and feel
	 */
	public void changeUI(String ui) {
		// A null class name does nothing. Each game frame is switched first, then the global look
		// and feel and this frame's component tree. Any exception is swallowed, and the class name
		// is still stored in the LAF property and currentUI, so it is tried again at the next
		// start.
		if (ui == null)
			return;

		try {
			for (int i = 0; i < vecGames.size(); i++)
				( (GamePlugin) vecGames.elementAt(i)).getGameFrame().changeUI(ui);

			UIManager.setLookAndFeel(ui);
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception exc) {
		}

		GUB.setUserInfoProp("LAF", ui);
		currentUI = ui;
	}

	/**
	 * print a generic message
	 *
	 * @param s message to show
	 */
	public void console(String s) {
		// Console output goes through message(), so it appears only while a game frame is current.
		message(s);
	}

	/**
	 * Finds the game frame that belongs to a plugin.
	 *
	 * @param plugin the game plugin
	 * @return the game frame, or null if none
	 */
	public GameFrame getGameFrame(GamePlugin plugin) {
		// Searches the registered top-level frames first, then the desktop's direct children, and
		// returns the first GameFrame whose plugin is the same object as the argument.
		Component comps[] = desktop.getComponents();

		// check in the list of frames
		for (int i = 0; i < frames.size(); i++) {
			if (frames.elementAt(i) instanceof GameFrame) {
				GameFrame gameFrame = (GameFrame) frames.elementAt(i);
				if (gameFrame.getGamePanel().getGamePlugin() == plugin)
					return gameFrame;
			}
		}

		// not in the list of frames, check in the list of components
		if (comps == null || comps.length == 0)
			return null;
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof GameFrame) {
				GameFrame gameFrame = (GameFrame) comps[i];
				if (gameFrame.getGamePanel().getGamePlugin() == plugin)
					return gameFrame;
			}
		}
		return null;
	}

	public Container getContainer(String title) {
		// Matches the exact title. Top-level JFrames in frames are tried first, then internal
		// frames that are direct children of the desktop; other component types are passed over.
		Component comps[] = desktop.getComponents();

		// check in the list of frames
		for (int i = 0; i < frames.size(); i++) {
			JFrame frame;
			if (frames.elementAt(i) instanceof JFrame) {
				frame = (JFrame) frames.elementAt(i);
				if (frame.getTitle().equals(title))
					return frame;
				else
					frame = null;
			}
		}

		// not in the list of frames, check in the list of components
		if (comps == null || comps.length == 0)
			return null;
		for (int i = 0; i < comps.length; i++) {
			JInternalFrame frame;
			if (comps[i] instanceof JInternalFrame) {
				frame = (JInternalFrame) comps[i];
				if (frame.getTitle().equals(title))
					return frame;
				else
					frame = null;
			}
		}
		return null;
	}

	public void addToDesktop(ChatFrame frame) {
		// The cast routes a ChatFrame to the general Component overload, which chooses the
		// handling by runtime type.
		addToDesktop((Component) frame);
	}

	/**
	 * Adds a component to the desktop pane.
	 *
	 * @param comp The component to add.
	 */
	public void addToDesktop(Component comp) {
		// Three cases. An internal frame already on the desktop is ignored; otherwise it gets a
		// Windows menu entry and is added to the desktop. A JFrame already in frames is ignored;
		// otherwise it gets a menu entry and is recorded in frames but never placed on the
		// desktop. Any other component is added to the desktop with no menu entry.
		if (comp instanceof JInternalFrame) {

			// already there?
			for (int i = 0; i < desktop.getComponentCount(); i++)
				if (desktop.getComponent(i) == comp)
					return;

			menuBar.addWindow( (JInternalFrame) comp);
			desktop.add(comp);
		} else if (comp instanceof JFrame) {
			if (frames.contains(comp))
				return;
			menuBar.addWindow( (JFrame) comp);
			frames.addElement(comp);
		} else
			desktop.add(comp);
	}

	public void removeFromDesktop(Component comp) {
		// Drops the Windows menu entry. A JFrame is also removed from frames, but an internal
		// frame is not taken off the desktop here.
		if (comp instanceof JInternalFrame)
			menuBar.removeWindow( (JInternalFrame) comp);
		if (comp instanceof JFrame) {
			menuBar.removeWindow( (JFrame) comp);
			frames.removeElement(comp);
		}
	}

	/**
	 * Updates title of frame
	 *
	 * @param comp The frame whose title changed.
	 */
	public void updateTitle(Component comp) {
		// Only JFrame titles are pushed to the Windows menu here. Internal frame entries get their
		// text refreshed when addWindow or moveWindowToFront runs for them.
		if (comp instanceof JFrame)
			menuBar.updateTitle( (JFrame) comp);
	}

	/**
	 * Starts a game.
	 *
	 * @param gp Plugin of this game.
	 */
	public GameFrame startGame(GamePlugin gp, String roomName, boolean preprendRoomPrefix) {
		// Registers the plugin's frame, wires this UI in as the controller's GameUI and as its
		// message, board and plugin listener, and prints the about text. It then restores the
		// frame's saved position and shows it. Finally it makes the frame current and hands the
		// controller to GUB. A null plugin returns null.
		if (gp == null)
			return null;

		// create a GamePlayPanel window
		GameFrame gameFrame = gp.getGameFrame();
		addToDesktop(gameFrame);
		GameController game = gameFrame.getGamePanel().getGameController();
		game.setGameUI(this);
		game.addGenericMessageListener(this);
		game.addBoardListener(this);
		game.addPluginListener(this);
		message(game.getAboutText());
		// A Frame container is treated as a ChatJFrame, which also gets roomicon.gif from the
		// plugin directory, with load failures ignored. Any other container is treated as a
		// ChatInternalFrame.
		if (gameFrame.getContainer() instanceof Frame) {
			( (ChatJFrame) gameFrame.getContainer()).restorePosition();
			try {
				ImageIcon img = Util.loadImage(gp.getPluginDir(true) + "/roomicon.gif", true);
				((ChatJFrame) gameFrame.getContainer()).setIconImage(img.getImage());
			} catch (Throwable t) {
			}
		} else
			( (ChatInternalFrame) gameFrame.getContainer()).restorePosition();
		gameFrame.show();
		// initFrame runs after show, and the frame becomes current only after it is initialised.
		gameFrame.getGamePanel().initFrame();
		gameCurrentFrame = gameFrame;
		GUB.getGUB().addGameController(gameFrame.getGamePanel().getGameController());
		return gameFrame;
	}

	/**
	 * This method is different from startGame in that the game is queued
	 * instead of started
	 *
	 * @param gp plugin of the game
	 */
	public void queueGame(GamePlugin gp, String roomName) {
		// The room is queued under the plugin's prefix joined with an underscore, so prefix "pre"
		// and room "room1" give "pre_room1". A null plugin or a null room name does nothing.
		if (gp == null || roomName == null)
			return;
		roomName = gp.getRoomPrefix() + "_" + roomName;
		GUB.getGUB().queueGame(gp, roomName);
	}

	/**
	 * Adds a component to the internal frame.
	 *
	 * @param gp plugin to plug in.
	 */
	public void plugin(GUBPlugin gp) {
		// Uses the plugin's tab name as the title.
		if (gp == null)
			return;
		plugin(gp, gp.getTabName());
	}

	/**
	 * Adds a component to the internal frame.
	 *
	 * @param gp Plugin to plug in.
	 */
	public void plugin(GUBPlugin gp, String title) {
		// A JComponent UI becomes a tab: display style 1 goes into the current game frame's main
		// tabs and style 0 into pluginFrame's secondary tabs. It is skipped when that frame is
		// null or the style is something else. A GameFrame UI is put on its own board's popup
		// layer, and a Window UI is shown.
		if (gp == null)
			return;

		Object o = gp.getUserInterface();
		if ( (o instanceof JComponent) && !(o instanceof JFrame)) {
			if (gp.getDisplayStyle() == 1 && gameCurrentFrame != null) {
				gameCurrentFrame.getGamePanel().getTabsMain().addTab(title, gp.getUserInterface());
			}
			if (gp.getDisplayStyle() == 0 && pluginFrame != null) {
				pluginFrame.getTabsSecondary().addTab(title, gp.getUserInterface());
			}
		}
		if (o instanceof GameFrame) {
			GameController game = ( (GameFrame) o).getGamePanel().getGameController();
			game.getGameBoard().add(gp.getUserInterface(), JLayeredPane.POPUP_LAYER);
		}
		if (gp.getUserInterface() instanceof Window) {
			( (Window) gp.getUserInterface()).show();
		}
	}

	/**
	 * Removes the plugin's component from its parent.
	 *
	 * @param gp plugin to unplug
	 */
	public void unplug(GUBPlugin gp) {
		// Detaches the plugin's UI from whatever parent holds it, and disposes it when it is a
		// Window.
		if (gp == null)
			return;

		if (gp.getUserInterface().getParent() != null)
			gp.getUserInterface().getParent().remove(gp.getUserInterface());
		if (gp.getUserInterface() instanceof Window) {
			( (Window) gp.getUserInterface()).dispose();
		}
	}

	/**
	 * called when there is a msg from a game /plugin
	 *
	 * @param ge event
	 */
	public void genericMessageEvent(GenericMessageEvent ge) {
		// Only "MsgGeneric" events are shown, through message(). Any exception while reading the
		// event, such as a null type, is logged with Util.debug instead of being thrown.
		try {
			if (ge.getType().equals("MsgGeneric"))
				message(ge.getMessage().toString());
		} catch (Exception e) {
			Util.debug("GUBUI.message(): Bad Message: " + ge.getMessage());
		}
	}

	/**
	 * called when there is a msg from a game board
	 *
	 * @param ge event from board.
	 */
	public void boardEvent(BoardEvent ge) {
		// check if message should be ignored
		if (vecEventsDontCare.indexOf(ge.getType()) < 0)
			return;

		// a board has loaded, make sure it is displayed correctly
		if (ge.getType().equals("MsgBoardLoaded")) {
			// The board is found by the event id, and it is validated only if GUB still knows it.
			message("Board Loaded: " + ge.getNewValue());
			GameBoard gb = GUB.getGUB().getGameBoard(ge.getId());
			if (gb != null)
				gb.validate();
			return;
		}

		// if a piece has been added
		if (ge.getType().equals("MsgBoardPcAdded")) {
			// The event object must be a GamePieceAttributes. For a piece with id 7 at (120, 45)
			// the text is "Piece added to board: (id 7) at 120,45".
			GamePieceAttributes gpa = (GamePieceAttributes) ge.getObject();
			message("Piece added to board: (id " + gpa.getID() + ") at " + gpa.getBoardLocation().x + ","
					+ gpa.getBoardLocation().y);
			return;
		}

		// generic message
		message(ge.toString());
	}

	/**
	 * called when there is a msg from a game plugin
	 *
	 * @param pe plugin which has a msg
	 */
	public void pluginEvent(PluginEvent pe) {
		// discard the message?
		if (vecEventsDontCare.indexOf(pe.getType()) < 0)
			return;

		// a plugin requests removal; only its id is read
		if (pe.getType().equals("MsgPluginRequestUnplug")) {
			pe.getId();
		}
	}

	/**
	 * append new lines to display area
	 *
	 * @param s text line to show
	 */
	private void message(Object auth, String s) {
		// Prefixes the text with the author, e.g. "host: ready".
		message(auth + ": " + s);
	}

	/**
	 * append new lines to display area
	 *
	 * @param s line to show
	 */
	private void message(String s) {
		// Text is dropped when no game frame is current.
		if (gameCurrentFrame != null)
			gameCurrentFrame.message(s);
	}

	/** shows about dialog */
	public void aboutApp() {
		new AboutDlg(null);
	}

	public void preferencesApp() {
		new OptionsDlg(this, "Preferences");
	}

	/** called when the application is about to end */
	public boolean exitApp() {
		// if in a game, then exit that game too.
		GameController game = getCurrentGameController();
		// The controller is fetched before the dialog so the game that was current when exit was
		// chosen is the one that gets quitGame. shutdownApp ends with System.exit(0).
		int result = JOptionPane.showConfirmDialog(GUBUI.this, "Are you sure you want to leave?", "Exit Client",
				JOptionPane.YES_NO_OPTION);

		if (result == JOptionPane.YES_OPTION) {
			if (game != null)
				game.quitGame();
			shutdownApp(false);
			dispose();
			return true;
		}
		return false;
	}

	/** shutdown app */
	protected void shutdownApp(boolean exit) {
		// Saves the bounds as strings for the constructor to read at the next start, then the
		// launcher position. Each internal frame is closed, its ChatInternalFrame position saved
		// and the frame disposed; a failure on one frame does not stop the rest. Positions of
		// ChatJFrames in frames are saved. Finally die rolls and user info are written and the JVM
		// exits.
		Rectangle rect = getBounds();
		GUB.setUserInfoProp("WindowX", rect.x + "");
		GUB.setUserInfoProp("WindowY", rect.y + "");
		GUB.setUserInfoProp("WindowWidth", rect.width + "");
		GUB.setUserInfoProp("WindowHeight", rect.height + "");

		// save position of the launcher
		launcher.savePosition();

		// close all frames
		JInternalFrame iframes[] = desktop.getAllFrames();
		if (iframes != null) {
			for (int i = 0; i < iframes.length; i++) {
				try {
					iframes[i].setClosed(true);
					if (iframes[i] instanceof ChatInternalFrame)
						( (ChatInternalFrame) iframes[i]).savePosition();
				} catch (Throwable ex) {
				}
				iframes[i].dispose();
			}
		}
		if (frames != null) {
			for (int i = 0; i < frames.size(); i++) {
				try {
					if (frames.elementAt(i) instanceof ChatJFrame)
						( (ChatJFrame) frames.elementAt(i)).savePosition();
				} catch (Throwable ex) {
				}
			}
		}
		Util.saveDieRolls();
		GUB.saveDefaultUserInfo();
		System.exit(0);
	}

	/**
	 * Menu bar loaded from global_menu.xml, or from menu.xml when rooms float. It is the
	 * ActionListener for every item it creates, and it keeps the numbered list of windows shown in
	 * the Windows menu.
	 */
	public class GUBMenuBar extends JMenuBar implements ActionListener {
		JMenu jmWindows;
		JMenuItem miNewGame, miLibrary;
		/**
		 * Next window number. It only ever increases, so a number is never reused after its window
		 * is removed.
		 */
		int windowNum;

		public GUBMenuBar() {
			if (!GUB.isFloatingRooms())
				Util.loadMenuBar("menu/global_menu.xml", this, this);
			else
				Util.loadMenuBar("menu/menu.xml", this, this);

			JMenu jmFile = (JMenu) MenuUtil.findActionItem(this, "Game");

			JMenu jmTools = (JMenu) MenuUtil.findActionItem(this, "Tools");

			JMenu jmHelp = (JMenu) MenuUtil.findActionItem(this, "Help");

			jmWindows = (JMenu) MenuUtil.findActionItem(this, "Windows");

			// The board options submenu is appended to Options only in the non-floating layout, in
			// its global form.
			if (!GUB.isFloatingRooms()) {
				JMenu jmOptions = (JMenu) MenuUtil.findActionItem(this, "Options");
				JMenu jmBoard = createBoardOptions(true);
				jmOptions.add(jmBoard);
			}

			// Under Java Web Start the check-for-update item is removed. Otherwise, on a Mac, the
			// exit and about items are removed instead.
			if (Util.isJavaWebStartRunning()) {
				jmHelp.remove(MenuUtil.findActionItem(jmHelp, ACTION_CHECK_FOR_UPDATE));
			} else if (Util.isRunningOnMac()) {
				jmFile.remove(MenuUtil.findActionItem(jmFile, ACTION_EXIT_APP));
				jmHelp.remove(MenuUtil.findActionItem(jmHelp, ACTION_ABOUT));
			}

			// The new-game item is looked up across the whole bar and enabled by login state each
			// time the Game menu opens.
			miNewGame = (JMenuItem) MenuUtil.findActionItem(this, "ACTION_NEW_GAME");
			jmFile.addMenuListener(new SetStateNewGame(miNewGame));

			// Without a Tools menu the tool items are not built. This return is the constructor's
			// last step.
			if (jmTools == null)
				return;

			// add tools to Tools menu
			for (int i = 0; i < tools.size(); i++) {
				Tool tool = (Tool) tools.get(i);
				JMenuItem mi = new JMenuItem(tool.getName());
				mi.setActionCommand(ACTION_TOOLS_TOOL + i);
				mi.addActionListener(this);
				jmTools.add(mi);
			}
		}

		/**
		 * Without fullMenu the result is an empty "Game" menu with mnemonic G. Otherwise the menu
		 * is loaded from file.xml, and a SetStateDemo listener refreshes its items each time it
		 * opens. On a Mac the end-game item gets shortcut+W, fired on key release because of the
		 * true argument.
		 */
		public JMenu createGameMenu(boolean fullMenu) {
			JMenu jmFile = new JMenu("Game");
			if (!fullMenu) {
				jmFile = new JMenu("Game");
				jmFile.setMnemonic('G');
				return jmFile;
			}
			jmFile = Util.loadMenu("menu/file.xml", this);
			jmFile.addMenuListener(new SetStateDemo(jmFile));
			JMenuItem mi = (JMenuItem) MenuUtil.findActionItem(jmFile, "ACTION_END_GAME");
			if (mi != null && Util.isRunningOnMac()) {
				mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, GUBUI.getHotKeyMask(), true)); // shortcut+W
			}

			return jmFile;
		}

		public JMenu createEditMenu() {
			JMenu jmEdit = (JMenu) Util.loadMenu("menu/edit.xml", this);
			return jmEdit;
		}

		/**
		 * Loads either the global or the per-board options menu. A SetState listener syncs the
		 * check boxes with the current board whenever the menu opens.
		 */
		public JMenu createBoardOptions(boolean globalMenu) {
			JMenu jmBoard;
			if (globalMenu)
				jmBoard = (JMenu) Util.loadMenu("menu/global_board_options.xml", this);
			else
				jmBoard = (JMenu) Util.loadMenu("menu/board_options.xml", this);
			jmBoard.addMenuListener(new SetState(jmBoard));

			return jmBoard;
		}

		/**
		 * Items are located once, when the listener is built. Only cbShowDot is checked for null
		 * later, so every other item has to exist in the loaded XML.
		 */
		class SetState implements MenuListener {
			JCheckBoxMenuItem cbShowOffBoard, cbShowActionBar, cbShowToolBar, cbShowChatArea, cbActionBarTop,
					cbOpenGameControl, cbOnTopGameControl, cbShowDot, cbSplit;
			JMenuItem saveDefault;

			public SetState(JMenu jmBoardOptions) {
				cbShowOffBoard = (JCheckBoxMenuItem) MenuUtil.findActionItem(jmBoardOptions, ACTION_SHOW_OFFBOARD);
				cbShowActionBar = (JCheckBoxMenuItem) MenuUtil.findActionItem(jmBoardOptions, ACTION_SHOW_ACTION_BAR);
				cbShowToolBar = (JCheckBoxMenuItem) MenuUtil.findActionItem(jmBoardOptions, ACTION_SHOW_TOOL_BAR);
				cbShowChatArea = (JCheckBoxMenuItem) MenuUtil.findActionItem(jmBoardOptions, ACTION_SHOW_CHAT_AREA);
				cbActionBarTop = (JCheckBoxMenuItem) MenuUtil.findActionItem(jmBoardOptions,
						ACTION_TOGGLE_DOCK_LOCATION);
				cbSplit = (JCheckBoxMenuItem) MenuUtil.findActionItem(jmBoardOptions, ACTION_TOGGLE_SPLIT);
				cbOpenGameControl = (JCheckBoxMenuItem) MenuUtil
						.findActionItem(jmBoardOptions, ACTION_TOGGLE_OPEN_GC);
				cbOnTopGameControl = (JCheckBoxMenuItem) MenuUtil.findActionItem(jmBoardOptions,
						ACTION_TOGGLE_ALWAYS_ON_TOP_GC);
				cbShowDot = (JCheckBoxMenuItem) MenuUtil.findActionItem(jmBoardOptions, ACTION_TOGGLE_SHOW_DOT);
				saveDefault = MenuUtil.findActionItem(jmBoardOptions, ACTION_BOARD_SAVE_AS_DEFAULT);
			}

			/**
			 * Each time the menu opens, the check boxes copy the current board's flags. Board
			 * items are enabled only when a controller exists, while the split item needs only a
			 * current game frame.
			 */
			public void menuSelected(MenuEvent e) {
				GameController game = getCurrentGameController();
				if (game != null) {
					cbShowOffBoard.setState(game.getGameBoard().isOffBoardListShown());
					cbShowActionBar.setState(game.getGameBoard().isActionbarShown());
					cbShowToolBar.setState(game.getGameBoard().isToolBarShown());
					cbShowChatArea.setState(game.getGameBoard().isChatAreaShown());
					cbActionBarTop.setState(game.getGameBoard().isActionbarOnTop());
					cbOpenGameControl.setState(game.getGameBoard().isOpenGameControl());
					cbOnTopGameControl.setState(game.getGameBoard().isGameControlAlwaysOnTop());
					if (cbShowDot != null)
						cbShowDot.setState(!game.getGameBoard().isDotHidden());
					cbSplit.setState(game.getGameBoard().isActionbarOnTop());
				}
				// When a game frame is current, the split check box's final state comes from the
				// game panel's split orientation.
				if (gameCurrentFrame != null)
					cbSplit.setState(gameCurrentFrame.getGamePanel().isSplitHorizontal());
				cbShowOffBoard.setEnabled(game != null);
				cbShowActionBar.setEnabled(game != null);
				cbShowToolBar.setEnabled(game != null);
				cbShowChatArea.setEnabled(game != null);
				cbActionBarTop.setEnabled(game != null);
				cbOpenGameControl.setEnabled(game != null);
				cbOnTopGameControl.setEnabled(game != null);
				if (cbShowDot != null)
					cbShowDot.setEnabled(game != null);
				saveDefault.setEnabled(game != null);
				cbSplit.setEnabled(gameCurrentFrame != null);
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		}

		/**
		 * Enables Game menu items from the current controller each time the menu opens. Saving and
		 * image export are off in demo mode. Loading needs player mode outside demo mode, restore
		 * needs a restorable game in player mode, and overlays and online files need player mode.
		 * Only the SVG and print items may be absent.
		 */
		class SetStateDemo implements MenuListener {
			JMenuItem miNewGame, miEndGame, jmRecord, miSaveGame, miLoadGame, miRestoreGame, miSaveAsImage,
					miSaveAsSVGFile, miPrint;
			JMenu jmOverlay, jmOnlineFiles;

			public SetStateDemo(JMenu jmFile) {
				miEndGame = (JMenuItem) MenuUtil.findActionItem(jmFile, "ACTION_END_GAME");
				jmRecord = (JMenuItem) MenuUtil.findActionItem(jmFile, "Record");
				miSaveGame = (JMenuItem) MenuUtil.findActionItem(jmFile, "ACTION_SAVE_FILE");
				miLoadGame = (JMenuItem) MenuUtil.findActionItem(jmFile, "ACTION_LOAD_FILE");
				miRestoreGame = (JMenuItem) MenuUtil.findActionItem(jmFile, ACTION_RESTORE_FILE);
				miSaveAsImage = (JMenuItem) MenuUtil.findActionItem(jmFile, ACTION_SAVE_AS_IMAGE);
				miSaveAsSVGFile = (JMenuItem) MenuUtil.findActionItem(jmFile, ACTION_SAVE_AS_SVG_FILE);
				miPrint = (JMenuItem) MenuUtil.findActionItem(jmFile, ACTION_PRINT);
				jmOverlay = (JMenu) MenuUtil.findActionItem(jmFile, "Map Overlay");
				jmOnlineFiles = (JMenu) MenuUtil.findActionItem(jmFile, "My Online Games");
			}

			public void menuSelected(MenuEvent e) {
				GameController game = getCurrentGameController();
				if (GUB.getGUB() == null)
					return;

				miEndGame.setEnabled(game != null);
				jmRecord.setEnabled(game != null);
				miSaveGame.setEnabled(game != null && !game.getGamePlugin().isDemoMode());
				jmOnlineFiles.setEnabled(game != null);
				if (game != null) {
					miLoadGame.setEnabled(game.getGamePlugin().isInPlayerMode() && !game.getGamePlugin().isDemoMode());
					miRestoreGame.setEnabled(game.getGameFrame().getGamePanel().isRestoreGameAvailable()
							&& game.getGamePlugin().isInPlayerMode());
					miSaveAsImage.setEnabled(!game.getGamePlugin().isDemoMode());
					if (miSaveAsSVGFile != null)
						miSaveAsSVGFile.setEnabled(!game.getGamePlugin().isDemoMode());
					if (miPrint != null)
						miPrint.setEnabled(true);
					jmOverlay.setEnabled(game.getGamePlugin().isInPlayerMode());
					jmOnlineFiles.setEnabled(game.getGamePlugin().isInPlayerMode());
				} else {
					miLoadGame.setEnabled(false);
					miRestoreGame.setEnabled(false);
					miSaveAsImage.setEnabled(false);
					if (miSaveAsSVGFile != null)
						miSaveAsSVGFile.setEnabled(false);
					if (miPrint != null)
						miPrint.setEnabled(false);
					jmOverlay.setEnabled(false);
					jmOnlineFiles.setEnabled(false);
				}
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		}

		/**
		 * The library item is enabled only when the launcher exists, is logged in, and the
		 * logged-in user is not the demo user.
		 */
		class SetStateLibraryDemo implements MenuListener {
			JMenuItem miLibrary;

			public SetStateLibraryDemo(JMenuItem miLibrary) {
				this.miLibrary = miLibrary;
			}

			public void menuSelected(MenuEvent e) {
				GameController game = getCurrentGameController();
				if (GUB.getGUB() == null)
					return;

				if (launcher == null)
					miLibrary.setEnabled(false);
				else
					miLibrary.setEnabled(launcher.isLoggedIn() && !GUB.getGUB().isDemoUserLoggedIn());
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		}

		class SetStateNewGame implements MenuListener {
			JMenuItem miNewGame;

			/**
			 * The new-game item is enabled only when the launcher exists and is logged in.
			 */
			public SetStateNewGame(JMenuItem miNewGame) {
				this.miNewGame = miNewGame;
			}

			public void menuSelected(MenuEvent e) {
				GameController game = getCurrentGameController();
				if (GUB.getGUB() == null)
					return;

				if (launcher == null)
					miNewGame.setEnabled(false);
				else
					miNewGame.setEnabled(launcher.isLoggedIn());
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		}

		public void actionPerformed(ActionEvent ae) {
			// The controller is looked up once for the whole dispatch. Most branches return after
			// handling their command; those that don't let the remaining tests run, and those
			// tests don't match the same command again.
			GameController game = getCurrentGameController();

			// pressed button to exit game
			if (ae.getActionCommand().equals("ACTION_END_GAME") && game != null) {
				// After confirmation the room is closed by its channel name and then the current
				// game frame is closed.
				int result = JOptionPane.showConfirmDialog(game.getGameFrame().getFrame(),
						"Are you sure you want to exit this game?", "Exit Game", JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.YES_OPTION) {
					GUB.getGUB().closeRoom(game.getGamePanel().getChannelName());
					getCurrentGameFrame().close();
				}
			}

			// pressed button to create new game room
			if (ae.getActionCommand().equals("ACTION_NEW_GAME")) {
				// With more than one plugin definition, a sorted copy is offered. It is
				// preselected with the definition whose name matches the last choice stored in
				// DefaultRoomName, and cancelling stops. With one or none, select stays null and
				// is passed to createGameRoom as null.
				GamePluginDefinition defs[] = GUB.getGamePluginDefinitionArray();
				GamePluginDefinition select = null;
				Frame frame = GUBUI.this;
				if (defs.length > 1) {
					GamePluginDefinition[] plugins = new GamePluginDefinition[defs.length];
					GamePluginDefinition def = null;
					String defName = (String) GUB.getUserInfoProp("DefaultRoomName", null);
					System.arraycopy(defs, 0, plugins, 0, defs.length);
					SortUtil.bubbleSort(plugins, GamePluginDefinition.getComparator());
					if (defName != null) {
						for (int i = 0; i < plugins.length; i++) {
							if (defName.equals(plugins[i].getName())) {
								def = plugins[i];
								break;
							}
						}
					}
					select = (GamePluginDefinition) JOptionPane.showInputDialog(frame, "Select a type of game",
							"Choose Game", JOptionPane.PLAIN_MESSAGE, null, plugins, def);
					if (select == null)
						return;
					GUB.setUserInfoProp("DefaultRoomName", select.getName());
				}
				launcher.createGameRoom(frame, select);
			}

			// The game is serialized before the list is fetched. The editable combo box lets the
			// user pick an existing name or type a new one. The name is checked for allowed
			// characters and for a free slot before saveGame runs. Any failure is reported and
			// stops the action.
			if (ae.getActionCommand().equals(ACTION_SAVE_ONLINE_GAME)) {
				if (game != null) {
					GameLibrary gameLib = (GameLibrary) game.getGamePlugin().getGamePluginDefinition().getGameLibrary();
					String gameStr = game.saveGame();

					Properties props = GUB.getDefaultUserInfoProps();
					String username = props.getProperty("username");
					String password = props.getProperty("password");

					GameLibrary.GameEntry[] entries = null;
					String[] listEntries = null;
					try {
						gameLib.updateGameList(username, password);
						entries = gameLib.getGameEntries();
						// A null entry list becomes an empty choice list, so a first save still
						// gets an editable box.
						if (entries == null)
							listEntries = new String[0];
						else {
							listEntries = new String[entries.length];
							for (int i = 0; i < listEntries.length; i++)
								listEntries[i] = (String) entries[i].getGameName();
						}
					} catch (Throwable t) {
						JOptionPane.showMessageDialog(game.getGameBoard().notifyParentComponent(),
								"Error Getting Game List", "Error", JOptionPane.ERROR_MESSAGE);
						t.printStackTrace();
						return;
					}

					JComboBox entryList = new JComboBox(listEntries);
					entryList.setEditable(true);

					int result = JOptionPane.showConfirmDialog(game.getGameBoard().notifyParentComponent(), entryList,
							"Save Game", JOptionPane.OK_CANCEL_OPTION);
					if (result != JOptionPane.OK_OPTION)
						return;

					String filename = (String) entryList.getSelectedItem();
					try {
						if (!gameLib.validGameName(filename)) {
							JOptionPane
									.showMessageDialog(
											game.getGameBoard().notifyParentComponent(),
											"You have used illegal characters in the gmae number. Do not use &,+,\" or '.",
											"Invalid Game Name", JOptionPane.ERROR_MESSAGE);
							return;
						}
						if (!gameLib.canBeSaved(username, password, filename)) {
							JOptionPane.showMessageDialog(game.getGameBoard().notifyParentComponent(),
									"You have used up your game slots. You have a maximum of "
											+ gameLib.getMaxGamesAllowed(username, password)
											+ " slots. Please delete old game files.", "No Space Left",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						gameLib.saveGame(username, password, filename, gameStr);
					} catch (Throwable t) {
						JOptionPane.showMessageDialog(game.getGameBoard().notifyParentComponent(),
								"Error Saving Game", "Error", JOptionPane.ERROR_MESSAGE);
						t.printStackTrace();
					}
				}
				return;
			}
			if (ae.getActionCommand().equals(ACTION_LOAD_ONLINE_GAME)) {
				if (game != null) {
					GameLibrary gameLib = (GameLibrary) game.getGamePlugin().getGamePluginDefinition().getGameLibrary();

					GameLibrary.GameEntry[] entries = null;

					Properties props = GUB.getDefaultUserInfoProps();
					String username = props.getProperty("username");
					String password = props.getProperty("password");

					try {
						gameLib.updateGameList(username, password);
						entries = gameLib.getGameEntries();
					} catch (Throwable t) {
						JOptionPane.showMessageDialog(game.getGameBoard().notifyParentComponent(),
								"Error Getting Game List", "Error", JOptionPane.ERROR_MESSAGE);
						t.printStackTrace();
						return;
					}
					// The fetched entries are the dialog's choices, with nothing preselected.
					// Cancelling returns null and ends the action.
					GameLibrary.GameEntry entry = (GameLibrary.GameEntry) JOptionPane.showInputDialog(
							game.getGameBoard().notifyParentComponent(), "Select Game", "Game Selection",
							JOptionPane.PLAIN_MESSAGE, null, entries, null);
					if (entry == null)
						return;
					try {
						String gameStr = gameLib.getGame(username, password, entry.getGameName());
						game.loadGame(gameStr);
					} catch (Throwable t) {
						JOptionPane.showMessageDialog(game.getGameBoard().notifyParentComponent(), "Error Loading Game",
								"Error", JOptionPane.ERROR_MESSAGE);
						t.printStackTrace();
					}

				}
				return;
			}
			if (ae.getActionCommand().equals(ACTION_DELETE_ONLINE_GAME)) {
				if (game != null) {
					GameLibrary gameLib = (GameLibrary) game.getGamePlugin().getGamePluginDefinition().getGameLibrary();

					GameLibrary.GameEntry[] entries = null;

					Properties props = GUB.getDefaultUserInfoProps();
					String username = props.getProperty("username");
					String password = props.getProperty("password");

					try {
						gameLib.updateGameList(username, password);
						entries = gameLib.getGameEntries();
					} catch (Throwable t) {
						JOptionPane.showMessageDialog(game.getGameBoard().notifyParentComponent(),
								"Error Getting Game List", "Error", JOptionPane.ERROR_MESSAGE);
						t.printStackTrace();
						return;
					}
					// Deleting uses the same fetch-then-choose steps as loading, and calls
					// deleteGame with the chosen entry's name.
					GameLibrary.GameEntry entry = (GameLibrary.GameEntry) JOptionPane.showInputDialog(
							game.getGameBoard().notifyParentComponent(), "Delete Game", "Game Selection",
							JOptionPane.PLAIN_MESSAGE, null, entries, null);
					if (entry == null)
						return;
					try {
						gameLib.deleteGame(username, password, entry.getGameName());
					} catch (Throwable t) {
						JOptionPane.showMessageDialog(game.getGameBoard().notifyParentComponent(),
								"Error Deleting Game", "Error", JOptionPane.ERROR_MESSAGE);
						t.printStackTrace();
					}
				}
				return;
			}

			// pressed button to save the game to a file
			if (ae.getActionCommand().startsWith("ACTION_SAVE_FILE")) {
				if (game != null) {
					// The serialized game text is handed to the saver before the dialog opens, and
					// the saver writes it to the chosen file. Whenever a file is selected, it
					// becomes the game filename.
					JFileSaver jfs = new JFileSaver(game.getGameFilename());
					jfs.setTextToSave(game.saveGame());
					jfs.setFileFilter(new ExtensionFilter(game.getGamePlugin().getPluginId(), game.getGamePlugin()
							.getPluginName()
							+ " Game"));
					jfs.setExtension(game.getGamePlugin().getPluginId());
					jfs.setSelectedFile(new File(game.getGameFilename()));
					jfs.showSaveDialog(game.getGameFrame().getFrame());
					if (jfs.getSelectedFile() != null)
						game.setGameFilename(jfs.getSelectedFile().getPath());
				}
				return;
			}

			// pressed button to load
			if (ae.getActionCommand().startsWith("ACTION_LOAD_FILE")) {
				// Loading needs an open game room because the controller receives the loaded text.
				if (game == null) {
					JOptionPane.showMessageDialog(this,
							"You need to create a game room first. Before you can load a game. Sorry");
					return;
				}
				loadGame(game);
				return;
			}

			// reset game
			if (ae.getActionCommand().startsWith(ACTION_GAME_RESET)) {
				// Reset clears the board by removing every piece.
				if (game != null)
					game.removeAllPieces();
				return;
			}

			// restore old game
			if (ae.getActionCommand().equals(ACTION_RESTORE_FILE)) {
				if (game != null)
					game.restoreGame();
				return;
			}

			// pressed button about
			if (ae.getActionCommand().equals(ACTION_ABOUT)) {
				aboutApp();
				return;
			}

			// check for update
			if (ae.getActionCommand().equals(ACTION_CHECK_FOR_UPDATE)) {
				GUB.checkForUpdate();
				return;
			}
			if (ae.getActionCommand().equals(ACTION_CREATE_BUG_REPORT)) {
				GUB.createBugReport();
				return;
			}

			// pressed button to exit
			if (ae.getActionCommand().startsWith(ACTION_EXIT_APP)) {
				exitApp();
				return;
			}

			// A JCheckBoxMenuItem has already toggled when its action fires, so getState() is the
			// new value that gets pushed to the board.
			if (ae.getActionCommand().startsWith(ACTION_SHOW_ACTION_BAR)) {
				if (game != null) {
					game.getGameBoard().setActionbarShown( ((JCheckBoxMenuItem) ae.getSource()).getState());
				}
				return;
			}

			if (ae.getActionCommand().startsWith(ACTION_SHOW_OFFBOARD)) {
				if (game != null) {
					game.getGameBoard().setOffBoardListShown( ((JCheckBoxMenuItem) ae.getSource()).getState());
				}
				return;
			}

			if (ae.getActionCommand().equals(ACTION_SHOW_TOOL_BAR)) {
				if (game != null) {
					game.getGameBoard().setToolBarShown( ((JCheckBoxMenuItem) ae.getSource()).getState());
				}
				return;
			}

			if (ae.getActionCommand().equals(ACTION_SHOW_CHAT_AREA)) {
				if (game != null) {
					game.getGameBoard().setChatAreaShown( ((JCheckBoxMenuItem) ae.getSource()).getState());
				}
				return;
			}

			if (ae.getActionCommand().equals(ACTION_TOOLS_LIBRARY)) {
				new LibraryDlg("Library");
				return;
			}

			if (ae.getActionCommand().equals(ACTION_BOARD_SAVE_AS_DEFAULT)) {
				if (game != null)
					game.getGameBoard().saveDefaults();
				return;
			}

			// The log window is resized to 80% of the main frame each time before it is shown and
			// raised.
			if (ae.getActionCommand().equals(ACTION_VIEW_LOG)) {
				logWindow.setSize(GUBUI.this.getBounds().width * 8 / 10, GUBUI.this.getBounds().height * 8 / 10);
				logWindow.show();
				logWindow.toFront();
				return;
			}

			if (ae.getActionCommand().equals(ACTION_SHOW_LEGEND_OVERLAY)) {
				if (game != null)
					game.getGameBoard().showMapOverlayLegend();
				return;
			}

			// Passing null clears the overlay filename. An IOException from this call is ignored.
			if (ae.getActionCommand().equals(ACTION_CLEAR_OVERLAY)) {
				if (game != null)
					try {
						game.getGameBoard().setOverlayFilename(null, true);
					} catch (IOException ioex) {
					}
				return;
			}

			// Works only when the board has an overlay. The chosen filter decides the format: with
			// the map filter the overlay is written through saveMapOverlay to a .map file, and
			// otherwise it is serialized as an object to a .mpo file. Each extension is applied
			// through Util.enforceExtension.
			if (ae.getActionCommand().equals(ACTION_EXTRACT_OVERLAY)) {
				if (game != null && game.getGameBoard().getMapOverlay() != null) {
					JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
					FileFilter mapFileFilter = new ExtensionFilter("map", "Map Overlay");
					FileFilter mpoFileFilter = new ExtensionFilter("mpo", "Map Overlay Object");
					fileDlg.addChoosableFileFilter(mpoFileFilter);
					fileDlg.addChoosableFileFilter(mapFileFilter);
					fileDlg.setFileFilter(mapFileFilter);
					fileDlg.setDialogTitle("Select map overlay file");
					if (fileDlg.showSaveDialog(game.getGameBoard()) == JFileChooser.APPROVE_OPTION) {
						File file = null;
						try {
							if (fileDlg.getFileFilter() == mapFileFilter) {
								file = Util.enforceExtension(fileDlg.getSelectedFile(), ".map");
								game.getGameBoard().getMapOverlay().saveMapOverlay(file.getPath());
							} else {
								file = Util.enforceExtension(fileDlg.getSelectedFile(), ".mpo");
								StreamUtil.streamObjectToFile((Object) game.getGameBoard().getMapOverlay(),
										file.getPath(), true);
							}
						} catch (IOException ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(game.getGameBoard(), "Problem saving map overlay",
									"Save Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}

			// A gif or jpg file that exists is wrapped as a base64 serializable image and set as
			// the overlay background with background type 1. A new MapOverlay is made when the
			// board has none, and the overlay is set back on the board.
			if (ae.getActionCommand().equals(ACTION_SET_BACKGROUND)) {
				if (game != null) {
					JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
					fileDlg.setFileFilter(new ExtensionFilter(new String[] { "gif", "jpg" }, "Graphic Image"));
					fileDlg.setDialogTitle("Select image file");
					if ((fileDlg.showOpenDialog(game.getGameBoard()) == JFileChooser.APPROVE_OPTION)
							&& fileDlg.getSelectedFile().exists()) {
						try {
							Base64EncodedImage newIcon = new Base64EncodedImage(fileDlg.getSelectedFile().getPath(),
									false);
							SerializableImage image = (SerializableImage) new Base64SerializableImage(newIcon, this);
							MapOverlay overlay = (MapOverlay) game.getGameBoard().getMapOverlay();
							if (overlay == null)
								overlay = new MapOverlay();
							overlay.setBackgroundImage(image);
							overlay.setBackgroundType(1);
							game.getGameBoard().setMapOverlay(overlay);
						} catch (Throwable t) {
							JOptionPane.showMessageDialog(game.getGameBoard(), "Problem loading background image.");
						}
					}
				}
			}

			if (ae.getActionCommand().equals(ACTION_SET_BACKGROUND_TYPE)) {
				if (game != null) {
					MapOverlay overlay = (MapOverlay) game.getGameBoard().getMapOverlay();
					if (overlay == null)
						overlay = new MapOverlay();
					BackgroundTypeDlg dlg = new BackgroundTypeDlg(game.getGameBoard().getGameFrame().getFrame(),
							overlay.getBackgroundType(), overlay.getBackgroundOffset(), overlay.getBackgroundSize());
					dlg.show();
					// A type of -1 from the dialog leaves the overlay unchanged. Any other value
					// updates type, offset and size, and the overlay is set back on the board.
					if (dlg.getType_2() != -1) {
						overlay.setBackgroundType(dlg.getType_2());
						overlay.setBackgroundOffset(dlg.getOffset());
						overlay.setBackgroundSize(dlg.getImageSize());
						game.getGameBoard().setMapOverlay(overlay);
					}
				}
			}

			// Reloads the board's current overlay file and posts a confirmation message in the
			// game panel. Failures are reported in a dialog.
			if (ae.getActionCommand().equals(ACTION_RELOAD_OVERLAY)) {
				if (game != null) {
					try {
						game.getGameBoard().loadOverlay();
						game.getGamePanel().message(
								"Overlay " + game.getGameBoard().getOverlayFilename() + " reloaded.", "Map Overlay");
					} catch (Throwable t) {
						t.printStackTrace();
						JOptionPane.showMessageDialog(game.getGameBoard(), "Problem loading map overlay",
								"Load Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

			// The chooser opens on the last assigned overlay, or else on the plugin's library
			// directory. The chosen file must lie under that directory; otherwise the user is told
			// so and the action ends.
			if (ae.getActionCommand().equals(ACTION_ASSIGN_OVERLAY)) {
				if (game != null) {
					JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
					FileFilter mapFileFilter = new ExtensionFilter("map", "Map Overlay");
					FileFilter mpoFileFilter = new ExtensionFilter("mpo", "Map Overlay Object");
					fileDlg.addChoosableFileFilter(mpoFileFilter);
					fileDlg.addChoosableFileFilter(mapFileFilter);
					fileDlg.setFileFilter(mapFileFilter);
					fileDlg.setDialogTitle("Select map overlay file");
					if (lastOverlay != null)
						fileDlg.setSelectedFile(lastOverlay);
					else
						fileDlg.setSelectedFile(new File(Util.getFullPath(GUB.getLibraryDir(game.getGamePlugin()
								.getPluginId()), ".", false)));
					if (fileDlg.showOpenDialog(game.getGameFrame().getFrame()) == JFileChooser.APPROVE_OPTION) {
						File file = fileDlg.getSelectedFile();
						if (!Util.inLibrary(file.getPath(), game.getGamePlugin().getPluginId())) {
							System.out.println("FileNoInLibrary: path = " + file.getPath() + " lib dir = "
									+ GUB.getLibraryDir(game.getGamePlugin().getPluginId()));
							JOptionPane.showMessageDialog(game.getGameBoard(),
									"Sorry all map overlays need to be located under the "
											+ GUB.getLibraryDir(game.getGamePlugin().getPluginId()) + " directory.");
							return;
						}
						lastOverlay = file;
						MapOverlay overlay = null;
						try {
							if (fileDlg.getFileFilter() == mapFileFilter) {
								overlay = new MapOverlay();
								overlay.loadMapOverlay(file.getPath());
							} else
								overlay = (MapOverlay) StreamUtil.streamFileToObject(file.getPath(), true);
							// A size mismatch between overlay and board is resolved only if the
							// user agrees, in which case the board is resized to the overlay's x
							// by y.
							if (overlay.getMapSize() != null
									&& !overlay.getMapSize().equals(game.getGameBoard().getBoardSize())) {
								int result = JOptionPane.showConfirmDialog(game.getGameBoard(), "Overlay is "
										+ overlay.getMapSize().x + " x " + overlay.getMapSize().y
										+ ". Do you wish to change the game board size to match?",
										"Map Size Mismatch", JOptionPane.YES_NO_OPTION);
								if (result == JOptionPane.YES_OPTION)
									game.getGameBoard().setBoardSize(overlay.getMapSize());
							}
							// The stored filename is relative to the library directory, with
							// forward slashes. A library dir "C:\lib\p" and file
							// "C:\lib\p\maps\a.map" give "\maps\a.map", which is stored as
							// "/maps/a.map".
							String path = file.getPath();
							path = path.substring(GUB.getLibraryDir(game.getGamePlugin().getPluginId()).length());
							game.getGameBoard().setOverlayFilename(path.replace('\\', '/'), true);
							game.getGamePanel().message("Overlay " + path + " applied.", "Map Overlay");
						} catch (Throwable t) {
							t.printStackTrace();
							JOptionPane.showMessageDialog(game.getGameBoard(), "Problem loading map overlay",
									"Load Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				return;
			}

			// pressed button to save image
			if (ae.getActionCommand().equals(ACTION_SAVE_AS_IMAGE)) {
				// A null default image filename from the game cancels the export before any dialog
				// opens.
				if (game != null) {
					String fileName = game.getGameImageFilename();

					if (fileName == null)
						return;

					JFileChooser fileDlg = new JFileChooser(fileName);
					fileDlg.setFileFilter(new ExtensionFilter(new String[] { "gif", "jpg" }, "Graphical File"));
					fileDlg.setDialogTitle("Select Image File");

					fileDlg.setSelectedFile(new File(fileName));

					if (fileDlg.showSaveDialog(game.getGameFrame().getFrame()) == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileDlg.getSelectedFile();
						File file = null;
						boolean jpegFile = false;
						// A name ending in .jpg or .jpeg is written as JPEG as chosen. Any other
						// name goes through Util.enforceExtension with .gif and is GIF encoded.
						if (selectedFile.getName().endsWith(".jpg") || selectedFile.getName().endsWith(".jpeg")) {
							file = selectedFile;
							jpegFile = true;
						}
						else
							file = Util.enforceExtension(fileDlg.getSelectedFile(), ".gif");
						BufferedOutputStream buf = null;
						try {
							buf = new BufferedOutputStream(new FileOutputStream(file.getPath()));

							Image img = game.getGameBoard().captureBoard();
							if (jpegFile) {
							    // The captured board is redrawn into a device-compatible
							    // BufferedImage of the same width and height, and that image is
							    // JPEG encoded with 1.0 as the quality argument.
							    Graphics2D g2d = (Graphics2D) img.getGraphics();
								BufferedImage bufImage = g2d.getDeviceConfiguration().createCompatibleImage(
									      img.getWidth(GUB.getGUB().getUI()),
									      img.getHeight(GUB.getGUB().getUI()));
								g2d.dispose();
								Graphics g = bufImage.getGraphics();
								g.drawImage(img, 0, 0, GUB.getGUB().getUI());
								g.dispose();
								JPEGEncoder encoder = new JPEGEncoder(bufImage);
								encoder.writeFile(buf,1.0);
							}
							else {
								GIFEncoder encoder = new GIFEncoder(img);
								encoder.Write(buf);
							}
						} catch (Throwable t) {
							t.printStackTrace();
							JOptionPane.showMessageDialog(game.getGameBoard(), "Problem saving the image (" + t + ")",
									"Save Error", JOptionPane.ERROR_MESSAGE);
						} finally {
							// The output stream is flushed and closed whether or not encoding
							// failed, and close errors are ignored.
							if (buf != null) {
								try {
									buf.flush();
									buf.close();
								} catch (IOException io) {
								}
							}
						}
					}
				}
				return;
			}

			// pressed button to save svg file
			if (ae.getActionCommand().equals(ACTION_SAVE_AS_SVG_FILE)) {
				if (game != null) {
					String fileName = game.getGameSVGFilename();

					if (fileName == null)
						return;

					JFileChooser fileDlg = new JFileChooser(fileName);
					fileDlg.setFileFilter(new ExtensionFilter("svg", "SVG File"));

					fileDlg.setDialogTitle("Select SVG File");

					fileDlg.setSelectedFile(new File(fileName));

					if (fileDlg.showSaveDialog(game.getGameFrame().getFrame()) == JFileChooser.APPROVE_OPTION) {
						// The .svg extension is applied and the path is stored as the game's SVG
						// filename before the document is captured and written as UTF-8.
						File file = Util.enforceExtension(fileDlg.getSelectedFile(), ".svg");
						game.setGameSVGFilename(file.getPath());
						BufferedWriter buf = null;
						try {
							StringBuffer str = game.getGameBoard().captureBoardAsSVGDocument();
							buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getPath()),
									"UTF-8"));
							buf.write(str.toString());
						} catch (Throwable t) {
							t.printStackTrace();
							JOptionPane.showMessageDialog(game.getGameBoard(), "Problem saving the SVG File (" + t
									+ ")", "Save Error", JOptionPane.ERROR_MESSAGE);
						} finally {
							if (buf != null) {
								try {
									buf.flush();
									buf.close();
								} catch (IOException io) {
								}
							}
						}
					}
				}
				return;
			}

			if (ae.getActionCommand().equals(ACTION_PRINT_SETUP)) {
				if (game != null) {
					PrinterJob printJob = PrinterJob.getPrinterJob();
					// The page format is created lazily and replaced only by a non-null result
					// from the page dialog, so the next print uses it.
					if (pageFormat == null)
						pageFormat = printJob.defaultPage();
					PageFormat format = printJob.pageDialog(pageFormat);
					if (format != null)
						pageFormat = format;
				}
				return;
			}
			
			if (ae.getActionCommand().equals(ACTION_PRINT)) {
				if (game != null) {
					PrinterJob printJob = PrinterJob.getPrinterJob();
					if (pageFormat == null)
						pageFormat = printJob.defaultPage();
					printJob.setPrintable(game.getGameBoard(), pageFormat);
					if (printJob.printDialog()) {
						printJob.defaultPage();
						// startPrint and endPrint bracket the print job. endPrint sits in finally
						// so it runs even when printing throws.
						game.getGameBoard().startPrint();
						try {
							printJob.print();
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							game.getGameBoard().endPrint();
						}
					}
				}
			}

			if (ae.getActionCommand().equals(ACTION_START_RECORD)) {
				if (game != null) {
					game.startRecording(false);
				}
				return;
			}

			// Resetting the recording needs confirmation.
			if (ae.getActionCommand().equals(ACTION_RESTART_RECORD)) {
				if (game != null) {
					int result = JOptionPane.showConfirmDialog(game.getGameFrame().getFrame(),
							"Reseting will to lose all of the current recording. Are you want to continue ?",
							"Reset Recording", JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION)
						game.resetRecording();
				}
				return;
			}

			if (ae.getActionCommand().equals(ACTION_END_RECORD)) {
				if (game != null) {
					game.stopRecording();
				}
				return;
			}

			if (ae.getActionCommand().equals(ACTION_PLAYBACK_RECORD)) {
				if (game != null) {
					game.getGameFrame().getGamePanel().showRecordPanel();
				}
				return;
			}

			if (ae.getActionCommand().equals(ACTION_SAVE_RECORD)) {
				if (game != null) {
					JFileChooser choose = new JFileChooser();
					choose.setFileFilter(new ExtensionFilter(game.getGamePlugin().getPluginId() + "_record", game
							.getGamePlugin().getPluginName()
							+ " Recorded Game"));
					// The recording extension is the plugin id plus "_record", so plugin id "abc"
					// gives files named ".abc_record".
					int result = choose.showSaveDialog(game.getGameFrame().getFrame());
					if (result == JFileChooser.APPROVE_OPTION) {
						// add extension if not exist
						File file = Util.enforceExtension(choose.getSelectedFile(), "." + game.getGamePlugin().getPluginId()
								+ "_record");
						try {
							game.saveRecording(file.toString());
						} catch (Throwable e) {
							JOptionPane.showMessageDialog(game.getGameFrame().getFrame(),
									"The recording had problems saving.", "Save Failure", JOptionPane.ERROR_MESSAGE);
						}
						file = null;
					}
					choose = null;
				}
				return;
			}

			if (ae.getActionCommand().equals(ACTION_LOAD_RECORD)) {
				if (game != null) {
					JFileChooser choose = new JFileChooser();
					FileFilter newRec = new ExtensionFilter(game.getGamePlugin().getPluginId() + "_record", game
							.getGamePlugin().getPluginName()
							+ " Recorded Game");
					choose.addChoosableFileFilter(newRec);
					int result = choose.showOpenDialog(game.getGameFrame().getFrame());
					if (result == JFileChooser.APPROVE_OPTION) {
						// The selected file is passed to loadRecording. Any Throwable is reported
						// as a load failure.
						File file = choose.getSelectedFile();
						try {
							game.loadRecording(file.toString());
						} catch (Throwable e) {
							JOptionPane.showMessageDialog(game.getGameFrame().getFrame(),
									"The recording had problems loading.", "Load Failure", JOptionPane.ERROR_MESSAGE);
						}
					}
					choose = null;
				}
				return;
			}

			if (ae.getActionCommand().startsWith(ACTION_TOGGLE_DOCK_LOCATION)) {
				if (game != null) {
					game.getGameBoard().setActionbarOnTop( ((JCheckBoxMenuItem) ae.getSource()).getState());
				}
				return;
			}
			// The split toggle needs only a current game frame, not a controller, and it sets the
			// panel's orientation directly.
			if (ae.getActionCommand().startsWith(ACTION_TOGGLE_SPLIT)) {
				if (gameCurrentFrame != null) {
					gameCurrentFrame.getGamePanel().setSplitHorizontal( ((JCheckBoxMenuItem) ae.getSource()).getState());
				}
				return;
			}
			if (ae.getActionCommand().startsWith(ACTION_TOGGLE_OPEN_GC)) {
				if (gameCurrentFrame != null) {
					game.getGameBoard().setOpenGameControl( ((JCheckBoxMenuItem) ae.getSource()).getState());
				}
				return;
			}
			if (ae.getActionCommand().startsWith(ACTION_TOGGLE_ALWAYS_ON_TOP_GC)) {
				if (gameCurrentFrame != null) {
					game.getGameBoard().setGameControlAlwaysOnTop( ((JCheckBoxMenuItem) ae.getSource()).getState());
				}
				return;
			}
			if (ae.getActionCommand().startsWith(ACTION_TOGGLE_SHOW_DOT)) {
				if (gameCurrentFrame != null) {
					game.getGameBoard().setDotHidden(!( ((JCheckBoxMenuItem) ae.getSource()).getState()));
				}
				return;
			}

			// pressed button to edit options
			if (ae.getActionCommand().equals(ACTION_OPTIONS)) {
				new OptionsDlg(GUBUI.this, "Options");
				return;
			}

			// pressed button to invoke a tool
			if (ae.getActionCommand().startsWith(ACTION_TOOLS_TOOL)) {
				// The suffix after the prefix is the tool index, so "ACTION_TOOLS_TOOL2" runs
				// tools.elementAt(2). A suffix that doesn't parse is printed and the action is
				// ignored.
				String num = ae.getActionCommand().substring(ACTION_TOOLS_TOOL.length());
				int toolNum;
				try {
					toolNum = Integer.valueOf(num).intValue();
				} catch (Throwable e) {
					e.printStackTrace();
					return;
				}

				invokeTool(toolNum);
			}

			// pressed button to move window to front
			if (ae.getActionCommand().startsWith(ACTION_SHOW_WINDOW)) {
				// The suffix is the window number assigned in addWindow, which is not a position
				// in vecWindows.
				String num = ae.getActionCommand().substring(ACTION_SHOW_WINDOW.length());
				int winNum;
				try {
					winNum = Integer.valueOf(num).intValue();
				} catch (Throwable e) {
					e.printStackTrace();
					return;
				}
				moveWindowToFront(winNum);
			}
		}

		/**
		 * WindowTitle entries in the order they were registered. Each one links a window to its
		 * menu item and its unique number.
		 */
		Vector vecWindows = new Vector();

		/**
		 * A window that is already registered only gets its menu text refreshed. Otherwise it gets
		 * the next number and a menu item firing ACTION_SHOW_WINDOW plus that number. The argument
		 * must be a JFrame or a JInternalFrame, because any other type fails the cast.
		 */
		public void addWindow(Container comp) {
			for (int i = 0; i < vecWindows.size(); i++) {
				WindowTitle title = (WindowTitle) vecWindows.elementAt(i);
				if (title.comp == comp) {
					updateTitle(comp);
					return;
				}
			}
			JMenuItem mi;
			if (comp instanceof JFrame)
				mi = new JMenuItem( ((JFrame) comp).getTitle());
			else
				mi = new JMenuItem( ((JInternalFrame) comp).getTitle());

			WindowTitle wt = new WindowTitle();
			wt.comp = comp;
			wt.mi = mi;
			wt.num = windowNum++;
			vecWindows.addElement(wt);

			mi.setActionCommand(ACTION_SHOW_WINDOW + wt.num);
			mi.addActionListener(this);

			jmWindows.add(mi);
		}

		/**
		 * Copies the window's current title into its menu item. An unregistered window is left
		 * alone.
		 */
		public void updateTitle(Container comp) {
			for (int i = 0; i < vecWindows.size(); i++) {
				WindowTitle title = (WindowTitle) vecWindows.elementAt(i);
				if (title.comp == comp) {
					if (comp instanceof JFrame)
						title.mi.setText( ((JFrame) comp).getTitle());
					else if (comp instanceof JInternalFrame)
						title.mi.setText( ((JInternalFrame) comp).getTitle());
					return;
				}
			}
		}

		/**
		 * True when any registered JFrame or internal frame has exactly this title.
		 */
		public boolean doesWindowExist(String title) {
			for (int i = 0; i < vecWindows.size(); i++) {
				WindowTitle winTitle = (WindowTitle) vecWindows.elementAt(i);

				if (winTitle.comp instanceof JFrame) {
					if ( ((JFrame) winTitle.comp).getTitle().equals(title))
						return true;
				} else if (winTitle.comp instanceof JInternalFrame) {
					if ( ((JInternalFrame) winTitle.comp).getTitle().equals(title))
						return true;
				}
			}
			return false;
		}

		public void moveWindowToFront(String title) {
			// The loop does not stop at the first match, so every window with this title is
			// brought forward in turn and the last one ends on top.
			for (int i = 0; i < vecWindows.size(); i++) {
				WindowTitle winTitle = (WindowTitle) vecWindows.elementAt(i);

				if (winTitle.comp instanceof JFrame) {
					if ( ((JFrame) winTitle.comp).getTitle().equals(title))
						moveWindowToFront(winTitle.num);
				} else if (winTitle.comp instanceof JInternalFrame) {
					if ( ((JInternalFrame) winTitle.comp).getTitle().equals(title))
						moveWindowToFront(winTitle.num);
				}
			}
		}

		protected void moveWindowToFront(int winNum) {
			// Finds the entry by number, refreshes its menu text, and then shows and raises the
			// window the same way bringToFront does.
			for (int i = 0; i < vecWindows.size(); i++) {
				WindowTitle title = (WindowTitle) vecWindows.elementAt(i);
				if (title.num == winNum) {
					updateTitle(title.comp);
					if (title.comp instanceof JFrame) {
						try {
							( (JFrame) title.comp).setState(Frame.NORMAL);
						} catch (Throwable e) {
						}
						title.comp.show();
						( (JFrame) title.comp).toFront();
					} else if (title.comp instanceof JInternalFrame) {
						title.comp.show();
						( (JInternalFrame) title.comp).moveToFront();
						try {
							( (JInternalFrame) title.comp).setIcon(false);
							( (JInternalFrame) title.comp).setSelected(true);
						} catch (PropertyVetoException e) {
						}
					}
					return;
				}
			}
		}

		/**
		 * Removes the entry, detaches and deletes its menu item, and clears its references. The
		 * number is not reused.
		 */
		public void removeWindow(Container comp) {
			for (int i = 0; i < vecWindows.size(); i++) {
				WindowTitle title = (WindowTitle) vecWindows.elementAt(i);
				if (title.comp == comp) {
					vecWindows.removeElementAt(i);
					title.mi.removeActionListener(this);
					jmWindows.remove(title.mi);
					title.mi = null;
					title.comp = null;
					return;
				}
			}
		}

		/**
		 * Returns the current titles that start with the prefix, in registration order, e.g.
		 * prefix "Room" matches "Room 1" and "Room 2".
		 */
		Vector getWindows(String prefix) {
			Vector windows = new Vector();
			for (int i = 0; i < vecWindows.size(); i++) {
				WindowTitle title = (WindowTitle) vecWindows.elementAt(i);
				if (title.comp instanceof JFrame) {
					if ( ((JFrame) title.comp).getTitle().startsWith(prefix))
						windows.addElement( ((JFrame) title.comp).getTitle());
				} else if (title.comp instanceof JInternalFrame) {
					if ( ((JInternalFrame) title.comp).getTitle().startsWith(prefix))
						windows.addElement( ((JInternalFrame) title.comp).getTitle());
				}
			}
			return windows;
		}

		/**
		 * One registry entry: the window, its fixed number, and its Windows menu item.
		 */
		class WindowTitle {
			public Container comp;
			public int num;
			public JMenuItem mi;
		}
	}

	/**
	 * Tracks activation for isActiveWindow and handles closing the main window, which ends in
	 * shutdownApp.
	 */
	class CloseCleanup extends WindowAdapter {
		public void windowActivated(WindowEvent e) {
			GUBUI.this.isActive = true;
		}

		public void windowDeactivated(WindowEvent e) {
			GUBUI.this.isActive = false;
		}

		public void windowClosing(WindowEvent e) {
			// On yes, every GameFrame on the desktop or in frames is marked for forced close
			// before the main frame is disposed. A no leaves everything open because the default
			// close operation does nothing.
			int result = JOptionPane.showConfirmDialog(GUBUI.this, "Are you sure you want to leave?", "Exit Client",
					JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION) {
				JInternalFrame iframes[] = desktop.getAllFrames();
				if (iframes != null)
					for (int i = 0; i < iframes.length; i++)
						if (iframes[i] instanceof GameFrame) {
							( (GameFrame) iframes[i]).getGamePanel().setForcedClose(true);
						}
				for (int i = 0; i < frames.size(); i++)
					if (frames.elementAt(i) instanceof GameFrame) {
						( (GameFrame) frames.elementAt(i)).getGamePanel().setForcedClose(true);
					}
				GUBUI.this.dispose();
			}
		}

		/**
		 * Runs after dispose and ends in shutdownApp, which saves settings and exits the JVM.
		 */
		public void windowClosed(WindowEvent e) {
			// save global settings
			shutdownApp(true);
		}
	}

	/** debug tool */
	class AppMouseListener implements AWTEventListener {
		/**
		 * Receives events only after it is registered with Toolkit.addAWTEventListener, and prints
		 * each one while pieceClicked is set.
		 */
		public void eventDispatched(AWTEvent event) {
			if (pieceClicked)
				System.out.println(event.toString());
		}
	}
}
