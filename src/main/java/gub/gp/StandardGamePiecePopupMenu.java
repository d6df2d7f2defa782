/*
 * Builds a Swing popup menu of per-piece commands and applies the chosen one to the GamePiece held
 * in the inherited gpSelected field. The constructor creates the items once and tags each with an
 * action command. actionPerformed compares that command against the constants, by exact match for
 * most and by prefix for size items that carry a number, and calls the matching piece, board or
 * controller method. setGamePiece refreshes the header and check boxes for a new piece, and show
 * enables owner-only items just before display. createMenu gives a JMenu form kept current by a
 * SetState listener that repeats these updates whenever it opens.
 */
package gub.gp;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.AddGroupDlg;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.JMenuPlus;
import pd.sgbeal.util.ColorHandler;

/**
    A popup menu with items for bringing up a game piece editing dialog, changing colors, and removing the piece.
*/
public class StandardGamePiecePopupMenu extends GamePiecePopupMenu implements ActionListener
{
    /**
     * Action commands set on items and matched in actionPerformed; the constants ending in an
     * underscore serve as prefixes for the size items or are handed to the color handler as the
     * base command.
     */
    public static final String ACTION_ADD_PIECE_HERE = "ACTION_ADD_PIECE_HERE";
    public static final String ACTION_RENAME = "ACTION_RENAME";
    public static final String ACTION_REMOVE = "ACTION_REMOVE";
    public static final String ACTION_DISCARD = "ACTION_DISCARD";
    public static final String ACTION_INFO = "ACTION_INFO";

    public static final String ACTION_BG_COLOR_CHANGE = "ACTION_BG_COLOR_CHANGE";
    public static final String ACTION_WIDTH_CHANGE = "ACTION_WIDTH_CHANGE_";
    public static final String ACTION_HEIGHT_CHANGE = "ACTION_HEIGHT_CHANGE_";
    public static final String ACTION_SIZE_CHANGE = "ACTION_SIZE_CHANGE_";
    public static final String ACTION_LABEL_COLOR = "ACTION_LABEL_COLOR_";
    public static final String ACTION_BORDER_COLOR = "ACTION_BORDER_COLOR_";
    public static final String ACTION_COVER_COLOR = "ACTION_COVER_COLOR_";
    public static final String ACTION_BACKGROUND_COLOR = "ACTION_BACKGROUND_COLOR_";
    public static final String TOGGLE_SCALE_IMAGE = "TOGGLE_SCALE_IMAGE";
    public static final String TOGGLE_SHOW_LABEL = "TOGGLE_SHOW_LABEL";
    public static final String TOGGLE_SHOW_BORDER = "TOGGLE_SHOW_BORDER";
    public static final String TOGGLE_COVERED = "TOGGLE_COVERED";
    public static final String TOGGLE_HIDDEN = "TOGGLE_HIDDEN";
    public static final String ACTION_FLIP = "ACTION_FLIP";
    public static final String ACTION_EDIT_PIECE = "ACTION_EDIT_PIECE";
    public static final String ACTION_COLOR = "ACTION_COLOR_";
    public static final String ACTION_NONE = "ACTION_NONE";
    public static final String TOGGLE_TRANSPARENT = "TOGGLE_TRANSPARENT";
    public static final String ACTION_MOVETO = "ACTION_MOVETO";
    public static final String ACTION_VIEW_INFO = "ACTION_VIEW_INFO";
    public static final String ACTION_REVEAL_INFO = "ACTION_REVEAL_INFO";
    public static final String ACTION_REVEAL_ALL_INFO = "ACTION_REVEAL_ALL_INFO";
    public static final String ACTION_LIST_PIECES = "ACTION_LIST_PIECES";
    public static final String ACTION_ADD_TO_GROUP = "ACTION_ADD_TO_GROUP";
    public static final String ACTION_REMOVE_FROM_GROUP = "ACTION_REMOVE_FROM_GROUP";
    public static final String ACTION_LIST_GROUPS = "ACTION_LIST_GROUPS";
    public static final String ACTION_TAKE_BACK = "ACTION_TAKE_BACK";
    public static final String ACTION_TRANSFER_OWNERSHIP = "ACTION_TRANSFER_OWNERSHIP";
    public static final String ACTION_LABEL_MENU = "ACTION_LABEL_MENU";
    public static final String ACTION_ROTATE_STACK = "ACTION_ROTATE_STACK";
    public static final String ACTION_EXPORT = "ACTION_EXPORT";
    public static final String ACTION_IMPORT = "ACTION_IMPORT";

