/*
 * Treats each outer shield as having a VRF, half of strength plus reinforcement, that absorbs
 * damage along with the reinforcement before the shield itself. Forward and rear damage add up the
 * internals that pass through three shields each. The factory overrides make the base model build
 * OuterShield instances. Column 4 is relabeled "Pass Thru".
 */
package gub.plugins.game.sfb;

import java.util.Vector;

/**
 * Shield reinforcement model for the outer shields, which use VRFs.
 */
public class OuterShieldReinforcementModel extends ShieldReinforcementModel {
	/**
	 * Indexes into shields, so the shields vector must hold at least six entries.
	 */
	static final int[] forwardShields = {5, 0, 1};
	static final int[] rearShields = {2, 3, 4};
	
	public OuterShieldReinforcementModel (Vector ssds)
	{
		super(ssds, 1, 6);
	}
	
	public String getColumnName (int column)
	{
		if (column == 4)
			return "Pass Thru";
		return super.getColumnName(column);
	}

	protected Shield createShield ()
	{
		return new OuterShield();
	}

	protected Shield[] createShieldArray (int size)
	{
		return new OuterShield[size];
	}

	public int getForwardDamage ()
	{
		int totalInternals = 0;
		for (int i=0; i<forwardShields.length; i++) {
			Shield shield = (Shield) shields.elementAt(forwardShields[i]);
			totalInternals += shield.getInternals();
		}
		return totalInternals;
	}
	
	public int getRearDamage ()
	{
		int totalInternals = 0;
		for (int i=0; i<rearShields.length; i++) {
			Shield shield = (Shield) shields.elementAt(rearShields[i]);
			totalInternals += shield.getInternals();
		}
		return totalInternals;
	}
	
	public class OuterShield extends Shield {
		public int getVRF ()
		{
			// Integer division; strength 10 and reinforcement 5 give a VRF of 7.
			return (strength + reinforcement) / 2;
		}
		
		public int getInternals ()
		{
			// With strength 10, reinforcement 5 and damage 30: 30 - (10 + 5 + 7) = 8 internals.
			int internals = damage - (strength + reinforcement + getVRF());
			if (internals < 0)
				return 0;
			return internals;
		}
		
		public int getShieldDamage ()
		{
			// Reinforcement and VRF absorb first; damage 30 gives 30 - 12 = 18, clamped to
			// strength 10.
			int shieldDamage = damage - (reinforcement + getVRF());
			if (shieldDamage < 0)
				return 0;
			if (shieldDamage > strength)
				return strength;
			return shieldDamage;
		}

		public int getRemainingShield ()
		{
			// Damage 15 leaves 22 - 15 = 7; the result is kept between 0 and strength.
			int shieldStrength = ((getVRF() + strength + reinforcement) - damage);
			if (shieldStrength < 0)
				return 0;
			if (shieldStrength > strength)
				return strength;
			return shieldStrength;
		}
	}
}
