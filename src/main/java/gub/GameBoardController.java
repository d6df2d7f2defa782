package gub;

import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.alarm.AlarmController;
import gub.board.eventlog.EventLog;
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
import gub.gp.GamePieceAttributes;
import gub.gp.ImageHolder;
import gub.gp.filter.Filter;
import gub.net.GUBNetMessage;
import gub.plugins.GUBPlugin;
import gub.plugins.game.GamePlugin;
import gub.record.Recorder;
import gub.team.Team;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.util.OrderedHash;

/**
 * This class is in charge of controlling one game board.
 */
public class GameBoardController implements GameController, PieceListener, PluginListener, ChatPanel.ObjectListener, GUBProperties, GenericMessageListener, PropertyChangeListener {

    /**
     * Message type for events sent between clients; processNetMessage ignores any other type.
     */
    private static final String FIRE_EVENT = "FIRE_EVENT";

    private static final String NAME = "GUB: The Generic Universal Boardgame";

    public static final String VERSION = "4.0.35";

    public static String getClientVersion() {
        return VERSION;
    }

    private Vector vecPieceListeners = new Vector();

    private Vector vecBoardListeners = new Vector();

    private Vector vecGamePluginListeners = new Vector();

    private Vector vecPluginListeners = new Vector();

    private Vector vecGenericListeners = new Vector();
    
    private Vector vecLogEntryListeners = new Vector();

    private EventLogPanel personalLog;

    private NotesPanel personalNotes;
    
    private GameBoard board;

    private GamePlugin plugin;

    private AlarmController ac;

    private GameUI gui;
    
    private Recorder rec;
    
    private boolean isPlayingBack;
        
    private int  lastSave;
    
    private String strHomeDir = "";

    private String strCurrentGameFile;

    private String strCurrentGameImageFile;

    private String strCurrentGameSVGFile;

    OrderedHash hashPieces = new OrderedHash();

    OrderedHash hashDiscardedPieces = new OrderedHash();
    
    OrderedHash hashOffBoardPieces = new OrderedHash();
    
    HashSet eventsNoNetwork = new HashSet();

    Properties props;

    ImageHolder images = new ImageHolder(GamePiece.getStaticImageHolder(), GUB.loadFilesAsResource());

    /**
     * Default constructor.
     */
    public GameBoardController() {
        this(null, null, null);
    }

    /**
     * Create a GameBoardController object.
     * 
     * @param listener
     *            The GenericMessageListener that will receive GUB messages.
     * @param properties
     *            The configuration object for this controller.
     * @param plugin
     *            The plugin currently running.
     */
    public GameBoardController(GenericMessageListener listener, Properties properties,
            GamePlugin plugin) {
        this.plugin = plugin;
        
        /** Set the properties */
        setProperties(properties);
        /* Events that are never sent over the network */

        eventsNoNetwork.add("MsgPcClicked");
        // Selection changes are per user, so these event types are never passed to the network.
        eventsNoNetwork.add("MsgBoardAddPiecSelect");
        eventsNoNetwork.add("MsgBoardRemovePiecSelect");
        eventsNoNetwork.add("MsgBoardSetPiecSelection");
        eventsNoNetwork.add("MsgBoardClearPiecSelection");
        eventsNoNetwork.add("MsgBoardAuxilaryPieceSelect");
        // The controller listens to its own piece events so that a PIECE_REMOVE also removes the
        // piece.
        addPieceListener(this);

        // Add a generic message listener to receive textual messages.
        vecGenericListeners = new Vector();
        addGenericMessageListener(listener);

        File currentDir = new File(".");
        // getAbsolutePath keeps the trailing dot; launching from /opt/gub gives "/opt/gub/.".
        strHomeDir = currentDir.getAbsolutePath();

        /** create the game board */
        board = createGameBoard();

        /** Create the Event Log Panel */
        personalLog = createPersonalLog();

        /** Create the Notes Panel */
        personalNotes = createPersonalNotes();
    }

    /**
     * Register the controller as an object listener of the game panel once the
     * gamepanel has initialised the network connection.
     */
    public void initNetListener(GamePanel gamePanel) {
        gamePanel.addObjectListener(this);
    }

    /**
     * Return the directory that guboard was launched in.
     */
    public String getHomeDir() {
        return strHomeDir;
    }

    /**
     * Set the properties that GUB should use.
     * 
     * @param properties
     *            The properties.
     */
    public void setProperties(Properties properties) {
        // The properties are handed to Util as well as kept in this controller.
        Util.setProperties(properties);
        this.props = properties;
    }

    public Properties getProperties() {
        return this.props;
    }
    
    public ImageHolder getImageHolder() {
        return images;
    }
    
    /**
     * Start recording, saving the current state first.
     * 
     * @param clearPrevious If true then an existing recording is reset.
     */
    public void startRecording(boolean clearPrevious) {
        // The first call creates the recorder. Later calls reuse it unless clearPrevious is set,
        // in which case the old recorder is replaced.
        if( rec == null ) {
            rec = new Recorder(this);
            lastSave = 0;
        } else if( clearPrevious ) {
            resetRecording();
        }
        // The current state is saved before recording is switched on, so a recording starts from a
        // snapshot.
        rec.saveState();
        rec.setRecording(true);
    }
    
    /**
     * Clears the recording buffer.
     */
    public void resetRecording() {
        if( rec != null ) {
            // The old recorder is disconnected before it is replaced and lastSave is reset, so
            // recordNeedsSaving starts from zero.
            rec.disconnect();
            rec = new Recorder(this);
            lastSave = 0;
        }
    }
    
    /**
     * Stop recording.
     */
    public void stopRecording() {
        if( rec != null ) {
            rec.setRecording(false);
        }
    }

    /**
     * Save the recording to the selected file.
     * 
     * @param file The filename to save as.
     * 
     * @throws SaveFailedException
     *             Thrown if saving to file failed.
     */
    public void saveRecording(String file) throws SaveFailedException {
        rec.save(file);
        // lastSave holds the record count at the last save or load.
        lastSave = rec.numOfRecords();
    }

    /**
     * Load a recorder file.
     * 
     * @param file The filename to load from.
     * @throws LoadFailedException
     */
    public void loadRecording(String file) throws LoadFailedException {
        if( rec == null ) {
            rec = new Recorder(this);
        }
        // Recording is switched off before loading, so the loaded records are not appended to as
        // they are replayed.
        rec.setRecording(false);
        rec.load(file);
        lastSave = rec.numOfRecords();
    }

    /**
     * Load up an old recorder file.
     * 
     * @param file The filename for the old recording.
     * @throws LoadFailedException
     */
    public void loadOldRecording(String file) throws LoadFailedException {
        if( rec == null ) {
            rec = new Recorder(this);
        }
        rec.setRecording(false);
        rec.loadOld(file);
        lastSave = rec.numOfRecords();
    }
    
    /**
     * Playback recording until the end.
     */
    public void playbackAll() {
        if( rec != null ) {
            rec.playback();
        }
    }
    
    /**
     * Playback until the next mark.
     */
    public void playbackUntilMark(String mark) {
        if( rec != null ) {
            rec.playback(mark);
        }
    }

    /**
     * Playback one step of the recording.
     */
    public void step() {
        if( rec != null ) {
            rec.step();
        }
    }
    
    /**
     * Mark the recording at the current location.
     * 
     * @param mark The name of the marker at the current location.
     */
    public void mark(String mark) {
        if( rec != null ) {
            rec.addMark(mark);
        }
    }
    
    /**
     * Return whether we are playing back recordings.
     * @return true if we are playing back(running) the recording and false otherwise.
     */
    public boolean isPlayingBack() {
        return isPlayingBack;
    }
    
    /**
     * Set the playback state.
     * 
     * @param playingBack True if we are playing back and false otherwise.
     */
    public void setPlayingBack(boolean playingBack) {
        this.isPlayingBack = playingBack;
    }
    
    /**
     * Is the recorder currently recording game events.
     * 
     * @return true if recording and false otherwise.
     */
    public boolean isRecording() {
        if( rec == null ) {
            return false;
        }
        return rec.isRecording();
    }
    
    /**
     * Return the number of records in the buffer.
     * @return The number of records, or 0 without a recorder.
     */
    public int numOfRecords() {
        if( rec == null ) {
            return 0;
        }
        return rec.numOfRecords();
    }
    
    /**
     * Return the current stage of the playback of the recording
     * @return The current playback position, or 0 without a recorder.
     */
    public int currentPlaybackPosition() {
        if( rec == null ) {
            return 0;
        }
        return rec.currentPosition();
    }
    
    /**
     * Check if we need to save the records. This function checks if the number of
     * records has changed.
     *  
     * @return True if new recordings need to be saved. False nothing has changed.
     */
    public boolean recordNeedsSaving() {
        if( rec == null ) {
            return false;
        }
        // Any change in record count since the last save counts as unsaved. For example, 10
        // records saved and 3 events added gives 13 against 10, so this returns true.
        if( lastSave != rec.numOfRecords() ) {
            return true;
        }
        return false;
    }
    
    /*************************************************************************
     * 
     * Controller Event Dispatch
     * 
     *************************************************************************/

    /**
     * Sending objects is not handled by this controller.
     * 
     * @param obj
     *            The object to send.
     */
    public void sendObject(Object obj) {
    }

    /**
     * Receive a message from a remote source to be processed locally.
     * 
     * @param obj
     *            The message to process.
     */
    public void recieveObject(Object obj) {
        // Network messages arrive on a connection thread and are handed to the Swing event thread,
        // so all board and piece state is changed on one thread.
        if( obj != null && obj instanceof GUBNetMessage ) {
            SwingUtilities.invokeLater(new ProcessNetMessage((GUBNetMessage)obj));
            return;
        }
    }

    /**
     * Take a generic net message and process in the Event Dispatch thread.
     */
    class ProcessNetMessage implements Runnable {

        GUBNetMessage msg;

        public ProcessNetMessage(GUBNetMessage msg) {
            this.msg = msg;
        }

        public void run() {
            processNetMessage(msg);
        }
    }

    /**
     * Queue a GUB event for processing in the event dispatch thread for the
     * current UI Type.
     * 
     * @see gub.event.BaseGUBEvent
     */
    public void processEvent(final BaseGUBEvent event) {
        if (event == null) {
            return;
        }
        // Listeners run later on the event thread, not before this method returns. A null event is
        // dropped.
        SwingUtilities.invokeLater( new ProcessEvent(event) );
        return;
    }
    
    /**
     * Runnable that dispatches an event in the event dispatch thread.
     * 
     */
    class ProcessEvent implements Runnable {
        
        BaseGUBEvent msg;
        
        public ProcessEvent(BaseGUBEvent msg) {
            this.msg = msg;
        }
        
        public void run() {
            processMessage(msg);
        }
    }

