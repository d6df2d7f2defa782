/*
 * Base class for game plugins. It finds the game frame, panel, controller and board, loads piece
 * definitions from a text file and builds pieces through reflection, and manages stacks of pieces.
 * It also describes the piece-table columns, menu actions and text styles a game room uses.
 * Outgoing chat, dice, board-size, overlay and mode-switch events go to the game controller
 * through fireGamePluginEvent. Incoming ones reach pluginEvent or processMessage and are applied
 * on the Swing event thread by small Runnable inner classes. Switching to Player mode in a shared
 * room is a handshake: a request event goes out, each other client replies, and a RequestTimer
 * collects the replies or times out. Most lists and maps are built on first access and cached in
 * fields.
 */
package gub.plugins.game;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GameInternalFrame;
import gub.GameJFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameControlPanel;
import gub.board.alarm.AlarmDefinition;
import gub.board.orders.ImportOffOrderExecutor;
import gub.board.orders.ImportOnOrderExecutor;
import gub.board.orders.MoveToOrderExecutor;
import gub.board.orders.NoopExecutor;
import gub.board.orders.RenameOrderExecutor;
import gub.board.orders.SyncPoint;
import gub.event.GamePluginEvent;
import gub.gd.GameDefinition;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.filter.NoFilter;
import gub.net.GUBNetMessage;
import gub.net.NetworkMsg;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.ModelessConfirmDialog;
import pd.pfranz.ui.editor.DoubleCellEditor;
import pd.pfranz.ui.editor.IntegerCellEditor;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

public abstract class GamePlugin {
    public static final String ROLL_DICE_STYLE = "Roll Dice";
    public static final String REVEAL_INFO_STYLE = "Reveal Info";
    public static final String EVENT_LOG_STYLE = "Event Log";
    public static final String SWITCH_MODE_STYLE = "Switch Mode";
    public static final String VERSION_CHECK_STYLE = "Version Check";
    public static final String BOARD_SIZE_STYLE = "Board Size";
    public static final String OVERLAY_STYLE = "Map Overlay";

    /**
     * Event type names passed to fireGamePluginEvent and matched again in pluginEvent and
     * processMessage, so sender and receiver must use the same strings.
     */
    public static final String REQUEST_MODE_CHANGE = "REQUEST_MODE_CHANGE";
    public static final String REPLY_MODE_CHANGE = "REPLY_MODE_CHANGE";
    public static final String SEND_MESSAGE = "SEND_MESSAGE";
    public static final String SEND_PRIVATE_MESSAGE = "SEND_PRIVATE_MESSAGE";
    public static final String ADD_PIECE = "ADD_PIECE";

    public static final String CHANGE_BOARD_SIZE = "CHANGE_BOARD_SIZE";
    public static final String ASSIGN_MAP_OVERLAY = "ASSIGN_MAP_OVERLAY";

    public static final String PLUGIN_OBSERVER_MODE = "Observer";
    public static final String PLUGIN_PLAYER_MODE = "Player";

    /**
     * Not final, so it is read each time a Player-mode request starts a timer; the default is
     * 5*60*1000 = 300000 ms, which is the five minutes quoted in the request message of
     * switchMode.
     */
    public static int REQUEST_TIMEOUT = 5*60*1000; // = 5 min

    /**
     * Maps an order name to its executor; filled from createOrderExecutorMap the first time
     * getOrderExecutors is called.
     */
    protected HashMap orderExecutors = null;
    protected GameDefinition gameDef = null;
    protected GameFrame gameFrame = null;
    protected GamePiece gamePieceTypes[] = null;
    protected GamePieceDefinition gamePieceDefs[] = null;
    protected String gameInfo = "";

    /**
     * Set while a Player-mode request of this client is pending and cleared when a reply decides
     * it or the timer fires; pluginEvent ignores mode-change replies while it is null.
     */
    protected RequestTimer requestTimer;
    protected Timer timer;

    private List columns;
    private FilterManager filterManager;
    private ColumnDescriptionList colList;
    /**
     * 0 before any registration check, a positive count of failed attempts after one, and -1 once
     * askRegisratraion returned without throwing, after which registered is reused.
     */
    int registrationInitialized;
    boolean registered;
    private ColumnDescriptionList defaultColumnList;

    public GameDefinition getGameDefinition() {
	return gameDef;
    }

    protected void setGameDefinition(GameDefinition gd) {
	gameDef = gd;
    }

    public GamePluginDefinition getGamePluginDefinition() {
	// The plugin definition is looked up by this object's runtime class name, so each getter below
	// that uses it returns null for a class GUB has no definition for.
	return GUB.getGamePluginDefinition(getClass().getName());
    }

    public String getRoomPrefix() {
	GamePluginDefinition def = getGamePluginDefinition();
	if (def == null) return null;
	return def.getRoomPrefix();
    }

    /**
     * Built lazily on the first call; GUB.isFloatingRooms decides between a top-level frame and an
     * internal frame, and synchronized stops two threads from building two frames.
     */
    public synchronized GameFrame getGameFrame() {
	if (gameFrame == null) {
	    gameFrame = createGameFrame(null, GUB.isFloatingRooms());
	}
	return gameFrame;
    }

    public synchronized GamePanel getGamePanel() {
	if (getGameFrame() == null) return null;

	return getGameFrame().getGamePanel();
    }

    public String getPluginId() {
	GamePluginDefinition def = getGamePluginDefinition();
	if (def == null) return null;
	return def.getId();
    }

    public String getPluginName() {
	GamePluginDefinition def = getGamePluginDefinition();
	if (def == null) return null;
	return def.getName();
    }

    public String getPluginDir() {
	GamePluginDefinition def = getGamePluginDefinition();
	if (def == null) return null;
	return def.getDir();
    }

    public String getPluginDir(boolean loadAsResource) {
	GamePluginDefinition def = getGamePluginDefinition();
	if (def == null) return null;
	return def.getDir(loadAsResource);
    }

    public GameBoard getGameBoard() {
	GameFrame frame = getGameFrame();
	if (frame == null) return null;
	// Walks frame, panel and controller to reach the board; only the frame is checked for null.
	return frame.getGamePanel().getGameController().getGameBoard();
    }

    public GameController getGameController() {
	GamePanel frame = getGamePanel();
	if (frame == null) return null;
	return frame.getGameController();
    }

    public GameControlPanel createGameControlPanel(ChatFrame container) {
	return new GameControlPanel(getGameController(), container);
    }

