/*
 * Tracks a range of numbered shields as table rows. Each row's strength comes from counting SSD
 * boxes found by MultiSSD.findBoxByHit whose designation equals that shield number and whose state
 * is 1. Damage arrives from cell edits or setDamage, and internals are the damage beyond a
 * shield's strength. The rows are built once in the constructor from startingShield through
 * endingShield. Row r is shield number r + startingShield.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class InnerShieldModel
    extends AbstractTableModel
{
    public class Shield
    {
        public int	strength;
        public int	damage;

        public int getInternals()
        {
            // Example: strength 5 and damage 7 give 2 internals; damage at or below strength gives
            // 0.
            int	internals = damage - strength;
            if (internals < 0)
                return 0;
            return internals;
        }

        public int getShieldDamage()
        {
            // Clamped to 0..strength, so strength 5 with damage 7 reports 5 absorbed.
            int	shieldDamage = damage;
            if (shieldDamage < 0)
                return 0;
            else if (shieldDamage > strength)
                return strength;
            return shieldDamage;
        }

        public int getRemainingShield()
        {
            // Clamped to 0..strength: strength 5 with damage 7 leaves 0, and negative damage
            // cannot raise it above 5.
            int	shieldStrength = strength - damage;
            if (shieldStrength < 0)
                return 0;
            else if (shieldStrength > strength)
                return strength;
            return shieldStrength;
        }
    }

    Vector	shields = new Vector();
    Vector	ssds;
    int		startingShield;
    int		endingShield;
    private boolean allowEditDamage;

    public InnerShieldModel(Vector ssds)
    {
        // Defaults to shields 7 through 8, giving two rows.
        this(ssds, 7, 8);
    }
	
    public InnerShieldModel(Vector ssds, int startingShield,
                            int endingShield)
    {
        this.startingShield = startingShield;
        this.endingShield = endingShield;
        this.ssds = ssds;
        initArray();
    }

    protected void initArray()
    {
        // Find the max number of shields so we can create shields for all boxes.
        SSD.Box[]	boxes = getBoxes();

        int		maxShield = 0;
        // With no boxes no rows are created, so the table is empty and getShieldAllocation returns
        // null.
        if ((boxes == null) || (boxes.length == 0))
            return;
		
        for (int i = 0; i < boxes.length; ++i)
        {
            String str = boxes[i].getDesignation();
            int num;
            try
            {
                // A non-numeric designation counts as 0, so it never raises maxShield and falls
                // outside any range that starts above 0.
                num = Integer.valueOf(str).intValue();
            }
            catch (Throwable e)
            {
                num = 0;
            }
            if (num > maxShield)
                maxShield = num;
        }
        // An ending shield of -1 means the range runs up to the highest designation found.
        if (endingShield == -1)
            endingShield = maxShield;

        // Create shields
        for (int i = startingShield; i <= endingShield; ++i)
            shields.addElement(createShield());

        // populate shields with strengths
        for (int i = 0; i < boxes.length; ++i)
        {
            String str = boxes[i].getDesignation();

            int num;
            try
            {
                num = Integer.valueOf(str).intValue();
            }
            catch (Throwable e)
            {
                num = 0;
            }
            // Each box in range with state 1 adds one strength point to its row, found at num -
            // startingShield; with start 7, box "8" lands in row 1.
            if ((num >= startingShield) && (num <= endingShield)
                && (boxes[i].getState() == 1))
            {
                Shield	shield = (Shield)shields.elementAt(num -
                                                             startingShield);
                ++shield.strength;
            }
        }
    }

    protected SSD.Box[] getBoxes()
    {
        // getBoxes, createShield and createShieldArray are protected hooks, so a subclass can
        // change which boxes count and which Shield objects are made.
        return MultiSSD.findBoxByHit(ssds, 29, false);
    }
	
    protected Shield createShield()
    {
        return new Shield();
    }
	
    protected Shield[] createShieldArray(int size)
    {
        return new Shield[size];
    }

    // AbstractTableModel Methods
    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                return "Shield #";
			
            case 1:
                return "Strength";
			
            case 2:
                return "Damage";

            case 3:
                return "Internals";

            default:
                return "";
        }
    }
	
    public int getColumnCount()
    {
        return 4;
    }
	
    public int getRowCount()
    {
        if (shields == null)
            return 0;

        return shields.size();
    }
	
    public Object getValueAt(int row, int col)
    {
        Shield	shield = (Shield)shields.elementAt(row);
        switch (col)
        {
            case 0:
                // Row 0 is labelled with startingShield, row 1 with startingShield + 1, and so on.
                return new Integer(row+startingShield).toString();
			
            case 1:
                return new Integer(shield.strength).toString();
			
            case 2:
                return new Integer(shield.damage).toString();

            case 3:
                return new Integer(shield.getInternals()).toString();

            default:
                return "";
        }
    }

    public void setValueAt(Object obj, int row, int col)
    {
        Shield	shield = (Shield)shields.elementAt(row);
        // Assumes the editor supplies a String.
        String	str = (String) obj;
		
        switch (col)
        {
            // Only the damage column takes edits; text that is not an integer is ignored, and an
            // event fires only when the value changes.
            case 2:
                try
                {
                    int	value = Integer.valueOf(str).intValue();
                    if (shield.damage != value)
                    {
                        shield.damage = value;
                        fireTableRowsUpdated(row, row);
                    }
                }
                catch (Throwable e){}
                break;
            default:
                break;
        }
    }

    public boolean isCellEditable(int row, int col)
    {
        // Damage can be edited only after setAllowEditDamage(true); it is false by default.
        if (isAllowEditDamage() && (col == 2))
            return true;
        return false;
    }

    public void setDamage(int row, int damage)
    {
        Shield shield = (Shield)shields.elementAt(row);
        // Setting the same damage again fires no event.
        if (damage != shield.damage)
        {
            shield.damage = damage;
            fireTableRowsUpdated(row, row);
        }
    }

    public Shield[] getShieldAllocation()
    {
        if ((shields == null) || (shields.size() == 0))
            return null;

        Shield[]	shieldArray = createShieldArray(shields.size());
        // copyInto copies references, so the array holds the model's own Shield objects, and
        // changing them bypasses table events.
        shields.copyInto(shieldArray);
		
        return shieldArray;
    }
	
    public int getTotalInternals()
    {
        int	totalInternals = 0;
        // Example: rows with strength 5 and damage 7, and strength 4 and damage 2, total 2 + 0 =
        // 2.
        for (int i = 0; i < shields.size(); ++i)
        {
            Shield	shield = (Shield)shields.elementAt(i);
            totalInternals += shield.getInternals();
        }
        return totalInternals;
    }

    //////////////////////////////////////////////////////////////////
    //  Accessors
    //////////////////////////////////////////////////////////////////

    public int getStartingShield()
    {
        return startingShield;
    }
	
    public void setStartingShield(int value)
    {
        // Changes only the bounds; rows already built are kept, while getValueAt's shield labels
        // shift with startingShield.
        startingShield = value;
    }
	
    public int getEndingShield()
    {
        return endingShield;
    }
	
    public void setEndingShield(int value)
    {
        endingShield = value;
    }

    public boolean isAllowEditDamage()
    {
        return allowEditDamage;
    }

    public void setAllowEditDamage(boolean allowEditDamage)
    {
        this.allowEditDamage = allowEditDamage;
    }
}
