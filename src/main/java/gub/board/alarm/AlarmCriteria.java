package gub.board.alarm;

import gub.event.BaseGUBEvent;

import java.io.Serializable;

/**
 * The criteria which is used to see if the alarm
 * needs to be triggered.
 */
public abstract class AlarmCriteria implements Serializable{
  /**
   * Decides whether an event triggers the alarm; must be serializable along with it.
   */
  public abstract boolean match(Alarm alarm,BaseGUBEvent event);
}
