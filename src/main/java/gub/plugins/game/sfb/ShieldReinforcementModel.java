package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * ShieldReinforcementModel -- Table model of shield strength, damage,
 * reinforcement and resulting internals.
 */
public class ShieldReinforcementModel extends AbstractTableModel {
    Vector shields = new Vector();
    Vector ssds;
    int startingShield;
    int endingShield;
    
    private String internalName = "Internals";
    
    /**
     * Uses shield 1 as the starting Shield and the last
     * available shield for that side
     */
    public ShieldReinforcementModel(Vector ssds) { this(ssds,1,-1); }
    
    /**
     * Constructor
     *
     * @param ssds SSDs to read the shields from
     * @param startingShield First Shield #
     * @param endingShield Numeric O.B. shield# or -1 for the last shield# on 
     *    the SSD
    **/
    public ShieldReinforcementModel(Vector ssds, int startingShield, int endingShield) {
       super();
       this.startingShield = startingShield;
       this.endingShield = endingShield;
       this.ssds = ssds;
    
       initArray();
    }

    /**
     * Uses the SSD to create the table.
     **/
    protected void initArray() {
        // Collects the SSD boxes with hit type 29, which are read here as shield boxes; their
        // designation is the shield number.
        SSD.Box[] boxes = MultiSSD.findBoxByHit(ssds, 29, false);
        
        int maxShield = 0;
        
        // Without such boxes no rows are created and endingShield stays as given, possibly -1.
        if (boxes == null || boxes.length == 0)
            return;

        for(int i=0;i<boxes.length;i++) {
            String designation = boxes[i].getDesignation();
            int number;
            // A designation that is not a number counts as shield 0 and so never raises maxShield.
            try {
                number = Integer.valueOf(designation);
            } catch (Throwable t) {
                number = 0;
            }
            
            if(number>maxShield) 
                maxShield = number;
        }
        
        System.out.println("ShieldTableModel: maxShield = "+maxShield);
        
        // Resolves -1 to the highest shield number found, e.g. boxes numbered 1..6 give
        // endingShield 6.
        if(endingShield==-1) endingShield = maxShield;
        
        // One row per shield number in startingShield..endingShield inclusive; row index is shield
        // number minus startingShield.
        for(int i=startingShield; i<=endingShield; i++) 
            shields.addElement(createShield());
        
        for(int i=0;i<boxes.length;i++) {
            String designation = boxes[i].getDesignation();
            int number;
            try {
                number = Integer.valueOf(designation);
            } catch (Throwable t) {
                number = 0;
            }
            if(number>=startingShield
               && number<=endingShield
               && boxes[i].getState()==1) 
            {
                Shield shield = (Shield)shields.elementAt(number-startingShield);
                shield.strength++;
            }
        }
    }

    protected Shield createShield() { return new Shield(); }
    protected Shield[] createShieldArray(int size) { return new Shield[size]; }

    // -=-=-=-=-=-=-=-=-= TABLE MODELS =-=-=-=-=-=-=-=-=-

    /**
     * Return the Column Name for the specified column
     *
     * @param param Column Number to return the Column Name of
     * @return Column Name
     */
    public String getColumnName(int param ) {
        switch (param) {
            case 0: return "Shield #";
            case 1: return "Strength";
            case 2: return "Damage";
            case 3: return "Reinforcement";
            case 4: return getInternalName();
            default: return "";
        }
    }
    
    /**
     * Returns then number of columns in the table model
     */
    public int getColumnCount() { return 5; }
    
    /**
     * Returns then number of rows in the data model
     */
    public int getRowCount() { 
        if(shields==null) return 0;
        return shields.size(); 
    }
    
    /**
     * Returns the value of the specified cell
     *
     * @param row Zero Based Row Number
     * @param col Zero Based Column Number
     * @return the object at the specifed cell
     */
    public Object getValueAt(int row, int col) {
        Shield shield = (Shield)shields.elementAt(row);
        
        switch(col) {
            // Shield number is derived from the row, e.g. row 0 with startingShield 1 shows "1".
            case 0:  return (new Integer(row+startingShield)).toString();
            case 1:  return (new Integer(shield.strength)).toString();
            case 2:  return (new Integer(shield.damage)).toString();
            case 3:  return (new Integer(shield.reinforcement)).toString();
            case 4:  return (new Integer(shield.getInternals())).toString();
            default: return "";
        }
    }
    
