package gub.board.eventlog;

import gub.GameController;
import gub.Util;

import javax.swing.table.AbstractTableModel;

/**
 * Model object for the event log. Contains methods required by constructor and
 * rendering methods.
 */
public class EventLogTableModel extends AbstractTableModel
    {
    /**
     * GameController that contains all the basic game info.
     */
    private GameController game;

    /**
     * Event log for the table data.
     */
    private EventLog log;

    /**
     * Lock key for the model.
     */
    private String lockKey;

    /**
     * Key name for the first column.
     */
    private String keyName;

    /**
     * Default constructor.
     */
    public EventLogTableModel ( )
        {
        // This constructor leaves the log null, so the table shows no rows or columns until
        // setEventLog is called.
        System.out.println ( "Default Constructor called" );
        }

    /**
     * Default constructor with a gamecontroller and event log.
     * 
     * @param game
     *            GameController that contains all the information about the
     *            game.
     * @param log
     *            Log to store the data in.
     * @param keyName
     *            Name of the key column.
     */
    public EventLogTableModel ( GameController game, EventLog log, String keyName )
        {
        this.game = game;
        this.log = log;
        this.keyName = keyName;
        }

    /**
     * Returns the event log.
     */
    public EventLog getEventLog ( )
        {
        return log;
        }

    /**
     * Get the lock key for the table.
     */
    public String getLockKey ( )
        {
        return lockKey;
        }

    /**
     * Set the lock key for the table.
     */
    public void setLockKey ( String key )
        {
        lockKey = key;
        }

    /**
     * Sets the event log.
     */
    public void setEventLog ( EventLog log )
        {
        this.log = log;
        // A structure change is fired because the column count switches between 0 and 2 depending
        // on whether a log is set.
        fireTableStructureChanged ( );
        }

    /**
     * Returns the ID for an entry within the table.
     * 
     * @param row
     *            The row to get the ID for.
     */
    public String getEntryId ( int row )
        {
        // Rows map one to one onto log indices, so the row number is the entry index.
        return ( log.getEntry ( row ) ).getUniqueId ( );
        }

    /**
     * The row of an entery grabbed by the unique ID of the entry.
     */
    public int getRowNum ( String ID )
        {
        return log.getIndex ( ID );
        }

    /**
     * Returns the name of the column.
     * 
     * @param column
     *            Column number.
     */
    public String getColumnName ( int column )
        {
        if ( column == 0 )
            return keyName;
        return "Event";
        }

    /**
     * Returns the column count. Always 2, or 0 without a log.
     */
    public int getColumnCount ( )
        {
        // No columns without a log keeps the table from asking getValueAt for data that does not
        // exist.
        if ( log == null )
            return 0;
        return 2;
        }

    /**
     * Returns the number of entries in the log.
     */
    public int getRowCount ( )
        {
        if ( log == null )
            return 0;
        return log.numOfEntries ( );
        }

    /**
     * Returns then object at the given row and column.
     */
    public Object getValueAt ( int row, int col )
        {
        // The key column shows raw text; only the event column is rendered as HTML.
        if ( col == 0 )
            return log.getKey ( row );
        return createEventString ( log.getEvent ( row ) );
        }

    /**
     * Wraps the event text in HTML, turning line breaks into &lt;br&gt; and
     * dropping a trailing line break.
     */
    public static String createEventString ( String str )
        {
        // One trailing newline is dropped so it does not add an empty line; e.g. "a\nb\n" becomes
        // "<html><body>a<br>b</body></html>".
        if ( str.endsWith ( "\n" ) )
            {
            return ( "<html><body>"
                + gub.Util.replaceString ( str.substring ( 0, str.length ( ) - 1 ),
                    "\n", "<br>" ) + "</body></html>" );
            }
        return "<html><body>" + gub.Util.replaceString ( str, "\n", "<br>" )
            + "</body></html>";
        }

    /**
     * Returns the event at the given row.
     */
    public String getEvent ( int row )
        {
        return log.getEvent ( row );
        }

    /**
     * Returns whether the given cell is editable based on the lock key.
     */
    public boolean isCellEditable ( int row, int col )
        {
        // Keys are never editable in the table; events follow the entry lock key.
        if ( col == 0 )
            return false;
        return log.isEditable ( row, lockKey );
        }

    /**
     * Sets the value at the ceratin row and column.
     * 
     * @param obj
     * @param row
     * @param col
     */
    public void setValueAt ( Object obj, int row, int col )
        {
        if ( col == 0 )
            return;
        // The edit goes through the game controller by ID, not straight into the log, so the
        // change is handled the same way as other log changes.
        game.changeLogEntry ( getEntryId ( row ), (String) obj );
        }
    }
