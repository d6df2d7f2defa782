/*
 * Loads segment hierarchies from comma-delimited files into trees of ImpulseSegment nodes, keeping
 * one root per list name in a shared static table. Each record names a key, a parent key and
 * display text, and the loader attaches it under an earlier segment with that parent key. Short
 * lines add text to the previous segment's name. The static helpers then read a stored list: they
 * collect leaves, find a segment by key, build matching Swing tree nodes, and turn a key into a
 * TreePath for selection.
 */
package gub.plugins.game.sfb;

import gub.GUB;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class ImpulseSegment
{
    //////////////////////////////////////////////////////////////////
    //	Static Members
    //////////////////////////////////////////////////////////////////

    private static Hashtable	segmentLists;

    /**
     * Maps each list name to the root segment loaded for it; lists loaded again under the same
     * name replace the earlier root.
     */
    static
    {
        segmentLists = new Hashtable();
    }

    public static void loadImpulseSegments(String listName, String filename)
    {
        try
        {
            DelimitedLine	line = null;
            Vector		parents = new Vector();
            ImpulseSegment	segment = null;
            ImpulseSegment	root = null;
            DelimitedFile	file = new DelimitedFile
                (filename, ",", false, GUB.loadFilesAsResource());

            // DelimitedFile splits each line on commas; lines gives one DelimitedLine per record,
            // and a null result leaves the list unregistered.
            file.readFile();

            Vector	lines = file.getLines();
            if (lines == null)
                return;
            for (int i = 0; i < lines.size(); ++i)
            {
                line = (DelimitedLine)(lines.elementAt(i));
                // A line with fewer than three fields continues the last record, so its text joins
                // that segment's name after a newline; before any record it is dropped.
                if (line.size() < 3)
                {
                    if (segment != null)
                    {
                        String	name = segment.getName() + "\n"
                            + line.getLine();
                        segment.setName(name);
                    }
                }
                else
                {
                    String	key = line.getElementAt(0);
                    String	parent = line.getElementAt(1);
                    String	name = line.getElementAt(2);
                    segment = new ImpulseSegment(key, name);
                    // This throwaway segment only carries the parent key: equals compares keys, so
                    // indexOf finds the first earlier segment with that key. A parent must appear
                    // before its children, or the child is silently dropped.
                    ImpulseSegment	parentSegment = new ImpulseSegment
                        (parent, null);
                    if ("root".equals(parent))
                    {
                        // If several lines name "root" as their parent, the last one becomes the
                        // stored root; earlier roots stay in parents and can still gain children.
                        root = segment;
                        parents.addElement(segment);
                    }
                    else
                    {
                        int		parentIndex = parents.indexOf
                            (parentSegment);
                        if (parentIndex >= 0)
                        {
                            ImpulseSegment	parentSeg = (ImpulseSegment)
                                parents.elementAt(parentIndex);
                            parentSeg.add(segment);
                            parents.addElement(segment);
                        }
                    }
                }
            }
            // With no root line root is still null, and Hashtable rejects null values with a
            // NullPointerException that the catch below only prints.
            segmentLists.put(listName, root);
        }
        catch (Exception e)
        {
            // Any read or parse failure is only printed, so callers cannot tell;
            // getImpulseSegments later returns null or the previously loaded root.
            e.printStackTrace();
        }
    }

    public static Vector getImpulseSegmentLeafs(String listName)
    {
        // Leaves are gathered depth-first in child order; an unknown list name gives an empty
        // vector.
        ImpulseSegment	root = getImpulseSegments(listName);
        Vector		vec = new Vector();
        getImpulseSegmentLeafs(root, vec);
        return vec;
    }

    protected static void getImpulseSegmentLeafs(ImpulseSegment root,
                                                 Vector vec)
    {
        if (root == null)
            return;

        // A childless node counts as a leaf, so a root with no children yields itself.
        if (root.getNumOfChildren() == 0)
            vec.addElement(root);
        else
        {
            Vector	children = root.getChildren();
            for (int i = 0; i < children.size(); ++i)
                getImpulseSegmentLeafs((ImpulseSegment)children.elementAt(i),
                                       vec);
        }
    }

    
    public static ImpulseSegment getImpulseSegments(String listName)
    {
        return (ImpulseSegment)segmentLists.get(listName);
    }

    public static ImpulseSegment findImpulseSegment(String listName,
                                                    String key)
    {
        ImpulseSegment	root = getImpulseSegments(listName);
        if (root == null)
            return null;
        return root.findKey(key);
    }

    public static TreeNode createTreeNodes(String listName)
    {
        ImpulseSegment	segments = getImpulseSegments(listName);
        if (segments == null)
            return null;
        return segments.createTreeNode();
    }
    
    public static TreePath selectTreeNode(TreeNode node, String segment)
    {
        // Returns the path from the top node to the first node, in depth-first preorder, whose
        // segment key equals the given key.
        if ((segment == null) || (segment.length() == 0))
            return null;
        TreeNode	result = findTreeNode(node, segment);
        if (result == null)
            return null;
        return new TreePath
            (((DefaultMutableTreeNode)result).getPath());
    }

    protected static TreeNode findTreeNode(TreeNode node, String segment)
    {
        if (node == null)
            return null;
        // Assumes every node is a DefaultMutableTreeNode holding an ImpulseSegment, as
        // createTreeNode builds them.
        ImpulseSegment	seg = (ImpulseSegment)
            ((DefaultMutableTreeNode)node).getUserObject();
        if ((seg != null)
            && segment.equals(seg.getKey()))
            return node;

        for (int i = 0; i < node.getChildCount(); ++i)
        {
            TreeNode	result = findTreeNode(node.getChildAt(i), segment);
            if (result != null)
                return result;
        }

        return null;
    }

    //////////////////////////////////////////////////////////////////
    //	Members
    //////////////////////////////////////////////////////////////////

    protected Vector		children = new Vector();
    /**
     * key drives equals, findKey and parent links; name is the display text and may span several
     * lines.
     */
    protected String		key;
    protected String		name;

    //////////////////////////////////////////////////////////////////
    //	Constructors
    //////////////////////////////////////////////////////////////////

    public ImpulseSegment(String key, String name)
    {
        this.key = key;
        this.name = name;
    }

    //////////////////////////////////////////////////////////////////
    //	Accessors
    //////////////////////////////////////////////////////////////////

    public String getKey()
    {
        return key;
    }
	
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Vector getChildren()
    {
        return children;
    }
    
    public int getNumOfChildren()
    {
	if (children == null)
	    return 0;
	return children.size();
    }
	
    public void add(ImpulseSegment child)
    {
        // Duplicates are judged by key through equals, so a second child with the same key is
        // ignored.
        if (children.contains(child))
        {
            return;
        }
        else
        {
            children.addElement(child);
        }
    }

    public ImpulseSegment findKey(String key)
    {
        // The reference check makes a null key match a segment whose key is also null.
        if (this.key == key)
            return this;
        if ((key != null) && key.equals(this.key))
            return this;

        // Searches depth-first and returns the first match, so with duplicate keys the earliest
        // one in child order wins.
        for (int i = 0; i < children.size(); ++i)
        {
            ImpulseSegment	seg =
                ((ImpulseSegment)children.elementAt(i)).findKey(key);
            if (seg != null)
                return seg;
        }
        return null;
    }

    public DefaultMutableTreeNode createTreeNode()
    {
        DefaultMutableTreeNode	node =
            new DefaultMutableTreeNode(this);

        if (children.size() == 0)
        {
            // Childless segments become nodes that cannot take children, so JTree draws them as
            // leaves.
            node.setAllowsChildren(false);
        }
        else
        {
            for (int i = 0; i < children.size(); ++i)
            {
                DefaultMutableTreeNode	child =
                    ((ImpulseSegment)children.elementAt(i)).createTreeNode();
                if (child != null)
                    node.add(child);
            }
        }

        return node;
    }

    //////////////////////////////////////////////////////////////////
    //	Business Methods
    //////////////////////////////////////////////////////////////////

    public boolean equals(Object obj)
    {
	if (obj == null)
	    return false;
	// A plain key string is accepted as well as a segment; either way only keys are compared, and
	// two null keys count as equal.
	if (!(obj instanceof ImpulseSegment) && !(obj instanceof String))
	    return false;
	String		otherKey;
	if (obj instanceof String)
	    otherKey = (String)obj;
	else
	    otherKey = ((ImpulseSegment) obj).key;
	if ((otherKey == null) && (key == null))
	    return true;
	else if (key == null)
	    return false;
	return key.equals(otherKey);
    }
	
    public void printTree()
    {
        printTree(0);
    }

    public void printTree(int level)
    {
        // Prints every segment in preorder, with its depth given by level.
        System.out.println("Level " + level + ": Key = " + key +
                           ", Name = " + name);
        for (int i = 0; i < children.size(); ++i)
        {
            ((ImpulseSegment)children.elementAt(i)).printTree(level + 1);
        }
    }

    public String toString()
    {
        // JTree shows a DefaultMutableTreeNode through its user object's toString, so this name is
        // the node's label.
        return name;
    }

    public static void main(String[] args)
    {
        loadImpulseSegments("Test", "imp.act");
        getImpulseSegments("Test").printTree();
    }
}