    /**
     * Sets the value of the specified cell if it is editable.
     *
     * @param value Value to set in Cell Row,Col
     * @param row Zero based row to set
     * @param col Zero based column to set
     */
    public void setValueAt( Object value, int row, int col ) {
        Shield shield = (Shield)shields.elementAt(row);

        // Values are expected as strings from the table editor; text that does not parse is
        // silently ignored and the cell keeps its old value.
        String v = (String)value;
        switch(col) {
            case 2:
                try {
                    int val = Integer.valueOf(v);
                    if(shield.damage!=val) {
                        shield.damage = val;
                        
                        // An event is fired only on a real change, and the whole row is refreshed
                        // because the internals column depends on the edited cell.
                        fireTableRowsUpdated( row, row );
                    }
                } catch(Throwable t) {}
                break;
            case 3:
                try {
                    int val = Integer.valueOf(v);
                    if(shield.reinforcement!=val) {
                        shield.reinforcement = val;
                        
                        fireTableRowsUpdated( row, row );
                    }
                } catch(Throwable t) {}
                break;
        }
    }
    
    /**
     * Returns true if the Column and Row is Editable
     *
     * @param row Zero based row to check if it is editable
     * @param col Zero based column to check if it is editable
     * @return True if the Column and Row is editable
     */
    public boolean isCellEditable( int row, int col ) {
        switch(col) {
            case 0: return false;
            case 1: return false;
            case 2: return true;
            case 3: return true;
            case 4: return false;
            default: return false;
        }
    }

    /**
     * Return an array of Shield After Reinforcement
     **/
    public Shield[] getShieldAllocation() {
        // Returns null, not an empty array, when there are no shields.
        if(shields==null || shields.size()==0) return null;
        Shield[] shieldArray = createShieldArray(shields.size());
        shields.copyInto(shieldArray);
        return shieldArray;
    }

    /**
     *  Return the internal damage of the shield in the specified row.
     */
    public int getDamage(int row) {
        Shield shield = (Shield)shields.elementAt(row);
        return shield.getInternals();
    }
    
    /**
     * Return the total amount of internal damage for all the shields
     */
    public int getTotalInternals() {
        int ttl = 0;
        for(int i=0; i<shields.size(); i++) {
            Shield shield = (Shield)shields.elementAt(i);
            ttl+=shield.getInternals();
        }
        
        return ttl;
    }
    
    /**
     * Shield to represent the parts of the shield.
     */
    public class Shield {
        public int strength;
        public int reinforcement;
        public int damage;
        
        /**
         * Return the number of internal damage points remaining in the shield
         * after it's reinforcements and strength are taken into account
         **/
        public int getInternals() {
            // Damage beyond strength plus reinforcement passes through, e.g. damage 7, strength 4,
            // reinforcement 2 gives 1 internal.
            int ret = damage-(strength+reinforcement);
            
            if(ret<0) return 0;
            else      return ret;
        }
        
        /**
         * Return the number of damage points that will be applied to
         * the shield
         **/
        public int getShieldDamage() {
            // Reinforcement absorbs first and the shield loses at most its strength, e.g. damage
            // 7, reinforcement 2, strength 4 gives 4.
            int ret = damage-reinforcement;
            if(ret<0) return 0;
            if(ret>strength) return strength;
            return ret;
        }
        
        /**
         * Return the amount of the shield left.
         **/
        public int getRemainingShield() {
            // Reinforcement can't push the remainder above base strength, e.g. strength 4,
            // reinforcement 2, damage 1 leaves 4.
            int ret = (strength+reinforcement)-damage;
            
            if(ret<0) return 0;
            if(ret>strength) return strength;
            return ret;
        
        }
    }
    
    public int getStartingShield() {
        return startingShield;
    }
    
    public void setStartingShield(int shld) {
        startingShield = shld;
    }
    
    public int getEndingShield() {
        return  endingShield;
    }    
    
    public void setEndingShield(int shld) {
        endingShield = shld;
    }
    
    public String getInternalName() { return internalName; }
    public void   setInternalName(String internalName) { this.internalName = internalName; }
}
