/*
 * Provides the game board's right-click menu and reuses the same items for a menu-bar menu
 * (createMenu) and a toolbar (createToolBar). The items come from an XML definition, and this
 * object is the ActionListener for all three. Each time the menu opens, show or SetState disables
 * items according to the plugin's mode and re-reads the floating-window check boxes from the
 * board. show also stores the click point in popupX/popupY. actionPerformed compares the action
 * command against the constants below and forwards the request to the GameBoard, and several
 * position-based actions (add here, center, paste, line of sight) read the stored click point.
 */
package gub.board;

import gub.GUB;
import gub.GUBProperties;
import gub.Util;
import gub.board.alarm.DlgAlarmList;
import gub.board.orders.ProcessOrdersFrame;
import gub.gp.GamePiece;
import gub.gp.MassiveAddDlg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.sgbeal.ui.XJPopupMenu;
import pd.sgbeal.util.ColorHandler;

public class GameBoardPopupMenu extends XJPopupMenu implements ActionListener, GUBProperties, Serializable
{
	/**
	 * The constructor and the toolbar builders find menu items by these command strings, so the
	 * strings have to match the commands used in the file named by getMenuFilename.
	 */
	public final static String ACTION_PASTE_HERE = "ACTION_PASTE_HERE";
	public final static String ACTION_REFRESH = "ACTION_REFRESH";
	public final static String ACTION_ROOM_DESC = "ACTION_ROOM_DESC";
	public final static String ACTION_ROLL_DICE = "ACTION_ROLL_DICE";
	public final static String ACTION_REMOVE_ALL = "ACTION_REMOVE_ALL";

	public final static String ACTION_CENTER_BOARD_ON_DOT = "ACTION_CENTER_BOARD_ON_DOT";
	public final static String ACTION_CENTER_BOARD = "ACTION_CENTER_BOARD";

	public final static String ACTION_TOGGLE_TOOLBAR = "ACTION_TOGGLE_TOOLBAR";
	public final static String ACTION_LOS_STRING = "ACTION_LOS_STRING";
	public final static String ACTION_TOOLBAR_LOS_STRING = "ACTION_TOOLBAR_LOS_STRING";
	public final static String ACTION_BOARD_COLOR= "ACTION_BOARD_COLOR";
	public final static String ACTION_LINE_COLOR= "ACTION_LINE_COLOR";
	public final static String ACTION_TEXT_COLOR= "ACTION_TEXT_COLOR";
	public final static String ACTION_BOARD_COLOR_POPUP= "ACTION_BOARD_COLOR_POPUP";
	public final static String ACTION_LINE_COLOR_POPUP= "ACTION_LINE_COLOR_POPUP";
	public final static String ACTION_TEXT_COLOR_POPUP= "ACTION_TEXT_COLOR_POPUP";
	public final static String ACTION_ADD_PIECE = "ACTION_ADD_PIECE";
	public final static String ACTION_ADD_PIECE_HERE = "ACTION_ADD_PIECE_HERE";
	public final static String ACTION_MASSIVE_ADD_PIECE = "ACTION_MASSIVE_ADD_PIECE";

	public final static String ACTION_CHANGE_CELL_SIZE = "ACTION_CHANGE_CELL_SIZE";
	public final static String ACTION_CHANGE_BOARD_SIZE = "ACTION_CHANGE_BOARD_SIZE";
	public final static String ACTION_LIST_OF_PIECES = "ACTION_LIST_OF_PIECES";
	public final static String ACTION_SYNC_BOARD = "ACTION_SYNC_BOARD";
	public final static String ACTION_VERSION_CHECK = "ACTION_VERSION_CHECK";
	/**
	 * The value differs from the constant's name, and actionPerformed matches it with startsWith,
	 * so any command beginning with this text toggles the labels.
	 */
	public final static String TOGGLE_SHOW_LABELS = "ACTION_SHOW_LABELS";
	public final static String TOGGLE_BOARD_FLOATING = "TOGGLE_BOARD_FLOATING";
	public final static String TOGGLE_LOG_FLOATING = "TOGGLE_LOG_FLOATING";
	public final static String TOGGLE_NOTES_FLOATING = "TOGGLE_NOTES_FLOATING";
	public final static String ACTION_REMOVE_UNIT = "ACTION_REMOVE_UNIT";
	
