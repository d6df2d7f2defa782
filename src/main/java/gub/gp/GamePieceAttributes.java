/*
 * Holds a game piece's properties in a string-keyed Hashtable and layers typed getters and setters
 * over it. Every write goes through the four-argument setAttribute. It stores the value and
 * re-parses the hidden, exemption or groups strings into their transient Vectors when those keys
 * change. When listeners are on, it also sends a PieceEvent to the board's GameController, the
 * linked GamePiece and the changePiece hook. Hidden attributes, stacked piece IDs and groups each
 * live twice: as a comma-separated string attribute and as a lazily built Vector that is written
 * back as a string after each edit. While frozen, the short setters store values without firing
 * events, and getAttribute returns null for attributes hidden from the current user unless the
 * piece is local.
 */
package gub.gp;

import gub.GUB;
import gub.GUBProperties;
import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.gp.filter.ComparisonOperator;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.Queue;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.StringTokenizer;
import pd.sgbeal.util.StringToker;

/** Determines what a player will see for a game piece */

public class GamePieceAttributes implements GUBProperties, java.io.Serializable, Cloneable 
{
	/**
	 * A Boolean flag for the whole piece, read by isHidden and isShownOnBoard. It is separate from
	 * HIDDEN_ATTRIBUTE, which lists the names of individual attributes that are hidden.
	 */
	public static final String ISHIDDEN_ATTRIBUTE = "IsHidden"; /*Piece not displayed on board */
	public static final String BOARD_LOCATION_ATTRIBUTE = "boardLocation";
	public static final String DEPTH_ATTRIBUTE = "Depth";
	public static final String LABEL_ATTRIBUTE = "Label";
	public static final String OWNER_ATTRIBUTE = "owner";
	/**
	 * Comma-separated names of hidden attributes; the companion key below holds one
	 * "attribute/user|user" record per hidden name.
	 */
	public static final String HIDDEN_ATTRIBUTE = "hidden";
	public static final String HIDDEN_EXEMPTION_ATTRIBUTE = "hidden_user_exemptions";
	/**
	 * Holds the ID of the piece this one is stacked on; getStackPiece reads a missing value as "",
	 * and inStack treats "" as not stacked.
	 */
	public static final String STACKPIECE_ATTRIBUTE = "StackPiece";
	
    static final long serialVersionUID = 813066798345036089L;
    
    /**
     * These defaults are copied into each new attribute table by initAttributes, so reassigning
     * them later affects only pieces built afterwards.
     */
    public static Color DEFAULT_TEXT_COLOR = Color.black;
    public static Color DEFAULT_BORDER_COLOR = Color.black;
    
    public static Color DEFAULT_COVER_COLOR = Color.blue;
    
    public static Color DEFAULT_BACKGROUND_COLOR = Color.white;

    /**
     * isLocal treats a piece still carrying DEFAULT_ID as local, and firePieceEvent drops every
     * event while the board ID is DEFAULT_BOARD_ID.
     */
    protected static final String DEFAULT_ID = "NO ID";
    protected static final String DEFAULT_BOARD_ID = "NO BOARD ID";
    /**
     * Membership modes for addGroupAttribute: a MOVING_MEMBER name is stored with
     * MOVING_MEMBER_PREFIX in front, any other mode stores the plain name.
     */
    public static final int INDEPENDENT_MEMBER = 1;
    public static final int MOVING_MEMBER = 2;
    public static final String MOVING_MEMBER_PREFIX = "+";
    /**
     * Maps colors to names and back; encode and decode depend on it to write and read the four
     * color fields.
     */
    static ColorHandler colorHandler = Util.getColorHandler();
    // Prevent changes to board when not ready
    private boolean isFrozen = true;

    /**
     * Copied into every PIECE_UPDATE event built by firePieceEvent, so listeners can tell single
     * changes from a batch.
     */
    private transient boolean isGroupChange = false;
    /**
     * The backing store for every attribute; the typed getters and setters all read or write this
     * table by key.
     */
    protected Hashtable attributes = new Hashtable();

    /** List of hidden attributes together with the users exempted from hiding them */
    protected transient Vector hiddenAttributes;
    /**
     * Cached parse of the "groups" string, rebuilt by processGroupsAttribute on every write of
     * that key.
     */
    protected transient Vector groups;
    /** Array of pieces being carried with this piece */
    protected transient Vector stackedPieces;
	/**
	 * The piece these attributes belong to; as a transient field it is not written by Java
	 * serialization, so a serialized copy has no linked piece until setGamePiece is called.
	 */
	protected transient GamePiece gp;
    /* temporary attributes which are not reported or revealed to other players */
    protected Hashtable temporaryAttributes;
    /* user names and and value associated with them (i.e., manipulation levels) */
    transient UserActionList visibleTo;
 
    
    /**
     * Leaves the linked piece null, so PieceClass keeps the default from initAttributes.
     */
    protected GamePieceAttributes() {
    	this(null);
    }

    /**
     * Field initializers have already run, so the table exists and isFrozen is true; the defaults
     * below are therefore stored without firing events. PieceClass is then overwritten with the
     * runtime class of the given piece.
     */
    public GamePieceAttributes(GamePiece gp) {
        initAttributes();
        if (gp != null)
        	setAttribute("PieceClass", gp.getClass().getName());
        this.gp = gp;
    }
    
    /**
     * Runs from the constructor, so an override in a subclass executes before that subclass's own
     * field initializers. Writing "hidden", "hidden_user_exemptions" and "groups" through
     * setAttribute also builds the hiddenAttributes and groups caches as a side effect.
     */
    protected void initAttributes() {
        setAttribute("Name", "Piece");
        setAttribute("Label", "");
        setAttribute("ImageName", "-");
        setAttribute("PieceClass", "gub.gp.GamePiece");
        setAttribute("Note", "");
        setAttribute("Flags", new StringBuffer(""));

        setAttribute("Depth", new Integer(0));
        setAttribute("pluginId", "");
        setAttribute(OWNER_ATTRIBUTE, "");
        setAttribute("colorText", DEFAULT_TEXT_COLOR);
        setAttribute("colorBorder", DEFAULT_BORDER_COLOR);
        setAttribute("colorCover", DEFAULT_COVER_COLOR);
        setAttribute("colorBackground", DEFAULT_BACKGROUND_COLOR);
        setAttribute("ShowLabel", Boolean.TRUE);
        setAttribute("ScaleImage", Boolean.TRUE);
        setAttribute("ShowImage", Boolean.TRUE);
        setAttribute("Transparent", Boolean.TRUE);
        setAttribute("IsCovered", Boolean.FALSE);
        setAttribute("showBorder", Boolean.FALSE);
        setAttribute("IsRemovable", Boolean.TRUE);
        setAttribute("IsStackPiece", Boolean.FALSE);
        setAttribute("StackPieceId", "");
        setAttribute("PiecesInStack", "");
        setAttribute("ID", DEFAULT_ID);
        setAttribute("boardID", DEFAULT_BOARD_ID); /* ID of the board the piece belongs to */
        setAttribute(BOARD_LOCATION_ATTRIBUTE, new BoardLocation(-1,-1));
        setAttribute("savedMoves", new Queue(20, true)); /* Holds the saved board locations */
        setAttribute("hidden", "");
        setAttribute("hidden_user_exemptions", "");
        setAttribute("groups", "");
        setAttribute("visible_to", "");
    }


    /**
     * Passes false for listeners, so resetting the identity fires no PieceEvent whatever the
     * frozen state.
     */
    public void resetId() {
    	setAttribute("ID", DEFAULT_ID, false);
    	setAttribute("boardID", DEFAULT_BOARD_ID, false);
    }

    
    /**
     * Only for an object that will not be used again: afterwards the attribute table is null, so
     * any later attribute read or write has no table to use.
     */
    public void cleanUp() {
        attributes.clear();
        attributes = null;
        if (hiddenAttributes != null) {
        	hiddenAttributes.clear();
        	hiddenAttributes.trimToSize();
        	hiddenAttributes = null;
        }
        if (groups != null) {
        	groups.clear();
        	groups.trimToSize();
        	groups = null;
        }
        if (stackedPieces != null) {
        	stackedPieces.clear();
        	stackedPieces.trimToSize();
        	stackedPieces = null;
        }
        gp = null;
        if (temporaryAttributes != null) {
        	temporaryAttributes.clear();
        }
        temporaryAttributes = null;
    }
    
	/**
	 * @param gp linked GamePiece
	 */
	public void setGamePiece(GamePiece gp) {
		this.gp = gp;
	}
	
	public GamePiece getGamePiece() {
		return gp;
	}
	
	/**
	 * Returns null when no piece is linked, so callers such as setField and reportAttribute fall
	 * back to their own defaults.
	 */
	public GamePlugin getGamePlugin() {
		if (getGamePiece() == null)
			return null;
		return getGamePiece().getGamePlugin();
	}
    
	public String[] getInfoColumnsArray() {
		return Util.convertToStringArray(getInfoColumns());
	}
	
