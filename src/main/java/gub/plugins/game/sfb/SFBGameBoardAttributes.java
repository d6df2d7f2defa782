/*
 * Holds the per-board state of the game plugin: the current turn and impulse, window popup and
 * suppression preferences, dialog bounds, the last segment, the user's own impulse action, and
 * name-to-number tables for opponent items. readDefaults and saveDefaults load and store the
 * preference subset as user properties under keys prefixed with the plugin id, booleans as "1"/"0"
 * and bounds as rectangles. The turn/impulse clock runs 32 impulses per turn, both counted from
 * zero, and a first-impulse flag makes the first nextImpulse call a no-op. TurnImpulse snapshots a
 * position and orders positions by turn, then impulse.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.board.GameBoardAttributes;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import pd.pfranz.util.ValueUtil;

public class SFBGameBoardAttributes extends GameBoardAttributes 
{
	static final long serialVersionUID = 8499299989152526946L;
	
	protected int currentTurn;
	protected int currentImpulse;
	protected boolean firstImpulse = true;
	protected boolean isSsdWindowPopup;
	protected boolean isEafWindowPopup;
	protected boolean isImpChartWindowPopup;
	protected boolean isWeaponStatusWindowPopup;
	protected boolean isExpendableWindowPopup;
	protected boolean isSquadronWindowPopup;
	protected boolean isSuppressWaiting;
	protected boolean isSuppressMovementEcho;
	protected boolean autoLogActivityFire;
	protected String lastSegment;
	protected HashMap myWeaponOrders;
	protected Rectangle fireDlgBounds;
	protected Rectangle activityDlgBounds;
	// The name vectors are for number lookups
	protected Vector ssdNames;
	protected Vector eafNames;
	protected Vector expNames;
	protected Vector squadronNames;
	protected ImpulseAction myAction;

	public SFBGameBoardAttributes(String pluginId)
	{
		super(pluginId);
	}
	
	public int getCurrentImpulse() { return currentImpulse; }
	public int getCurrentTurn() { return currentTurn; }
	public boolean isSsdWindowPopup() { return isSsdWindowPopup; }
	public boolean isEafWindowPopup() { return isEafWindowPopup; }
	public boolean isImpChartWindowPopup() { return isImpChartWindowPopup; }
	public boolean isWeaponStatusWindowPopup() { return isWeaponStatusWindowPopup; }
	public boolean isExpendableWindowPopup() { return isExpendableWindowPopup; }
	public boolean isSquadronWindowPopup() { return isSquadronWindowPopup; }
	public boolean isSuppressWaiting() { return isSuppressWaiting; }
	public boolean isSuppressMovementEcho() { return isSuppressMovementEcho; }
	public boolean autoLogActivityFire() { return autoLogActivityFire; }
	
	public void setSsdWindowPopup(boolean b) { isSsdWindowPopup = b; }
	public void setEafWindowPopup(boolean b) { isEafWindowPopup = b; }
	public void setImpChartWindowPopup(boolean b) { isImpChartWindowPopup = b; }
	public void setWeaponStatusWindowPopup(boolean b) { isWeaponStatusWindowPopup = b; }
	public void setExpendableWindowPopup(boolean b) { isExpendableWindowPopup = b; }
	public void setSquadronWindowPopup(boolean b) { isSquadronWindowPopup = b; }
	public void setSuppressWaiting(boolean b) { isSuppressWaiting = b; }
	public void setSuppressMovementEcho(boolean b) { isSuppressMovementEcho = b; }
	public void setAutoLogActivityFire(boolean b) { autoLogActivityFire = b; }
	
	public Rectangle getActivityDlgBounds() { return activityDlgBounds; }
	public void setActivityDlgBounds(Rectangle rect) 
	{ activityDlgBounds = rect; }
	
	public Rectangle getFireDlgBounds() { return fireDlgBounds; }
	public void setFireDlgBounds(Rectangle rect) 
	{ fireDlgBounds = rect; }
	
	public String getLastSegment() { return lastSegment; }
	public void setLastSegment(String segment) 
	{ lastSegment = segment; }
	
	public ImpulseAction getMyImpulseAction() { return myAction; }
	public void setMyImpulseAction(ImpulseAction action) 
	{ myAction = action; }
	
	/**
	 * Returns the position of name in vec, appending it first if absent, so numbers are handed out
	 * in first-seen order and stay stable while the vector only grows; a null name returns -1 and
	 * is never stored.
	 */
	private int getNameNumber(Vector vec, String name) 
	{
		if (name == null)
			return -1;
		int index = vec.indexOf(name);
		if (index >= 0)
			return index;
		// The new element's index equals the size before adding, e.g. a vector holding two names
		// gives the third name 2.
		index = vec.size();
		vec.addElement(name);
		return index;
	}
	
	/**
	 * Each of the four lookup methods keeps its own vector, so the same name can get different
	 * numbers in different categories.
	 */
	public int getOpponentEafNumber(String name) 
	{
		if (eafNames == null)
			eafNames = new Vector();
		return getNameNumber(eafNames, name);
	}
	
	public int getOpponentSsdNumber(String name) 
	{
		if (ssdNames == null)
			ssdNames = new Vector();
		return getNameNumber(ssdNames, name);
	}

	public int getOpponentExpNumber(String name) 
	{
		if (expNames == null)
			expNames = new Vector();
		return getNameNumber(expNames, name);
	}
	
	public int getOpponentSquadronNumber(String name) 
	{
		if (squadronNames == null)
			squadronNames = new Vector();
		return getNameNumber(squadronNames, name);
	}
	
	public void readDefaults()
	{
		super.readDefaults();
		// Missing bounds stay null rather than getting a default rectangle.
		activityDlgBounds = GUB.getUserInfoPropRectangle(pluginId+".activityDlgBounds", null);
		fireDlgBounds = GUB.getUserInfoPropRectangle(pluginId+".fireDlgBounds", null);
		// Each boolean defaults to "0" (false) when the property is absent; the key strings must
		// match those written in saveDefaults exactly, including the suppress keys that drop the
		// "is" prefix.
		isSsdWindowPopup = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".isSsdWindowPopup", "0"));		
		isEafWindowPopup = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".isEafWindowPopup", "0"));		
		isExpendableWindowPopup = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".isExpendableWindowPopup", "0"));		
		isSquadronWindowPopup = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".isSquadronWindowPopup", "0"));		
		isImpChartWindowPopup = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".isImpChartWindowPopup", "0"));	
		isWeaponStatusWindowPopup = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".isWeaponStatusWindowPopup", "0"));	
		isSuppressWaiting = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".suppressWaiting", "0"));
		isSuppressMovementEcho = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".suppressMovementEcho", "0"));
		autoLogActivityFire = ValueUtil.getBooleanValue(
				GUB.getUserInfoProp(pluginId+".autoLogActivityFire", "0"));
	}

	public void saveDefaults()
	{
		super.saveDefaults();
		GUB.setUserInfoProp(pluginId+".fireDlgBounds", fireDlgBounds);		
		GUB.setUserInfoProp(pluginId+".activityDlgBounds", activityDlgBounds);		
		// Booleans are stored as "1"/"0" so readDefaults can parse them back with
		// ValueUtil.getBooleanValue.
		GUB.setUserInfoProp(pluginId+".isSsdWindowPopup", isSsdWindowPopup ? "1" : "0");		
		GUB.setUserInfoProp(pluginId+".isEafWindowPopup", isEafWindowPopup ? "1" : "0");		
		GUB.setUserInfoProp(pluginId+".isExpendableWindowPopup", isExpendableWindowPopup ? "1" : "0");		
		GUB.setUserInfoProp(pluginId+".isSquadronWindowPopup", isSquadronWindowPopup ? "1" : "0");		
		GUB.setUserInfoProp(pluginId+".isImpChartWindowPopup", isImpChartWindowPopup ? "1" : "0");		
		GUB.setUserInfoProp(pluginId+".isWeaponStatusWindowPopup", isWeaponStatusWindowPopup ? "1" : "0");		
		GUB.setUserInfoProp(pluginId+".suppressWaiting", isSuppressWaiting ? "1" : "0");		
		GUB.setUserInfoProp(pluginId+".suppressMovementEcho", isSuppressMovementEcho ? "1" : "0");
		GUB.setUserInfoProp(pluginId+".autoLogActivityFire", autoLogActivityFire ? "1" : "0");
	}
	
    public TurnImpulse getCurrentTurnImpulse()
    {
        // Builds a new TurnImpulse each call, so the caller gets a snapshot that later clock
        // changes do not alter.
        return new TurnImpulse(getCurrentTurn(), getCurrentImpulse());
    }
	
    public void setCurrentTurnImpulse(TurnImpulse ti)
    {
        // A null position is ignored and leaves the clock and the first-impulse flag untouched.
        if (ti == null)
           return;
        this.currentImpulse = ti.impulse;
        this.currentTurn = ti.turn;
        // Once a position is set explicitly, the next nextImpulse call advances instead of being
        // swallowed.
        firstImpulse = false;
    }
    
    public void setCurrentImpulse(int impulse)
    {
        this.currentImpulse = impulse;
        firstImpulse = false;
    }
    
    /**
     * Unlike setCurrentImpulse, this leaves firstImpulse as it is.
     */
    public void setCurrentTurn(int turn)
    {
        this.currentTurn = turn;
    }
    
	public boolean isFirstImpulse() { return firstImpulse; }
	
    public void nextImpulse()
    {
        
        // The first call after construction only consumes the flag, so the starting impulse is
        // played before any advance.
        if (firstImpulse)
        {
            firstImpulse = false;
            return;
        }
        // Turn rolls over before the impulse wraps: turn 2, impulse 31 becomes turn 3, impulse 0.
        if (currentImpulse == 31)
        {
            currentTurn++;
        }
        
        currentImpulse++;
        currentImpulse %= 32;
    }
    
    /**
     * Steps back one impulse, borrowing from the turn at impulse 0: turn 3, impulse 0 becomes turn
     * 2, impulse 31; firstImpulse is not changed.
     */
    public void previousImpulse()
    {
        currentImpulse--;
        if (currentImpulse < 0)
        {
            currentTurn--;
            currentImpulse = 31;
        }
        
        currentImpulse %= 32;
    }

    /**
     * A serializable turn/impulse position kept zero-based internally; the getters and
     * toUserString add one for display while toString shows the raw values.
     */
    public static class TurnImpulse implements Serializable
    {
		public int turn;  // Starts at 0
        public int impulse; // Starts at 0
		static final long serialVersionUID = -1573448693377278723L;
        
        public TurnImpulse(int turn, int impulse)
        {
            this.turn = turn;
            this.impulse = impulse;
        }
        
        public int getTurn() { return turn + 1; }
        public int getImpulse() { return impulse + 1; }
        
        public String toUserString() 
        {
        	// Turn 0, impulse 4 displays as "1.5".
        	return ""+(turn+1)+"."+(impulse+1);
        }
        
        public String toString() 
        {
        	return ""+turn+"."+impulse;
        }

        /**
         * Equality means the same turn and impulse, decided through compare.
         */
        public boolean equals(Object obj)
        {
            if (obj == null)
                return false;
            
            if (!(obj instanceof TurnImpulse))
            {
                return false;
            }

            return (compare((TurnImpulse)obj) == 0);
        }
        
        public int compare(TurnImpulse ti)
        {
            return compare(ti.turn, ti.impulse);
        }
        
        /**
         * Returns -1 when this position is later than the given one and 1 when it is earlier,
         * checking turn first and impulse only on a tie: 2.5 against 2.3 gives -1, 1.9 against 2.0
         * gives 1.
         */
        public int compare(int turn, int impulse)
        {
            if (this.turn > turn)
                return -1;
            if (this.turn < turn)
                return 1;
            if (this.impulse > impulse)
                return -1;
            if (this.impulse < impulse)
                return 1;
            return 0;
        }
    }    
    
}
