package gub.plugins.game.sfb;

import gub.GUB;
import gub.plugins.game.sfb.SSD.Box;
import gub.plugins.game.sfb.SSD.BoxDefinition;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;

import java.awt.Component;
import java.awt.Frame;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Allocate hits according to the DAC, reporting each hit in a DamageEvent.
 * <b> Description </b>
 * <p>
 * The class is initialized with an SSD which the hits are then allocated on.
 * The DAC is then gone through in order comming up with boxes to
 * hit for each row until the row is exhausted.  Hits the player refuses
 * to allocate are remembered until the DAC is reset.
 * The class can also track DAC damage on a group of ships.  Then the hits
 * are allocated to ships in the order they were passed to the class.
 */
public class DACAllocator 
{
	/**
	 * Store the damage listeners for quick firing.
	 */
	Vector vecListeners = new Vector();

	/**
	 * Vector to store the hits the player refuses to allocate.
	 */
	Vector cancelledHits = new Vector();
	
	/**
	 * Vector boxes that I store what type of box (int) and how many hits are
	 * on this row.  As well as the hits currently allocated.
	 */
	DACBox[][] boxes = null;
	
	/**
	 * Current row position on the DAC.
	 */
	int[] currentPos;

	/**
	 * Vector of SSD objects for allocation. We are given a Vector of SSD objects
	 * for auto-selection. If there is more than one, we don't know enough about
	 * the ships to determine what hit the player actually marked, so we have to
	 * query them. If only one SSD is passed in, displaying the box to mark done
	 * for the player is no problem (it's the only one we can allocate to).
	 */
	Vector ssds;
	
	/**
	 * Hashtable of SSD objects to ship labels for hit allocation
	 * purposes -- so the ship to allocate to can be displayed in the
	 * hit selection dialog.
	 */
	Hashtable shipNames;
	
	/**
	 * The parent frame, to make sure the dialogs get parented properly.
	 */
	Frame		frame;
	
	/**
	 * the amount 'on top' of 20 that is designated by what's stored in the
	 * DAC plus this offset.
	 */
	int			offset;
	
	/**
	 * The number of dice on top of 20 that I store at the start of the dac.
	 */
	int			numOfDice;
	
	/**
	 * The number of internal hits that we've done.
	 */
	int			numOfInternals;
	
	/**
	 * Constructor for the single class.
	 * @param ssd			SSD for allocating hits.
	 */
	public DACAllocator(String filename, SSD ssd, String label)
	{
		// loadDAC must run before resetDAC, because resetDAC sizes the row positions from boxes
		// and clears their hits.
		loadDAC(filename);
		ssds = new Vector();
		ssds.addElement(ssd);
		
		shipNames = new Hashtable();
		shipNames.put(ssd,label);
		
		resetDAC();
	}
	
	/**
	 * Constructor for group dac.
	 */
	public DACAllocator(String filename, Vector ssds, Hashtable shipNames)
	{
		// loadDAC must run before resetDAC, because resetDAC sizes the row positions from boxes
		// and clears their hits.
		loadDAC(filename);
		// The caller's Vector and Hashtable are kept by reference. The order of ssds decides which
		// ship autoSelectHit prefers.
		this.shipNames = shipNames;
		this.ssds = ssds;

		resetDAC();
	}
	
	/**
	 * return the number of dice read from the start of the DAC file.
	 */
	public int getNumOfDice()
	{
		return numOfDice;	
	}
		
	/**
	 * Set the current position on the DAC sheet back to the top.
	 * I also reset the hit counts of all boxes.
	 */
	public void resetDAC()
	{
		// The position array is created only once, sized by the DAC loaded at that time.
		if(currentPos == null)
			currentPos = new int[boxes.length];

		for(int ix=0;ix<currentPos.length;ix++)
			currentPos[ix] = 0; 
		for(int ix=0;ix<boxes.length;ix++)
			for(int jx=0;jx<boxes[ix].length;jx++)
				boxes[ix][jx].resetHits();
		
		numOfInternals = 0;	
		// Refused hit types are forgotten only here.
		cancelledHits = new Vector();
	}	
	
