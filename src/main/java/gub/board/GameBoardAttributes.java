/*
 * Holds one game board's saved state: three lists of piece attributes (on board, off board,
 * discarded), display and window preferences, notes, teams, range trackers, free-form properties
 * and a counter for new piece ids. The constructor builds a board id from the user name and the
 * clock, then fills the preferences from GUB user-info properties whose keys all start with the
 * plugin id; saveDefaults writes the same keys back. After loading, loaded() gives the board a new
 * id and stamps it onto every held piece. Team and note lookups build a throwaway object from the
 * name or key and find the stored one with indexOf.
 */
package gub.board;

import gub.GUB;
import gub.GameController;
import gub.board.eventlog.EventLog;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.team.Team;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.OrderedHash;

/**
 * The GameBoardAttributes is used to describe the properties of the GameBoard.
 * That is, this includes the background color, the on board pieces, off board pieces
 * and discarded pieces.
 */
public class GameBoardAttributes implements Serializable {
  /**
   * Fixed stream version for Java serialization; changing it makes boards serialized with the old
   * value fail to deserialize with an InvalidClassException.
   */
  static final long serialVersionUID = -1259514776371064527L;

  /**
   * Kind string that getRangeTrackers and setRangeTrackers send to the separate rangeTrackers
   * field instead of the rtracker map.
   */
  public static final String RTRACKER_DLG = "Dialog";

  /**
   * Replaced and returned whole through setTextStyles and getTextStyles; null until set.
   */
  protected Hashtable styles;

  /**
   * addPiece keeps each list free of duplicates as judged by contains, but a piece can still sit
   * in more than one list, which is why removePiece clears all three.
   */
  protected Vector onBoardPieces  = new Vector(); // list of Game Pieces Attributes
  protected Vector offBoardPieces = new Vector(); // list of Game Pieces Attributes
  protected Vector discardedPieces = new Vector(); // list of Game Pieces Attributes

  /**
   * Created lazily on the first getEventLog call.
   */
  protected EventLog log;

  /**
   * These three defaults are overwritten by readDefaults during construction.
   */
  protected Color mapBackground = Color.white;
  protected Color mapLine = Color.black;
  protected Color mapText = Color.black;

  /**
   * Chat colors are neither read by readDefaults nor written by saveDefaults, so they stay null
   * until a setter is called.
   */
  protected Color chatBackground;
  protected Color chatForeground;

  protected BoardLocation boardSize = new BoardLocation();
  /**
   * Format is "<user name>:<millis>"; for user "host" at 1000 ms the id is "host:1000".
   */
  private String boardId;
  protected String pluginId;

  protected boolean isActionbarTop;
  protected boolean isActionbarShown;
  protected boolean isOffBoardListShown;

  protected boolean isToolbarShown;
  /**
   * getFloatingToolBarPosition reports "North" when this is null or empty.
   */
  protected String  floatingToolbarPosition;
  protected int     floatingToolbarOrientation;

  protected boolean showMapLabels;

  protected boolean isMoveButtonsShown = true;

  protected boolean isActionBarDlgShown = true;
  protected boolean isChatAreaDlgShown = false;
  protected boolean isMiniMapDlgShown = false;
  protected boolean isChatAreaShown = true;
  protected boolean openGameControl = false;

  protected boolean isBoardFloating;
  protected boolean isLogFloating;
  protected boolean isNoteFloating;
  protected boolean splitHorizontally;
  /**
   * Stored as the inverse of "always on top": setGameControlAlwaysOnTop(true) stores false here.
   */
  protected boolean isGameControlFloating;
  protected boolean isDotHidden;
  /**
   * Both hide flags are stored inverted, so the false default means the nick list and chat log are
   * shown.
   */
  protected boolean hideNickListDlgShown;
  protected boolean hideChatLogDlgShown;
  protected boolean isTRWButtonsShown;
  protected boolean useSmallButtons;
  protected String gameOwner;
  protected String userId;
  protected String password;
  protected String gamePassword;
  protected String notes;
  protected String columns; // saved Column positions
  protected String sortPieceListBy; // saved sort order of the piece list
  /**
   * Trackers for the RTRACKER_DLG kind only; every other kind is kept in the rtracker map.
   */
  protected Vector rangeTrackers;
  protected MapOverlay overlay;
  /**
   * Column widths per piece list, parsed from and written back to user properties through
   * ValueUtil.
   */
  protected int[] onBoardWidths;
  protected int[] offBoardWidths;
  protected int[] discardedWidths;

