package gub.board.eventlog;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * This class provided a table that allows players to add, remove, and display
 * entries in the event log. Each entry has a key and an event, and restrictions
 * on who can see or change entries depending on whether they are private or
 * public.
 */
public class EventLogPanel extends JPanel implements ActionListener
    {
    /**
     * Used for adding a new entry to the event log.
     */
    public static final String ACTION_ADD = "ACTION_ADD";

    /**
     * Used for removing entries from both players screens. This won't work if
     * the user does not own the entry.
     */
    public static final String ACTION_REMOVE = "ACTION_REMOVE";

    /**
     * Used for displaying a string that appears in the players chat window.
     */
    public static final String ACTION_DISPLAY = "ACTION_DISPLAY";

    /**
     * GameController for the panel.
     */
    GameController game;

    /**
     * Table used to display all the entries.
     */
    JTable eventLogs;

    /**
     * Used to reset the rows back to their original size.
     */
    int originalRowHeight;

    /**
     * Default constructor.
     * 
     * @param game Game controller used to add, delete, or edit entries.
     */
    public EventLogPanel ( GameController game )
        {
        this.game = game;
        init ( );
        }

    /**
     * Initializes the table to the keyLock specified.
     * 
     * @param keyLock
     *            This string specifies the lock for players to have when they
     *            try and edit the table.
     */
    public void setLockKey ( String keyLock )
        {
        ( (EventLogTableModel) eventLogs.getModel ( ) ).setLockKey ( keyLock );
        }

    /**
     * Set the EventLog the panel uses.
     * 
     * @param log New event log.
     */
    public void setEventLog ( EventLog log )
        {
        ( (EventLogTableModel) eventLogs.getModel ( ) ).setEventLog ( log );
        // Row heights are per-row settings, so a new log needs them recomputed.
        calcRowHeights ( );
        }

    /**
     * Updates the event log panel with a new entry.
     */
    public void notifyAddEntry ( )
        {
        EventLog log = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEventLog ( );
        // The newest entry is assumed to be last, as EventLog.addEntry appends; an empty log has
        // nothing to announce.
        int row = log.numOfEntries ( ) - 1;
        if ( row < 0 )
            return;
        ( (AbstractTableModel) eventLogs.getModel ( ) ).fireTableRowsInserted ( row,
            row );
        calcRowHeights ( );
        }

    /**
     * Allows other button presses or programs to Add an entry into the event
     * log. The returned entry is for the various programmatic outlets, such as
     * private communication.
     * 
     * @param publicEntry
     *            If true, the entry is not kept private.
     */
    public EventLog.Entry addEntry ( String event, boolean publicEntry )
        {
        EventLog log = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEventLog ( );
        // The new row index is taken before adding, e.g. 3 entries give row 3 for the fourth.
        int row = log.numOfEntries ( );
        EventLog.Entry entry = log.addEntry (
            game.getGamePlugin ( ).getLockEventKey ( ),
            game.getGamePlugin ( ).getShownEventKey ( ), event, publicEntry );
        ( (AbstractTableModel) eventLogs.getModel ( ) ).fireTableRowsInserted ( row,
            row );
        calcRowHeights ( );
        return entry;
        }

    /**
     * Allows other communication methods to Add an existing entry into the
     * event log.
     */
    public void addEntry ( EventLog.Entry entry )
        {
        EventLog log = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEventLog ( );
        int row = log.numOfEntries ( );
        log.addEntry ( entry );
        ( (AbstractTableModel) eventLogs.getModel ( ) ).fireTableRowsInserted ( row,
            row );
        calcRowHeights ( );
        }

    /**
     * Allows other button presses or programs to delete an entry from the
     * event log, if the lock key of the table matches the entry.
     */
    public void deleteEntry ( String id )
        {
        EventLog log = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEventLog ( );
        EventLog.Entry entry = log.getEntry ( id );
        // The row is looked up before deletion because the index is lost once the entry is
        // removed.
        int row = ( (EventLogTableModel) eventLogs.getModel ( ) ).getRowNum ( id );

        if ( entry == null )
            return;
        // Deletion uses the panel's current lock key, set by the last Add press.
        if ( !entry.isDeleteable ( ( (EventLogTableModel) eventLogs.getModel ( ) ).getLockKey ( ) ) )
            return;
        log.deleteEntry ( entry );
        ( (AbstractTableModel) eventLogs.getModel ( ) ).fireTableRowsDeleted ( row,
            row );
        calcRowHeights ( );
        }

    /**
     * Allows other communication methods to change the event of an entry in
     * the event log.
     */
    public void changeEntry ( String id, String event )
        {
        EventLog log = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEventLog ( );
        EventLog.Entry entry = log.getEntry ( id );
        int row = ( (EventLogTableModel) eventLogs.getModel ( ) ).getRowNum ( id );

        if ( entry == null )
            return;
        entry.setEvent ( event );
        calcRowHeights ( );
        ( (AbstractTableModel) eventLogs.getModel ( ) ).fireTableRowsUpdated ( row,
            row );
        }

    /**
     * Allows other communication methods to change whether an entry in the
     * event log is public.
     */
    public void changeEntry ( String id, boolean entryShared )
        {
        EventLog log = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEventLog ( );
        EventLog.Entry entry = log.getEntry ( id );
        int row = ( (EventLogTableModel) eventLogs.getModel ( ) ).getRowNum ( id );

        if ( entry == null )
            return;
        // Visibility changes do not alter text, so row heights are left as they are.
        entry.setPublicEntry ( entryShared );

        ( (AbstractTableModel) eventLogs.getModel ( ) ).fireTableRowsUpdated ( row,
            row );
        }

    /**
     * Initializes all the elements within the dialog.
     */
    protected void init ( )
        {
        // Top button panel
        JPanel btnPanel = new JPanel ( new FlowLayout ( FlowLayout.CENTER ) );
        JButton btn = new JButton ( "Add" );
        btn.setActionCommand ( ACTION_ADD );
        btn.addActionListener ( this );
        btnPanel.add ( btn );
        btn = new JButton ( "Remove" );
        btn.setActionCommand ( ACTION_REMOVE );
        btn.addActionListener ( this );
        btnPanel.add ( btn );
        btn = new JButton ( "Display" );
        btn.setActionCommand ( ACTION_DISPLAY );
        btn.addActionListener ( this );
        btnPanel.add ( btn );

        // Main frame.
        this.setLayout ( new BorderLayout ( ) );
        add ( btnPanel, BorderLayout.NORTH );
        eventLogs = new JTable ( new EventLogTableModel (
            game, game.getGameBoard ( ).getEventLog ( ), "Key" ) );
        add ( new JScrollPane ( eventLogs ), BorderLayout.CENTER );

        // The default row height is captured before any per-row resizing and serves as the height
        // of one line.
        originalRowHeight = eventLogs.getRowHeight ( );

        calcRowHeights ( );
        }

    /**
     * Automatically stretches each row out in height to view all the data.
     */
    protected void calcRowHeights ( )
        {
        EventLogTableModel model = (EventLogTableModel) eventLogs.getModel ( );
        for ( int i = 0; i < model.getRowCount ( ); i++ )
            {
            String log = model.getEvent ( i );
            countLines ( log );
            // Height grows by one default row per line, e.g. a three-line event gets three times
            // the original height.
            eventLogs.setRowHeight ( i, countLines ( log ) * originalRowHeight );
            }
        }

    /**
     * Returns the number of lines in the string, counting "\n" separators.
     */
    public static int countLines ( String str )
        {
        int count = 0;
        int pos = 0;
        // Each newline found counts one line; pos moves past it so the search cannot find it
        // again.
        while ( ( pos = str.indexOf ( "\n", pos ) ) >= 0 )
            {
            count++;
            pos++;
            }
        // A trailing newline does not start an extra line, e.g. "a\nb" counts 2 and "a\n" counts
        // 1; "" counts 1.
        if ( !str.endsWith ( "\n" ) )
            count++;
        return count;
        }

    /**
     * Updates commands invoked by the buttons.
     * 
     * @param ae
     *            ActionEvent from pressing button.
     */
    public void actionPerformed ( ActionEvent ae )
        {
        if ( ae.getActionCommand ( ).equals ( ACTION_ADD ) )
            {
            // The lock key is set before adding so the new entry, carrying the plugin's lock key,
            // is editable in this table.
            setLockKey ( game.getGamePlugin ( ).getLockEventKey ( ) );
            // The entry goes through the game controller, which in turn reaches this panel; the
            // panel does not add it directly.
            game.addLogEntry ( "", false );
            }
        else if ( ae.getActionCommand ( ).equals ( ACTION_REMOVE ) )
            {
            if ( eventLogs.getSelectedRow ( ) < 0 )
                return;
            String id = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEntryId ( eventLogs.getSelectedRow ( ) );
            game.deleteLogEntry ( id );
            }
        else if ( ae.getActionCommand ( ).equals ( ACTION_DISPLAY ) )
            {
            if ( eventLogs.getSelectedRow ( ) < 0 )
                return;
            String id = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEntryId ( eventLogs.getSelectedRow ( ) );

            EventLog log = ( (EventLogTableModel) eventLogs.getModel ( ) ).getEventLog ( );
            EventLog.Entry entry = log.getEntry ( id );
            if ( entry == null )
                return;
            // Only entries the current user may view are sent to chat.
            if ( !entry.isViewable ( ) )
                return;
            game.getGamePlugin ( ).sendMessage (
                "Event " + entry.getKey ( ) + " :" + entry.getEvent ( ),
                "Event Log" );
            }
        }
    }
