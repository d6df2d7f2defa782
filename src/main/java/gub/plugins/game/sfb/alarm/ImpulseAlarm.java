package gub.plugins.game.sfb.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;

import java.awt.Frame;

/**
 * An alarm where the criteria is being reached an impulse in the game. This type of
 * alarm will pop-up a message dialog when the specified game impulse is reached.
 * 
 */
public class ImpulseAlarm extends Alarm implements GamePluginListener{

	public ImpulseAlarm(){
		// The kind passed to Alarm here is 2, unlike ChangeSpeedAlarm's 3.
		super((short) 2);
	}

	
	public AlarmEditDlg editDialog(Frame frame, AlarmController ac) {
		return new DlgImpAlarm(frame,"Impulse Alarm",this,ac);
	}

	public void registeredHandler(AlarmController ac) {
		super.registeredHandler(ac);
		// Listens to plugin events only while registered, so each event can be checked for the
		// awaited impulse.
		ac.getGameController().addGamePluginListener(this);
	}

	public void unregisteredHandler(AlarmController ac) {
		ac.getGameController().removeGamePluginListener(this);
	}

	
	public String toString(){
		if(getCriteria() == null)
			return "Nothing";
		ImpulseAlarmCriteria crit = (ImpulseAlarmCriteria)getCriteria();
		return crit.toString();
	}
	
	/**
	 * Every plugin event goes to the criteria check; only a matching SET_IMP event counts.
	 */
	public void pluginEvent(GamePluginEvent pe) {
		testCriteriaAndDisplay(pe);
	}
}
