package gub.board.alarm;

import gub.board.rtracker.RangeTracker;
import gub.event.BaseGUBEvent;
import gub.event.PieceEvent;

/**
 * The alarm criteria for range alarms use a range tracker to store all the data
 * about ranges. This method will call the range tracker to do all the work.
 */
public class RangeAlarmCriteria extends ValueCriteria
    {
    RangeTracker rtracker;

    /**
     * Constructor for the criteria.
     * 
     * @param range1
     *            The range to be on if compareType is LESS_THAN, GREATER_THAN
     *            or EQUAL_TO.
     * @param range2
     *            The range to match on if the compare type is BETWEEN.
     * @param compareType
     *            The operation the criteria should perform.
     */
    public RangeAlarmCriteria ( int range1, int range2, short compareType )
        {
        // Values start null and are filled through the range setters so negative ranges are
        // normalised to null the same way as later edits.
        super ( null, null, compareType );
        setRange1 ( range1 );
        setRange2 ( range2 );
        }

    /**
     * Returns the first range to test against.
     */
    public int getRange1 ( )
        {
        // A null value stands for an unset range and is reported as -1, the same sentinel the
        // setter turns back into null.
        Integer val = (Integer) getValue1 ( );
        if ( val == null ) return -1;
        return val.intValue ( );
        }

    /**
     * Sets the first range to test against.
     */
    public void setRange1 ( int range )
        {
        // Any negative range clears the value, e.g. setRange1(-5) then getRange1() gives -1, not
        // -5.
        if ( range < 0 ) setValue1 ( null );
        else setValue1 ( new Integer ( range ) );
        }

    /**
     * Returns the second range to test against.
     */
    public int getRange2 ( )
        {
        Integer val = (Integer) getValue2 ( );
        if ( val == null ) return -1;
        return val.intValue ( );
        }

    /**
     * Sets the second range to test against.
     */
    public void setRange2 ( int range )
        {
        if ( range < 0 ) setValue2 ( null );
        else setValue2 ( new Integer ( range ) );
        }

    /**
     * Returns the Range tracker for the criteria.
     */
    public RangeTracker getRangeTracker ( )
        {
        return rtracker;
        }

    /**
     * Sets the range tracker for the criteria.
     */
    public void setRangeTracker ( RangeTracker tracker )
        {
        rtracker = tracker;
        }

    /**
     * Matches the data agains the ranges specified and the range tracker.
     */
    public boolean match ( Alarm alarm, BaseGUBEvent event )
        {
        // Without a tracker the alarm can never fire.
        if ( rtracker == null ) return false;
        if ( event.getType ( ).equals ( PieceEvent.PIECE_UPDATE ) )
            {
            PieceEvent pe = (PieceEvent) event;
            // Only moves matter; other piece attribute changes leave the range unchanged and are
            // ignored.
            if ( pe.getAttribute ( ).equals ( "boardLocation" ) )
                {
                // Pieces the tracker does not follow cannot change its range, so their moves are
                // skipped.
                if ( rtracker.isUsed ( pe.getId ( ) ) )
                    {
                    // The range is recomputed from the whole game, not just the moved piece.
                    int range = rtracker.getRange ( alarm
                        .getAlarmController ( )
                        .getGameController ( ) );
                    // An unset range1 (null value) is passed to compareTo here; whether that
                    // throws depends on Integer.compareTo with null.
                    return compareValue ( new Integer ( range ) );
                    }
                }
            }
        return false;
        }
    }
