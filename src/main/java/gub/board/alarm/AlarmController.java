/*
 * Keeps the live list of alarms for one game, binding each to itself through registeredHandler and
 * releasing it through unregisteredHandler. addAlarm also hands the list to the game board, and
 * registerAlarms pulls the board's stored alarms back in, so the board holds the alarms across
 * sessions. displayAlarmMessage is the callback alarms use to show their message and ask whether
 * to repeat.
 */
package gub.board.alarm;

import gub.GameController;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/*
 *
 * This class is in charge of registering and unregistering alarms
 *
 */
public class AlarmController{

	GameController gc;

	/**
	 * Created lazily by the first add, find or register call; until then it is null, and
	 * getRegisteredAlarms returns null.
	 */
	ArrayList registeredAlarms;

	public static final short RANGE_ALARM=1;

	public AlarmController(GameController gc){
		this.gc=gc;

	}
// ~ Attributes ----------------------------------------------------------------------------
	public GameController getGameController(){
		return gc;
	}
// ~ Methodes---------------------------------------------------------------------
	/**
	 * Registers a single alarm
	 */
	public void addAlarm(Alarm alarm){
		if (registeredAlarms==null)
			registeredAlarms=new ArrayList();
		alarm.registeredHandler(this);
		registeredAlarms.add(alarm);
		// Hands the whole list to the board each time an alarm is added.
		gc.getGameBoard().setAlarms(registeredAlarms);
	}
	/**
	 * Unregister and delete the alarm
	 */
	public void deleteAlarm(Alarm alarm){
		alarm.unregisteredHandler(this);
		if (registeredAlarms!=null)
			registeredAlarms.remove(alarm);
	}

	/**
	 * Unregister and reregister the alarm
	 */
	public void editAlarm(Alarm alarm){
		alarm.unregisteredHandler(this);
		alarm.registeredHandler(this);
	}
	public ArrayList getRegisteredAlarms(){
		return registeredAlarms;
	}
	public List findAlarms(String key){
		ArrayList results=new ArrayList();
		if (registeredAlarms==null)
					registeredAlarms=new ArrayList();
		for(int i=0; i<registeredAlarms.size(); i++){
			Alarm alarm=(Alarm)registeredAlarms.get(i);
			// A null key matches only alarms whose key is also null; a non-null key uses equals,
			// e.g. findAlarms("a") returns every alarm keyed "a".
			if (key==null&&alarm.getKey()==null){
				results.add(alarm);
			}
			else
			if (key!=null&& key.equals(alarm.getKey())){
					results.add(alarm);
					}
		}
		return results;
	}

	public void registerAlarms(){
		ArrayList alarms=gc.getGameBoard().getAlarms();
		if (registeredAlarms==null)
			registeredAlarms=new ArrayList();
		for(int i = 0; i<alarms.size(); i++){
			((Alarm)alarms.get(i)).registeredHandler(this);
			registeredAlarms.add(alarms.get(i));
		}
	}
	public void unregisterAlarms(){
		if (registeredAlarms==null)
			return;
			for(int i = 0; i<registeredAlarms.size(); i++){
				((Alarm)registeredAlarms.get(i)).unregisteredHandler(this);
			}
			registeredAlarms.clear();
	}

	/**
	 * Returns true only when askForRepeat is set and the user answers Yes; No, Cancel, closing the
	 * dialog, or a plain message without a repeat question all return false, which Alarm turns
	 * into FIRED_NOREPEAT.
	 */
	public  boolean displayAlarmMessage(String message,boolean askForRepeat){
		if(askForRepeat){
			int result=JOptionPane.showConfirmDialog(getGameController().getGameBoard().getUserInterface(),
			"AlarmL "+message+
			"\n Do you want to see this again?");
			if(result==JOptionPane.YES_OPTION){
				return true;
			}
		}
		else{
			JOptionPane.showMessageDialog(getGameController().getGameBoard().getUserInterface(),
			"Alarm: "+message);
		}
		return false;
	}
}
