/*
 * Base for serializable alarms that test game events against optional criteria and, on a match,
 * show a message through the controller that registered them. testCriteriaAndDisplay is the entry
 * point: it skips alarms already marked FIRED_NOREPEAT and asks matchCriteria. On a match it sends
 * the notification either to the parent alarm, if one is set, or to the controller's dialog. It
 * then records from the returned answer whether to keep firing. The controller reference is
 * transient, so registeredHandler has to be called again after deserialization before any
 * notification.
 */
package gub.board.alarm;

import gub.event.BaseGUBEvent;

import java.awt.Frame;
import java.io.Serializable;

/**
 * A generic alarm
 */
public abstract class Alarm implements Serializable{
  final static long serialVersionUID=5968371886269331603L;

  public static final short UNFIRED = 0; ///< The alarm is inactive; no decision has been made to issue an alert yet.
  public static final short FIRED_NOREPEAT = 1; ///< The alarm has fired and a decision not to be notified again has been made.
  public static final short FIRED_REPEAT = 2; ///< The alarm has fired; we should be notified again if it fires again.

  boolean isRepeating;
  short status;
  String message;
  short kind;
  Alarm parentAlarm;
  AlarmCriteria criteria;
  String key;
  /**
   * Not serialized, so it is null after deserialization until registeredHandler sets it;
   * displayAlarmMessage needs it to be set.
   */
  transient AlarmController ac;

  public Alarm(short kind){
    this.kind=kind;
  }
  public short getKind(){
    return kind;
  }
  public AlarmController getAlarmController(){
    return ac;
  }
  public void registeredHandler(AlarmController ac){
    this.ac=ac;
  }
  public abstract void unregisteredHandler(AlarmController ac);
  public abstract AlarmEditDlg editDialog(Frame owner,AlarmController ac);
  protected boolean displayAlarmMessage(){
    return ac.displayAlarmMessage(getMessage(),isRepeating());
  }
  protected boolean notifyOfMatch(Alarm alarm){
    return displayAlarmMessage();
  }
  protected void testCriteriaAndDisplay(BaseGUBEvent event){
    if(getStatus()==FIRED_NOREPEAT){
      return;
    }
    if(matchCriteria(event)){
      boolean result;
      if(parentAlarm!=null){
        result=parentAlarm.notifyOfMatch(this);
      }
      else{
        result=displayAlarmMessage();
      }
      // A true answer (the user wants to see it again) keeps the alarm live as FIRED_REPEAT; false
      // parks it at FIRED_NOREPEAT, which the check at the top then skips until reset.
      setStatus(result?FIRED_REPEAT:FIRED_NOREPEAT);
    }
  }
  protected boolean matchCriteria(BaseGUBEvent event){
    if(criteria==null){
      // No criteria means every event matches.
      return true;
    }
    return criteria.match(this,event);
  }
  public AlarmCriteria getCriteria(){
      return criteria;
  }
  public void setCriteria(AlarmCriteria value){
    criteria=value;
  }
  public boolean isRepeating(){
    return isRepeating;
  }
  public void setRepeating(boolean b){
    isRepeating=b;
  }
  public short getStatus(){
    return status;
  }
  public void reset(){
    setStatus(UNFIRED);
  }
  protected void setStatus(short newStatus){
    status=newStatus;
  }
  public void setMessage(String msg){
    message=msg;
  }
  public String getMessage(){
    return message;
  }
  public void setKey(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}

}
