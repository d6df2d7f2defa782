/*
 * Implements the interactive board for one game session. It is a Swing component built on
 * BaseGameBoard that holds the pieces and tracks which pieces are selected. It wraps itself in a
 * panel with a scroll pane, an off-board piece list, an action bar and a floating toolbar. Display
 * and game settings are written through to a GameBoardAttributes object, which the setters keep in
 * step with the screen and which setBoardAttributeObject can replace wholesale; the settingAttrib
 * flag holds back repaints while values are applied. The board listens to the GameController for
 * piece, board, plugin and generic message events and updates mini maps, teams and selection from
 * them. Its own selection changes go back out as board events through the same controller, and key
 * bindings, menus and mouse handlers feed into actionPerformed, the selection methods or the
 * piece-placement dot.
 */
package gub.board;

import gub.GUB;
import gub.GUBUI;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.eventlog.EventLog;
import gub.board.rtracker.RangeTrackerDlg;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gd.GameDefinition;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListManager;
import gub.plugins.game.GamePlugin;
import gub.team.Team;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.StreamUtil;

/**
 * Acts as listener for the controller's piece, board, plugin and generic message events, as the
 * PropertyChangeListener for chat colours, and as the ActionListener behind the key bindings and
 * the mode menu items.
 */
public class GameBoard extends BaseGameBoard implements PropertyChangeListener, PieceListener, BoardListener, GamePluginListener, GenericMessageListener, ActionListener
{
    // UI stuff
	protected int imageStyle;

	/**
	 * Prefix for mode-switch commands; the mode name is appended, so
	 * "ACTION_SWITCH_TO_MODE_Player" makes actionPerformed pass "Player" to the plugin's
	 * switchMode.
	 */
	public static final String ACTION_SWITCH_TO_MODE  = "ACTION_SWITCH_TO_MODE_"; // + mode
	public static final String ACTION_COPY            = "ACTION_COPY";
	public static final String ACTION_PASTE           = "ACTION_PASTE";

	public static final short NO_CAPTURE			  = 0;
	public static final short CAPTURE_IMAGE			  = 1;
	public static final short CAPTURE_SVG			  = 2;
	public static final short CAPTURE_PRINT			  = 3;
	

	BevelBorder border;
	private Hashtable hashComponents = new Hashtable();
	JPanel panel;
	JComponent actionbar;
	GameBoardPopupMenu popup;
	
	/**
	 * The menus are transient, so Java serialization skips them; getMenu and getModeMenu build
	 * them when the field is null.
	 */
	transient JMenu menu;
	transient JMenu modeMenu;
	transient JMenu pieceMenu;
	/**
	 * Mode name the board starts in; setCurrentMode replaces it, and the plugin decides whether a
	 * name counts as a player or observer mode.
	 */
	transient String currentMode = "Observer";
	
	/**
	 * Component over which the popup menu is shown; the constructor sets it to the board, and
	 * MouseHandler only treats double clicks as board clicks when their source is this component.
	 */
	Component popupTarget;
	/**
	 * Marker used to place new pieces: add puts pieces with negative coordinates at its corner,
	 * and setPieceLocationForAdd and getAddPieceLocation read its centre.
	 */
	GUBColorDot dot;
	JComponent offBoardPieces;
	JToolBar toolBar;
	JScrollPane scroller;
	GameControlUI pieceListDlg;
	/**
	 * One-shot board location for the next added piece; setPieceLocationForAdd uses it once and
	 * then clears it, falling back to the dot.
	 */
	BoardLocation addPieceLocation;
	
	/**
	 * Mini map dialog created on first use by getMiniMapDlg and registered in miniMaps, so later
	 * board changes refresh it.
	 */
	MiniMapDialog miniMap;
	RollDiceDlg rollDice;
	/**
	 * Every MiniMapUI registered through addMiniMap; updateMiniMap walks this vector and redraws
	 * each one.
	 */
	Vector miniMaps = new Vector();
	MapOverlayLegend legend;
	RangeTrackerDlg rangeTracker;
	/**
	 * Component used as the parent of message dialogs; getParentForMsgs falls back to its argument
	 * while this is null.
	 */
	Component parentForMsgs;
	/**
	 * Lock count: while above zero, setParentForMsgs ignores new parents; unlockParentComp never
	 * lets it drop below zero.
	 */
	int     lockParentComp;
	
	/**
	 * Extra selected pieces; together with currentPiece it makes up the selection, and
	 * getSelectedGamePieces merges the two without listing the current piece twice.
	 */
	List selectedPieceList;
	/**
	 * Primary selected piece whose menu is inserted into the board menu and which receives key
	 * commands through actionPerformed.
	 */
	GamePiece currentPiece;
	
	/**
	 * Pixels the dot moves right and down after add places a piece on it, so pieces added one
	 * after another do not land on the same spot.
	 */
	static int DOT_OFFSET = 5; // how much the dot should be offset
	
	// instance variables
	GameController game;	

	static int idStrings = 0;
	
	/**
	 * Shared handler for double clicks and rubber-band selection, registered as both mouse and
	 * mouse-motion listener.
	 */
	MouseHandler mouseHandler = new MouseHandler();

	/**
	 * Name given to the placement dot so it can be picked out among the board's child components.
	 */
	public static final String GUBS_DOTS_NAME	= "<GUB's Dot>";
	
	String strHomeDir = null;
	protected GameBoardAttributes attribs = null;
	
	Vector vecDiscardedPieces = new Vector();
	Vector vecOffBoardPieces = new Vector();
	ArrayList onBoardPieces = new ArrayList();
	/**
	 * Volatile so a value set on one thread is seen by readers on another; only getDropCenter and
	 * setDropCenter touch it here.
	 */
	private volatile boolean dropCenter = true;
	boolean cleanedUp;
	boolean dirtyMap;
	
	/**
	 * Static, so every board in the JVM shares it; entries are keyed by plugin id, which lets
	 * boards of the same plugin copy and paste between each other.
	 */
	static HashMap clipBoard = new HashMap();
	
    /**
     * While true, the repaintBoard override does nothing; the constructor, setBoardAttributeObject
     * and setCellSize raise it while they apply several settings in a row.
     */
    boolean settingAttrib = false;
    /**
     * Guard against a second addPiece(Frame) starting while the first is still inside the plugin's
     * selectPiece call.
     */
    boolean addingPiece;
    /**
     * Cached JFrame class for getGameBoardFrame, loaded through loadClass on first use.
     */
    static Class jFrameClass;

	/**
	move pieces specified by the specific direction, can pass in an empty list for pieces
	@param gc The game controller to move pieces through
	@param direction The move direction code
	@param pieces List of pieces to be moved
	*/
	public static void movePieces( GameController gc, int direction, List pieces )
	{
		// A null or empty list is allowed and does nothing.
		if( (pieces == null) || (pieces.size() == 0) )
			return;
		
		for( int i = 0; i < pieces.size(); i++ )
		{
			if( pieces.get(i) == null ) continue;
			
			GamePiece gp = null;
			
			// Entries may be attribute objects, which are resolved to live pieces by ID through
			// the controller, or pieces themselves; any other type, and IDs the controller cannot
			// resolve, are skipped.
			if( pieces.get(i) instanceof GamePieceAttributes )
			{
				GamePieceAttributes gpa = (GamePieceAttributes)pieces.get(i);
				
				gp = gc.getGamePiece(gpa.getID());
			}
			else if ( pieces.get(i) instanceof GamePiece )
			{
				gp = (GamePiece)pieces.get(i);
			}
			else
			{
				continue;
			}
			
			if( gp == null ) continue;
			// Only pieces with a facing can turn, slip or step, so all other pieces are ignored.
			if( !(gp instanceof FacingGamePiece) ) continue;
				
			FacingGamePiece 	gpf = (FacingGamePiece) gp;
			
			// Direction codes not listed in the switch, such as 4, fall to default and leave the
			// piece unchanged.
			switch( direction )
			{
				case -1: gpf.takeBackMove(); break;
				case 0 : gpf.turnLeft(1); break;
				case 1 : gpf.moveStraight(); break;
				case 2 : gpf.turnRight(1); break;
				case 3 : gpf.slipLeft(1); break;
				case 5 : gpf.slipRight(1); break;
				// The large turns are counted from half the number of facings: with 6 facings,
				// code 6 turns left 2, code 7 turns left 3 (half a full turn) and code 8 turns
				// right 2; with 8 facings they are 3, 4 and 3.
				case 6 : gpf.turnLeft( (gpf.getNumberOfFacings()/2)-1 ); break;
				case 7 : gpf.turnLeft( (gpf.getNumberOfFacings()/2) ); break;
				case 8 : gpf.turnRight( (gpf.getNumberOfFacings()/2)-1 ); break;
				default: break;
			}
		}
	}
	
	/**
	 * Builds the board for one controller: applies the stored map and colours, creates the
	 * surrounding panel, dot and bars, then registers with the controller for events and binds
	 * keys.
	 */
	public GameBoard(GameController gc)
	{
		// The controller must be stored before createAttributes runs, because that call reaches
		// the plugin through getGamePlugin, which reads this field.
		this.game = gc;
		this.attribs = createAttributes();

		selectedPieceList = new ArrayList();

		// turn on mouse events
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		setAutoscrolls(true);

		// Setting the map, size, colours and labels one by one would repaint after each step;
		// settingAttrib holds those repaints back, and finally clears it even if a setter throws.
		try {
		    settingAttrib = true;
			setMap(getGameDefinition().getMap());
			// The attributes take the definition's board size before setBoardSize is called so the
			// stored and displayed sizes agree.
			attribs.setBoardSize( getGameDefinition().getBoardSize() );
	
			setMapOverlay(attribs.getMapOverlay());
			setBoardSize(getGameDefinition().getBoardSize());
			setCellSize(attribs.getCellSize());
			setMapTextColor(attribs.getMapTextColor());
			setMapLineColor(attribs.getMapLineColor());
			setBoardColor(attribs.getBoardColor());
			setShowMapLabels(attribs.getShowMapLabels());
	
			setSizeBasedOnBoard();
		} finally {
		    settingAttrib = false;
		}
		
		// setup the border
		border = new BevelBorder(BevelBorder.RAISED);
		setBorder(border);

		// setup our panel
		addMouseListener(mouseHandler);
		// The handler is added for both kinds of events because it tracks the rubber-band
		// rectangle through presses, motion and releases.
		addMouseMotionListener(mouseHandler);
		// BorderLayout panel: the off-board list goes West, the scroll pane Center, and the action
		// bar North or South depending on setActionbarOnTop.
		panel = new JPanel(new BorderLayout());
		actionbar = createActionBar(false);
		popupTarget = this;
		// The popup must exist before setToolBarShown below, because the floating toolbar is built
		// from it.
		popup = createPopupMenu();
		
		// create a dot for placing a new piece
		int size = (getCellSize() * 3) / 4;
		// The dot's diameter is three quarters of the cell size, e.g. cells of 40 pixels give a
		// 30-pixel dot; it starts at (10,10) and snaps to the nearest board location.
		dot = new GUBColorDot(Color.red, size, false);
		dot.setName( GUBS_DOTS_NAME );
		dot.setLocation(10, 10);
		dot.setToolTipText("Use to position piece to be added.");
		dot.snapToBoardLocation();
		// The overridden add passes the dot straight to the container without repositioning it.
		add(dot);
		dot.setVisible(!isDotHidden());

		// The off-board panel is built around vecOffBoardPieces, so the panel and the board share
		// that vector.
		offBoardPieces = createOffBoardPanel(vecOffBoardPieces);
	
		// The scroll pane wraps the board; getViewPortRect and centerBoard work through its
		// viewport.
		scroller = new JScrollPane(this);

		panel.add("West", offBoardPieces);
		panel.add("Center", scroller);
		addMouseListener(new DragPiece());

		// These calls add or remove the action bar and off-board list in the panel and need the
		// panel, bars and popup created above.
		setOffBoardListShown(attribs.isOffBoardListShown());
		setActionbarShown(attribs.isActionbarShown());
		setActionbarOnTop(attribs.isActionbarOnTop());
		setToolBarShown(attribs.isToolbarShown());
		
		// From here on the controller delivers events to this board, including board events the
		// board fires itself.
		gc.addPieceListener(this);
		gc.addBoardListener(this);
		gc.addGamePluginListener(this);
		gc.addGenericMessageListener(this);
		
		// Bindings come last because they end by letting the plugin assign its own hot keys to
		// this board.
		addKeyStrokeBindings();
	}

