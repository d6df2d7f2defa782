package gub.board.alarm;

import gub.event.PieceEvent;
import gub.event.PieceListener;

import java.awt.Frame;

/**
 * An alarm that fires when the range tracked between pieces is within a
 * certian range.
 *  
 */
public class RangeAlarm extends Alarm implements PieceListener
    {
    /**
     * Declared for serialization.
     */
    static final long serialVersionUID = -5601308804344377118L;

    /**
     * Constructor default.
     */
    public RangeAlarm()
        {
        // The short passed up is handed to Alarm unexplained; its meaning lives in Alarm, so keep
        // it unchanged unless Alarm is read.
        super ( (short) 1 );
        }

    /**
     * Edit dialog for the alarm.
     * 
     * @param frm Frame used to display dialog.
     * @param ac Alarm controller for game.
     */
    public AlarmEditDlg editDialog ( Frame frm, AlarmController ac )
        {
        return new DlgRangeAlarm ( frm, "Range Alarm", this, ac );
        }

    /**
     * Called when registering alarm.
     * 
     * @param ac Alarm controller for game.
     */
    public void registeredHandler ( AlarmController ac )
        {
        super.registeredHandler ( ac );
        System.out.println ( "RangeAlarm: registeredHandler" );
        // Piece updates reach this alarm only after this registration; unregisteredHandler removes
        // the same listener, so the two must stay paired.
        ac.getGameController ( ).addPieceListener ( this );
        }

    /**
     * Called when the alarm gets unregistered.
     * 
     * @param ac Alarm controller for game.
     */
    public void unregisteredHandler ( AlarmController ac )
        {
        // Unlike registeredHandler this does not call the super handler, so any base-class
        // unregister work is skipped here.
        ac.getGameController ( ).removePieceListener ( this );
        }

    /**
     *  Returns String representation of this object.
     */
    public String toString ( )
        {
        if ( getCriteria ( ) == null ) return "Nothing";
        // The cast assumes only RangeAlarmCriteria is ever set on this alarm; any other criteria
        // type throws ClassCastException here.
        RangeAlarmCriteria crit = (RangeAlarmCriteria) getCriteria ( );
        if ( crit.getRangeTracker ( ) == null ) return "Nothing";
        // Before registration there is no controller, so the tracker is printed without game
        // context.
        if ( getAlarmController ( ) == null )
            return crit.getRangeTracker ( ).toString ( );
        return crit.getRangeTracker ( ).toString (
            getAlarmController ( ).getGameController ( ) );
        }

    /**
     * Called when piece is updated. Tests to see if the alarm should display.
     * 
     * @param pe New piece event.
     */
    public void pieceEvent ( PieceEvent pe )
        {
        // Every piece event is forwarded; RangeAlarmCriteria.match does the filtering down to
        // location updates.
        testCriteriaAndDisplay ( pe );
        }
    }
