package gub.event;

import gub.board.eventlog.EventLog;

import java.io.Serializable;

/**
 * Implements events that track local events on the EventLog.
 */

public class LogEntryEvent
  extends BaseGUBEvent
  implements Serializable
{
  static final long serialVersionUID = 8155444113026768882L;

  // types
  public static String LOG_UPDATE = "UPDATE";
  /**
   * The same string values as the PieceEvent ADD and REMOVE types, so the type alone does not tell
   * the two kinds apart.
   */
  public static String LOG_ADD = "ADD";
  public static String LOG_REMOVE = "REMOVE";

  /**
   * Takes a log entry, the type and the old and new values that have
   * changed.
   */
  public LogEntryEvent (EventLog.Entry entry, String type, Object oldval, Object newval)
  {
    // The id stays null when no log entry is given.
    super (null, type, oldval, newval);
    if (entry != null) {
      // The entry's unique id becomes the event id.
      setId (entry.getUniqueId ());
    }
  }

  /**
   * Takes a log entry and the type that has changed.
   */
  public LogEntryEvent (EventLog.Entry entry, String type)
  {
    this (entry, type, null, null);
  }

}
