package gub.event;

/**
 * Implements a event with a message for a listener to handle.
 */

public class GenericMessageEvent
  extends BaseGUBEvent
{
  static final long serialVersionUID = -8315836737004548599L;
  
  /**
   * The source is kept alongside the event fields and has no getter here.
   */
  Object src;

  /**
   * Construct a GBEvent that identifies the listener to handle the
   * event; an name for the action that the listener to preform; and
   * two values to use to perform the action.
   *
   * @param source The object source initiating the event.
   * @param type The name for the action to preform.
   * @param value1 The first value, also returned as the message.
   * @param value2 The second value.
   */
  public GenericMessageEvent (Object source, String type, Object value1, Object value2)
  {
    // value1 goes into the old value slot, so getMessage returns value1 and value2 comes back from
    // getNewValue.
    super (null, type, value1, value2);
    src = source;
  }

  /**
   * Construct a GBEvent that identifies the listener to handle the
   * event; an name for the action that the listener to preform; and
   * the message to use to perform the action.
   *
   * @param source The object source initiating the event.
   * @param name The name for the action to preform.
   * @param message The message to use for performing the action.
   */
  public GenericMessageEvent (Object source, String name, Object message)
  {
    // The message is stored as the old value, which getMessage and getParameter both return.
    super (null, name, message, null);
    src = source;
  }
  
  /**
   * Construct a GBEvent with an empty action name and the message to
   * use to perform the action.
   *
   * @param source The object source initiating the event.
   * @param message The message to use for performing the action.
   */
  public GenericMessageEvent (Object source, Object message)
  {
    // An empty action name, so getType and getID return "" and not null.
    this (source, "", message);
  }

  /**
   * Returns the type or action name, not the id field; getId gives a different value.
   */
  public String getID ()         { return getType (); }
  public Object getMessage ()    { return getOldValue (); }
}
