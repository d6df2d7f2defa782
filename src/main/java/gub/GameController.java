package gub;

import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.alarm.AlarmController;
import gub.board.eventlog.EventLogPanel;
import gub.board.notes.NotesPanel;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.LogEntryEvent;
import gub.event.LogEntryListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.PluginEvent;
import gub.event.PluginListener;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.GamePiece;
import gub.gp.ImageHolder;
import gub.gp.filter.Filter;
import gub.plugins.GUBPlugin;
import gub.plugins.game.GamePlugin;
import gub.team.Team;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

import pd.pfranz.map.BoardLocation;

//begin interface GameController
public interface GameController extends PropertyChangeListener {

   //Public class constants
   public static final int DISCARDED_PIECES = 1;
   public static final int ONBOARD_PIECES = 2;
   public static final int OFFBOARD_PIECES = 4;
   public static final int HIDDEN_PIECES = 8;
   public static final int STACKED_PIECES = 16;

   //Combination filters:
   // Default and basic:
   public static final int NOT_SHOWN_PIECES = HIDDEN_PIECES | STACKED_PIECES;
   /**
    * 255 sets all eight low bits, covering every pile flag including bits not yet in use. It does
    * not include NOT_EQUAL.
    */
   public static final int ALL_PIECES = 255;

   // Flag to match "not" in the filter
   public static final int NOT_EQUAL = 256;

public ImageHolder getImageHolder();

   // Events
public void pieceEvent(PieceEvent pe);
public void pluginEvent(PluginEvent pe);


// Listener stack management
public void addPieceListener(String uuid, PieceListener listener);
public void addPieceListener(PieceListener listener);
public void removePieceListener(PieceListener listener);
public void addBoardListener(BoardListener listener);
public void removeBoardListener(BoardListener listener);
public void addGenericMessageListener(GenericMessageListener listener);
public void removeGenericMessageListener(GenericMessageListener listener);
public void addPluginListener(PluginListener listener);
public void removePluginListener(PluginListener listener);
public void addGamePluginListener(GamePluginListener listener);
public void removeGamePluginListener(GamePluginListener listener);

public void addLogEntryListener(LogEntryListener aListener);
public void removeLogEntryListener(LogEntryListener aListener);