	public final static String ACTION_ROTATE_STACK = "ACTION_ROTATE_STACK";
	public final static String ACTION_MINI_MAP = "ACTION_MINI_MAP";
	public final static String ACTION_RANGE_TRACKER = "ACTION_RANGE_TRACKER";
	public final static String ACTION_ALARM_LIST = "ACTION_ALARM_LIST";
	public final static String ACTION_EXPORT_POSITIONS = "ACTION_EXPORT_POSITIONS";
	public final static String ACTION_EXPORT_UNITS = "ACTION_EXPORT_UNITS";
	public final static String ACTION_IMPORT_MOVES = "ACTION_IMPORT_MOVES";


	/**
	 * Builds the color popups and color submenus, whose entries fire ACTION_BOARD_COLOR,
	 * ACTION_LINE_COLOR or ACTION_TEXT_COLOR back to this listener; actionPerformed takes the
	 * chosen color from the clicked entry's background.
	 */
	protected ColorHandler colorHandler = Util.getColorHandler();
	
	protected GameBoard board = null;
	/**
	 * Standalone color popups, opened under a toolbar button when a *_COLOR_POPUP command arrives
	 * from a JButton.
	 */
	protected JPopupMenu menuBoardColorPopup;
	protected JPopupMenu menuMapLineColorPopup;
	protected JPopupMenu menuMapTextColorPopup;
	/**
	 * Check boxes found in the loaded menu; show and SetState reset their states from the board
	 * before each display, so they track changes made elsewhere.
	 */
	protected JCheckBoxMenuItem jcmShowLabels;
	protected JCheckBoxMenuItem jcmBoardFloating;
	protected JCheckBoxMenuItem jcmLogFloating;
	protected JCheckBoxMenuItem jcmNotesFloating;

	/**
	 * These submenus are located by their visible text rather than by an action command.
	 */
	protected JMenu floatingMenu;
	protected JMenu boardSettings;
	protected JMenu chartsMenu;
	protected JMenu utilitiesMenu;

	// position where the popup was last shown
	protected int popupX = -1;
	/**
	 * Both stay -1 until the first call to show, which overwrites them with the click point in the
	 * origin component's coordinates.
	 */
	protected int popupY = -1;

