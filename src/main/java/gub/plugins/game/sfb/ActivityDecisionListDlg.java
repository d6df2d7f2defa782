/*
 * Shows the segments for listName as a flat JList of leaf segments. Picking an entry calls
 * setActivitySegment, which rebuilds the action list and keeps the list selection in step. show
 * first sizes or restores the dialog, then defers choosing the segment and the initial action.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionListDlg extends ActivityDecisionDlg implements ListSelectionListener {
    
    protected JList segments;
    
    public ActivityDecisionListDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction action){
        super(plugin, listName, lastSegment, action);
    }

    /**
     * Called from the superclass constructor, before this class's constructor body runs.
     */
    protected JComponent createSegmentSelector() {
        segments = new JList(ImpulseSegment.getImpulseSegmentLeafs(listName));
        JScrollPane scroller = new JScrollPane(segments);
        segments.addListSelectionListener(this);
        return scroller;
    }
    
    /**
     * Places the list above the order panel with no split pane.
     */
    protected JPanel createTextOrderPanel(JComponent segSelector, JComponent orderPanel) {
        JPanel selPanel = new JPanel(new BorderLayout());
        JPanel panel3 = new JPanel(new BorderLayout());
        panel3.add(segSelector, BorderLayout.NORTH);
        panel3.add(orderPanel, BorderLayout.CENTER);
        selPanel.add(new JLabel("Select the impulse segment where activity occurs: "), BorderLayout.NORTH);
        selPanel.add(panel3, BorderLayout.CENTER);        
        return selPanel;
    }

    /**
     * The first time, the dialog takes two thirds of the screen width and its packed height and is
     * centered (a 1920-pixel-wide screen gives 1280); after that it reuses the stored bounds.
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
        // Deferred so the segment and the action are set once the pending show has been handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ImpulseSegment seg = findKey(getActivitySegment());
                // A saved segment that is not in this list falls back to the first entry.
                if (seg == null) {
                    segments.setSelectedIndex(0);
                    setActivitySegment(((ImpulseSegment) segments.getModel().getElementAt(0)).getKey());
                } else {
                    segments.setSelectedValue(seg,true);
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
     * Linear search for the entry whose key equals key; null or an unknown key gives null.
     */
    protected ImpulseSegment findKey(String key) {
        if (key == null) {
            return null;
        }
        for (int i = 0; i < segments.getModel().getSize(); i++) {
            ImpulseSegment impSegment = (ImpulseSegment) segments.getModel().getElementAt(i);
            if (key.equals(impSegment.getKey())) {
                return impSegment;
            }
        }
        return null;
    }
        
    /**
     * An unknown key falls back to the first entry and calls this again with its key. Selecting an
     * entry fires valueChanged, which calls this again; the check against the selected value stops
     * that loop, though the action list is rebuilt once more.
     */
    protected void setActivitySegment(String seg) {
        super.setActivitySegment(seg);
        ImpulseSegment segment = findKey(seg);
        if (segment == null) {
            segments.setSelectedIndex(0);
            setActivitySegment(((ImpulseSegment) segments.getModel().getElementAt(0)).getKey());
        } else if (segment != segments.getSelectedValue()) {
             segments.setSelectedValue(segment,true);             
        }                
    }
    public void valueChanged(ListSelectionEvent e) {
        ImpulseSegment impSegment = (ImpulseSegment) segments.getSelectedValue();
        // A cleared selection gives null and is ignored.
        if (impSegment == null) {
            return;
        }
        setActivitySegment(impSegment.getKey());
    }
}