    /**
     * Menus and items kept as fields so show, setGamePiece and cleanUp can change their enabled
     * state, check state or text after construction.
     */
    protected JMenu menuGroups;
    protected JMenuPlus menuBGColor;
    protected JMenuPlus menuTextColor;
    protected JMenuPlus menuBorderColor;
    protected JMenuPlus menuCoverColor;
    protected JMenuPlus menuWidth, menuHeight;
    protected JMenuPlus menuOptions;
    protected JMenuItem miRemove, miEditPiece, miTransferOwner, miGoto, miID, miReveal, miImport, miTakeBack, miAddPieceHere;
    protected JMenuItem miRename;
    protected JMenuPlus menuSize;
    /**
     * Builds the color submenus; actionPerformed takes the chosen color from the background of the
     * clicked item.
     */
    protected ColorHandler colorHandler = Util.getColorHandler();
    protected JCheckBoxMenuItem jcmShowLabel, jcmScaleImage, jcmShowBorder, jcmTransparent, jcmCovered, jcmHidden;
    protected JMenuPlus menuToggles;
    protected JMenu infoMenu;
    protected JMenu moveMenu;
    protected JMenu stackMenu;

    public StandardGamePiecePopupMenu()
    {
	// Default header text, replaced by setGamePiece with the piece's label or ID.
	this("Piece Note Editor");
    }

