/*
 * Shows the segments for listName as an ImpulseSegmentTree. Selecting a node calls
 * setActivitySegment, which rebuilds the action list and selects, expands and scrolls to that
 * node's path. show sizes the dialog like the list variant, then defers choosing the segment (the
 * saved one, else lastSegment) and the initial action.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionLongDlg extends ActivityDecisionDlg implements TreeSelectionListener {
    
    protected ImpulseSegmentTree segmentTree;
    protected TreeNode segmentNode;
    
    public ActivityDecisionLongDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction action){
        super(plugin, listName, lastSegment, action);
    }

    /**
     * Called from the superclass constructor; the tree is given lastSegment as well.
     */
    protected JComponent createSegmentSelector() {
        segmentNode = ImpulseSegment.createTreeNodes(listName);
        segmentTree = new ImpulseSegmentTree(segmentNode, true);
        JScrollPane scroller = new JScrollPane(segmentTree);
        segmentTree.addTreeSelectionListener(this);
        segmentTree.setLastSegment(lastSegment);
        return scroller;
    }

    /**
     * On first use the dialog takes two thirds of the screen width at its packed height, centered;
     * later it reuses the stored bounds.
     */
    public void show() {

        if (((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds() == null) {
            Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
            Dimension prevSize = tk.getScreenSize();
            pack();
            prevSize.height = this.getBounds().height;
            prevSize.width *= 2;
            prevSize.width /= 3;
            setSize(prevSize);
            UIUtils.centerFrame(this);
        } else {
            this.setBounds(((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getActivityDlgBounds());
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TreePath path = null;
                // With no saved segment the tree starts at lastSegment.
                if (getActivitySegment() != null && getActivitySegment().length() != 0) {
                    path = ImpulseSegment.selectTreeNode(segmentNode, getActivitySegment());
                } else {
                    path = ImpulseSegment.selectTreeNode(segmentNode, lastSegment);
                }
                if (path != null) {
                    segmentTree.expandPath(path);
                    segmentTree.setSelectionPath(path);
                }
                if (initialAction != null) {
                    setCurrentAction(initialAction);
                }
                activityOrders.requestFocus();
                activityOrders.selectAll();
            }
        });
        super.show();
    }

        
    /**
     * After the action list is rebuilt, the path for seg is selected. Paths are compared by
     * reference, and setSelectionPath can fire valueChanged, which comes back into this method.
     */
    protected void setActivitySegment(String seg) {
         TreePath path = null;
         super.setActivitySegment(seg);
         path = ImpulseSegment.selectTreeNode(segmentNode, seg);
         if (path != null && path != segmentTree.getSelectionPath()) {
            segmentTree.expandPath(path);
            segmentTree.setSelectionPath(path);
            segmentTree.scrollPathToVisible(path);            
        }                
    }
    public void valueChanged(TreeSelectionEvent e) {
        // Every tree node must carry an ImpulseSegment as its user object, or this cast fails.
        ImpulseSegment impSegment = (ImpulseSegment) ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
        setActivitySegment(impSegment.getKey());
    }
}
