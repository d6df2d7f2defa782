package gub.board.eventlog;

import gub.GUB;

import java.io.Serializable;
import java.util.Vector;

/**
 * An event log consits of a list of entries. Each entry has an event and a key
 * and a author.
 */
public class EventLog implements Serializable
    {
    /** Default serial version UID. */
    static final long serialVersionUID = 6943476877732438147L;

    /** Vector of log entry pieces. */
    Vector entries = new Vector ( );

    /**
     * Method used to call addEntry method with boolean public entry.
     * 
     * @param eventLockKey
     * @param key
     * @param event
     */
    public Entry addEntry ( String eventLockKey, String key, String event )
        {
        // Entries added this way are private: only their author can view them.
        return addEntry ( eventLockKey, key, event, false );
        }

    /**
     * New entry for the EventLog object. Internally this creates a new entry
     * object, and adds it to the Vector list.
     * 
     * @param eventLockKey
     * @param key
     * @param event
     * @param publicEntry
     *            Whether the entry is viewable by all users.
     */
    public EventLog.Entry addEntry ( String eventLockKey, String key,
            String event, boolean publicEntry )
        {
        return addEntry ( new Entry ( eventLockKey, key, event, publicEntry ) );
        }

    /**
     * Add a new Entry object to the vector of entries.
     * 
     * @param entry
     *            New entry created to add.
     */
    public Entry addEntry ( Entry entry )
        {
        // Duplicates are not checked; the same entry can be added twice.
        entries.addElement ( entry );
        return entry;
        }

    /**
     * Delete a key from the specified index number.
     * 
     * @param entryNo
     *            Index of entry.
     * @param eventLockKey
     *            Lock key for entry.
     */
    public void deleteKey ( int entryNo, String eventLockKey )
            throws WrongLockKey
        {
        // An index out of range throws from Vector before any key check.
        Entry entry = (Entry) entries.elementAt ( entryNo );
        if ( entry.isDeleteable ( eventLockKey ) )
            {
            // Removal shifts later indices down by one, so indices held by callers become stale.
            entries.removeElementAt ( entryNo );
            }
        else
            throw new WrongLockKey ( );
        }

    /**
     * Remove a specific entry.
     * 
     * @param entry
     *            Entry to remove from vector.
     */
    public void deleteEntry ( Entry entry )
        {
        if ( entry == null )
            return;
        // Removal uses Entry.equals, so it drops the first entry with the same unique ID, not
        // necessarily this object.
        entries.removeElement ( entry );
        }

    /**
     * Remove an entry from the list based on the identifier string.
     * 
     * @param id
     *            Unique identifier for an entry.
     */
    public void deleteEntry ( String id )
        {
        deleteEntry ( getEntry ( id ) );
        }

    /**
     * Determines whether an entry at the index is viewable.
     * 
     * @param entryNo
     *            Entry index.
     */
    public boolean isViewable ( int entryNo )
        {
        Entry entry = (Entry) entries.elementAt ( entryNo );
        return entry.isViewable ( );
        }

    /**
     * Determines if an entry at the index is editable.
     * 
     * @param entryNo
     *            Entry index.
     * @param eventLockKey
     *            Lock key for entry.
     */
    public boolean isEditable ( int entryNo, String eventLockKey )
        {
        Entry entry = (Entry) entries.elementAt ( entryNo );
        return entry.isEditable ( eventLockKey );
        }

    /**
     * Get the key at the index.
     */
    public String getKey ( int entryNo )
        {
        Entry entry = (Entry) entries.elementAt ( entryNo );
        return entry.getKey ( );
        }

    /**
     * Get the event at the index.
     */
    public String getEvent ( int entryNo )
        {
        Entry entry = (Entry) entries.elementAt ( entryNo );
        return entry.getEvent ( );
        }

    /**
     * Returns the entry corresponding to the ID string.
     * 
     * @param id
     *            Unique identifier for an entry.
     */
    public Entry getEntry ( String id )
        {
        int index = getIndex ( id );
        if ( index < 0 ) return null;
        return (Entry) entries.elementAt ( index );
        }

    /**
     * Returns the entry at a specific index in the table.
     * 
     * @param index
     *            Index number.
     * @return Entry corresponding to the index.
     */
    public Entry getEntry ( int index )
        {
        return (Entry) entries.elementAt ( index );
        }

    /**
     * Get the index of the entry with the unique ID. Or -1 if not found.
     * 
     * @param id
     */
    public int getIndex ( String id )
        {
        // Linear search; the first entry with a matching ID wins. A null id throws
        // NullPointerException.
        for ( int i = 0; i < entries.size ( ); i++ )
            {
            // The ID comes first in equals so an entry whose ID is null is simply skipped.
            if ( id.equals ( ( (Entry) entries.elementAt ( i ) )
                .getUniqueId ( ) ) )
                return i;
            }
        return -1;
        }

    /**
     * Set the Event at the specific location.
     * 
     * @param entryNo
     *            Entry to change.
     * @param event
     *            New event withing entry.
     * @param eventLockKey
     *            Lock key.
     */
    public void setEvent ( int entryNo, String event, String eventLockKey )
            throws WrongLockKey
        {
        Entry entry = (Entry) entries.elementAt ( entryNo );
        // Editing and deleting share the same lock key rule through Entry.isEditable.
        if ( !entry.isEditable ( eventLockKey ) )
            {
            throw new WrongLockKey ( );
            }
        entry.setEvent ( event );
        }

    /**
     * Returns the size of the Entries vector.
     */
    public int numOfEntries ( )
        {
        return entries.size ( );
        }

    /**
     * Inner class to handle event log entries.
     */
    public static class Entry implements Serializable
        {
        /**
         * Default serial version UID.
         */
        static final long serialVersionUID = 902134998596034822L;

        /**
         * The key to show the entry.
         */
        String key;

        /**
         * The actual event stored in the log.
         */
        String event;

        /**
         * Who made the entery.
         */
        String author;

        /**
         * Unique identifier for the entry.
         */
        String id;

        /**
         * To prevent deletion the event, the unique lock key string is
         * left.
         */
        String lockKey;

        /**
         * True if this entry is meant to share among all people.
         */
        boolean publicEntry;

        /**
         * Default constructor.
         * 
         * @param eventLockKey
         * @param key
         * @param event
         * @param publicEntry
         *            True if this entry is meant to share among all people.
         */
        public Entry ( String eventLockKey, String key, String event,
                boolean publicEntry )
            {
            this.lockKey = eventLockKey;
            this.key = key;
            this.event = event;
            // The author is fixed to the local user at creation time; sync can later overwrite it.
            author = new String ( gub.GUB.getGUB ( ).getUserName ( ) );

            // The ID is user name plus creation milliseconds, so two entries made by one user in
            // the same millisecond share an ID.
            id = author + System.currentTimeMillis ( );

            this.publicEntry = publicEntry;
            }

        /**
         * Duplicates objects entry.
         * 
         * @param entry
         *            Entry to duplicate into this entry.
         */
        public void sync ( Entry entry )
            {
            // The ID is deliberately not copied, so this entry keeps its own identity and equals
            // result.
            lockKey = entry.lockKey;
            key = entry.key;
            event = entry.event;
            author = entry.author;
            publicEntry = entry.publicEntry;
            }

        /**
         * Returns the entry key.
         */
        public String getKey ( )
            {
            return key;
            }

        /**
         * Returns the event within the entry.
         */
        public String getEvent ( )
            {
            return event;
            }

        /**
         * Returns who made the entry.
         */
        public String getAuthor ( )
            {
            return author;
            }

        /**
         * Returns the unique ID of the entry.
         */
        public String getUniqueId ( )
            {
            return id;
            }

        /**
         * Set the event within the entry.
         */
        public void setEvent ( String event )
            {
            this.event = event;
            }

        /**
         * Set whether this is a public entry.
         */
        public void setPublicEntry ( boolean publicEntry )
            {
            this.publicEntry = publicEntry;
            }

        /**
         * Returns true if the lock key matches the element lock key.
         */
        public boolean isDeleteable ( String eventLockKey )
            {
            // A null key matches only an entry whose lock key is also null; a null entry key never
            // matches a non-null key.
            if ( eventLockKey == null )
                return this.lockKey == eventLockKey;
            return eventLockKey.equals ( this.lockKey );
            }

        /**
         * Returns true of the lock key matches the element lock key.
         */
        public boolean isEditable ( String eventLockKey )
            {
            return isDeleteable ( eventLockKey );
            }

        /**
         * Returns true if the player can view this entry.
         */
        public boolean isViewable ( )
            {
            if ( !publicEntry )
                return gub.GUB.getGUB ( ).getUserName ( ).equals ( author );
            return true;
            }

        /**
         * Returns true of this unique ID matches another entry's.
         * 
         * @param obj
         *            Another Entry.
         */
        public boolean equals ( Object obj )
            {
            if ( obj == null ) return false;
            // Any non-Entry object throws ClassCastException here; hashCode is not overridden to
            // match.
            return id.equals ( ( (Entry) obj ).getUniqueId ( ) );
            }
        }
    }