	/**
	 * open the dac file and parse it.
	 */
	public void loadDAC(String filename)
	{
		try {
			DelimitedFile file = new DelimitedFile(filename,",", false, GUB.loadFilesAsResource());
			file.readFile();

			if(file.getRowCount() > 0){
				DelimitedLine line = file.getRow(0);
				try { 
					// The first line is both the dice count and the roll offset. If it does not
					// parse, both keep their previous values, which are 0 on a new object.
					numOfDice = Integer.valueOf(line.toString()).intValue();
					offset = numOfDice;
				} catch (Throwable t) {
					System.err.println("Bad DAC file " + filename);
					t.printStackTrace();
				}
			}

			if(file.getRowCount() > 1){
				DelimitedLine line = file.getRow(1);
				// Every row is sized from the pair count of the first box row.
				boxes = new DACBox[file.getRowCount()-1][line.size()/2];
			} else
				boxes = null;
			
			for(int ix=1;ix<file.getRowCount();ix++)
			{
				DelimitedLine line = file.getRow(ix);
			
				// Each row is read as hitType,maxHits pairs, and an odd trailing value is ignored.
				for(int jx=0;jx+1<line.size();jx+=2)
				{
					int hitType = Integer.valueOf((String)line.getElementAt(jx)).intValue();
					int maxHits = Integer.valueOf((String)line.getElementAt(jx+1)).intValue();
					
					boxes[ix-1][jx/2] = new DACBox(hitType, maxHits);
				}
			}
		} catch (FileNotFoundException e) {
			System.err.println("Couldn't find DAC file " + filename);
			e.printStackTrace();
		}
	}
	
	/**
	 * add a DamageListener to this instance.
	 */
	public void addDamageListener(DamageListener listener)
	{
		// Duplicate listeners are ignored, so each one hears a hit once.
		if(!vecListeners.contains(listener))
			vecListeners.addElement(listener);
	}
	
	/**
	 * remove a DamageListener from this instance.
	 */
	public void removeDamageListener(DamageListener listener)
	{
		vecListeners.removeElement(listener);
	}
	
	/**
	 * set the parent frame. Useful if you don't know the frame when this class is created.
	 */
	public void 
	setFrame(Frame frame)
	{
		this.frame = frame;
	}
	
	/**
	 * look for boxes with a certain hit type on the given SSDs.
	 * Inteneded to be called by the DACBox class.
	 */
	protected Box[]
	findBoxesToHit(int hitType)
	{
		return MultiSSD.findBoxByHit(ssds, hitType, true);
	}

	/**
	 * notifyListeners of a hit allocation.
	 */
	protected void fireDamageListeners(int roll, int hitType, Box box)
	{
		// Counted before the listener check, so armor hits and unheard hits still advance the
		// number shown in the selection dialog.
		numOfInternals++;

		/* no sense creating this event if nobody is listener for it */
		if(vecListeners.size() == 0)
			return;
			
		DamageEvent e;
		// Armor hits pass minus offset, which is below zero whenever offset is positive, and are
		// reported unchanged. Other rolls get the offset added back to match the dice.
		if(roll < 0)
			e = new DamageEvent(roll, hitType, box);
		else
			e = new DamageEvent(roll + offset, hitType, box);
			
		for(int ix=0;ix<vecListeners.size();ix++)
		{
			DamageListener listener =
				(DamageListener)vecListeners.elementAt(ix);
			
			listener.hitAllocated(e);
		}
	}

	/**
	 * notifyListeners of the start of damage processing.
	 */
	public void startDamage()
	{
		/* no sense creating this event if nobody is listener for it */
		if(vecListeners.size() == 0)
			return;

		for(int ix=0;ix<vecListeners.size();ix++)
		{
			DamageListener listener =
				(DamageListener)vecListeners.elementAt(ix);

			listener.startDamage();
		}
	}

	/**
	 * notifyListeners of the end of damage processing.
	 */
	public void endDamage()
	{
		/* no sense creating this event if nobody is listener for it */
		if(vecListeners.size() == 0)
			return;

		for(int ix=0;ix<vecListeners.size();ix++)
		{
			DamageListener listener =
				(DamageListener)vecListeners.elementAt(ix);

			listener.endDamage();
		}
	}
	
	/**
	 * Look through this dac and try to find a spot to allocate this hit.
	 * If a hit cannot be assigned to the current box in the row, then we
	 * move along the row until the hit is allocated or the row runs out.
	 */
	public boolean allocateHit(int roll)
	{
		// The first DAC row stands for the lowest roll, numOfDice. With 2 dice a roll of 7 lands
		// on row index 5. Rolls must fall between offset and offset plus the loaded row count
		// minus one.
		roll -= offset;
		
		// Armor soaks every hit before any row is consulted. An armor hit leaves the row position
		// untouched.
		if(allocateArmorHit())
			return true;
		
		// The position stays on a box that accepted a hit. The next roll on this row tries that
		// same box again until it is full or refused.
		while(currentPos[roll] < boxes[roll].length &&
		      !boxes[roll][currentPos[roll]].allocateHit(roll))
		{
			currentPos[roll]++;
		}
			
		// An exhausted row stays exhausted until resetDAC, so later rolls on it return false.
		if(currentPos[roll] < boxes[roll].length)
			return true;
		
		return false;
	}
	