	/** Returns the columns to display in information table when clicking on a piece */
	public Vector getInfoColumns() {
		// Builds a new Vector on each call, so a caller may edit the result; subclasses can
		// override this to show other columns.
		Vector vec = new Vector();
		vec.addElement(GamePieceAttributes.LABEL_ATTRIBUTE);
		vec.addElement("Note");		
		vec.addElement(GamePieceAttributes.OWNER_ATTRIBUTE);
		vec.addElement(GamePieceAttributes.BOARD_LOCATION_ATTRIBUTE);
		return vec;
	}
	
	/** Clears hidden attributes and processes exemptions */
	public void revealInfo(String attrs[]) {
		revealInfo(attrs, null);
	}
	/**
	 * Clears hidden attributes that match passed list and adds user to exempted list
	 * @param attrs list of attributes (column names) to clear
	 * @param username username to add as an exempt user
	 */
	public void revealInfo(String[] attrs, String username) {
		// Names that are not currently hidden are skipped. With a null username the whole record
		// is dropped, unhiding the attribute for everyone. Otherwise the user is added as exempt;
		// for example, record Note/p1 with username p2 becomes Note/p1|p2. Both strings are then
		// rewritten with listeners forced on.
		if (attrs == null)
			return;
		Vector hidden = getHiddenExemptions();
		for (int i = 0; i < attrs.length; i++) {
			HiddenExemptions hide = new HiddenExemptions(attrs[i]);
			int index = hidden.indexOf(hide);
			if (index < 0)
				continue;
			hide = (HiddenExemptions)hidden.elementAt(index);
			if (username == null) {
				hidden.removeElementAt(index);
			} else
				hide.addExemptUser(username);
		}
		createHiddenAttributeFromArray(true);
	}
	
	public void revealInfo(boolean revealAll) {
		// getRevealColumns returns an empty Vector here, so this method does nothing unless a
		// subclass supplies columns.
		Vector vec = getRevealColumns();
		if (vec == null || vec.size() == 0)
			return;
		if (revealAll) {
			// Clearing the "hidden" string makes processHiddenAttribute drop every cached entry,
			// so nothing stays hidden.
			setAttribute(HIDDEN_ATTRIBUTE, "");
			setAttribute(HIDDEN_EXEMPTION_ATTRIBUTE, "");
		} else {
			// Works on the live cache; equality of HiddenExemptions is by attribute name, so
			// removeElement finds the record whatever its exempt users.
			Vector hidden = getHiddenExemptions();
			for (int i = 0; i < vec.size(); i++) {
				HiddenExemptions hide = new HiddenExemptions((String)vec.elementAt(i));
				hidden.removeElement(hide);
			}
			createHiddenAttributeFromArray(true);
		}
	}
	
	/* returns vector of strings that represent all the information to exclude when revealing */
	public Vector getRevealColumns() {
		return new Vector();
	}
	
	/**
	 * Default will revert to java serialization
	 */
	public GamePieceAttributes getClone() throws CloneNotSupportedException {
		// Copies by serializing and deserializing this object. Transient caches such as
		// hiddenAttributes, groups and stackedPieces are not carried over, so the copy rebuilds
		// them from its strings on first use.
		return (GamePieceAttributes)clone();
	}
	
	protected Object clone() throws CloneNotSupportedException {
		return StreamUtil.cloneViaSerialization(this);
	}
	
	public String getImageDir() {
		return getPluginDir();
	}
	
	public String getPluginDir() {
		// Falls back to "." when no directory is registered for the plugin ID.
		String dir = GUB.getGamePluginDir(getPluginId());
		if (dir == null)
			dir = ".";
		return dir;
	}
	
   	protected String getImageFilename(String imageFile) {
   		// Joins the image directory and file with "/"; with the "." fallback, "king.gif" becomes
   		// "./king.gif".
   		return new StringBuffer().append(getImageDir()).append("/").append(imageFile).toString();
	}

	public String getPieceClassName() {
		return (String)getAttribute("PieceClass");
	}
	
	/** returns true if instance of the piece is on this system */
	public boolean isLocal() {
		// The checks run in order: an unassigned ID counts as local, and so does a piece with no
		// owner. Next come a teammate of the current user and the game owner. Only after these
		// does an exact owner-name match decide.
		if (DEFAULT_ID.equals(getID())) {
			return true;
		}
		String userName = getOwner();
		if (userName == null)
			return true;
		if (getGameBoard() != null && getGameBoard().sameTeam(userName, GUB.getGUB().getUserName())) {
			return true;
		}
		if (getGameBoard() != null && getGameBoard().isGameOwner(GUB.getGUB().getUserName())) {
			return true;
		}
		return userName.equals(GUB.getGUB().getUserName());
	}

	public String getOwner() {
		// Uses getInternalAttribute rather than getAttribute, because getAttribute answers "owner"
		// by calling this method and its hidden check calls isLocal, which calls back here.
		String owner = (String)getInternalAttribute(OWNER_ATTRIBUTE);
		String strID = getID();
		if (owner != null && owner.length() > 0) {
			return owner;
		}
		if (strID == null)
			return null;
		// Without an explicit owner, the owner is the ID text before the first colon; ID "p1:17"
		// gives "p1", and an ID with no colon gives null.
		int index = strID.indexOf(":");
		if (index < 0)
			return null;
		return strID.substring(0, index);
	}
	public void setOwner(String owner) {
		setAttribute(OWNER_ATTRIBUTE, owner);
	}
	
	/**
	 * Starts true at construction. The single-argument mutators pass !isFrozen() as their fire
	 * flag, so they stay silent until setIsFrozen(false) is called, as decode does after a full
	 * read.
	 */
	public final boolean isFrozen() {
		return isFrozen;
	}
	
	public final void setIsFrozen(boolean frozen) {
		isFrozen = frozen;
	}

	/** returns true if a block of attribute changes are taking place */
	public boolean isGroupChange() {
		return isGroupChange;
	}
	/** sets true if a block of attribute changes are taking place, can be used
	 * by snapshot processors that read GP changes to set before changes, unset after */
	public void setIsGroupChange(boolean change) {
		isGroupChange = change;
	}
	
	public Color getBorderColor() {
		return (Color)getAttribute("colorBorder");
	}
	
	public void setBorderColor(Color color) {
		setAttribute("colorBorder", color); 
	}
	
	public Color getTextColor() {
		return (Color)getAttribute("colorText"); 
	}
	
	public void setTextColor(Color color) {
		setAttribute("colorText", color); 
	}
	
	public Color getCoverColor() {
		Color color = (Color)getAttribute("colorCover"); 
		return color;
	}
	
	public void setCoverColor(Color color) {
		setAttribute("colorCover", color); 
	}
	
	public Color getBackgroundColor() {
		return (Color)getAttribute("colorBackground");
	}
	
	public void setBackgroundColor(Color color) {
		setAttribute("colorBackground", color); 
	}
	
	public String getLabel() {
		return (String)getAttribute(LABEL_ATTRIBUTE);
	}
	
	public void setLabel(String label) {
		setAttribute(LABEL_ATTRIBUTE, label);
	}
	
	public int getDepth() {
		// A missing value, including one hidden from a non-local viewer, reads as depth 0.
		Integer depth = (Integer)getAttribute(DEPTH_ATTRIBUTE);
		if (depth == null)
			return 0;
		return depth.intValue();
	}
	
	public void setDepth(int depth) {
		setAttribute(DEPTH_ATTRIBUTE, new Integer(depth));
	}
	
	/**
	 * Delegates to encode, so the text is the pipe-separated form that decode reads back.
	 */
	public String toString() {
		return encode();
	}
	
	public String getName() {
		return (String)getAttribute("Name");
	}
	
	public void setName(String name) {
		setAttribute("Name", name);
	}
	
	/** The flags can be set or queried.  For example:
	 * Set <Pin=1> for a pin number. This can then later be retrieved
	 * by getFlag("Pin"). if "Pin" is not found this method returns "". */
	public void setFlags(String flags) {
		// replace newline characters with blanks.
		setAttribute("Flags", new StringBuffer(flags.replace('\n', ' ')));
	}
	public String getFlags() {
		return ((StringBuffer)getAttribute("Flags")).toString();
	}
	public String getFlag(String f) {
		String flags = getFlags();
		// Finds only the first "<f=" occurrence. For flags "<Pin=1><Side=A>", getFlag("Pin") skips
		// past "<Pin=" and returns the text up to the next ">", giving "1".
		int i = flags.indexOf("<" + f + "=");
		// Shouldn't find the flag multiple times in the string,
		// so no need to handle multiple cases.
		if (i < 0) return "";
		i += ("<" + f + "=").length();
		try {
			String value = flags.substring(i, flags.indexOf(">", i));
			return value;
		} catch (StringIndexOutOfBoundsException si) {
			return "";
		}
	}
	
	public String getPluginId() {
		return (String)getAttribute("pluginId");
	}
	
