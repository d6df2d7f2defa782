package gub.plugins.game.sfb;

import java.io.Serializable;

public class SystemBoxStatus implements Serializable {
	static final long serialVersionUID = -6229849730268569548L;
	
	/*
	 * This class stores the status (Last Used, Etc.) 
	 */
	
	/** X Position of the box */
	short x;
	/** Y Position of the box */
	short y;
	/** the kind of systembox */
	short kind;
	/** The kind of system the box has been used as */
	short usedAs;
	/** the mode the systempox has been used last */
	String lastUsedMode;
	/** The turn when the systembox has been used last */
	short lastUsedTurn;
	/** The impulse when the systembox has been used last */
	short lastUsedImpulse;
	/** The number of times the system has been used this turn */
	short usedThisTurn;
	/** All the state (active, boxoff etc) */
	short status;
	/** The kind or arc the system box can be used */
    int useArc;
	/** The label of the box */
	String label;
	
	public SystemBoxStatus(int x, int y, int kind, int useArc, String label) {
		// -1 for both turn and impulse means never used; getLastUsedTurnImpulse shows "Never".
		lastUsedTurn = -1;
		lastUsedImpulse = -1;
		// Positions and kind are stored as shorts, so values outside the short range are
		// truncated.
		this.x = (short)x;
		this.y = (short)y;
		this.kind = (short)kind;
		this.useArc = useArc;
		this.label = label;
	}
	
	public int getX() {
		return x;	
	}

	public int getY() {
		return y;	
	}
	
	public int getKind() {
		return kind;	
	}
	
	public int getUsedAs() {
		return usedAs;	
	}

	public void setUsedAs(int kind) {
		this.usedAs = (short)kind;	
	}

	public String getLastUsedMode() {
		return lastUsedMode;	
	}

	public void setLastUsedMode(String mode) {
		this.lastUsedMode = mode;	
	}

	public int getLastUsedTurn() {
		return lastUsedTurn;	
	}

	public void setLastUsedTurn(int turn) {
		this.lastUsedTurn = (short)turn;
	}

	public int getLastUsedImpulse() {
		return lastUsedImpulse;	
	}

	public String getLastUsedTurnImpulse() {
		if (lastUsedTurn == -1 && lastUsedImpulse == -1)
			return "Never";
		else
			return "" + (lastUsedTurn+1) + "." + (lastUsedImpulse+1);
	}

	public void setLastUsedImpulse(int imp) {
		this.lastUsedImpulse = (short)imp;
	}

	public short getUsedThisTurn() {
		return usedThisTurn;	
	}
	
	public void resetTurnUse() {
		usedThisTurn = 0;
	}

	public void incrementUse() {
		usedThisTurn++;	
	}

	public short getStatus() {
		return status;	
	}

	public void setStatus(short value) {
		this.status = value;
	}

	public int getUseArc() {
		return useArc;	
	}

	public String getLabel() {
		return label;			
	}
	
	/**
	 * Equality depends only on position, so two boxes at the same x and y are equal whatever their
	 * other fields. hashCode is not overridden to match.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SystemBoxStatus))
			return false;
		SystemBoxStatus comp = (SystemBoxStatus)obj;
		return comp.x == x && comp.y == y;
	}
}