	/**
	 * Allocate armor hits in case there is still some armor to soak.  I scan for the first
	 * armor box without a designation, and kill it with no questions.
	 */
	public boolean allocateArmorHit()
	{
		Box[] result = findBoxesToHit(30);
		Box selected = null;
		if(result == null || result.length == 0)
			return false;

		for(int ix=0;ix<result.length;ix++)
		{
			// Only undesignated armor boxes are taken, the first one found first.
			if(result[ix].getDesignation() == null || result[ix].getDesignation().length() == 0)
			{
				selected = result[ix];
				break;
			}
		}

		if(selected == null)
			return false;
		
		fireDamageListeners(-1 * offset, 30, selected);	// just say yes.
		selected.markDestroyed();
		
		return true;
	}


	/**
	 * Class that stores how many hits that box can have, how many it
	 * currently has, and what type of box it is.
	 */
	class DACBox
	{
		int hitType;
		int maxHits;
		int numHits;
		
		public DACBox(int hitType, int maxHits)
		{
			this.hitType = hitType;
			this.maxHits = maxHits;
			numHits = 0;
		}

		public void resetHits()
		{
			numHits = 0;
		}

		
		public boolean canBeHit()
		{
			// A hit type the player refused is skipped by every box until resetDAC.
			if(cancelledHits.contains(new Integer(hitType)))
				return false;
			
			// maxHits of -1 puts no limit on this box; it only needs a matching box on an SSD.
			if(maxHits == -1)
				return boxAvailableOnSSD();
			
			if(numHits >= maxHits)
				return false;
			
			Box[] result = findBoxesToHit(hitType);
			if(result == null || result.length == 0)
				return false;
			
			if(result.length == 1) {
				/* these hit types can't take the only remaining box */
				if((hitType == 24) || (hitType == 3) || (hitType == 4)) return false;
				return true;
			}
			return true;
		}
		
		protected boolean boxAvailableOnSSD()
		{
			Box[] result = findBoxesToHit(hitType);
			if(result == null || result.length == 0)
				return false;
			return true;
		}
		
		/**
		 * this function allocates this hit taking the result and marking
		 * it done on the ship.
		 */
		public boolean allocateHit(int roll)
		{
			if(!canBeHit())
				return false;
				
			// canBeHit has just found at least one box of this type.
			Box[] result = findBoxesToHit(hitType);
			
			if(result.length == 1)
			{
				BoxDefinition boxDef = SSD.getBoxDefinition(result[0].getKind());
				/* let user allocate a phaser hit unless this is hit type 23 */
				if(boxDef != null && boxDef.isPhaser() && hitType != 23)
				{
					int markHitOn = 
						HitSelectDialog.showHitSelection(frame, result, shipNames, hitType, numOfInternals+1);

					// A negative choice means the player refused. That hit type is then cancelled
					// until resetDAC, and the row moves on.
					if(markHitOn < 0)
					{
						Integer hit = new Integer(hitType);
						if(!cancelledHits.contains(hit))
							cancelledHits.addElement(hit);
						return false;
					} else {
						fireDamageListeners(roll,hitType,result[markHitOn]);
						result[markHitOn].markDestroyed();
					}
				} else {
					fireDamageListeners(roll,hitType,result[0]);
					result[0].markDestroyed();
					// frame must be set before a last heavy weapon box is hit, since its first
					// component parents the notice.
					if(SSD.isHeavyWeapon(result[0].getKind())) {
						Component comp = null;
						if(frame.getComponentCount() > 0)
							comp = frame.getComponent(0);
						JOptionPane.showMessageDialog(comp,
							"Last "+SSD.getKindName(result[0].getKind())+" has been hit!!",
							"Last "+SSD.getHitTypeName(hitType)+" Hit",
							JOptionPane.INFORMATION_MESSAGE);
					}
				}
			} else
			{
				int markHitOn = autoSelectHit(result);
				if(markHitOn < 0) {
					/* auto select didn't find anything and we had more than one result */
					String desig = SSD.getLabel(result[0].getKind(), result[0].getDesignation(), result[0].getFiringArc());
					int ix;
					// The player is asked only when some label differs from the first. If every
					// label matches, the first box is taken below.
					for(ix=0;ix<result.length;ix++)
					{
						if(!desig.equals(SSD.getLabel(result[ix].getKind(), result[ix].getDesignation(), result[ix].getFiringArc())))
						{
							markHitOn = HitSelectDialog.showHitSelection(frame, result, shipNames, hitType, numOfInternals+1);

							if(markHitOn < 0)
							{
								Integer hit = new Integer(hitType);
								if(!cancelledHits.contains(hit))
									cancelledHits.addElement(hit);
								return false;
							} else
							{
								fireDamageListeners(roll,hitType,result[markHitOn]);
								result[markHitOn].markDestroyed();
								break;
							}
						}
					}
					
					if(ix>=result.length) {
						/* all specs are the same, so allow the damage */
						fireDamageListeners(roll,hitType,result[0]);
						result[0].markDestroyed();
					}
				} else {
					fireDamageListeners(roll,hitType,result[markHitOn]);
					result[markHitOn].markDestroyed();
				}
			}
			// Only successful allocations count toward maxHits.
			numHits++;
			return true;
		}
		