    public StandardGamePiecePopupMenu(String title)
    {
	JMenuItem mi;

	// Disabled header item that only displays which piece is selected and never fires an action.
	miID = new JMenuItem(title);
	miID.setEnabled(false);
	this.add(miID);

	miAddPieceHere = new JMenuItem("Add Piece Here...");
	miAddPieceHere.setActionCommand("ACTION_ADD_PIECE_HERE");
	this.add(miAddPieceHere);
	miAddPieceHere.addActionListener(this);

	infoMenu = new JMenu("Piece Info");

	// OPTIONS is not dispatched in actionPerformed; SetState uses it to find this submenu by
	// command inside the menu it is given.
	menuOptions = new JMenuPlus("Options");
	menuOptions.setActionCommand("OPTIONS");

	jcmCovered = new JCheckBoxMenuItem("Covered?");
	jcmCovered.setActionCommand(TOGGLE_COVERED);
	jcmCovered.addActionListener(this);

	jcmHidden = new JCheckBoxMenuItem("Hidden?");
	jcmHidden.setActionCommand(TOGGLE_HIDDEN);
	jcmHidden.addActionListener(this);

	menuBGColor = colorHandler.getJMenu("Background", this, ACTION_BACKGROUND_COLOR);
	jcmTransparent = new JCheckBoxMenuItem("Transparent?");
	jcmTransparent.setActionCommand(TOGGLE_TRANSPARENT);
	jcmTransparent.addActionListener(this);
	// Inserted at positions 0 and 1 so the two check boxes sit above the color entries the handler
	// already placed in the menu.
	menuBGColor.insert(jcmTransparent, 0);
	jcmScaleImage = new JCheckBoxMenuItem("Scale Icon?");
	jcmScaleImage.setActionCommand(TOGGLE_SCALE_IMAGE);
	jcmScaleImage.addActionListener(this);
	menuBGColor.insert(jcmScaleImage, 1);

	menuTextColor = colorHandler.getJMenu("Text Color", this, ACTION_LABEL_COLOR);
	// The text color menu gets its own command and a Show check box at the top that switches label
	// visibility.
	menuTextColor.setActionCommand(ACTION_LABEL_MENU);
	jcmShowLabel = new JCheckBoxMenuItem("Show");
	jcmShowLabel.setActionCommand(TOGGLE_SHOW_LABEL);
	jcmShowLabel.addActionListener(this);
	menuTextColor.insert(jcmShowLabel, 0);

	menuBorderColor = colorHandler.getJMenu("Border", this, ACTION_BORDER_COLOR);
	jcmShowBorder = new JCheckBoxMenuItem("On/Off");
	jcmShowBorder.setActionCommand(TOGGLE_SHOW_BORDER);
	jcmShowBorder.addActionListener(this);
	menuBorderColor.insert(jcmShowBorder, 0);

	menuCoverColor = colorHandler.getJMenu("Cover Color", this, ACTION_COVER_COLOR);

	// Hidden, Covered and the cover and text color menus go under Options, which show disables as
	// a whole for non-owners.
	menuOptions.add(jcmHidden);
	menuOptions.add(jcmCovered);
	menuOptions.add(menuCoverColor);
	menuOptions.add(menuTextColor);
	this.add(infoMenu);
	this.add(menuOptions);
	this.add(menuBGColor);
	this.add(menuBorderColor);

	menuSize = new JMenuPlus("Size");
	menuWidth = new JMenuPlus("Width");
	menuHeight = new JMenuPlus("Height");

	menuSize.add(menuWidth);
	menuSize.add(menuHeight);
	menuSize.add(new JSeparator());

	// Parallel arrays: menu m receives items whose commands start with straActions[m], so Size
	// pairs with ACTION_SIZE_CHANGE, Width with ACTION_WIDTH_CHANGE and Height with
	// ACTION_HEIGHT_CHANGE.
	JMenuPlus[] menuaSizes = {menuSize, menuWidth, menuHeight};
	String[] straActions = { ACTION_SIZE_CHANGE, ACTION_WIDTH_CHANGE, ACTION_HEIGHT_CHANGE };
	String[] straSizes = GamePiece.getSizes();
	for (int m = 0; m < menuaSizes.length; m++)
	    {
		for (int i = 0; i < straSizes.length; i++)
		    {
			// The Size menu sets both dimensions, so its label repeats the value: a size string of
			// 40 shows 40x40 with command ACTION_SIZE_CHANGE_40, while the Width item shows 40
			// with command ACTION_WIDTH_CHANGE_40.
			if (menuaSizes[m] == menuSize)
			    mi = new JMenuItem(straSizes[i]+"x"+straSizes[i]);
			else
			    mi = new JMenuItem(straSizes[i]);
			// The suffix is the raw size string, which actionPerformed later parses with
			// Integer.parseInt, so each entry from GamePiece.getSizes must be a plain integer.
			mi.setActionCommand(straActions[m]+straSizes[i]);
			mi.addActionListener(this);
			menuaSizes[m].add(mi);
		    }
	    }
	this.add(menuSize);

	this.add(new JSeparator());
	miRemove = new JMenuItem("Remove Piece");
	miRemove.setActionCommand(ACTION_REMOVE);
	miRemove.addActionListener(this);
	this.add(miRemove);

	this.add(new JSeparator());

	moveMenu = new JMenu("Move");
	stackMenu = new JMenu("Stack");

	mi = new JMenuItem("Undo Last Move");
	mi.setActionCommand(ACTION_TAKE_BACK);
	mi.addActionListener(this);
	moveMenu.add(mi);
	// Stored so show can disable undo for non-owners.
	miTakeBack = mi;

	miGoto = new JMenuItem("Move To...");
	miGoto.setActionCommand(ACTION_MOVETO);
	miGoto.addActionListener(this);
	moveMenu.add(miGoto);

	this.add(moveMenu);
	this.add(stackMenu);

	JMenuItem menuItem = new JMenuItem("Show All Pieces in Stack...");
	menuItem.addActionListener(this);
	menuItem.setActionCommand(ACTION_LIST_PIECES);
	stackMenu.add(menuItem);

	menuItem = new JMenuItem("Rotate Stack");
	menuItem.addActionListener(this);
	menuItem.setActionCommand(ACTION_ROTATE_STACK);
	stackMenu.add(menuItem);

	menuItem = new JMenuItem("View Info...");
        menuItem.addActionListener(this);
        menuItem.setActionCommand(ACTION_VIEW_INFO);
	infoMenu.add(menuItem);

	miReveal = new JMenuItem("Reveal Info...");
        miReveal.addActionListener(this);
        miReveal.setActionCommand(ACTION_REVEAL_INFO);
	infoMenu.add(miReveal);

	mi = new JMenuItem("Edit Note");
	mi.setActionCommand(ACTION_EDIT_PIECE);
	mi.addActionListener(this);
	infoMenu.add(mi);
	miEditPiece = mi;

	// Placed on the top level; show enables it by a wider rule than the other owner-only items,
	// also allowing super users and pieces owned by nobody.
	miTransferOwner = new JMenuItem("Transfer Ownership...");
	miTransferOwner.addActionListener(this);
	miTransferOwner.setActionCommand(ACTION_TRANSFER_OWNERSHIP);
	this.add(miTransferOwner);

	miRename = new JMenuItem("Rename...");
	miRename.addActionListener(this);
	miRename.setActionCommand(ACTION_RENAME);
	infoMenu.add(miRename);

	infoMenu.add(new JSeparator());

	miImport = new JMenuItem("Import...");
	miImport.addActionListener(this);
	miImport.setActionCommand(ACTION_IMPORT);
	infoMenu.add(miImport);

	mi = new JMenuItem("Export...");
	mi.addActionListener(this);
	mi.setActionCommand(ACTION_EXPORT);
	infoMenu.add(mi);

	this.add(new JSeparator());

	JMenu me = new JMenu("Group");

	this.add(me);
	menuGroups = me;
	// GROUPS lets SetState find this submenu by command inside the menu it is given.
	menuGroups.setActionCommand("GROUPS");

	menuItem = new JMenuItem("Add To Group...");
	menuItem.addActionListener(this);
	menuItem.setActionCommand(ACTION_ADD_TO_GROUP);
	me.add(menuItem);

	menuItem = new JMenuItem("Remove From Group...");
	menuItem.addActionListener(this);
	menuItem.setActionCommand(ACTION_REMOVE_FROM_GROUP);
	me.add(menuItem);

	menuItem = new JMenuItem("List Groups...");
	menuItem.addActionListener(this);
	menuItem.setActionCommand(ACTION_LIST_GROUPS);
	me.add(menuItem);
    }