	public void setPluginId(String pluginId) {
		setAttribute("pluginId", pluginId);
	}

	public String getNote() {
		return (String)getAttribute("Note");
	}
	
	public void setNote(String note) {
		setAttribute("Note", note);
	}
    public boolean getShowLabel() {
		return ((Boolean)getAttribute("ShowLabel")).booleanValue();
	}
	
	public void setShowLabel(boolean b) {
		setAttribute("ShowLabel", new Boolean(b));
	}
	
	public boolean getShowBorder() {
		return ((Boolean)getAttribute("showBorder")).booleanValue();
	}
	
	public void setShowBorder(boolean b) {
		setAttribute("showBorder", new Boolean(b));
	}
	
	public boolean isTransparent() {
		return ((Boolean)getAttribute("Transparent")).booleanValue();
	}
	
	public void setTransparent(boolean b) {
		setAttribute("Transparent", new Boolean(b));
	}
	
	public boolean getScaleImage() {
		return ((Boolean)getAttribute("ScaleImage")).booleanValue();
	}

	public void setScaleImage(boolean b) {
		setAttribute("ScaleImage", new Boolean(b));
	}
	
	public boolean getShowImage() {
		return ((Boolean)getAttribute("ShowImage")).booleanValue();
	}
	
	public void setShowImage(boolean b) {
		setAttribute("ShowImage", new Boolean(b));
	}
	
	public boolean isCovered() {
		return ((Boolean)getAttribute("IsCovered")).booleanValue();
	}
	
	public void setCovered(boolean b) {
		setAttribute("IsCovered", new Boolean(b));
	}
	
	/**
	 * A hidden piece is still shown to a local viewer, meaning its owner, a teammate or the game
	 * owner.
	 */
	public boolean isShown() {
		return !isHidden() || isLocal();
	}
	
	public boolean isShownOnBoard() {
		// A piece in a stack is never drawn on the board by itself; otherwise this gives the same
		// answer as isShown.
		if (isHidden() && !inStack()) {
			return isLocal();
		} else {
			return (!isHidden() && !inStack());
		}
	}
	
	public boolean isHidden() {
		return getBooleanAttribute(ISHIDDEN_ATTRIBUTE, false);
	}
	
	public void setHidden(boolean b) {
		setAttribute(ISHIDDEN_ATTRIBUTE, new Boolean(b));
	}

	public boolean inStack() {
		String id = getStackPiece();
		// An absent StackPiece attribute reads as "", which means the piece is not in a stack.
		return !("".equals(id));
	}
	
	public void setStackPiece(String id) {
		// Null is stored as "" because setAttribute refuses null values.
		if (id == null)
			id = "";
		setAttribute(STACKPIECE_ATTRIBUTE, id);
	}
	
	/* Returns ID of piece stacked on top of -- empty string if none **/
	public String getStackPiece() {
		return getStringAttribute(STACKPIECE_ATTRIBUTE, "");
	}
	
	public String getImageName() {
		return (String)getAttribute("ImageName");
	}

	public void setImageName(String imageName) {
 		if (imageName == null) {
 			String strImageName = "-";
		} else {
			String strImageName = imageName;
			// Backslashes become forward slashes, so "img\\a.gif" is stored as "img/a.gif",
			// matching the "/" join in getImageFilename.
			strImageName = strImageName.replace('\\', '/');
			setAttribute("ImageName", strImageName);
		}
	}

	public String getID() {
		return (String)getAttribute("ID");
	}
	
	public String getBoardId() {
		return (String)getAttribute("boardID");
	}
	
	public void setBoardId(String id) {
		setAttribute("boardID", id);
	}
	
	public void setID(String id) {
		setAttribute("ID", id);
	}

	public void setRemovable(boolean b) {
	    setAttribute("IsRemovable", new Boolean(b));
	}
	
	public boolean isRemovable() {
		return ((Boolean)getAttribute("IsRemovable")).booleanValue();
	}

	/**
	 * Calls addHiddenExemptionAttribute for each attribute name in a comma separated list.
	 * @param names comma separated attribute names
	 * @param username
	 */
	public void addHiddenExemptionAttributes(String names, String username) {
		// Splits the comma list and applies addHiddenExemptionAttribute to each name, which
		// removes the user's exemption from that name.
		Vector parts = StringSplitter.splitString(names, ",");
		for (int i = 0; i < parts.size(); i++) {
			addHiddenExemptionAttribute((String)parts.elementAt(i), username);
		}
			
	}
	/**
	 * Removes the user from the exemptions of the hidden attribute, if the attribute is hidden.
	 * @param name name of attribute
	 * @param username user whose exemption is removed
	 */
	public void addHiddenExemptionAttribute(String name, String username) {
		// Fires events only when not frozen.
		addHiddenExemptionAttribute(name, username, !isFrozen());
	}
	/**
	 * Names that are not already hidden are ignored; this never adds a new hidden attribute. When
	 * a name is hidden, the user's exemption is removed and both strings are rewritten.
	 */
	public synchronized void addHiddenExemptionAttribute(String name, String username, boolean fireNotify) {
		if (hiddenAttributes == null)
			processHiddenAttributes();
		HiddenExemptions hide = new HiddenExemptions(name);
		if (hiddenAttributes.contains(hide)) {
			int index = hiddenAttributes.indexOf(hide);
			hide = (HiddenExemptions)hiddenAttributes.get(index);
			hide.removeExemptUser(username);
			createHiddenAttributeFromArray(fireNotify);
		}
	}
	
	/**
	 * Removes the attribute, with all its exemptions, from the hidden attributes
	 * @param name name of attribute
	 * @param username not used
	 */
	public void removeHiddenExemptionAttribute(String name, String username) {
		removeHiddenExemptionAttribute(name, username, !isFrozen());
	}
	/**
	 * Drops the whole record, exemptions included, so the attribute becomes visible to everyone;
	 * the username is not read.
	 */
	public synchronized void removeHiddenExemptionAttribute(String name, String username, boolean fireNotify) {
		if (hiddenAttributes == null)
			processHiddenAttributes();
		HiddenExemptions hide = new HiddenExemptions(name);
		if (hiddenAttributes.contains(hide)) {
			hiddenAttributes.remove(hide);
			createHiddenAttributeFromArray(fireNotify);
		}
	}
	
    /**
     * Splits the comma list and hides each name with no exemptions.
     */
    public void addHiddenAttributes(String name) {
		Vector parts = StringSplitter.splitString(name, ",");
		for (int i = 0; i < parts.size(); i++) {
			addHiddenAttribute((String)parts.elementAt(i));
		}

    }
    public void addHiddenAttribute(String name) {
    	addHiddenAttribute(name, !isFrozen());
    }
    /**
     * A new name is appended with no exempt users. A name that is already hidden has its
     * exemptions cleared, so it is hidden from everyone again. Both paths rewrite the strings.
     */
    public synchronized void addHiddenAttribute(String name, boolean fireNotify) {
        if (hiddenAttributes == null)
        	processHiddenAttributes();
        HiddenExemptions hide = new HiddenExemptions(name);
    	if (!hiddenAttributes.contains(hide)) {
    		hiddenAttributes.add(hide);
    		createHiddenAttributeFromArray(fireNotify);
    	} else {
    		int index = hiddenAttributes.indexOf(hide);
    		hide = (HiddenExemptions)hiddenAttributes.get(index);
    		hide.clearExemptUsers();
    		createHiddenAttributeFromArray(fireNotify);
    	}
    	
    }
    public void removeHiddenAttribute(String name) {
    	removeHiddenAttribute(name, !isFrozen());
    }
    /**
     * Nothing is rewritten or fired when the name is not hidden.
     */
    public synchronized void removeHiddenAttribute(String name, boolean fireNotify) {
    	if (hiddenAttributes == null)
    		processHiddenAttributes();
        HiddenExemptions hide = new HiddenExemptions(name);
    	if (hiddenAttributes.contains(hide)) {
    		hiddenAttributes.remove(hide);
    		createHiddenAttributeFromArray(fireNotify);
    	}
    }

    /**
     * Judged for the current user. With record "Note/p1", user p1 gets false and user p2 gets
     * true; a record with no exempt users hides the attribute from everyone.
     */
    public synchronized boolean isHiddenAttribute(String name) {
    	if (hiddenAttributes == null)
    		processHiddenAttributes();
        HiddenExemptions hide = new HiddenExemptions(name);
    	int index = hiddenAttributes.indexOf(hide);
    	if (index < 0)
    		return false;
    	hide = (HiddenExemptions)hiddenAttributes.get(index);
    	return hide.isHidden(GUB.getGUB().getUserName());
    }
    