  /**
   * Lazily created list of Team objects; lookups build a Team from the name alone and rely on
   * Team.equals to match the stored one.
   */
  protected ArrayList teams;
  /**
   * getAlarms hands out a copy of this list, but setAlarms keeps the caller's list itself.
   */
  protected ArrayList alarms;
  /**
   * Lazily created list of Note objects matched by key through Note.equals.
   */
  protected ArrayList personalNotes; // put private player specific notes

  protected String overlayFilename;

  protected Rectangle pieceDlgBounds;

  protected int cellSize;

  /**
   * Window rectangles keyed by name; saveDefaults writes them by position, so insertion order
   * decides the numbered keys.
   */
  protected OrderedHash windowBounds = new OrderedHash();
  /**
   * Free-form values for getProperty and setProperty; a null name is never stored.
   */
  protected OrderedHash props = new OrderedHash();
  protected OrderedHash rtracker = new OrderedHash();

  /**
   * When iID is nonzero, getNextId and getCurrentId copy it into lID once and reset it to zero
   * before using lID.
   */
  private int iID=0;
  /**
   * Seeded with the current time in milliseconds so ids from different sessions do not start at
   * the same value.
   */
  private long lID=System.currentTimeMillis(); 

  /**
   * Builds the board id from the user name and current time, then loads preferences; pluginId must
   * be assigned before readDefaults because every preference key is prefixed with it.
   */
  public GameBoardAttributes(String pluginId) {
    this.boardId = GUB.getGUB().getUserName() + ":" + System.currentTimeMillis();
    this.pluginId = pluginId;
    readDefaults();
  }

  /**
   * Gives the board a fresh id and restamps every held piece through resetBoardId; the controller
   * argument is not read.
   */
  public void loaded(GameController gc) {
    resetBoardId( );
  }

  /**
   * Turns each attribute into a GamePiece through GamePlugin.createGamePiece and appends it to
   * gps, skipping any null result; either list being null does nothing.
   */
  protected void createGamePiecesFromAttributes(Vector gpas, Vector gps) {
        if (gpas == null || gps == null) return;
        for (int i=0,size=gpas.size();i<size;i++) {
            GamePiece gp = GamePlugin.createGamePiece((GamePieceAttributes)gpas.elementAt(i));
            if (gp != null) {
                gps.addElement(gp);
            }
        }
    }

  // type is a bit mask: 2 = on board, 4 = off board, 1 = discarded
  public Vector createGamePiecesFromAttributes(int type) {
        // Lists are appended in the order on board, off board, discarded, so type 7 returns all
        // pieces in that order, type 3 (2|1) returns on-board pieces followed by discarded ones,
        // and type 0 returns an empty Vector.
        Vector vec = new Vector();
        if ((type & 2) == 2)
            createGamePiecesFromAttributes(onBoardPieces,vec);
        if ((type & 4) == 4)
            createGamePiecesFromAttributes(offBoardPieces,vec);
        if ((type & 1) == 1)
                createGamePiecesFromAttributes(discardedPieces,vec);
        return vec;
    }


  /**
  * add a piece to the on board list
  */
  public void addPiece(GamePieceAttributes piece) {
    addPiece(piece, true);
  }

    /**
     * Adds only when contains finds no equal entry; discarded pieces cannot be added here, only
     * through movePieceToDiscard.
     */
    public void addPiece(GamePieceAttributes piece, boolean onBoard) {
        if (onBoard) {
           if (!onBoardPieces.contains(piece)) {
                onBoardPieces.addElement(piece);
            }
        }
        else {
            if (!offBoardPieces.contains(piece)) {
                offBoardPieces.addElement(piece);
            }
        }
    }

    /**
     * The replacement goes into whichever list held the old piece, checking on board first, and is
     * appended at the end rather than at the old position. A piece found in neither list, for
     * example one only in the discard list, leaves everything unchanged and replaceWith is not
     * added.
     */
    public void replacePieceAttribute(GamePieceAttributes piece, GamePieceAttributes replaceWith) {
      if (isOnBoardPiece(piece)) {
          removePiece(piece);
          addPiece(replaceWith, true);
      }
      else
      if (isOffBoardPiece(piece)) {
        removePiece(piece);
        addPiece(replaceWith, false);
      }
    }

    public boolean isOnBoardPiece(GamePieceAttributes piece) {
        return onBoardPieces.contains(piece);
    }

    public boolean isOffBoardPiece(GamePieceAttributes piece) {
        return offBoardPieces.contains(piece);
    }

    /**
     *  removes from any list.
     */
    public void removePiece(GamePieceAttributes piece) {
        offBoardPieces.removeElement(piece);
        onBoardPieces.removeElement(piece);
        discardedPieces.removeElement(piece);
     }

    /**
     * Returns the live list, not a copy, so changes made through it change this board's state; the
     * array getters below give snapshots instead.
     */
    public Vector getOnBoardPieces() {
    return onBoardPieces;
  }

