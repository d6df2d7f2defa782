/*
 * Wraps an ExpendableTypeDef, possibly null, so it can be shown by the def's toString (blank when
 * absent) and compared by the def's own equals.
 */
package gub.plugins.game.sfb.expendable;

public class ExpendableTypeWrapper 
{
    ExpendableTypeDef def;
    
    public ExpendableTypeWrapper(ExpendableTypeDef def)
    {
        this.def = def;
    }
    
    public ExpendableTypeWrapper()
    {
    }
    
    public ExpendableTypeDef getDef()
    {
        return def;
    }
    
    public String toString()
    {
        if (def == null)
        {
            return "";
        }
        return def.toString();
    }
    
    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }
        ExpendableTypeWrapper wrapper = (ExpendableTypeWrapper)other;
        // The same def object, or both null, counts as equal before def.equals is asked.
        if (def == wrapper.getDef())
        {
            return true;
        }
        if (def == null)
        {
            return false;
        }
        
        return def.equals(wrapper.getDef());
    }
    
}