    /**
     * Process an event internally for a GUBEvent.
     * 
     * @param msgObj
     *            The event to process.
     */
    public void processMessage(Object msgObj) {
        // Each branch first applies the received change to local state and then tells local
        // listeners with fireNet set to false. A received event is therefore never sent back over
        // the network, where it would bounce between clients.
        if (msgObj != null) {
            if (msgObj instanceof PieceEvent) {
                syncPiece((PieceEvent)msgObj);
                firePieceEvent((PieceEvent)msgObj, false);
            } else if (msgObj instanceof BoardEvent) {
                syncBoard((BoardEvent)msgObj);
                fireBoardEvent((BoardEvent)msgObj, false);
            } else if (msgObj instanceof LogEntryEvent) {
                syncLog((LogEntryEvent)msgObj);
                fireLogEntryEvent((LogEntryEvent)msgObj, false);
            } else if (msgObj instanceof PluginEvent) {
                pluginEvent((PluginEvent)msgObj);
                firePluginEvent((PluginEvent)msgObj, false);
            } else if (msgObj instanceof GamePluginEvent) {
                gamePluginEvent((GamePluginEvent)msgObj);
                fireGamePluginEvent((GamePluginEvent)msgObj, false);
            } else if (msgObj instanceof GenericMessageEvent) {
                genericMessageEvent((GenericMessageEvent)msgObj);
                fireGenericMessage((GenericMessageEvent)msgObj, false);
            }
        }
    }

    /**
     * Process a common network message processed via the TCP/IP Connection.
     * 
     * @see gub.event.BaseGUBEvent
     */
    public void processNetMessage(GUBNetMessage msg) {
        // Messages of any other type are ignored.
        if (FIRE_EVENT.equals(msg.getType())) {
            Object msgObj = msg.getObject();
            processMessage(msgObj);
            msgObj = null;
        }
    }

    /**
     * Interface for PieceListener. pieceEvent() is called for every recognized
     * PieceEvent.
     */
    public void pieceEvent(PieceEvent pe) {
        console("PieceEvent: " + pe.getType() + ": " + pe.getId());
        // This controller registered itself as a piece listener in the constructor. A PIECE_REMOVE
        // deletes the piece with its stack and drops the filtered listeners that were bound to its
        // id.
        if (PieceEvent.PIECE_REMOVE.equals(pe.getType())) {
            removePieceFromBoard(getGamePiece(pe.getId()));
            removeFilteredPieceListener(pe.getId());
        }
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
    }
    
    /**
     * Process an GamePluginEvent internally.
     * 
     * @param pe
     *            The GamePluginEvent to process.
     * @see GamePluginEvent
     * @see GamePluginListener
     */
    public void gamePluginEvent(GamePluginEvent pe) {
        // A version request is answered with a broadcast MsgPluginVersion. Other plugin events are
        // passed to the game plugin when one is set.
        if (pe.getType().equals("MsgPluginRequestVersion")) {
            fireGamePluginEvent(new GamePluginEvent(this.getGamePlugin(), "MsgPluginVersion",
                    getGamePlugin().getVersion(), GUB.getGUB().getUserName()));
            return;
        } else if (getGamePlugin() != null) {
            getGamePlugin().pluginEvent(pe);
        }
    }

    /**
     * Process an PluginEvent internally.
     * 
     * @param pe
     *            The PluginEvent to process.
     * @see PluginEvent
     * @see PluginListener
     */
    public void pluginEvent(PluginEvent pe) {
        if (pe.getType().equals("MsgPluginRequestPlugin")) {
            // The old value carries the tab name and the new value carries the plugin class name.
            this.plugin((String) pe.getOldValue(), (String) pe.getNewValue());
            return;
        }
    }

    /**
     * Process an GUBEvent internally.
     * 
     * @param ge
     *            The GenericMessageEvent to process.
     * @see GenericMessageEvent
     * @see GenericMessageListener
     */
    public void genericMessageEvent(GenericMessageEvent ge) {
        // The reply carries the client version and user name and is broadcast back.
        if (ge.getType().equals("MsgNetRequestClientVersion")) {
            this.fireGenericMessage(new GenericMessageEvent(null, "MsgNetClientVersion",
                    this.getVersion(), GUB.getGUB().getUserName()));
            return;
        }
    }

    public void fireLogEntryEvent(LogEntryEvent le) {
        fireLogEntryEvent(le, true);
    }
    
    public void fireLogEntryEvent(LogEntryEvent le, boolean fireNet) {
        if (vecLogEntryListeners != null) {
            // Listeners are called in the order they were registered, and only then is the event
            // sent to the network.
            for (int i = 0; i < vecLogEntryListeners.size(); i++) {
                ((LogEntryListener) vecLogEntryListeners.elementAt(i)).logEntryEvent(le);
            }
        }
        if (fireNet) {
            fireNetEvent(le);
        }
    }

    /*
     * Machinery to update all piece listeners when an piece change occurs.
     */
    public void firePieceEvent(PieceEvent pe) {
        firePieceEvent(pe, true);
    }

    public void firePieceEvent(PieceEvent pe, boolean fireNet) {
        if (vecPieceListeners != null) {
            for (int i = 0; i < vecPieceListeners.size(); i++) {
                ((FilteredPieceListener) vecPieceListeners.elementAt(i)).firePieceEvent(pe);
            }
        }
        if (fireNet) {
            fireNetEvent(pe);
        }
    }

    public void fireBoardEvent(BoardEvent pe, boolean fireNet) {
        if (vecBoardListeners != null) {
            for (int i = 0; i < vecBoardListeners.size(); i++) {
                ((BoardListener) vecBoardListeners.elementAt(i)).boardEvent(pe);
            }
        }
        if (fireNet) {
            fireNetEvent(pe);
        }
    }

    public void fireBoardEvent(BoardEvent pe) {
        fireBoardEvent(pe, true);
    }

    public void fireGenericMessage(GenericMessageEvent pe) {
        fireGenericMessage(pe, true);
    }

    public void fireGenericMessage(GenericMessageEvent pe, boolean fireNet) {
        for (int i = 0; i < vecGenericListeners.size(); i++) {
            ((GenericMessageListener) vecGenericListeners.elementAt(i)).genericMessageEvent(pe);
        }
        // With no listeners registered, the message still goes to the debug output.
        if (vecGenericListeners.size() == 0) {
            Util.debug("GUB: " + pe.getMessage());
        }
        if (fireNet) {
            fireNetEvent(pe);
        }
    }

    private void fireGenericMessage(String msgType, String msg) {
        fireGenericMessage(new GenericMessageEvent(this, msgType, msg));
    }

    private void fireGenericMessage(String msg) {
        fireGenericMessage(new GenericMessageEvent(this, "MsgGeneric", msg));
    }

    public void firePluginEvent(PluginEvent pe) {
        firePluginEvent(pe, true);
    }

    public void firePluginEvent(PluginEvent pe, boolean fireNet) {
        if (vecPluginListeners != null) {
            for (int i = 0; i < vecPluginListeners.size(); i++) {
                ((PluginListener) vecPluginListeners.elementAt(i)).pluginEvent(pe);
            }
        }
        if (fireNet) {
            fireNetEvent(pe);
        }
    }

    public void fireGamePluginEvent(GamePluginEvent pe) {
        fireGamePluginEvent(pe, true);
    }

    public void fireGamePluginEvent(GamePluginEvent pe, boolean fireNet) {
        if (vecGamePluginListeners != null) {
            for (int i = 0; i < vecGamePluginListeners.size(); i++) {
                ((GamePluginListener) vecGamePluginListeners.elementAt(i)).pluginEvent(pe);
            }
        }
        if (fireNet) {
            fireNetEvent(pe);
        }
    }

    public void fireNetEvent(BaseGUBEvent pe) {
        // Selection events listed in eventsNoNetwork stay local. The check on null covers a
        // controller that has been cleaned up, where the set is null.
        if( eventsNoNetwork != null && eventsNoNetwork.contains( pe.getType() ) ) {
            return;
        }
        Util.debug("Fire Net: Type = " + pe.getType());
        if( pe instanceof PieceEvent ) {
            Util.debug("Fire Net: Update attribute :" + ((PieceEvent)pe).getAttribute() );
        }
        // Every outgoing event goes through the plugin under FIRE_EVENT, the only message type
        // processNetMessage acts on.
        plugin.sendMessageObject(FIRE_EVENT, pe);
    }

    private void message(String s) {
        fireGenericMessage(new GenericMessageEvent(this, "MsgGeneric", s));
    }

    public void addPieceListener(String id, PieceListener li) {
        if (li == null) {
            return;
        }
        vecPieceListeners.addElement(new FilteredPieceListener(id, li));
    }

    public void addPieceListener(PieceListener li) {
        if (li == null || vecPieceListeners == null) {
            return;
        }
        vecPieceListeners.addElement(new FilteredPieceListener(li));
    }

    public void removePieceListener(PieceListener li) {
        if (vecPieceListeners == null) {
            return;
        }
        // A new wrapper is passed in, and Vector.removeElement calls equals on it against each
        // element. FilteredPieceListener.equals compares only the wrapped listener, so the first
        // wrapper for li is removed whatever its id.
        vecPieceListeners.removeElement(new FilteredPieceListener(li));
    }

    protected void removeFilteredPieceListener(String id) {
        FilteredPieceListener fl = null;
        
        if( id == null || vecPieceListeners == null ) {
            return;
        }
        for( int i = 0; i < vecPieceListeners.size(); i++ ) {
            fl = (FilteredPieceListener)vecPieceListeners.elementAt(i);
            if( id.equals(fl.getId()) ) {
                // Stepping back after a removal keeps the next element from being skipped, because
                // the later elements shift down by one.
                vecPieceListeners.removeElementAt(i);
                i--;
            }
        }
    }
    
    public void addBoardListener(BoardListener li) {
        if (li == null || vecBoardListeners == null) {
            return;
        }
        vecBoardListeners.addElement(li);
    }

    public void removeBoardListener(BoardListener li) {
        if (vecBoardListeners != null) {
            vecBoardListeners.removeElement(li);
        }
    }

    public void addGenericMessageListener(GenericMessageListener li) {
        if (li == null || vecGenericListeners == null) {
            return;
        }
        vecGenericListeners.addElement(li);
    }

    public void removeGenericMessageListener(GenericMessageListener li) {
        if (vecGenericListeners != null) {
            vecGenericListeners.removeElement(li);
        }
    }

    public void addPluginListener(PluginListener li) {
        if (li == null || vecPluginListeners == null) {
            return;
        }
        vecPluginListeners.addElement(li);
    }

    public void removePluginListener(PluginListener li) {
        if (vecPluginListeners == null) {
            return;
        }
        vecPluginListeners.removeElement(li);
    }