    /** returns vector of HiddenExemptions */
    protected synchronized Vector getHiddenExemptions() {
    	if (hiddenAttributes == null)
    		processHiddenAttributes();
    	return hiddenAttributes;
    }
    
    
    /**
     * Returns a new Vector of names only; editing it does not change the hidden set.
     */
    public synchronized Vector getHiddenAttributes() {
    	if (hiddenAttributes == null)
    		processHiddenAttributes();
    	Vector vec = new Vector();
    	if (hiddenAttributes != null) {
	    	for (int i = 0; i < hiddenAttributes.size(); i++) {
	    		HiddenExemptions hide = (HiddenExemptions)hiddenAttributes.elementAt(i);
	    		vec.add(hide.getAttributeName());
	    	}
    	}
    	return vec;
    }
    
	/**
	 * Names are read first, so that the exemption records merged afterwards can be matched against
	 * existing entries.
	 */
	protected void processHiddenAttributes() {
		processHiddenAttribute(false);
		processHiddenExemptionAttribute();
	}
    
    /**
     * On the first call it builds the cache from the "hidden" string. On later calls it adds new
     * names and removes names no longer listed, while surviving entries keep their exempt users.
     * For example, cache [Note, Label] with string "Note,Depth" gives Note (exemptions kept) and
     * Depth, and Label is dropped.
     */
    protected void processHiddenAttribute(boolean removeNotListed) {
		String hidden = (String)getInternalAttribute(HIDDEN_ATTRIBUTE);
		StringTokenizer tokenizer = new StringTokenizer(hidden, ",");
		Vector prevAttribs = null;
		Vector newAttribs = null;
			// build temporary list of attributes so we can see what was removed
			if (hiddenAttributes == null)
				hiddenAttributes = new Vector();
			else {
				newAttribs = new Vector();
				// The previous names are captured before any token is added, so removals are
				// judged against the state before this parse.
				prevAttribs = getHiddenAttributes();
			}
		while (tokenizer.hasMoreTokens()) {
			String attrib = tokenizer.nextToken();
			if (newAttribs != null && !newAttribs.contains(attrib))
				newAttribs.addElement(attrib);
			HiddenExemptions hide = new HiddenExemptions(attrib);
			// Duplicate tokens collapse because HiddenExemptions compare by attribute name.
			if (!hiddenAttributes.contains(hide))
				hiddenAttributes.addElement(hide);
		}
		if (newAttribs != null && prevAttribs != null) {
			for (int i = 0; i < prevAttribs.size(); i++) {
				if (!newAttribs.contains(prevAttribs.elementAt(i))) {
					// attribute was removed
		     		HiddenExemptions hide = new HiddenExemptions((String)prevAttribs.elementAt(i));
					hiddenAttributes.removeElement(hide);
				}
			}
		}
    }
	
    /**
     * Each comma token is parsed as "attribute/user|user", and a later record for the same name
     * replaces an earlier one. "Note/p1|p2" gives a Note entry exempting p1 and p2; null input
     * gives an empty Vector.
     */
    public static Vector createHiddenExemptionsFromString(String value) {
		if (value == null)
			return new Vector();
		StringTokenizer tokenizer = new StringTokenizer(value, ",");
		Vector hiddenAttributes = new Vector();
		while (tokenizer.hasMoreTokens()) {
			String str = tokenizer.nextToken();
			HiddenExemptions hide = new HiddenExemptions();
			hide.procesString(str);
			int index = hiddenAttributes.indexOf(hide);
			if (index < 0) {
				hiddenAttributes.addElement(hide);
			} else {
				hiddenAttributes.setElementAt(hide, index);
			}
		}
		
		return hiddenAttributes;
    }
    
    /**
     * Reads string of comma separated records of attributes and exemptions.
     */
    protected void processHiddenExemptionAttribute() {    	
		// Without a cache, the parsed records become the cache. Otherwise a record for an already
		// hidden name replaces that entry, and records for names not in the hidden list are
		// ignored. Hidden names left without any record lose their exemptions: cache [Note{p1},
		// Label{p2}] with string "Note/p3" ends as Note{p3}, Label{}.
		String hidden = (String)getInternalAttribute(HIDDEN_EXEMPTION_ATTRIBUTE);
		Vector vec = createHiddenExemptionsFromString(hidden);
		if (hiddenAttributes == null) {
			hiddenAttributes = vec;
			return;
		}
		
		ArrayList hiddenAttrs = new ArrayList();
		for (int i = 0; i < hiddenAttributes.size(); i++) {
    		HiddenExemptions hide = (HiddenExemptions)hiddenAttributes.elementAt(i);
    		if (!hiddenAttrs.contains(hide.getAttributeName()))
    			hiddenAttrs.add(hide.getAttributeName());
		}
		
		if (vec == null)
			return;
		for (int i = 0; i < vec.size(); i++) {
			HiddenExemptions hide = (HiddenExemptions)vec.elementAt(i);
			int index = hiddenAttributes.indexOf(hide);
			if (index >= 0) {
				hiddenAttributes.setElementAt(hide, index);
				hiddenAttrs.remove(hide.getAttributeName());
			}
		}
		
		// clear the exempt users of hidden attributes that have no
		// exemption record
		for (int i = 0; i < hiddenAttrs.size(); i++) {
			HiddenExemptions hide = new HiddenExemptions((String)hiddenAttrs.get(i));
			int index = hiddenAttributes.indexOf(hide);
			if (index >= 0) {
				hide = (HiddenExemptions)hiddenAttributes.elementAt(index);
				hide.clearExemptUsers();
			}
		}
		
		
    }

    /** Returns a Filter that is true if the piece's attribute attrib
	equals value. 
	*/
    
    public static Filter createAttributeFilter(final String attrib, final Object value) {
    	// Compares with equals against the piece's attribute; a missing or hidden value never
    	// matches. value must be non-null, because its toString builds the filter name.
    	Filter newf = new Filter(false) {
    		public boolean isSelected(GamePiece gp) {
    			Object comparison = gp.getAttribute(attrib);
    			if (comparison == null)
    				return false;
    			return comparison.equals(value);
    		}
    	};
    	newf.setName("ATTRIB_" + attrib + "_OBJECT_" + value.toString());
    	return newf;
    }

    /** Returns a Filter that is true if op evaluates true for the piece's
	sort attribute attrib and value. For example, 
	numeric maps will likely want to use LESS_THAN as the 
	ComparisonOperator.	*/
	public static Filter createAttributeComparisonFilter(final String attrib, final ComparisonOperator op, final Object value) {
		// The left operand comes from getSortAttribute, which here is the formatted string of the
		// attribute, unless a subclass overrides it.
		Filter newf = new Filter(false) {
			public boolean isSelected(GamePiece gp) {
				Object comparison = gp.getAttributeObject().getSortAttribute(attrib);
				return op.evaluate(comparison, value);
			}				
		};
		newf.setName("ATTRIB_" + attrib + "_" + op.getName() + "_OBJECT_" + value.toString());
		return newf;
	}    

    /**
     * Built hidden and hidden_user_exemptions attributes
     * @param fireNotify
     */
	protected void createHiddenAttributeFromArray(boolean fireNotify) {
		// Writes both strings in cache order; [Note{p1,p2}, Label{}] gives "Note,Label" and
		// "Note/p1|p2,Label/".
		StringBuffer attrib = new StringBuffer();
		StringBuffer exemptions = new StringBuffer();
		if (hiddenAttributes != null) {
	    	for (int i = 0; i < hiddenAttributes.size(); i++) {
	    		if (i > 0) {
	    			attrib.append(",");
	    			exemptions.append(",");
	    		}
	    		HiddenExemptions hide = (HiddenExemptions)hiddenAttributes.elementAt(i);
	    		attrib.append(hide.getAttributeName());
	    		exemptions.append(hide.toString());
	    	}
		}
		// Each write goes back through setAttribute, which re-parses it; because the strings were
		// built from the cache, the re-parse reproduces the same entries.
		setAttribute(HIDDEN_ATTRIBUTE, attrib.toString(), fireNotify);
		setAttribute(HIDDEN_EXEMPTION_ATTRIBUTE, exemptions.toString(), fireNotify);
	}
	
	
	/**
	 * Sets IsStackPiece, which marks a piece that carries others. This is unlike
	 * setStackPiece(String), which records the piece this one sits on.
	 */
	public void setStackPiece(boolean b) {
		setAttribute("IsStackPiece", Boolean.valueOf(b));
	}
	
	public boolean isStackPiece() {
		return getBooleanAttribute("IsStackPiece", false);
	}

	/**
	 * Adopts the given Vector itself rather than a copy, so later stack edits also change the
	 * caller's Vector; null becomes an empty stack and writes "".
	 */
	public synchronized void setStackPieceIds(Vector pieceIds) {
		if (pieceIds == null)
			stackedPieces = new Vector();
		else
			stackedPieces = pieceIds;
		createStackAttributeFromArray(!isFrozen());
	}
	
	public void addPieceToStack(String id) {
		addPieceToStack(id, !isFrozen());
	}
	
	public synchronized void addPieceToStack(String id, boolean fireNotify) {
		if (stackedPieces == null)
			processStackAttribute();
		// An ID already carried is not added again, and no event fires.
		if (!isInStack(id)) {
			stackedPieces.addElement(id);
			createStackAttributeFromArray(fireNotify);
		}
	}
	