    public void removePiece(String id) {
    }

    /**
     * Only the on-board list is cleared, so a piece that is also in the off-board list keeps that
     * entry.
     */
    public void movePieceToDiscard(GamePieceAttributes piece) {
    onBoardPieces.removeElement(piece);
    if (!discardedPieces.contains(piece)) discardedPieces.addElement(piece);
  }

    public void movePieceToDiscard(String id) {
    }

  /**
   * The array is a new snapshot, but its elements are the same attribute objects held in the list.
   */
  public GamePieceAttributes[] getDiscardPiecesArray() {
        GamePieceAttributes[] array = new GamePieceAttributes[discardedPieces.size()];
        discardedPieces.copyInto(array);
        return array;
  }

  public GamePieceAttributes[] getOnBoardPiecesArray() {
        GamePieceAttributes[] array = new GamePieceAttributes[onBoardPieces.size()];
        onBoardPieces.copyInto(array);
        return array;
    }

    public GamePieceAttributes[] getOffBoardPiecesArray() {
        GamePieceAttributes[] array = new GamePieceAttributes[offBoardPieces.size()];
        offBoardPieces.copyInto(array);
        return array;
    }

  public void setSplitHorizontal(boolean value) {
    splitHorizontally = value;
  }

  public boolean getSplitHorizontal( ) {
    return splitHorizontally;
  }

  public boolean getShowMapLabels( ) {
    return showMapLabels;
  }

  public void setShowMapLabels( boolean show) {
    showMapLabels = show;
  }

  public Color getBoardColor( ) {
    return mapBackground;
  }

  public void setBoardColor( Color color) {
    mapBackground = color;
  }

  public Color getMapLineColor( ) {
    return mapLine;
  }

  public void setMapLineColor( Color color) {
    mapLine = color;
  }

  public Color getMapTextColor( ) {
    return mapText;
  }

  public void setMapTextColor( Color color) {
    mapText = color;
  }

  public Color getChatForeground( ) {
    return chatForeground;
  }

  public void setChatForeground( Color c1) {
    chatForeground = c1;
  }

  public Color getChatBackground( ) {
    return chatBackground;
  }

  public void setChatBackground( Color c2) {
    chatBackground = c2;
  }

  public void setActionbarOnTop(boolean value) {
    isActionbarTop = value;
  }
  public boolean isActionbarOnTop( ) {
    return isActionbarTop;
  }
  public void setActionbarShown(boolean value) {
    isActionbarShown = value;
  }
  public boolean isActionbarShown( ) {
    return isActionbarShown;
  }
  public void setOffBoardListShown(boolean value) {
    isOffBoardListShown = value;
  }
  public boolean isOffBoardListShown( ) {
    return isOffBoardListShown;
  }

  public void setToolbarShown(boolean value) {
    isToolbarShown = value;
  }
  public boolean isToolbarShown( ) {
    return isToolbarShown;
  }

  public String getFloatingToolBarPosition() {
    return (floatingToolbarPosition == null || floatingToolbarPosition.equals("")
            ? "North" : floatingToolbarPosition);
  }
  public void setFloatingToolBarPosition(String text) {
    this.floatingToolbarPosition = text;
  }
  public String getOverlayFilename() { return overlayFilename;}
  public void setOverlayFilename(String text) { overlayFilename = text;}

  public int getFloatingToolBarOrientation() {
    return floatingToolbarOrientation;
  }
  public void setFloatingToolBarOrientation(int value) {
    floatingToolbarOrientation = value;
  }

  public void setChatAreaShown(boolean value) {
    isChatAreaShown = value;
  }
  public boolean isChatAreaShown( ) {
    return isChatAreaShown;
  }

  public void setBoardFloating(boolean value) {
    isBoardFloating = value;
  }
  public boolean isBoardFloating() {
    return isBoardFloating;
  }

  public void setLogFloating(boolean value) {
    isLogFloating = value;
  }
  public boolean isLogFloating() {
    return isLogFloating;
  }

  public void setNoteFloating(boolean value) {
    isNoteFloating = value;
  }
  public boolean isNoteFloating() {
    return isNoteFloating;
  }

  public void setNotes( String text) {
    notes = text;
  }

  /**
   * Inserts or updates by key: a probe Note built from the key finds any stored note with indexOf.
   * Calling setNote("a", "x") and then setNote("a", "y") leaves one note "a" holding "y".
   */
  public void setNote( String key, String text) {
    if (personalNotes == null) personalNotes = new ArrayList();
    Note n = new Note(key);
    int index = personalNotes.indexOf(n);
    if ( index >= 0) n = (Note) personalNotes.get(index);
    else personalNotes.add(n);
    n.setNote(text);
  }

