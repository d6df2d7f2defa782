/*
 * Holds one expendable load as a container type, a speed type and a list of package names, and
 * converts it to and from text. createTypeDefs splits a '|' separated string into defs and feeds
 * each part to processLine, which reads comma-separated fields in order; createTypeDefString and
 * createLine build the same shape back. getFullDescription resolves each name through an
 * ExpendableType lookup for display, toString gives a compact label, and equals compares the
 * createLine text.
 */
package gub.plugins.game.sfb.expendable;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * Basic load definition.  Given a line, splits it into parts.
 * 
 */
public class ExpendableTypeDef implements Serializable
{
    /**
     * Fixed serial id, so serialized defs stay readable while the class shape is unchanged.
     */
    static final long serialVersionUID = 8055827101328537577L;
	/**
	 * First comma field of a load line; left null until processLine reads it.
	 */
	String containerType;
    /**
     * Package names from the third field onward; processLine leaves this null when a line has
     * fewer than two fields.
     */
    Vector packages;
    String speedType;
    
    // splits a '|' separated list into type definitions
    public static Vector createTypeDefs(String line)
    {
        Vector lines = StringSplitter.splitString(line, "|");
        Vector ret = new Vector();
        if (lines == null || lines.size() < 1)
        {
            return ret;
        }
        // Each part becomes its own def, even one that fills only some fields; e.g. "C,S,P1,P2|D"
        // yields two defs, the first with container C, speed S and packages P1, P2, the second
        // with only container D.
        for (int loop = 0; loop < lines.size(); ++loop)
        {            
            ExpendableTypeDef def = new ExpendableTypeDef();
            def.processLine((String)lines.elementAt(loop));
            ret.addElement(def);
        }
        return ret;
    }
    public static String createTypeDefString(Vector defs)
    {
        if (defs == null)
        {
            return "";
        }
        StringBuffer buff = new StringBuffer();
        for (int loop = 0; loop < defs.size(); ++loop)
        {
            // The separator goes only between defs, so a list of one def has no '|' at all.
            if (loop != 0)
            {
                buff.append('|');
            }
            buff.append(((ExpendableTypeDef)defs.elementAt(loop)).createLine());
        }
        return buff.toString();
    }
    
    public ExpendableTypeDef(String containerType, String speedType,
                            Vector packages)
    {
        this.containerType = containerType;
        this.speedType = speedType;
        this.packages = packages;
        
    }
    
    public ExpendableTypeDef()
    {
    }
    
    public String getContainerType()
    {
        return containerType;
    }
    
    public String getSpeedType()
    {
        return speedType;
    }
    
    public Vector getPackages()
    {
        return packages;
    }
    
    public boolean isEmpty()
    {
        return (containerType == null && packages == null && speedType == null);
    }
    
    /**
     * Writes container, speed, then each package, comma-separated; StringBuffer appends a null
     * container or speed as the text "null", so a def read from "D" gives "D,null".
     */
    public String createLine()
    {
        StringBuffer buff = new StringBuffer();
        buff.append(containerType);
        buff.append(",");
        buff.append(speedType);
        if (packages != null)
        {
            for (int loop = 0; loop < packages.size(); ++loop)
            {
                buff.append(",");
                buff.append((String)packages.elementAt(loop));
            }
        }
        return buff.toString();
    }
    
    public void processLine(String line)
    {
        Vector values = StringSplitter.splitString(line, ",");
        // Each early return leaves the later fields as they were, which is null on a freshly built
        // def.
        if (values.size() < 1)
        {
            return;
        }
        containerType = (String)values.elementAt(0);
        if (values.size() < 2)
        {
            return;
        }
        speedType = (String)values.elementAt(1);

        // The list is made as soon as a speed field exists, so "C,S" gives an empty package list
        // rather than null.
        packages = new Vector();
        for (int loop = 2; loop < values.size(); ++loop)
        {
            packages.addElement(values.elementAt(loop));
        }
    }
    
    /**
     * Unknown names fall back to raw text: a container the parser doesn't know shows its own name,
     * an unknown speed type shows without a speed value, and an unknown package shows as "Module "
     * plus its name. Packages are numbered from 1.
     */
    public String getFullDescription(ExpendableType parser)
    {
        StringBuffer buff = new StringBuffer();
        // An empty def returns before the parser is used, so parser is only consulted for a def
        // with some field set.
        if (isEmpty())
        {
            return "";
        }

        buff.append("Vehicle: ");
        if (containerType != null)
        {
            ContainerType container = parser.getContainerType(containerType);
            if (container == null)
            {
                buff.append(containerType);
            } else
            {
                buff.append(container.getDescription());
            }
        }
        buff.append("\n");
        
        if (speedType != null)
        {
            SpeedType speedModule = parser.getSpeedType(speedType);
            buff.append("Speed Module: ");
            buff.append(speedType);
            if (speedModule != null)
            {
                buff.append("(Speed =");
                buff.append("" + speedModule.getSpeed());
                buff.append(")");
            }
            buff.append("\n");
        }
        
        if (packages != null)
        {
            for (int loop = 0; loop < packages.size(); ++loop)
            {
                PackageType pack = parser.getPackageType(
                                                    (String)packages.elementAt(loop));
                buff.append("Package #");
                buff.append("" + (loop+1));
                buff.append(": ");
                if (pack != null)
                {
                    buff.append(pack.getDescription());
                } else
                {
                    buff.append("Module ");
                    buff.append((String)packages.elementAt(loop));
                }
                buff.append("\n");
            }
        }
        return buff.toString();
    }
    
    /**
     * Joins container, '-', the package names with no separator, then speed: container C, packages
     * P1, P2 and speed S give "C-P1P2S".
     */
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        if (isEmpty())
        {
            return "";
        }
        if (containerType != null)
        {
            buff.append(containerType);
        }
        if (packages != null)
        {
            buff.append('-');
            for (int loop = 0; loop < packages.size(); ++loop)
            {
                buff.append((String)packages.elementAt(loop));
            }
        }
        if (speedType != null)
        {
            buff.append(speedType);
        }
        
        // drop the trailing '-' left when nothing follows the separator
        String ret = buff.toString().trim();
        if (ret.endsWith("-"))
        {
            return ret.substring(0, ret.length()-1);
        }
        return ret;
    }
    
    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (!(other instanceof ExpendableTypeDef))
        {
            return false;
        }
        if (isEmpty() != ((ExpendableTypeDef)other).isEmpty())
        {
            return false;
        }
        // Two non-empty defs are equal when their createLine text matches, so the same fields with
        // packages in the same order; a different package order makes them unequal.
        String otherString = ((ExpendableTypeDef)other).createLine();
        String line = createLine();
        if (otherString == null && line == null)
        {
            return true;
        }
        if (otherString == null)
        {
            return false;
        }
        return (otherString.equals(line));
    }
    
}