	protected void addKeyStrokeBindings()
	{
		// Every binding fires on key release, since the KeyStroke is built with onKeyRelease true,
		// and is active whenever the board's window has focus.
		addKeyStrokeBinding("ACTION_TAKE_BACK"       , KeyStroke.getKeyStroke(KeyEvent.VK_B, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("ACTION_SWITCH_PIECE"    , KeyStroke.getKeyStroke(KeyEvent.VK_S, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("ACTION_NEXT_PIECE"      , KeyStroke.getKeyStroke(KeyEvent.VK_ADD     , GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("ACTION_PREV_PIECE"      , KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, GUBUI.getHotKeyMask(), true));

		// Each facing command is bound to both the digit key and the matching numeric keypad key.
		addKeyStrokeBinding("FACING_ACTION_GO_FORWARD" , KeyStroke.getKeyStroke(KeyEvent.VK_8, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_GO_FORWARD" , KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_TURN_LEFT"  , KeyStroke.getKeyStroke(KeyEvent.VK_7, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_TURN_LEFT"  , KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_TURN_RIGHT" , KeyStroke.getKeyStroke(KeyEvent.VK_9, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_TURN_RIGHT" , KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_LEFT"  , KeyStroke.getKeyStroke(KeyEvent.VK_4, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_LEFT"  , KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_RIGHT" , KeyStroke.getKeyStroke(KeyEvent.VK_6, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_RIGHT" , KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_LEFT" , KeyStroke.getKeyStroke(KeyEvent.VK_1, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_LEFT" , KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_RIGHT", KeyStroke.getKeyStroke(KeyEvent.VK_3, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_RIGHT", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_ABOUT_FACE" , KeyStroke.getKeyStroke(KeyEvent.VK_2, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_ABOUT_FACE" , KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, GUBUI.getHotKeyMask(), true));

		addKeyStrokeBinding(GameBoard.ACTION_COPY            , KeyStroke.getKeyStroke(KeyEvent.VK_C, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding(GameBoard.ACTION_PASTE           , KeyStroke.getKeyStroke(KeyEvent.VK_V, GUBUI.getHotKeyMask(), true));
		
		// The plugin may add further bindings on top of the built-in ones.
		getGamePlugin().assignHotKeys(this);
	}

	protected void addKeyStrokeBinding( String command, KeyStroke ks )
	{
		// The command string becomes the ActionEvent's command, which actionPerformed dispatches
		// on.
		registerKeyboardAction( this, command, ks, JComponent.WHEN_IN_FOCUSED_WINDOW );
	}

	/**
	 * Applies the stored chat-area setting to the game panel; the constructor does not do this.
	 */
	public void initBoard(){
	    setChatAreaShown(attribs.isChatAreaShown());
    }

	public void genericMessageEvent(GenericMessageEvent ge)
	{
		// check for the response.
		if( ge.getType().equals("MsgNetClientVersion") )
		{
			// The reply carries the user name as new value and the version string as parameter;
			// the message wording depends on whether the user is the local one.
			String user = (String) ge.getNewValue();
			String version = (String) ge.getParameter();

			if( !user.equals(GUB.getGUB().getUserName()) )
			{
				echoMessage("" + user + " is using version " + 
								version + " of the client.", "Version Check");
			}
			else
			{
				echoMessage("You are using " +
								"version " + version + " of the client.", "Version Check");
			}
		}
	}

	public void pluginEvent(GamePluginEvent pe) 
	{
		// check for the response.
		if( pe.getType().equals("MsgPluginVersion") )
		{
			// Same pattern as the client version reply, but for the plugin's version.
			String user = (String) pe.getNewValue();
			String version = (String) pe.getParameter();

			if( !user.equals(GUB.getGUB().getUserName()) )
			{
				echoMessage("" + user + " is using version " + 
								version + " of the plugin.", "Version Check");
			}
			else
			{	
				echoMessage("You are using " +
								"version " + version + " of the plugin.", "Version Check");
			}
		}
	}

	public void pieceEvent(PieceEvent pe)
	{
		if( pe.getType().equals("MsgPcClicked") )
		{
			// check to see if the ctrl key is pressed
			Boolean isControlDown = (Boolean)pe.getOldValue();
			// For a click, the old value holds whether the control key was down: with it the
			// piece's membership in the selection is toggled, without it the piece becomes the
			// only selected piece.
			GamePiece gp = game.getGamePiece(pe.getId());
			if( isControlDown != null && isControlDown.booleanValue() )
			{
				if( isSelectedGamePiece(gp) )
				{
					removeSelectedGamePiece(gp);
				}
				else
				{
					addSelectedGamePiece(gp);
				}
			}
			else
			{
				// set selected piece
				setCurrentGamePiece( gp );
			}
		}
		else if( PieceEvent.PIECE_UPDATE.equals(pe.getType()) ||
				 PieceEvent.PIECE_CHANGE.equals(pe.getType()) )
		{
				// A location change only needs the mini maps redrawn, since the piece moves
				// itself.
				if( "boardLocation".equals(pe.getAttribute()) ) {
					updateMiniMap();    
				} else if( "StackPiece".equals(pe.getAttribute()) ) {
					GamePiece gp = game.getGamePiece(pe.getId());
					if (gp != null) {
						String oldValue = (String)pe.getOldValue();
						String newValue = (String)pe.getNewValue();
						
						// Null stack values are treated as empty strings, so a piece with no stack
						// value on either side counts as removed below.
						if (oldValue == null) {
							oldValue = "";
						}
						if (newValue == null) {
							newValue = "";
						}
						
						// Only a change from a non-empty stack value to an empty one puts the
						// piece back on the board at the position of its board location; every
						// other change removes it as a child.
						if (!"".equals(oldValue) && "".equals(newValue)) {
							//update the board
							gp.calcPositionFromBoardLocation();
							add(gp);
							repaint();
						} else {
							remove(gp);
							repaint();
						}
					}
				} else if( "IsHidden".equals(pe.getAttribute()) ) {
					GamePiece gp = game.getGamePiece(pe.getId());
					if (gp != null) {
						// Null hidden flags count as false; a change from hidden to shown re-adds
						// the piece, any other change removes it.
						Boolean oldValue = (Boolean)pe.getOldValue();
						Boolean newValue = (Boolean)pe.getNewValue();
							
						if (oldValue == null) {
							oldValue = new Boolean(false);
						}
						if (newValue == null) {
							newValue = new Boolean(false);
						}
						
						// Local events end the handler in both branches before the board is
						// touched, so only non-local hide and show changes alter the board here.
						if (oldValue.booleanValue() && !newValue.booleanValue()) {
							//update the board
							if (gp.isLocal()) {
								return;
							}
							gp.calcPositionFromBoardLocation();
							add(gp);
							repaint();
						} else {
							if (gp.isLocal()) {
								return;
							}
							remove(gp);
							repaint();
						}
					}
				} 
		}
	}

	public void boardEvent(BoardEvent e)
	{
		// Piece additions and removals always refresh mini maps; re-adds do so only for non-local
		// events, board loads only for local ones. Team events carry the team name as old value
		// and the player name as new value, while an update carries a Team object.
		if ("MsgBoardPcAdded"			.equals(e.getType())) { updateMiniMap(); }
		else if ("MsgBoardPcReAdded"		.equals(e.getType())) { if( !e.isLocal() ) updateMiniMap(); }
		else if ("MsgBoardPcRemoved"		.equals(e.getType())) { updateMiniMap(); }
		else if ("MsgBoardLoaded"			.equals(e.getType())) { if( e.isLocal() ) updateMiniMap(); }
		else if ("MsgBoardAddToTeam"		.equals(e.getType())) { String team = (String)e.getOldValue(); String player = (String)e.getNewValue(); addToTeam(team, player); }
		else if ("MsgBoardRemoveFromTeam"	.equals(e.getType())) { String team = (String)e.getOldValue(); String player = (String)e.getNewValue(); removeFromTeam(team, player); }
		else if ("MsgBoardUpdateTeam"		.equals(e.getType())) {	  Team team = (Team)e.getOldValue(); updateTeam( team ); }
		else if ("MsgBoardCreateTeam"		.equals(e.getType())) {   String team = (String)e.getOldValue(); createTeam( team ); }
	}

	public void firePieceAuxilaryWindowSelected( String pieceId )
	{
	    // The piece ID is sent as both old and new value of the event.
	    fireBoardEvent("MsgBoardAuxilaryPieceSelect", pieceId);
	}
	
	/**
	 * Team changes are stored only in the attributes.
	 */
	public void createTeam( String team )
	{
		attribs.createTeam( team );
	}
	
	public void removeTeam( String team )
	{
		attribs.removeTeam( team );
	}
	
	public void updateTeam( Team team )
	{
		attribs.updateTeam( team );
	}

	// update mini map(s) based on the state of the board
	public void updateMiniMap()
	{
		// Refreshes each registered mini map in registration order.
		for( int i = 0; i < miniMaps.size(); i++ )
		{
			MiniMapUI map = (MiniMapUI)miniMaps.elementAt(i);
			updateMiniMapUI( map );
		}
	}
	
	protected void updateMiniMapUI(MiniMapUI map)
	{
		// The plugin draws its overlay onto the mini map first, then the current board image is
		// set, and invalidate plus repaint make the change visible.
		getGamePlugin().overlayMiniMap( map.getMap() );
		map.setBoardAsImage( GUB.getGUB().getUI().getBoardAsImage() );
		map.invalidate();
		map.repaint();
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		// Dispatch order: copy, paste, mode switch by prefix, the piece-list command handed to the
		// popup, and finally any other command handed to the current piece.
		if(ae.getActionCommand().equals(ACTION_COPY))
		{
			copy();
		}
		else if(ae.getActionCommand().equals(ACTION_PASTE))
		{
			paste();
		}
		else if(ae.getActionCommand().startsWith(ACTION_SWITCH_TO_MODE))
		{
			// Strips the prefix, so "ACTION_SWITCH_TO_MODE_Observer" yields "Observer".
			String mode = ae.getActionCommand().substring(ACTION_SWITCH_TO_MODE.length());
			getGamePlugin().switchMode(mode);
		}
		else if( "ACTION_LIST_OF_PIECES".equals( ae.getActionCommand() ) )
		{
			if( popup != null )
			{
				popup.actionPerformed( ae );
			}
		}
		else if( currentPiece != null )
			currentPiece.actionPerformed( ae );
	}

	/**
	 * Has an empty body; setCurrentMode and other callers still call it.
	 */
	public void updateActionBar()
	{
	}

	public void updateToolBar()
	{
		// In player mode the skip list stays null; in other modes the plugin's player toolbar
		// actions are passed, and UIUtil.disableActionItems decides which items are disabled.
		Vector skipList = null;
		
		if( !getGamePlugin().isInPlayerMode() )
			skipList = getGamePlugin().getPlayerToolbarActions();
		
		UIUtil.disableActionItems( getFloatingToolbar().getComponents(), skipList );
	}

	public void updateBoardMenu()
	{
		// Same rule as updateToolBar, using the plugin's player menu actions for the board menu.
		Vector skipList = null;
		
		if( !getGamePlugin().isInPlayerMode() )
			skipList = getGamePlugin().getPlayerMenuActions();
		
		UIUtil.disableActionItems( getMenu().getComponents(), skipList );
	}
	
	public void updateBoardPopupMenu()
	{
		Vector skipList = null;
		
		if( !getGamePlugin().isInPlayerMode() )
			skipList = getGamePlugin().getPlayerMenuActions();
		
		// Same rule again for the popup menu's items.
		UIUtil.disableActionItems( popup.getComponents(), skipList );
	}
	
	public final boolean inPlayerMode()
	{
		// Whether a mode counts as player or observer is decided by the plugin from the mode name.
		return getGamePlugin().isPlayerMode( getCurrentMode() );
	}
	
	public final boolean inObserverMode()
	{
		return getGamePlugin().isObserverMode( getCurrentMode() );
	}
	  
	  public void updatePieceListDlg()
	  {		
			// Player modes enable the dialog's action buttons and observer modes disable them; a
			// mode that is neither, or a missing dialog, changes nothing.
			if( getGamePlugin().isPlayerMode( getCurrentMode() ) )
				{
					if( getPieceDlg() != null ) getPieceDlg().setEnabledActionButtons( true );
				}
				else if( getGamePlugin().isObserverMode( getCurrentMode() ) )
				{
					if( getPieceDlg() != null ) getPieceDlg().setEnabledActionButtons( false );
				}
	  }
	  
	  /** Lock the component used as the parent when using a JOptionPane.
	   * 
	   * Each call increments a lock count; while the count is above zero,
	   * setParentForMsgs has no effect.
	   * @see #unlockParentComp
	   */
	  public void lockParentComp()
	  {
	      lockParentComp++;
	  }
	  
	  /**
	   * Clamped at zero, so extra unlocks do not build up a debt: two locks followed by three
	   * unlocks leave the count at 0, and one later lock locks again.
	   */
	  public void unlockParentComp()
	  {
	      lockParentComp--;
	      
	      if( lockParentComp < 0 )
	          lockParentComp = 0;
	  }
	  
	  /** Set the parent component when using JOptionPane.
	   * 
	   * This call has no effect when parent has been locked by calling {@link #lockParentComp}
	   * @see #getParentForMsgs
	   */
	  public void setParentForMsgs( Component comp ){
	      if( lockParentComp > 0 ){
	          return; // since we're locked, ignore the request
	      }
	      
	      parentForMsgs = comp;
	  }
	  
		
		/** Return the component to use as the parent for a JOptionPane.
		 * 
		 * @param comp Default component to use if parentForMsgs is not already set.
		 * @see #setParentForMsgs
		 */
		public Component getParentForMsgs(Component comp) {
			// Returns the locked or set parent if one exists, otherwise the caller's default.
			if (parentForMsgs == null) {
				return comp;
			}
			
			return parentForMsgs;
		}
	  
	  public Component notifyParentComponent()
	  {
	     // Uses the board itself as the fallback parent.
	     return getParentForMsgs(this);
	  }
	  
	  public Frame notifyFrame()
	  {
		  // Walks up from the message parent to its first enclosing Frame through
		  // Util.getFirstFrame.
		  Frame f = Util.getFirstFrame(getParentForMsgs(this));
		  
	      return f;
	  }
	  
	  public Frame getFrame()
	  {
		  return Util.getFirstFrame(this);
	  }

	public String getOverlayFilename(){
      return attribs.getOverlayFilename();
	}
	/**
	 * Stores the name, optionally broadcasts it through the plugin, then loads it; if loading
	 * throws, the new name has already been stored and sent.
	 */
	public void setOverlayFilename(String str, boolean fireEvent) throws IOException{
        System.out.println( "setOverlayFilenamne: filename = " + str );
        attribs.setOverlayFilename(str);
        if( fireEvent && getGamePlugin() != null )
            sendOverlayFilename();
        loadOverlay();
	}
	public void sendOverlayFilename() {
        getGamePlugin().sendMapOverlayUpdate();
	}
    /**
     * A null filename clears the overlay; otherwise the file is read from the plugin's library
     * directory.
     */
    public void loadOverlay() throws IOException {
        String str = getOverlayFilename();
        MapOverlay overlay = null;

        System.out.println("loadOverlay: filename = " + str);
        if( str == null ){
            setMapOverlay( null );
        } else {
            try {
                // The name is resolved against the library directory of the current plugin's id,
                // so getGamePlugin must not be null here.
                String path = Util.getFullPath(GUB.getLibraryDir(getGamePlugin().getPluginId()),str,false);
                // Files ending in ".map" are read by MapOverlay.loadMapOverlay; any other file is
                // read back as a streamed MapOverlay object.
                if( path.endsWith(".map") ){               
                    overlay = new MapOverlay();
                    overlay.loadMapOverlay(path);
                } else {
                    overlay = (MapOverlay)StreamUtil.streamFileToObject( path, true );
                }
                setMapOverlay(overlay);
            } catch( IOException ioex ){
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

	public String getCurrentMode()		   { return currentMode; }
	/**
	 * The field must change first, because every update below reads getCurrentMode.
	 */
	public void setCurrentMode(String mode) 
	{
		currentMode = mode;
		
		// getModeMenu creates the menu if needed and relabels it for the new mode.
		getModeMenu();	// make sure the mode menu exists and is up to date
		updateActionBar();
		updatePieceListDlg();
		updateToolBar();
		updateBoardMenu();
		updateBoardPopupMenu();
	}
		   
	/** Create the popup menu used .
	 *@return the GameBoardPopupMenu to use.
	 */
    public GameBoardPopupMenu createPopupMenu(){
	    return new GameBoardPopupMenu(GameBoard.this);
	}

	/* 
	Creates the floating toolbar from the popup menu.
	*/
	protected JToolBar createFloatingToolbar()
	{
		// Builds a new toolbar on each call; getFloatingToolbar caches one instead.
		return popup.createToolBar();
	}

	
	/* 
	Returns the floating toolbar, creating it on first use.
	*/
	public JToolBar getFloatingToolbar()
	{
		// Depends on popup, which the constructor creates before anything asks for the toolbar.
		if (toolBar == null) {
           	toolBar = popup.createToolBar();
		}
		return toolBar;
	}
	
   /** Get the fixed position of the floating toolbar. 
    */
    public String getFloatingToolBarPosition(){
        // The toolbar's fixed position and orientation are only stored in the attributes here.
        return attribs.getFloatingToolBarPosition();
    }
    public void setFloatingToolBarPosition(String str){
        attribs.setFloatingToolBarPosition(str);
    }
    
	/** Get the orientation of the floating toolbar.
	 * @see javax.swing.JToolBar#setOrientation
	 * @return the toolbar orientation
	 */
	public int getFloatingToolBarOrientation(){
	    return attribs.getFloatingToolBarOrientation();
	}
	public void setFloatingToolBarOrientation( int value ){
	    attribs.setFloatingToolBarOrientation(value);
	}

	/*
	Creates the panel listing the pieces that are off the board.
	*/
	public JComponent createOffBoardPanel(Vector pieces)
	{
		return new OffBoardPanel( pieces, getGameController() );
	}

	/**
	 * The flag does not change the result: a GameBoardToolBar for this board is returned either
	 * way.
	 */
	public JComponent createActionBar(boolean onPiecesDlg) {
	    return new GameBoardToolBar(this);
	}    
	
	/** Create the attribute object for this game.
	 * 
	 * Each game has a different game plugin which can be subclassed. The subclassing object
	 * will overriding this method to create the correct subclass
	 * @return non-null attribute object
	 */
	public GameBoardAttributes createAttributes()
	{
		// Runs inside the constructor after game is set but before panel, dot and popup exist, so
		// an override must not touch those fields.
		return new GameBoardAttributes( getGamePlugin().getGamePluginDefinition().getId() );
	}
	
	/** Create the map overlay legend to display the current map over lay information.
	 * 
	 * @return non-null MapOverlayLegend to display legend
	 * @see #getMapOverlayLegend
	 */
	public MapOverlayLegend createMapOverlayLegend(){
	    // The title includes the channel name, so the game panel must already be available.
	    return new MapOverlayLegend( getGameBoardFrame(), "Legend - " + getGamePanel().getChannelName(), getMapOverlay() );
	}
	
	/** Return the MapOverlayLegend for this board.
	 * 
	 * It will create it if it does not exist yet.
	 * @return MapOverlayLegend to use
	 * @see #createMapOverlayLegend
	 */
	public MapOverlayLegend getMapOverlayLegend(){
	    if( legend == null ){
	        legend = createMapOverlayLegend();
	    }
	    return legend;
	}
	
	/** Display the MapOverlayLegend if not null.
	 *  @see #getMapOverlayLegend
	 */
	public void showMapOverlayLegend(){
	    // Each showing re-registers the legend as a floating window and resets its overlay, so it
	    // reflects the overlay current at that moment.
	    if( getMapOverlayLegend() != null ) {
	        getGamePanel().addFloatingWindow( getMapOverlayLegend() );
	        getMapOverlayLegend().show();
	        getMapOverlayLegend().setMapOverlay( getMapOverlay() );
	        getMapOverlayLegend().invalidate();
	        getMapOverlayLegend().repaint();
	    }
	}
	
	public MiniMapDialog createMiniMapDlg() {
	    return new MiniMapDialog( getGameBoardFrame(), "Mini Map - " + getGamePanel().getChannelName(), getGamePlugin() );
	}
	
	public void addMiniMap(MiniMapUI map) {
	    // Null and already registered maps are ignored, so a map is never refreshed twice per
	    // update; a new map is drawn immediately.
	    if( map == null || miniMaps.contains(map) ) return;
	    
	    miniMaps.addElement( map );
	    updateMiniMapUI( map );
	}
	public void removeMiniMap(MiniMapUI map) {
	    if( map == null ) return;
	    
	    miniMaps.removeElement( map );
	}
	public MiniMapDialog getMiniMapDlg() {
	    // Created lazily and registered as a mini map, which keeps it in step with later
	    // updateMiniMap calls.
	    if( miniMap == null ){
	        miniMap = createMiniMapDlg();
	        addMiniMap(miniMap);
	    }	    
	    return miniMap;
	}
	public void showMiniMap() {
	    if( getMiniMapDlg() != null ){	        
	        getGamePanel().addFloatingWindow( getMiniMapDlg() );	        
	        getMiniMapDlg().show();
	        
	        // Re-applies the plugin overlay on each showing; the board image itself was set when
	        // the map was registered.
	        getGamePlugin().overlayMiniMap( getMiniMapDlg().getMap() );	        
	        getMiniMapDlg().invalidate();
	        getMiniMapDlg().repaint();
	    }
	}
	
	public RollDiceDlg createRollDiceDlg(){
	    return new RollDiceDlg( getGameBoardFrame(), getGameController() );
	}
	/**
	 * One dice dialog per board, created on first request.
	 */
	public RollDiceDlg getRollDiceDlg(){
	    if( rollDice == null ){
	        rollDice = createRollDiceDlg();
	    }
	    return rollDice;
	}
	public void showRollDiceDlg(){
	    if( getRollDiceDlg() != null ){	        
	        getGamePanel().addFloatingWindow( getRollDiceDlg() );	
	        getRollDiceDlg().show();
	    }
	}
	
	public RangeTrackerDlg createRangeTrackerDlg(){
		return new RangeTrackerDlg( getGameBoardFrame(), "Range Tracker - " + getGamePanel().getChannelName(), getGameController() );
	}
	
	/**
	 * One range tracker dialog per board, created on first request.
	 */
	public RangeTrackerDlg getRangeTrackerDlg(){
		if( rangeTracker == null ){
			rangeTracker = createRangeTrackerDlg();
		}
		return rangeTracker;
	}
	
	public void showRangeTracker(){
		if (getRangeTrackerDlg() != null) {
			getGamePanel().addFloatingWindow(getRangeTrackerDlg());
			getRangeTrackerDlg().show();
		}
	}

	/**
	 * Trackers are stored per kind string in the attributes.
	 */
	public void setRangeTrackers(String kind, Vector vec) {
		attribs.setRangeTrackers(kind,vec);
	}
	
	public Vector getRangeTrackers(String kind) {
		return attribs.getRangeTrackers(kind);
	}
	
	public void setAlarms( ArrayList alarms )
	{
		attribs.setAlarms( alarms );
	}
	
	public ArrayList getAlarms()
	{
		return attribs.getAlarms();
	}
	
	public void setSplitHorizontal(boolean splitHorizontally){
		attribs.setSplitHorizontal(splitHorizontally);
	}
	
	public boolean getSplitHorizontal(){
		return attribs.getSplitHorizontal();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Single and multi GamePiece selection routines start here

	public boolean isSelectedGamePiece( GamePiece pc )
	{
	    // A null piece is never selected.
	    if( pc == null ) return false;
	    
		// Pieces in the list match by ID, so a different object with the same ID counts as
		// selected.
		for( int i = 0; i < selectedPieceList.size(); i++ )
		{
			GamePiece gp = (GamePiece)selectedPieceList.get(i);
			if( pc.getID().equals( gp.getID()) )
				return true;
		}
		
		// The current piece matches only by object identity, not by ID.
		return currentPiece == pc;
	}
	
	public GamePiece getCurrentGamePiece()	
	{ 
	    // With no current piece, a list of exactly one piece stands in for it; with none or
	    // several, null is returned.
	    if( currentPiece == null && selectedPieceList.size() == 1 )
	    {
	        return (GamePiece)selectedPieceList.get(0);
	    }
	    
		return currentPiece; 
	}
	
	public void setCurrentGamePiece( GamePiece pc ) { setCurrentGamePiece( pc, false ); }
	/**
	 * Makes pc the only selected piece, replacing any multi-selection, and swaps the board menu's
	 * piece submenu.
	 */
	public void setCurrentGamePiece( GamePiece pc, boolean centerBoard )	
	{ 
	    // The board menu must already exist through getMenu whenever a selected piece has a menu,
	    // because menu is used directly here and below.
	    if( currentPiece != null && pieceMenu != null )
			menu.remove( pieceMenu );
	    
	    GamePiece oldSelect = currentPiece;
	    
		// clear list of selected pieces
		selectedPieceList.clear();
		// The list was cleared just before, so the new piece alone is selected; null leaves
		// nothing selected.
		currentPiece = pc;
		
		pieceMenu = null;
		if (currentPiece != null) 
		{
			// The piece's own menu is inserted at the top of the board menu.
			pieceMenu = currentPiece.getMenu();
			if( pieceMenu != null )
				menu.insert( pieceMenu, 0 );
			
			// Both the new and the old piece are repainted so the highlight moves from one to the
			// other.
			currentPiece.repaint();
		}
		
		if( oldSelect != null )
		{
			oldSelect.repaint();
		}
		
		// Centring uses the piece's pixel location inside the board.
		if (centerBoard && currentPiece != null) {
			centerBoard(currentPiece.getLocation().x, currentPiece.getLocation().y);
		}
		
		// Broadcasts the IDs of the whole selection after the change: one ID, or none when pc is
		// null.
		Vector idList = new Vector();
		List list = getSelectedGamePieces();
		
		for( int i = 0; i < list.size(); i++ )
		{
			GamePiece gp = (GamePiece)list.get(i);
			idList.add( gp.getID() );
		}	

		fireBoardEvent( "MsgBoardSetPiecSelection", idList );
	}
	
	public void addSelectedGamePiece( GamePiece pc )
	{
		// Null and already selected pieces are ignored, so no duplicate entry or event is
		// produced.
		if( pc == null ) return;
		
		if( isSelectedGamePiece(pc) ) return;
		
		selectedPieceList.add( pc );

		pc.repaint();
		
		fireBoardEvent( "MsgBoardAddPiecSelect", pc.getID() );
	}
	
	public void removeSelectedGamePiece( GamePiece pc )
	{
		if( pc == null ) return;
		
		// Removing the current piece also takes its submenu out of the board menu.
		if( currentPiece == pc )
		{
			if( pieceMenu != null )
				menu.remove( pieceMenu );
			pieceMenu = null;
			currentPiece = null;
		}
			
		// Only the first entry with a matching ID is removed.
		for( int i = 0; i < selectedPieceList.size(); i++ )
		{
			GamePiece gp = (GamePiece)selectedPieceList.get(i);
			if( pc.getID().equals( gp.getID()) )
			{
				selectedPieceList.remove( i );
				break;
			}
		}
		
		pc.repaint();
		
		// The event is fired even if the piece was not selected.
		fireBoardEvent( "MsgBoardRemovePiecSelect", pc.getID() );
	}
	
	public List getSelectedGamePieces()
	{
		// Returns a new list, so callers can change it without touching the selection.
		ArrayList list = new ArrayList();
		list.addAll(selectedPieceList);
		
		if( currentPiece != null )
		{
			// make sure the current piece, is not already in the list
			int i = 0;
			// The current piece is appended only if no list entry has its ID: list [A,B] with
			// current C gives [A,B,C], with current A gives [A,B].
			for( i = 0; i < selectedPieceList.size(); i++ )
			{
				GamePiece gp = (GamePiece)selectedPieceList.get(i);
				if( currentPiece.getID().equals( gp.getID()) )
					break;
			}
			if( i >= selectedPieceList.size() )
				list.add( currentPiece );
				
			return list;
		}
		return list;
	}
	
	public void clearSelectedGamePiece()
	{
		// The menu removal needs menu to exist when a current piece has a submenu.
		if( currentPiece != null && pieceMenu != null )
			menu.remove( pieceMenu );

		// The selection is captured before clearing so the deselected pieces can be repainted and
		// reported.
		List list = getSelectedGamePieces();
			
		currentPiece = null;
		selectedPieceList.clear();
		
		Vector idList = new Vector();
		for( int i = 0; i < list.size(); i++ )
		{
			GamePiece gp = (GamePiece)list.get(i);
			gp.repaint();
			idList.add( gp.getID() );
		}
		
		fireBoardEvent( "MsgBoardClearPiecSelection", idList );
	}
	
	public List getClipboard()
	{
		// Returns null when nothing has been copied yet for this plugin; paste checks for that.
		String id = getGamePlugin().getPluginId();
		return (List)clipBoard.get(id);
	}
	
	public void setClipboard( List list )
	{
		String id = getGamePlugin().getPluginId();
		clipBoard.put(id,list);
	}
	
	public void copy()
	{
		List pieces = getSelectedGamePieces();
		List exports = new ArrayList();
		for( int i = 0; i < pieces.size(); i++ )
		{
			GamePiece gp = (GamePiece)pieces.get(i);
			// Only pieces owned by the local user or by "nobody" are exported; the clipboard is
			// replaced even when nothing qualifies.
			if( gp.isLocalOwner() || "nobody".equals( gp.getOwner() ) )
				exports.add( GamePiece.exportString(gp) );
		}
		setClipboard( exports );
	}
	
	public void paste()
	{
		paste( null );
	}
	
	public void paste(BoardLocation loc)
	{
		// Each stored string is imported as a new piece at loc, or with a null location when
		// called through paste().
		List pieces = getClipboard();
		if( pieces == null ) return;
		
		for( int i = 0; i < pieces.size(); i++ )
		{
			String str = (String)pieces.get(i);
			
			try 
			{
				getGameController().importPieceOnBoard( loc, null, str );
			} 
			catch (Throwable t) 
			{ 
				// A failure is printed and the loop goes on: with three strings where the second
				// throws, the first and third are still imported.
				t.printStackTrace();
			}
		}
	}
	// GamePiece selection routines end here
	///////////////////////////////////////////////////////////////////////////

	public void setSelectedGamePiece( List list )
	{
		// A null list leaves the selection unchanged, while an empty list clears it.
		if( list == null ) return;
		
		// Clearing fires a clear event first, then a set event follows for the new pieces.
		clearSelectedGamePiece();
		
		// Entries must be GamePieces, since each is cast below to read its ID.
		selectedPieceList.addAll(list);
		Vector idList = new Vector();
		for( int i = 0; i < selectedPieceList.size(); i++ )
		{
			GamePiece gp = (GamePiece)selectedPieceList.get(i);
			idList.add( gp.getID() );
			gp.repaint();
		}
		
		fireBoardEvent( "MsgBoardSetPiecSelection", idList );
	}
	
	/** Set the selected game pieces by the GamePieceID values for the board.
	 * This calls getGameController().getGamePiece(pieceId), and calls the 
	 * convert routine to add to the selected game pieces.
	 * @param list list of strings
	 * @see #setSelectedGamePiece( List )
	 */
	public void setSelectedGamePieceIds( List list ) {
	    // IDs the controller cannot resolve are skipped, and a null list results in an empty
	    // selection, so the current selection is cleared.
	    ArrayList gps = new ArrayList();
	    if( list != null ){
	        for( int i = 0; i < list.size(); i++ ){
	            GamePiece gp = getGameController().getGamePiece((String)list.get(i));
	            if( gp != null ){
	                gps.add( gp );
	            }
	        }
	    }
	    
	    setSelectedGamePiece( gps );
	}
	
	public void rotateStack()
	{
		List list = getSelectedGamePieces();
		// Locations are gathered in a HashSet, so a stack holding several selected pieces is
		// rotated once, as far as BoardLocation equality matches them.
		HashSet locations = new HashSet();
		
		for( int i = 0; i < list.size(); i++ )
		{
			GamePiece gp = (GamePiece)list.get(i);
			locations.add( gp.getBoardLocation() );
		}
		
		Iterator iter = locations.iterator();
		while( iter.hasNext() )
		{
			BoardLocation loc = (BoardLocation)iter.next();
			rotateStack( loc );
		}
	}
	
	public void nextGamePiece()
	{}
	
	public void previousGamePiece()
	{}

	public void rotateStack( BoardLocation loc )
	{
		GamePiece tmpPiece = null;
		Vector<GamePiece> sortPieces = new Vector();
		int maxDepth = 0;
		boolean depthChanged = false;
		
		// Pieces at this board location; with fewer than two there is nothing to rotate.
		Vector pcs = game.findGamePieceExistsByAttribute( "boardLocation", loc , 2);
		
		if( pcs == null ) return;
		if( pcs.size() < 2 ) return;
		
		GamePiece bottomPiece = (GamePiece)pcs.elementAt(0);
		
		// Picks the piece with the greatest depth; since only strictly greater depths count, the
		// first piece stays chosen when all depths are 0.
		for (int i = 0; i < pcs.size(); i++) {
			tmpPiece = (GamePiece) pcs.elementAt(i);
			if( tmpPiece.getDepth() > maxDepth )
			{
				maxDepth = tmpPiece.getDepth();
				bottomPiece = tmpPiece;
			}
			tmpPiece = null;
		}

		// Moving the deepest piece to the front cycles the stack: depths A0, B1, C2 become C0, A1,
		// B2.
		moveToFront( bottomPiece );
	}	

	public void saveStyles(){
        // Copies the live notes into the attributes before saving.
        setNotes(getGameController().getPersonalNotes().getDocument());
        GameBoardAttributes.Note[] notes = getGameController().getPersonalNotes().getSubDocuments();
        // Old sub-notes are cleared first so deleted sub-notes are not kept.
        attribs.clearSubNotes();
        for(int i = 0; i < notes.length; i++ ){
            attribs.setNote(notes[i].getKey(), notes[i].getNote());
        }
        // Floating window positions and text styles are saved last.
        getGamePanel().saveFloatWindowPositions();
        attribs.setTextStyles(getGamePanel().getStyles());
	}
	
	protected void repaintBoard(boolean resetImage){
	    // Repaints are dropped while a batch of settings is applied; the batch ends with its own
	    // repaintBoard call.
	    if( !settingAttrib ){
	        super.repaintBoard(resetImage);
	    }
	}
	
	public void setBoardAttributeObject( GameBoardAttributes obj )
	{
		// A null object is ignored and the current attributes stay in effect.
		if (obj == null) {
			return; // No attributes to load yet
		}
        try 
        {
            settingAttrib = true;
    
			// From here on every setter writes back into the new object, keeping screen and
			// attributes in step.
			attribs = obj;

			setCellSize(attribs.getCellSize());
			setBoardSize(attribs.getBoardSize());
			setMapOverlay(attribs.getMapOverlay());
			setMapTextColor(attribs.getMapTextColor());
			setMapLineColor(attribs.getMapLineColor());
			setBoardColor(attribs.getBoardColor());
			setShowMapLabels(attribs.getShowMapLabels());
			// The mini map is only resized if its dialog already exists; otherwise it takes the
			// size when it is created.
			if( miniMap != null ){
			    getMiniMapDlg().getMap().setMapSize(attribs.getBoardSize());
			    updateMiniMap();
			}

			setOffBoardListShown(attribs.isOffBoardListShown());
			setActionbarShown(attribs.isActionbarShown());
			setActionbarOnTop(attribs.isActionbarOnTop());
			setToolBarShown(attribs.isToolbarShown());
			setChatAreaShown(attribs.isChatAreaShown());
			setBoardFloating(attribs.isBoardFloating());
			setLogFloating(attribs.isLogFloating());
			setNoteFloating(attribs.isNoteFloating());

			setBackground(attribs.getBoardColor());
			if (attribs.getTextStyles() != null) {
				getGamePanel().setStyles(attribs.getTextStyles());
			}
			// The personal log, notes and sub-notes are replaced with the restored ones; sub-notes
			// are cleared first so none from the previous game remain.
			getGameController().getPersonalLog().setEventLog(	attribs.getEventLog() );
			getGameController().getPersonalNotes().setDocument(	attribs.getNotes() );
			
			getGameController().getPersonalNotes().clearSubDocuments();
			GameBoardAttributes.Note[] notes = attribs.getSubNotes();
			if (notes != null) {
				for (int i = 0; i < notes.length; i++) {
					getGameController().getPersonalNotes().setSubDocument(notes[i].getKey(),notes[i].getNote());
				}
			}
			if (attribs.getChatForeground() != null) {
				getGamePanel().setChatForeground(attribs.getChatForeground());
			}
			if (attribs.getChatBackground() != null) {
				getGamePanel().setChatBackground(attribs.getChatBackground());
			}
			if( pieceListDlg != null ){	// update the GameControlUI for the restored game
			    // The dialog is told about the restore later on the event dispatch thread, after
			    // this method has finished.
			    SwingUtilities.invokeLater(new Runnable(){		public void run(){     pieceListDlg.gameRestored();      }    });
			}
			// A failure to load the overlay file is ignored here, leaving the overlay set from the
			// attributes above.
			if( attribs.getOverlayFilename() != null ){	// load any changes in the map
			    try {
                    loadOverlay();
                } catch ( IOException ioex ){
                    // empty
                }
			}
		} finally {
		    settingAttrib = false;
		}
		
		// One full repaint after the flag is cleared, since the ones requested inside were
		// suppressed.
		repaintBoard(true);
	}
	
	public GameBoardAttributes getBoardAttributeObject()
	{
		return attribs;
	}
	
	public EventLog getEventLog(){
	    return attribs.getEventLog();
	}
	/**
	 * The entry goes into the attributes' event log, then the personal log is told so it can show
	 * it.
	 */
	public void addLogEntry( String lockKey, String key, String entry, boolean publicEntry ){
		attribs.getEventLog().addEntry( lockKey, key, entry, publicEntry);
		if( getGameController() != null ){
		    getGameController().getPersonalLog().notifyAddEntry();
		}
	}
	/**
	 * These overrides forward to the base class and copy the value into the attributes so it is
	 * saved with the board.
	 */
	public void setMapOverlay( MapOverlay o ){
	    super.setMapOverlay(o);
	    attribs.setMapOverlay(o);
	}
	public void setShowMapLabels( boolean show ){
	    super.setShowMapLabels(show);
	    attribs.setShowMapLabels(show);
	}
	public void setBoardColor( Color color ){
	    super.setBoardColor(color);
	    attribs.setBoardColor(color);
	}
	public void setMapLineColor( Color color ){
	    super.setMapLineColor(color);
	    attribs.setMapLineColor(color);
	}
	public void setMapTextColor( Color color ){
	    super.setMapTextColor(color);
	    attribs.setMapTextColor(color);
	}
	
	public void setGameControlAlwaysOnTop( boolean b )
	{
	    boolean changed = b != isGameControlAlwaysOnTop();
	    
		// If the piece dialog exists it is rebuilt, because createPieceDlg picks a dialog or a
		// frame from this flag; it is rebuilt even when the value is unchanged.
		attribs.setGameControlAlwaysOnTop( b );
		
		if( getPieceDlg() != null ){
			boolean isShown = ((Window)getPieceDlg()).isShowing();
			((Window)getPieceDlg()).hide();
			getGamePanel().removeFloatingWindow((Window)getPieceDlg());
			
			// The replacement is shown only if the old window was showing, and is registered as a
			// floating window in the old one's place.
			pieceListDlg = createPieceDlg();
			
			if( isShown )
				pieceListDlg.show();

			getGamePanel().addFloatingWindow((Window)pieceListDlg);

			updateActionBar();
			updatePieceListDlg();
		}
		
	}
	
	public boolean isGameControlAlwaysOnTop()	{ return attribs.isGameControlAlwaysOnTop(); }
	
	/**
	 * Stores the flag and hides or shows the dot to match.
	 */
	public void setDotHidden( boolean b )
	{
		attribs.setDotHidden(b);
		dot.setVisible( !b );
	}
	
	public boolean isDotHidden() { return attribs.isDotHidden(); }
	public void setActionbarOnTop( boolean b )
	{
		attribs.setActionbarOnTop( b );
		
		// Adding a child a container already holds moves it, so re-adding places the action bar
		// North or South; when the bar is hidden nothing is added.
		if( b && isActionbarShown() )
			panel.add("North", actionbar);
		
		if( !b && isActionbarShown() )	
			panel.add("South", actionbar);

		panel.validate();
	}
	
	public boolean isActionbarOnTop() 
	{
		return attribs.isActionbarOnTop();
	}
	
	public void setOffBoardListShown( boolean b )
	{
		attribs.setOffBoardListShown( b );
		
		// Removes or re-adds the off-board list at the West edge, then lays the panel out again.
		if( !b )
		{
			panel.remove( offBoardPieces );
			panel.validate();
			return;
		}
		
		panel.add("West", offBoardPieces);
		panel.validate();
	}
	
	public boolean isOffBoardListShown() 
	{
		return attribs.isOffBoardListShown();
	}
	
	/**
	 * Hiding removes the bar; showing puts it North or South according to isActionbarOnTop.
	 */
	public void setActionbarShown( boolean b )
	{
		attribs.setActionbarShown( b );

		if( !b )	
		{
			panel.remove(actionbar);
			panel.validate();
			return;
		}
		
		if( b && isActionbarOnTop() )
		{
			panel.add("North", actionbar);
			panel.validate();
			return;
		}

		if( b && !isActionbarOnTop() )
		{
			panel.add("South", actionbar);
			panel.validate();
			return;
		}
	}
	
	public boolean isActionbarShown() 
	{
		return attribs.isActionbarShown();
	}
	
	public boolean isOpenGameControl() {
	    return attribs.isOpenGameControl();
	}
	public void setOpenGameControl( boolean value ){
		attribs.setOpenGameControl(value);
	}
	
	public void setToolBarShown( boolean b )
	{
		// Called first because toolBar is used directly below and may not exist yet.
		getFloatingToolbar();	// getFloating has the side effect of creating the toolbar if needed
		attribs.setToolbarShown(b);
		toolBar.setVisible( b );
	}
	
	public boolean isToolBarShown() 
	{
		return attribs.isToolbarShown();
	}
	
	/**
	 * The chat area lives in the game panel, so that is where it is added or removed.
	 */
	public void setChatAreaShown( boolean b )
	{
		if( b )
		{
			getGamePanel().addMessagePanel();
		}
		else
		{
			getGamePanel().removeMessagePanel();
		}
		
		attribs.setChatAreaShown(b);
	}
	
	public boolean isChatAreaShown() { return attribs.isChatAreaShown(); }
	

	/**
	 * Stores the flag and asks the game panel to move the board between docked and floating.
	 */
	public void setBoardFloating( boolean b ){
	    attribs.setBoardFloating( b );
	    getGamePanel().convertBoardToFloating( b );
	}
	public boolean isBoardFloating(){
	    return attribs.isBoardFloating();
	}

	public void setLogFloating( boolean b ){	
	    attribs.setLogFloating( b );
	    getGamePanel().convertLogToFloating( b );
	}
	public boolean isLogFloating(){
	    return attribs.isLogFloating();
	}

	
	public void setNoteFloating( boolean b ){	
	    attribs.setNoteFloating( b );
	    getGamePanel().convertNotesToFloating( b );
	}
	public boolean isNoteFloating(){
	    return attribs.isNoteFloating();
	}
	
	/**
	 * Notes are kept only in the attributes.
	 */
	public void setNotes( String str ){
	   attribs.setNotes(str);
	}
	
	public void setNote(String key, String str) {
        attribs.setNote(key,str);
    }
	
	public String getNotes(){
	    return attribs.getNotes();
	}
    
	public String getNote(String key) {
        return attribs.getNote( key );
    }
	
    public void changeNoteKey( String keyFrom, String keyTo ) {
        // rename the note key
        attribs.changeNoteKey( keyFrom, keyTo );
    }
    
	///////////////////////////////////////////////////////////////////////////
	// View Routines Start Here
	
	public Vector getGamePieces(boolean onlyVisible) {
		return game.getGamePieces( onlyVisible );
	}
	
	protected void repositionPieces() {
		// Recomputes the pixel position of every visible piece from its board location, e.g. after
		// a cell size change.
		Vector vecGamePieces = getGamePieces( true );

		if (vecGamePieces == null) return;
		GamePiece gp;

		for (int i = 0; i < vecGamePieces.size(); i++) {
			gp = (GamePiece) vecGamePieces.elementAt(i);
			gp.calcPositionFromBoardLocation();
		}
	}
	
	protected GamePiece[] hitPieces(int x, int y){
	    // Tests every visible piece in the controller's order and returns the pieces hit at that
	    // point, or null rather than an empty array when none is hit.
	    Vector vecGamePieces = game.getGamePieces(true);
		Vector hits = new Vector();
		GamePiece gp;
		GamePiece[] hitPieces = null;
		
		if (vecGamePieces == null) return null;
		
		Util.debug("x = " + x + ", y = " + y);
		Util.debug("num of pieces = " + vecGamePieces.size());
		
		for (int i = 0; i < vecGamePieces.size(); i++) 
		{
			gp = (GamePiece) vecGamePieces.elementAt(i);

			if( gp.hit(x,y) )
				hits.addElement( gp );
		}
		
		if( hits.size() == 0 ) return null;
		
		hitPieces = new GamePiece[hits.size()];
		hits.copyInto(hitPieces);
		
		return hitPieces;
	}	

	public void setCellSize( int size )
	{
		int old = getCellSize();
				
		// An unchanged size does nothing.
		if( old == size ) 	return;

		// The previous flag value is restored rather than cleared, so a call from inside
		// setBoardAttributeObject keeps repaints held until that method ends.
		boolean curent = settingAttrib;
		try 
		{
			settingAttrib = true;
			
			super.setCellSize( size );
		
			attribs.setCellSize( size );
			if( dot != null )
			{
				// The dot keeps three quarters of the cell size: 48-pixel cells give a 36-pixel
				// dot.
				int dotSize = (size * 3) / 4;
				dot.setDotSize(dotSize);
				resizeStringEndPairs(dotSize);
			}
			
			repositionPieces();
		} 
		finally
		{
			settingAttrib = curent;
		}
		
		// Suppressed when the caller still holds settingAttrib.
		repaintBoard(true);
	}
	
	public void addToTeam(String teamName, String playerName)
	{
		attribs.addToTeam( teamName, playerName );
	}
	
	public void removeFromTeam(String teamName, String playerName)
	{
		attribs.removeFromTeam( teamName, playerName );
	}
	
	public boolean isOnTeam(String teamName, String playerName) {
	    return attribs.isOnTeam (teamName, playerName);
	}
	
	/**
	 * Returns whether a team of that name exists, through the attributes' isATeam.
	 */
	public boolean isOnTeam(String teamName)
	{
		return attribs.isATeam(teamName);
	}
	
	public boolean sameTeam(String playerName1, String playerName2)
	{
		return attribs.sameTeam(playerName1, playerName2);
	}
	
	/**
	 * Checks the local user's name.
	 */
	public boolean isGameOwner()
	{
		return isGameOwner( GUB.getGUB().getUserName() );
	}
	
	public boolean isGameOwner(String userName)
	{
		return attribs.isGameOwner(userName);
	}
	
	public void setGameOwner(String name)
	{
		attribs.setGameOwner(name);
	}
	
	public String getGameOwner()
	{
		return attribs.getGameOwner();
	}
	
	public String[] getTeamList()
	{
		return attribs.getTeamList();
	}
	
	/**
	 * Messages go out through the plugin.
	 */
	public void sendNotifyMessage( String str, String style )
	{
		getGamePlugin().sendMessage(str, style);
	}
	
	public void sendPrivateMessage( String str, String username, String style )
	{
		getGamePlugin().sendPrivateMessage(str, username, style);
	}

    public void setBoardSize( BoardLocation size ) {
        // Changes made in player mode are broadcast; changes in any other mode are applied locally
        // only.
        setBoardSize(size, inPlayerMode() );
    }
    
    public void setBoardSize( BoardLocation size, boolean fireEvent ){
        BoardLocation old = getBoardSize();
        
        // An equal size returns early, so no mini map update or event occurs.
        if( old != null && old.equals(size) ){
            return; 
        }
        
        attribs.setBoardSize(size);

        // Only an existing mini map dialog is resized and refreshed.
        if( miniMap != null ){
            getMiniMapDlg().getMap().setMapSize(size);
            updateMiniMap();
        }        
        super.setBoardSize(size);
        
        // The broadcast sends the size now stored in the attributes.
        if( fireEvent && getGamePlugin() != null ){
            sendBoardSize();
        }
    }
    
    public void sendBoardSize(){
        getGamePlugin().fireChangeBoardSize(attribs.getBoardSize());
    }    
	
    public String getBoardId(){
        return attribs.getBoardId();
    }
    public void setBoardId( String id ){
        attribs.setBoardId(id);
    }
	
    /**
     * Arbitrary named values kept in the attributes and saved with them.
     */
    public void setProperty( String name, Object obj ){
        attribs.setProperty(name,obj);
    }
    
    public Object getProperty( String name ){
        return attribs.getProperty(name);
    }
    public Object getProperty( String name, Object defaultValue ){
        return attribs.getProperty(name,defaultValue);
    }

    public GameController getGameController()
    {
        return game;	
    }
    
    /**
     * Each of these accessors returns null if any link from controller to plugin to frame is
     * missing.
     */
    public GamePlugin getGamePlugin(){
        if( game == null ) return null;
        return game.getGamePlugin();	
    }

    public GamePanel getGamePanel() {
        if( getGameFrame() == null ) return null;
        return getGameFrame().getGamePanel();
    }
    
    public GameFrame getGameFrame(){
        if( game == null ) return null;
        if( game.getGamePlugin() == null ) return null;
        return game.getGamePlugin().getGameFrame();
    }
    
    public JFrame getGameBoardFrame()
    {			
        // Finds the nearest JFrame containing the board, or null if there is none; the JFrame
        // class is loaded once and cached.
        return (JFrame)SwingUtilities.getAncestorOfClass(
                (jFrameClass == null ? (jFrameClass = loadClass("javax.swing.JFrame")) : jFrameClass), this);
    }
    
	public GameDefinition getGameDefinition(){
		if( game == null ) return null;
		if( game.getGamePlugin() == null ) return null;
		return game.getGamePlugin().getGameDefinition();
	}

	
	public void addPiece()	
	{
	    // Uses the frame of the message parent as owner for the plugin's piece chooser.
	    addPiece( notifyFrame() );
	}
	
	public void addPiece(Frame frame)
	{
	    // Only players may add pieces, and addingPiece blocks a second start while the first is
	    // still running; it is reset in finally even if the plugin throws.
	    if( getGamePlugin().isInPlayerMode() && !addingPiece ){
	        addingPiece = true;
	        try {
				// When the plugin reports a chosen piece, the current piece is added to the
				// selection.
				if( game.getGamePlugin().selectPiece( frame ) )	// list of possible UI items
				{
					addSelectedGamePiece( getCurrentGamePiece() );
				}
				// Focus returns to the command line only when the call came from the game panel's
				// own frame.
				if( frame == getGamePanel().getFrame() ){
				    getGameFrame().getGamePanel().requestFocusForCommandLine();
				}
	        } finally {
	            addingPiece = false;
	        }
	    } else {
	        JOptionPane.showMessageDialog(notifyParentComponent(),"Only Players can add a piece to the board", "Add Piece Error", JOptionPane.ERROR_MESSAGE);
	    }
	}
	
	
	public void changeUI( String ui )
	{
		try
		{
			// The look and feel is given as a class name; any failure is swallowed and the old
			// look stays.
			UIManager.setLookAndFeel( ui );
			SwingUtilities.updateComponentTreeUI( this );
			// The popup is updated separately because it is not in the board's component tree
			// while hidden.
			SwingUtilities.updateComponentTreeUI( popup );
		}
		catch( Throwable exc )
		{}
		
	}
	
	public List getDefaultColumns()
	{
		return getGamePlugin().getDefaultColumns();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	// Now implement the PropertyChangeListener 

    public void propertyChange(PropertyChangeEvent evt) 
	{
		// Only foreground and background changes are recorded, as the chat colours; other
		// properties are ignored.
		if ( evt.getPropertyName().equals("foreground") )
		{
        	attribs.setChatForeground((Color)evt.getNewValue());
		}
    	else if ( evt.getPropertyName().equals("background") )
		{
        	attribs.setChatBackground((Color)evt.getNewValue());
		}
    } 
	    
	public void fireBoardEvent( BoardEvent pe )
	{
		// The event goes to the controller, which the constructor registered this board with as a
		// board listener.
		game.fireBoardEvent(pe);
	}
	
	public void fireBoardEvent( String evt, Object val )
	{
		// The single value is used as both old and new value.
		fireBoardEvent(new BoardEvent(this, evt, val, val ));
	}
	
	public void fireBoardEvent( String evt, Object oval, Object nval )
	{
		fireBoardEvent(new BoardEvent(this, evt, oval, nval ));
	}
	
	public void addBoardListener(BoardListener li)
	{
		game.addBoardListener(li);
	}
	
	public void removeBoardListener(BoardListener li)
	{
		game.removeBoardListener(li);
	}
	
	protected void processMouseEvent(MouseEvent ae)
	{
		// A popup trigger shows the board menu at the click and stops there, so the board's mouse
		// listeners do not see that event.
		if( ae.isPopupTrigger() )
		{
			popup.show(popupTarget, ae.getX(), ae.getY());
			return;
		}
		
		super.processMouseEvent(ae);
	}
	
	public void setStyle(int newStyle) 
	{
		if (newStyle != imageStyle) 
		{
			Object oldObject = new Integer(imageStyle);
			Object newObject = new Integer(newStyle);
			imageStyle = newStyle;
			repaint();
		}
	}

	public int getStyle() 
	{
		return imageStyle;
	}

	/**
	 * The panel, not the board, is what gets placed in a window: it contains the scroll pane,
	 * off-board list and action bar.
	 */
	public JComponent getUserInterface()
	{
		return panel;
	}
	
	public JComponent getActionBar()
	{
		return actionbar;
	}
	
	public GameBoardPopupMenu getPopupMenu() 
	{
		return popup;
	}
	
	public JMenu getMenu()
	{
		if( menu == null )
		{
			// Built from a fresh popup menu rather than the shared popup, so the menu bar and the
			// popup do not share item components.
			menu = createPopupMenu().createMenu();
			menu.setText( "Board" );
			menu.setMnemonic('B');
		}
		
		return menu;
	}

	public JMenu getModeMenu()
	{
		if( modeMenu == null )
		{
			modeMenu = createModeMenu();
			modeMenu.setMnemonic('M');
		}
		
		// Relabelled on every call so the title and items follow the current mode.
		updateModeMenu();
		
		return modeMenu;
	}
	
	public JMenu createModeMenu()
	{
		Vector vec = getGamePlugin().getModes();
		JMenu menu = new JMenu( "Menu" );
		
		// Creates one placeholder item per mode other than the current one; updateModeMenu fills
		// in their text and commands.
		for( int i = 0; i < vec.size()-1; i++ )
		{
			JMenuItem mi = new JMenuItem( "Switch to " );
			mi.setActionCommand( GameBoard.ACTION_SWITCH_TO_MODE );
			mi.addActionListener( this );
			menu.add( mi );
		}
		
		return menu;
	}
	
	public void updateModeMenu()
	{
		Vector vec = getGamePlugin().getModes();
		JMenu menu = modeMenu;
		int pos = 0;
		
		// Title reads like "Player Mode".
		menu.setText( getCurrentMode().toString() + " Mode" );
		
		for( int i = 0; i < vec.size(); i++ )
		{
			String mode = (String)vec.elementAt(i);
			JMenuItem mi;
		
			// The current mode gets no item; the others reuse existing items in order: modes
			// [Observer, Player, Referee] in Player mode give "Switch to Observer Mode" and
			// "Switch to Referee Mode".
			if( mode.equals( getCurrentMode().toString() ) )
				continue;
		
			if( pos >= menu.getItemCount() )
			{
				mi = new JMenuItem();
			}
			else
			{
				mi = menu.getItem(pos);
			}
			
			mi.setText("Switch to " + mode + " Mode" );
			mi.setActionCommand( ACTION_SWITCH_TO_MODE + mode );
			pos++;
		}
		
		// Surplus items left over from a mode list with more entries are removed from the end.
		while( pos < menu.getItemCount() )
		{
			menu.remove(pos);
		}
	}
	
	public void removeAllPieces()
	{
		// The controller drops the pieces first, then the base class clears them from the board.
		game.removeAllPieces();
		super.removeAllPieces();
		
	}
	
	
	public void setWindowPosition( String name, Rectangle rect ){
	    attribs.setWindowPosition( name, rect );
	}
	public Rectangle getWindowPosition( String name ){
	    Rectangle rect = attribs.getWindowPosition(name);
	    if( rect != null ){
	        Toolkit tk = Toolkit.getDefaultToolkit();
	        Dimension screen = tk.getScreenSize();
	        // A stored position within 5 pixels of the screen's right or bottom edge, or beyond,
	        // is moved to (0,0): on a 1920-wide screen, x=1916 gives 1921>1920 and is reset.
	        if( rect.x+5 > screen.width || rect.y+5 > screen.height ){
	            rect.x = 0;
	            rect.y = 0;
	        }
	    }
	    return rect;
	}
	
	public Rectangle getViewPortRect(){
	    return scroller.getViewport().getViewRect();
	}
	
	/** Center the coordinates on the viewport.
	 * @param x location in the coordinate system of the GameBoard
	 * @param y location in the coordinate system of the GameBoard
	 */
	public void centerBoard( int x, int y ){
	    JViewport viewport = scroller.getViewport();
	    Rectangle dim  = viewport.getBounds();
	    // Shifts by half the viewport so the point ends up in the middle, clamped at zero: an
	    // 800x600 viewport and target (1000,700) scroll to a rectangle at (600,400).
	    x -= dim.width/2;
	    y -= dim.height/2;
	    if( x < 0 )	x = 0;
	    if( y < 0 )	y = 0;
	    dim.x = x;
	    dim.y = y;
		// The rectangle has the viewport's size, so scrolling it into view shows that area.
		scrollRectToVisible(dim);
	}
	
	/**
	 * Centres the view on the middle of the dot's bounds.
	 */
	public void centerBoardOnDot(){
	    Rectangle dotDim = dot.getBounds();
	    int x = dotDim.x + dotDim.width/2;
	    int y = dotDim.y + dotDim.height/2;
	    centerBoard( x, y);
	}
	
    public void showPiecesList()
    {
        // The first call creates, shows and registers the dialog and sets its buttons for the
        // mode; later calls only show it and raise it.
        if (pieceListDlg == null)
        {
            pieceListDlg = createPieceDlg();
            pieceListDlg.show();
            
            getGamePanel().addFloatingWindow( (Window)pieceListDlg);
            updateActionBar();
            updatePieceListDlg();
        }
        else
        {
            pieceListDlg.show();
            pieceListDlg.moveToFront();
        }

    }
	
	/** Create the piece dialog for the game.
	 * 
	 * By default the dialog created could be either a JDialog or JFrame depending
	 * on the isGameControlAlwaysOnTop() value.
	 * @see #isGameControlAlwaysOnTop
	 * @return GameControlUI that is a JDialog or JFrame
	 */
    public GameControlUI createPieceDlg(){
        // An always-on-top setting gives a dialog owned by the board's frame; otherwise an
        // independent frame is returned.
        if( isGameControlAlwaysOnTop() ){
            return new GameBoardPieceDlg( getFrame(), getGameController(), "Piece List/Game Control - " + getGamePanel().getChannelName());
        }
        
        GameBoardPieceFrame win = new GameBoardPieceFrame( getGameController(), "Piece List/Game Control - " + getGamePanel().getChannelName() );        
        
        try {
            // The frame icon is optional; any failure to load it is ignored.
            ImageIcon img = Util.loadImage( "icons/listicon.gif", true );
            win.setIconImage( img.getImage() ); // parse out the image from the icon
        } catch( Throwable t ){}
        
        return win;
    }
    
    public void updateTitle()
    {
    	if( getPieceDlg() != null )
    	{
    		getPieceDlg().setTitle("Piece List/Game Control - " + getGamePanel().getChannelName());
    	}
    }
    
    public GameControlUI getPieceDlg()
    {
        return pieceListDlg;
    }
    
    public void setHomeDir( String s )
    {
        strHomeDir = s;
    }
    
    public boolean getDropCenter() 
    { 
        return dropCenter; 
    }
    
    /**
     * Stores the flag and writes a debug line.
     */
    public void setDropCenter(boolean dropCenter) 
    {
        this.dropCenter = dropCenter;
        Util.debug("GameBoard.setDropCenter( " + dropCenter + " )");
    }

    /**
     * The game panel saves its own defaults before the attributes do.
     */
    public void saveDefaults(){
        getGamePanel().saveDefaults();
        attribs.saveDefaults();
   }
    
    /**
     * The off-board panel must implement GamePieceListManager, since it is cast to one here.
     */
    public void addOffBoard( GamePiece gp )
    {
		((GamePieceListManager)offBoardPieces).addPiece( gp );
		
    	attribs.addPiece( gp.getAttributeObject(), false );
        // A negative x marks a piece with no board location; it is frozen while a location is
        // assigned, and finally restores the old frozen state.
        if( gp.getBoardLocation().x < 0 ){
            boolean b = gp.isFrozen();
            try {
                gp.setIsFrozen(true);
                setPieceLocationForAdd(gp);
            } finally {
                gp.setIsFrozen(b);
            }
        }
    }
    
    protected void setPieceLocationForAdd(GamePiece gp){
        // Without a preset location, the piece is centred over the dot and snapped: dot at
        // (100,100) sized 30 and a 40x40 piece give (95,95) before snapping.
        if( addPieceLocation == null ){
            int x = dot.getLocation().x + dot.getSize().width/2 - gp.getSize().width/2;
            int y = dot.getLocation().y + dot.getSize().height/2 - gp.getSize().height/2;
            gp.setLocation(x,y);
            gp.snapToBoardLocation();
        } else {
            // A preset location is used once and then cleared, so the next piece goes back to the
            // dot.
            gp.setBoardLocation(addPieceLocation);
            gp.calcPositionFromBoardLocation();
            addPieceLocation = null;
        }        
    }
    
    public Component add( Component c )
    {
    	// A null component is not added and null is returned.
    	if( c == null ) return null;
    	
        if( c == dot ){
            return super.add( c );
        }
        
        // Any other component at a negative coordinate is placed at the dot's corner and the dot
        // moves on: dot at (10,10) puts the piece at (10,10) and the dot at (15,15).
        if( c.getLocation().x < 0 || c.getLocation().y < 0 )
        {
            c.setLocation( dot.getLocation().x, dot.getLocation().y );
            dot.setLocation( dot.getLocation().x + DOT_OFFSET, dot.getLocation().y + DOT_OFFSET );
        }
        return super.add( c );
    }
    
    public void setAddPieceLocation(BoardLocation loc) {
        addPieceLocation = loc;
    }
    /**
     * Returns the preset location if there is one, else the board location under the dot's centre,
     * without clearing anything.
     */
    public BoardLocation getAddPieceLocation(){
        if( addPieceLocation != null )
            return addPieceLocation;
        int x = dot.getLocation().x + dot.getSize().width/2;
        int y = dot.getLocation().y + dot.getSize().height/2;
        return calcBoardLocation(x,y);
    }
    
    public void setAddPiecePoint(Point pt) {
        setAddPiecePoint(pt.x,pt.y);
    }
    public void setAddPiecePoint(int x, int y) {
        setAddPieceLocation(calcBoardLocation(x,y));
    }
    
    public void addPiece( GamePiece gp ){
        // The piece is recorded in the attributes even if it is not shown; it becomes a child of
        // the board only when it is shown.
        attribs.addPiece( gp.getAttributeObject() );
        if( gp.getBoardLocation().x < 0 ){
            boolean b = gp.isFrozen();
            gp.setIsFrozen(true);
            setPieceLocationForAdd(gp);
            gp.setIsFrozen(b);
        } else {
            // needed to move the attributes back into view.
            gp.calcPositionFromBoardLocation();
        }
        
        // Do not add it if the piece is not shown.
        if( gp.isShownOnBoard() ) {
            add(gp);
        }
    }
    
    public void replacePieceAttribute( GamePieceAttributes piece, GamePieceAttributes replaceWith ){
        attribs.replacePieceAttribute(piece,replaceWith);
    }
    
    public void removePiece( Component c )
    {
    	// The component must be a GamePiece, since it is cast without a check.
    	GamePiece gp = (GamePiece)c;
    	
    	// The piece is removed from whichever holder the attributes say it is in, then dropped
    	// from the attributes.
    	if (attribs.isOnBoardPiece( gp.getAttributeObject() )) 
    	{
    		remove( c );
    	}
    	else if (attribs.isOffBoardPiece( gp.getAttributeObject() )) 
    	{
    		((GamePieceListManager)offBoardPieces).removePiece( gp );
    	}
    	attribs.removePiece( gp.getAttributeObject() );
    }

    /**
     * The discarded piece is kept in the local vector and marked as discarded in the attributes.
     */
    public void addToDiscard( GamePiece gp )
    {
        vecDiscardedPieces.addElement( gp );
    	attribs.movePieceToDiscard( gp.getAttributeObject() );
    }
    
    public void syncBoard()
    {
        game.syncEverything();
    }
    
    public void versionCheck()
    {
       getGameController().requestVersionInfo();
    }
        
    /**
     * Echo a message locally through the game plugin, if there is one.
     */
    public void echoMessage( String str, String style )
    {
        // Without a plugin the message is silently dropped.
        if( game.getGamePlugin() != null )
            game.getGamePlugin().echoMessage(str,style);
    }
    
    public void resetGamePieceId()
    {
    	attribs.resetGamePieceId();
    }
    
    public void moveToFront(Component c)
    {
    	GamePiece tmpPiece;
    	Vector<GamePiece> sortPieces = new Vector();
    	int maxDepth = 0;
    	boolean depthChanged = false;
    	
    	// The base class raises the component first; non-piece components need nothing more.
    	super.moveToFront( c );
    	
    	if( !(c instanceof GamePiece) ) return;
    	GamePiece gp = (GamePiece)c;
    	
    	// The rest renumbers the depths of the visible pieces stacked at the same board location
    	// as the piece.
    	BoardLocation loc = gp.getBoardLocation();
    	
    	// Change the depth of the pieces stacked at this location

    	Vector pcs = game.findGamePieceExistsByAttribute( "boardLocation", loc , 2 );
    	
    	if( pcs == null ) return;
    	// A lone piece has nothing to reorder.
    	if( pcs.size() < 2 ) return;	// no need to continue on
    	
    	for (int i = 0; i < pcs.size(); i++) {
    		tmpPiece = (GamePiece) pcs.elementAt(i);
    		if( tmpPiece.getDepth() > maxDepth && tmpPiece.isShownOnBoard() )
    		{
    			maxDepth = tmpPiece.getDepth();
    		}
    		tmpPiece = null;
    	}
    	
    	// Collects shown pieces in ascending depth, keeping controller order for equal depths;
    	// hidden pieces and depths below zero are left out.
    	for (int depth = 0; depth <= maxDepth; depth++) {
    		for (int i = 0; i < pcs.size(); i++) {
    			tmpPiece = (GamePiece) pcs.elementAt(i);
    			if (tmpPiece.getDepth() == depth && tmpPiece.isShownOnBoard() ) {
    				sortPieces.addElement(tmpPiece);
    			}
    			tmpPiece = null;
    		}
    	}
    	    	
    	// A hidden piece is not in the sorted list, so nothing is renumbered for it.
    	int index = sortPieces.indexOf(gp);
    	
    	if( index < 0 )
    	{
    		Util.debug("Couldn't find piece!!!!");
    		return;
    	}

    	// The piece moves to index 0, so it gets depth 0 and the others shift by one: A0, B1, C2
    	// with C moved give C0, A1, B2.
    	sortPieces.removeElement( gp );
    	sortPieces.insertElementAt(gp, 0);    	
    	
    	for (int i = 0; i < sortPieces.size(); i++) {
    		tmpPiece = (GamePiece) sortPieces.elementAt(i);
    		
    		if( tmpPiece.getDepth() != i )
    			depthChanged = true;
    		
    		tmpPiece.setDepth(i);
    		// The container position follows the new depth, so the drawing order matches the
    		// stack.
    		setPosition(tmpPiece,i);

    		tmpPiece = null;
    	}
    }  
    
    /**
     * Compacts the depths at a location to 0..n-1 in their existing order, including hidden
     * pieces, without changing drawing order: depths 0, 3, 3, 7 become 0, 1, 2, 3.
     */
    public void reCalcDepth(BoardLocation loc)
    {
    	GamePiece tmpPiece;
    	Vector<GamePiece> sortPieces = new Vector();
    	int maxDepth = 0;
    	boolean depthChanged = false;
    	
    	// Change the depth of the pieces stacked at this location

    	Vector pcs = game.findGamePieceExistsByAttribute( "boardLocation", loc , 2 );
    	
    	if( pcs == null ) return;
    	if( pcs.size() == 0 ) return;	// no need to continue on
    	
    	for (int i = 0; i < pcs.size(); i++) {
    		tmpPiece = (GamePiece) pcs.elementAt(i);
    		if( tmpPiece.getDepth() > maxDepth )
    		{
    			maxDepth = tmpPiece.getDepth();
    		}
    		tmpPiece = null;
    	}
    	
    	for (int depth = 0; depth <= maxDepth; depth++) {
    		for (int i = 0; i < pcs.size(); i++) {
    			tmpPiece = (GamePiece) pcs.elementAt(i);
    			if (tmpPiece.getDepth() == depth) {
    				sortPieces.addElement(tmpPiece);
    			}
    			tmpPiece = null;
    		}
    	}

    	for (int i = 0; i < sortPieces.size(); i++) {
    		tmpPiece = (GamePiece) sortPieces.elementAt(i);
    		
    		if( tmpPiece.getDepth() != i )
    			depthChanged = true;
    		
    		tmpPiece.setDepth(i);

    		tmpPiece = null;
    	}
    }    
    
    /**
     * Piece IDs are issued by the attributes, so they are saved and restored with them.
     */
    public long getNextId(){
        return attribs.getNextId();
    }
    
    public long getCurrentId(){
		return attribs.getCurrentId();
	}
    
    /**
    Load a class by name, turning a missing class into a NoClassDefFoundError.
    @param className The fully qualified class name.
    */
    static Class loadClass(String className)
    {
	   {
		  try 
		  { 	
             // A missing class becomes an unchecked NoClassDefFoundError with the original
             // exception as cause, so callers need no try block.
             return Class.forName(className); 
          }
		  catch (ClassNotFoundException notFound)
		  { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(notFound); }
	   }
    }
    
    /**
     * Grabs the first piece hit by a mouse press and snaps it to the nearest board location when
     * the button is released.
     */
    class DragPiece extends MouseAdapter{
        private GamePiece gp = null;
        private int startX;
        private int startY;
        private int origX;
        private int origY;
        
        public void mouseDragged(MouseEvent e){
            if( gp != null ){
                // move piece
                Point pt = GameBoard.this.getLocation();
                gp.setLocation(pt.x + (e.getX() - startX), pt.y + (e.getY() - startY));
                startX = e.getX();
                startY = e.getY();
                
            }
        }
        
        public void mouseMoved(MouseEvent e){
            if( gp != null ){
                // move piece
                Point pt = GameBoard.this.getLocation();
                gp.setLocation(pt.x + (e.getX() - startX), pt.y + (e.getY() - startY));
                startX = e.getX();
                startY = e.getY();
            }
        }
        
        public void mousePressed(MouseEvent e){
            // check for piece
            GamePiece hits[] = hitPieces(e.getX(),e.getY());
            if( hits == null || hits.length == 0 ) return;
            
            // The first hit in controller order is taken; the press point and the piece's original
            // location are recorded.
            gp = hits[0];
            startX = e.getX();
            startY = e.getY();
            if( gp != null ){
                Point pt = gp.getLocation();
                origX = pt.x;
                origY = pt.y;
            }
        }
        
        public void mouseReleased(MouseEvent e){
            if( gp != null ){
                // snap to nearest board location
                gp.snapToBoardLocation();
                // The piece is released, so later moves no longer affect it.
                gp.repaint();
                gp = null;
            }
        }
    }
	/**
	 * Handles double clicks on the board and rubber-band selection of pieces.
	 */
	class MouseHandler extends MouseAdapter implements Serializable, MouseMotionListener
	{
		
		Point anchor;

		public void mouseClicked(MouseEvent ae)
		{
			// Only clicks whose source is the board count: a shift double click adds a piece at
			// the click, a plain double click centres the dot on the click and snaps it.
			if (ae.getSource() == popupTarget) {
				if (ae.getClickCount() > 1) {
					if (ae.isShiftDown()) {
                        setAddPiecePoint(ae.getX(), ae.getY());
						addPiece();
					}
					else {
						// center the dot on the mouse position
						dot.setLocation(ae.getX() -(dot.getSize().width/2),
										ae.getY() -(dot.getSize().height/2));
						
                        dot.snapToBoardLocation();
						dot.repaint();
					}
				}
			}

			super.mouseClicked(ae);
		}

		public void mousePressed(MouseEvent e) {

		    if (!e.isPopupTrigger())
		    {

				// Every non-popup press starts a rubber band with a 1x1 rectangle at the anchor
				// point.
				anchor = new Point(e.getX(), e.getY());
				setSelectionRect(new Rectangle(e.getX(), e.getY(),1,1));        
		    }
		} 

		
        public void setSelectionRect(Rectangle rect) 
        {
        	GameBoard.this.setSelectionRect( rect );
        }
		
        public Rectangle getSelectionRect() 
        {
        	return GameBoard.this.getSelectionRect();
        }

		public void updateSelectionRect(int x,int y,int width, int height)
		{
			GameBoard.this.updateSelectionRect( x, y, width, height );
		}
		
		protected void updateSelect(MouseEvent e)
		{
	           if (anchor != null) 
	           {
	               // Normalises the rectangle so width and height are never negative, whatever the
	               // drag direction: anchor (50,50) and mouse (20,80) give (20,50,30,30).
	               int maxX = Math.max(e.getX(), anchor.x);
	               int maxY = Math.max(e.getY(), anchor.y);
	               int minX = Math.min(e.getX(), anchor.x);
	               int minY = Math.min(e.getY(), anchor.y);

	               updateSelectionRect(minX,minY,maxX - minX,maxY - minY);
	           } 
		}
		
		/**
		 * Motion without a press does nothing, since anchor is null then.
		 */
		public void mouseMoved(MouseEvent e) 
        {
           updateSelect( e );
        }
		
		public void mouseDragged(MouseEvent e) 
        {
           updateSelect( e );
        }
		  

        public void mouseReleased(MouseEvent e) 
        {
           if (getSelectionRect() != null) 
           {
        	   // The old selection is cleared, then every child piece lying fully inside the
        	   // rectangle is selected; the dot and other non-piece children are skipped.
        	   clearSelectedGamePiece();
        	   
           		int numOfComps = GameBoard.this.getComponentCount();
           		for( int i = 0; i < numOfComps; i++ )
           		{
           			Component comp = GameBoard.this.getComponent( i );
           			if( SwingUtilities.isRectangleContainingRectangle( getSelectionRect(), comp.getBounds() ) )
           			{
                        if( comp instanceof GamePiece )
                        {
							addSelectedGamePiece( (GamePiece)comp );
                        }
           			} 
           		}
           		
        	   setSelectionRect(null);
        	   
               repaint();
            }
            
           // Cleared so motion after release no longer changes the rectangle.
           anchor = null;

        }


	}

	/**
	 * Gives focus to the board and then to the piece passed in, which may differ from the board's
	 * current piece.
	 */
	class RequestFocus implements Runnable {
		GamePiece currentPiece;

		public RequestFocus(GamePiece pc) {
			currentPiece = pc;
		}
		public void run()
		{
			requestFocus();
			currentPiece.requestFocus();
		}
	}
}