	public void removeFromStack(String id) {
		removeFromStack(id, !isFrozen());
	}
	
	public synchronized void removeFromStack(String id, boolean fireNotify) {
		if (stackedPieces == null)
			processStackAttribute();
		// The string is rewritten even when the ID was absent; firePieceEvent then sees an equal
		// value and fires nothing.
		stackedPieces.removeElement(id);
		createStackAttributeFromArray(fireNotify);
	}

    /**
	* Returns true if piece held by this stack
	*/
    public synchronized boolean isInStack(String id) {
		if (stackedPieces == null)
			processStackAttribute();
		return stackedPieces.contains(id);
    }

	/** Returns a list of Game Piece ID's being held by this piece. The ID's can
	 * be used as keys into GamesPieces' hashtable.
	*/
	public synchronized Vector getStackPieceIds() {
		if (stackedPieces == null)
			processStackAttribute();
		return stackedPieces;
	}

	 /**
	  * Only adds IDs not already cached and never clears the cache. setAttribute does not re-parse
	  * PiecesInStack, so a direct write of that key after the cache exists is not reflected here.
	  */
	 protected void processStackAttribute() {
        String strPieces = (String)getInternalAttribute("PiecesInStack");
        if (strPieces == null) {
	    	if (stackedPieces == null)
		    	stackedPieces = new Vector();
        	return;
        }
    	StringTokenizer tokenizer = new StringTokenizer(strPieces, ",");
    	if (stackedPieces == null)
	    	stackedPieces = new Vector();
    	while (tokenizer.hasMoreTokens()) {
    		String id = tokenizer.nextToken();
    		if (!stackedPieces.contains(id)) {
    			stackedPieces.addElement(id);
    		}
    	}
    }

    // resets piecesInStack string based on internal list
	protected void createStackAttributeFromArray(boolean fireNotify) {
		// The cache [a1, b2] is written as "a1,b2"; an empty or missing cache writes "".
		String attrib = "";
		if (stackedPieces != null) {
	    	for (int i = 0; i < stackedPieces.size(); i++) {
	    		if (i > 0)
	    			attrib = attrib.concat(",");
	    		attrib = attrib.concat((String)stackedPieces.elementAt(i));
	    	}
		}
		setAttribute("PiecesInStack", attrib, fireNotify);
	}
	public void addGroupAttribute(String name) {
		addGroupAttribute(name, INDEPENDENT_MEMBER, !isFrozen());
	}
	public void addGroupAttribute(String name, int mode) {
		addGroupAttribute(name, mode, !isFrozen());
	}
	public synchronized void addGroupAttribute(String name, int mode, boolean fireNotify) {
		if (groups == null)
			processGroupsAttribute();
		// isPartOfGroup checks both the plain and the "+" form, so a name cannot be stored in
		// both. addGroupAttribute("convoy", MOVING_MEMBER) stores "+convoy".
		if (!isPartOfGroup(name)) {
			if (mode == MOVING_MEMBER)
				groups.addElement(MOVING_MEMBER_PREFIX+name);
			else
				groups.addElement(name); 
			createGroupAttributeFromArray(fireNotify);
		}
	}
	
	public void removeGroupAttribute(String name) {
		removeGroup(name, !isFrozen());
	}
	public synchronized void removeGroup(String name, boolean fireNotify) {
		String remove = null; 
		if (groups == null)
			processGroupsAttribute();
		// The plain form is checked first, and only one stored form is removed.
		if (groups.contains(name)) {
			remove = name;
		} else if (groups.contains(MOVING_MEMBER_PREFIX+name)) {
			remove = MOVING_MEMBER_PREFIX+name;
		} 
		if (remove != null) {
			groups.removeElement(remove);
			createGroupAttributeFromArray(fireNotify);
		}
	}

	/** true if piece is part of the group taing checked for */
	public synchronized boolean isPartOfGroup(String name) {
		if (groups == null)
			processGroupsAttribute();
		if (groups.contains(name)) {
			return true;
		} else if (groups.contains(MOVING_MEMBER_PREFIX+name)) {
			return true;
		}
		return false;
	}
	
	/** Gets a list of Vector full of string values that represent the 
	 * group names.  Names of moving members are preceded by "+"	 */
	public synchronized Vector getGroups() {
		if (groups == null)
			processGroupsAttribute();
		return groups;
	}

	 /**
	  * Clears and refills the cache, dropping duplicates. setAttribute calls this on every
	  * "groups" write, including the one made by createGroupAttributeFromArray.
	  */
	 protected void processGroupsAttribute() {
        String strGroups = (String)getInternalAttribute("groups");
    	StringTokenizer tokenizer = new StringTokenizer(strGroups, ",");
    	if (groups == null) {
	    	groups = new Vector();
    	}
    	groups.setSize(0);
    	while (tokenizer.hasMoreTokens()) {
    		String attrib = tokenizer.nextToken();
    		if (!groups.contains(attrib)) {
    			groups.addElement(attrib);
    		}
    	}
    }
	protected void createGroupAttributeFromArray(boolean fireNotify) {
		StringBuffer attrib = new StringBuffer();
		if (groups != null) {
	    	for (int i = 0; i < groups.size(); i++) {
	    		if (i > 0)
	    			attrib.append(",");
	    		attrib.append((String)groups.elementAt(i));
	    	}
		}
		setAttribute("groups", attrib.toString(), fireNotify);
	}
	
	/** removes all Visible To values */
	public void clearVisibleTo() {
		setAttribute("visible_to", "");
	}
	
	/**
	 * Entries are matched by username only. A lower action value replaces a higher one, while an
	 * equal or higher one is ignored: with "p1-3", adding (p1, 1) stores "p1-1", and a later (p1,
	 * 2) changes nothing.
	 */
	public void addToVisibleTo(String user, int action) {
		List list = getVisibleTo();
		UserAction key = new UserAction(user, action);
		int index = list.indexOf(key);
		if (index < 0) {
			// its not already in so add to list
			list.add(key);
			// The list is the parser's cached list, already edited in place, so the joined text
			// equals it and the next getList does not re-parse.
			String visibleTo = UserActionList.join(list, ",");
			setAttribute("visible_to", visibleTo);
		} else if (action < ((UserAction)list.get(index)).getAction()){
			// its already in but with less access, so update
			((UserAction)list.get(index)).setAction(action);
			String visibleTo = UserActionList.join(list, ",");
			setAttribute("visible_to", visibleTo);			
		}
	}
	
	public List getVisibleTo() {
		if (visibleTo == null)
			visibleTo = new UserActionList(",");
		// Returns the cached list, re-parsed only when the stored text differs from it; editing
		// the list alone does not change the stored attribute.
		return visibleTo.getList((String)getAttribute("visible_to"));
	}
	
	public void setVisibleTo(List list) {
		if (visibleTo == null)
			visibleTo = new UserActionList(",");
		String joined;
		if (list == null)
			joined = "";
		else
			joined = UserActionList.join(list, ",");
		setAttribute("visible_to", joined);
	}

	public boolean isVisibleTo(String user) {
		// getVisibilityAction returns -1 for users not in the list.
		return getVisibilityAction(user) != -1;
	}

	public int getVisibilityAction(String user) {
		List list = getVisibleTo();
		// The action value of the key does not matter, because UserAction equality compares
		// usernames only.
		UserAction key = new UserAction(user, 0);
		int index = list.indexOf(key);
		if (index < 0)
			return -1;
		else 
			return ((UserAction)list.get(index)).getAction();
	}
	
	/**
	 * Lazily filled by classForName and compared by identity with the runtime class of the current
	 * value in setField.
	 */
	static Class stringClass, boardLocationClass, integerClass, doubleClass, floatClass, stringBufferClass, shortClass, booleanClass;

