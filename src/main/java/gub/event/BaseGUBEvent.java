package gub.event;

import gub.GUB;

import java.io.Serializable;

/**
 * Provides a base set of event for sending between users.  The
 * BaseGUBEvent is basically an event with an enhanced ID to TYPE
 * field and the new ID field. The TYPE field is used to identify
 * major event types for processing.  The old value and new value is
 * used for piece and board moves to provide an easy way to recreate
 * changes to objects on a received event.
 *
 * Globaly use the TYPE field to identify the event to process with a
 * fair amount of generic behaviors.  That said be specific about the
 * TYPE since it makes creating a "remote" event or recreating the
 * event on another instance of the Application possible.
 */

public class BaseGUBEvent
  implements Serializable
{
  static final long serialVersionUID = -8454001650251781644L;
  
  // local user name
  static String userName;
  /**
   * Base type is used to help identify the event and to define a
   * action to preform in the code.
   **/
  String type;
  /**
   * Base id to identify source of action/event (board, piece, etc).
   **/
  String id;
  /**
   * Old value is a serializable object that represents the current
   * state before the change.
   **/
  Object oldValue;
  /**
   * New value is a serializable object that represents the new state
   * after the change.
   **/
  Object newValue;
  /**
   * Local user who sent the event.
   **/
  String sentBy;
  /**
   * Local event is true where local tmp actions happened (dragging)
   * or false a change has been made and must sent back to users.
   **/
  transient boolean isLocal;

  /**
   * Set the local user name used as the sender of new events.  It is
   * global for all events; each instance of an event does not have
   * it's own unique username.
   */
  public static void setUserName (String user)
  {
    // Shared by every event made after this call, so changing it later relabels only events built
    // afterwards, not ones already sent.
    userName = user;
  }
  
  /**
   * Constructor that sets the sending user name.
   */
  public BaseGUBEvent (String id, String type, Object oldval, Object newval)
  {
    // The old and new values are kept as given; for the event to serialize they must themselves be
    // serializable.
    this.id = id; this.type = type; oldValue = oldval; newValue = newval;
    // Every new event starts local; a receiver that recreates a remote event has to clear this
    // itself.
    isLocal = true;

    // The static user name wins over the application's name; if both are missing, sentBy stays
    // null.
    if (userName != null) sentBy = userName;
    else if (GUB.getGUB () != null) sentBy = GUB.getGUB ().getUserName ();
  }

  /**
   * Constructor using type with NULL values.
   */
  public BaseGUBEvent (String id, String type)
  {
    this (id, type, null, null);
  }

  /**
   * Retrieve the event type to better define the event attributes.
   * This is use to filter out actions we don't need to handle or
   * objects to recreate when the event is remote.
   */
  public String getType ()      { return type; }
  /**
   * Retrieve the id for the source of event that the object can use
   * to "process" and query for the object this event was associated
   * with.
   */
  public String getId ()        { return id; }
  /**
   * Local user who sent the event.  Can be null.
   */
  public String getSentBy ()    { return sentBy; }
  /**
   * Old value is a object used in conjunction with the type field to
   * recreate the old value for the event.
   */
  public Object getOldValue ()  { return oldValue; }
  /**
   * New value is a object used in conjunction with the type field to
   * recreate the new value for the event.
   */
  public Object getNewValue ()  { return newValue; }
  /**
   * New value is a object used in conjunction with the type field to
   * recreate the new value for the event.
   */
  public Object getObject ()    { return getNewValue (); }
  /**
   * Old value is a object used in conjunction with the type field as
   * a parameter for the event.
   */
  public Object getParameter () { return getOldValue (); }
  /**
   * Not serialized, so a deserialized event always reads false here whatever the sender had.
   */
  public boolean isLocal ()     { return isLocal; }
  public void setLocal (boolean b) { isLocal = b; }

  /**
   * Protected so that subclasses can fill in the type or id after the base constructor runs.
   */
  protected void setType (String type)             { this.type = type; }
  protected void setId (String id)                 { this.id = id;  }
  /**
   * Set the UserName who sent the event.  For Peer events this might
   * be a false value depending on the generosity of the sender.
   */
  public void setSentBy (String user)           { sentBy = user; }
}