    public void addGamePluginListener(GamePluginListener li) {
        if (li == null || vecGamePluginListeners == null) {
            return;
        }
        vecGamePluginListeners.addElement(li);
    }

    public void removeGamePluginListener(GamePluginListener li) {
        if (vecGamePluginListeners == null) {
            return;
        }
        vecGamePluginListeners.removeElement(li);
    }

    public void addLogEntryListener(LogEntryListener ll) {
        if ( ll == null || vecLogEntryListeners == null ) {
            return;
        }
        vecLogEntryListeners.addElement(ll);
    }

    public void removeLogEntryListener(LogEntryListener ll) {
        if( vecLogEntryListeners == null ) {
            return;
        }
        vecLogEntryListeners.removeElement(ll);
    }
    
    public void requestVersionInfo() {
        // Both version requests are broadcast; the other clients answer through gamePluginEvent
        // and genericMessageEvent.
        this
                .fireGamePluginEvent(new GamePluginEvent(this.getGamePlugin(), "MsgPluginRequestVersion",
                        GUB.getGUB().getUserName(), null));
        this.fireGenericMessage(new GenericMessageEvent(null, "MsgNetRequestClientVersion", GUB.getGUB()
                .getUserName()));
    }
    
    // Game Specific Operations
    
    public AlarmController createAlarmController() {
        return new AlarmController(this);
    }
    
    public AlarmController getAlarmController() {
        // The alarm controller is created on first use.
        if (ac == null) {
            ac = createAlarmController();
        }
        return ac;
    }
    
    public GameBoard createGameBoard() {
        return new GameBoard(this);
    }

    public GameBoard getGameBoard() {
        return board;
    }

    public EventLogPanel createPersonalLog() {
        return new EventLogPanel(this);
    }
    
    public EventLogPanel getPersonalLog() {
        return personalLog;
    }

    public NotesPanel createPersonalNotes() {
        return new NotesPanel();
    }
    
    public NotesPanel getPersonalNotes() {
        return personalNotes;
    }
    
    public GameFrame getGameFrame() {
        if (getGameBoard() == null) {
            return null;
        }
        return getGameBoard().getGameFrame();
    }

    public JFrame getGameBoardFrame() {
        if (getGameBoard() == null) {
            return null;
        }
        return getGameBoard().getGameBoardFrame();
    }
    
    public GamePanel getGamePanel() {
        if (getGameFrame() == null) {
            return null;
        }
        return getGameFrame().getGamePanel();
    }

    /**
     * Get the Board ID for this board.
     */
    public String getBoardId() {
        return board.getBoardId();
    }

    /**
     * Getter for the game plugin.
     */
    public GamePlugin getGamePlugin() {
        return plugin;
    }

    /**
     * Setter for the game plugin.
     */
    public void setGamePlugin(GamePlugin plugin) {
        this.plugin = plugin;
    }

    public GamePiece[] getGamePieceTypes() {
        return plugin.getGamePieceTypes();
    }
    
    public GamePlugin.GamePieceDefinition[] getGamePieceDefs() {
        return plugin.getGamePieceDefs();
    }

    public String getGameInfo() {
        return plugin.getGameInfo();
    }

    public void setGameBoardImage(String s) {
    }

    public String getName() {
        return NAME;
    }

    public String getVersion() {
        return VERSION;
    }

    public String getAboutText() {
        return "GUB has no 'about' text yet...";
    }

    /**
     * Add an generic entry to the log.
     * 
     * @param event String text for the event information to store.
     * @param publicEntry boolean value that if false creates a private entry only for the current user.
     */
    public void addLogEntry(String event, boolean publicEntry) {
        // Local listeners are notified but nothing is sent over the network.
        addLogEntry(event, publicEntry, false, true);
    }
    