   //Net stuff
public void initNetListener(GamePanel gp);

//Synchronization support
//Events
public void fireLogEntryEvent(LogEntryEvent lee);
/**
 * The boolean flag's meaning is set by implementations.
 */
public void fireLogEntryEvent(LogEntryEvent lee, boolean s);
public void firePieceEvent(PieceEvent pe);
public void firePieceEvent(PieceEvent pe, boolean s);
public void fireBoardEvent(BoardEvent be);
public void fireBoardEvent(BoardEvent be, boolean s);
public void firePluginEvent(PluginEvent pe);
public void firePluginEvent(PluginEvent pe, boolean s);
public void fireGamePluginEvent(GamePluginEvent vpe);
public void fireGamePluginEvent(GamePluginEvent vpe, boolean s);
public void fireGenericMessage(GenericMessageEvent gme);
public void fireGenericMessage(GenericMessageEvent gme, boolean s);

public void processEvent(BaseGUBEvent bge);

/**
 * Gives access to the board's alarm handling.
 */
public AlarmController getAlarmController(); 
/**
 * Creates a board, while getGameBoard returns the standard one already linked to this controller.
 */
public GameBoard createGameBoard();

/**
 * return the standard GameBoard associated with this controller
 * @return GameBoard for the controller
 */
public GameBoard getGameBoard();

/**
 * Gets the personal log of this player
 * @return EventLogPanel for the player
 */
public EventLogPanel getPersonalLog();

/**
 * Personal notes of this player, paired with getPersonalLog.
 */
public NotesPanel getPersonalNotes();

/**
 * return the main frame for this controller
 * @return JFrame for the controller
 */
public JFrame getGameBoardFrame();

/**
 * return GameFrame for this controller
 * @return GameFrame object
 */

public GameFrame getGameFrame();

/**
 * Panel of the game UI, alongside getGameFrame.
 */
public GamePanel getGamePanel();

/**
 * Gets the board id for this controller
 * @return String for the board id
 */
public String getBoardId();

/**
 * sets the background image to be used for the board
 * @param aName Absolute or relative location of the filename
 */
public void setGameBoardImage(String aName);

/**
 * Gets a vectory of all the game pieces for this controller
 * @param aForce if true, returns static positions or all pieces
 * @return Vector of pieces
 */
public Vector getGamePieces(boolean aForce);

/**
 * gets all the game pieces for the current player
 * @param aForce if true, returns static and all pieces
 * @return Vector of pieces for the current player
 */
public Vector getMyGamePieces(boolean aForce);

/**
 * gets all game pieces not on the board
 * @param aForce if true, returns statics and all pieces
 * @return Vector of pieces not on the board
 */
public Vector getOffBoardGamePieces(boolean aForce);

/**
 * gets all game pieces that have been discarded
 * @param aForce if true, returns statics and all pieces
 * @return Vector of pieces discarded
 */
public Vector getDiscardedGamePieces(boolean aForce);

/**
 * gets a game piece from its hashCode
 * @param aHashCode the hashCode of the piece to find
 * @return GamePiece object if found, or null if not
 */
public GamePiece getGamePiece(String aHashCode);

/**
 * gets the GamePlugin for the game (read only)
 * @return GamePlugin that contains all game rules
 */
public GamePlugin getGamePlugin();

/**
 * This method will return an array with one instance of each game
 * piece type so that we can query the piece for its attributes
 * (e.g., getAttributes())
 *
 * @return An array of one of each game piece type.
 */
public GamePiece[] getGamePieceTypes();

/**
 * This method will return an array with each game piece definition
 * in it. A GamePieceDefinition is a different way to access information
 * that is cheaper than using getGamePieceTypes
 *
 * @return An array of all game piece definition.
 */
public GamePlugin.GamePieceDefinition[] getGamePieceDefs();

/**
 * a convenience method that returns static game information
 * @return String with the game information
 */
public String getGameInfo();

/**
 * gets a Vector of the player names for this board
 * @return Vector containing the player names
 */
public Vector getGamePieceOwners();

/**
 * determines if the aSearchString is one of the names in this controller
 * @param aSearchString name to look up
 * @return true if found, false if not
 */
public boolean doesUserHaveAnyGamePieces(String aSearchString);

/**
 * determines whether any piece has the value for attribute
 * @param aAttribute The attribute to match
 * @param aValue The value to match
 * @return true if a matching piece exists, false if not
 */
public boolean gamePieceExistsByAttribute(String aAttribute, String aValue);

/**
 * finds all the pieces that match the aAttribute and aValue and have a matching flag fiter
 * @param aAttribute Attribute to match
 * @param aValue Value to match
 * @param flags PieceFlags and NOT_EQUAL to force negative check
 * @return Vector of all pieces that match the criteria
 */
public Vector findGamePieceExistsByAttribute(String aAttribute, Object aValue, int flags);

/**
 * takes an array of pieces and filters by an attribute and value
 * @param pieceList Array of pieces to filter
 * @param attrib Attribute to match
 * @param value Value to match
 * @return Vector of pieces that match the filter
 */
public Vector filterGamePiecesByAttribute(GamePiece[] pieceList, String attrib, final Object value);

/**
 * Filters an array of pieces against the Filter and returns the filtered results
 * @param pieceList Array of pieces to filter
 * @param filter Filter to apply
 * @return Vector of pieces that pass the filter
 */
public Vector filterGamePiecesByFilter(GamePiece[] pieceList, final Filter filter);

/**
 * finds the pieces that have the value for group.  If minNum is greater
 * than 0, pieces are returned only if there are minNum of them.
 * @param aGroup Group to match
 * @param aMinNum Minimum number of matching pieces
 * @return Vector of matching pieces
 */
public Vector findGamePieceExistsByGroup(String aGroup, int aMinNum);

/**
 * returns hashcodes of the pieces with the matched owner and PieceFlag
 * @param owner the String owner to match
 * @param flags sepcifies the pile to find the pieces in
 * @return Vector of pieces that are owned by owner
 */
public Vector findGamePiecesByOwner(String owner, int flags);

/**
 * gets the different group names for the game pieces
 * @return Vector containing the names of each group
 */
public Vector getGroupNames(int flags);

/**
 * Returns whether the piece with aPieceHash is on the board
 * @param aPieceHash hash of the piece to check
 * @return true if on the board, false if not
 */
public boolean isOnBoard(String aPieceHash);

/**
 * Returns whether the piece with aPieceHash is off the board
 * @param aPieceHash hash of the piece to check
 * @return true if off the board, false if not
 */
public boolean isOffBoard(String aPieceHash);

/**
 * returns whether the piece with aPieceHash is discarded
 * @param aPieceHash hash of the piece to check
 * @return true if discarded, false if not
 */
public boolean isDiscarded(String aPieceHash);

/**
 * Returns the pile of the given piece as an int. The pile flags above are the natural values to
 * compare it with.
 */
public int getPiecePile(String aPieceHash);

/**
 * Gets an "attribute" for a game board. These are attributes that are
 * associated with a board instance, not the actual game itself.
 *
 * @param aAttribute The attribute name of the value to get
 * @param aDefaultValue The default value if no attribute is found
 * @return An object representing the desired attribute. The caller is
 *         responsible for the proper cast.
 */
public Object getGameBoardAttribute(String aAttribute, Object aDefaultValue);

/**
 * Sets an "attribute" for a game board. These are attributes that are
 * associated with a board instance, not the actual game itself.
 *
 * @param aAttribute The attribute name of the value to get
 * @param aValue     The value to store
 */
public void setGameBoardAttribute(String aAttribute, Object aValue);

/////////////////////////////////////////////////////////////////////////////
/**
 * Creates a team
 * @param aTeamName String for the team name
 */
public void createTeam(String aTeamName);

/**
 * adds the piece with the hash of aHashCode to aTeamName
 * @param aTeamName String containing the team name
 * @param aPieceHash String containing the hash of the piece to add
 */
public void addToTeam(String aTeamName, String aPieceHash);

/**
 * removes the piece with aHashCode from the team with aTeamName, if found
 * @param aTeamName String containing the team name
 * @param aPieceHash String containing the hash of the piece to remove
 */
public void removeFromTeam(String aTeamName, String aPieceHash);

/**
 * updates all team members of the board that are assigned to the team
 * @param aTeam team object containing the members of the team
 */
public void updateTeam(Team aTeam);

/**
 * Removes the team aTeamName
 * @param aTeamName String containing the team name
 */
public void removeTeam(String aTeamName);

/////////////////////////////////////////////////////////////////////////////

/**
 * syncs all the game pieces
 */
public void syncEverything();


/**
 * gets the filename of the map file to save the game as
 * @return String of filename
 */
public String getGameFilename();

/**
 * sets the filename of the map file to save the game as
 * @param aName name of the filename to use
 */
public void setGameFilename(String aName);

/**
 * Gets the filename of the image used as the background for the current board.
 * @return Null if the game has not been saved prior to this method call.
 */
public String getGameImageFilename();

/**
 * Set together with getGameImageFilename, which returns null until the game has been saved.
 */
public void setGameImageFilename(String filename);

/**
 * SVG counterpart of the board image filename.
 */
public String getGameSVGFilename();

public void setGameSVGFilename(String filename);

/**
 * called by setup to restore the saved game
 * @return boolean true if game restored, false if failed
 */
public boolean restoreGame();

/**
 * saves the current game to the filename used for loading
 * @return String result of the save
 */
public String saveGame();

/**
 * loads the designated game file into the current board
 * @param aGameFile filename of the game image to load
 */
public void loadGame(String aGameFile) throws LoadFailedException;
/**
 * Loads from board attributes instead of a file name, and throws no checked load error.
 */
public void loadGame(GameBoardAttributes gba);
/**
 * gets the name of the game controller
 * @return String with the name of the game controller
 */
public String getName();

/**
 * gets the version of the game controller
 * @return String with the version of the game controller
 */
public String getVersion();

/**
 * returns the about text for the game
 * @return Text to use for the about text to display
 */
public String getAboutText();

/**
 * Add a game piece to the current board
 * @param parent the Frame to use to ask the user for piece count
 * @param aGP game piece to add
 * @param aIsPrototype if true, prompt the user for piece count
 */
public void addPieceWithPrompt(Component parent, GamePiece aGP, boolean aIsPrototype);

/**
 * adds a piece off the board
 * @param aGP piece to add
 */
public void addPieceOffBoard(GamePiece aGP);

/**
 * Places the piece on the board. The overload below takes explicit x and y board coordinates.
 */
public void addPieceToBoard(GamePiece gp);
public void addPieceToBoard(GamePiece gp, int sX, int sY);
/**
 * Adds the piece directly to the discard pile, while movePieceToDiscardPile moves an existing
 * piece there.
 */
public void addPieceToDiscardPile(GamePiece gp);
public void removePieceFromBoard(GamePiece gp);

/**
 * Move the piece to the discard pile
 * @param gp the piece to discard
 */
public void movePieceToDiscardPile(GamePiece gp);
/**
 * Moves the piece to the given pile. The pile flags above are the natural values for location.
 */
public void movePieceTo(GamePiece gp, int location);

/**
 * imports a game piece into the game
 * @param aPieceType type of piece to import
 * @param aImageName name of the image for the piece
 * @return the imported piece.  Will not validate it.
 */
public GamePiece importPieceOnBoard(BoardLocation bl, String aPieceType, String aImageName) throws LoadFailedException;

/**
 * Same as the overload taking a BoardLocation, but with no location given.
 */
public GamePiece importPieceOnBoard(String aPieceType, String aImageName) throws LoadFailedException;

/**
 * Imports a piece off the board. Nothing is returned, unlike the on-board imports.
 */
public void importPieceOffBoard(String aPieceType, String aImageName) throws LoadFailedException;

///////
// Other methods
/////////////////////////////////////////////////////////////////////////////
/**
 * adds a quick entry into the log for the current game
 * @param aEntry Contents of the log entry
 * @param aAppend if true, put entry at end of log; if false, at front
 */
public void addLogEntry(String aEntry, boolean aAppend);

/**
 * removes the entry with text of aEntry from the log
 * @param aEntry Text to match and remove from the log
 */
public void deleteLogEntry(String aEntry);

/**
 * changes aOldText to aNewText in the log
 * @param aOldText Text to search for
 * @param aNewText Text to replace
 */
public void changeLogEntry(String aOldText, String aNewText);

/**
 * changes the index text for aEntryText entry if found
 * @param entry Text to search for
 * @param aEntryText Text to change the index text to
 */
public void changeLogEntry(String entry, boolean aEntryText);

/**
 * returns the absolute home directory for this application
 * @return String that is the absolute home directory
 */
public String getHomeDir();

/**
 * loads a plugin from an absolute pathname
 * @param aPluginClass class name of the plugin
 * @param aJarPath path of the jar containing the plugin
 */
public void plugin(String aPluginClass, String aJarPath);

/**
 * Attaches the received GUBPlugin to the game
 */
public void plugin(GUBPlugin plugin);

/**
 * detaches the received GUBPlugin from the game
 */
public void unplug(GUBPlugin plugin);

/**
 * cleans up all references of this controller to other objects
 */
public void cleanUp();

//Set up
/////////////////////////////////////////////////////////////////////////////
public void setGameUI(GameUI aGUI);

//Utility methods.
/////////////////////////////////////////////////////////////////////////////

/////////////////////////////////////////////////////////////////////////////
/**
 * Removes all the pieces from the different piles.
 */
public void removeAllPieces();

/**
 * removes all pieces of the board and does a resync if aSync is true
 * @param aSync if true, do a syncEverything
 */
public void removeAllPieces(boolean aSync);



/**
 * quits the game
 **/
public void quitGame();
/////////////////////////////////////////////////////////////////////////////

/**
 * sets the Properties object that all subcomponents should use
 * @param aProperties Properties object to apply
 */
public void setProperties(Properties aProperties);

/**
 * gets the properties object in use
 * @return Properties object for us to use
 */
public Properties getProperties();

/**
 * request the version info from all server
 */
public void requestVersionInfo();


/**
 * Takes a message of any type. How it is interpreted is up to the implementation.
 */
public void processMessage(Object aMessage);

//Recording support 
/////////////////////////////////////////////////////////////////////////////
public void startRecording (boolean append);
public void resetRecording ();
public void stopRecording();
public void saveRecording(String filename) throws SaveFailedException;
public void loadRecording(String filename) throws LoadFailedException;
/**
 * Loads recordings stored in an older format, apart from loadRecording.
 */
public void loadOldRecording(String filename) throws LoadFailedException;
/**
 * Plays one record forward. playbackAll and playbackUntilMark run several records.
 */
public void step ();
public void playbackAll ();
public void playbackUntilMark (String name);
/**
 * Names the current point so playbackUntilMark can stop there.
 */
public void mark (String name);
public void setPlayingBack(boolean playingBack);
public boolean isPlayingBack();
public boolean isRecording();
/**
 * Record count and playback position together give playback progress.
 */
public int numOfRecords();
public int currentPlaybackPosition();
/**
 * True when recorded data differs from what was last saved.
 */
public boolean recordNeedsSaving();
/////////////////////////////////////////////////////////////////////////////

}//end interface GameController