  public String getNotes(  ) {
    return notes;
  }

  /**
   * Returns null if no note was ever set, but an empty array after clearSubNotes.
   */
  public Note[] getSubNotes( ) { 
    if (personalNotes == null) return null;
    Note[] n = new Note[personalNotes.size()];
    personalNotes.toArray(n);
    return n;
  }

  /**
   * A missing list and a missing key both give "", which cannot be told apart from a stored empty
   * note.
   */
  public String getNote(String key) {
    if (personalNotes == null) return "";
    Note n  = new Note(key);
    int index = personalNotes.indexOf(n);
    if (index >= 0) {
      n = (Note) personalNotes.get(index);
      return n.getNote(); 
    }
    return  ""; 
  }
  /**
   * A note that already has keyTo is not checked for, so both notes then share that key and later
   * lookups return whichever comes first in the list.
   */
  public void changeNoteKey(String keyFrom, String keyTo) {
    if (personalNotes == null) return;
    Note n  = new Note(keyFrom);
    int index = personalNotes.indexOf(n);
    if (index >= 0) {
      n = (Note) personalNotes.get(index);
      n.setKey(keyTo);
    }
  }
  public void clearSubNotes() {
    if (personalNotes == null) return;
    personalNotes.clear();
  }

  public void setMoveButtonsShown(boolean value) {
    isMoveButtonsShown = value;
  }
  public boolean isMoveButtonsShown() {
    return isMoveButtonsShown;
  }

  public void setActionBarDlgShown(boolean value) {
    isActionBarDlgShown = value;
  }
  public boolean isActionBarDlgShown() {
    return isActionBarDlgShown;
  }
  public void setChatAreaDlgShown(boolean value) {
    isChatAreaDlgShown = value;
  }
  public boolean isChatAreaDlgShown() {
    return isChatAreaDlgShown;
  }
  public boolean isOpenGameControl() {
    return openGameControl;
  }
  public void setOpenGameControl(boolean value) {
    openGameControl = value;
  }
  public void setMiniMapDlgShown(boolean value) {
    isMiniMapDlgShown = value;
  }
  public boolean isMiniMapDlgShown() {
    return isMiniMapDlgShown;
  }

  public String getColumns() {
    return columns;
  }

  public void setColumns(String text) {
    columns = text;
  }

  public int[] getOnBoardWidths() {
     return onBoardWidths;
  }
  public void setOnBoardWidths(int[] widths) {
     onBoardWidths = widths;
  }

  public int[] getOffBoardWidths() {
     return offBoardWidths;
  }
  public void setOffBoardWidths(int[] widths) {
     offBoardWidths = widths;
  }

  public int[] getDiscardedWidths() {
     return discardedWidths;
  }
  public void setDiscardedWidths(int[] widths) {
     discardedWidths = widths;
  }

  /**
   * A null sort order reads back as "Label", matching the readDefaults default.
   */
  public String getSortPieceListBy() {
    if (sortPieceListBy == null) return "Label";
    else return sortPieceListBy;
  }

  public void setSortPieceListBy(String str) {
    sortPieceListBy = str;
  }

  public BoardLocation getBoardSize() {
    return boardSize;
  }

  public void setBoardSize(BoardLocation size) {
    boardSize = size;
  }

  /**
   * Builds a new id in the same way as the constructor and writes it into every piece in all three
   * lists, setting each piece frozen around the setBoardId call. Two calls by the same user within
   * the same millisecond produce the same id.
   */
  public void resetBoardId( ) {
    boardId = GUB.getGUB().getUserName() + ":" + System.currentTimeMillis();
    for (int i = 0; i < onBoardPieces.size(); i++) {
      GamePieceAttributes gp = (GamePieceAttributes)onBoardPieces.elementAt(i);
      gp.setIsFrozen( true );
      gp.setBoardId( boardId );
      gp.setIsFrozen( false );
    }
    for (int i = 0; i < offBoardPieces.size(); i++) {
      GamePieceAttributes gp = (GamePieceAttributes)offBoardPieces.elementAt(i);
      gp.setIsFrozen( true );
      gp.setBoardId( boardId );
      gp.setIsFrozen( false );
    }
    for (int i = 0; i < discardedPieces.size(); i++) {
      GamePieceAttributes gp = (GamePieceAttributes)discardedPieces.elementAt(i);
      gp.setIsFrozen( true );
      gp.setBoardId( boardId );
      gp.setIsFrozen( false );
    }
  }

  public String getBoardId() {
    return boardId;
  }

  public void setBoardId( String id) {
    boardId = id;
  }

  public int getCellSize() {
    return cellSize;
  }