    /**
     * Add an generic entry to the log.
     * 
     * @param event String text for the event information to store.
     * @param publicEntry boolean value that if false creates a private entry only for the current user.
     * @param fireNetEvent Should network event be sent to update other nodes in a network game.
     */
    public void addLogEntry(String event, boolean publicEntry, boolean fireNetEvent, boolean notify) {
        EventLog.Entry entry = null;
        
        entry = getPersonalLog().addEntry(event, publicEntry);
        if( notify ) {
            fireLogEntryEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_ADD, null, entry), fireNetEvent);
        }
    }
    
    /**
     * Add a entry to the event log.
     * 
     * @param entry The log entry to add.
     */
    public void addLogEntry(EventLog.Entry entry, boolean fireNetEvent, boolean notify) {
        getPersonalLog().addEntry(entry);
        if( notify ) {
            fireLogEntryEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_ADD, null, entry), fireNetEvent);
        }
    }

    /**
     * Delete an entry from the personal event log.
     */
    public void deleteLogEntry(String id) {
        deleteLogEntry(id, false, true);
    }
    
    public void deleteLogEntry(String id, boolean fireNetEvent, boolean notify) {
        // The entry is fetched before deletion so that the remove event can carry it.
        EventLog.Entry entry = getEventLog().getEntry(id);
        getPersonalLog().deleteEntry(id);
        if( notify ) {
            fireLogEntryEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_REMOVE, null, entry), fireNetEvent);
        }
    }

    /**
     * Change the text of an entry in the personal log.
     */
    public void changeLogEntry(String id, String event) {
        changeLogEntry(id, event, false, true);
    }

    /**
     * Change the text of an entry in the personal log.
     */
    public void changeLogEntry(String id, String event, boolean fireNetEvent, boolean notify) {
        EventLog.Entry entry = getEventLog().getEntry(id);
        
        // An unknown id returns without changing anything or firing an event.
        if( entry == null ) {
            return;
        }
        getPersonalLog().changeEntry(id, event);
        if( notify ) {
            fireLogEntryEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_UPDATE, null, entry), fireNetEvent);
        }
    }
    
    /**
     * Change the status of one entry in the log. Either a public entry to private or private to public.
     */
    public void changeLogEntry(String id, boolean publicEntry) {
        changeLogEntry(id, publicEntry, false, true);
    }
    
    /**
     * Change the status of one entry in the log. Either a public entry to private or private to public.
     */
    public void changeLogEntry(String id, boolean publicEntry, boolean fireNetEvent, boolean notify) {
        EventLog.Entry entry = getEventLog().getEntry(id);
        
        if( entry == null ) {
            return;
        }
        getPersonalLog().changeEntry(id, publicEntry);
        if( notify ) {
            fireLogEntryEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_UPDATE, null, entry), fireNetEvent);
        }
    }
    
    public EventLog.Entry getLogEntry(String id) {
        return getGamePanel().getEventLog().getEntry(id);
    }

    public EventLog getEventLog() {
        return getGamePanel().getEventLog();
    }
    
    public GamePiece getGamePiece(String id) {
        GamePiece gp = null;
        
        // Lookup order is on board, off board, then discarded, so a piece found in more than one
        // hash resolves to the first.
        gp = (GamePiece)hashPieces.get(id);
        if( gp != null ) {
            return gp;
        }
        gp = (GamePiece)hashOffBoardPieces.get(id);
        if( gp != null ) {
            return gp;
        }
        return (GamePiece)hashDiscardedPieces.get(id);
    }
    
    public boolean isOnBoard(String id) {
        return hashPieces.containsKey(id);
    }
    
    public boolean isOffBoard(String id) {
        return hashOffBoardPieces.containsKey(id);
    }
    
    public boolean isDiscarded(String id) {
        return hashDiscardedPieces.containsKey(id);
    }
    
    /**
     * Return the pile of the piece: 2 on board, 4 off board, 1 discarded or 0 if unknown.
     */
    public int getPiecePile(String id) {
        // The pile values 2, 4 and 1 double as bit masks in the find and group methods. For
        // example, a type of 7 searches all three piles.
        if( isOnBoard(id) ) {
            return 2;
        } else if( isOffBoard(id) ) {
            return 4;
        } else if( isDiscarded(id) ) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Synchronize with all GUB listeners.
     * 
     */
    public synchronized void syncEverything() {
        // The local user's pieces are captured per pile (2 on board, 4 off board, 1 discarded)
        // before everything is cleared. Pieces owned by others are dropped here and come back only
        // through the other clients' own resync.
        Vector myPieces = findGamePiecesByOwner(GUB.getGUB().getUserName(), 2);
        Vector myOffBoardPieces = findGamePiecesByOwner(GUB.getGUB().getUserName(), 4);
        Vector myDiscardedPieces = findGamePiecesByOwner(GUB.getGUB().getUserName(), 1);
        
        // Delete all pieces 
        removeAllPieces(/*notify*/false);
        
        // Add back all my on board pieces 
        for (int i=0; i < myPieces.size(); i++ ) {
            // Re-adding keeps each piece's id and sends no network event; only the final
            // MsgBoardPcResync goes out.
            addPieceToBoard( (GamePiece)myPieces.elementAt(i), false, false, /*offBoard*/false);
        }
        
        // Add back all my off board pieces
        for (int i=0; i < myOffBoardPieces.size(); i++ ) {
            addPieceToBoard( (GamePiece)myOffBoardPieces.elementAt(i), false, false, /*offBoard*/true);
        }
        
        // Add back all my discarded pieces
        for (int i=0; i < myDiscardedPieces.size(); i++ ) {
            addToDiscard( (GamePiece)myDiscardedPieces.elementAt(i) );
            // addToDiscard fires nothing itself, so the local listeners are told here, with
            // fireNet false.
            fireBoardEvent(
                    new BoardEvent(board, "MsgBoardPcRemoved", new Boolean(true), 
                           ((GamePiece)myDiscardedPieces.elementAt(i)).getAttributeObject()), false);
        }

        // Send a board update re-synchronizing the board.
        fireBoardEvent(new BoardEvent(board, "MsgBoardPcResync", null, null));
    }
    
    /**
     * Synchronize all the pieces.
     * 
     */
    public synchronized void syncAllPieces() {
        // Send a message synchronizing all on board pieces.
        Vector myPieces = findGamePiecesByOwner(GUB.getGUB().getUserName(), 2);
        for (int i=0; i < myPieces.size(); i++ ) {
            GamePiece gp = (GamePiece)myPieces.elementAt(i);
            // Receivers skip pieces they already hold, so this only fills in pieces they are
            // missing.
            fireBoardEvent(
                       new BoardEvent(board, "MsgBoardPcReAdded", new Integer(BoardEvent.ONBOARD_PIECE), gp.getAttributeObject()) );
        }
        // Send the board size when in player mode
        if(getGamePlugin().isInPlayerMode()) {
            getGameBoard().sendBoardSize();
        }
    }
    
    /**
     * Prompt the user for an attribute set and add the piece if the user wishes.
     * 
     * @param comp The calling component.
     * @param gp A reference to the game piece.
     * @param offBoard true to add off the board and false otherwise.
     */
    public void addPieceWithPrompt(Component comp, GamePiece gp, boolean offBoard) {
        // Prompt user for piece information
        while(true) {
            // A false result from prompt means the user gave up, and nothing is added. A failed
            // validation prompts again.
            if( !gp.prompt(comp, this) ) {
                return;
            }
            // Validate piece information 
            if( gp.validatePrompt(comp, this) ) {
                break;
            }
        }
        // Add the game piece.
        if( offBoard ) {
            addPieceOffBoard(gp);
        } else {
            addPieceToBoard(gp);
            // Only pieces placed on the board are brought to the front and selected.
            gp.moveToFront();
            getGameBoard().addSelectedGamePiece(gp);
        }
    }
    
    /**
     * Import a object description of a game piece and add it to the off board pile.
     * 
     * @param label The label for the new piece.
     * @param data A data string description of the piece.
     * @throws LoadFailedException
     */
    public void importPieceOffBoard(String label, String data) throws LoadFailedException {
        GamePieceAttributes attributes = (GamePieceAttributes)StreamUtil.streamStringToObject(data);
        if (attributes == null) {
            throw new LoadFailedException("Problem with reading String");
        }
        GamePiece gp = GamePlugin.createGamePiece(attributes);
        if (gp == null) {
            throw new LoadFailedException("Problem with create game piece");
        }
        // Frozen while board id and label are set, so these changes produce no piece events.
        gp.setIsFrozen(true);
        gp.setBoardId(getGameBoard().getBoardId());
        gp.setLabel(label);
        gp.setIsFrozen(false);
        
        // Add the game piece.
        boolean alreadyExists  = gamePieceExistsByAttribute("ID", gp.getID());
        addPieceOffBoard(gp, alreadyExists);
    }
    
    /**
     * This method moves a stack of pieces.
     */
    protected void moveStackPieceToOffBoard(GamePiece gp) {
        Vector ids = null;
        GamePiece g = null;
        
        if( gp == null ) {
            return;
        }

        // Remove the piece from the board
        removePieceFromBoardInternal(gp, /*fireNetEvent*/true, /*moveToDiscard*/false, /*notify*/true);
        
        // Add the piece to the off board area.
        addPieceOffBoard(gp, /*setid*/false);

        // Get all stack ids
        ids = gp.getStackPieceIds();
        for (int i = 0; i < ids.size(); i++) {
            g = getGamePiece((String)ids.elementAt(i));
            if( g != null ) {
                moveStackPieceToOffBoard(g);
            }
        }
    }
    
    /**
     * This method adds a piece off the board and sets a new unique id.
     */
    public void addPieceOffBoard(GamePiece gp) {
        addPieceOffBoard(gp, true);
    }

    /**
     * Add a new game piece or duplicate to the off board area. By use of the id
     * flag you can choose whether to set a new id for the game piece or not.
     * 
     * @param gp
     *            GamePiece to add to board.
     * @param setid
     *            Whether to set a new unique id for the game piece.
     */
    public void addPieceOffBoard(GamePiece gp, boolean setid) {
        if (gp == null) {
            return;
        }
        // Send out the net event if piece element is not frozen.
        addPieceToBoard(gp, setid, !gp.isFrozen(), true);
    }
    
    /**
     * Add a new game piece or duplicate to the board or the off board area. By use of the id
     * flag you can choose whether to set a new id for the game piece or not.
     * 
     * @param gp
     *            GamePiece to add to board.
     * @param setid
     *            Whether to set a new unique id for the game piece.
     * @param offBoard
     *            Whether to move the piece to off the board.
     */
    public void addPieceToBoard(GamePiece gp, boolean setid, boolean fireNetEvent, boolean offBoard) {
        addPieceToBoard(gp, setid, fireNetEvent, offBoard, true);
    }

    /**
     * Add a new game piece or duplicate to the board. By use of the id flag you
     * can choose whether to set a new id for the game piece or not.
     * 
     * @param gp
     *            GamePiece to add to board.
     * @param setid
     *            Whether to set a new unique id for the game piece.
     */
    public synchronized void addPieceToBoard(GamePiece gp, boolean setid, boolean fireNetEvent,
            boolean offBoard, boolean notify) {
        if (gp == null) {
            return;
        }
        try {
            if (gp != null) {
                gp.setBoardId(board.getBoardId());
            }
            // Set and assign the Piece ID.
            if( setid ) {
                assignPieceId(gp);
            }
            
            if( offBoard ) {
                board.addOffBoard(gp);
            } else {
                board.addPiece(gp);
            }
            
            // Add the game piece to the correct hash.
            if( offBoard ) {
                hashOffBoardPieces.put(gp.getID(), gp);
            } else {
                hashPieces.put(gp.getID(), gp);
            }
            if( notify ) {
                if (fireNetEvent) {
                    fireBoardEvent(new BoardEvent(board, "MsgBoardPcAdded", new Boolean(
                            offBoard), gp.getAttributeObject()));
                } else {
                    fireBoardEvent(new BoardEvent(board, "MsgBoardPcAdded", new Boolean(
                            offBoard), gp.getAttributeObject()), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * This method moves a stack of pieces.
     */
    protected void moveStackPieceToOnBoard(GamePiece gp) {
        Vector ids = null;
        GamePiece g = null;
        
        if( gp == null ) {
            return;
        }

        // Remove the piece from the board
        removePieceFromBoardInternal(gp, /*fireNetEvent*/true, /*moveToDiscard*/false, /*notify*/true);
        
        // Add the piece to the board.
        addPieceToBoard(gp, /*setid*/false);

        // Get all stack ids
        ids = gp.getStackPieceIds();
        for (int i = 0; i < ids.size(); i++) {
            g = getGamePiece((String)ids.elementAt(i));
            if( g != null ) {
                moveStackPieceToOnBoard(g);
            }
        }
    }

    /**
     * This method adds a piece to the board and sets a new unique id.
     */
    public void addPieceToBoard(GamePiece gp, boolean setid) {
        if (gp == null) {
            return;
        }
        // Send out the net event if piece element is not frozen.
        addPieceToBoard(gp, setid, !gp.isFrozen(),false);
    }

    /**
     * This method adds a piece to the board and assigns it a unique id.
     * 
     * @param gp
     *            Add the following piece definition to the board.
     * @param x
     *            The x-position of the piece on the board.
     * @param y
     *            The y-position of the piece on the board.
     */
    public void addPieceToBoard(GamePiece gp, int x, int y) {
        gp.setLocation(x, y);
        addPieceToBoard(gp, true);
    }

    /**
     * Add a piece to the board at the x, y co-ordinates specified in the
     * GamePiece with a newly generated unique id.
     * 
     * @param gp The game piece to add.
     */
    public void addPieceToBoard(GamePiece gp) {
        addPieceToBoard(gp, true);
    }

    /**
     * Import a object description of a game piece and add it to the board at
     * the correct position.
     * 
     * @param label A label for the new piece or null to generate one.
     * @param str A string description of the piece.
     * @return A reference to the new GamePiece
     * @throws LoadFailedException
     */
    public GamePiece importPieceOnBoard(String label, String str) throws LoadFailedException {
        return importPieceOnBoard(null, label, str);
    }

    /**
     * Import a object description of a game piece and add it to the board at a
     * particular location or at the location described in the GamePiece.
     * 
     * @param loc BoardLocation where to put the new piece or null to use the game piece
     * information.
     * @param label A label for the new piece or null to generate one.
     * @param str A string description of the piece.
     * @return A reference to the new GamePiece
     * @throws LoadFailedException
     */
    public GamePiece importPieceOnBoard(BoardLocation loc, String label, String str)
            throws LoadFailedException {
        GamePiece gp = null;
        int inc = 1;
        GamePieceAttributes g = (GamePieceAttributes) StreamUtil.streamStringToObject(str);
        if (g == null) {
            throw new LoadFailedException("Problem with reading String");
        }
        gp = GamePlugin.createGamePiece(g);
        if (gp == null) {
            throw new LoadFailedException("Problem with create game piece");
        }
        // Frozen while the label, board id and location are set, so those changes produce no piece
        // events.
        gp.setIsFrozen(true);
        gp.setBoardId(getGameBoard().getBoardId());
        // Auto increment the label associated with the piece.
        if( label != null ) {
            gp.setLabel(label);
        } else {
            label = gp.getLabel();
            // The label is made unique by appending the first free suffix. For example, if "Tank"
            // and "Tank-1" both exist, the new piece becomes "Tank-2".
            if (gamePieceExistsByAttribute("Label", gp.getLabel())) {
                inc = 1;
                while (gamePieceExistsByAttribute("Label", label + "-" + inc)) {
                    inc++;
                }
                gp.setLabel(label + "-" + inc);
            }
        }
        if( loc != null ) {
            gp.setBoardLocation(loc);
        }

        gp.setIsFrozen(false);
        // Add the game piece.
        boolean alreadyExists  = gamePieceExistsByAttribute("ID", gp.getID());
        addPieceToBoard(gp, alreadyExists);
        return gp;
    }

    /**
     * Add the piece to the discard pile and include a new unique id.
     * 
     * @param gp The game piece to add.
     */
    public synchronized void addPieceToDiscardPile(GamePiece gp) {
        // Uses a new id, and broadcasts only when the piece is not frozen.
        addPieceToDiscardPile(gp, true, !gp.isFrozen(), true);
    }

    /**
     * Add the piece to the discard pile.
     * 
     * @param gp
     *            The GamePiece to add to the discard deck.
     * @param setid
     *            Assign a new unique id to the game piece?
     * @param fireNetEvent
     *            Send out a network event for this change?
     * @param notify
     *            Send out an local event to update any listeners.
     */
    public synchronized void addPieceToDiscardPile(GamePiece gp, boolean setid, boolean fireNetEvent,
            boolean notify) {
        if (gp == null) {
            return;
        }
        addToDiscard(gp);
        if( notify ) {
            if (fireNetEvent) {
                // The Boolean true marks this removal as a move to the discard pile.
                fireBoardEvent(new BoardEvent(board, "MsgBoardPcRemoved", new Boolean(true),
                        gp.getAttributeObject()));
            } else {
                fireBoardEvent(new BoardEvent(board, "MsgBoardPcRemoved", new Boolean(true),
                        gp.getAttributeObject()), false);
            }
        }
    }

    /**
     * Generate a unique ID attribute for the game piece.
     * 
     * @param gp A reference to the game piece to assign the ID.
     */
    protected void assignPieceId(GamePiece gp) {
        String newId = null;
        int numOfAttempts = 0;
        
        newId = getNextID();
        while (getPiecePile(newId) != 0) {
            newId = getNextID();
            if (++numOfAttempts > 1000) {
                JOptionPane
                        .showConfirmDialog(
                                getGameBoard(),
                                "There is a real problem. 1000 attempts have been made without success.",
                                "Problem Adding Piece", JOptionPane.OK_OPTION);
                break;
            }
        }
        gp.setID(newId);
    }

    /**
     * Put the piece into the discard pile.
     * 
     * @param gp The game piece to discard.
     */
    protected void addToDiscard(GamePiece gp) {
        // Only the discard pile is updated, and no event is fired. Callers must clear the other
        // piles and notify listeners themselves.
        hashDiscardedPieces.put(gp.getID(), gp);
        board.addToDiscard(gp);
    }

    /**
     * This method removes a piece and all the pieces stacked on it from the
     * board.
     */
    public void removePieceFromBoard(GamePiece gp) {
        removePieceFromBoard(gp, true);
    }

    /**
     * Move a piece to one of the three piles (on board, off board or discarded).
     * 
     * @param gp
     *            GamePiece to move.
     * @param type
     *            The type to move the piece to: 2 on board, 4 off board or 1 discarded.
     */
    public void movePieceTo(GamePiece gp, int type) {
        if( gp == null ) {
            return;
        }
        if( type != 2 && 
            type != 4 && 
            type != 1 ) {
            throw new IllegalArgumentException("The type has a invalid value");
        }
        
        // If the piece is in no pile this is 0, which never equals a valid target, so the move
        // goes ahead.
        int currentType = getPiecePile(gp.getID());
        if( currentType == type ) {
            System.out.println("Piece <" + gp.getLabel() + "> is already therre");
            return;
        }
        
        // Only the top piece is frozen here. Its re-add is therefore not broadcast, while the
        // stacked pieces are not frozen and their re-adds are.
        gp.setIsFrozen(true);
        if( type == 1 ) {
            movePieceToDiscardPile(gp);
        } else if( type == 4 ) {
            moveStackPieceToOffBoard(gp);
        } else if( type == 2 ) {
            moveStackPieceToOnBoard(gp);
        }
        gp.setIsFrozen(false);
    }
    
    /**
     * This method moves all the pieces from within the stack to the discard pile.
     * 
     * @param gp The top game piece of the stack.
     */
    public void movePieceToDiscardPile(GamePiece gp) {
        removePieceFromBoard(gp, true, true);
    }
    
    /**
     * This method removes a piece from the board without moving it to the
     * discard pile.
     * 
     */
    public void removePieceFromBoard(GamePiece gp, boolean notify) {
        removePieceFromBoard(gp, notify, false);
    }

    /**
     * This method removes one game piece from the board and is optionally
     * moved to the discard pile. The pieces stacked on it are removed in the
     * same way.
     * 
     * @param gp
     *            GamePiece to remove.
     * @param moveToDiscard
     *            Move to discard pile or delete piece otherwise.
     */
    public void removePieceFromBoard(GamePiece gp, boolean fireNetEvent, boolean moveToDiscard) {
        removePieceFromBoard(gp, fireNetEvent, moveToDiscard, true);
    }

    /**
     * This method removes one game piece from the board and is optionally
     * moved to the discard pile. The pieces stacked on it are removed in the
     * same way.
     * 
     * @param gp
     *            GamePiece to remove.
     * @param moveToDiscard
     *            Move to discard pile or delete piece otherwise.
     */
    public void removePieceFromBoard(GamePiece gp, boolean fireNetEvent, boolean moveToDiscard,
            boolean notify) {
        Vector ids = null;
        GamePiece g = null;
        
        if( gp == null ) {
            return;
        }

        // Remove one piece from the board
        removePieceFromBoardInternal(gp, fireNetEvent, moveToDiscard, notify);
                
        // Look for all the stack pieces attached.
        ids = gp.getStackPieceIds();
        // Every stacked piece is handled with the same flags, and its own stack is handled
        // recursively, so one call clears the whole stack beneath gp.
        for (int i = 0; i < ids.size(); i++) {
            g = getGamePiece((String)ids.elementAt(i));
            if( g != null ) {
                removePieceFromBoard(g, fireNetEvent, moveToDiscard, notify);
            }
        }
    }
    
    /**
     * Remove the piece optionally move it to the discard pile. This does not move
     * parents or child pieces.
     * 
     * @param gp The game piece to remove from the board.
     * @param fireNetEvent true to fire network event and false otherwise.
     * @param moveToDiscard true if the piece should move to discard pile and false otherwise.
     * @param notify true to send board event and false otherwise.
     */
    private synchronized void removePieceFromBoardInternal(GamePiece gp, boolean fireNetEvent, 
            boolean moveToDiscard, boolean notify) {
        
        if (gp == null) {
            return;
        }
        // Set frozen and prevent any updates during the board operation.
        boolean wasFrozen = gp.isFrozen();
        // The previous frozen state is kept so that a caller that had already frozen the piece
        // still has it frozen afterwards.
        gp.setIsFrozen(true);
        Util.debug("removePieceFromBoard: " + GamePiece.getFormatLine(gp, "iL"));

        // Remove the piece from the board
        board.removePiece(gp);
        // Move the piece to the discard pile if selected.
        if (moveToDiscard) {
            // Don't process pieces already moved to discard pile.
            if( isDiscarded( gp.getID() ) ) {
                gp.setIsFrozen(wasFrozen);
                gp = null;
                return;
            }
            addToDiscard(gp);
        } else {
            // Delete any old copies of the piece.
            hashDiscardedPieces.remove(gp.getID());
        }

        // Delete the game piece from the hash table.
        try {
            hashOffBoardPieces.remove(gp.getID());
            hashPieces.remove(gp.getID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if( notify ) {
            if (fireNetEvent) {
                fireBoardEvent(new BoardEvent(board, "MsgBoardPcRemoved", new Boolean(
                        /*moveToDiscard*/moveToDiscard), gp.getAttributeObject()));
            } else {
                fireBoardEvent(new BoardEvent(board, "MsgBoardPcRemoved", new Boolean(
                        /*moveToDiscard*/moveToDiscard), gp.getAttributeObject()), false);
            }
        }
        gp.setIsFrozen(wasFrozen);
        gp = null;
    }
    
    /**
     * Set the GameUI.
     * 
     * @param g
     *            Reference to the GameUI.
     */
    public void setGameUI(GameUI g) {
        gui = g;
    }
    
    /**
     * Delete all game pieces.
     * 
     */
    public void removeAllPieces() {
        this.removeAllPieces(true);
    }
    
    /**
     * Delete all game pieces.
     * 
     * @param notify
     *            true to also remove the pieces on other network nodes.
     */
    public void removeAllPieces(boolean notify) {
        Vector pcs = null;
        synchronized (hashPieces) {
            pcs = hashPieces.getValues();
            // Each removal also takes the pieces stacked on the removed piece. The three hashes
            // are then replaced, so off-board and discarded pieces are dropped without any event.
            for (int i = pcs.size() - 1; i >= 0; i--) {
                removePieceFromBoard((GamePiece) pcs.elementAt(i), notify);
            }
            hashPieces = new OrderedHash();
            hashDiscardedPieces = new OrderedHash();
            hashOffBoardPieces = new OrderedHash();
        }
    }
    
    /**
     * This method filters for visible elements.
     */
    protected final Vector filterShown(Vector pieces) {
        Vector result = new Vector();
        GamePiece pc = null;
        for (int i = 0; i < pieces.size(); i++) {
            pc = (GamePiece) pieces.elementAt(i);
            if (pc.isShown()) {
                result.add(pc);
            }
        }
        return result;
    }

    /**
     * This method returns all the owned game pieces.
     * 
     * @param onlyVisible
     *            Only include visible elements.
     * @return Return the Vector of GamePieces.
     */
    public Vector getMyGamePieces(boolean onlyVisible) {
        Vector pieces = getGamePieces(onlyVisible);
        GamePiece pc = null;
        for (int i = 0; i < pieces.size(); i++) {
            pc = (GamePiece) pieces.elementAt(i);
            if (pc.isLocalOwner() == false) {
                // Removing from the result is harmless because getGamePieces always returns a new
                // Vector. Decrementing i keeps the shifted element from being skipped.
                pieces.removeElementAt(i);
                i--;
            }
        }
        return pieces;
    }
    
    /**
     * This method returns all the game pieces in the hash table where the
     * isVisible flag is set.
     * 
     * @param onlyVisible
     *            Only select the visible pieces.
     * @return Vector The elements are returned as element 0 is the top.
     */
    public Vector getGamePieces(boolean onlyVisible) {
        Vector result = null;
        
        if (!onlyVisible) {
            result = new Vector();
            result.addAll(hashPieces.getValues());
        } else {
            result = filterShown(hashPieces.getValues());
        }
        return result;
    }
    
    /**
     * This method returns all the off board game pieces.
     */
    public Vector getOffBoardGamePieces(boolean onlyVisible) {
        Vector result = null;
        
        if (!onlyVisible) {
            result = new Vector();
            result.addAll(hashOffBoardPieces.getValues());
        } else {
            result = filterShown(hashOffBoardPieces.getValues());
        }
        return result;
    }
    
    /**
     * This method returns all the discarded game pieces.
     */
    public Vector getDiscardedGamePieces(boolean onlyVisible) {
        Vector result = null;
        
        if (!onlyVisible) {
            result = new Vector();
            result.addAll(hashDiscardedPieces.getValues());
        } else {
            result = filterShown(hashDiscardedPieces.getValues());
        }
        return result;
    }

    /**
     * This method selects the game pieces with the matching attribute name and
     * value into the Vector selected. The pieces to be searched are supplied on the
     * input Vector of GamePieces, pcs.
     * 
     * @param attrib
     *            The name of the attribute to search on.
     * @param value
     *            The equal value or null to search for pieces that do not have
     *            the attribute set.
     * @param pcs A Vector of pieces to examine.
     * @param selected A Vector of selected pieces based on the search criteria.
     * @param invert true to actually select all pieces not matching the criteria.
     * @param flags Filter flags to include any, local only or non-local pieces.
     */
    protected void findGamePieceExistsByAttribute(String attrib, Object value, Vector pcs, Vector selected, boolean invert, int flags) {
        GamePiece gp = null;
        
        if( pcs == null || selected == null ) {
            return;
        }
        for (int i = 0; i < pcs.size(); i++) {
            gp = (GamePiece) pcs.elementAt(i);
            if (gp.compareFlags(flags, invert)) {
                Object gpValue = gp.getAttribute(attrib);
                // A null value matches pieces whose attribute is unset, or set when inverted.
                // Invert is also passed to compareFlags, so it flips the flag test as well.
                if (value == null) {
                    /* Without a value match on whether the attribute is set. */
                    if (invert) {
                        if (gpValue != null) {
                            selected.addElement(gp);
                        }
                    } else {
                        if (gpValue == null) {
                            selected.addElement(gp);
                        }
                    }
                } else {
                    if (invert) {
                        if (!value.equals(gpValue)) {
                            selected.addElement(gp);
                        }
                    } else {
                        if (value.equals(gpValue)) {
                            selected.addElement(gp);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method returns a Vector of selected GamePieces where the piece
     * contains an attribute with the Object value or the value is null and the
     * piece does not have that attribute set.
     * 
     * @param attrib
     *            The attribute name to search on.
     * @param value
     *            The value of the attribute to search for. Otherwise if null
     *            and the attribute is not set then include it.
     * @param type
     *            What sets of pieces to search (2 on board, 4 off board or
     *            1 discarded). Adding 0x100 inverts the search and 0x18 holds
     *            the piece flags.
     * @return A selected Vector of selected GamePieces that match the search
     *         criteria.
     */
    public Vector findGamePieceExistsByAttribute(String attrib, Object value, int type) {
        // Bit 0x100 inverts the match, bits 0x18 are handed to GamePiece.compareFlags, and the low
        // bits pick the piles. For example, 0x106 searches on-board and off-board pieces for those
        // that do not match.
        boolean invert = (type & 0x100) == 256;
        int flags = type & 0x18;
        Vector pieces = new Vector();
        if ((type & 2) == 2) {
            findGamePieceExistsByAttribute(attrib, value, this.getGamePieces(false), pieces, invert, flags);
        }
        if ((type & 4) == 4) {
            findGamePieceExistsByAttribute(attrib, value, this.getOffBoardGamePieces(false), pieces, invert, flags);
        }
        if ((type & 1) == 1) {
            findGamePieceExistsByAttribute(attrib, value, this.getDiscardedGamePieces(false), pieces, invert, flags);
        }
        return pieces;
    }

    /**
     * Given an array of game pieces this method returns a Vector of pieces that
     * match the given criteria.
     * 
     * @param pieces
     *            An array of game pieces.
     * @param attrib
     *            The name of the attribute to search for.
     * @param value
     *            The value of the attribute in a Vector of pieces.
     * @return A Vector of pieces that match the criteria.
     */
    public Vector filterGamePiecesByAttribute(GamePiece[] pieces, String attrib, Object value) {
        Vector newPieces = new Vector();
        for (int i = 0; i < pieces.length; i++) {
            Object gpValue = pieces[i].getAttribute(attrib);
            // A null value never matches, unlike findGamePieceExistsByAttribute, where null
            // selects pieces with the attribute unset.
            if (gpValue != null && gpValue.equals(value)) {
                newPieces.add(pieces[i]);
            }
        }
        return newPieces;
    }

    /**
     * Given an array of game pieces this method returns a Vector of pieces that
     * match the given criteria.
     * 
     * @param pieces
     *            An array of game pieces.
     * @param f
     *            A filter that pieces must match to be included in the Vector.
     * @return A Vector of pieces that match the criteria.
     */
    public Vector filterGamePiecesByFilter(GamePiece[] pieces, Filter f) {
        Vector newPieces = new Vector();
        for (int i = 0; i < pieces.length; i++) {
            try {
                if (f.isSelected(pieces[i])) {
                    newPieces.add(pieces[i]);
                }
            } catch (Exception e) {
                System.err.println("Filter " + f.toString() + "was unable to process game piece "
                        + pieces[i].toString());
                e.printStackTrace();
            }
        }
        return newPieces;
    }

    /**
     * This returns a vector of the owned pieces
     */
    public Vector findGamePiecesByOwner(String owner, int type) {
	    // Returns null for a null owner, not an empty Vector.
	    if (owner == null) return null;
        return findGamePieceExistsByAttribute("owner", owner, type);
    }

    /**
     * Select all the pieces where the group passed is a partial match to a
     * group within the piece groups and place them in the selected Vector.
     * 
     * @param name
     *            The name of the group to search for in the pieces.
     * @param pcs
     *            The pieces contained in this partial vector.
     * @param selected
     *            A reference to the selected pieces of game board pieces.
     */
    protected void findGamePieceExistsByGroup(String name, Vector pcs, Vector selected, boolean invert, int flags) {
        GamePiece gp = null;
        if (pcs == null || selected == null) {
            return;
        }

        for (int i = 0; i < pcs.size(); i++) {
            gp = (GamePiece) pcs.elementAt(i);
            if (gp.compareFlags(flags, invert)) {
                // A null name selects pieces with no groups, or with any group when inverted.
                if (name == null) {
                    // Without a name select on whether the piece has any groups.
                    Vector vec = gp.getGroups();
                    if (invert) {
                        if (vec.size() > 0) {
                            selected.addElement(gp);
                        }
                    } else {
                        if (vec.size() == 0) {
                            selected.addElement(gp);
                        }
                    }
                    vec = null;
                } else {
                    if (invert) {
                        if (gp.isPartOfGroup(name) == false) {
                            selected.addElement(gp);
                        }
                    } else {
                        if (gp.isPartOfGroup(name)) {
                            selected.addElement(gp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Return a Vector of all game pieces that are partially named by the text
     * specified by name. If name is null, then return all pieces that are
     * not assigned to any group.
     * 
     * @param name The name of the group to search for in the pieces.
     * @param type
     *            What sets of pieces to search (2 on board, 4 off board or
     *            1 discarded). Adding 0x100 inverts the search and 0x18 holds
     *            the piece flags.
     * @return A Vector of game pieces.
     */
    public Vector findGamePieceExistsByGroup(String name, int type) {
        // Same type encoding as findGamePieceExistsByAttribute: 0x100 inverts, 0x18 is for
        // compareFlags, 2/4/1 pick the piles.
        boolean invert = (type & 0x100) == 256;
        int flags = type & 0x18;
        Vector pieces = new Vector();
        if ((type & 2) == 2) {
            findGamePieceExistsByGroup(name, this.getGamePieces(false), pieces, invert, flags);
        }
        if ((type & 4) == 4) {
            findGamePieceExistsByGroup(name, this.getOffBoardGamePieces(false), pieces, invert, flags);
        }
        if ((type & 1) == 1) {
            findGamePieceExistsByGroup(name, this.getDiscardedGamePieces(false), pieces, invert, flags);
        }
        return pieces;
    }

    /**
     * Collect the unique group names of the pieces into a collection.
     * 
     * @param pcs A Vector of game pieces to scan for group names.
     * @param groups A reference to the Vector of group names to be returned.
     */
    public void getGroupNames(Vector pcs, Vector groups) {
        GamePiece gp = null;
        if (pcs == null || groups == null) {
            return;
        }

        for (int i = 0; i < pcs.size(); i++) {
            gp = (GamePiece) pcs.elementAt(i);
            Vector vec = gp.getGroups();
            for (int j = 0; j < vec.size(); j++) {
                // Only names not yet collected are added, so names keep the order they were first
                // seen in.
                if (groups.contains(vec.elementAt(j)) == false) {
                    groups.addElement(vec.elementAt(j));
                }
            }
            vec = null;
        }
    }

    /**
     * Return the set of groups that has been assigned to pieces.
     * 
     * @param type
     *            What sets of pieces to search (2 on board, 4 off board or
     *            1 discarded).
     * @return Vector of the set of unique groups.
     */
    public Vector getGroupNames(int type) {
        Vector groups = new Vector();
        if ((type & 2) == 2) {
            getGroupNames(this.getGamePieces(false), groups);
        }
        if ((type & 4) == 4) {
            getGroupNames(this.getOffBoardGamePieces(false), groups);
        }
        if ((type & 1) == 1) {
            getGroupNames(this.getDiscardedGamePieces(false), groups);
        }
        return groups;
    }

    /**
     * Return a vector of all the current and valid game piece owners.
     * 
     * @return Vector of all the current and valid game piece owners. The
     *         elements of the vector are returned as unique Strings.
     */
    public Vector getGamePieceOwners() {
        // Only on-board pieces are counted. A null owner appears at most once.
        Vector pcs = getGamePieces(false/*onlyVisible*/);
        String owner = null;
        Vector owners = new Vector();
        for (int i = 0; i < pcs.size(); i++) {
            owner = ((GamePiece) pcs.elementAt(i)).getOwner();
            if (!owners.contains(owner)) {
                owners.addElement(owner);
            }
        }
        return owners;
    }
    
    /**
     * This method searches for the FIRST object that matches the key value pair
     * and returns true if one is found. Otherwise if the value is null a piece
     * without the attribute set matches.
     * 
     * @param attrib
     *            The attribute name.
     * @param value
     *            The attribute value.
     * @param pcs
     *            The pieces to search.
     * @return true if there was at least one match and false otherwise.
     */
    protected boolean gamePieceExistsByAttribute(String attrib, String value, Vector pcs) {
        GamePiece gp = null;
        
        if( pcs == null ) {
            return false;
        }
        for (int i = 0; i < pcs.size(); i++) {
            gp = (GamePiece) pcs.elementAt(i);
            Object gpValue = gp.getAttribute(attrib);
            if (value == null) {
                if (gpValue == null) {
                    return true;
                }
            } else if (value.equals(gpValue)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * This method searches for the FIRST object that matches the key value pair
     * and returns true if one is found. Otherwise if the value is null a piece
     * without the attribute set matches.
     * 
     * @param attrib
     *            The attribute name.
     * @param value
     *            The attribute value.
     */
    public boolean gamePieceExistsByAttribute(String attrib, String value) {
        // Check on board pieces
        if (gamePieceExistsByAttribute(attrib, value, this.getGamePieces(false))) {
            return true;
        }
        // Check off board pieces
        if (gamePieceExistsByAttribute(attrib, value, this.getOffBoardGamePieces(false))) {
            return true;
        }
        // Check dicarded pieces.
        if (gamePieceExistsByAttribute(attrib, value, this.getDiscardedGamePieces(false))) {
            return true;
        }
        return false;
    }

    /**
     * This method searches for the FIRST object name that matches and returns
     * true if one is found.
     * 
     * @param owner The user name (piece owner) to search for.
     * @return true if there was at least one match and false otherwise.
     */
    public boolean doesUserHaveAnyGamePieces(String owner) {
        if (owner == null) {
            return false;
        }
        // A null owner returns false here, because passing null on would match every piece with no
        // owner set.
        return gamePieceExistsByAttribute("owner", owner);
    }

    /**
     * This method delegates messages to GameBoard requesting a new team be
     * created and notifies all listeners of this request.
     */
    public void createTeam(String team) {
        board.createTeam(team);
        fireBoardEvent(new BoardEvent(board, "MsgBoardCreateTeam", team, null));
    }

    /**
     * This method delegates messages to GameBoard to add a player to a team and
     * notifies all listeners of this request.
     */
    public void addToTeam(String team, String player) {
        board.addToTeam(team, player);
        fireBoardEvent(new BoardEvent(board, "MsgBoardAddToTeam", team, player));
    }

    /**
     * This method delegates messages to GameBoard requesting to remove a player
     * from a team and notifies all listeners of this request.
     */
    public void removeFromTeam(String team, String player) {
        board.removeFromTeam(team, player);
        fireBoardEvent(new BoardEvent(board, "MsgBoardRemoveFromTeam", team, player));
    }

    /**
     * This method delegates messages to GameBoard requesting a team update and
     * notifies all listeners of this request.
     */
    public void updateTeam(Team team) {
        board.updateTeam(team);
        fireBoardEvent(new BoardEvent(board, "MsgBoardUpdateTeam", team, null));
    }

    /**
     * This method delegates messages to GameBoard requesting remove a team and
     * notifies all listeners of this request.
     */
    public void removeTeam(String team) {
        board.removeTeam(team);
        fireBoardEvent(new BoardEvent(board, "MsgBoardRemoveTeam", team, null));
    }

    /**
     * This method restores any saved game provided by the plugin.
     * 
     * @return Did the restore succeed?
     */
    public boolean restoreGame() {
        if( this.getGamePanel() != null ) {
            return this.getGamePanel().restoreGame();
        }
        return false;
    }
    
    /**
     * This method retrieves the current game filename for saving games.
     * 
     * @return Name of the file for loading and saving data.
     */
    public String getGameFilename() {
        if (strCurrentGameFile == null) {
            strCurrentGameFile = GUB.getGUB().getUserInfoProp(
                    getGamePlugin().getPluginId() + ".defaultDir", null);
            if (strCurrentGameFile == null) {
                strCurrentGameFile = GUB.getGUB().getProperties().getProperty("data.dir", ".");
            }
        }
        File dir = new File(strCurrentGameFile);
        if (dir.isDirectory()) {
            // For a directory the path gets a separator and "." appended; for example "games"
            // becomes "games/." on a system that uses "/".
            return strCurrentGameFile + File.separator + ".";
        }
        return strCurrentGameFile;
    }

    /**
     * This method sets the file name for saving files.
     * 
     * @param filename
     *            The default filename.
     */
    public void setGameFilename(String filename) {
        strCurrentGameFile = filename;
        if (filename != null) {
            // Only the parent directory is remembered, under "<plugin id>.defaultDir"; for example
            // "games/a.sav" stores "games".
            GUB.getGUB().setUserInfoProp(getGamePlugin().getPluginId() + ".defaultDir",
                    (new File(filename)).getParent());
        }
    }

    /**
     * This method retrieves the current GUI image filename.
     */
    public String getGameImageFilename() {
        if (strCurrentGameImageFile == null) {
            strCurrentGameImageFile = GUB.getGUB().getUserInfoProp(
                    getGamePlugin().getPluginId() + ".defaultImageDir", null);
            // The image and SVG getters share the ".defaultImageDir" key and the "data.dir"
            // fallback.
            if (strCurrentGameImageFile == null) {
                strCurrentGameImageFile = GUB.getGUB().getProperties().getProperty("data.dir", ".");
            }
        }
        return strCurrentGameImageFile;
    }

    /**
     * This method sets the GUI image filename.
     *
     * @param imageFilename
     *            The GUI image filename to set.
     */
    public void setGameImageFilename(String imageFilename) {
        strCurrentGameImageFile = imageFilename;
        if (imageFilename != null) {
            GUB.getGUB().setUserInfoProp(getGamePlugin().getPluginId() + ".defaultImageDir",
                    (new File(imageFilename)).getParent());
        }
    }

    /**
     * This method saves the entire state of the board to a String.
     * 
     * @return String containing all the pieces and the board state.
     */
    public String saveGame() {
        getGameBoard().saveStyles();
        GameBoardAttributes g = getGameBoard().getBoardAttributeObject();
        return StreamUtil.streamObjectToString(g);
    }
    
    /**
     * This method loads a saved GameBoardAttributes object.
     */
    public void loadGame(GameBoardAttributes attribs) {
        if (attribs == null) {
            return;
        }
        // Clear the current pieces and register the loaded board
        this.removeAllPieces(false);
        // The controller is unregistered under the old board id before the loaded attributes are
        // applied, and registered again afterwards, because the attributes may carry a different
        // board id.
        GUB.getGUB().removeGameController(getBoardId());
        attribs.loaded(this);
        getGameBoard().setBoardAttributeObject(attribs);
        GUB.getGUB().addGameController(this);
        GamePiece gp = null;
        System.out.println("Loading Game (Start):");
        System.out.println("On Board Pieces:");
        System.out.println("Game Master:" + attribs.getGameOwner());
        
        // Re-create on board game pieces
        Vector vec = attribs.createGamePiecesFromAttributes(2);
        if( vec != null ) {
            for (int i = 0; i < vec.size(); i++) {
                gp = (GamePiece) vec.elementAt(i);
                System.out.println("ID = <" + gp.getID() + "> Label = " + gp.getLabel());
                hashPieces.put(gp.getID(), gp);
                board.addPiece(gp);
                gp.preLoadImage();
            }
            // A second pass, after every on-board piece is on the board, brings the pieces with
            // depth 0 to the front.
            for (int i = 0; i < vec.size(); i++) {
                gp = (GamePiece) vec.elementAt(i);
                if( gp.getDepth() == 0 ) {
                    gp.moveToFront();
                }
            }
        }
        
        // Re-create off board game pieces
        System.out.println("Off Board Pieces:");
        vec = attribs.createGamePiecesFromAttributes(4);
        if( vec != null ) {
            for (int i = 0; i < vec.size(); i++) {
                gp = (GamePiece) vec.elementAt(i);
                System.out.println("ID = <" + gp.getID() + "> Label = " + gp.getLabel());
                hashOffBoardPieces.put(gp.getID(), gp);
                board.addOffBoard(gp);
            }
        }
        
        // Re-create discarded game pieces
        System.out.println("Discarded Board Pieces:");
        vec = attribs.createGamePiecesFromAttributes(1);
        if( vec != null ) {
            for (int i = 0; i < vec.size(); i++) {
                gp = (GamePiece) vec.elementAt(i);
                System.out.println("ID = <" + gp.getID() + "> Label = " + gp.getLabel());
                hashDiscardedPieces.put(gp.getID(), gp);
                board.addToDiscard(gp);
            }
        }
        System.out.println("Loading Game (End):");
        // Alarms are re-registered so they match the loaded board rather than the previous one.
        if( this.getAlarmController() != null ) {
            this.getAlarmController().unregisterAlarms();
            this.getAlarmController().registerAlarms();
        }
        // The loaded event goes to the network; the pieces themselves were added without events.
        this.fireBoardEvent(new BoardEvent(board, "MsgBoardLoaded", null, null));
    }

    /**
     * This method loads a saved GUBBoard data from a String.
     * 
     * @param data
     *            String data representing data to load.
     * @exception LoadFailedException
     *                Is thrown when the load fails.
     */
    public void loadGame(String data) throws LoadFailedException {

        // Remove all Whitespace before trying to convert to object
        StringBuffer buffer = new StringBuffer(data);
        StringBuffer gameData = new StringBuffer();
        char ch;
        // Character.isSpace drops spaces, tabs, line feeds, form feeds and carriage returns before
        // the data is deserialized. Saved text can be wrapped over lines, but the encoded form
        // itself must not rely on whitespace.
        for (int i = 0; i < buffer.length(); i++) {
            ch = buffer.charAt(i);
            if (!Character.isSpace(ch)) {
                gameData.append(ch);
            }
        }
        GameBoardAttributes g = (GameBoardAttributes) StreamUtil.streamStringBufferToObject(gameData);
        if (g == null) {
            throw new LoadFailedException();
        }
        this.loadGame(g);
    }

    /**
     * This method plugins a new plugin in a new tab based on the classname.
     * 
     * @param classname
     *            The classname to plugin.
     */
    public void plugin(String classname) {
        plugin(null, classname);
    }

    /**
     * This method plugins the classname plugin using the tab name. Use just like
     * plugin(String classname) except we add a name to the tab.
     * 
     * @param tabname
     *            The name of the tab.
     * @param classname
     *            The fully qualified class name of the plugin.
     */
    public void plugin(String tabname, String classname) {
        GUBPlugin gp = null;
        console("Request to plug in " + classname + " in tab " + tabname);
        if (classname == null) {
            return;
        }
        try {
            // A class that cannot be found or instantiated is skipped silently. Only a class that
            // is not a GUBPlugin is reported, as MsgError.
            Class clazz = Util.loadClass(classname);
            if (!GUBPlugin.class.isAssignableFrom(clazz)) {
                fireGenericMessage("MsgError", "Error plugging in a copy of class <"
                        + classname + ">! It is not a GUBPlugin object.");
                return;
            }
            gp = (GUBPlugin) clazz.newInstance();
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        if (gp == null) {
            return;
        }
        if (tabname != null) {
            gp.setTabName(tabname);
        }
        plugin(gp);
    }

    /**
     * This method plugins a new GUBPlugin into this game panel.
     * 
     * @param gp
     *            the GUBPlugin object to plug in.
     */
    public void plugin(GUBPlugin gp) {
        if (gp == null) {
            return;
        }
        // This controller is registered as the plugin's listener before the UI and the plugin are
        // wired up, so events the plugin fires while plugging in already reach it.
        gp.addPluginListener(this);
        gui.plugin(gp);
        gp.plugin(this);
    }

    /**
     * This method unplugs plugins from its providers tab.
     * 
     * @param gp
     *            Remove this plugin.
     */
    public void unplug(GUBPlugin gp) {
        // The unplug notice goes out through fireGenericMessage with fireNet true, so other
        // clients see it too.
        fireGenericMessage("MsgPluginRequestUnplug", "Unpluging request "
                + gp.getName());
        gp.removePluginListener(this);
        gui.unplug(gp);
        gp.unplug();
        System.gc();
    }

    /**
     * This method cleans up the current game controller.
     * 
     */
    public void cleanUp() {

        // Clean up all the listeners
        vecPieceListeners.clear();
        // After cleanUp the piece, board and game plugin listener lists are null, so their add,
        // remove and fire methods do nothing. The other lists are only emptied.
        vecPieceListeners.trimToSize();
        vecPieceListeners = null;
        vecBoardListeners.clear();
        vecBoardListeners.trimToSize();
        vecBoardListeners = null;
        vecGamePluginListeners.clear();
        vecGamePluginListeners.trimToSize();
        vecGamePluginListeners = null;
        vecPluginListeners.clear();
        vecPluginListeners.trimToSize();
        vecGenericListeners.clear();
        vecGenericListeners.trimToSize();
        vecLogEntryListeners.clear();
        vecLogEntryListeners.trimToSize();
        // Release the personal log and notes
        personalLog = null;
        personalNotes = null;
        // Clean up the board
        board.cleanUp();
        if( rec != null ) {
            rec.disconnect();
        }
        rec = null;
        // Clean up all the hash tables
        cleanUpPieces(hashPieces);
        hashPieces = null;
        cleanUpPieces(hashDiscardedPieces);
        cleanUpPieces(hashOffBoardPieces);
        eventsNoNetwork.clear();
        eventsNoNetwork = null;
        props = null;
        if( images != null ) {
            images.cleanUp();
        }
        images = null;
    }

    /**
     * Clean up all the pieces in the Hash table.
     */
    protected static void cleanUpPieces(OrderedHash pieces) {
        if( pieces == null ) {
            return;
        }
        // Clean up every game piece.
        Vector values = pieces.getValues();
        // Every piece is cleaned up before the hash is emptied.
        for( int i = 0; i < values.size(); i++ ) {
            ((GamePiece)values.elementAt(i)).cleanUp();
        }
        pieces.clear();
        pieces.trimToSize();
    }
    
    /**
     * Return the first part of the game piece unique ID.
     * 
     * @return String with base of piece id.
     */
    public String getIDBase() {
        // Without a GUB instance, ids are based on "nobody".
        if( GUB.getGUB() == null ) {
            return "nobody";
        }
        return GUB.getGUB().getUserName();
    }

    /**
     * Creates a unique identifier for each game piece.
     * 
     * The unique ID is composed of the userName and currentGUID.
     * 
     * @return String of a unique ID.
     */
    private synchronized String getNextID() {
        return getIDBase() + ":" + board.getNextId();
    }

    /**
     * This method sync's the event with the event log.
     * 
     * @param e
     *            LogEntryEvent to process.
     */
    public void syncLog(LogEntryEvent e) {
        if (e.getType().equals(LogEntryEvent.LOG_UPDATE)) {
            EventLog.Entry entry = getLogEntry(e.getId());
            if (entry != null) {
                entry.sync((EventLog.Entry) e.getObject());
            }
        } else if (e.getType().equals(LogEntryEvent.LOG_ADD)) {
            EventLog.Entry entry = getLogEntry(e.getId());
            if (entry != null) {
                // Existing entry don't add again.
                return;
            }
            // Notify is false because processMessage fires the same LogEntryEvent to local
            // listeners right after this sync; notifying here as well would deliver it twice.
            addLogEntry((EventLog.Entry) e.getObject(), false, false);
        } else if (e.getType().equals(LogEntryEvent.LOG_REMOVE)) {
            EventLog.Entry entry = getLogEntry(e.getId());
            if (entry == null) {
                // No existing entry don't delete.
                return;
            }
            deleteLogEntry(e.getId(), false, false);
        }
    }

    /**
     * This method syncs the piece from the event across all clients.
     * 
     * @param e
     *            PieceEvent to determine piece type and update the piece.
     */
    public void syncPiece(PieceEvent e) {
        GamePiece gpold = null;
        if (e.getType().equals(PieceEvent.PIECE_UPDATE) || e.getType().equals(PieceEvent.PIECE_CHANGE)) {
            gpold = getGamePiece(e.getId());
            Util.debug("Piece Update Event: Id = " + e.getId() + " Attribute = " + e.getAttribute());
            if (gpold == null) {
                console("Serious problem attribute object is null");
                return;
            }
            GamePieceAttributes gpa = gpold.getAttributeObject();
            // Don't use the network values to update the image depth.
            if (("Depth".equals(e.getAttribute()) && (isPlayingBack() == false))) {
                // Ignore our depth updates!
            } else {
                gpa.setAttribute(e.getAttribute(), e.getNewValue(), false);
                // Fire an update to the piece.
                gpold.changePiece(e);
            }
            gpold = null;
        } else if (e.getType().equals(PieceEvent.PIECE_UPDATE_ALL)) {
            gpold = getGamePiece(e.getId());
            Util.debug("Piece Update All Event: Id = " + e.getId());
            if (gpold == null) {
                console("Serious problem attribute object is null");
                return;
            }
            // Freezing while the whole attribute object is swapped keeps the swap from producing
            // per-attribute updates. changePiece then reports the change once.
            gpold.setIsFrozen(true);
            gpold.setAttributeObject((GamePieceAttributes) e.getNewValue());
            gpold.setIsFrozen(false);
            gpold.changePiece(e);
            gpold = null;
        }
    }

    /**
     * This method sync's the board using the board event.
     * 
     * @param e
     *            BoardEvent to process.
     */
    public void syncBoard(BoardEvent e) {
        GamePiece gpold = null;
        if (e == null) {
            console("Msg is null");
            return;
        }
        if (e.getType().equals("MsgBoardPcReAdded")) {
            GamePieceAttributes gpa = (GamePieceAttributes) e.getObject();
            Integer param = (Integer) e.getParameter();
            if (gpa == null || param == null) {
                console("Serious problem attribute object is null");
                return;
            }

            // A client that already has the piece ignores the re-add, so a resync can be broadcast
            // repeatedly without duplicating pieces.
            gpold = getGamePiece(gpa.getID());
            if (gpold != null) {
                // Existing piece don't add again.
                return;
            }
            Util.debug("ReAdd Piece Event: Id = " + gpa.getID());
            gpold = GamePlugin.createGamePiece(gpa);
            // addPieceToBoard(gp, false) sends a network event only for unfrozen pieces, so
            // freezing here keeps the re-add local. Discarded pieces go straight into the discard
            // pile with no event at all.
            gpold.setIsFrozen(true);
            if (param.intValue() == BoardEvent.ONBOARD_PIECE) {
                addPieceToBoard(gpold, false);
            } else if (param.intValue() == BoardEvent.OFFBOARD_PIECE) {
                addPieceOffBoard(gpold, false);
            } else if (param.intValue() == BoardEvent.DISCARDED_PIECE) {
                addToDiscard(gpold);
            }
            gpold.setIsFrozen(false);
            gpold = null;
        } else if (e.getType().equals("MsgBoardPcAdded")) {
            GamePieceAttributes gpa = (GamePieceAttributes) e.getObject();
            Boolean param = (Boolean) e.getParameter();
            if (gpa == null || param == null) {
                console("Serious problem attribute object is null");
                return;
            }

            gpold = getGamePiece(gpa.getID());
            if (gpold != null) {
                // Existing piece don't add again.
                console("Piece already exists");
                return;
            }
            gpold = GamePlugin.createGamePiece(gpa);
            // The piece stays frozen while it is added so that its attribute changes during setup
            // are not broadcast as new updates.
            gpold.setIsFrozen(true);
            // Notify is false for the same reason as in syncLog: processMessage fires the received
            // MsgBoardPcAdded to local listeners after this returns.
            addPieceToBoard(gpold, false, false, param.booleanValue(), /*notify*/false);
            gpold.setIsFrozen(false);
            gpold = null;
        } else if (e.getType().equals("MsgBoardPcRemoved")) {

            GamePieceAttributes gpa = (GamePieceAttributes) e.getObject();
            Boolean discard = (Boolean) e.getOldValue();
            if (gpa == null) {
                console("Serious problem attribute object is null");
                return;
            }
            
            gpold = getGamePiece(gpa.getID());
            if (gpold == null) {
                // Piece no longer exists.
                console("Piece already removed");
                return;
            }
            // The discard flag is the Boolean the sender put in the event, so the piece lands in
            // the same pile as on the sender. fireNetEvent and notify are false to avoid echoing
            // the removal.
            removePieceFromBoard(gpold, false/*fireNetEvent*/, discard.booleanValue(), false);
            console("Sync: Removing " + gpold.getID());
        } else if (e.getType().equals("MsgBoardPcResync")) {
            syncAllPieces();
            // In player mode the resync also pushes the map overlay after the pieces.
            if(this.getGamePlugin().isInPlayerMode()) {
                this.getGamePlugin().sendMapOverlayUpdate();
            }
        }
        gpold = null;
    }

    private void console(String s) {
        Util.debug(s);
    }

    public static GUB getGUB() {
        return GUB.getGUB();
    }

    public GameBoard getGameBoard(String id) {
        return board;
    }

    public void quitGame() {
        // Do nothing.
    }
    
    public Object getGameBoardAttribute(String name, Object defaultValue) {
        return getGameBoard().getBoardAttributeObject().getProperty(name, defaultValue);
    }
    
    public void setGameBoardAttribute(String name, Object value) {
        getGameBoard().getBoardAttributeObject().setProperty(name, value);
    }
    
    public String getGameSVGFilename() {
        if (strCurrentGameSVGFile == null) {
            strCurrentGameSVGFile = GUB.getGUB().getUserInfoProp(
                    getGamePlugin().getPluginId() + ".defaultImageDir", null);
            if (strCurrentGameSVGFile == null) {
                strCurrentGameSVGFile = GUB.getGUB().getProperties().getProperty("data.dir", ".");
            }
        }
        return strCurrentGameSVGFile;
    }

    public void setGameSVGFilename(String svgFilename) {
        strCurrentGameSVGFile = svgFilename;
        if (svgFilename != null) {
            GUB.getGUB().setUserInfoProp(getGamePlugin().getPluginId() + ".defaultDir",
                    (new File(svgFilename)).getParent());
        }
    }
    
    /**
     * Repaint the game board.
     */
    class RepaintBoard implements Runnable {
        public void run() {
            board.repaint();
        }
    }

    /* *************************************************************************
     * 
     * FilteredPieceListener Class
     * 
     *  ************************************************************************
     */
    static class FilteredPieceListener {
        String id;

        PieceListener pl;

        public FilteredPieceListener(String id, PieceListener pl) {
            this.pl = pl;
            this.id = id;
        }

        public FilteredPieceListener(PieceListener pl) {
            this(null, pl);
        }

        public String getId() {
            return id;
        }
        
        public void firePieceEvent(PieceEvent e) {
            if (pl == null) {
                return;
            }
            // A null id means the listener gets events for every piece; otherwise only events
            // whose id matches.
            if (id == null) {
                pl.pieceEvent(e);
            } else if (id.equals(e.getId())) {
                pl.pieceEvent(e);
            }
        }

        /**
         * Equality is identity of the wrapped listener only; the id is ignored. A raw
         * PieceListener also compares equal to a wrapper that holds it.
         */
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // A raw listener compares equal to this wrapper when it is the same object.
            if (obj instanceof PieceListener) {
                if (pl == (PieceListener) obj) {
                    return true;
                }
                return false;
            }

            if (obj instanceof FilteredPieceListener) {
                if (((FilteredPieceListener) obj).pl == pl) {
                    return true;
                }
            }
            return false;
        }

    }
}
