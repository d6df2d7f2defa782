/*
 * Describes one kind of package: name, description, size, a maximum count and the names of
 * packages it can't be combined with. conflictsWith answers the conflict question by name, and
 * toString gives a "name - description" label.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

public class PackageType
{
    String name;
    String description;
    float size;
    int maxNumOfThisPackage;
    /**
     * Names of packages this one conflicts with; null is treated as no conflicts.
     */
    Vector conflictsWith;
    
    public PackageType(String name, String description, float size,
                       int maxNumOfThisPackage, Vector conflictsWith)
    {
        this.name = name;
        this.description = description;
        this.size = size;
        this.maxNumOfThisPackage = maxNumOfThisPackage;
        this.conflictsWith = conflictsWith;
        
    }

    public String getName()
    {
        return name;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public float getSize()
    {
        return size;
    }
    
    public int getMaxNumOfThisPackage()
    {
        return maxNumOfThisPackage;
    }

    public Vector getConflictsWith()
    {
        return conflictsWith;
    }
    
    public boolean conflictsWith(String packageName)
    {
        if (conflictsWith == null)
        {
            return false;
        }
        // Matching uses Vector.contains, so names are compared with equals and case matters.
        return conflictsWith.contains(packageName);
    }
    
    public String toString()
    {
        return name + " - " + description;
    }
}
