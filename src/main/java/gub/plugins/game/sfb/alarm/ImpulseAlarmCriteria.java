/*
 * Alarm criteria that is met when the game reaches a set turn and impulse. match accepts only an
 * event of type SET_IMP whose new value equals the stored TurnImpulse by equals. toString
 * describes the awaited turn and impulse for display.
 */
package gub.plugins.game.sfb.alarm;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmCriteria;
import gub.event.BaseGUBEvent;
import gub.plugins.game.sfb.SFBGameBoardAttributes;

public class ImpulseAlarmCriteria extends AlarmCriteria {

    /**
     * Impulse/turn to wait for.
     */
    SFBGameBoardAttributes.TurnImpulse turnImp; 
    
    public ImpulseAlarmCriteria(SFBGameBoardAttributes.TurnImpulse ti) {
        setTurnImpulse(ti);
    }

    /**
     * Impulse/turn to wait for. 
     */
    public void setTurnImpulse(SFBGameBoardAttributes.TurnImpulse ti) {
        turnImp = ti;
    }

    public SFBGameBoardAttributes.TurnImpulse getTurnImpulse() {
        return turnImp;
    }

    
    
    /**
     * Event must be a SET_IMP type whose new value equals the awaited turn/impulse.
     */
    public boolean match(Alarm alarm, BaseGUBEvent event) {
        // With no turn/impulse set, the criteria never matches.
        if(turnImp == null) return false;
        if(event.getType().equals("SET_IMP")){
            // For SET_IMP events the new value must be a TurnImpulse, or the cast throws.
            SFBGameBoardAttributes.TurnImpulse ti = (SFBGameBoardAttributes.TurnImpulse)event.getNewValue();
            if(turnImp.equals(ti))
                return true;
        } 
        return false;
    }

    
    public String toString(){
        if(turnImp == null) return "Waiting for Nothing";
        return "Waiting for Impulse "+turnImp.toUserString();
    }
}