    public void cleanUp()
    {
	// Detaches this popup as listener before the references are dropped; afterwards the fields are
	// null, so show and setGamePiece must not be called again.
	GamePiecePopupMenu.removeListeners(this, this);
	menuGroups = null;
	menuBGColor = null;
	menuTextColor = null;
	menuBorderColor = null;
	menuCoverColor = null;
	menuWidth = null;
	menuHeight = null;
	menuOptions = null;
	miRemove = null;
	miEditPiece = null;
	miTransferOwner = null;
	miGoto = null;
	miID = null;
	miReveal = null;
	miTakeBack = null;
	miAddPieceHere = null;
	miRename = null;
	menuSize = null;
	jcmShowLabel = null;
	jcmScaleImage = null;
	jcmShowBorder = null;
	jcmTransparent = null;
	jcmCovered = null;
	jcmHidden = null;
	menuToggles = null;
	infoMenu = null;
	moveMenu = null;
	stackMenu = null;
	// Superclass cleanup runs last, after this class has released its own references.
	super.cleanUp();
    }

    /**
	Show the dialog.
	@param	invoker	The parent component.
	@param	x	The x coordinate.
	@param	y	The y coordinate.
    */
    public void show(Component invoker, int x, int y)
    {
	// Ownership is tested against the current user name; an owner named nobody only widens who may
	// transfer the piece below.
	boolean isOwner = gpSelected.isOwner(GUB.getGUB().getUserName());
	boolean isNobodyOwner = gpSelected.isOwner("nobody");
	Vector vec;

	// With no plugin, or with the plugin in player mode, null is passed to
	// UIUtil.disableActionItems; otherwise the plugin supplies its popup action list.
	if (gpSelected.getGamePlugin() != null && !gpSelected.getGamePlugin().isInPlayerMode())
		vec = gpSelected.getGamePlugin().getPlayerPiecePopupMenuActions();
	else
	    vec = null;
	UIUtil.disableActionItems(this.getComponents(), vec);

	// These calls run after disableActionItems, so for each item set here the ownership rule
	// decides the final enabled state.
	miRename.setEnabled(isOwner);
	miRemove.setEnabled(isOwner);
	miGoto.setEnabled(isOwner);
	miReveal.setEnabled(isOwner);
	menuGroups.setEnabled(isOwner);
	// Transfer is open to the owner, to anyone when the owner is nobody, and to super users.
	miTransferOwner.setEnabled(isOwner || isNobodyOwner || GUB.isSuperUser());
	menuOptions.setEnabled(isOwner);
	jcmCovered.setEnabled(isOwner);
	jcmHidden.setEnabled(isOwner);
	miEditPiece.setEnabled(isOwner);
	miTakeBack.setEnabled(isOwner);
	super.show(invoker, x, y);
    }

    /**
     * Menu listener that repeats the popup's per-piece updates on a JMenu from createMenu, finding
     * that menu's items by action command instead of using the popup's fields.
     */
    public class SetState implements MenuListener
    {
        /**
         * Piece captured when the listener is created; later changes to the popup's selection do
         * not reach this listener.
         */
        GamePiece gpSelected;
        /**
         * These fields shadow the popup's fields of the same names; miID and miTransferOwner are
         * not redeclared, so in menuSelected they refer to the enclosing popup's items.
         */
        protected JCheckBoxMenuItem jcmShowLabel, jcmScaleImage, jcmShowBorder, jcmTransparent, jcmCovered, jcmHidden;
        protected JMenu menuOptions;
        protected JMenu menuGroups;
        protected JMenuItem miRemove, miRename, miReveal, miGoto, miEditPiece, miTakeBack;

