/*
 * Shows an ImpulseSegment tree and marks one segment, chosen by key, in red. The tree's normal
 * renderer is wrapped once, and the wrapper draws each row first. Only the matching row is then
 * redrawn on this label, with the same icon and text but new colours.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class ImpulseSegmentTree
    extends JTree
{
    /**
     * Key of the segment to highlight; while it is null nothing is marked.
     */
    String		highlightedSegment;
    SegHighlightCellRenderrer	highlighter;

    public ImpulseSegmentTree(TreeNode node, boolean root)
    {
        super(node, root);
    }

    public void setLastSegment(String segment)
    {
        // Only stores the key; nothing here repaints the tree.
        highlightedSegment = segment;
    }

    public TreeCellRenderer getCellRenderer()
    {
        // The wrapper is created once around the first non-null renderer and cached, so a renderer
        // set later is not wrapped.
        TreeCellRenderer wrap = super.getCellRenderer();
        if (wrap == null)
            return null;
        if (highlighter == null)
            highlighter = new SegHighlightCellRenderrer(wrap);
        return highlighter;
    }
    
    public class SegHighlightCellRenderrer
        extends JLabel
        implements TreeCellRenderer
    {
        TreeCellRenderer	wrapped;
		
        public SegHighlightCellRenderrer(TreeCellRenderer wrapped)
        {
            this.wrapped = wrapped;
            setOpaque(true);
        }
		
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf, int row,
                                                      boolean hasFocus)
        {
            // The wrapped renderer draws each row first, so rows that are not highlighted look
            // unchanged.
            Component	comp = wrapped.getTreeCellRendererComponent(tree, value,
                                                                    selected,
                                                                    expanded,
                                                                    leaf, row,
                                                                    hasFocus);
            DefaultMutableTreeNode	node = (DefaultMutableTreeNode)value;
            ImpulseSegment		seg = (ImpulseSegment)
                node.getUserObject();
			
            if (((highlightedSegment != null)
                 && highlightedSegment.equals(seg.getKey())))
            {
                // Borrows the icon from the wrapped component, which must be a JLabel for this
                // cast to succeed.
                setIcon(((JLabel)comp).getIcon());
                setText(value.toString());
                comp = this;
                comp.setFont(tree.getFont());
                // Without focus the row is drawn in the tree's background colour on red; with
                // focus the colours swap to red text on the tree background.
                if (!hasFocus)
                {
                    comp.setForeground(tree.getBackground());
                    comp.setBackground(Color.RED);
                }
                else
                {
                    comp.setForeground(Color.RED);
                    comp.setBackground(tree.getBackground());
                }
            }
            return comp;
        }
    }
}