  public void setCellSize( int size) {
    cellSize = size;
  }

  public Rectangle getPieceDlgBounds() {
    return pieceDlgBounds;
  }

  public void setPieceDlgBounds( Rectangle rect) {
    pieceDlgBounds = rect;
  }

  public Hashtable getTextStyles( ) { return styles; }
  public void setTextStyles( Hashtable styles) { this.styles = styles; }

  /**
   * Created on first use, so this never returns null.
   */
  public EventLog getEventLog() {
    if (log == null) log = new EventLog();
    return log;
  }

  /**
   * For example, getRangeTrackers("Dialog") returns the rangeTrackers field, while any other kind
   * is looked up in rtracker and gives null when it was never set.
   */
  public Vector getRangeTrackers(String kind) {
    if (RTRACKER_DLG.equals(kind)) return rangeTrackers;
    return (Vector) rtracker.get(kind);
  }

  public void setRangeTrackers(String kind, Vector vec) {
    if (RTRACKER_DLG.equals(kind)) rangeTrackers = vec;
    else rtracker.put(kind, vec);
  }

  /**
   * The field is stored inverted, so setGameControlAlwaysOnTop(false) saves isGameControlFloating
   * as true.
   */
  public void setGameControlAlwaysOnTop(boolean value) {
    isGameControlFloating = !value;
  }

  public boolean isGameControlAlwaysOnTop() {
    return !isGameControlFloating;
  }

  /**
   * Stored inverted in the hide flag: setNickListShown(false) stores true, and isNickListShown
   * then returns false.
   */
  public void setNickListShown(boolean value) {
    hideNickListDlgShown = !value;
  }
  public boolean isNickListShown() {
    return !hideNickListDlgShown;
  }
  public void setChatLogShown(boolean value) {
    hideChatLogDlgShown = !value;
  }
  public boolean isChatLogShown() {
    return !hideChatLogDlgShown;
  }

  public void setTRWButtonsShown(boolean value) {
    isTRWButtonsShown = value;
  }
  public boolean isTRWButtonsShown() {
    return isTRWButtonsShown;
  }
  public void setUseSmallButtons(boolean value) {
    useSmallButtons = value;
  }
  public boolean useSmallButtons() {
    return useSmallButtons;
  }

  public void setDotHidden(boolean value) {
    isDotHidden = value;
  }
  public boolean isDotHidden( ) {
    return true;
  }

  public MapOverlay getMapOverlay() { return overlay;}

  public void setMapOverlay(MapOverlay overlay) { this.overlay = overlay;}

  /**
   * Falls back to "nobody" when no user id is set.
   */
  public String getUserId() {
    if (userId == null) return "nobody";
    return userId;
  }

  public void setUserId(String id) {
    userId = id;
  }
  public String getPassword() {
    return password;
  }
  public void setPassword(String pwd) {
    password = pwd;
  }
  public String getGamePassword() {
    return gamePassword;
  }

  public void setGamePassword( String pwd) {
    gamePassword = pwd;
  }

  /**
   * A null password matches only when no game password is set; otherwise the match is exact and
   * case-sensitive.
   */
  public boolean checkGamePassword(String password) {
    if (password == null) return gamePassword == null;
    return password.equals(gamePassword);
  }

  /**
   * When validated, only the nick is compared with userId, and any nick passes if no userId is
   * stored. When not validated, nick and password must both match, but only when both userId and
   * password are stored; otherwise the result is true.
   */
  public boolean checkPassword(String nick, String nickPassword, boolean validated) {
    if (validated) {
      if (userId == null) return (true);
      return userId.equals(nick);
    }
    else {
      if (userId != null && password != null) {
        return userId.equals(nick) && password.equals(nickPassword);
      }
      return true;
    }
  }
  /**
   * Restarts the id counter from the current time; it is synchronized on this object like
   * getNextId and getCurrentId, so a reset cannot interleave with issuing an id.
   */
  public synchronized void resetGamePieceId() {
    lID = System.currentTimeMillis();
  } 

  public void setAlarms( ArrayList alarms) {
    this.alarms = alarms;
  }

  public ArrayList getAlarms() {
    if (alarms == null) return new ArrayList();
    else return new ArrayList(alarms);
  }

  /**
   * Pre-increments before returning: with lID at 1000 the calls return 1001, then 1002, and
   * getCurrentId then reports 1002 without advancing.
   */
  public synchronized long getNextId() {
    if (iID!=0) {
      lID = iID;
      iID = 0;
    }
    return ++lID;
  }
 
  public synchronized long getCurrentId() {
    if (iID!=0) {
      lID = iID;
      iID = 0;
    }
    return lID;
  }