        public SetState(JMenu menu, GamePiece gpSelected)
        {
            this.gpSelected = gpSelected;
            // Each lookup leaves its field null when the menu has no item with that command, which
            // is why menuSelected checks every field before use.
            jcmShowLabel = (JCheckBoxMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_SHOW_LABEL);
            jcmScaleImage = (JCheckBoxMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_SCALE_IMAGE);
            jcmShowBorder = (JCheckBoxMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_SHOW_BORDER);
            jcmTransparent = (JCheckBoxMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_TRANSPARENT);
            jcmCovered = (JCheckBoxMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_COVERED);
            jcmHidden = (JCheckBoxMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_HIDDEN);
            menuOptions = (JMenu)UIUtil.findActionItem(menu.getMenuComponents(), "OPTIONS");
            menuGroups = (JMenu)UIUtil.findActionItem(menu.getMenuComponents(), "GROUPS");
            miRename = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), ACTION_RENAME);
            miRemove = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), ACTION_REMOVE);
            miReveal = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), ACTION_REVEAL_INFO);
            miGoto = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), ACTION_MOVETO);
            miEditPiece = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), ACTION_EDIT_PIECE);
            miTakeBack = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), ACTION_TAKE_BACK);
        }

        public void menuSelected(MenuEvent e)
        {
            JMenu menu = (JMenu)e.getSource();
            // With no captured piece nothing is updated and the items keep their previous states.
            if (gpSelected == null)
                return;
            boolean isOwner = gpSelected.isOwner(GUB.getGUB().getUserName());

            Vector vec;
            // Uses the plugin's menu action list, not the popup list that show uses.
            if (gpSelected.getGamePlugin() != null && !gpSelected.getGamePlugin().isInPlayerMode())
                vec = gpSelected.getGamePlugin().getPlayerPieceMenuActions();
            else
                vec = null;
            UIUtil.disableActionItems(menu.getMenuComponents(), vec);
            menu = null;
            vec = null;

            if (miRename != null) miRename.setEnabled(isOwner);
            // Unlike show, Remove also requires the piece to report itself removable.
            if (miRemove != null) miRemove.setEnabled(isOwner && gpSelected.isRemovable());
            if (miReveal != null) miReveal.setEnabled(isOwner);
            if (miEditPiece != null) miEditPiece.setEnabled(isOwner);
            if (miTakeBack != null) miTakeBack.setEnabled(isOwner);
            if (miGoto != null) miGoto.setEnabled(isOwner);
            if (jcmCovered != null)
                {
                    jcmCovered.setEnabled(isOwner);
                    // Check states are copied from the piece, so the menu mirrors its current
                    // flags each time it opens.
                    jcmCovered.setState(gpSelected.isCovered());
                }
            if (jcmHidden != null)
                {
                    jcmHidden.setEnabled(isOwner);
                    jcmHidden.setState(gpSelected.isHidden());
                }
            if (menuOptions != null) menuOptions.setEnabled(isOwner);
            if (menuGroups != null) menuGroups.setEnabled(isOwner);

            // Covered pieces show only their ID, hiding the label: ID 7 gives Piece ID: 7, while
            // an uncovered piece labelled Knight gives Knight (ID: 7). This writes the enclosing
            // popup's header.
            if (gpSelected.isCovered())
                miID.setText("Piece ID: "+gpSelected.getID());
            else
                miID.setText(gpSelected.getLabel()+" (ID: "+gpSelected.getID()+")");
            miID.setEnabled(false);

            if (jcmTransparent != null) jcmTransparent.setState(gpSelected.isTransparent());
            if (jcmShowLabel != null) jcmShowLabel.setState(gpSelected.getShowLabel());
            if (jcmShowBorder != null) jcmShowBorder.setState(gpSelected.getShowBorder());
            if (jcmScaleImage != null) jcmScaleImage.setState(gpSelected.getScaleImage());
            // Here transfer is allowed for owners and super users only; the nobody-owner case that
            // show accepts is not included.
            if (miTransferOwner != null)
                miTransferOwner.setEnabled(isOwner || GUB.isSuperUser());
        }

        public void menuDeselected(MenuEvent e){}
        public void menuCanceled(MenuEvent e){}
    }

    /**
       Create a listener that updates the menu's items for the selected piece.
       @param	menu	The menu to update.
       @return	The listener.
    */
    public MenuListener createMenuListener(JMenu menu)
    {
     	// Passes the piece selected at this moment; the listener keeps that piece for its whole
     	// life.
     	return new SetState(menu, gpSelected);
    }

    public JMenu createMenu()
    {
       	JMenu menu = super.createMenu();
        // Attaching the listener makes item states refresh from the piece each time the menu is
        // opened.
        menu.addMenuListener(createMenuListener(menu));
        return menu;
    }


    /**
	Handle actions.
	@param	ae	ActionEvent object.
    */
    public void actionPerformed(ActionEvent ae)
    {
	// Returns before the try, so the finally block never runs with a null piece from this check.
	if (gpSelected == null)
	    return;
	Util.debug("GamePiecePopupMenu.actionPerformed(): "+ae.getActionCommand());

	try
	    {
		// Locking happens inside the try, so the finally block unlocks on every early return below
		// and on any exception, including one thrown by this call.
		gpSelected.lockParentComp();
		// Synchronizing on the piece keeps these changes from interleaving with other code that
		// synchronizes on the same piece.
		synchronized(gpSelected)
		    {
			// Every source is cast to JMenuItem; the color branches use the clicked item's
			// background as the new color and the other branches ignore it.
			JMenuItem jmi = (JMenuItem)ae.getSource();
			Color color = jmi.getBackground();

			// Commands are tested in turn and each handled branch returns; the equals tests and
			// the prefixes used by the startsWith tests do not overlap, so the order does not
			// change which branch runs.
			if (ae.getActionCommand().equals(ACTION_EDIT_PIECE))
			    {
				System.out.println("Edit Note");
				GamePiece.editNote(gpSelected);
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_REMOVE))
			    {
				gpSelected.removePiece();
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_DISCARD))
			    {
				gpSelected.discardPiece();
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_ADD_PIECE_HERE))
			    {
				// The add location is set on the board first, so the board's addPiece uses this
				// piece's board location.
				gpSelected.getGameBoard().setAddPieceLocation(gpSelected.getBoardLocation());
				gpSelected.getGameBoard().addPiece();
				return;
			    }

			// Color commands are compared exactly with the base constants, so these branches fire
			// only for items whose command equals the constant itself.
			if (ae.getActionCommand().equals(ACTION_BACKGROUND_COLOR))
			    {
				gpSelected.setBackground(color);
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_LABEL_COLOR))
			    {
				gpSelected.setTextColor(color);
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_BORDER_COLOR))
			    {
				gpSelected.setBorderColor(color);
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_COVER_COLOR))
			    {
				gpSelected.setCoverColor(color);
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_VIEW_INFO))
			    {
				gpSelected.viewInfo();
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_REVEAL_INFO))
			    {
				gpSelected.revealInfo();
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_REVEAL_ALL_INFO))
			    {
				gpSelected.revealAllInfo();
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_TAKE_BACK))
			    {
				gpSelected.takeBackMove();
				return;
			    }

			if (ae.getActionCommand().startsWith(ACTION_SIZE_CHANGE))
			    {
				// Strips the prefix and parses the rest: ACTION_SIZE_CHANGE_40 gives 40 for both
				// width and height. A non-numeric suffix throws NumberFormatException out of the
				// method after the finally block unlocks.
				String s = new String(ae.getActionCommand().substring(ACTION_SIZE_CHANGE.length()));
				gpSelected.setSize(Integer.parseInt(s), Integer.parseInt(s));
				return;
			    }

			if (ae.getActionCommand().startsWith(ACTION_WIDTH_CHANGE))
			    {
				String w = new String(ae.getActionCommand().substring(ACTION_WIDTH_CHANGE.length()));
				// Width changes keep the piece's current height, read from getSize.
				gpSelected.setSize(Integer.parseInt(w), gpSelected.getSize().height);
				return;
			    }

			if (ae.getActionCommand().startsWith(ACTION_HEIGHT_CHANGE))
			    {
				String h = new String(ae.getActionCommand().substring(ACTION_HEIGHT_CHANGE.length()));
				// Height changes keep the piece's current width.
				gpSelected.setSize(gpSelected.getSize().width, Integer.parseInt(h));
				return;
			    }

			if (ae.getActionCommand().startsWith(TOGGLE_SHOW_LABEL))
			    {
				// Swing toggles a check box before firing its action, so getState is already the
				// new value; a source that is not a check box falls through to the later tests.
				if (ae.getSource() instanceof JCheckBoxMenuItem)
				    {
					JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
					gpSelected.setShowLabel(jcm.getState());
					return;
				    }
			    }

			if (ae.getActionCommand().startsWith(TOGGLE_SHOW_BORDER))
			    {
				if (ae.getSource() instanceof JCheckBoxMenuItem)
				    {
					JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
					gpSelected.setShowBorder(jcm.getState());
					return;
				    }
			    }

			if (ae.getActionCommand().startsWith(TOGGLE_TRANSPARENT))
			    {
				if (ae.getSource() instanceof JCheckBoxMenuItem)
				    {
					JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
             				gpSelected.setTransparent(jcm.getState());
					return;
				    }
			    }

			if (ae.getActionCommand().startsWith(TOGGLE_COVERED))
			    {
				if (ae.getSource() instanceof JCheckBoxMenuItem)
				    {
					JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
             				gpSelected.setCovered(jcm.getState());
					return;
				    }
			    }

			if (ae.getActionCommand().startsWith(TOGGLE_HIDDEN))
			    {
				if (ae.getSource() instanceof JCheckBoxMenuItem)
				    {
					JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
             				gpSelected.setHidden(jcm.getState());
					return;
				    }
			    }

			if (ae.getActionCommand().equals(ACTION_RENAME))
			    {
				// Prefilled with the current label; null means the dialog was cancelled and
				// nothing changes.
				String str = JOptionPane.showInputDialog(gpSelected.notifyParentComponent(),"Change the name to:", gpSelected.getLabel(), JOptionPane.PLAIN_MESSAGE);

				if (str != null)
				    {
					// Labels must be unique among pieces by their Label attribute; a duplicate
					// only shows a message.
					if (gpSelected.getGameController().gamePieceExistsByAttribute("Label", str))
					    JOptionPane.showMessageDialog(gpSelected.notifyParentComponent(),"Sorry but the name "+str+" is already used.");
					else
					    gpSelected.setLabel(str);
				    }
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_FLIP))
			    {
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_LIST_GROUPS))
			    {
				new ListGroupDlg(gpSelected.notifyFrame(), gpSelected.getLabel(), gpSelected.getGroups(), true);
			    }

			if (ae.getActionCommand().equals(ACTION_ADD_TO_GROUP))
			    {
				// Offers the controller's existing group names; a null name means the dialog was
				// cancelled.
				AddGroupDlg dlg = new AddGroupDlg(gpSelected.notifyFrame(), gpSelected.getGameController().getGroupNames(2), "Add Piece to Group", "Enter/select group to join", true);
				String group = dlg.getGroupName();

				if (group != null)
				    {
					group = group.trim();
					// Names are trimmed and may not start with a plus sign, because stored group
					// names can carry a leading plus that the removal branch strips for display.
					if (group.startsWith("+"))
					    {
						JOptionPane.showMessageDialog(gpSelected.notifyParentComponent(),"Sorry but group names can not begin with the plus sign.");
						return;
					    }
					gpSelected.addGroup(group, 1);
				    }
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_REMOVE_FROM_GROUP))
			    {
				Vector vec = gpSelected.getGroups();
				// A null or empty group list ends with a message instead of an empty choice
				// dialog.
				if (vec == null || vec.size() == 0)
				    {
					JOptionPane.showMessageDialog(gpSelected.notifyParentComponent(),"Sorry but this piece is not assigned to any groups.");
					return;
				    }
				String[] groups = new String[vec.size()];
				String group;
				for (int i=0; i<vec.size(); i++)
				    {
					group = (String)vec.elementAt(i);
					// A leading plus is removed for display, so +red is offered as red, and the
					// chosen name reaches removeGroup without the plus.
					if (group.startsWith("+"))
					    groups[i] = group.substring("+".length());
					else
					    groups[i] = group;
					group = null;
				    }
				group = (String)JOptionPane.showInputDialog(gpSelected.notifyParentComponent(), "Select a group to remove piece from:", "Remove From Group", JOptionPane.QUESTION_MESSAGE, null, groups, null);
				if (group != null)
				    {
					group = group.trim();
					gpSelected.removeGroup(group);
				    }
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_ROTATE_STACK))
			    {
				gpSelected.rotateStack();
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_EXPORT))
			    {
				// The export text comes from GamePiece.exportString; the filter and extension are
				// built from the plugin id, so an id of chess gives chess_piece.
				JFileSaver jfs = new JFileSaver(".");
				jfs.setTextToSave(GamePiece.exportString(gpSelected));
				jfs.setFileFilter(new ExtensionFilter(gpSelected.getGamePlugin().getPluginId()+"_piece", gpSelected.getGamePlugin().getPluginName()+" Piece"));
				jfs.setExtension(gpSelected.getGamePlugin().getPluginId()+"_piece");
				jfs.showSaveDialog(Util.getFirstFrame(gpSelected));
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_IMPORT))
			    {
				JFileSaver jfs = new JFileSaver(".");
				jfs.setFileFilter(new ExtensionFilter(gpSelected.getGamePlugin().getPluginId()+"_piece", gpSelected.getGamePlugin().getPluginName()+" Piece"));
				// Any result other than cancel imports the text held by the saver; a
				// LoadFailedException is printed and then shown in an error dialog.
				if ( jfs.showOpenDialog(Util.getFirstFrame(gpSelected)) != JFileChooser.CANCEL_OPTION)
				    try
					{
						GamePiece.importString(gpSelected, jfs.getTextToSave());
					}
				    catch(LoadFailedException e)
					{
						e.printStackTrace();
						JOptionPane.showMessageDialog(gpSelected,e.getMessage(),"Import Error", JOptionPane.ERROR_MESSAGE);
					}
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_TRANSFER_OWNERSHIP))
			    {
				String [] nicks;
				// A missing nick list becomes empty and nobody is inserted first, so the choice
				// list always holds at least that entry.
				Vector vec = Util.convertToVector(gpSelected.getGamePanel().getListOfNicks());

				if (vec == null)
				    vec = new Vector();
				vec.insertElementAt("nobody", 0);
				nicks = Util.convertToStringArray(vec);

				String owner;
				// Super users type any owner name; others must pick from the nick list. Null means
				// cancelled and the owner is unchanged.
				if (GUB.isSuperUser())
				    owner = JOptionPane.showInputDialog(gpSelected.notifyParentComponent(), "Select a person to transer to:", "Transfer Ownership to", JOptionPane.QUESTION_MESSAGE);
				else
				owner = (String)JOptionPane.showInputDialog(gpSelected.notifyParentComponent(), "Select a person to transer to:", "Transfer Ownership to", JOptionPane.QUESTION_MESSAGE, null, nicks, null);
				if (owner != null)
				    gpSelected.setOwner(owner);
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_MOVETO))
			    {
				// Prefilled with the current location string; the new string is set with the
				// second argument true and the position is then recomputed from it. Any Throwable
				// from either call is reported as an invalid location.
				String value = (String)JOptionPane.showInputDialog(gpSelected.notifyParentComponent(),"Enter new Location:", "Move To Location", JOptionPane.WARNING_MESSAGE, null, null, gpSelected.getBoardLocationString());
				if (value != null)
				    {
					try{
						gpSelected.setBoardLocationString(value, true);
						gpSelected.calcPositionFromBoardLocation();
				    } catch (Throwable e)
				    {
					JOptionPane.showMessageDialog(gpSelected.notifyParentComponent(), "Invalid Board Location");
					return;
				    }
				    }
				return;
			    }

			if (ae.getActionCommand().equals(ACTION_LIST_PIECES))
			    {
				gpSelected.listSamePosPieces();
				return;
			    }
		    }
	    }
	finally
	    {
		gpSelected.unlockParentComp();
	    }
    }

    /**
       Set the GamePiece.
       @param gp The GamePiece object.
    */
    public void setGamePiece(GamePiece gp)
    {
	// The inherited gpSelected is tested after the superclass call rather than gp itself, and the
	// popup is hidden while it is retargeted.
	super.setGamePiece(gp);
	setVisible(false);

	if (gpSelected == null)
	    {
		// With no piece the header falls back to a generic title and the check boxes keep their
		// previous states.
		miID.setText("Piece Options");
		return;
	    }

	if (gp.isCovered())
	    miID.setText("Piece ID: "+gp.getID());
	else
	    miID.setText(gp.getLabel()+" (ID: "+gp.getID()+")");

	// setState does not fire action events, so syncing the boxes to the piece does not trigger
	// actionPerformed and change the piece back.
	jcmTransparent.setState(gp.isTransparent());
	jcmShowLabel.setState(gp.getShowLabel());
	jcmShowBorder.setState(gp.getShowBorder());
	jcmScaleImage.setState(gp.getScaleImage());
	jcmCovered.setState(gp.isCovered());
	jcmHidden.setState(gp.isHidden());
	// Remove here follows isLocalOwner; show sets the same item again from the user-name ownership
	// test.
	miRemove.setEnabled(gp.isLocalOwner());
    }
}