    public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf) {
	return new GamePanel(container, conf);
    }

    protected GameFrame createGameFrame(String title, boolean floatingRoom) {
	// Floating rooms get a GameJFrame, docked rooms a GameInternalFrame; both receive this plugin.
	if (floatingRoom) return new GameJFrame(title, this);
	return new GameInternalFrame(title, this);
    }

    /**
     * Builds a piece from the definition named "Stack Piece" and puts it where the first element
     * of pieces stands, so pieces must hold at least one GamePiece; without that definition it
     * returns null.
     */
    public GamePiece createStackPiece(Frame parent, Vector pieces, String label) {
	GamePieceDefinition def = getGamePieceDef("Stack Piece");
	if (def == null) return null;

	GamePiece gp = def.createGamePiece();

	gp.setBoardLocation(((GamePiece)pieces.elementAt(0)).getBoardLocation());
	gp.setLabel(label);

	return gp;
    }

    /**
     * Parses the sync point value as an integer and adds one under the same name, so "7" gives
     * "8"; a value that is not a number makes valueOf throw NumberFormatException.
     */
    public SyncPoint nextSyncPoint(SyncPoint pt) {
	int current = Integer.valueOf(pt.getValue()).intValue();
	current++;

	return new SyncPoint(pt.getName(), ""+current);
    }

    public boolean selectPiece(Frame parent) {
	GamePiece piece = null;

	GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);

	if (gf == null) return false;

	GameController gc = gf.getGamePanel().getGameController();

	// Returns true unless the dialog reports it was cancelled; without a game frame for this
	// plugin nothing is shown and the result is false.
	GamePieceSelectorDlg dlg = new GamePieceSelectorDlg(parent, gc);

	return !dlg.wasCancelled();
    }

    public String getGameInfo() {
	return gameInfo;
    }

    public boolean isRegistered() {
	// Working offline always counts as registered, with no network query.
	if (GUB.getGUB().isWorkOffline()) return true;

        if (registrationInitialized < 0) return registered;

        // Tries up to five times in one call: the counter runs 1 to 5 through failed attempts and
        // the loop ends when it reaches 5 or when success sets it to -1. On later calls the
        // counter starts at 5 or more, so each call makes only one more attempt until one
        // succeeds.
        do {
           registrationInitialized++;
	   try {
	       registered = askRegisratraion();
	       registrationInitialized = -1;
	   }
	   catch (Throwable t) {
	       t.printStackTrace();
	   }
	} while (registrationInitialized > 0 && registrationInitialized < 5);

	return registered;
    }

    /**
     * Builds a query from the plugin id and the user name and password in the default user-info
     * properties, downloads the reply and counts the user as registered only when the whole body
     * is exactly "1"; any other body gives false, while network errors are thrown to isRegistered.
     */
    public boolean askRegisratraion()
	throws MalformedURLException, IOException{

	Properties props = GUB.getDefaultUserInfoProps();

	String username = props.getProperty("username");
	String password = props.getProperty("password");
	String pluginId = getGamePluginDefinition().getId();
	System.out.println("askRegisratraion: plugin = " + pluginId);

	String query = "http://www.registration.example/cgi-bin/registered_user.cgi?pluginId=";
	query += pluginId;
	query += "&user=";
	query += username;
	query += "&pass=";
	query += password;

        byte bytes[] = StreamUtil.downloadUrl(query);

        String result = new String(bytes);
	System.out.println("askRegisratraion: result = " + result);

	return "1".equals(result);
    }

    public boolean isDemoMode() {

	// Demo mode holds for the demo login or for any user isRegistered does not confirm.
	return GUB.getGUB().isDemoUserLoggedIn() || !isRegistered();
    }

    public void switchMode(String mode) {
	if (mode == null) return;

	// Going to Observer mode removes every piece this user owns, after a Yes/No prompt; any answer
	// but Yes leaves both the pieces and the mode unchanged.
	if (mode.equals(PLUGIN_OBSERVER_MODE)) {
	    // Asking to remove all pieces of given user
	    if (getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName())) {
		int result = JOptionPane.showConfirmDialog(getGameBoard(),
		    "By switching to Observer mode all your game pieces will be removed. Are you sure?",
		    "Switch to Observer Mode", JOptionPane.YES_NO_OPTION);
		if (result != JOptionPane.YES_OPTION) return;

		Vector vec = getGameController().findGamePiecesByOwner(GUB.getGUB().getUserName(), 255);
		for (int i = 0; i < vec.size(); i++) {
		    getGameController().removePieceFromBoard((GamePiece)vec.elementAt(i));
		}
	    }
	    getGameBoard().setCurrentMode(mode);
	}
	else
	if (mode.equals(PLUGIN_PLAYER_MODE)) {
	    // With fewer than two nicks in the room no one else can confirm, so the switch happens at
	    // once; otherwise a request event is sent and the change waits for replies or the timeout.
	    if (getGamePanel().getNumOfNicks() < 2) { // Only you in the room
		getGameBoard().setCurrentMode(mode);
	    }
	    else {
		echoMessage("Request sent change mode to " + mode + ". Request times out in 5 minutes.",
		    SWITCH_MODE_STYLE);
		fireGamePluginEvent(REQUEST_MODE_CHANGE, mode);
		// Only one request is tracked at a time: the timer of an earlier pending request is
		// stopped before a new timer and RequestTimer replace it.
		if (requestTimer != null) timer.stop();
		requestTimer = new RequestTimer(mode);
		timer = new Timer(REQUEST_TIMEOUT, requestTimer);
		timer.start();
		timer.setRepeats(false);
	    }
	}
    }
    public boolean allowedToConfirmModeSwitch() {
	// Only a client that is itself in Player mode may grant or deny another user's mode switch;
	// RequestResponse answers 0 otherwise.
	return getGameBoard().getCurrentMode().equals(PLUGIN_PLAYER_MODE);
    }

    public boolean isInPlayerMode() {
	return isPlayerMode(getGameBoard().getCurrentMode());
    }

    public boolean isPlayerMode(String mode) {
	return PLUGIN_PLAYER_MODE.equals(mode);
    }

    public boolean isObserverMode(String mode) {
	return PLUGIN_OBSERVER_MODE.equals(mode);
    }

    public String getInitialPlayerMode() {
	return PLUGIN_PLAYER_MODE;
    }

    public AlarmDefinition[] getAlarmDefinitions() {
	List defs = getAlarmDefinitionList();

	AlarmDefinition[] result = new AlarmDefinition[defs.size()];
	defs.toArray(result);

	return result;
    }

    /**
     * getAlarmDefinitions copies this list into an array, so an override only needs to change this
     * list.
     */
    public List getAlarmDefinitionList() {
	ArrayList defs = new ArrayList();
	defs.add(new AlarmDefinition((short) 1,
	    "Range", "Range Alarm", "gub.board.alarm.RangeAlarm"));

	return defs;
    }

    protected List createDefaultFilterList() {
	ArrayList filters = new ArrayList();
	filters.add(new NoFilter());

	return filters;
    }

    public FilterManager getFilterManager() {
	if (filterManager == null) {
	    filterManager = new FilterManager(createDefaultFilterList());
	}
	return filterManager;
    }

    /**
     * Order names are matched exactly; "Import" and "ImportOn" get separate ImportOnOrderExecutor
     * instances, and "SyncPoint" orders are accepted but do nothing.
     */
    protected HashMap createOrderExecutorMap() {
	HashMap ordersMap = new HashMap();

	ordersMap.put("MoveTo", new MoveToOrderExecutor());
	ordersMap.put("Rename", new RenameOrderExecutor());
	ordersMap.put("Import", new ImportOnOrderExecutor());
	ordersMap.put("ImportOn", new ImportOnOrderExecutor());
	ordersMap.put("ImportOff", new ImportOffOrderExecutor());
	ordersMap.put("SyncPoint", new NoopExecutor());

	return ordersMap;
    }

    public HashMap getOrderExecutors() {
	if (orderExecutors == null) {
	    orderExecutors = createOrderExecutorMap();
	}

	return orderExecutors;
    }

    /**
     * Mode names in order Observer then Player; a new Vector on each call, so callers may change
     * it.
     */
    public Vector getModes() {
	Vector vec = new Vector();

	vec.addElement(PLUGIN_OBSERVER_MODE);
	vec.addElement(PLUGIN_PLAYER_MODE);

	return vec;
    }

    public Vector getPlayerToolbarActions() {
	Vector vec = new Vector();

	vec.addElement("ACTION_ADD_PIECE");
	vec.addElement("ACTION_REMOVE_UNIT");
	vec.addElement("ACTION_CHANGE_BOARD_SIZE");

	return vec;
    }

    public Vector getPlayerMenuActions() {
	Vector vec = new Vector();

	vec.addElement("ACTION_ADD_PIECE");
	vec.addElement("ACTION_ROOM_DESC");
	vec.addElement("ACTION_CHANGE_BOARD_SIZE");

	return vec;
    }

    public Vector getPlayerPopupMenuActions() {
	Vector vec = new Vector();

	vec.addElement("ACTION_ADD_PIECE");
	vec.addElement("ACTION_ROOM_DESC");
	vec.addElement("ACTION_CHANGE_BOARD_SIZE");

	return vec;
    }

    public Vector getPlayerPieceMenuActions() {
	Vector vec = new Vector();

	vec.addElement("ACTION_ADD_PIECE_HERE");
	vec.addElement("ACTION_REMOVE");
	vec.addElement("ACTION_DISCARD");
	vec.addElement("ACTION_BG_COLOR_CHANGE");
	vec.addElement("ACTION_EDIT_PIECE");
	vec.addElement("ACTION_REVEAL_INFO");
	vec.addElement("ACTION_REVEAL_ALL_INFO");

	vec.addElement("ACTION_ADD_TO_GROUP");
	vec.addElement("ACTION_REMOVE_FROM_GROUP");
	vec.addElement("ACTION_TAKE_BACK");

	vec.addElement("ACTION_LABEL_MENU");
	vec.addElement("ACTION_ROTATE_STACK");

	return vec;
    }

    /**
     * Pieces use the same action names in the popup as in the piece menu, as a new Vector on each
     * call.
     */
    public Vector getPlayerPiecePopupMenuActions() {
	return getPlayerPieceMenuActions();
    }

    public ColumnDescriptionList getColumnsList() {
	// Built once through the overridable getInternalColumns; an override can add columns or
	// replace one by reusing its attribute name, since addColumn replaces same-named entries.
	if (colList == null) {
	    colList = new ColumnDescriptionList();
	    getInternalColumns(colList);
	}

	return colList;
    }

    public List getColumns() {
	ColumnDescriptionList list = getColumnsList();
	return list.getColumns();
    }

    /**
     * Fourth argument marks a default column for the multi-piece table, fifth marks it editable;
     * Label, owner, boardLocation and saved_boardLocation are the default columns, and facing
     * alone names its own editor class.
     */
    protected void getInternalColumns(ColumnDescriptionList list) {
	list.addColumn(new ColumnDescription("Label", "Unit Name", String.class, true, true));
	list.addColumn(new ColumnDescription("owner", "Owner", String.class, true));
	list.addColumn(new ColumnDescription("boardLocation", "Location", BoardLocation.class, true, true));

	list.addColumn(new ColumnDescription("Name", "Kind Of Unit", String.class));
	list.addColumn(new ColumnDescription("Note", "Note", String.class, false, true));
	list.addColumn(new ColumnDescription("colorText", "Color Of Text", Color.class));
	list.addColumn(new ColumnDescription("colorBorder", "Color Of Border", Color.class));
	list.addColumn(new ColumnDescription("colorCover", "Color of Cover", Color.class));
	list.addColumn(new ColumnDescription("colorBackground", "Background Color", Color.class));
	list.addColumn(new ColumnDescription("ShowLabel", "Show Name ?", Boolean.class));
	list.addColumn(new ColumnDescription("IsCovered", "Is Covered ?", Boolean.class));
	list.addColumn(new ColumnDescription("showBorder", "Show Border ?", Boolean.class));
	list.addColumn(new ColumnDescription("IsRemovable", "Is Removable ?", Boolean.class));
	list.addColumn(new ColumnDescription("ID", "Unit ID", String.class));
	list.addColumn(new ColumnDescription("facing", "Facing", Integer.class, false, true,
	    "gub.gp.editor.FacingCellEditor"));

	list.addColumn(new ColumnDescription("full_location", "Position", String.class));
	list.addColumn(new ColumnDescription("saved_full_location", "Prev. Position", String.class));
	list.addColumn(new ColumnDescription("saved_boardLocation", "Prev. Location", BoardLocation.class, true, true));
	list.addColumn(new ColumnDescription("saved_facing", "Prev. Facing", Integer.class));
    }

    public ColumnDescriptionList getDefaultColumnsList() {
	if (defaultColumnList == null) {
	    defaultColumnList = new ColumnDescriptionList();
	    getInternalDefaultColumns(defaultColumnList);
	}

	return defaultColumnList;
    }

    public List getDefaultColumns() {
	return getDefaultColumnsList().getColumns();
    }

    /**
     * Takes every column flagged as default from getColumns, which builds the full column list
     * first if needed, so the default list follows that list's order.
     */
    private void getInternalDefaultColumns(ColumnDescriptionList defaultCols) {
	List cols = getColumns();

	for (int i = 0; i < cols.size(); i++) {
	    ColumnDescription col = (ColumnDescription) cols.get(i);
	    if (col.isDefaultMultiColumn()) {
		defaultCols.addColumn(col);
	    }
	}
    }

    public Vector getTextStyles() {
	Vector vec = new Vector();

	vec.addElement(ROLL_DICE_STYLE);
	vec.addElement(REVEAL_INFO_STYLE);
	vec.addElement(EVENT_LOG_STYLE);
	vec.addElement(SWITCH_MODE_STYLE);
	vec.addElement(BOARD_SIZE_STYLE);
	vec.addElement(OVERLAY_STYLE);

	return vec;
    }

    public Vector getGamePieceDefBreakdown() {
	Vector vec = new Vector();

	return vec;
    }

    public void assignChatHotKeys(ChatPanel panel) {
    }

    public void assignHotKeys(JComponent comp) {
    }

    /**
     * Replaces any earlier overlay on the map with a new one that marks each piece's cell blue
     * when the piece has a local owner and red otherwise.
     */
    public void overlayMiniMap(Map map) {
	MapOverlay overlay = new MapOverlay();
	map.setMapOverlay(overlay);

	GameController gc = getGameController();
	Vector pieces = gc.getGamePieces(true);

	for (int i = 0; i < pieces.size(); i++) {
	    GamePiece gp = (GamePiece)pieces.elementAt(i);

	    if (gp.isLocalOwner()) {
		overlay.addCellOverlay(gp.getBoardLocation(), Color.blue, null, 0);
	    }
	    else {
		overlay.addCellOverlay(gp.getBoardLocation(), Color.red, null, 0);
	    }
        }
    }

    public Vector getMassiveAddFields() {
	return new Vector();
    }

    public List getMassiveAddStackTypes() {
	return new ArrayList();
    }

    public String getMassiveAddStackTypeName() {
	return null;
    }

    public String getMassiveAddClass() {
	return null;
    }

    public abstract String getShownEventKey();

    public String getLockEventKey() { return ""; }

    public abstract String getVersion();

    public GamePiece[] getGamePieceTypes() {
	if (gamePieceTypes == null) {
	    gamePieceTypes = createAllGamePieces();
	}

	return gamePieceTypes;
    }

    public GamePieceDefinition[] getGamePieceDefs() {
	if (gamePieceDefs == null) {
	    gamePieceDefs = loadGamePieces();
	}

	return gamePieceDefs;
    }

    protected void setGamePieceDefs(GamePieceDefinition defs[]) {
	gamePieceDefs = defs;
    }

    /**
     * Linear scan matching on the exact definition name; returns null when no definitions loaded
     * or none match, and name must not be null.
     */
    public GamePieceDefinition getGamePieceDef(String name) {
	GamePieceDefinition defs[] = getGamePieceDefs();

	if (defs == null) return null;

	for (int i = 0; i < defs.length; i++) {
	    if (name.equals(defs[i].getName())) return defs[i];
	}
	return null;  
    }

    public GamePieceDefinition getGamePieceDefUsingBreakdown(String breakDown) {
	GamePieceDefinition defs[] = getGamePieceDefs();

	if (defs == null) return null;

	for (int i = 0; i < defs.length; i++) {
	    // Matches the full breakdown string, not the first part of it, so "Army/Armor" matches
	    // only a definition whose breakdown is exactly "Army/Armor".
	    if (breakDown.equals(defs[i].getTotalBreakdown())) return defs[i];
	}
	return null;  
    }

    /**
     * Throws IllegalArgumentException when no definition has this breakdown; otherwise the new
     * piece is labeled, placed at loc, flagged as a stack and added through the controller, and
     * its ID is returned.
     */
    public String createStack(String breakDown, String name, BoardLocation loc, boolean notify) {
	GamePieceDefinition def = getGamePieceDefUsingBreakdown(breakDown);
	if (def == null) {
	    throw new IllegalArgumentException("Game Piece Definition for " + breakDown + " not found.");
	}

	GamePiece gp = def.createGamePiece();

	gp.setLabel(name);
	gp.setBoardLocation(loc);
	gp.setStackPiece(true);

	getGameController().addPieceToBoard(gp);

	return gp.getID();
    }

    public String createStack(String breakDown, String name, BoardLocation loc) {
	return createStack(breakDown, name, loc, true);
    }

    public String splitStack(String race, String fromStackId, String name, ArrayList ships) {
	return splitStack(race, fromStackId, name, ships, true);
    }

    /**
     * The new stack goes where the source stack stands; when there is no source stack it goes
     * where the first ship ID that names an existing piece stands. For example, with ships
     * ["a","b"] where "a" is unknown, the location of "b" is used. With no location found it
     * throws before anything is created.
     */
    public String splitStack(String breakDown, String fromStackId, String name, ArrayList ships, boolean notify) {
	BoardLocation loc = null;

	if (fromStackId == null) {
	    //If no stack id was defined then just finding the location
	    for (int i = 0; i < ships.size(); i++) {
		GamePiece gp = getGameController().getGamePiece((String) ships.get(i));
		if (gp != null) {
		    loc = gp.getBoardLocation();
		    break;
		}
	    }
	}
	else {
	    GamePiece fromGp = getGameController().getGamePiece(fromStackId);
	    if (fromGp == null) {
		throw new IllegalArgumentException("From Stack does not exist");
	    }

	    loc = fromGp.getBoardLocation();
	}

	if (loc == null) {
	    throw new IllegalArgumentException("Unable to find location");
	}

	String createdPieceId = createStack(breakDown, name, loc, notify);
	moveUnitsToStack(fromStackId, createdPieceId, ships, notify);

	return createdPieceId;
    }

    protected void moveUnitsToStack(String fromStackId, String toStackId, ArrayList ships, boolean notify) {
	GamePiece fromGp = null;
	GamePiece toGp = null;

	// Nothing happens when both stack IDs are null or ships is null; a stack ID given for a piece
	// that does not exist throws before any piece is moved.
	if (fromStackId == null && toStackId == null) return;
	if (ships == null) return;

	if (fromStackId != null) {
	    fromGp = getGameController().getGamePiece(fromStackId);
	    if (fromGp == null) {
		throw new IllegalArgumentException("From Stack does not exist");
	    }
	}
	if (toStackId != null) {
	    toGp = getGameController().getGamePiece(toStackId);
	    if (toGp == null) {
		throw new IllegalArgumentException("To Stack does not exist");
	    }
	}


	for (int i = 0; i < ships.size(); i++) {
	    GamePiece gp = getGameController().getGamePiece((String) ships.get(i));
	    
	    if (fromGp != null) {
		// Each ID is taken out of the source stack even when no piece with that ID exists, so
		// stale IDs are still cleared from it.
		fromGp.removeFromStack((String) ships.get(i));
	    }

	    if (gp != null) {
		System.out.println("moveUnits: Move " + gp.getLabel() + " from " + fromStackId + " to " + toStackId);

		// The piece records toStackId, which is null when moving out of a stack into none.
		gp.setStackPiece(toStackId);

		if (toStackId != null) {
		    toGp.addPieceToStack(gp.getID());
		}
	    }
	}
    }

    public void moveUnitsToStack(String fromStackId, String toStackId, ArrayList ships) {
	moveUnitsToStack(fromStackId, toStackId, ships, true);
    }

    public void updatePieceLabel(String id, String name) {
	GamePiece gp = getGameController().getGamePiece(id);
	boolean hasChanged = true;

	if (gp != null) {
	    // The label is set only when it differs from the current one; an unknown ID is ignored.
	    hasChanged = !name.equals(gp.getLabel());
	    if (hasChanged) {
		gp.setLabel(name);
	    }
	}
    }

    public void removePiece(String id) {
	GamePiece gp = getGameController().getGamePiece(id);

	if (gp != null) {
	    // Removal moves the piece to the discard pile; an unknown ID is ignored.
	    getGameController().movePieceToDiscardPile(gp);
	}
    }

    public GamePiece[] createAllGamePieces() {
	GamePieceDefinition defs[] = getGamePieceDefs();
	Vector vec = new Vector();
	long start = System.currentTimeMillis();

	// Returns null when no definitions loaded and also when none of them yields a piece, so
	// callers must handle null rather than an empty array.
	if (defs == null) return null;

	for (int i = 0; i < defs.length; i++) {
	    GamePiece piece = defs[i].createGamePiece();
	    if (piece != null) vec.addElement(piece);

	}

	if (vec.size() == 0) return null; //piece array is empty

	GamePiece pieces[] = new GamePiece[vec.size()];
	vec.copyInto(pieces);

	System.out.println("GamePiece List Creation time = " +
	    (System.currentTimeMillis() - start)
	);
	return pieces;
    }

    /**
     * Loads the class named in the attributes and calls its constructor that takes a
     * GamePieceAttributes; any failure, including a missing constructor, is printed and gives
     * null.
     */
    public static GamePiece createGamePiece(GamePieceAttributes attribs) {
	if (attribs == null) return null;

	String className = attribs.getPieceClassName();
	if (className == null) return null;

	try {
	    Class cls = Util.loadClass(className);
	    Constructor con = cls.getConstructor(GamePieceAttributes.class);
	    GamePiece piece = (GamePiece)con.newInstance(attribs);
	    return piece;

	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("Can not find class " + className);
	}

	return null;
    }

    /**
     * Needs a public no-argument constructor; the piece then decodes its state from encodedString,
     * together with the plugin id found for this class.
     */
    protected GamePiece createGamePiece(String className, String encodedString) {
	GamePiece piece = null;
	try {
	    Class cls = Util.loadClass(className);
	    piece = (GamePiece) cls.newInstance();
	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("Can not find class " + className);
	    return null;
	}
	piece.decode(encodedString, GUB.getGamePluginId(getClass().getName()));
	return piece;
    }

    /**
     * Each usable line has the form A,B,C,D=E: A is the name, B the piece class, C the breakdown,
     * D the sample image and E the decode string. Empty lines, lines starting with '#', lines
     * without '=' and keys with fewer than four comma parts are skipped.
     */
    protected GamePieceDefinition[] loadGamePieces() {
	String filename = getPiecesFilename();

	BufferedReader buffer = null;
	Vector vecPieces = new Vector();

	try {
	    buffer = new BufferedReader(ReaderUtil.getReader(filename, GUB.loadFilesAsResource()));
	} catch (FileNotFoundException e) {
	    System.out.println("Game Piece file " +filename + " not found");
	    // A missing file gives null rather than an empty array.
	    return null;
	}

	try {
	    for (String l; (l = buffer.readLine()) != null;) {
		if (l.length() == 0) continue;
		if (l.charAt(0) == '#') continue; // Skip comment line

		Vector parts = StringSplitter.splitString(l, "=");
		if (parts == null || parts.size() < 2) continue;

		Vector key = StringSplitter.splitString((String) parts.elementAt(0), ",");
		if (key == null || key.size() < 4) continue;

		vecPieces.addElement(new GamePieceDefinition(
		    (String)key.elementAt(0), (String)key.elementAt(1), (String)key.elementAt(2), (String)key.elementAt(3), (String)parts.elementAt(1)
		    ));

	    }
	}
	catch (IOException eio) {
	}

	try {
	    buffer.close();
	} catch( IOException io) {}

	if (vecPieces.size() == 0) return null;

	GamePieceDefinition pieces[] = new GamePieceDefinition[vecPieces.size()];
	vecPieces.copyInto(pieces);
	return pieces;
    }

    public void echoMessage(String str, String style) {
        if (getGamePanel() != null) {
            getGamePanel().message(str, style);
        }
    }

    /**
     * The SEND_MESSAGE event goes out without loopback, so the text shows locally only through
     * this echo; passing false leaves it out of the local log.
     */
    public void sendMessage(String sstr, String sstyle, boolean echoLocally) {
        fireGamePluginEvent(SEND_MESSAGE, new SendMessage(sstr, sstyle));
        if (echoLocally && getGamePanel() != null) {
            echoMessage(sstr, sstyle);
        }
    }

    public void sendMessage(String sstr, String sstyle) {
        sendMessage(sstr, sstyle, true);
    }

    public void sendPrivateMessage(String sstr, String suser, String sstyle, boolean echoLocally) {
        fireGamePluginEvent(SEND_PRIVATE_MESSAGE, new SendPrivateMessage(sstr, suser, sstyle));
        if (echoLocally && getGamePanel() != null) {
            echoMessage(sstr, sstyle);
        }
    }

    public void sendPrivateMessage(String sstr, String suser, String sstyle) {
        sendPrivateMessage(sstr, suser, sstyle, true);
    }

    public void fireChangeBoardSize(BoardLocation size) {
	fireGamePluginEvent(CHANGE_BOARD_SIZE, size);
    }

    public boolean processMessage(GUBNetMessage msg) {
	// A null message counts as handled; a NetworkMsg payload is handed to the other overload, and
	// chat types are posted on the Swing event thread with false returned.
	if (msg == null) return true;

	if (msg.getObject() instanceof NetworkMsg) {
	    return processMessage((NetworkMsg)msg.getObject());
	}

	if (SEND_MESSAGE.equals(msg.getType())) {
	    SwingUtilities.invokeLater(new PostMessage((SendMessage)msg.getObject()));
	}
	if (SEND_PRIVATE_MESSAGE.equals(msg.getType())) {
	    SendPrivateMessage privMsg = (SendPrivateMessage)msg.getObject();

	    // A private message is shown only on the client whose user name equals its recipient.
	    if (GUB.getGUB().getUserName().equals(privMsg.getSentTo())) {
		SwingUtilities.invokeLater(new PostMessage(privMsg));
	    }
	}

	return false;
    }

    public GamePieceDefinition getEmptyPieceDef() {
	return new GamePieceDefinition();
    }

    /**
     * Each roll sums numOfDice dice and adds one total to the text, joined by ", ". For example, 2
     * rolls of 2d6 giving 3+4 and 5+4 send "<user> Rolls 2d6: 7, 9". A roll for which
     * Util.rollDice returns null adds nothing.
     */
    public void rollDice(int numOfRolls, int numOfDice, int numOfSides) {
	StringBuffer buf = new StringBuffer();

	buf.append(GUB.getGUB().getUserName() +
	    " Rolls " + numOfDice + "d" + numOfSides + ": ");
	for (int i = 0; i < numOfRolls; i++) {
	    int die[];
	    if ((die = Util.rollDice(numOfDice, numOfSides)) != null) {
		int total = 0;
		for (int j = 0; j < die.length; j++) {
		    Util.debug("die roll = " + die[j]);
		    total += die[j];
		}

		buf.append(""+total);
		if ( (i + 1) < numOfRolls) buf.append(", ");
	    }

	    die = null;
	}

	sendMessage(buf.toString(), ROLL_DICE_STYLE);
    }

    public boolean processMessage(NetworkMsg msg) {
        // Only a message without a command returns true; the default handling has nothing to do
        // for any command.
        if (msg.getCommand() == null) return true;

	return false;
    }

    /**
     * Loopback also runs pluginEvent on this client; fireNetEvent decides whether the controller
     * also sends the event out.
     */
    public void loopbackGamePluginEvent(String type, Object obj, boolean fireNetEvent) {
        fireGamePluginEvent(type, obj, fireNetEvent, true);
    }

    public void fireGamePluginEvent(String type, Object obj) {
        // Goes to the controller with the network flag set and without local loopback.
        fireGamePluginEvent(type, obj, true, false);
    }

    public void loopbackGamePluginEvent(String type, Object obj, Object parameter, boolean fireNetEvent) {
        fireGamePluginEvent(type, obj, fireNetEvent, true);
    }

    public void fireGamePluginEvent(String type, Object obj, Object parameter) {
        fireGamePluginEvent(type, obj, true, false);
    }

    public void fireGamePluginEvent(String type, Object obj, boolean fireNetEvent, boolean loopBack) {
        fireGamePluginEvent(type, obj, null, fireNetEvent, loopBack);
    }

    /**
     * The event carries this plugin as source and goes to the controller only when one exists;
     * with loopBack it is also handled locally through pluginEvent, even without a controller.
     */
    public void fireGamePluginEvent(String type, Object obj, Object parameter, boolean fireNetEvent, boolean loopBack) {
        GamePluginEvent event = new GamePluginEvent(this, type, parameter, obj);

        if (getGameController() != null) {
            getGameController().fireGamePluginEvent(event, fireNetEvent);
        }

        if (loopBack) pluginEvent(event);
    }

    public void sendMessageObject(String type, Object obj) {
        getGamePanel().sendMessageObject(type, obj);
    }

    public void sendMapOverlayUpdate() {
        // Shares the board's current overlay file name, which may be null, with the other clients.
        fireGamePluginEvent(GamePlugin.ASSIGN_MAP_OVERLAY, getGameBoard().getOverlayFilename());
    }

    public abstract void plugin();

    /**
     * Name of the piece definitions file read by loadGamePieces.
     */
    protected abstract String getPiecesFilename();

    /**
     * Each event type is matched separately, and all board and panel changes are queued with
     * invokeLater so they run on the Swing event thread.
     */
    public void pluginEvent(GamePluginEvent pe) {
        if (SEND_MESSAGE.equals(pe.getType())) {
            SwingUtilities.invokeLater(new PostMessage((SendMessage)pe.getObject()));
        }

        if (CHANGE_BOARD_SIZE.equals(pe.getType())) {
            SwingUtilities.invokeLater(new ChangeBoardSize((BoardLocation)pe.getObject()));
        }

        if (GamePlugin.ASSIGN_MAP_OVERLAY.equals(pe.getType())) {
            SwingUtilities.invokeLater(new ChangeMapOverlay((String) pe.getObject()));
        }

        if (REQUEST_MODE_CHANGE.equals(pe.getType())) {
            SwingUtilities.invokeLater(new RequestResponse(pe.getSentBy(), (String)pe.getObject()));
        }

        // A reply is used only while this client has a request pending and only when the reply
        // names this user as requester; replies to other users' requests are ignored.
        if (REPLY_MODE_CHANGE.equals(pe.getType()) && requestTimer != null
            && GUB.getGUB().getUserName().equals(((ReplyChangeMode)pe.getObject()).getRequester())) {
	    requestTimer.setRecievedResponse(((ReplyChangeMode)pe.getObject()).getResponse(), pe.getSentBy());
        }
    }

    public static SortUtil.Compare getColumnDescriptionCompare() { return colCompare; }

    public static final SortUtil.Compare colCompare = new CompareColDesc();
    public static class CompareColDesc implements SortUtil.Compare {
	public int compare(Object a, Object b) {
	    // Orders columns by heading; a null a sorts first.
	    if (a == null && b == null) return 0;
	    if (a == null) return -1;

	    return ((ColumnDescription)a).getHeading().compareTo(
		((ColumnDescription)b).getHeading()
	    );
	}
    }

    /**
     * Describes one piece-table column: the piece attribute it shows, its heading, its value type,
     * whether it is editable and in the default multi-piece column set, and an optional editor
     * class name.
     */
    public static class ColumnDescription {
	String attribName;
	String heading;
	boolean defaultMultiColumn;
	boolean isEditable;
	Class columnType;
	String cellEditor;

	public ColumnDescription(String name) {
	    this.attribName = name;
	    this.heading = name;
	}

	public ColumnDescription(String name, String h, Class c) {
	    this.attribName = name;
	    this.heading = h;
	    this.columnType = c;
	}

	public ColumnDescription(String name, String h, Class c, boolean def) {
	    this(name, h, c);
	    this.defaultMultiColumn = def;
	}

	public ColumnDescription(String name, String h, Class c, boolean def, boolean editable) {
	    this(name, h, c, def);
	    this.isEditable = editable;
	}

	public ColumnDescription(String name, String h, Class c, boolean def, boolean editable, String editor) {
	    this(name, h, c, def, editable);
	    this.cellEditor = editor;
	}

	public boolean isEditable() { return isEditable; }
	public boolean isDefaultMultiColumn() { return defaultMultiColumn; }
	public String getAttributeName() { return attribName; }
	public String getHeading() { return heading; }
	public Class getColumnType() { return columnType; }

	/**
	 * Without a named editor the editor follows the column type: check box for Boolean,
	 * IntegerCellEditor for Integer, DoubleCellEditor for Double, a text field for anything else.
	 * A named editor class is loaded reflectively and needs a no-argument constructor; if that
	 * fails the trace is printed and null is returned.
	 */
	public TableCellEditor getTableCellEditor() {
	    if (cellEditor == null) {
		if (columnType == Boolean.class) {
		    return new DefaultCellEditor(new JCheckBox());
		}
		else
		if (columnType == Integer.class) {
		    return new IntegerCellEditor();
		}
		else
		if (columnType == Double.class) {
		    return new DoubleCellEditor();
		}
		return new DefaultCellEditor(new JTextField());
	    }

	    Class editClass;
	    try {
		editClass = Util.loadClass(cellEditor);
		return (TableCellEditor)editClass.newInstance();
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	    return null;
	}

	public boolean isTextEditor() {
	    // True only for editable columns that use the default editors, not a named editor class.
	    if (isEditable && cellEditor == null) return true;
	    return false;
	}

	public boolean equals(Object obj) {
	    if (obj == null) return false;
	    if (obj instanceof ColumnDescription) {
		ColumnDescription comp = (ColumnDescription)obj;
		// Two descriptions are equal when their attribute names are the same reference or equal
		// strings; headings and types are ignored.
		if (comp.getAttributeName() == this.attribName) return true;

		if (this.attribName == null) return false;
		if (this.attribName.equals(comp.getAttributeName())) return true;
	    }
	    return false;
	}

	/**
	 * The heading is what shows wherever the description is rendered as text.
	 */
	public String toString() {
	    return heading;
	}
    }

    public static class ColumnDescriptionList {
	List columns = new ArrayList();
	/**
	 * Cached attribute-name array for getAttributes; addColumn clears it so it is rebuilt.
	 */
	String[] attribs;

	public void addColumn(ColumnDescription newCol) {
	    // A column with the same attribute name is removed first, so the new one ends up at the
	    // end of the list instead of in the old position, and names stay unique.
	    for (int i = 0; i < columns.size(); i++) {
		ColumnDescription col = (ColumnDescription)columns.get(i);
		if (newCol.getAttributeName().equals(col.getAttributeName())) {
		    columns.remove(i);
		    break;
		}
	    }

	    columns.add(newCol);
	    attribs = null;
	}

	public ColumnDescription findColumn(String attribName) {
	    if (columns == null || attribName == null) return null;

	    for (int i = 0; i < columns.size(); i++) {
		ColumnDescription col = (ColumnDescription)columns.get(i);

		if (attribName.equals(col.getAttributeName())) return col;
	    }

	    // A missing column is reported with a stack trace to show the caller, then null is
	    // returned.
	    System.err.println("Unable to find Column Description <" + attribName + ">");
	    (new Throwable()).printStackTrace();

	    return null;
	}

	public String getColumnHeading(String attribName) {
	    ColumnDescription col = findColumn(attribName);
	    // Unknown attributes fall back to the attribute name as heading.
	    if (col == null) return attribName;
	    return col.getHeading();
	}

	public List getColumnHeadings(Vector attribs) {
	    ArrayList list = new ArrayList();
	    for (int i = 0; i < attribs.size(); i++) {
		list.add(getColumnHeading((String)attribs.elementAt(i)));
	    }

	    return list;
	}

	public String[] getAttributes() {
	    if (attribs == null) {
		attribs = new String[columns.size()];

		for (int i = 0; i < columns.size(); i++) {
		    ColumnDescription col = (ColumnDescription)columns.get(i);
		    attribs[i] = col.getAttributeName();
		}
	    }

	    return attribs;
	}

	public List getColumns() {
	    return columns;
	}

	/**
	 * Keeps the order of attribs; unknown names add null entries.
	 */
	public List getColumns(Vector attribs) {
	    ArrayList list = new ArrayList();
	    for (int i = 0; i < attribs.size(); i++) {
		list.add(findColumn((String)attribs.elementAt(i)));
	    }

	    return list;
	}
    }

    /**
     * Runs when the local user answers another user's mode request: it sends 1 for Yes or -1 for
     * No. When the answer is Yes for Player mode and the requester is not yet an operator, it also
     * makes the requester an operator of this room.
     */
    class ReplyModeChangeExec implements ModelessConfirmDialog.ConfirmExec {
	String requester;
	String mode;

	public ReplyModeChangeExec(String requester, String mode) {
	    this.requester = requester;
	    this.mode = mode;
	}

	public void execute(int result) {
	    fireGamePluginEvent(REPLY_MODE_CHANGE, new ReplyChangeMode(requester, mode,
		(result == JOptionPane.YES_OPTION)?1:-1));

	    if (!getGamePanel().isOperator(requester)
		&& PLUGIN_PLAYER_MODE.equals(mode)
		&& result == JOptionPane.YES_OPTION) {

		GUB.getGUB().addRoomOperator(getGamePanel().getChannelName(), requester);
	    }
	}
    }

    class RequestResponse implements Runnable {
	String requester;
	String mode;

	public RequestResponse(String requester, String mode) {
	    this.requester = requester;
	    this.mode = mode;
	}

	public void run() {
	    echoMessage(requester + " requests to switch " + mode + " mode.",
		SWITCH_MODE_STYLE);

	    // A client that may not decide or is playing back answers 0 at once, which the requester's
	    // RequestTimer counts but neither grants nor denies.
	    if (!allowedToConfirmModeSwitch() || getGameController().isPlayingBack()) {
		fireGamePluginEvent(REPLY_MODE_CHANGE, new ReplyChangeMode(requester, mode, 0));
		return;
	    }

	    ModelessConfirmDialog.showConfirmDialog(getGameBoard(),
		"Do you wish to allow " + requester + " to switch to " + mode + " mode ?\n",
		"Request Switch to " + mode + " mode", JOptionPane.YES_NO_OPTION,
		new ReplyModeChangeExec(requester, mode));
	}
    }

    /**
     * Reply payload for a mode request; response is 1 to grant, 0 for no decision and -1 to deny,
     * the same values as RequestTimer's constants.
     */
    protected static class ReplyChangeMode implements Serializable {
	static final long serialVersionUID = 6729839009485736582L;
	String requester;
	String mode;
	int response;

	public ReplyChangeMode(String requester, String mode, int response) {
	    this.requester = requester;
	    this.mode = mode;
	    this.response = response;
	}

	public String getRequester() { return requester; }
	public String getMode() { return mode; }
	public int getResponse() { return response; }
    }

    class ChangeMapOverlay implements Runnable {
        String filename;

        public ChangeMapOverlay(String filename) {
            this.filename = filename;
        }

        public void run() {
            // Both a same reference, including two nulls, and an equal name leave the overlay as
            // it is; a null name clears it.
            if (filename == getGameBoard().getOverlayFilename()) return;

            if (filename != null && filename.equals(getGameBoard().getOverlayFilename())) return; // Don't reset overlay

            try {
                getGameBoard().setOverlayFilename(filename, false);

                if (filename == null) {
                    getGamePanel().message("Overlay is cleared.", OVERLAY_STYLE);
                }
                else {
                    getGamePanel().message("Overlay " + filename + " applied.", OVERLAY_STYLE);
                }
            }
            catch (IOException ioex) {
                // A file the local library lacks is reported in the panel, not thrown.
                getGamePanel().message("Overlay " + filename + " not found in your library to be applied.", OVERLAY_STYLE);
            }
        }
    }

    class ChangeBoardSize implements Runnable {
        BoardLocation size;

        public ChangeBoardSize(BoardLocation size) {
            this.size = size;
        }

        public void run() {
            // A size equal to the current one is skipped, so a repeated event posts no second
            // message.
            if (size.equals(getGameBoard().getBoardSize())) return;

            getGameBoard().setBoardSize(size, false);
            getGamePanel().message("Board Size was changed to " + size.x + "," + size.y, BOARD_SIZE_STYLE);
        }
    }

    class PostMessage implements Runnable {
        SendMessage msg;

        public PostMessage(SendMessage msg) {
            this.msg = msg;
        }

        public void run() {
            // Also displays SendPrivateMessage, which extends SendMessage.
            getGamePanel().message(msg.getMessage(), msg.getStyle());
        }
    }

    /**
     * One line of the pieces file: a name, a piece class, a breakdown path of parts joined by "/",
     * a sample image and the string a new piece decodes its state from. Inner class, so pieces are
     * built through this plugin and images load from its directory.
     */
    public class GamePieceDefinition implements GamePieceInfo {
	String name;
	String className;
	String breakDown;
	String sampleImage;
	String decodeStr;

	/**
	 * Transient caches filled lazily from sampleImage and breakDown.
	 */
	transient ImageIcon image;
	transient String breakDownParts[];

	public GamePieceDefinition() {
	}

	public GamePieceDefinition(String name, String cls, String breakDown, String sampleImage, String decodeStr) {
	    this.name = name;
	    className = cls;
	    this.breakDown = breakDown;
	    this.sampleImage = sampleImage;
	    this.decodeStr = decodeStr;
	}

	/**
	 * Decodes a new piece, then sets it up while frozen: listeners are added again, location -1,-1
	 * and uncovered. The piece is unfrozen before return and null is returned when the class
	 * cannot be made.
	 */
	public GamePiece createGamePiece() {
	    GamePiece gp = GamePlugin.this.createGamePiece(className, decodeStr);
	    if (gp == null) return null;

	    gp.setName(name);
	    gp.setIsFrozen(true);
	    gp.reAddListeners();
	    gp.setLocation(-1, -1);
	    gp.setCovered(false);
	    gp.setIsFrozen(false);

	    return gp;
	}

	public GamePieceAttributes createGamePieceAttribute() {
	    GamePiece gp = GamePlugin.this.createGamePiece(className, decodeStr);
	    if (gp == null) return null;

	    gp.setName(name);
	    gp.setIsFrozen(true);
	    gp.reAddListeners();
	    gp.setLocation(-1, -1);
	    gp.setCovered(false);
	    gp.setIsFrozen(false);

	    // Same setup as createGamePiece, but only the piece's attribute object is returned.
	    return gp.getAttributeObject();
	}

	public boolean equals(Object obj) {
	    if (obj == null || !(obj instanceof GamePieceDefinition)) return false;

	    GamePieceDefinition def = (GamePieceDefinition)obj;
	    // Equality goes by name alone; two definitions without names count as equal.
	    if (name == null && def.name == null) return true;
	    if (name == null) return false;

	    return name.equals(def.name);
	}

	public String getName() { return name; }

	/**
	 * Splits the breakdown on "/" once and caches the parts, so "Army/Armor/Heavy" gives "Army";
	 * null when there is no breakdown.
	 */
	public String getFirstBreakdown() {
	    if (breakDownParts == null && breakDown != null) {
		Vector parts = StringSplitter.splitString(breakDown, "/");
		if (parts != null) {
		    breakDownParts = new String[parts.size()];
		    parts.copyInto(breakDownParts);
		}
	    }

	    if (breakDownParts == null) return null;

	    return breakDownParts[0];
	}

	public String getTotalBreakdown() { return breakDown; }

	public String[] getBreakdownParts() {
	    if (breakDownParts == null && breakDown != null) {
		Vector parts = StringSplitter.splitString(breakDown, "/");
		if (parts != null) {
		    breakDownParts = new String[parts.size()];
		    parts.copyInto(breakDownParts);
		}
	    }
	    return breakDownParts;
	}

	/**
	 * Joins the first numOfParts parts with "/", so with "Army/Armor/Heavy" and 2 it gives
	 * "Army/Armor"; numOfParts must not exceed the part count.
	 */
	public String getBreakdownPartsKey(int numOfParts) {
	    StringBuffer buf = new StringBuffer();
	    String[] parts = getBreakdownParts();

	    for (int i = 0; i < numOfParts; i++) {
		if (i != 0) buf.append("/");
		buf.append(parts[i]);
	    }

	    return buf.toString();
	}

	public String getBreakdownPart(int part) {
	    String[] parts = getBreakdownParts();
	    return parts[part];
	}

	public String getClassName() { return className; }
	public String getSampleImageName() { return sampleImage; }
	public String getDecodeString() { return decodeStr; }

	public ImageIcon getImageIcon() {
	    // Loaded from the plugin directory plus "/" plus the image name; a missing file leaves the
	    // cache null, so the next call tries again.
	    if (image == null) {
		try {
		    image = Util.loadImage(
			getPluginDir() + "/" + sampleImage, GUB.loadFilesAsResource());
		} catch (java.io.FileNotFoundException e) {
		    e.printStackTrace();
		}
	    }

	    return image;
	}

	/**
	 * The no-argument constructor from getEmptyPieceDef leaves name null, which marks the empty
	 * definition.
	 */
	public boolean isEmpty() {
	    return name == null;
	}

	public String toString() {
	    if (name == null) return "";

	    return name;
	}
    }

    /**
     * Private chat text; processMessage shows it only on the client whose user name equals
     * getSentTo.
     */
    public static class SendPrivateMessage extends SendMessage {
	static final long serialVersionUID= -5641391126488246033L;
	String username;

	public SendPrivateMessage(String msg, String username, String style) {
	    super(msg, style);
	    this.username = username;
	}

	public String getSentTo() { return username; }
    }

    /**
     * Serializable so it can be the payload of a SEND_MESSAGE event.
     */
    public static class SendMessage implements java.io.Serializable {
	static final long serialVersionUID= -5641391126488246032L;
        String msg;
        String style;

        public SendMessage(String msg, String style) {
            this.msg = msg;
            this.style = style;
        }

        public String getMessage() { return msg; }
        public String getStyle() { return style; }
    }


    /**
     * Collects replies to one pending Player-mode request; response keeps the last deciding code
     * and starts at EXISTS (0), meaning no decision yet.
     */
    class RequestTimer implements ActionListener {
	String mode;
	int response;
	int numOfResponses;

	public final static int CONFIRMED = 1;
        public final static int EXISTS = 0;
	public final static int DENIED = -1;

	public RequestTimer(String mode) {
	    this.mode = mode;
	}

	public void setRecievedResponse(int code, String responder) {
	    // Every reply is counted, including those answering 0, since the timeout rule compares
	    // that count with the number of nicks.
	    numOfResponses++;

	    // After one grant, later replies change nothing; a 0 reply decides nothing.
	    if (response == CONFIRMED) return; // The mode has changed already
	    if (code == EXISTS) return;

	    if (code == CONFIRMED) {
		echoMessage("Request has been accepted by " + responder +
		    ". Switching to " + mode + " mode.", SWITCH_MODE_STYLE);

		// Only the first deciding reply acts: it applies or refuses the switch, stops the timer
		// and clears requestTimer so pluginEvent drops later replies.
		getGameBoard().setCurrentMode(mode);

		requestTimer = null;
		timer.stop();
	    }
	    else if (code == DENIED) {
		echoMessage("Request has been denied by " + responder +
		    ".", SWITCH_MODE_STYLE);

		requestTimer = null;
		timer.stop();
	    }
	    response = code;
	}

	public void actionPerformed(ActionEvent e) {
	    requestTimer = null;

	    // On timeout with no decision, the switch is granted when every other user replied. For
	    // example, with 4 nicks and 3 replies of 0, 3+1 >= 4 grants it; with only 2 replies it
	    // times out unchanged.
	    if (response == EXISTS) {
		// The timer has run out and
		// no confirmation/denial was received

		if (numOfResponses + 1 >= getGamePanel().getNumOfNicks()) {
		    // Number of responders is 1 less than number of
		    // people in the room. Since I didn't respond to my
		    // request (NA), all others didn't respond as well.

		    echoMessage("Request has timed out. No Player responses received. Mode switch granted.",
		        SWITCH_MODE_STYLE);

		    getGameBoard().setCurrentMode(mode);
		}
		else {
                    echoMessage("Request has timed out. No responses received.",
			SWITCH_MODE_STYLE);
		}
	    }
	}
    }
}