	public GameBoardPopupMenu(GameBoard gb)
	{
		super();
		this.board = gb;

		// The menu has to be loaded first, because every lookup below searches the items it
		// creates.
		Util.loadPopupMenu(getMenuFilename(), this, this);

		this.floatingMenu = (JMenu)MenuUtil.findActionItem( this, "Floating Windows" );
		this.boardSettings = (JMenu)MenuUtil.findActionItem( this, "Board Settings" );
		this.chartsMenu = (JMenu)MenuUtil.findActionItem( this, "Charts/Tables" );
		this.utilitiesMenu = (JMenu)MenuUtil.findActionItem( this, "Utilities" );

        jcmShowLabels = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_LABELS);
		jcmBoardFloating = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_BOARD_FLOATING);
		jcmLogFloating = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_LOG_FLOATING);
		jcmNotesFloating = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_NOTES_FLOATING);

		// Each popup lists colors whose entries report back with the plain *_COLOR command, not
		// the *_POPUP one.
		menuBoardColorPopup = colorHandler.getJPopupMenu( "Map Color", this, ACTION_BOARD_COLOR );
		menuMapLineColorPopup = colorHandler.getJPopupMenu( "Line Color", this, ACTION_LINE_COLOR );
		menuMapTextColorPopup = colorHandler.getJPopupMenu( "Text Color", this, ACTION_TEXT_COLOR );


        // Fills the submenu declared for the popup command with color entries that fire the
        // matching plain color command.
        JMenu menu = (JMenu) MenuUtil.findActionItem(this, ACTION_BOARD_COLOR_POPUP);
		colorHandler.addMenu(menu, this, ACTION_BOARD_COLOR);

		menu = (JMenu)MenuUtil.findActionItem(this, ACTION_LINE_COLOR_POPUP);
        colorHandler.addMenu(menu, this, ACTION_LINE_COLOR);

		menu = (JMenu)MenuUtil.findActionItem(this, ACTION_TEXT_COLOR_POPUP);
		colorHandler.addMenu(menu, this, ACTION_TEXT_COLOR);
	}

	/**
	 * The constructor calls this, so a subclass can override it to load another definition; the
	 * override runs before the subclass's own field initializers.
	 */
	public String getMenuFilename()
	{
		return "menu/board_popup.xml";
	}

	public void show( Component origin, int x, int y )
	{
		// Stored so that later actions from this popup act at the spot that was clicked.
		popupX = x;
		popupY = y;
		Vector vec = null;
		// In player mode vec stays null; otherwise the plugin's player popup action list is passed
		// to UIUtil.disableActionItems.
		if (!board.getGamePlugin().isInPlayerMode())
			vec = board.getGamePlugin().getPlayerPopupMenuActions();

		UIUtil.disableActionItems( getComponents(), vec );

		// States are refreshed before super.show so the check boxes are current when the menu
		// appears.
		jcmBoardFloating.setState( board.isBoardFloating() );
		jcmLogFloating.setState( board.isLogFloating() );
		jcmNotesFloating.setState( board.isNoteFloating() );

		super.show( origin, x, y );
	}

	public JMenu createMenu()
	{
		// The new menu gets a SetState listener, so it repeats the popup's disabling and check-box
		// sync each time it is opened, using getPlayerMenuActions instead of the popup list.
		JMenu menu = UIUtil.createMenuFromPopup( this );
		menu.addMenuListener( new SetState( board, jcmBoardFloating, jcmLogFloating, jcmNotesFloating ) );
		return( menu );
	}
 
	/**
	 * Menu listener that does for the menu-bar menu the same work show does for the popup; it
	 * keeps its own references to the board and the three check boxes.
	 */
	class SetState implements MenuListener
	{
		GameBoard board;
		JCheckBoxMenuItem jcmBoardFloating;
		JCheckBoxMenuItem jcmLogFloating;
		JCheckBoxMenuItem jcmNotesFloating;

		public SetState(GameBoard board, JCheckBoxMenuItem jcmBoardFloating, JCheckBoxMenuItem jcmLogFloating, JCheckBoxMenuItem jcmNotesFloating)
		{
			this.board = board;
			this.jcmBoardFloating = jcmBoardFloating;
			this.jcmLogFloating = jcmLogFloating;
	        this.jcmNotesFloating = jcmNotesFloating;
		}

		public void menuSelected(MenuEvent e)
		{
			JMenu menu = (JMenu) e.getSource();
			Vector vec = null;
			if (!board.getGamePlugin().isInPlayerMode())
				vec = board.getGamePlugin().getPlayerMenuActions();

			// Works on the menu's own components, so only the menu that fired the event is
			// affected.
			UIUtil.disableActionItems( menu.getMenuComponents(), vec );
			jcmBoardFloating.setState( board.isBoardFloating() );
			jcmLogFloating.setState( board.isLogFloating() );
			jcmNotesFloating.setState( board.isNoteFloating() );
			vec = null;
			menu = null;
		}

		public void menuDeselected( MenuEvent e )
		{
		}

		public void menuCanceled( MenuEvent e )
		{
		}
	}

	// JToolBar

	protected Vector getToolbarItems()
	{
		Vector vec = new Vector();
		try
		{
			addToolbarItem( vec, ACTION_CHANGE_CELL_SIZE, Util.loadImage("toolbar/HexSize.jpg",true) );
			addToolbarItem( vec, ACTION_CHANGE_BOARD_SIZE, Util.loadImage("toolbar/MapSize.jpg",true) );
			addToolbarNonMenuItem( vec, TOGGLE_SHOW_LABELS, "Show/hide the position numbers", Util.loadImage("toolbar/HexNum.jpg",true) );

			addToolbarItemSeparator( vec );
			addToolbarItem( vec, ACTION_CENTER_BOARD_ON_DOT, Util.loadImage("toolbar/CenterMapDot.jpg",true) );
			addToolbarNonMenuItem( vec, ACTION_TOOLBAR_LOS_STRING, "Add a line of sight string", Util.loadImage("toolbar/LOS.jpg",true) );

			addToolbarItemSeparator( vec );
			addToolbarNonMenuItem( vec, ACTION_ADD_PIECE, "Add Piece", Util.loadImage("toolbar/AddUnit.jpg",true) );
			addToolbarNonMenuItem( vec, ACTION_REMOVE_UNIT, "Remove the currently selected game piece", Util.loadImage("toolbar/RemoveUnit.jpg",true) );
			addToolbarItem( vec, ACTION_LIST_OF_PIECES, Util.loadImage("toolbar/ListDiscarded.jpg",true) );
			addToolbarNonMenuItem( vec, ACTION_ROTATE_STACK, "Rotate the current stack", Util.loadImage("toolbar/RotateStack.jpg",true) );

			addToolbarItemSeparator( vec );
            addToolbarNonMenuItem( vec, ACTION_ROLL_DICE, "Roll Miscelaneous Dice", Util.loadImage("toolbar/Dice.jpg",true) );

            addToolbarItemSeparator( vec );
			addToolbarItem( vec, ACTION_SYNC_BOARD, Util.loadImage("toolbar/ResyncBoard.jpg",true) );

            addToolbarItemSeparator( vec );
            addToolbarItem( vec, ACTION_VERSION_CHECK, Util.loadImage("toolbar/VersionCheck.jpg",true) );
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
		return vec;
	}

	/**
	 * The definition is not tied to a menu item; its action command alone routes the button to
	 * actionPerformed through the listener given in createToolBar.
	 */
	protected void addToolbarNonMenuItem( Vector vec, String actionCommand, String toolTipText, ImageIcon image )
	{
        UIUtil.ToolBarDefinition def = new UIUtil.ToolBarDefinition();
        def.setImage(image);
        def.setToolTipText(toolTipText);
        def.setActionCommand(actionCommand);
		vec.addElement(def);
	}

    protected void addToolbarItemSeparator( Vector vec )
    {
        // The true argument marks the definition as a separator, which removeToolbarItemSeparator
        // later detects with isSeparator.
        UIUtil.ToolBarDefinition def = new UIUtil.ToolBarDefinition(true);
        vec.addElement( def );
    }

    protected void addToolbarItem( Vector vec, String actionCommand, ImageIcon image )
    {
        // Builds the definition from whatever UIUtil.findActionItem returns for actionCommand
        // among this popup's components, and then replaces the image.
        UIUtil.ToolBarDefinition def = new UIUtil.ToolBarDefinition(UIUtil.findActionItem(this.getComponents(),actionCommand));
        def.setImage(image);
        vec.addElement(def);
    }

    protected void addToolbarItem( Vector vec, String actionCommand, JComponent comp )
    {
        // Overload for a ready-made component; only the action command is set, and no image is
        // set.
        UIUtil.ToolBarDefinition def = new UIUtil.ToolBarDefinition(comp);
        def.setActionCommand(actionCommand);
        vec.addElement(def);
    }

	/**
	 * Removes only the first definition whose command matches; null arguments or a command that is
	 * not found leave the list unchanged.
	 */
	protected void removeToolbarItem( Vector vec, String actionCommand )
	{
		if (vec == null || actionCommand == null)
			return;

		for (int i=0; i < vec.size(); i++)
		{
			if (actionCommand.equals(((UIUtil.ToolBarDefinition)vec.elementAt(i)).getActionCommand()))
			{
				vec.removeElementAt(i);
				return;
			}
		}
	}

    /**
     * Removes the numOfSep-th separator, counting from 1. With the default list, numOfSep 2 skips
     * the separator at index 3 and removes the one at index 6. A count above the number of
     * separators removes nothing.
     */
    protected void removeToolbarItemSeparator( Vector vec, int numOfSep )
    {
        if (vec == null || numOfSep <= 0)
            return;

        for (int i=0; i < vec.size(); i++)
        {
            if (((UIUtil.ToolBarDefinition)vec.elementAt(i)).isSeparator())
            {
                if (--numOfSep == 0)
                {
                    vec.removeElementAt(i);
                    return;
                }
            }
        }
    }

	public JToolBar createToolBar()
	{
		Vector vec = getToolbarItems();

		// scale the toolbar icons if the screen is narrower than 1024 pixels
		Toolkit tk = Toolkit.getDefaultToolkit();
		if (tk.getScreenSize().width < 1024)
			vec = UIUtil.scaledToolBarImages(vec, 15, 10);

		// Passing this as listener sends every toolbar button's command to actionPerformed.
		JToolBar toolbar = UIUtil.createToolBarFromDefinitions( vec, this );
		return toolbar;
	}

	// end JToolBar

	public void actionPerformed( ActionEvent ae )
	{
		// Every event source must be a JComponent for this cast; the background is used only by
		// the three color commands.
		JComponent jmi = (JComponent)ae.getSource();
		Color color = jmi.getBackground();

		// There is no return here, so the remaining comparisons still run, but none of them
		// matches this command.
		if (ae.getActionCommand().equals(ACTION_REFRESH))
		{
            board.invalidate();
            board.repaint();
		}

		if (ae.getActionCommand().equals(ACTION_ROOM_DESC))
		{
			// The input field starts with the current topic; Cancel returns null and nothing is
			// changed.
			String value = (String)JOptionPane.showInputDialog( this, "Enter the Room Description:", "Room Description", JOptionPane.WARNING_MESSAGE, null, null, ""+board.getGamePanel().getTopic() );
			if( value != null )
				GUB.getGUB().setRoomDescription(board.getGamePanel().getChannelName(), value);
			return;
		}

		if (ae.getActionCommand().equals(ACTION_REMOVE_ALL))
		{
			board.removeAllPieces();
			return;
		}

		if (ae.getActionCommand().equals(ACTION_MINI_MAP))
		{
			board.showMiniMap();
			return;
		}

        if (ae.getActionCommand().equals(ACTION_RANGE_TRACKER))
        {
            board.showRangeTracker();
            return;
        }


		if (ae.getActionCommand().equals(ACTION_ALARM_LIST))
		{
			// The dialog gets the game frame as its parent and the controller's alarm controller.
			DlgAlarmList dlg = new DlgAlarmList(board.getGameFrame().getFrame(), board.getGameController().getAlarmController());
			dlg.show();
			return;
		}

		if (ae.getActionCommand().equals(ACTION_ROLL_DICE))
		{
			board.showRollDiceDlg();
			return;
		}

		// The color is the background of the clicked ColorHandler entry.
		if (ae.getActionCommand().equals(ACTION_BOARD_COLOR))
		{
			board.setBoardColor(color);
			return;
		}

		if (ae.getActionCommand().equals(ACTION_ROTATE_STACK))
		{
			board.rotateStack();
			return;
		}

        if (ae.getActionCommand().equals(ACTION_BOARD_COLOR_POPUP))
        {
            // Only a toolbar button opens the popup; when chosen from a menu, this command's
            // submenu already holds the colors.
            if (ae.getSource() instanceof JButton)
                menuBoardColorPopup.show((Component)ae.getSource(), 0, 0);
            return;
        }

		if (ae.getActionCommand().equals(ACTION_LINE_COLOR))
		{
			board.setMapLineColor(color);
			return;
		}

        if (ae.getActionCommand().equals(ACTION_LINE_COLOR_POPUP))
        {
            if (ae.getSource() instanceof JButton)
                menuMapLineColorPopup.show((Component)ae.getSource(), 0, 0);
            return;
        }

		if (ae.getActionCommand().equals(ACTION_TEXT_COLOR))
		{
			board.setMapTextColor(color);
			return;
		}

        if (ae.getActionCommand().equals(ACTION_TEXT_COLOR_POPUP))
        {
            if (ae.getSource() instanceof JButton)
                menuMapTextColorPopup.show((Component)ae.getSource(), 0, 0);
            return;
        }

 		if (ae.getActionCommand().equals(ACTION_REMOVE_UNIT))
		{
			// Every selected piece is removed, and null entries are skipped. With no return,
			// control falls through the later checks.
			List list = board.getSelectedGamePieces();
			for (int i = 0; i < list.size(); i++)
			{
				GamePiece gp = (GamePiece) list.get(i);
				if (gp != null)
					gp.removePiece();
			}
		}

		if (ae.getActionCommand().equals(ACTION_CHANGE_CELL_SIZE))
		{
			String value = (String)JOptionPane.showInputDialog( this, "Enter new Cell Size:", "Cell Size", JOptionPane.WARNING_MESSAGE, null, null, ""+board.getCellSize() );
			if( value != null )
			{
				Integer i = null;
				try
				{
					i = new Integer( value );
				}
				catch( Throwable e )
				{
					JOptionPane.showMessageDialog( this, "The cell size needs to be a number" );
					return;
				}

				// Accepts 5 through 100 inclusive: "5" is applied, while "4" or "101" shows the
				// range message. Non-numeric text such as "abc" fails in new Integer and shows the
				// number message instead.
				if( i.intValue() < 5 || i.intValue() > 100 )
				{
					JOptionPane.showMessageDialog( this, "Sorry valid cell sizes are between 5 and 100" );
					return;
				}

				board.setCellSize(i);
			}
			return;
		}

		if (ae.getActionCommand().equals(ACTION_CHANGE_BOARD_SIZE))
		{
			// x = column, y = row
			BoardLocation size = board.getBoardSize();
			// The dialog receives rows (size.y) before columns (size.x), while the new
			// BoardLocation is built with columns first, following the x-is-column rule above.
			BoardSizeDlg dlg = new BoardSizeDlg( Util.getFirstFrame(this), "Board Size", size.y, size.x );
			if( dlg.wasCancelled() )
				return;

			board.setBoardSize( new BoardLocation( dlg.getNumOfColumns(), dlg.getNumOfRows() ) );
		}

		if (ae.getActionCommand().equals(ACTION_ADD_PIECE))
		{
			board.addPiece();
			return;
		}

		if (ae.getActionCommand().equals(ACTION_ADD_PIECE_HERE))
        {
			// The add point has to be set before addPiece so the piece is placed where the popup
			// was opened.
			board.setAddPiecePoint( new Point( popupX, popupY ));
			board.addPiece();
			return;
		}

		if (ae.getActionCommand().equals(ACTION_MASSIVE_ADD_PIECE))
		{
			// The feature is available only when the plugin supplies a massive-add class.
			if( board.getGamePlugin().getMassiveAddClass() == null )
			{
				JOptionPane.showMessageDialog( this, "Sorry but this feature is disabled for this room." );
				return;
			}

			new MassiveAddDlg(board.getGameBoardFrame(),"Massive Add", board.getGameController());
			return;
		}

		if (ae.getActionCommand().equals(ACTION_LIST_OF_PIECES))
		{
			board.showPiecesList();
			return;
		}

		if (ae.getActionCommand().equals(ACTION_CENTER_BOARD))
		{
			board.centerBoard(popupX, popupY);
			return;
		}

        if (ae.getActionCommand().equals(ACTION_CENTER_BOARD_ON_DOT))
        {
            board.centerBoardOnDot();
            return;
        }

		if (ae.getActionCommand().equals(ACTION_PASTE_HERE))
		{
			// Converts the stored click point to a board location before pasting.
			board.paste( board.calcBoardLocation( popupX, popupY ) );
			return;
		}

		if (ae.getActionCommand().equals(ACTION_SYNC_BOARD))
		{
			board.syncBoard();
			return;
		}

        if (ae.getActionCommand().equals(ACTION_VERSION_CHECK))
        {
            board.versionCheck();
            return;
        }

		if (ae.getActionCommand().startsWith(TOGGLE_SHOW_LABELS))
		{
			board.setShowMapLabels(!board.getShowMapLabels());
		}

		// When the event fires, the check box has already flipped its own state, so that state is
		// passed straight to the board.
		if (ae.getActionCommand().equals(TOGGLE_BOARD_FLOATING) && ae.getSource() instanceof JCheckBoxMenuItem)
		{
			JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
			board.setBoardFloating(jcm.getState());
			return;
		}

		if (ae.getActionCommand().equals(TOGGLE_LOG_FLOATING) && ae.getSource() instanceof JCheckBoxMenuItem)
		{
			JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
			board.setLogFloating(jcm.getState());
			return;
		}

		if (ae.getActionCommand().equals(TOGGLE_NOTES_FLOATING) && ae.getSource() instanceof JCheckBoxMenuItem)
		{
			JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
			board.setNoteFloating(jcm.getState());
			return;
		}

		if( ae.getActionCommand().equals( ACTION_TOOLBAR_LOS_STRING) )
		{
			// Both ends use three quarters of the cell size with integer division; a cell of 40
			// gives 30, and a cell of 5 gives 3.
			int size = board.getCellSize() * 3 / 4;
			Rectangle rect = board.getViewPortRect();
			StringEndPair pair = new StringEndPair( size, Color.red, Color.red.brighter().brighter() );
			StringEnd[] ends = pair.getStringEnds();
			// Centers the first end in the visible area. A viewport at (100,50) of size 400x300
			// has its center at (300,200); a 30x30 end is then placed at (285,185).
			int x = rect.x + (rect.width / 2);
			int y = rect.y + (rect.height / 2);

			x = x - (ends[0].getSize().width / 2);
			y = y - (ends[0].getSize().height /2);

			board.addStringEndPair( pair, x, y );
			return;
		}

		if( ae.getActionCommand().equals( ACTION_LOS_STRING) )
		{
			int size = board.getCellSize() * 3 / 4;
			StringEndPair pair = new StringEndPair( size, Color.red, Color.red.brighter().brighter() );
			StringEnd[] ends = pair.getStringEnds();

			// center the string end on the popup position
			int x = popupX - (ends[0].getSize().width / 2);
			int y = popupY - (ends[0].getSize().height /2);

			board.addStringEndPair( pair, x, y );
			return;
		}

		if (ae.getActionCommand().equals(ACTION_EXPORT_POSITIONS) || ae.getActionCommand().equals(ACTION_EXPORT_UNITS))
		{
			// Both export commands share the piece filter and the file handling; only the title
			// and the line format differ.
			String title = ae.getActionCommand().equals(ACTION_EXPORT_POSITIONS) ? "Export Moves for Which" : "Export Which Units"; 

			// Returns null when the dialog is cancelled, which ends the export before any file is
			// chosen.
			String type = (String) JOptionPane.showInputDialog(this, "Which pieces?", title, JOptionPane.QUESTION_MESSAGE, null, new String[] { "All", "On Board Only", "Off Board Only",
					"All - Mine Only", "On Board Only - Mine Only", "Off Board Only - Mine Only",
					"All - Not Mine Only", "On Board Only - Not Mine Only", "Off Board Only - Not Mine Only" }, "All");

			if (type == null)
				return;

			JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
			fileDlg.setFileFilter(new ExtensionFilter("orders", "Orders File"));		
			fileDlg.setDialogTitle("Select orders file");

			boolean exportUnits = ae.getActionCommand().equals(ACTION_EXPORT_UNITS);

			if (fileDlg.showSaveDialog(board.getGameFrame().getFrame()) == JFileChooser.APPROVE_OPTION)
			{
				// Util.enforceExtension is applied to the chosen file with ".orders" before it is
				// opened for writing.
				File file = Util.enforceExtension(fileDlg.getSelectedFile(), ".orders");

				PrintStream out = null;
				try
				{
					out = new PrintStream(new FileOutputStream(file));
					Vector gps = null;

					// "All" and every "All - ..." choice include both on-board and off-board
					// pieces; "On Board ..." and "Off Board ..." choices select only one group.
					if (type.equals("All") || type.startsWith("On Board") || type.startsWith("All "))
					{
						gps = board.getGameController().getGamePieces(true);

						for (int i = 0; i < gps.size(); i++)
						{
							GamePiece gp = (GamePiece) gps.elementAt(i);
							boolean show = true;

							// The two ownership tests cannot both apply to one choice: "All - Not
							// Mine Only" ends in "Not Mine Only" but not " - Mine Only", so it
							// only drops pieces the local player owns.
							if ((type.equals("Mine Only") || type.endsWith(" - Mine Only")) && !gp.isLocalOwner())
								show = false;
							if ((type.equals("Not Mine Only") || type.endsWith(" - Not Mine Only")) && gp.isLocalOwner())
								show = false;

							if (show)
							{
								if (exportUnits)
								{
									// Each kept piece becomes one line:
									// "ImportOn,label,exportString" for a unit export, or
									// "MoveTo,label,fullLocation" for a move export.
									out.print("ImportOn,");
									out.print(gp.getLabel());
									out.print(",");
									out.print(GamePiece.exportString(gp));
								}
								else
								{
									out.print("MoveTo,");
									out.print(gp.getLabel());
									out.print(",");
									out.print(gp.getFullLocation());
								}
								out.println();
							}
						}
					}

					if (type.equals("All") || type.startsWith("Off Board") || type.startsWith("All "))
					{
						gps = board.getGameController().getOffBoardGamePieces(true);

						for (int i = 0; i < gps.size(); i++)
						{
							GamePiece gp = (GamePiece) gps.elementAt(i);
							boolean show = true;

							if ((type.equals("Mine Only") || type.endsWith(" - Mine Only")) && !gp.isLocalOwner())
								show = false;
							if ((type.equals("Not Mine Only") || type.endsWith(" - Not Mine Only")) && gp.isLocalOwner())
								show = false;

							if (show)
							{
								if (exportUnits)
								{
									// Off-board pieces use ImportOff rather than ImportOn; the
									// move format is the same as for on-board pieces.
									out.print("ImportOff,");
									out.print(gp.getLabel());
									out.print(",");
									out.print(GamePiece.exportString(gp));
								}
								else
								{
									out.print("MoveTo,");
									out.print(gp.getLabel());
									out.print(",");
									out.print(gp.getFullLocation());
								}
								out.println();
							}
						}
					}

				}
				catch (Throwable t)
				{
					// Any failure prints a trace and stops the export; the file keeps whatever
					// lines were written before it.
					t.printStackTrace();
				}
				finally
				{
					if (out != null)
					{
						try
						{
							// The stream is closed in finally whether or not writing succeeded,
							// and errors from closing are ignored.
							out.close();
						}
						catch (Throwable t)
						{
						}
					}
				}
			}
		}

		if (ae.getActionCommand().equals(ACTION_IMPORT_MOVES))
		{
			// Opens the order-processing frame for the controller as a floating window of the game
			// panel.
			ProcessOrdersFrame frame = new ProcessOrdersFrame(board.getGameController(), "Process Orders");
			board.getGamePanel().addFloatingWindow(frame);
		}

	}
}
