/*
 * Swing component for one board piece whose persistent state lives in a GamePieceAttributes
 * object; nearly every getter and setter forwards to it, and visual setters repaint only when a
 * value changes and init is not running. The piece finds its board by board id through the GUB
 * singleton, then reaches the controller, plugin and frame through the board, so most board-aware
 * methods return null or do nothing when the piece is not on a board. Painting goes from paint to
 * paintComponent to renderComponent, which calls the draw helpers in a fixed order. Mouse input
 * flows through processMouseEvent and the inner DragPiece listener, which moves the piece, checks
 * ownership and legality, snaps it to a board location and drags grouped pieces along. Static
 * helpers encode, clone, import and export pieces.
 */
package gub.gp;

import gub.FileKeys;
import gub.GUB;
import gub.GUBProperties;
import gub.GUBUI;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.GamePlugin;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.map.Map;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.ui.ColorableLineBorder;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.StringToker;

/**
 *  class for our standard image tiles which have a rectangle border, an image
 *  and a label. The GamePiece remembers its previous board location so that it
 *  can go back to that location whenever a "take back" occurs.
 */
public class GamePiece extends JComponent
    implements Cloneable, GUBProperties, ActionListener, Serializable, FileKeys,
    GamePieceInfo {
    /**
     * Action command strings compared in actionPerformed; each one maps to a single operation
     * there, for example ACTION_TAKE_BACK runs takeBackMove and ACTION_SWITCH_PIECE runs
     * rotateStack.
     */
    public static final String ACTION_REMOVE_PIECE = "ACTION_REMOVE_PIECE";
    public static final String ACTION_POPUP_MENU = "ACTION_POPUP_MENU";
    public static final String ACTION_TAKE_BACK = "ACTION_TAKE_BACK";
    public static final String ACTION_NEXT_PIECE = "ACTION_NEXT_PIECE";
    public static final String ACTION_PREV_PIECE = "ACTION_PREV_PIECE";
    public static final String ACTION_SWITCH_PIECE = "ACTION_SWITCH_PIECE";
    /**
     * Initial size in pixels set by init; resizeBasedOnBoard later replaces it with the board's
     * image size when the image is scaled.
     */
    public static final int DEFAULT_HEIGHT = 40;
    public static final int DEFAULT_WIDTH = 40;
    /**
     * Created lazily by getGamePiecePopupMenu and dropped in cleanUp; transient like the other UI
     * fields, so a deserialized piece rebuilds it on demand.
     */
    protected transient GamePiecePopupMenu popup;
    /**
     * Built once by getMenu from its own popup menu instance, separate from popup, and cached
     * afterwards.
     */
    protected transient JMenu menu = null;
    /**
     * Hand cursor shared by every piece and set in the constructors.
     */
    static Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
    /**
     * Size choices handed out as strings by getSizes, from 10 up to 80.
     */
    private static final String[] straSizes = {"10", "15", "20", "25", "30", "35", "40", "50",
        "60", "70", "80"};
    /**
     * renderComponent compares the background against this handler's default color to decide
     * whether to fill the piece.
     */
    static ColorHandler colorHandler = Util.getColorHandler();

    /**
     * get the attributes object for a set of game pieces in a vector
     */
    public static Vector getGamePieceAttributes(Vector gps) {
        // A null input gives null rather than an empty vector; otherwise the result holds one
        // attributes object per piece, in the same order as the input.
        if (gps == null) {
            return null;
        }

        Vector vec = new Vector(gps.size());

        for (int i = 0; i < gps.size(); i++) {
            GamePiece gp = (GamePiece)gps.elementAt(i);
            vec.addElement(gp.getAttributeObject());
            gp = null;
        }

        return vec;
    }

    /**
     * Line border shown when borders are on; setBorderColor changes its color, and setShowBorder
     * and changePiece swap it against emptyBorder.
     */
    private ColorableLineBorder border = new ColorableLineBorder(GamePieceAttributes.DEFAULT_BORDER_COLOR);
    /**
     * Zero-width border installed when the border is hidden, so the component always holds a
     * border object.
     */
    private EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);

    /**
     * Holds the persistent piece state; this component mostly forwards to it, and
     * setAttributeObject or importString can replace it.
     */
    protected GamePieceAttributes attribs;

    /**
     * Mouse listener created by reAddListeners; null means no drag handling is registered.
     */
    protected transient DragPiece drag;

    protected transient ImageIcon icon;
    protected transient ImageIcon scaledIcon;
    /**
     * scaledImage is the cached result of scaling nonScaledImage to prevWidth by prevHeight;
     * drawPieceImage rebuilds it when any of the three differs. The starting size of -1 forces a
     * rebuild on the first scaled draw.
     */
    protected transient Image scaledImage; // cached scaled image
    protected transient Image nonScaledImage; // source of the cached scaled image
    protected transient int prevWidth = -1;
    protected transient int prevHeight = -1;
    /**
     * True only while init runs; setters check it to skip repaints, and getToolTipText returns the
     * placeholder text instead of asking the controller.
     */
    protected transient boolean initPhase = false;

    /**
     * Fallback image store used by getImageHolder whenever the piece has no controller.
     */
    static ImageHolder images = new ImageHolder(GUB.loadFilesAsResource());

    public static ImageHolder getStaticImageHolder() {
        return images;
    }

    public ImageHolder getImageHolder() {
        // Pieces on a board share the controller's image holder; a piece with no board or no
        // controller uses the static one.
        if (getGameController() == null) {
            return getStaticImageHolder();
        }

        return getGameController().getImageHolder();
    }

    /**
     * create a game piece with a label and name
     */
    public GamePiece(String name, String label) {
        // Runs the no-argument constructor first, so the attributes exist and init has run before
        // the name and label are stored. The frozen flag is raised around the two setters and then
        // cleared; setAttributeObject reads the same flag to decide whether to notify.
        this();
        setIsFrozen(true);
        setName(name);
        setLabel(label);
        setIsFrozen(false);
    }

    public GamePiece() {
        // The attributes must be created and linked back to this piece before init, because init
        // reads colors, border and location from them. Subclasses supply their own attributes type
        // through createAttributes.
        attribs = createAttributes();
        attribs.setGamePiece(this);
        setCursor(cursor);
        setFont(new Font("Monospaced", Font.PLAIN, 11));
        init();
    }

    /**
     * create a gamepeice from existing attributes.
     */
    public GamePiece(GamePieceAttributes attribs) {
        // Adopts the given attributes object itself and points it at this piece; createGamePiece
        // finds this constructor by reflection, so subclasses need the same public signature.
        this.attribs = attribs;
        attribs.setGamePiece(this);
        setCursor(cursor);
        setFont(new Font("Monospaced", Font.PLAIN, 11));
        init();
    }

    /**
     * setup colors, size, mouse events, border, listeners and tooltip
     */
    private void init() {
        initPhase = true;
        // Every setter called here runs with initPhase set, so it stores values and updates Swing
        // properties without repainting.
        setBackground(attribs.getBackgroundColor());
        setOpaque(!isTransparent());
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // Re-applies the stored border setting so the matching border object is installed on this
        // new component.
        setShowBorder(getShowBorder());
        // Does nothing unless the piece already has a board and a board location.
        calcPositionFromBoardLocation();
        setIsFrozen(false);
        reAddListeners();

        // placeholder text so that tooltips are enabled; the real text comes from getToolTipText()
        setToolTipText("XXX");
        initPhase = false;
    }

    /**
     * clean up after a deletion
     */
    public void cleanUp() {
        // Releases the attributes, detaches the drag listener and flushes each cached image so its
        // pixel data can be freed; afterwards the piece has no drag handling until reAddListeners
        // runs again.
        if (attribs != null) {
            attribs.cleanUp();
        }

        removeListeners();
        drag = null;

        if (icon != null) {
            icon.getImage().flush();
        }

        icon = null;

        if (scaledIcon != null) {
            scaledIcon.getImage().flush();
        }

        scaledIcon = null;

        if (scaledImage != null) {
            scaledImage.flush();
        }

        scaledImage = null;

        if (nonScaledImage != null) {
            nonScaledImage.flush();
        }

        nonScaledImage = null;

        // The popup gets its own cleanup before the reference is dropped, and
        // getGamePiecePopupMenu will build a new one if asked later.
        if (popup != null) {
            popup.cleanUp();
        }

        popup = null;
        menu = null;
    }

    /**
     * create a popup menu
     */
    protected GamePiecePopupMenu createPopupMenu() {
        // Subclasses override this to supply a different popup; it is called both for the cached
        // popup and for each getMenu build.
        return new StandardGamePiecePopupMenu();
    }

    /**
     * create a drag piece object
     */
    protected DragPiece createDragPieceListener() {
        // Subclasses may return a DragPiece built with legality checks off, or null to turn off
        // dragging; reAddListeners handles null.
        return new DragPiece();
    }

    protected GamePieceAttributes createAttributes() {
        return new GamePieceAttributes(this);
    }

    public void addPieceListener(PieceListener listener) {
        // Listener registration goes through the controller keyed by piece id, so it is skipped
        // when the piece is not on a board.
        if (getGameController() != null) {
            getGameController().addPieceListener(getID(), listener);
        }
    }

    public void resetId() {
        attribs.resetId();
    }

    /**
     * add listeners to this object
     */
    public void reAddListeners() {
        // Removing first keeps the previous drag listener from staying registered next to the new
        // one when this runs more than once.
        removeListeners();
        drag = createDragPieceListener();

        if (drag != null) {
            addMouseMotionListener(drag);
            addMouseListener(drag);
        }
    }

    /**
     * remove all listeners from this object
     */
    protected void removeListeners() {
        if (drag != null) {
            removeMouseMotionListener(drag);
            removeMouseListener(drag);
        }
    }

    /**
     * get this objects popup menu
     */
    public JPopupMenu getPopupMenu() {
        return getGamePiecePopupMenu();
    }

    public GamePiecePopupMenu getGamePiecePopupMenu() {
        // Created on first use and kept, so every caller shares one popup instance for this piece.
        if (popup == null) {
            popup = createPopupMenu();
        }

        return popup;
    }

    public JMenu getMenu() {
        if (menu == null) {
            // Uses a fresh popup instance rather than the cached one, so the menu bar entry and
            // the context popup hold separate menu items.
            GamePiecePopupMenu pop = createPopupMenu();
            pop.setGamePiece(this);
            menu = pop.createMenu();
            menu.setText("Piece");
            menu.setMnemonic('P');
        }

        return menu;
    }

    /**
     * get the owner of this object
     */
    public String getOwner() {
        return attribs.getOwner();
    }

    /**
     * set the owner of the game piece
     */
    public void setOwner(String owner) {
        attribs.setOwner(owner);
    }

    public boolean isOwner(String test) {
        String owner = getOwner();

        // A null candidate is never an owner. On a board, a teammate of the owner or the game
        // owner counts as owner; otherwise only an exact name match does.
        if (test == null) {
            return false;
        }

        if (getGameBoard() != null
                && getGameBoard().sameTeam(owner, test)) {
            return true;
        }

        if (getGameBoard() != null
                && getGameBoard().isGameOwner(test)) {
            return true;
        }

        return owner.equals(test);
    }

    /**
     * is this object owned
     */
    public boolean isLocalOwner() {
        return isLocal();
    }

    public boolean isLocal() {
        return attribs.isLocal();
    }

    public boolean isFrozen() {
        return attribs.isFrozen();
    }

    public void setIsFrozen(boolean frozen) {
        attribs.setIsFrozen(frozen);
    }

    public boolean isGroupChange() {
        return attribs.isGroupChange();
    }

    public void setIsGroupChange(boolean change) {
        attribs.setIsGroupChange(change);
    }

    protected void fireUpdate(GamePieceAttributes newAttr) {
        attribs.fireUpdate(newAttr);
    }

    public void firePieceChangeEvent(String prop) {
        attribs.firePieceChangeEvent(prop);
    }

    public boolean removePiece() {
        return removePiece(this);
    }

    /**
     * remove this piece from the board. If this is the only owner allow the
     * removal put this piece into the discard pile.
     */
    public boolean removePiece(Component parent) {
        // With no parent given, the dialogs are placed relative to the piece itself.
        if (parent == null) {
            parent = this;
        }

        // Only a local owner may remove; anyone else gets a message and false.
        if (!isLocalOwner()) {
            JOptionPane.showMessageDialog(parent, "Sorry but only the owner can remove the piece");

            return false;
        }

        String title;
        String msg;
        boolean discard = false;

        // A piece already in the discard pile is removed permanently on confirmation; any other
        // piece goes to the discard pile. Without a controller, discard stays false.
        if (getGameController() != null) {
            discard = getGameController().isDiscarded(getID());
        }

        if (discard) {
            title = "Remove Permanently";
            msg = "Do you want to remove " + getLabel() + " permanently?";
        } else {
            title = "Move to Discard";
            msg = "Do you want to put " + getLabel() + " in the discard pile?";
        }

        int result = JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION);

        // YES_OPTION is 0, so any other answer, including closing the dialog, returns false with
        // nothing changed.
        if (result != 0) {
            return false;
        }

        if (result == JOptionPane.YES_OPTION) {
            if (discard) {
                attribs.getGameController().removePieceFromBoard(this);
            } else {
                attribs.getGameController().movePieceToDiscardPile(this);
            }
        }

        return true;
    }

    public void discardPiece() {
        discardPiece(this);
    }

    /**
     * move this piece to the discard pile. If this is the only owner allow the
     * removal put this piece into the discard pile.
     */
    public void discardPiece(Component parent) {
        // Unlike removePiece this asks for no confirmation and passes parent straight to the
        // dialog.
        if (!isLocalOwner()) {
            JOptionPane.showMessageDialog(parent, "Sorry but only the owner can dicard the piece");

            return;
        }

        attribs.getGameController().movePieceToDiscardPile(this);
    }

    public String[] getInfoColumns() {
        // Copies the attributes' column vector into a new array of the same length.
        Vector cols = attribs.getInfoColumns();
        String[] columns = new String[cols.size()];
        cols.copyInto(columns);

        return columns;
    }

    public void setBackground(Color color) {
        // The old color is read from the component before the change; when it was null or differs,
        // the piece repaints, except during init.
        Color old = getBackground();
        super.setBackground(color);
        attribs.setBackgroundColor(color);

        if (initPhase) {
            return;
        }

        if (old == null || !old.equals(color)) {
            repaint();
        }
    }

    public Color getSelectionColor() {
        // On a GameBoard the selection frame uses the map line color so it matches the board grid;
        // elsewhere it uses the border color.
        Container comp = getParent();

        if (comp != null && comp instanceof GameBoard) {
            return ((GameBoard)comp).getMapLineColor();
        } else {
            return border.getLineColor();
        }
    }

    public Color getBorderColor() {
        return border.getLineColor();
    }

    public void setBorderColor(Color color) {
        // Updates both the stored color and the live border object; a repaint is needed only when
        // the border is visible and the color changed.
        Color old = attribs.getBorderColor();
        attribs.setBorderColor(color);
        border.setLineColor(color);

        if (initPhase) {
            return;
        }

        if (getShowBorder() && ! old.equals(color)) {
            repaint();
        }
    }

    public Color getTextColor() {
        return attribs.getTextColor();
    }

    public void setTextColor(Color color) {
        // The text color is used only by drawLabel, so a change repaints only when labels are
        // shown.
        Color old = getTextColor();
        attribs.setTextColor(color);

        if (initPhase) {
            return;
        }

        if (getShowLabel() && ! old.equals(color)) {
            repaint();
        }
    }

    public Color getCoverColor() {
        return attribs.getCoverColor();
    }

    public void setCoverColor(Color color) {
        // The cover color is used only by drawCovered, so a change repaints only a covered piece.
        Color old = getCoverColor();
        attribs.setCoverColor(color);

        if (initPhase) {
            return;
        }

        if (isCovered() && ! old.equals(color)) {
            repaint();
        }
    }
    public String getLabel() {
        return attribs.getLabel();
    }
    public void setLabel(String label) {
        // The label is always stored; it triggers a repaint only when labels are shown.
        attribs.setLabel(label);

        if (initPhase) {
            return;
        }

        if (getShowLabel()) {
            repaint();
        }
    }


    /**
     * get/set the depth at this location
     */
    public int getDepth() {
        return attribs.getDepth();
    }

    public void setDepth(int depth) {
        // Depth changes the pixel offset on the board, so the screen position is recomputed right
        // away.
        attribs.setDepth(depth);
        calcPositionFromBoardLocation();
    }

    public String toString() {
        // The text form is the attributes' encoded form, the same string toSaveLine writes after
        // its PIECE= prefix.
        return encode();
    }
    public String getName() {
        return attribs.getName();
    }

    public void setName(String name) {
        attribs.setName(name);
    }

    public void setFlags(String flags) {
        attribs.setFlags(flags);
    }

    public String getFlags() {
        return attribs.getFlags();
    }

    public String getFlag(String flag) {
        return attribs.getFlag(flag);
    }

    public String getNote() {
        return attribs.getNote();
    }

    public void setNote(String note) {
        attribs.setNote(note);
    }

    public boolean getShowLabel() {
        return attribs.getShowLabel();
    }

    public void setShowLabel(boolean value) {
        boolean old = attribs.getShowLabel();
        attribs.setShowLabel(value);

        if (initPhase) {
            return;
        }

        if (value != old) {
            repaint();
        }
    }

    public boolean isTransparent() {
        return attribs.isTransparent();
    }

    public void setTransparent(boolean value) {
        boolean old = attribs.isTransparent();
        attribs.setTransparent(value);
        // Opacity is the inverse of transparency, so Swing paints whatever lies beneath a
        // transparent piece.
        setOpaque(! value);

        if (initPhase) {
            return;
        }

        if (old != value) {
            repaint();
        }
    }

    /**
     * show the picture scaled to the full piece size
     */
    public boolean getScaleImage() {
        return attribs.getScaleImage();
    }

    public void setScaleImage(boolean value) {
        boolean old = attribs.getScaleImage();
        attribs.setScaleImage(value);

        if (initPhase) {
            return;
        }

        if (old != value) {
            repaint();
        }
    }

    public boolean getShowImage() {
        return attribs.getShowImage();
    }

    public void setShowImage(boolean value) {
        boolean old = attribs.getShowImage();
        attribs.setShowImage(value);

        if (initPhase) {
            return;
        }

        if (old != value) {
            repaint();
        }
    }

    /**
     * should we show the border or not
     */
    private boolean _showingBorder() {
        return attribs.getShowBorder();
    }

    public boolean getShowBorder() {
        return _showingBorder();
    }
    public void setShowBorder(boolean value) {
        boolean old = _showingBorder();
        attribs.setShowBorder(value);

        // The border object is swapped even during init; only the repaint depends on initPhase.
        if (value) {
            setBorder(border);
        } else {
            setBorder(emptyBorder);
        }

        if (initPhase) {
            return;
        }

        if (old != value) {
            repaint();
        }
    }

    /**
     * is this component selected
     */
    public boolean isSelected() {
        // A piece not on a board is never selected; otherwise the board keeps track of the
        // selection.
        if (getGameBoard() == null) {
            return false;
        }

        return getGameBoard().isSelectedGamePiece(this);
    }

    public boolean isCovered() {
        return attribs.isCovered();
    }

    public void setCovered(boolean value) {
        boolean old = isCovered();
        attribs.setCovered(value);

        if (initPhase) {
            return;
        }

        if (old != value) {
            repaint();
        }
    }

    /**
     * set a field by name
     */
    public void setField(String name, String value) {
        attribs.setField(name, value);
    }

    /**
     * The bit tests run in a fixed order, so with both 8 and 16 set the on-board test is used
     * rather than either single test. For example flags 24 on a piece shown on the board gives
     * true, or false with invert set; flags 0 gives the negation of invert.
     */
    public boolean compareFlags(int flags, boolean invert) {
        // both bits set: match on pieces shown on the board
        if ((flags & 24) == 24) {
            return isShownOnBoard() ? ! invert: invert;
        } else if ((flags & 8) == 8) {
            // match on hidden pieces
            return isHidden() ? ! invert: invert;
        } else if ((flags & 16) == 16) {
            // match on pieces in a stack
            return inStack() ? ! invert: invert;
        }

        // no bit set: everything matches
        return ! invert;
    }

    public boolean isShown() {
        return attribs.isShown();
    }

    public boolean isShownOnBoard() {
        return attribs.isShownOnBoard();
    }


    /**
     * show this piece or not
     */
    public boolean isHidden() {
        return attribs.isHidden();
    }

    public void setHidden(boolean value) {
        attribs.setHidden(value);
    }

    /**
     * set which pieces to move along with us
     */
    public void setStackPieceIds(Vector pieceIds)
    {
	// Stores the ids of the pieces stacked on this one.
	attribs.setStackPieceIds(pieceIds);
    }

    public Vector getAllStackPieceIds()
    {
	return getAllStackPieceIds(true);
    }

    /**
     * Collects ids of pieces stacked on this one and, recursively, on each of them. Example: A
     * holds B and B holds C; with includeStack true the result is B, C, and with false it is C
     * alone, since B is dropped for having its own stack. Each id must resolve through the
     * controller, so the piece must be on a board.
     */
    public Vector getAllStackPieceIds(boolean includeStack)
    {
	Vector vec = getStackPieceIds();
	Vector result = new Vector();
	result.addAll(vec);
	for (int i=0;i<vec.size();i++)
	{
	    GamePiece gp = getGameController().getGamePiece((String )vec.elementAt(i));
	    Vector pieces = gp.getAllStackPieceIds(includeStack);
	    if ( pieces.size() > 0 )
            {
		if ( ! includeStack )
		{
		    result.remove(vec.elementAt(i));
		}
		result.addAll(pieces);
            }
	}
	return result;	
    }

    public Vector getStackPieceIds() {
        return attribs.getStackPieceIds();
    }

    /**
     * is this designated as a stack piece
     */
    public void setStackPiece(boolean value) {
        attribs.setStackPiece(value);
    }

    public boolean isStackPiece() {
        return attribs.isStackPiece();
    }

    /**
     * add this piece to a stack
     */
    public void addPieceToStack(String id) {
        attribs.addPieceToStack(id);
    }

    public void removeFromStack(String id) {
        attribs.removeFromStack(id);
    }

    /**
     * is this piece considered part of a stack and is currently in that stack.
     */
    public boolean inStack() {
        return attribs.inStack();
    }

    public void setStackPiece(String id) {
        attribs.setStackPiece(id);
    }

    public String getStackPiece() {
        return attribs.getStackPiece();
    }

    public String getImageName() {
        return attribs.getImageName();
    }

    protected String getImageFilename() {
        return getImageFilename(getImageName());
    }

    protected String getImageFilename(String imageFile) {
        // The path joins the attribute image directory and the file name with a slash, so
        // directory pieces and name pawn.gif give pieces/pawn.gif.
        return getImageDir() + "/" + imageFile;
    }

    protected String getImageDir() {
        return attribs.getImageDir();
    }

    protected String getPluginDir() {
        // Falls back to the current directory when the plugin has no directory.
        String dir = GUB.getGamePluginDir(attribs.getPluginId());

        if (dir == null) {
            dir = ".";
        }

        return dir;
    }

    /**
     * get the piece image icon
     */
    public ImageIcon getImageIcon() {
        // One ImageIcon is kept per piece and just gets the current image swapped in, so an icon
        // returned earlier changes when this is called again.
        Image image = getCurrentImage();

        if (image == null) {
            return null;
        }
        if (icon == null)
        {
            icon = new ImageIcon();
        }

        icon.setImage(image);

        return icon;
    }

    /**
     * get the piece image icon in full size
     */
    public ImageIcon getScaledImageIcon() {
        // The scaled image matches the current component width and height, so it should be fetched
        // after the piece has its final size.
        Image image = getCurrentScaledImage();

        if (image == null) {
            return null;
        }
        if ( scaledIcon == null )
        {
            scaledIcon = new ImageIcon();
        }

        scaledIcon.setImage(image);

        return scaledIcon;
    }

    public void setImageName(String imageName) {
        setInternalImageName(imageName);
    }

    public void preLoadImage() {
        // Looks the image up only so the holder loads and caches it before the first paint.
        getCurrentImage();
    }
    protected Image getCurrentImage() {
        return getImageHolder().getImage(getImageFilename(), true);
    }

    protected Image getCurrentScaledImage() {
        Image img = getCurrentImage();

        if (img == null) {
            return null;
        }
        System.out.println("width = " + getWidth() + "height = " + getHeight());
        // getScaledInstance builds a new scaled image with the default algorithm on every call;
        // nothing here is cached, unlike the cache in drawPieceImage.
        return img.getScaledInstance(getWidth(), getHeight(), Image.SCALE_DEFAULT);
    }

    protected Image getCoveredImage() {
        // Returns null, which makes renderComponent draw the hatch pattern; subclasses can return
        // a cover picture instead.
        return null;
    }

    public void setInternalImageName(String imageName) {
        // A null name leaves the stored image name unchanged.
        if (imageName == null) {
            imageName = "-";

            return;
        }

        // Registers the image with the holder right after the name is stored, so it can load
        // before the first paint.
        attribs.setImageName(imageName);
        addImage(attribs.getImageName());
    }

    protected void addImage(String imageName) {
        if (imageName == null) {
            return;
        }

        getImageHolder().addImage(getImageFilename(imageName));
    }

    /**
     * get/set the id of the board this piece is on
     */
    public String getBoardId() {
        return attribs.getBoardId();
    }

    public void setBoardId(String id) {
        attribs.setBoardId(id);
    }

    public String getID() {
        return attribs.getID();
    }

    public void setID(String id) {
        attribs.setID(id);
    }

    public void setRemovable(boolean value) {
        attribs.setRemovable(value);
    }

    public boolean isRemovable() {
        return attribs.isRemovable();
    }

    public static String[] getSizes() {
        return straSizes;
    }

    /**
     * get this pieces attributes
     */
    public GamePieceAttributes getAttributeObject() {
        return attribs;
    }

    public void setAttributeObject(GamePieceAttributes attr) {
        // Notification follows the frozen flag of the current attributes, so a frozen piece swaps
        // its attributes silently.
        setAttributeObject(attr, ! isFrozen());
    }

    public void setAttributeObject(GamePieceAttributes attr, boolean notify) {
        // The old attributes fire the update towards the new ones, so listeners on the old object
        // learn of the replacement. The new object is used as given; importString links it to the
        // piece before calling this.
        GamePieceAttributes oldAttr = attribs;
        attribs = attr;

        if (notify) {
            oldAttr.fireUpdate(attr);
        }
    }

    /**
     * set an attribute for this object
     */
    public void setAttribute(String name, Object value) {
        attribs.setAttribute(name, value);
    }

    public Object getAttribute(String name) {
        return attribs.getAttribute(name);
    }
    public Hashtable getAttributes() {
        return attribs.getAttributes();
    }
    public void addGroup(String name, int mode) {
        attribs.addGroupAttribute(name, mode);
    }
    public void removeGroup(String name) {
        attribs.removeGroupAttribute(name);
    }
    public boolean isPartOfGroup(String name) {
        return attribs.isPartOfGroup(name);
    }
    public Vector getGroups() {
        return attribs.getGroups();
    }
    /**
     * set up visibility attributes
     */
    public void clearVisibleTo() {
        attribs.clearVisibleTo();
    }
    public void addToVisibleTo(String user, int action) {
        attribs.addToVisibleTo(user, action);
    }
    public java.util.List getVisibleTo() {
        return attribs.getVisibleTo();
    }
    public void setVisibleTo(java.util.List list) {
        attribs.setVisibleTo(list);
    }
    public boolean isVisibleTo(String user) {
        return attribs.isVisibleTo(user);
    }
    public int getVisibilityAction(String user) {
        return attribs.getVisibilityAction(user);
    }

    public void setTemporaryAttribute(String name, Object value) {
        attribs.setTemporaryAttribute(name, value);
    }

    public Object getTemporaryAttribute(String name) {
        return attribs.getTemporaryAttribute(name);
    }

    public Hashtable getTemporaryAttributes() {
        return attribs.getTemporaryAttributes();
    }

    /**
     * take back the last move
     */
    public void takeBackMove() {
        // Only the local owner may take back a move; this public form also moves grouped pieces
        // back.
        if (!isLocalOwner()) {
            JOptionPane.showMessageDialog(notifyParentComponent(),
                "Sorry but only the owner can take back the last move fo the piece");

            return;
        }

        takeBackMove(true);
    }

    /**
     * take back the last move
     */
    protected void takeBackMove(boolean processGroups) {
        // Restores the saved board location in the attributes and then moves the component to
        // match; with processGroups false the group pass is skipped, which takeBackGroupedPieces
        // relies on so grouped pieces do not start their own group passes.
        attribs.restoreBoardLocationInfo();
        calcPositionFromBoardLocation();

        if (processGroups) {
            takeBackGroupedPieces();
        }
    }

    public GamePiece getGamePiece() {
        return this;
    }

    /**
     * did the x,y position hit this object
     */
    public boolean hit(int x, int y) {
        // Bounds are inclusive at both ends in the parent's coordinates: a 40 by 40 piece at
        // 100,100 is hit for x and y from 100 through 140.
        Point pt = getLocation();

        if ((x < pt.x) || (x > pt.x + getWidth())) {
            return false;
        }

        if ((y < pt.y) || (y > pt.y + getHeight())) {
            return false;
        }

        return true;
    }

    public void setBounds(int x, int y, int w, int h) {
        Rectangle r = getBounds();
        Rectangle r_new = new Rectangle(x, y, w, h);
        super.setBounds(r_new.x, r_new.y, r_new.width, r_new.height);
    }

    public void setBounds(Rectangle r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
    }

    public void setSize(Dimension d) {
        Dimension d_old = getSize();
        setSize(d.width, d.height);
    }

    public void setToolTipText(String text) {
        super.setToolTipText(text);
    }

    public Dimension getPreferredSize() {
        // The preferred size is the current size, so layouts keep the size set by init or
        // resizeBasedOnBoard.
        return new Dimension(getSize().width, getSize().height);
    }

    public void setBoardLocation(int x, int y) {
        setBoardLocation(new BoardLocation(x, y));
    }

    /**
     * get the location on the board that this piece sits
     */
    public BoardLocation getBoardLocation() {
        return attribs.getBoardLocation();
    }
    public void setBoardLocation(BoardLocation p) {
        attribs.setBoardLocation(p);
    }
    public String getFullLocation() {
        return attribs.getFullLocation();
    }
    public String getBoardLocationString() {
        // The board formats the location, so the piece must be on a board.
        return attribs.getGameBoard().formatBoardLocation(getBoardLocation());
    }

    public BoardLocation getBoardLocationFromFullLocation(String fullLocation) {
        return attribs.getGameBoard().getMap().convertStringToBoardLocation(fullLocation);
    }

    public void setBoardLocationString(String locationString, boolean saveBoardLoc)
    throws IllegalLocationException {
        setBoardLocationString(attribs.getGameBoard().getMap(), locationString, saveBoardLoc);
    }


    public void setBoardLocationString(Map map, String locationString, boolean saveBoardLoc)
    throws IllegalLocationException {
        // A location string the map cannot convert throws IllegalLocationException; when
        // saveBoardLoc is true the current location is saved first so a take back can return to
        // it.
        BoardLocation loc = map.convertStringToBoardLocation(locationString);

        if (loc == null) {
            throw new IllegalLocationException("Bad location specified.");
        }

        if (loc != null) {
            if (saveBoardLoc) {
                saveBoardLocationInfo();
            }

            setBoardLocation(loc);
        }
    }

    public void setFullLocationString(String locationString, boolean saveBoardLoc)
    throws IllegalLocationException {
        setFullLocationString(attribs.getGameBoard().getMap(), locationString, saveBoardLoc);
    }


    public void setFullLocationString(Map map, String locationString, boolean saveBoardLoc)
    throws IllegalLocationException {
        // The full location form goes through the same string conversion as the board location
        // form.
        setBoardLocationString(map, locationString, saveBoardLoc);
    }
    public List getMovementPath() {
        // The movement path is kept as an ordinary attribute under movement_path;
        // renderMovementPath draws it.
        return (List)getAttribute("movement_path");
    }
    public void fireMovementPathUpdate() {
        firePieceChangeEvent("movement_path");
    }
    public void addToMovementPath(BoardLocation loc) {
        attribs.addToMovementPath(loc);
    }
    public void clearMovementPath() {
        attribs.clearMovementPath();
    }
    public void removeTopMovement() {
        attribs.removeTopMovement();
    }
    public void setMovementPath(List list) {
        attribs.setMovementPath(list);
    }

    /**
     * Saves the current location so a later takeBackMove can restore it.
     */
    public void saveBoardLocationInfo() {
        attribs.saveBoardLocationInfo();
    }

    public void restoreBoardLocationInfo() {
        attribs.restoreBoardLocationInfo();
    }

    public GamePieceAttributes.SavePositionInfo getBoardLocationInfo() {
        return attribs.getBoardLocationInfo();
    }

    public void saveBoardLocationInfo(GamePieceAttributes.SavePositionInfo info) {
        attribs.saveBoardLocationInfo(info);
    }

    public Frame notifyFrame() {
        return Util.getFirstFrame(notifyParentComponent());
    }

    public Component notifyParentComponent() {
        // Dialogs are parented to the component the board picks for messages, or to the piece
        // itself when off the board.
        if (getGameBoard() != null) {
            return getGameBoard().getParentForMsgs(this);
        }

        return this;
    }

    public void lockParentComp() {
        if (getGameBoard() != null) {
            getGameBoard().lockParentComp();
        }
    }

    public void unlockParentComp() {
        if (getGameBoard() != null) {
            getGameBoard().unlockParentComp();
        }
    }

    public GamePanel getGamePanel() {
        if (getGameFrame() == null) {
            return null;
        }

        return getGameFrame().getGamePanel();
    }
    public GameBoard getGameBoard() {
        // The board comes from the GUB singleton by board id; controller, plugin, frame and panel
        // are each reached through the previous link and come back null when any link is missing.
        return GUB.getGUB().getGameBoard(attribs.getBoardId());
    }
    public GameFrame getGameFrame() {
        GamePlugin gp = getGamePlugin();

        if (gp == null) {
            return null;
        }

        return gp.getGameFrame();
    }
    public GamePlugin getGamePlugin() {
        GameController gc = getGameController();

        if (gc == null) {
            return null;
        }

        return gc.getGamePlugin();
    }
    public GameController getGameController() {
        GameBoard gb = getGameBoard();

        if (gb == null) {
            return null;
        }

        return gb.getGameController();
    }

    /**
      * calculate the position of this piece on the board
      */
    public void calcPositionFromBoardLocation() {
        // Places the component at the board's image location, shifted up and left by depth times
        // the board's depth offset. Example: offset 3,3 and depth 4 give 12,12; a 20 by 20 image
        // halves to 10,10, one pass of the loop subtracts 10, and the piece ends 2 pixels up and
        // left of the cell.
        GameBoard gb = getGameBoard();
        BoardLocation boardLocation = getBoardLocation();

        if (gb == null || boardLocation == null) {
            return;
        }

        Point loc = gb.getImageLocationFromBoardLocation(boardLocation.x, boardLocation.y);

        if (loc != null) {
            Point offset = gb.getImageDepthOffset();
            Point size = gb.getImageSize();

            if (offset != null) {
                Point totalOffset = new Point(offset.x * getDepth(), offset.y * getDepth());

                // keep the depth offset within half the image size
                size.x >>= 1;
                size.y >>= 1;

                // Each pass subtracts half the image size from any component still above that
                // limit, so the shift wraps within the half size instead of growing with depth.
                while (totalOffset.x > size.x || totalOffset.y > size.y) {
                    if (totalOffset.x > size.x) {
                        totalOffset.x -= size.x;
                    }

                    if (totalOffset.y > size.y) {
                        totalOffset.y -= size.y;
                    }
                }

                loc.x -= totalOffset.x;
                loc.y -= totalOffset.y;
            }

            // A null image location leaves the piece where it is.
            setLocation(loc.x, loc.y);
        }
    }

    /**
     * snap to the closest board location
     */
    public void snapToBoardLocation() {
        GameBoard gb = getGameBoard();

        if (gb == null) {
            return;
        }

        // Uses the centre of the piece, so a piece dropped mostly inside a cell snaps to that
        // cell: a piece 40 wide at x 95 is tested at x 115.
        int x = getX() + (getSize().width / 2);
        int y = getY() + (getSize().height / 2);
        BoardLocation location = gb.calcBoardLocation(x, y);
        // The location is stored even when null; the component moves only when the board found a
        // cell, and no depth offset is applied here.
        setBoardLocation(location);

        if (location != null) {
            Point loc = gb.getImageLocationFromBoardLocation(location.x, location.y);
            setLocation(loc.x, loc.y );
        }
    }

    /**
     * calculate the location on the board of this location we must be on a
     * boundary or within a map
     */
    public BoardLocation calcBoardLocation(int origX, int origY) {
        GameBoard gb = getGameBoard();

        // Without a board every point maps to 0,0.
        if (gb == null) {
            return new BoardLocation(0, 0);
        }

        // find the middle of the piece
        int x = origX + (getSize().width / 2);
        int y = origY + (getSize().height / 2);

        // lookup by map location
        return gb.calcBoardLocation(x, y);
    }

    /**
     * ask the user to fill in the required fields. Return true if they suceed.
     */
    protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
        // Subclasses may return null to skip the dialog, which prompt treats as a failed prompt.
        return new GamePiecePromptDlg(frame, "Required Field", gc, this);
    }

    public boolean prompt(Component parent, GameController gc) {
        GamePiecePromptDlg dlg = getPromptDlg(Util.getFirstFrame(parent), gc);

        if (dlg == null) {
            return false;
        }

        // wasCancelled is read after show returns, so this relies on the dialog blocking until it
        // is closed.
        dlg.show();

        if (dlg.wasCancelled()) {
            return false;
        }

        return true;
    }

    /**
     * check that the label entered is unique
     */
    public boolean validatePrompt(Component parent, GameController gc) {
        // is the label unique
        if (gc.gamePieceExistsByAttribute("Label", attribs.getLabel())) {
            // The controller is searched for the Label attribute with this piece's label; any
            // match shows an error and returns false.
            JOptionPane.showMessageDialog(parent,
                "A game piece with the label of " + attribs.getLabel() +
                " already exists please enter a different one",
                "Duplicate Game Piece", JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }

    public void viewInfo() {
        // Opens the attribute dialog with this piece's columns, titled with its name; the final
        // false is passed through to the dialog.
        new SinglePieceAttributeDlg(notifyFrame(),
                                    getGameController(),
	     getAttributeObject(),getInfoColumns(),
                                    getName() + " Info", 
				    false);
    }

    /**
     * reveal this items info
     */
    public void revealInfo() {
        revealInfo(false);
    }

    /**
     * reveal this items info
     */
    public void revealAllInfo() {
        revealInfo(true);
    }

    /**
     * reveal this items info
     */
    public void revealInfo(boolean revealAll) {
        // Only the local owner may reveal, and only for a piece on a board that still has hidden
        // attributes. The user picks attributes and a recipient in RevealDlg; the chosen values
        // are reported into a message, marked revealed in the attributes, and sent privately or to
        // everyone.
        if (!isLocalOwner()) {
            JOptionPane.showMessageDialog(notifyParentComponent(),
                "Sorry but only the owner can reveal info about this piece");

            return;
        }

        GameBoard gb = getGameBoard();

        if (gb == null) {
            return;
        }

        StringBuffer buf = new StringBuffer();

        GamePlugin.ColumnDescriptionList columnHeadings = null;

        if (getGamePlugin() != null) {
            columnHeadings = getGamePlugin().getColumnsList();
        }

        Vector hiddenAttrs = attribs.getHiddenAttributes();

        if (hiddenAttrs == null || hiddenAttrs.size() == 0) {
            JOptionPane.showMessageDialog(notifyParentComponent(),
                "Sorry but there is nothing else to be revealed.");

            return;
        }

        // The nick list from the board's panel is offered as the choice of recipients.
        String[] users = getGameBoard().getGamePanel().getListOfNicks();

        RevealDlg dlg = new RevealDlg(notifyFrame(),
        "Reveal Info for " + getLabel(),
        columnHeadings,
        hiddenAttrs,
        attribs.getRevealColumns(), users);

        if (dlg.wasCancelled()) {
            return;
        }

        String[] attrs = dlg.getAttributes();
        buf.append(this.getOwner());

        buf.append(" reveals the follow information about ");
        buf.append(getLabel());
        buf.append(":\n");

        for (int i = 0; i < attrs.length; i++) {
            attribs.reportAttribute(attrs[i], buf);
            buf.append("\n");
        }

        // Choosing All maps to null, which both the attributes' revealInfo and the branch below
        // treat as everyone.
        String revealTo = "All".equals(dlg.getRevealTo()) ? null : dlg.getRevealTo();

        System.out.println("reveal to = " + revealTo);
        System.out.println("buf = " + buf);
        attribs.revealInfo(attrs, revealTo);

        if (revealTo != null) {
            gb.sendPrivateMessage(buf.toString(), revealTo, "Reveal Info");
        } else {
            gb.sendNotifyMessage(buf.toString(), "Reveal Info");
        }
    }

    public void listSamePosPieces() {
        // Finds every piece at this board location and shows their attributes in one list dialog
        // with the plugin's default columns.
        Vector pcs = getGameController().findGamePieceExistsByAttribute(
                "boardLocation", getBoardLocation(), 2);

        if (pcs == null || pcs.size() == 0) {
            JOptionPane.showMessageDialog(notifyParentComponent(),
                "Sorry none found for " + getBoardLocation());

            return;
        }

        GamePieceAttributes[] attribs = new GamePieceAttributes[pcs.size()];

        for (int i = 0; i < pcs.size(); i++) {
            attribs[i] = ((GamePiece)pcs.elementAt(i)).getAttributeObject();
        }

        SamePositionListDlg dlg = new SamePositionListDlg(notifyFrame(),
        getGameController(),
        attribs,
        getGamePlugin().getDefaultColumnsList().getAttributes(),
        "Pieces in Stack", false);
    }

    /**
     * compare this two objects
     */
    public boolean equals(Object obj) {
        // Pieces are equal by id alone; two pieces with null ids are equal, and a null id never
        // equals a non-null one.
        if ((obj == null) || !(obj instanceof GamePiece)) {
            return false;
        }

        GamePiece gp = (GamePiece)obj;

        if (getID() == null) {
            if (gp.getID() == null) {
                return true;
            }

            return false;
        }

        return getID().equals(gp.getID());
    }
    public Component add(Component c) {
        // When the popup is added here it is first removed from whatever component it was attached
        // to and then bound to this piece, so one popup instance is not held by two parents.
        if (c == getPopupMenu()) {
            if (getGamePiecePopupMenu().getAssignedParent() != null) {
                System.out.println("add: assignedParent not null");
                getGamePiecePopupMenu().getAssignedParent().remove(getPopupMenu());
                getGamePiecePopupMenu().setAssignedParent(null);
            }

            getGamePiecePopupMenu().setGamePiece(this);
            getGamePiecePopupMenu().setAssignedParent(this);
        }

        return super.add(c);
    }

    public String getToolTipText() {
        // During init the piece may have no controller, so the placeholder set there is returned.
        if (initPhase) {
            return super.getToolTipText();
        }

        // Counts pieces at this location; exactly one gives the detailed single-piece text, and
        // any other count gives the multi-piece table. The piece must have a controller.
        Vector pieces = getGameController().findGamePieceExistsByAttribute(
                "boardLocation", getBoardLocation(), 2);

        if (pieces.size() == 1) {
            return getSinglePieceToolTipText();
        }

        return getMultiPieceToolTipText();
    }

    public String getSinglePieceToolTipText() {
        try {
            // Covered pieces hide name and note. The label leads when present with the type in
            // brackets; a null pointer anywhere falls back to the plain name, and any other error
            // gives an empty string.
            if (isCovered()) {
                return "Covered Piece";
            }

            StringBuffer buf = new StringBuffer();
            buf.append("<html>");

            if (getLabel() != null && getLabel().length() > 0) {
                buf.append(getLabel());
                buf.append(" (<b>Type:</b> ");
                buf.append(getName());
                buf.append(")");
            } else {
                buf.append("<b>Type :</b> ");
                buf.append(getName());
            }

            if (getNote() != null && getNote().length() > 0) {
                buf.append("<br><b>Note :</b> ");
                buf.append(getNote());
            }

            buf.append("</html>");

            return buf.toString();
        } catch (NullPointerException npe) {
            return getName();
        } catch (Throwable t) {
            t.printStackTrace();

            return "";
        }
    }
    public String getMultiPieceToolTipText() {
        Vector pieces = getGameController().findGamePieceExistsByAttribute(
                "boardLocation", getBoardLocation(), 2);
        StringBuffer buf = new StringBuffer();
        buf.append("<html>");
        buf.append(getStartMultiPieceToolTipText());
        buf.append("<table cellpadding=0 cellspacing=0>");

        // Only top-level entries get rows: a stack base shows itself and its stacked pieces, and a
        // loose piece shows one line, while pieces sitting in a stack appear only under their
        // base.
        for (int i = 0; i < pieces.size(); i++) {
            GamePiece gp = (GamePiece)pieces.elementAt(i);

            if (gp.isStackPiece()) { // base stack piece
                buf.append("<tr><td>");
                buf.append(gp.getStackPieceToolTipTextLine());
                buf.append("</td></tr>");
            } else if (!gp.inStack()) {
                buf.append("<tr><td>");
                buf.append(gp.getMultiPieceToolTipTextLine());
                buf.append("</td></tr>");
            }
        }

        buf.append("</table>");
        buf.append(getEndMultiPieceToolTipText());
        buf.append("</html>");
        return buf.toString();
    }

    /**
     * Hooks for subclasses to add text before and after the table; both are empty here.
     */
    public String getStartMultiPieceToolTipText() {
        return "";
    }

    public String getEndMultiPieceToolTipText() {
        return "";
    }
    public String getStackPieceToolTipTextLine() {
        Vector pieces = getStackPieceIds();
        StringBuffer buf = new StringBuffer();
        // the base piece spans both columns, stacked pieces are indented
        buf.append("<table cellpadding=0 cellspacing=0><tr>");
        buf.append("<td colspan=2>");
        buf.append(getMultiPieceToolTipTextLine());
        buf.append("</td></tr>");

        // Stacked pieces go into an indented second column; one that is itself a stack base nests
        // its own table, so deeper stacks indent further. Ids without a piece are skipped.
        for (int i = 0; i < pieces.size(); i++) {
            GamePiece gp = getGameController().getGamePiece((String)pieces.elementAt(i));

            if (gp == null) {
                continue;
            }

            buf.append("<tr><td>&nbsp;&nbsp;</td><td>"); // add an indent
            if (gp.isStackPiece()) {
                buf.append(gp.getStackPieceToolTipTextLine());
            } else {
                buf.append(gp.getMultiPieceToolTipTextLine());
            }

            buf.append("</td></tr>");
        }

        buf.append("</table>");

        return buf.toString();
    }
    public String getMultiPieceToolTipTextLine() {
        // Plain text form of the single-piece line, with no HTML and no note, used inside the
        // multi-piece table.
        try {
            if (isCovered()) {
                return "Covered Piece";
            }

            StringBuffer buf = new StringBuffer();

            if (getLabel() != null && getLabel().length() > 0) {
                buf.append(getLabel());
                buf.append(" (Type: ");
                buf.append(getName());
                buf.append(")");
            } else {
                buf.append("Type: ");
                buf.append(getName());
            }

            return buf.toString();
        } catch (NullPointerException npe) {
            return getName();
        } catch (Throwable t) {
            t.printStackTrace();

            return "";
        }
    }

    /**
     * resize this piece based on the space between its locations on the board
     */
    private void resizeBasedOnBoard() {
        Point pt = null;

        // only resize when the image is scaled
        if (!getScaleImage()) {
            return;
        }

        if (GUB.getGUB() == null) {
            return;
        }

        GameBoard gb = getGameBoard();

        if (gb == null) {
            return;
        }

        // The piece takes the board's image size so a scaled picture fills one cell.
        pt = gb.getImageSize();
        setSize(pt.x, pt.y);
    }

    /**
     * The image area equals the piece size here, so drawPieceImage pads by zero; subclasses can
     * shrink it to centre a smaller image.
     */
    protected int getImageWidth() {
        return getWidth();
    }
    protected int getImageHeight() {
        return getHeight();
    }

    public void moveToFront() {
        // Only a JLayeredPane parent can reorder; in any other parent this does nothing.
        if ( getParent() instanceof JLayeredPane )
        {
           JLayeredPane jlp = (JLayeredPane )getParent();
           jlp.moveToFront(this);
        }
    }

    private final Image test_getScaledInstance(Image img) {
        return img.getScaledInstance(getWidth(), getHeight(), Image.SCALE_DEFAULT);
    }

    private final Image test_drawImage(Image img) {
        Image scaledImage = this.createImage(getWidth(), getHeight());
        Graphics g = scaledImage.getGraphics();
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(img, 0, 0, getWidth(), getHeight(), null);
        g.dispose();
        return scaledImage;
    }

    public void paint(Graphics g)
    { 
        // Double buffering follows the UI setting, read again on each paint.
        setDoubleBuffered(GUB.getGUB().getUI().getDoubleBufferImages());
        super.paint(g); 
    }

    public void paintComponent(Graphics g) {
        // Paints at offset 0,0; renderComponent takes offsets so the same drawing can go onto
        // another surface.
        renderComponent(g,0,0);
    }

    public void renderComponent(Graphics g,int offsetX,int offsetY)
    {
        if (g == null) {
            return;
        }

        // The size is refreshed from the board before each paint, which can change the width and
        // height that the image cache checks.
        resizeBasedOnBoard();

        if (!isShownOnBoard()) {
            return;
        }

        // The fill is inset by one pixel on each side and skipped for transparent pieces or the
        // default color; the check against the default uses reference comparison of the Color
        // objects.
        if (getBackground() != colorHandler.getDefaultColor() &&
                ! attribs.isTransparent()) {
            g.setColor(getBackground());
            g.fillRect(offsetX+1, offsetY+1, getSize().width - 2, getSize().height - 2);
        }

        Image img;

        // A covered piece without a cover image draws only the hatch and returns, so no image,
        // selection frame or label shows.
        if (attribs.isCovered()) {
            img = getCoveredImage();

            if (img == null) {
                drawCovered(g,offsetX,offsetY);

                return;
            }
        } else {
            img = getCurrentImage();
        }

        if (attribs.getShowImage() && img != null) {
            drawPieceImage(g, offsetX,offsetY, img);
        }

        // The selection frame is left out while the board is capturing, so captured images show no
        // selection.
        boolean paintSelection = isSelected();

        if (getGameBoard() != null) {
            if (getGameBoard().isCapturingBoard()) {
                paintSelection = false;
            }
        }

        //  draw the border
        if (paintSelection) {
            drawSelection(g, offsetX, offsetY);
        }

        // The label is drawn last so it sits on top of the image and the frame.
        if (attribs.getShowLabel()) {
            drawLabel(g, offsetX, offsetY);
        }
    }

    /**
     * draw that this piece is covered
     */
    protected void drawCovered(Graphics g,int offsetX,int offsetY) {
        // Draws a grid every 3 pixels in the cover color; a 40 by 40 piece gets 14 lines each way,
        // at 0, 3 and so on up to 39.
        g.setColor(attribs.getCoverColor());

        int ht = getSize().height;
        int wt = getSize().width;

        for (int h = 0; h < ht; h += 3) {
            g.drawLine(offsetX, offsetY+h, offsetX + wt, offsetY + h);
        }

        for (int w = 0; w < wt; w += 3) {
            g.drawLine(offsetX + w, offsetY, offsetX + w, offsetY + ht);
        }
    }

    /**
     * draw the piece image
     */
    protected void drawPieceImage(Graphics g,int offsetX,int offsetY,Image img) {
        // Padding centres the image area in the piece and is zero with the default image size.
        // Unscaled images are drawn at the offset without padding.
        int padX = (getWidth() - getImageWidth()) / 2;
        int padY = (getHeight() - getImageHeight()) / 2;

        if (attribs.getScaleImage()) {
            // rebuild the cached scaled image when the image or the size changed
            if (scaledImage == null || (nonScaledImage != img) ||
                    (prevWidth != getWidth()) || (prevHeight != getHeight())) {
                // Opaque pieces draw the scaled picture once into an offscreen image; transparent
                // pieces use getScaledInstance, which keeps transparency. Either way the previous
                // cache is flushed first.
                if ( ! isTransparent()) {
                    if (scaledImage != null) {
                        scaledImage.flush();
                    }

                    scaledImage = createImage(getImageWidth(), getImageHeight());

                    Graphics gr = scaledImage.getGraphics();
                    gr.setClip(0, 0, getImageWidth(), getImageHeight());
                    gr.drawImage(img, 0, 0, getImageWidth(), getImageHeight(), null);
                    gr.dispose();
                } else {
                    if (scaledImage != null) {
                        scaledImage.flush();
                    }

                    scaledImage = img.getScaledInstance(getImageWidth(), getImageHeight(),
                            Image.SCALE_DEFAULT);
                }

                if (nonScaledImage != null) {
                    nonScaledImage.flush();
                }

                // Recording the source and the size here is what lets the next paint reuse the
                // cache.
                nonScaledImage = img;
                prevWidth = getWidth();
                prevHeight = getHeight();
            }

            g.drawImage(scaledImage, offsetX+padX, offsetY+padY, this);
        } else {
            g.drawImage(img, offsetX, offsetY, this);
        }
    }

    /**
     * draw the selection frame
     */
    protected void drawSelection(Graphics g, int offsetX, int offsetY) {
        g.setColor(getSelectionColor());

        int ht = getSize().height;
        int wt = getSize().width;

        // Three nested rectangles, each one pixel further in, give a frame 3 pixels thick; the
        // outer one runs from the offset to offset plus width and height.
        for (int w = 0; w < 3; w++) {
            g.drawLine(offsetX + w, offsetY+w, offsetX+wt-w, offsetY + w);
            g.drawLine(offsetX + wt - w, offsetY + w, offsetX+wt-w, offsetY +ht-w);
            g.drawLine(offsetX + wt - w, offsetY + ht - w, offsetX + w, offsetY +ht - w);
            g.drawLine(offsetX + w, offsetY + ht - w, offsetX + w, offsetY + w);
        }
    }

    /**
     * draw the label, or the name when there is no label
     */
    protected void drawLabel(Graphics g,int offsetX,int offsetY) {
        Font oldFont = g.getFont();
        // Labels use an 8 point monospaced font, 2 pixels from the left with the baseline 8 pixels
        // above the bottom, so y 32 on a 40 high piece. With no label the name is drawn instead.
        g.setFont(new Font("Monospaced", Font.PLAIN, 8));
        g.setColor(attribs.getTextColor());

        if (getLabel() == null) {
            g.drawString(getName(), offsetX+2, offsetY+getSize().height - 8);
        } else {
            g.drawString(getLabel(), offsetX+2, offsetY+getSize().height - 8);
        }
    }

    public void renderMovementPath(Graphics g) {
        List path = getMovementPath();

        if (path == null || path.size() == 0) {
            return;
        }

        // One extra slot holds the current location, so the line runs through every stored step
        // and ends at the piece; a path of 2 steps draws 3 points.
        int[] xPoints = new int[path.size() + 1];
        int[] yPoints = new int[path.size() + 1];

        for (int i = 0; i < path.size(); i++) {
            Point pt = getGameBoard().getCenterOfBoardLocation((BoardLocation)path.get(i));
            xPoints[i] = pt.x;
            yPoints[i] = pt.y;
        }

        Point pt = getGameBoard().getCenterOfBoardLocation(getBoardLocation());
        xPoints[path.size()] = pt.x;
        yPoints[path.size()] = pt.y;
        g.drawPolyline(xPoints, yPoints, path.size() + 1);
    }
    public void popupMenu(int x, int y) {
        System.out.println("GamePiece:popupMenu" + " x =" + x + " y = " + y);
        // The popup is first detached from any parent it was added to; a disabled piece returns
        // after that without showing a menu.
        if (getGamePiecePopupMenu().getAssignedParent() != null) {
            System.out.println("popupMenu: assignedParent not null");
            getGamePiecePopupMenu().getAssignedParent().remove(popup);
            getGamePiecePopupMenu().setAssignedParent(null);
        }

	if ( ! isEnabled() ) return;

        System.out.println("GamePiece:popupMenu setGamePiece");
        getGamePiecePopupMenu().setGamePiece(this);

        if (getParent() != null) {
            System.out.println("GamePiece:popupMenu parent != null");
            // The piece's own position is added so the menu appears at the click point in the
            // parent's coordinates.
            getPopupMenu().show(getParent(), getX() + x, getY() + y);
        } else {
            System.out.println("GamePiece:popupMenu parent == null");
            getPopupMenu().show(this, x, y);
        }
    }

    public void popupMenu(JComponent comp, int x, int y) {
        System.out.println("GamePiece:popupMenu" + " comp x =" + x + " y = " + y);
        // Same steps as the coordinate form, except the game piece is set before the enabled check
        // and the menu is shown relative to comp.
        if (getGamePiecePopupMenu().getAssignedParent() != null) {
            getGamePiecePopupMenu().getAssignedParent().remove(popup);
            getGamePiecePopupMenu().setAssignedParent(null);
        }

        getGamePiecePopupMenu().setGamePiece(this);
	if ( ! isEnabled() ) return;

        getPopupMenu().show(comp, x, y);
    }

    /**
     *  Make sure when we are picked up we move it to the right place in the
     *  board piece structure.
     */
    protected void processMouseEvent(MouseEvent me) {
        // A popup trigger shows the menu and returns before the superclass call, so the drag
        // listener never sees that event.
        if (me.isPopupTrigger()) {
            Util.debug("POPUP trigger: " + me);
            popupMenu(me.getX(), me.getY());

            return;
        }

        // Any click, press included, raises the piece to the front of a layered pane.
        if (me.getClickCount() > 0) {
            if ( getParent() instanceof JLayeredPane )
            {
            JLayeredPane jlp = (JLayeredPane)getParent();
            jlp.moveToFront(this);
            }
        }

        // if they clicked this and the control key was pressed
        // allow them to pick by name. Just fire event don't do
        // anything.
        switch (me.getID()) {
        case MouseEvent.MOUSE_CLICKED:
            GUBUI.setPieceClicked(true);

            if (attribs != null) {
                // The click goes out as a piece event carrying the control and shift states, so
                // listeners can tell picking by name from a plain click.
                attribs.firePieceEvent(new PieceEvent(attribs, "MsgPcClicked", null,
                        new Boolean(me.isControlDown()),new Boolean(me.isShiftDown())));
            }

            break;

        case MouseEvent.MOUSE_RELEASED:
            GUBUI.setPieceClicked(true); // just in case they haven't clicked them yet
            break;
        }

        // Dispatches to the registered listeners, DragPiece included, so the drag release logic
        // runs before the snap below.
        super.processMouseEvent(me);

        if (! me.isPopupTrigger()) {
            switch (me.getID()) {
            case MouseEvent.MOUSE_RELEASED:
                // A second snap after the listeners keeps the piece on a cell even when DragPiece
                // ignored the release.
                snapToBoardLocation();

                break;
            }
        }
    }

    public void actionPerformed(ActionEvent ae) {
        // Dispatches on the command string; next and previous piece and stack rotation are handed
        // to the board, so those need the piece on a board.
        if (ae.getActionCommand().equals(ACTION_POPUP_MENU)) {
            popupMenu(0, 0);
        } else if (ae.getActionCommand().equals(ACTION_TAKE_BACK)) {
            takeBackMove();
        } else if (ae.getActionCommand().equals(ACTION_NEXT_PIECE)) {
            getGameBoard().nextGamePiece();
        } else if (ae.getActionCommand().equals(ACTION_PREV_PIECE)) {
            getGameBoard().previousGamePiece();
        } else if (ae.getActionCommand().equals(ACTION_SWITCH_PIECE)) {
            rotateStack();
        } else if (ae.getActionCommand().equals(ACTION_REMOVE_PIECE)) {
            removePiece();
        }
    }

    /**
     * rotate the stack based on this location
     */
    public void rotateStack() {
        // The board rotates every piece at this piece's location.
        getGameBoard().rotateStack(getBoardLocation());
    }


    /**
     * this piece has changed update the view.
     */
    public void changePiece(PieceEvent pe) {
        // A location change repositions the piece and has the board recompute depths at both the
        // old and new locations; a depth of 0 brings the piece to the front, and any other depth
        // recomputes the offset.
        if ("boardLocation".equals(pe.getAttribute())) {
            calcPositionFromBoardLocation();
            getGameBoard().reCalcDepth((BoardLocation)pe.getOldValue());
            getGameBoard().reCalcDepth((BoardLocation)pe.getNewValue());
        } else if ("Depth".equals(pe.getAttribute())) {
            Integer value = (Integer)pe.getNewValue();

            if (value.intValue() == 0) {
                moveToFront();
            } else {
                calcPositionFromBoardLocation();
            }
        }	else if ("IsHidden".equals(pe.getAttribute())) {
            // Hidden pieces become invisible and lose their border; a shown piece gets the line
            // border back only if borders are enabled.
            boolean hidden = ((Boolean)pe.getNewValue()).booleanValue();
            setVisible(! hidden);

            if (hidden || ! getShowBorder()) {
                setBorder(emptyBorder);
            } else {
                setBorder(border);
            }

            if (initPhase) {
                return;
            }

            repaint();
        }
    }

    /**
     * perform this objects double click action
     */
    public void doubleClickAction() {
        // A double click opens the info dialog.
        viewInfo();
    }

    /**
     * clone me
     */
    public GamePiece getClone() {
        GamePieceAttributes clonedAttribs;

        try {
            // Clones the attributes and builds a new piece of the class they name, so the copy
            // keeps the subclass; a clone failure gives null.
            clonedAttribs = attribs.getClone();

            GamePiece gpc = createGamePiece(clonedAttribs);

            return gpc;
        } catch (CloneNotSupportedException cnse) {
            System.out.println("Cloning is screwed up.");

            return null;
        }
    }

    /**
     * create the necessary type of game piece from these attributes
     */
    public static GamePiece createGamePiece(GamePieceAttributes attribs) {
        if (attribs == null) {
            return null;
        }

        // The class name stored in the attributes picks the piece type, which needs a public
        // constructor taking GamePieceAttributes. Any failure, from loading the class to
        // construction, is printed and gives null.
        String className = attribs.getPieceClassName();

        if (className == null) {
            return null;
        }

        try {
            Class clazz = Util.loadClass(className);

            Constructor constructor
            = clazz.getConstructor(new Class[] {GamePieceAttributes.class});
            GamePiece piece = (GamePiece)constructor.newInstance(new Object[] {attribs});

            return piece;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * edit this piece in the game piece editor
     */
    public static synchronized void editNote(GamePiece gp) {
        // Only the local owner may open the editor, which receives the piece itself.
        if (!gp.isLocalOwner()) {
            JOptionPane.showMessageDialog(gp.notifyParentComponent(),
                "Sorry but only the owner can edit the piece");

            return;
        }

        GamePieceEditorDialog editor = new GamePieceEditorDialog(gp.notifyFrame());
        editor.setGamePiece(gp);
    }

    /**
     * synchronize two pieces
     */
    public static void syncPieces(GamePiece target, GamePiece source) {
        if (target == null || source == null) {
            return;
        }

        // The target is frozen while copying and then returned to its earlier frozen state.
        // Colors, flags, board location, image, identity and plugin id are copied, and setBounds
        // copies the source's pixel bounds.
        boolean oldfroze = target.isFrozen();
        target.setIsFrozen(true);
        target.setBounds(source.getBounds());
        target.setBackground(source.getBackground());
        target.setTextColor(source.getTextColor());
        target.setCoverColor(source.getCoverColor());
        target.setBorderColor(source.getBorderColor());
        target.setBoardLocation(source.getBoardLocation());
        target.setShowBorder(source.getShowBorder());
        target.setShowLabel(source.getShowLabel());
        target.setScaleImage(source.getScaleImage());
        target.setTransparent(source.isTransparent());
        target.setCovered(source.isCovered());
        target.setNote(source.getNote());
        target.setFlags(source.getFlags());
        target.setImageName(source.getImageName());
        target.setID(source.getID());
        target.setName(source.getName());
        target.setLabel(source.getLabel());
        target.attribs.setPluginId(source.attribs.getPluginId());
        target.setIsFrozen(oldfroze);
    }

    // ---------------------------------------------------------------------
    // serialization facilities
    // ---------------------------------------------------------------------
    public String encode() {
        return attribs.encode();
    }
    public boolean decode(String encoded) {
        // Decoding without a plugin id passes the current directory marker.
        return decode(encoded, ".");
    }
    public boolean decode(String encoded, String pluginId) {
        boolean ret = attribs.decode(encoded, pluginId);
        // Border and background also live on the Swing component, so they are applied again from
        // the decoded attributes.
        setShowBorder(attribs.getShowBorder());
        setBackground(attribs.getBackgroundColor());

        return ret;
    }

    /**
     * return a line that can be saved: "PIECE=" followed by the encoded piece
     */
    public static String toSaveLine(GamePiece gp) {
        return "PIECE=" + gp.encode();
    }
    public static String exportString(GamePiece gp) {
        if (gp == null) {
            return "";
        }

        // Exports the serialized attributes rather than the component; a null piece gives an empty
        // string.
        return StreamUtil.streamObjectToString(gp.getAttributeObject());
    }

    /**
     * import game piece into an existing game piece
     */
    public static void importString(GamePiece gp, String text)
    throws LoadFailedException {
        importString(gp, text, true);
    }

    public static void importString(GamePiece gp, String text, boolean keepLocation)
    throws LoadFailedException {
        if (gp == null) {
            return;
        }

        // The text must deserialize to attributes of exactly the same class as the piece's current
        // ones; otherwise LoadFailedException is thrown.
        GamePieceAttributes g = (GamePieceAttributes)StreamUtil.streamStringToObject(text);

        if (g == null) {
            throw new LoadFailedException("Problem with reading String");
        }

        String newClassName = g.getClass().getName();
        String oldClassName = gp.getAttributeObject().getClass().getName();

        if (! newClassName.equals(oldClassName)) {
            throw new LoadFailedException("Game Piece Type is not the same.");
        }

        // The existing piece keeps its id, label, board and owner through the import, and its
        // location when keepLocation is set; the imported owner replaces the old one only when it
        // is nobody.
        String id = gp.getID();
        String label = gp.getLabel();
        String owner = gp.getOwner();
        String boardId = gp.getBoardId();
        BoardLocation loc = gp.getBoardLocation();

        // only replace the owner if the new owner is open
        if ("nobody".equals(g.getOwner())) {
            owner = g.getOwner();
        }

        // The imported object is edited while frozen, linked to this piece, then swapped in on the
        // board and on the piece.
        g.setIsFrozen(true);
        g.setGamePiece(gp);
        g.setOwner(owner);
        g.setID(id);
        g.setLabel(label);
        g.setBoardId(boardId);

        if (keepLocation) {
            g.setBoardLocation(loc);
        }

        g.setIsFrozen(false);

        if (gp.getGameBoard() != null) {
            gp.getGameBoard().replacePieceAttribute(gp.getAttributeObject(), g);
        }

        gp.setAttributeObject(g);

        gp.repaint();
    }

    public static String getFormatLine(GamePiece gp, String fmt) {
        if (gp == null) {
            return null;
        }

        // Each recognised letter is written once, at its first position in fmt, followed by a bar;
        // unknown letters add nothing. Example: fmt LSX gives name|label|x.
        StringBuffer sb = new StringBuffer(300);

        for (int i = 0; i < fmt.length(); i++) {
            if (fmt.indexOf("L") == i) {
                sb.append(gp.getName() + "|");
            } else if (fmt.indexOf("S") == i) {
                sb.append(gp.getLabel() + "|");
            } else if (fmt.indexOf("I") == i) {
                sb.append(gp.getImageName() + "|");
            } else if (fmt.indexOf("F") == i) {
                sb.append(gp.getFlags() + "|");
            } else if (fmt.indexOf("X") == i) {
                sb.append(gp.getLocation().x + "|");
            } else if (fmt.indexOf("Y") == i) {
                sb.append(gp.getLocation().y + "|");
            } else if (fmt.indexOf("W") == i) {
                sb.append(gp.getSize().width + "|");
            } else if (fmt.indexOf("H") == i) {
                sb.append(gp.getSize().height + "|");
            } else if (fmt.indexOf("i") == i) {
                sb.append(gp.getID() + "|");
            }
        }

        // Drops the final bar; fmt needs at least one recognised letter, since with an empty
        // buffer the length would go negative.
        sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    /**
     * build a game piece from a "|" separated line in the requested format
     */
    public static GamePiece getGamePiece(String pc, String fmt) {
        StringToker st = new StringToker(pc, "|");

        if (st.countTokens() != fmt.length()) {
            return null;
        }

        GamePiece gp = new GamePiece();
        gp.setIsFrozen(true);

        for (int i = 0; i < fmt.length(); i++) {
            String token = (String)st.nextElement();

            if (fmt.indexOf("L") == i) {
                gp.setName(token);
            }

            if (fmt.indexOf("S") == i) {
                gp.setLabel(token);
            }

            if (fmt.indexOf("I") == i) {
                gp.setImageName(token);
            }

            if (fmt.indexOf("F") == i) {
                gp.setFlags(token);
            }
        }

        gp.setIsFrozen(false);

        return gp;
    }

    public static GamePiece copyGamePiece(GamePiece toCopy) {
        // Same as getClone, so it can return null.
        GamePiece gp = toCopy.getClone();

        return gp;
    }
    /**
     * Gathers every other piece reachable through shared groups, breadth first: the groups of each
     * newly found piece are queued unless already processed. Each piece is shifted by the same
     * pixel offset as this one, its previous location saved for take back, and snapped; the group
     * change flag is cleared in finally even when a step throws.
     */
    protected void moveGroupedPieces(Point oldLoc, Point newLoc) {
        Vector pieces = new Vector();

        Vector unProcessedGroups = getGroups();

        Vector processedGroups = new Vector();

        while (unProcessedGroups.size() > 0) {
            Vector nextGroups = new Vector();

            System.out.println("Num of Groups = " + unProcessedGroups.size());
            for (int i = 0; i < unProcessedGroups.size(); i++) {
                Vector vec = getGameController().findGamePieceExistsByGroup((String)unProcessedGroups.elementAt(i),
                        2);

                processedGroups.addElement(unProcessedGroups.elementAt(i));

                for (int j = 0; j < vec.size(); j++) {
                    GamePiece gp = (GamePiece)vec.elementAt(j);

                    if (gp == this) {
                        continue;
                    }

                    if (!pieces.contains(gp)) {
                        pieces.addElement(gp);

                        Vector groups = gp.getGroups();

                        for (int k = 0; k < groups.size(); k++) {
                            if (!processedGroups.contains(
                                        groups.elementAt(k))) {
                                nextGroups.addElement(groups.elementAt(k));
                            }
                        }
                    }

                    gp = null;
                }

                vec = null;
            }

            unProcessedGroups = nextGroups;
            nextGroups = null;
        }

        // Example: a drag from 100,100 to 140,120 moves each grouped piece by 40,20 before it
        // snaps.
        int offsetX = newLoc.x - oldLoc.x;
        int offsetY = newLoc.y - oldLoc.y;

        for (int k = 0; k < pieces.size(); k++) {
            GamePiece gp = (GamePiece)pieces.elementAt(k);
            Point pt = gp.getLocation();
            pt.x += offsetX;
            pt.y += offsetY;

            gp.setIsGroupChange(true);

            try {
                gp.saveBoardLocationInfo();
                gp.setLocation(pt.x, pt.y);
                gp.snapToBoardLocation();
            } finally {
                gp.setIsGroupChange(false);
            }

            gp = null;
        }

        pieces = null;
        unProcessedGroups = null;
        processedGroups = null;
    }
    /**
     * Walks the groups the same way as moveGroupedPieces, taking back each newly found piece as
     * soon as it is found.
     */
    protected void takeBackGroupedPieces() {
        Vector pieces = new Vector();
        Vector unProcessedGroups = getGroups();
        Vector processedGroups = new Vector();

        while (unProcessedGroups.size() > 0) {
            Vector nextGroups = new Vector();

            for (int i = 0; i < unProcessedGroups.size(); i++) {
                Vector vec = getGameController().findGamePieceExistsByGroup((String)unProcessedGroups.elementAt(i),
                        2);

                processedGroups.addElement(unProcessedGroups.elementAt(i));

                for (int j = 0; j < vec.size(); j++) {
                    GamePiece gp = (GamePiece)vec.elementAt(j);

                    if (gp == this) {
                        continue;
                    }

                    if (!pieces.contains(gp)) {
                        pieces.addElement(gp);

                        Vector groups = gp.getGroups();

                        for (int k = 0; k < groups.size(); k++) {
                            if (!processedGroups.contains(
                                        groups.elementAt(k))) {
                                nextGroups.addElement(groups.elementAt(k));
                            }
                        }

                        // groups are handled here, so the piece doesn't process them again
                        gp.setIsGroupChange(true);

                        try {
                            gp.takeBackMove(false);
                        } finally {
                            gp.setIsGroupChange(false);
                        }
                    }

                    gp = null;
                }

                vec = null;
            }

            unProcessedGroups = nextGroups;
            nextGroups = null;
        }
    }


    /*
     * check if a move from oldLoc to newLoc is a legal move; return true for
     * legal move
     */
    public boolean isLegalMove(BoardLocation oldLoc, BoardLocation newLoc) {
        // A piece with no previous location is being placed, so any move counts as legal.
        if (oldLoc == null) {
            return true;
        }

        if ((newLoc == null) && (oldLoc != null)) {
            JOptionPane.showMessageDialog(notifyParentComponent(),
                "Sorry but can't move the piece off the board");
            return false;
        }

        // any move which never leaves the board is assumed legal
        if (getGameBoard() != null) {
            // The new location must lie between the map's corner and the board size, both
            // inclusive; with corner 0,0 and size 10,10 the location 10,10 passes and 11,0 fails.
            BoardLocation size = getGameBoard().getBoardSize();
            BoardLocation corner = getGameBoard().getMap().getCornerLocation();
            if ((newLoc.x > size.x) || (newLoc.y > size.y) ||
                    (newLoc.x < corner.x) || (newLoc.y < corner.y)) {
                JOptionPane.showMessageDialog(notifyParentComponent(),
                        "Sorry but can't move the piece off the board");
                return false;
            }
        }

        return true;
    }

    /**
     * A press records the grab point and start position, drags and moves shift the piece, and a
     * release decides whether the move stands. A non-null gp marks a drag in progress; release and
     * cancelMove clear it.
     */
    class DragPiece
    extends MouseAdapter
    implements MouseMotionListener, Cloneable {
        protected GamePiece gp;
        /**
         * Location snapshot taken at press and saved into the attributes only when the move is
         * accepted, so take back returns to where the drag began.
         */
        protected GamePieceAttributes.SavePositionInfo saveInfo;
        /**
         * Pixel position before the drag; used to put the piece back when a move is refused and as
         * the start of the group offset.
         */
        private int preMoveX, preMoveY;

        private BoardLocation origLoc;
        private int startX;
        private int startY;
        private int origX;
        private int origY;
        /**
         * Starts true and turns false only when a release commits a move.
         */
        protected boolean cancelled = true;
        /**
         * When false, a release skips isLegalMove and checks only ownership.
         */
        protected boolean checkForLegalMove = true;

        public DragPiece() {
        }

        public DragPiece(boolean checkForLegal) {
            checkForLegalMove = checkForLegal;
        }

        /**
         * the piece position for a mouse at x,y relative to the drag start
         */
        public Point getAdjustedPosition(int x, int y) {
            // Adds the pointer movement since the grab point to the start position.
            int deltaX = x - startX;
            int deltaY = y - startY;
            return new Point(origX + deltaX, origY + deltaY);
        }

        /**
         * must have previously grabbed it else don't care
         */
        public void mouseDragged(MouseEvent e) {
            if (gp == null) {
                return;
            }

            Point pt = getLocation();

            // Mouse coordinates are relative to the piece, which moves with the pointer, so startX
            // ends each event with its old value and the grab point stays under the pointer.
            // Example: grabbed at 10, pointer at 15 gives delta 5, the piece moves 5 right, and 15
            // minus 5 restores 10.
            int deltaX = e.getX() - startX;
            int deltaY = e.getY() - startY;
            origX += deltaX;
            origY += deltaY;
            setLocation(origX, origY);
            startX = e.getX();
            startY = e.getY();
            startX -= deltaX;
            startY -= deltaY;
        }

        public void mouseMoved(MouseEvent e) {
            // Moves the piece exactly as a drag does, but only while a press has started one.
            if (gp == null) {
                return;
            }

            Point pt = getLocation();

            int deltaX = e.getX() - startX;
            int deltaY = e.getY() - startY;

            origX += deltaX;
            origY += deltaY;

            setLocation(origX, origY);

            startX = e.getX();
            startY = e.getY();

            startX -= deltaX;
            startY -= deltaY;
        }
        public void mousePressed(MouseEvent e) {
            // A second press runs the double-click action and starts no drag.
            if (e.getClickCount() > 1) {
                getGamePiece().doubleClickAction();

                return;
            }
            // Popup triggers and presses with meta or alt held start no drag.
            if ( ! e.isPopupTrigger() &&
                 (e.getModifiers() & MouseEvent.META_MASK) != MouseEvent.META_MASK &&
		 (e.getModifiers() & MouseEvent.ALT_MASK) != MouseEvent.ALT_MASK)
            {
            gp = getGamePiece();

            origLoc = gp.getBoardLocation();
            startX = e.getX();
            startY = e.getY();

            Point pt = getLocation();
            origX = pt.x;
            origY = pt.y;
            preMoveX = pt.x;
            preMoveY = pt.y;
            // The snapshot is read from the outer piece's attributes before anything moves.
            saveInfo = attribs.getBoardLocationInfo();
            cancelled = true;
		}
        }

        /**
         * must have previously grabbed it else don't care
         */
        public void mouseReleased(MouseEvent e) {
            if (gp == null) {
                return;
            }

            // aggregate new position
            int deltaX = e.getX() - startX;
            int deltaY = e.getY() - startY;
            origX += deltaX;
            origY += deltaY;

            // The accumulated top-left is turned into a cell through the centre of the piece.
            BoardLocation newLoc = calcBoardLocation(origX, origY);

            // in case they dropped in the same spot
            if ((newLoc != null) &&
                    (newLoc.equals(getBoardLocation()) )) {
                cancelMove();
                return;
            }

            // Non-owners and illegal moves put the piece back at its pre-drag pixels; an accepted
            // move saves the press snapshot, places and snaps the piece, then shifts grouped
            // pieces by the same offset.
            if (!isLocalOwner()) {
                GamePiece.this.setLocation(preMoveX, preMoveY);

                JOptionPane.showMessageDialog(GamePiece.this.notifyParentComponent(),
                    "Sorry only the owner can move this piece");
            } else if (checkForLegalMove &&
                       !GamePiece.this.isLegalMove(getBoardLocation(), newLoc)) {
                GamePiece.this.setLocation(preMoveX, preMoveY);
            } else {
                gp.saveBoardLocationInfo(saveInfo);

                GamePiece.this.setLocation(origX, origY);
                GamePiece.this.snapToBoardLocation();
                moveGroupedPieces(new Point(preMoveX, preMoveY), new Point(origX, origY));

                cancelled = false;
            }

            // move to closest board location which could have changed above
            GamePiece.this.snapToBoardLocation();
            // Clearing gp ends the drag, so later mouse moves are ignored.
            gp = null;
            origLoc = null;
            saveInfo = null;
        }

        /**
         * the proposed move has been cancelled
         */
        public void cancelMove() {
            // Restores the pre-drag pixels and snaps, leaving the stored board location and its
            // saved history unchanged.
            GamePiece.this.setLocation(preMoveX, preMoveY);

            GamePiece.this.snapToBoardLocation();
            gp = null;
            origLoc = null;
            saveInfo = null;
        }
    }
}