  /**
   * Replaces any rectangle already stored under the same name.
   */
  public void setWindowPosition(String name, Rectangle rect) {
    if (windowBounds == null) windowBounds = new OrderedHash();
    windowBounds.put(name, rect);
  }

  public Rectangle getWindowPosition(String name) {
    if (windowBounds == null) return null;
    return (Rectangle) windowBounds.get(name);
  }

/**
 * teams
 */
  public void createTeam(String teamName) {
    // A null name throws; a name already present is left alone, so creating the same team twice
    // keeps one entry with its players.
    if ( teamName == null)
        throw new IllegalArgumentException("Team Name can not be null");
    if ( teams == null) teams = new ArrayList();
    Team t = new Team(teamName);
    int index = teams.indexOf(t);
    if ( index >= 0 ) {
    }
    else teams.add(t);
  }

  /** remove Team */
  public void removeTeam(String teamName) {
    if ( teamName == null)
        throw new IllegalArgumentException("Team Name can not be null");
    if ( teams == null) return;
    Team t = new Team(teamName);
    int index = teams.indexOf(t);
    if ( index >= 0 ) {
      teams.remove(index);
    }
  }

  /** add to existing team or add new team
  */
  public void addToTeam(String teamName, String playerName) {
        // A player belongs to at most one team: the player is taken off the team getTeamFrom
        // reports before being added to this one. For example, moving "p" from "red" to "blue"
        // leaves "red" without "p". A team that does not exist yet is created first.
        if ( teamName == null || playerName == null)
            throw new IllegalArgumentException("Team Name and Player Name can not be null");
        if ( teams == null) teams = new ArrayList();
        Team t = new Team(teamName);
        int index = teams.indexOf(t);
        if ( index >= 0 ) {
            t = (Team) teams.get(index);
        }
        else teams.add(t);
        String currentTeamName = getTeamFrom(playerName);
        if ( currentTeamName != null ) removeFromTeam(currentTeamName, playerName);
        t.addPlayer(playerName);
    }

  /** remove Player from specific team
  */
  public void removeFromTeam(String teamName, String playerName) {
    if ( teamName == null || playerName == null)
        throw new IllegalArgumentException("Team Name and Player Name can not be null");
    if ( teams == null) return;
    Team t = new Team(teamName);
    int index = teams.indexOf(t);
    if ( index >= 0 ) {
      t = (Team) teams.get(index);
      t.removePlayer(playerName);
    }
  }

  /** if player is on team
  */
  public boolean isOnTeam(String teamName, String playerName) {
    if ( teamName == null || playerName == null)
        throw new IllegalArgumentException("Team Name and Player Name can not be null");
    if ( teams == null) return false;
    Team t = new Team(teamName);
    int index = teams.indexOf(t);
    if ( index >= 0 ) {
      t = (Team) teams.get(index);
      return t.isPlayer(playerName);
    }
    else {
      return false;
    }
  }

  /**
   * Only the name is used to build the probe Team, so the answer depends on Team.equals.
   */
  public boolean isATeam(String teamName) {
    if (teamName == null)
         throw new IllegalArgumentException("Team Name and Player Name can not be null");
    if ( teams == null) return false;
    Team t = new Team(teamName);
     return teams.contains(t);
  }

  /** update Team **/
  public void updateTeam(Team team) {
    // A team that contains already finds is kept as stored, and the argument is dropped.
    if ( team == null) throw new IllegalArgumentException("Team Name and Player Name can not be null");
    if ( teams == null) teams = new ArrayList();
    if ( !teams.contains(team)) teams.add(team);
  }

  /** getTeamFrom player */
  public String getTeamFrom(String playerName) {
    // Returns the name of the first team in list order that holds the player, or null when none
    // does.
    if ( teams == null) return null;
    for (int i=0; i<teams.size(); i++) {
      Team t = (Team) teams.get(i);
      if (t.isPlayer(playerName)) return t.getName();
    }
    return null;
  }

  /** is playerName1 on the same team as playerName2 */
  public boolean sameTeam(String playerName1, String playerName2) {
    // Only the first team holding playerName1 is checked, so two players on no team give false.
    if ( teams == null) return false;
    for (int i=0; i<teams.size(); i++) {
      Team t = (Team) teams.get(i);
      if (t.isPlayer(playerName1)) return t.isPlayer(playerName2);
    }
    return false;
  }

  /** get list of all teams */
  public String[] getTeamList() {
    // Returns null rather than an empty array when no team was ever created.
    if ( teams == null) return null;
    String[] list = new String[teams.size()];
    for (int i=0; i<teams.size(); i++) {
      Team t = (Team) teams.get(i);
      list[i] = t.getName();
    }
    return list;
  }