	/** sets an attribute of the piece from a string, converted to the type of the current
	  * value or of the plugin's column. this allows attributes more than just strings to be specified
	  */
	public void setField(String name, String value)  {
		Object obj = getAttribute(name);
		Class objClass = null;
		if (obj == null) {
			if (getGamePlugin() != null) {
				GamePlugin.ColumnDescription col = getGamePlugin().getColumnsList().findColumn(name);
				if (col != null) {
					objClass = col.getColumnType();
				}
			}
			if (objClass == null) {
				// With neither a current value nor a column type there is nothing to convert to,
				// so nothing is stored.
				System.err.println("setField: Not previous value");
				return;
			}
		} else
			objClass = obj.getClass();

		try {
			if (objClass == (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))) {
				setAttribute(name, value);
			} else if (value == null || "".equals(value))
				;
			else if (objClass == (boardLocationClass != null ? boardLocationClass : (boardLocationClass = classForName("pd.pfranz.map.BoardLocation")))) {
				// Text converts to a location only through the board's map; without a board or map
				// the attribute is left unchanged.
				if (getGameBoard() != null && getGameBoard().getMap() != null) {
					BoardLocation loc = getGameBoard().getMap().convertStringToBoardLocation(value);
					setAttribute(name, loc);
				}
			} else if (objClass == (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")))) {
				setAttribute(name, Integer.valueOf(value));
			} else if (objClass == (doubleClass != null ? doubleClass : (doubleClass = classForName("java.lang.Double")))) {
				setAttribute(name, Double.valueOf(value));
			} else if (objClass == (floatClass != null ? floatClass : (floatClass = classForName("java.lang.Float")))) {
				setAttribute(name, Float.valueOf(value));
			} else if (objClass == (stringBufferClass != null ? stringBufferClass : (stringBufferClass = classForName("java.lang.StringBuffer")))) {
				setAttribute(name, new StringBuffer(value));
			} else if (objClass == (shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short")))) {
				setAttribute(name, Integer.valueOf(value));
			} else if (objClass == (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")))) {
				// Boolean.valueOf gives true only for "true" in any letter case; every other text
				// stores false.
				setAttribute(name, Boolean.valueOf(value));
			} 
		} 
		catch  (Throwable e) { e.printStackTrace(); } 
	}
	
	/**
	 * Fires only when not frozen and never marks the change as an undo.
	 */
	public void setAttribute(String name, Object value) {
		setAttribute(name, value, !isFrozen(), false);
	}
	
	
	/** sets attribute locally and sends message to rest of users that this change occured.  This can be used to undo a GP change */
	public void undoAttribute(String name, Object value) {
		// Same as setAttribute, but the event carries the undo flag; restoreBoardLocationInfo uses
		// this.
		setAttribute(name, value, !isFrozen(), true);
	}	
	public void setAttribute(String name, Object value, boolean fireListeners) {
		setAttribute(name, value, fireListeners, false);
	}
	
/**
 * A null name is ignored, and a null value is refused with a console message, so no attribute can
 * be stored as null. After the put, the hidden, exemption and groups caches are re-parsed so they
 * follow their strings. The event then fires if requested, and firePieceEvent skips it when the
 * old and new values are equal.
 */
public synchronized void setAttribute(String name, Object value, boolean fireListeners, boolean undo) {
	if (name == null) {
		return;
	}
	if (value == null) {
		System.out.println("Attempting to assign attribute " + name + " to null!!");
		return;
	}
	Object previousValue = attributes.get(name);
	// The event's old owner is what getOwner reports, which may come from the ID prefix when the
	// stored owner is "".
	if (name.equals("owner") && fireListeners) {
		previousValue = getOwner();
	}
	
	attributes.put(name, value);
	if (name.equals(HIDDEN_ATTRIBUTE))
		processHiddenAttribute(true);
	if (name.equals(HIDDEN_EXEMPTION_ATTRIBUTE)) {
		processHiddenExemptionAttribute();
	}
	if (name.equals("groups"))
		processGroupsAttribute();
	if (fireListeners)
		firePieceEvent(name, previousValue, value, undo);
}
/**
 * Appends "<heading> is <value>", e.g. "Label is Knight". The heading comes from the plugin column
 * when one exists and otherwise is the raw name; a missing or hidden value leaves just "Label is
 * ".
 */
public void reportAttribute(String name, StringBuffer buf) {
	GamePlugin.ColumnDescriptionList columnHeadings = null;
	String title = null;
	Object obj = getAttribute(name);
	if (getGamePlugin() != null) {
		columnHeadings = getGamePlugin().getColumnsList();
	}
	if (columnHeadings != null) {
		title = columnHeadings.getColumnHeading(name);
	}
	if (title == null) {
		title = name;
	}
	buf.append(title);
	buf.append(" is ");
	if (obj != null) {
		buf.append(obj.toString());
	}
}
	public String getFormattedAttribute(String name) {
		Object obj = getAttribute(name);
		if (obj == null) {
			return "";
		}
		// Board locations are formatted by the board, and without a board they come out as ""; any
		// other value uses its toString.
		if (name.equals("boardLocation") || name.equals("saved_boardLocation")) {
			GameBoard gb = getGameBoard();
			if (gb == null) {
				return "";
			}
			return gb.formatBoardLocation((BoardLocation)obj);
		}
		return obj.toString();
	}
	
	/**
	 * Returns the formatted string, so sorting and comparison filters compare text unless a
	 * subclass returns a more specific Comparable.
	 */
	public Comparable getSortAttribute(String name) {
		return getFormattedAttribute(name);
	}

/** returns a string containing the formatted board location */
public String getFullLocation() {
	return getBoardLocationString();
}
public String getBoardLocationString() {
	return getFormattedAttribute(BOARD_LOCATION_ATTRIBUTE);
}

/**
Returns defaultValue if name if not found.
*/
public final String getStringAttribute(String name, String defaultValue) {
    // A missing value returns the default; a value of another type makes the cast throw, which is
    // caught and printed before the default is returned.
    if ( getAttribute(name) == null ) return defaultValue;
    try {
        return (String)getAttribute(name);
    }
    catch ( Throwable t ) {
    	t.printStackTrace();
        return defaultValue;
    }
}
public final boolean getBooleanAttribute(String name, boolean defaultValue) {
    if ( getAttribute(name) == null ) return defaultValue;
    try {
        return ((Boolean)getAttribute(name)).booleanValue();
    }
    catch ( Throwable t ) {
    	t.printStackTrace();
        return defaultValue;
    }
}
public final int getIntAttribute(String name, int defaultValue) {
    if ( getAttribute(name) == null ) return defaultValue;
    try {
        return ((Integer)getAttribute(name)).intValue();
    }
    catch ( Throwable t ) {
    	t.printStackTrace();
        return defaultValue;
    }
}
public final float getFloatAttribute(String name, float defaultValue) {
    if ( getAttribute(name) == null ) return defaultValue;
    try {
        return ((Float)getAttribute(name)).floatValue();
    }
    catch ( Throwable t ) {
    	t.printStackTrace();
        return defaultValue;
    }
}
public final double getDoubleAttribute(String name, double defaultValue) {
    if ( getAttribute(name) == null ) return defaultValue;
    try {
        return ((Double)getAttribute(name)).doubleValue();
    }
    catch ( Throwable t ) {
    	t.printStackTrace();
        return defaultValue;
    }
}
/**
 * Unlike the default-taking versions above, these throw when the value is missing, hidden or of
 * another type.
 */
public final boolean getBooleanAttribute(String name) {
    return ((Boolean)getAttribute(name)).booleanValue();
}
public final int getIntAttribute(String name) {
    return ((Integer)getAttribute(name)).intValue();
}
public final float getFloatAttribute(String name) {
    return ((Float)getAttribute(name)).floatValue();
}
public final double getDoubleAttribute(String name) {
    return ((Double)getAttribute(name)).doubleValue();
}
public final void setIntAttribute(String name, int value) {
    setAttribute(name, new Integer(value));
}
/**
 * The hidden check comes first, so a hidden attribute reads as null for a non-local viewer.
 * "owner", "isLocal" and "saved_boardlocation" are computed rather than read from the table.
 */
public synchronized Object getAttribute(String name) {
	if (isHiddenAttribute(name) && !isLocal()) {
		return null;
	}
	if (name == null) {
		return null;
	}
	if (name.equals(OWNER_ATTRIBUTE))
		return getOwner();
	else if (name.equals("isLocal")) {
		return new Boolean(isLocal());
	} else if (name.equals("saved_boardlocation")) {
		return getSavedBoardLocation();
	} else {
		return getInternalAttribute(name);
	}
}
protected Object getInternalAttribute(String name) {
	// Reads the table directly, skipping the hidden check and the computed names; the parsers and
	// getOwner need this to avoid recursion through getAttribute.
	return attributes.get(name);
}
	public Hashtable getAttributes() {

		// Returns the live table; writing to it directly skips events and cache re-parsing.
		return attributes;
	}
	// Temporary attributes are kept locally and do not fire piece events.
	public void setTemporaryAttribute(String name, Object value) {
		if ( name == null ) return;
		// The table is created on the first write, so getTemporaryAttributes returns null until
		// then.
		if (temporaryAttributes == null) temporaryAttributes = new Hashtable();
		temporaryAttributes.put(name, value);
	}
	public Object getTemporaryAttribute(String name) {
		if ( temporaryAttributes == null ) return null;
		return temporaryAttributes.get(name);
	}
	public Hashtable getTemporaryAttributes() {
		return temporaryAttributes;
	}
public BoardLocation getBoardLocation() {
	BoardLocation boardLocation = (BoardLocation)getAttribute("boardLocation");
	if ( boardLocation == null ) {
		return null;
	}
	// Returns a new BoardLocation with the same x and y, so changes made by the caller do not
	// touch the stored location.
	return new BoardLocation(boardLocation.x, boardLocation.y);
}
/**
 * Stores the new location and then moves every carried piece, looked up by ID through the game
 * controller, to the same x and y; IDs the controller does not know are skipped.
 */
public void setBoardLocation(BoardLocation p) {
	if (stackedPieces == null) {
		processStackAttribute();
	}
	setAttribute(BOARD_LOCATION_ATTRIBUTE, p);
	if (p == null) {
		return;
	}
	for (int i = 0; i < stackedPieces.size(); i++) {
		GamePiece gp = getGameController().getGamePiece((String)stackedPieces.elementAt(i));
		if (gp != null) {
			gp.setBoardLocation(p.x, p.y);
		}
	}
}

	public List getMovementPath() {
		return (List)getAttribute("movement_path");
	}
	
	public void fireMovementPathUpdate() {
		firePieceChangeEvent("movement_path");
	}
	
	public void addToMovementPath(BoardLocation loc) {
		// The list returned is the stored one and is edited in place.
		List list = getMovementPath();
		if (list == null) {
			list = new ArrayList();
		}
		list.add(loc);
		setMovementPath(list);
	}
	
	public void clearMovementPath() {
		List list = getMovementPath();
		if (list == null) 
			return;
		list.clear();
		setMovementPath(list);
	}
	
	public void removeTopMovement() {
		List list = getMovementPath();
		if (list == null) 
			return;
		if (list.size() == 0)
			return;
		// Removes the last location added, so the path works as a stack of steps.
		list.remove(list.size()-1);
		setMovementPath(list);		
	}
	public void setMovementPath(List list) {
		setAttribute("movement_path", list);
		// When the same list instance is stored again, setAttribute sees an identical old and new
		// value and fires no update, so a PIECE_CHANGE is fired here explicitly.
		fireMovementPathUpdate();
	}
	
	/**
	 * Equality is by ID alone, so any two pieces that still carry DEFAULT_ID are equal; the
	 * reference check also makes two null IDs equal. hashCode below uses the same ID, giving 0 for
	 * null.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof GamePieceAttributes))
			return false;
		GamePieceAttributes attrs = (GamePieceAttributes)obj;
		if (attrs.getID() == getID())
			return true;
		else if (attrs.getID() == null)
			return false;
		else
			return attrs.getID().equals(getID());
	}
	public int hashCode() {
		if (getID() == null)
			return 0;
		else
			return getID().hashCode();
	}
	
	/**
	 * Peeks at the newest saved entry without removing it; an empty or missing queue gives null.
	 */
	public BoardLocation getSavedBoardLocation() {
		SavePositionInfo info = getTopSavedMove();
		if (info == null)
			return null;
		else
			return info.getBoardLocation();
	}
	
	public Queue getSavedMoves() {
		return getSavedMoves(false);
	}
	/**
	 * Creates and stores a new queue only when none exists and create is true; otherwise it may
	 * return null.
	 */
	public Queue getSavedMoves(boolean create) {
		Queue queue = (Queue)getAttribute("savedMoves");
		if (queue == null && create) {
			queue = new Queue(20, true);
			setAttribute("savedMoves", queue);
		}
		return queue;
		
	}
	
	public SavePositionInfo getTopSavedMove() {
		Queue queue = getSavedMoves();
		if (queue == null)
			return null;
		try {
			return (SavePositionInfo)queue.peek();
		} catch (Queue.EmptyQueueException e) {
			return null;
		}
	}
	
    public void fireSavedMovesUpdate() {
    	firePieceChangeEvent("savedMoves");
    }

	/**
	 * Records the current location under saved_boardLocation and pushes a snapshot. The queue is
	 * changed in place, so setAttribute cannot detect the change and an explicit event follows.
	 */
	public void saveBoardLocationInfo() {
		setAttribute("saved_boardLocation", getBoardLocation());
		Queue queue = getSavedMoves(true);
		queue.push(getBoardLocationInfo());
		fireSavedMovesUpdate();
	}

	/** restores the board location to a previous saved location */
	public final void restoreBoardLocationInfo() {
		// Pops the newest snapshot and applies it; an empty queue is caught and nothing happens.
		Queue queue = getSavedMoves();
		if (queue == null)
			return;
		try {
			GamePieceAttributes.SavePositionInfo info = (GamePieceAttributes.SavePositionInfo)queue.pop();
			restoreBoardLocationInfo(info);
			fireSavedMovesUpdate();
		} catch (Queue.EmptyQueueException ex) {}
	}
	
	/** sets board location to that provided in info.  Override this to change how 
	 * board location are restored */
	protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo info) {
		// Goes through undoAttribute, so listeners receive the change flagged as an undo.
		undoAttribute(BOARD_LOCATION_ATTRIBUTE, info.getBoardLocation());
	}	

	public SavePositionInfo getBoardLocationInfo() {
		// getBoardLocation returns a copy, so the snapshot is unaffected by later moves.
		return new SavePositionInfo(getBoardLocation());
	}
	
	/** sets information used to restore piece to a previous state */
	public void saveBoardLocationInfo(SavePositionInfo info) {
		// Stores a caller-built snapshot, for example from an override of getBoardLocationInfo
		// that saves more state.
		Queue queue = getSavedMoves(true);
		setAttribute("saved_boardLocation", getBoardLocation());
		queue.push(info);
    	fireSavedMovesUpdate();
	}

	/** used to fire any update regarding this GamePiece */
	
	public void fireUpdate(GamePieceAttributes newAttr) {
		// Carries both this object and the new attributes, so listeners can compare the whole old
		// and new state.
		firePieceEvent(new PieceEvent(this, PieceEvent.PIECE_UPDATE_ALL, this, newAttr));
	}
	
	/** causes events associated with an attribute change -- useful in classes that are initializing */
	public void firePieceEvent(String type) {
		// Fires an event of the given type with no property or values, for initialisation code
		// that needs listeners to refresh.
		firePieceEvent(new PieceEvent(this, type, null, null, null));
	}	
	protected void firePieceEvent(String prop, Object oldVal, Object newVal) {
		firePieceEvent(prop, oldVal, newVal, false);
	}
	protected void firePieceEvent(String prop, Object oldVal, Object newVal, boolean undo) {
		// Skips the event when both values are the same reference or equal; setting Label "A" over
		// "A" fires nothing, while replacing a missing value always fires.
		if (oldVal == newVal) {
			return ; 
		} else if (oldVal != null) {
			if (oldVal.equals(newVal)) 
				return;
		}
		firePieceEvent(new PieceEvent(this, PieceEvent.PIECE_UPDATE, prop, oldVal, newVal, undo, isGroupChange));
	}
	
	public void firePieceEvent(PieceEvent pe) {
		// Pieces not yet assigned to a board fire nothing at all.
		if (DEFAULT_BOARD_ID.equals(getBoardId()) || getBoardId() == null) {
			return;
		}
		// Dispatch order: the board's controller first, then the linked piece, then this object's
		// changePiece hook.
		GameController gc = getGameController();
		if (gc != null) {
			gc.firePieceEvent(pe);
		}
		if (gp != null) {
			gp.changePiece(pe);
		}
		changePiece(pe);
	}
	
	/** for derived classes to override  */
	protected void changePiece(PieceEvent pe) {
		
	}
	
	public void firePieceChangeEvent(String prop) {
		// The old value is always null, and the new value is read through getAttribute, so it is
		// null for a hidden attribute.
		firePieceEvent(new PieceEvent(this, PieceEvent.PIECE_CHANGE, prop, null, getAttribute(prop)));
	}
	
	public GameController getGameController() {
		// Looks up the board by boardID and returns null when no board is registered under it.
		GameBoard gb = GUB.getGUB().getGameBoard(getBoardId());
		if (gb == null)
			return null;
		return gb.getGameController();
	}
	
	public GameBoard getGameBoard() {
		return GUB.getGUB().getGameBoard(getBoardId());
	}
	
	/**
	 * Each field is followed by "|" in this order: name, label, image, ID, four color names, then
	 * the showBorder, showLabel, scale and transparent flags, then the flags string, as decode reads.
	 */
	public String encode() {
        // gp here only aliases this; it is not the linked GamePiece field.
        GamePieceAttributes gp = this;
		StringBuffer sb = new StringBuffer(300);
		sb.append(gp.getName()
				  + "|");
		sb.append(gp.getLabel()+ "|");
		sb.append(gp.getImageName() + "|");
		sb.append(gp.getID() + "|");
		// With default attributes the output starts "Piece||-|NO ID|" and ends
		// "false|true|true|true||", with the color names supplied by colorHandler.
		sb.append(colorHandler.getNameForColor(gp.getBackgroundColor()) + "|");
		sb.append(colorHandler.getNameForColor(gp.getTextColor()) + "|");
		sb.append(colorHandler.getNameForColor(gp.getCoverColor()) + "|");
		sb.append(colorHandler.getNameForColor(gp.getBorderColor()) + "|");
		sb.append(gp.getShowBorder() + "|");
		sb.append(gp.getShowLabel() + "|");
		sb.append(gp.getScaleImage() + "|");
		sb.append(gp.isTransparent() + "|");
		sb.append(gp.getFlags() + "|");   
		return sb.toString();
	}	
	
	public boolean decode(String encoded) {
		return decode(encoded, ".");
	}
	
	public boolean decode(String encoded, String pluginId) {
		// Text without any "|" is rejected before anything is changed.
		if (encoded.indexOf("|") < 0)
			return false;
		StringToker tokens = new StringToker(encoded, "|");
        GamePieceAttributes gp = this;
		// Freezing keeps the setters below from firing events while the fields are read in the
		// same order encode writes them.
		gp.setIsFrozen(true);
		try {
			setPluginId(pluginId);
			gp.setName((String)tokens.nextElement());
			gp.setLabel((String)tokens.nextElement()); 
			String imageName = (String)tokens.nextElement();
			// A missing image token falls back to "-", the default image name.
			if (imageName == null)
				gp.setImageName("-");
			else 
				gp.setImageName(imageName);
			gp.setID((String)tokens.nextElement());
			gp.setBackgroundColor(colorHandler.getColorForName((String)tokens.nextElement()));
			gp.setTextColor(colorHandler.getColorForName((String)tokens.nextElement()));
			gp.setCoverColor(colorHandler.getColorForName((String)tokens.nextElement()));
			gp.setBorderColor(colorHandler.getColorForName((String)tokens.nextElement()));
			// Boolean.valueOf reads only "true" in any letter case as true, so an unexpected token
			// becomes false.
			gp.setShowBorder(Boolean.valueOf((String)tokens.nextElement()).booleanValue());
			gp.setShowLabel(Boolean.valueOf((String)tokens.nextElement()).booleanValue());
			gp.setScaleImage(Boolean.valueOf((String)tokens.nextElement()).booleanValue());
			gp.setTransparent(Boolean.valueOf((String)tokens.nextElement()).booleanValue());
			gp.setFlags((String)tokens.nextElement());
              
		}
	catch ( Exception e ) { 
    	return false;
    }
    // Only a full read reaches this unfreeze, which leaves the object unfrozen even if it was
    // frozen before the call.
    gp.setIsFrozen(false);
    return true;
	}	

	/**
	 * One "username-action" entry of the visible_to list; equality compares usernames only, so
	 * lists find an entry whatever its action value.
	 */
	public static class UserAction {
		private String username;
		private int action;
		
		public UserAction(String line) {
			processLine(line);
		}
		public UserAction(String username, int action) {
			this.username = username;
			this.action = action;
		}

		/**
		 * Splits at the first "-": "p1-2" gives user p1 and action 2. Without a "-" the whole line
		 * is the username and the action stays 0, and a non-numeric suffix makes Integer.valueOf
		 * throw.
		 */
		public void processLine(String line) {
			int index = line.indexOf('-');
			if (index < 0)
				username = line;
			else {
				username = line.substring(0, index);
				action = Integer.valueOf(line.substring(index+1)).intValue();
			}
		}
		
		public String toString() {
			// Writes the same "username-action" form that processLine reads.
			return username + "-" + action;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public int getAction() {
			return action;
		}
		public void setAction(int action) {
			this.action = action;
		}
		
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			else if (obj instanceof UserAction) {
				UserAction other = (UserAction)obj;
				return getUsername().equals(other.getUsername());
			} else
				return false;
				
		}
	}
	
	public static class UserActionList {
		String value;
		String delimeter;
		List list = new ArrayList();
		
		public UserActionList(String delim) {
			this.delimeter = delim;
		}
		
		/**
		 * Re-parses only when the text differs from what the list holds. Otherwise the same list
		 * instance is returned, so callers that modify it are modifying this cache.
		 */
		public List getList(String text) {
			// Two nulls leave the cached list untouched.
			if (value == null && text == null)
				return list;
			if (text == null) {
				list.clear();
			} else if (value == null || !text.equals(join(list, delimeter))) {
				list.clear();
				Vector newList = StringSplitter.splitString(text, delimeter);
				if (newList != null) {
					for (int i = 0; i < newList.size(); i++) {
						list.add(new UserAction((String)newList.get(i)));
					}
				}
				this.value = text;
			}
			return list;
		}
		
		/**
		 * [p1-1, p2-3] joined with "," gives "p1-1,p2-3"; an empty list gives "".
		 */
		public static String join(List list, String delim) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					buf.append(delim);
				buf.append(((UserAction)list.get(i)).toString());
			}
			return buf.toString();			
		}
		
	}

	/**
	 * The same caching as UserActionList, but for plain strings, re-parsing whenever the text
	 * differs from the last text parsed.
	 */
	public static class StringList {
		String value;
		String delimeter;
		List list = new ArrayList();
		
		public StringList(String delim) {
			this.delimeter = delim;
		}
		
		public List getList(String text) {
			if (value == null && text == null)
				return list;
			if (text == null) {
				list.clear();
			} else if (value == null || !text.equals(value)) {
				list.clear();
				Vector newList = StringSplitter.splitString(text, delimeter);
				if (newList != null) {
					list.addAll(newList);
				}
				value = text;
			}
			return list;
		}
	}
