package gub.plugins.game.sfb;

import gub.Util;

import java.util.Hashtable;
import java.util.Vector;

public class PFDacAllocator extends DACAllocator
{
	int centerWarpHits;
	int leftWarpHits;
	int rightWarpHits;
	boolean endDamage;
	
	public PFDacAllocator (String filename, SSD ssd, String label)
	{
		super(filename, ssd, label);
	}
	
	public PFDacAllocator (String filename, Vector ssds, Hashtable shipNames)
	{
		super(filename, ssds, shipNames);
	}

	public void resetDAC ()
	{
		super.resetDAC();
		
		centerWarpHits = 0;
		leftWarpHits = 0;
		rightWarpHits = 0;
		endDamage = false;
	}
	
	/**
	 * Listeners always get the hit. Warp hits are only counted before endDamage runs, so the boxes
	 * destroyed during the final allocation are not counted again.
	 */
	protected void fireDamageListeners (int roll, int hitType, SSD.Box box)
	{
		super.fireDamageListeners(roll, hitType, box);
		
		// we delay any actual damage allocation till the end
		// this logic here handles the tracking.
		if (endDamage)
			return;
		if (box.getKind() == 6 || box.getKind() == 189)
			leftWarpHits++;
		if (box.getKind() == 12 || box.getKind() == 190)
			rightWarpHits++;
		if (box.getKind() == 17 || box.getKind() == 191)
			centerWarpHits++;
	}

	/**
	 * Destroys boxes from wbp first, then from engine, one per internal. It returns the internals
	 * left over when both arrays have no destroyable boxes left, and 0 when all were used.
	 */
	protected int applyDamage (SSD.Box[] wbp, SSD.Box[] engine, int numOfInternals)
	{
		if (numOfInternals == 0)
			return 0;
		
		for (int j=0; j<wbp.length; j++) {
			if (wbp[j].canBeDestroyed()) {
				// note that the fire damage listeners are only sent the one destroyed 'box'
				fireDamageListeners(-1, 0, wbp[j]);
				wbp[j].markDestroyed();
				if (--numOfInternals == 0)
					break;
			}
		}
		
		if (numOfInternals == 0)
			return 0;
		
		for (int j=0; j<engine.length; j++) {
			if (engine[j].canBeDestroyed()) {
				fireDamageListeners(-1, 0, engine[j]);
				engine[j].markDestroyed();
				if (--numOfInternals == 0)
					return numOfInternals;
			}
		}
		return numOfInternals;
	}
	
	/**
	 * The flag is set before allocating, so the fireDamageListeners calls made here do not add to
	 * the counters being spent.
	 */
	public void endDamage ()
	{
		endDamage = true;
		
		int totalHits = leftWarpHits + rightWarpHits + centerWarpHits;
		if (totalHits > 0) {
			// One die per counted hit. The left, right and center groups take rolls in that order
			// from a single shared index.
			int[] rolls = Util.rollDice(totalHits, 6);
			int roll = 0;
			
			/* Each tracked warp hit consumes one die roll giving the number
			 * of internals to apply; a group stops once damage is left over.
			 */
			if (leftWarpHits > 0) {
				SSD.Box[] wbp = MultiSSD.findBoxByKind(ssds, 189, true, true);
				SSD.Box[] engine = MultiSSD.findBoxByKind(ssds, 6, true, true);
				for (int i=0; i<leftWarpHits; i++) {
					int numOfInternals = rolls[roll++];
					// Leftover damage means no boxes are left, so the remaining rolls for this
					// group are skipped. Those rolls are never used by later groups either.
					if (applyDamage(wbp, engine, numOfInternals) > 0)
						break;
				}
			}
			if (rightWarpHits > 0) {
				SSD.Box[] wbp = MultiSSD.findBoxByKind(ssds, 190, true, true);
				SSD.Box[] engine = MultiSSD.findBoxByKind(ssds, 12, true, true);
				for (int i=0; i<rightWarpHits; i++) {
					int numOfInternals = rolls[roll++];
					if (applyDamage(wbp, engine, numOfInternals) > 0)
						break;
				}
			}
			if (centerWarpHits > 0) {
				SSD.Box[] wbp = MultiSSD.findBoxByKind(ssds, 191, true, true);
				SSD.Box[] engine = MultiSSD.findBoxByKind(ssds, 17, true, true);
				for (int i=0; i<centerWarpHits; i++) {
					int numOfInternals = rolls[roll++];
					if (applyDamage(wbp, engine, numOfInternals) > 0)
						break;
				}
			}
		}
		
		super.endDamage();
	}
	
	protected SSD.Box getFirstBox (Vector vec)
	{
		SSD.Box currentHit = null;
		for (int i=0; i<vec.size(); i++) {
			SSD.Box box = (SSD.Box) vec.elementAt(i);
			if (currentHit == null)
				currentHit = box;
			
			/* Lower Y is first; otherwise lower X when not further down.
			 */
			if ((box.getX() < currentHit.getX()) && (box.getY() <= currentHit.getY()) ||
				(box.getY() < currentHit.getY())) {
				currentHit = box;
			}
		}
		
		return currentHit;
	}
	
	/**
	 * Returns the boxes that may take the given hit. For battery hits only one
	 * box each of sensors, scanner and damcon is sent, in that order.
	 */
	protected SSD.Box[] findBoxesToHit (int hitType)
	{
		if (hitType != 34)
			return MultiSSD.findBoxByHit(ssds, hitType, true);
			
		// Hit type 34 considers all boxes. The listed kinds are dropped, and kinds 3, 4 and 22 are
		// collected separately.
		SSD.Box[] result = MultiSSD.findBoxByHit(ssds, -1, true);
		Vector vec = new Vector();
		Vector sensors = new Vector();
		Vector damcon = new Vector();
		Vector scanner = new Vector();
		for (int i=0; i<result.length; i++) {
			switch (result[i].getKind()) {
			case 1:
			case 13:
			case 26:
			case 31:
			case 151:
				break;
				
			case 3:
				scanner.add(result[i]);
				break;
				
			case 4:
				damcon.add(result[i]);
				break;
				
			case 22:
				sensors.add(result[i]);
				break;
				
			default:
				vec.add(result[i]);
				break;
			}
		}
		
		// and in the order by which they will be hit.
		if (sensors.size() > 1) {
			vec.addElement(getFirstBox(sensors));
		}
		if (scanner.size() > 1) {
			vec.addElement(getFirstBox(scanner));
		}
		if (damcon.size() > 1) {
			vec.addElement(getFirstBox(damcon));
		}
		
		// Kind 1 boxes are offered only when nothing else is left.
		if (vec.size() == 0) {
			for (int i=0; i<result.length; i++) {
				if (result[i].getKind() == 1)
					vec.addElement(result[i]);
			}
		}
			
		result = new SSD.Box[vec.size()];
		vec.copyInto(result);
		return result;
	}
}