  /** if user is the gameOwner */
  public boolean isGameOwner(String name) {
    // A null name throws, while a missing owner simply gives false.
    if (name == null)
        throw new IllegalArgumentException("Name can not be null");
    if (gameOwner == null) return false;
    else return gameOwner.equals(name);
  }

  public void setGameOwner( String name) { gameOwner = name;}

  public String getGameOwner() { return gameOwner; }

  public void setProperty(String name, Object obj) {
    if ( name == null) return;
    props.put(name, obj);
  }

  public Object getProperty(String name) {
    if ( name  == null) return null;
    return props.get(name);
  }

  /**
   * A stored null and a missing name both return defaultValue.
   */
  public Object getProperty(String name, Object defaultValue) {
    if ( getProperty(name) == null) return defaultValue;
    else return getProperty(name);
  }

    /**
     * Reads each preference from GUB user-info properties under "<pluginId>.<name>". Boolean
     * values are kept as the strings "1" and "0", and each default is used when the key is absent.
     */
    public void readDefaults() {
    mapBackground = ColorHandler.getColorFromString(GUB.getUserInfoProp(pluginId + ".mapBackground", ColorHandler.getStringFromColor(Color.white)));
    mapLine = ColorHandler.getColorFromString(GUB.getUserInfoProp(pluginId + ".mapLine", ColorHandler.getStringFromColor(Color.black)));
    mapText = ColorHandler.getColorFromString(GUB.getUserInfoProp(pluginId + ".mapText", ColorHandler.getStringFromColor(Color.black)));

    pieceDlgBounds = GUB.getUserInfoPropRectangle(pluginId + ".pieceDlgBounds", null);

    // The key is named splitVertically while the field is splitHorizontally; saveDefaults uses the
    // same key, so the value reads back to the field it came from.
    splitHorizontally = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".splitVertically", "0"));
    isActionbarTop = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isActionbarTop", "0"));

    isActionbarShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isActionbarShown", "1"));
    isToolbarShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isToolbarShown", "1"));
    isMoveButtonsShown =  ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isMoveButtonsShown",  "1"));
    isActionBarDlgShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isActionBarDlgShown",  "1"));
    isChatAreaDlgShown =  ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showChatAreaDlg", "0"));
    isMiniMapDlgShown =   ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showMiniMapDlg",  "0"));
    isChatAreaShown =   ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showChatArea", "1"));
    openGameControl =  ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isOpenGameControl",  "0"));

    isGameControlFloating = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isGameControlFloating", "0"));

    isDotHidden = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isDotHidden", "0"));

    isBoardFloating = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".boardFloating",  "0"));
    isLogFloating = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".logFloating",  "0"));
    isNoteFloating = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".noteFloating",  "0"));

    showMapLabels = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showMapLabels", "0"));

    onBoardWidths   = ValueUtil.getIntArrayValue(GUB.getUserInfoProp(pluginId + ".onBoardWidths",  ""));
    offBoardWidths  = ValueUtil.getIntArrayValue(GUB.getUserInfoProp(pluginId + ".offBoardWidths", ""));
    discardedWidths = ValueUtil.getIntArrayValue(GUB.getUserInfoProp(pluginId + ".discardedWidths", ""));

    floatingToolbarPosition    = GUB.getUserInfoProp(pluginId + ".toolbarPosition", "North");
    floatingToolbarOrientation = GUB.getUserInfoPropInt(pluginId + ".toolbarOrientation", 0);

    hideNickListDlgShown  = GUB.getUserInfoPropBoolean(pluginId + ".hideNickListDlg", false);
    hideChatLogDlgShown  = GUB.getUserInfoPropBoolean(pluginId + ".hideChatLogDlg", false);
    isTRWButtonsShown  = GUB.getUserInfoPropBoolean(pluginId + ".isTRWButtonsShown", false);
    useSmallButtons  = GUB.getUserInfoPropBoolean(pluginId + ".useSmallButtons", false);

    Toolkit tk = Toolkit.getDefaultToolkit( );
    // Default cell size depends on screen width: an 800-pixel-wide screen gives "12", a 1280-pixel
    // one gives "15".
    cellSize = ValueUtil.getIntValue(GUB.getUserInfoProp(pluginId + ".cellSize", (tk.getScreenSize().width<1024?"12":"15")));

    columns = GUB.getUserInfoProp(pluginId + ".columns", null);
    sortPieceListBy = GUB.getUserInfoProp(pluginId + ".sortPieceListBy", "Label");

    // Reads numOfBounds name and rectangle pairs indexed 0..n-1 into windowBounds, adding to any
    // entries already there; with numOfBounds "2", the keys read are winBoundsName0, winBounds0,
    // winBoundsName1 and winBounds1.
    int numOfBounds = ValueUtil.getIntValue(GUB.getUserInfoProp(pluginId + ".numOfBounds", "0"));
    for (int i=0; i<numOfBounds; i++) {
       String name = GUB.getUserInfoProp(pluginId + ".winBoundsName"+i, "");
       windowBounds.put(name,  GUB.getUserInfoPropRectangle(pluginId + ".winBounds"+i, null));
    }
  }

  /**
   * Writes back under the same keys readDefaults reads, using "1" or "0" for flags and strings for
   * numbers and arrays.
   */
  public void saveDefaults() {
    GUB.setUserInfoProp(pluginId + ".mapBackground", ColorHandler.getStringFromColor(mapBackground));
    GUB.setUserInfoProp(pluginId + ".mapLine", ColorHandler.getStringFromColor(mapLine));
    GUB.setUserInfoProp(pluginId + ".mapText", ColorHandler.getStringFromColor(mapText));

    GUB.setUserInfoProp(pluginId + ".pieceDlgBounds", pieceDlgBounds);

    GUB.setUserInfoProp(pluginId + ".splitVertically", (splitHorizontally ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".isToolbarShown", (isToolbarShown ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".toolbarPosition", floatingToolbarPosition);
    GUB.setUserInfoProp(pluginId + ".toolbarOrientation", ""+floatingToolbarOrientation);

    GUB.setUserInfoProp(pluginId + ".isActionbarTop", (isActionbarTop ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".isActionbarShown", (isActionbarShown ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".isActionBarDlgShown", (isActionBarDlgShown ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".isMoveButtonsShown", (isMoveButtonsShown ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".showMapLabels", (showMapLabels ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".showChatAreaDlg", (isChatAreaDlgShown ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".showMiniMapDlg", (isMiniMapDlgShown ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".showChatArea", (isChatAreaShown ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".hideNickListDlg", (hideNickListDlgShown ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".hideChatLogDlg", (hideChatLogDlgShown ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".isTRWButtonsShown", (isTRWButtonsShown ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".useSmallButtons", (useSmallButtons ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".isOpenGameControl", (openGameControl ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".isGameControlFloating", (isGameControlFloating ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".isDotHidden", (isDotHidden ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".boardFloating", (isBoardFloating ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".logFloating", (isLogFloating ? "1" : "0"));
    GUB.setUserInfoProp(pluginId + ".noteFloating", (isNoteFloating ? "1" : "0"));

    GUB.setUserInfoProp(pluginId + ".cellSize", ""+cellSize);

    GUB.setUserInfoProp(pluginId + ".onBoardWidths",  ValueUtil.getString(onBoardWidths));
    GUB.setUserInfoProp(pluginId + ".offBoardWidths", ValueUtil.getString(offBoardWidths));
    GUB.setUserInfoProp(pluginId + ".discardedWidths", ValueUtil.getString(discardedWidths));

    // columns is written only when non-null, so a value saved earlier stays in the user
    // properties.
    if (columns != null) {
      GUB.setUserInfoProp(pluginId + ".columns", columns);
    }
    GUB.setUserInfoProp(pluginId + ".sortPieceListBy", sortPieceListBy);

    // Window bounds are written by position in windowBounds with a count first, the layout
    // readDefaults reads back.
    int numOfBounds = 0;
    if (windowBounds != null) numOfBounds = windowBounds.size();
    GUB.setUserInfoProp(pluginId + ".numOfBounds", ""+numOfBounds);
    for (int i=0; i<numOfBounds; i++) {
       GUB.setUserInfoProp(pluginId + ".winBoundsName"+i, (String) windowBounds.getKey(i));
       GUB.setUserInfoProp(pluginId + ".winBounds"+i, (Rectangle) windowBounds.get(i));
    }
  }

  /**
   * A key and text pair; equality uses only the key, so a Note built with just a key finds the
   * stored note through indexOf.
   */
  public static class Note implements Serializable {

    static final long serialVersionUID = 8763569204732558913L;

    String key;
    String note;
    public Note(String key, String note) {
      this.key = key;
      this.note = note;
    }
    public Note(String key) {
      this.key = key;
    }
    public void setKey(String key) { this.key = key; }
    public String getKey() { return key; }
    public void setNote(String note) { this.note = note; }
    public String getNote() { return note; }
    /**
     * Keys that are the same reference, including two null keys, are equal; otherwise
     * String.equals decides, and the note text is never compared.
     */
    public boolean equals(Object obj) {
      Note comp = (Note) obj;
      if (obj == null) return false;
      if (comp.getKey() == getKey()) return true;
      if (getKey() == null) return false;
      else return getKey().equals(comp.getKey());
    }
  }
}
