package gub.plugins.game.sfb.event;

import gub.plugins.game.sfb.SSD;

import java.io.Serializable;

/** Stores a damage roll, its hit type and the SSD box that takes the damage */
public class DamageEvent implements Serializable
{
	/**
	 * The box is serialized with the event, so SSD.Box must itself be serializable for writing to
	 * succeed.
	 */
	static final long serialVersionUID = -6181703922425174836L;
	int roll,hitType;
	SSD.Box box;

	public DamageEvent(int roll, int hitType, SSD.Box box)
	{
		this.roll=roll;
		this.hitType=hitType;
		this.box=box;
	}

	public int getRoll()
		{ return roll; }

	public int getHitType()
		{ return hitType; }

	public SSD.Box getBox()
		{ return box; }
}
