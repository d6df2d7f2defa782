package gub.board.alarm;

/**
 * Generic criteria used for storing a value to check against a BaseGUBEvent
 * class, that implements the Comparable interface.
 */
public abstract class ValueCriteria extends AlarmCriteria
    {
    /**
     * Bitmasks for compareType
     */
    public static final short EQUAL_TO = 1;

    /**
     * Flags combine by OR, e.g. LESS_THAN|EQUAL_TO (3) means "at most value1".
     */
    public static final short LESS_THAN = 2;

    public static final short GREATER_THAN = 4;

    /**
     * NOT inverts the final result of all other flags, e.g. NOT|EQUAL_TO (9) means "differs from
     * value1".
     */
    public static final short NOT = 8;

    /**
     * BETWEEN is exclusive of both ends unless EQUAL_TO is also set, e.g. BETWEEN|EQUAL_TO (17)
     * with 2 and 5 matches 2..5 inclusive.
     */
    public static final short BETWEEN = 16;

    /**
     * Compare in the manner specified by compareType.
     */
    short compareType;

    /**
     * This value is one value matched against.
     */
    Comparable value1;

    /**
     * This value is the other value matched against.
     */
    Comparable value2;

    /**
     * Sets up the values to compare with and the matching method.
     * 
     * @param value1
     *            First value to compare with.
     * @param value2
     *            Second value to compare with, used for BETWEEN.
     * @param compareType
     *            Bitmask of the comparing types EQUAL_TO, NOT, LESS_THAN,
     *            GREATER_THAN, BETWEEN.
     */
    public ValueCriteria ( Comparable value1, Comparable value2,
            short compareType )
        {
        this.value1 = value1;
        this.value2 = value2;
        this.compareType = compareType;
        }

    /**
     * Returns one of the values of the criteria
     */
    public Comparable getValue1 ( )
        {
        return value1;
        }

    /**
     * Set the first value of the criteria
     */
    public void setValue1 ( Comparable obj )
        {
        value1 = obj;
        }

    /**
     * Returns the other value of the criteria
     */
    public Comparable getValue2 ( )
        {
        return value2;
        }

    /**
     * Sets the other value of the criteria.
     */
    public void setValue2 ( Comparable obj )
        {
        value2 = obj;
        }

    /**
     * Returns how the value should be compared
     */
    public short getCompareTpye ( )
        {
        return compareType;
        }

    /**
     * Sets how the value should be compared.
     */
    public void setCompareTpye ( short type )
        {
        compareType = type;
        }

    /**
     * Compares the given comparable object and returns the status.
     */
    public boolean compareValue ( Comparable obj )
        {
        // A null candidate never matches, and this early return skips NOT, so NOT cannot turn it
        // into a match.
        if ( obj == null )
            return false;
        int comp = obj.compareTo ( value1 );
        boolean match = false;
        // The checks are ORed: any satisfied flag sets match and none clears it again until NOT.
        if ( comp == 0 && isType ( compareType, EQUAL_TO ) )
            match = true;
        if ( comp < 0 && isType ( compareType, LESS_THAN ) )
            match = true;
        if ( comp > 0 && isType ( compareType, GREATER_THAN ) )
            match = true;
        if ( isType ( compareType, BETWEEN ) )
            {
            if ( comp > 0 && obj.compareTo ( value2 ) < 0 )
                match = true;
            // With BETWEEN, EQUAL_TO also matches value1 exactly through the earlier check, so
            // this branch adds only the value2 end and the interior.
            if ( isType ( compareType, EQUAL_TO ) && comp >= 0
                    && obj.compareTo ( value2 ) <= 0 )
                match = true;
            }
        if ( isType ( compareType, NOT ) )
            match = !match;
        return match;
        }

    /**
     * Returns true if the type is set or false.
     */
    public static boolean isType ( short type, short compType )
        {
        // True only when every bit of compType is set in type, so a multi-bit compType asks for
        // all of them.
        return ( type & compType ) == compType;
        }

    /**
     * Returns the string of the criteria
     */
    public String toString ( )
        {
        StringBuffer buf = new StringBuffer ( );
        buf.append ( CriteriaPanel.getCompareStringForType ( compareType, true ) );
        buf.append ( " " );
        if ( value1 != null )
            buf.append ( value1.toString ( ) );
        if ( isType ( compareType, BETWEEN ) )
            {
            buf.append ( " and " );
            if ( value2 != null )
                buf.append ( value2.toString ( ) );
            }
        return buf.toString ( );
        }
    }