		/**
		 * selects the hit automatically if hits are of the same type.
		 */
		protected int
		autoSelectHit(Box[] boxes)
		{
			// Returns an index into boxes, or -1 to leave the choice to the caller. The first
			// possible hit of the first box picks which rule applies.
			Vector sameHits = new Vector();
			boolean processed = false;
			
			if(boxes == null || boxes.length == 0)
				return -1;
				
			int[] hits = boxes[0].getPossibleHits();
			if(hits == null || hits.length == 0)
				return -1;
			
			// auto allocation when automatic hull selection is on
			if(((hits[0] == 11) || (hits[0] == 5)) &&
				SFBPlugin.isAutoHullSelection())
			{
				// fire auto selection code
				for(int ix=0;ix<boxes.length;ix++){
					if((boxes[ix].getKind() == 11) ||
					   (boxes[ix].getKind() == 5)){
						sameHits.addElement(boxes[ix]);
					}
				}

				// If no hull boxes match, processed stays false and the identical-box rule below
				// applies.
				if(sameHits.size() > 0)
					processed = true;
			} else
			if((hits[0] == 6) || (hits[0] == 17) ||
			   (hits[0] == 12))
			{
				// collect the boxes of kinds 189, 190 and 191
				for(int ix=0;ix<boxes.length;ix++){
					if((boxes[ix].getKind() == 189) ||
					  (boxes[ix].getKind() == 190) ||
					  (boxes[ix].getKind() == 191)){
						sameHits.addElement(boxes[ix]);
					}
				}

				if(sameHits.size() > 0)
					processed = true;
			}else
			if(hits[0] == 24 || hits[0] == 3 || hits[0] == 4)
			{
				Box currentHit = boxes[0];
			
				// Any box with a nonzero firing arc hands the choice back to the player.
				if(boxes[0].getFiringArc() != 0)
					return -1;				

				sameHits.addElement(currentHit);
					
				for(int ix=1;ix<boxes.length;ix++)
				{
					// String compareTo is lexicographic, so "10" sorts before "9". With
					// designations A, C, B the highest, C, is kept; for hit type 3 the lowest, A,
					// is kept.
					int compare = 
						currentHit.getDesignation().compareTo(boxes[ix].getDesignation());
											
					if(boxes[ix].getFiringArc() != 0)
						return -1;
						
					if(compare == 0)
					{
						sameHits.addElement(boxes[ix]);
					}
					else if(compare < 0)
					{
						/* keep the highest designation, except for hit type 3 */
						if(hits[0] != 3)
						{	
							sameHits = new Vector();
							currentHit = boxes[ix];
							sameHits.addElement(currentHit);
						}
					} else
					{
						if(hits[0] == 3)
						{
							sameHits = new Vector();
							currentHit = boxes[ix];
							sameHits.addElement(currentHit);
						}
					}
				}
				processed = true;
			}
			
			if(processed == false) {
				// Fallback rule: every box must share kind and designation, otherwise -1.
				int kind = boxes[0].getKind();
				String desig = boxes[0].getDesignation();
		
				for(int ix=0;ix<boxes.length;ix++)
				{
					if(kind != boxes[ix].getKind() || !desig.equals(boxes[ix].getDesignation()))
						return -1;
		
					sameHits.addElement(boxes[ix]);
				}
			}
			
			/* OK, here we've come up with what might be a similar, if not identical,
			 * set of hits.  I want to search for the highest and farthest left.
			 * This is done in two ways.  First, by SSD and second by position.
			 */
			Box currentHit = null;
			// Ships are tried in the order of ssds, and the first ship with a candidate wins.
			// Within it a smaller y wins, and a smaller x wins when y is not larger; for example,
			// (3,1) beats (1,2).
			for(int ix=0;ix<ssds.size();ix++)
			{
				SSD ssd = (SSD)ssds.elementAt(ix);
											
				for(int sx=0;sx<sameHits.size();sx++)
				{
					Box box = (Box)sameHits.elementAt(sx);
					if(box.getSSD() == ssd)
					{
						if(currentHit == null)
							currentHit = box;
						if((box.getX() < currentHit.getX() && box.getY() <=currentHit.getY()) || (box.getY() < currentHit.getY()))
							currentHit = box;
					}
				}
				if(currentHit != null)
					break;
			}
			
			/* now find it in the list, and return it */
			for(int ix=0;ix<boxes.length;ix++)
			{
				if(boxes[ix] == currentHit)
					return ix;
			}
			
			// Reached when no candidate belongs to any SSD in ssds.
			return -1;
		}
	}
}