/**
 * One hidden attribute name with the users exempted from its hiding. Equality compares names only,
 * so Vector contains, indexOf and remove find an entry by name. An empty exempt list means hidden
 * from everyone.
 */
public static class HiddenExemptions {
	String attribName;
	ArrayList exemptedUsers;
	
	public HiddenExemptions() {
		
	}
	public HiddenExemptions(String name) {
		attribName = name;
	}
	
	public final String getAttributeName() {
		return attribName;
	}
	
	/**
	 * Processes a string in the format <br>
	 * &lt;attribute&gt;[/&lt;username&gt;[|&lt;username>]*]
	 * <table>
	 * <tr><td>attribute</td><td>name of attribute.</td></tr>
	 * <tr><td>/[|]</td><td>separate attribute from usernames and each 
	 * usernames from each other</td></tr>
	 * <tr><td>username</td><td>username to exempt from hiding this attribute</td></tr>.
	 * If all usernames are exempted including local user, then
	 * the attribute is not really hidden.
	 * </table><br>
	 * @param text
	 */
	public final void procesString(String text) {
		if (text == null)
			return;
		int index = text.indexOf('/');
		// Text without "/" is just an attribute name with no exemptions; "Note/p1|p2" sets Note
		// and exempts p1 and p2.
		if (index < 0)
			attribName = text;
		else {
			attribName = text.substring(0, index);
			StringTokenizer tokenizer = new StringTokenizer(text.substring(index+1), "|");
			while (tokenizer.hasMoreTokens()) {
				String user = tokenizer.nextToken();
				addExemptUser(user);
			}
		}
	}
	public boolean isHidden(String username) {
		// With no exempt users the attribute is hidden from everyone; otherwise it is hidden from
		// every user not listed.
		if (exemptedUsers == null || exemptedUsers.size() == 0)
			return true;
		else
			return !exemptedUsers.contains(username);
	}
	
	public boolean isExemptUser(String username) {
		if (exemptedUsers == null)
			return false;
		else
			return exemptedUsers.contains(username);
	}
	
	public void addExemptUser(String username) {
		if (exemptedUsers == null)
			exemptedUsers = new ArrayList();
		// A user already listed is not added twice.
		if (exemptedUsers.contains(username))
			return;
		else {
			exemptedUsers.add(username);
		}
	}
	public void removeExemptUser(String username) {
		if (exemptedUsers == null)
			return;
		if (!exemptedUsers.contains(username))
			return;
		else {
			exemptedUsers.remove(username);
		}
	}
	public void clearExemptUsers() {
		if (exemptedUsers == null) 
			return;
		exemptedUsers.clear();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(attribName);
		// The "/" is written even when nobody is exempt, so Label with no users becomes "Label/".
		buf.append("/");
		if (exemptedUsers != null) {
			for (int i = 0; i < exemptedUsers.size(); i++) {
				if (i > 0)
					buf.append("|");
				buf.append(exemptedUsers.get(i));
			}
		}
		return buf.toString();
	}
	
	public boolean equals(Object obj) {
		if (obj == null) 
			return false;
		else if (obj instanceof HiddenExemptions) {
			HiddenExemptions exc = (HiddenExemptions)obj;
			// Matching references, including two null names, count as equal before the string
			// comparison.
			if (exc.attribName == attribName)
				return true;
			else if (attribName == null)
				return false;
			else
				return attribName.equals(exc.attribName);
		} else
			return false;
	}
}

/**
 * One entry in the savedMoves queue; it keeps the location reference it was given, which
 * getBoardLocationInfo supplies as a fresh copy.
 */
public static class SavePositionInfo implements java.io.Serializable {
	static final long serialVersionUID = 8203414629659129283L; 
	BoardLocation loc;

	public SavePositionInfo(BoardLocation loc) {
		this.loc = loc;
	}

	public BoardLocation getBoardLocation() {
		return loc;
	}
}
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the cause, so
     * the lazy class lookups in setField need no checked handling, and setField's catch of
     * Throwable still traps it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch ( ClassNotFoundException e ) {
           throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); 
        }
    }

}
