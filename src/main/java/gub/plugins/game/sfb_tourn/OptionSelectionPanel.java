/*
 * Builds one labelled combo box for each distinct mount of the chosen option selection and keeps
 * them consistent as the user picks options. setSelectionName must run first: it fills
 * optionMounts, which maps each mount letter to its combo box and which the other methods walk.
 * Picking an option whose mount string spans several mounts disables the combo boxes of its
 * associated mounts. setOptionMounts then writes the enabled choices onto an SSD and marks the
 * disabled mounts destroyed. getOptionString joins the kind abbreviations of the enabled choices
 * in sorted mount order.
 */
package gub.plugins.game.sfb_tourn;

import gub.plugins.game.sfb.SSD;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pd.pfranz.util.VectorUtil;

/**
 * Used to display the available Option Selection features.
 */
public class OptionSelectionPanel extends JPanel implements ItemListener {
    
    HashMap optionMounts = new HashMap();
    /**
     * Maps a main mount letter to the full mount string last chosen for it, so a later choice can
     * re-enable the mounts that the earlier one disabled.
     */
    HashMap assocMounts = new HashMap();
    OptionSelection selection;
    boolean processing;
    
    public OptionSelectionPanel() {
        setLayout(new FlowLayout(FlowLayout.CENTER));
    }
  
    public void setSelectionName(final String name) {
        selection = OptionSelection.getSelection(name);
        // Listeners are detached before the map is cleared, so the old combo boxes stop calling
        // back into this panel.
        Iterator iter = optionMounts.values().iterator();
        while (iter.hasNext()) {
            JComboBox box = (JComboBox)iter.next();
            box.removeItemListener(this);
        }
        optionMounts.clear();
        removeAll();
        if (selection != null) {
            final Vector mounts = selection.getMounts();
            for (int i = 0; i < mounts.size(); i++) {
                JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                add(panel);
                panel.add(new JLabel("Option Mount " + mounts.elementAt(i) + " : ", SwingConstants.RIGHT));
                // Each list begins with the blank placeholder box, then every box whose mount
                // string starts with this mount, and gets an empty string item added at the end.
                JComboBox box = new JComboBox(selection.getOptionBoxesForMount((String)mounts.elementAt(i)));
                box.addItem("");
                panel.add(box);        
                optionMounts.put(mounts.elementAt(i), box);
                // The listener is added after the items are in place, so filling the list reaches
                // no itemStateChanged call.
                box.addItemListener(this);
            }
        }
        validate();
        invalidate();
        repaint();
    }
    
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        Iterator iter = optionMounts.keySet().iterator();
        while (iter.hasNext()) {
            String mount = (String)iter.next();
            JComboBox optionBox = (JComboBox)optionMounts.get(mount);
            optionBox.setEnabled(false);
            optionBox = null;
        }
    }
    
    public void setOptionMounts(final SSD ssd) {
        setOptionMounts(ssd, -1);
    }
    
    /**
     * A kindForNonPhaser of -1 means no override; any other value becomes a one-element
     * possible-hits list.
     */
    public void setOptionMounts(final SSD ssd, final int kindForNonPhaser) {
        Vector hits = null;
        if (ssd == null) {
            return;
        }
        if (kindForNonPhaser != -1) {
            hits = new Vector();
            hits.addElement(new Integer(kindForNonPhaser));
        }
        Iterator iter = optionMounts.keySet().iterator();
        while (iter.hasNext()) {
            String mount = (String)iter.next();
            JComboBox optionBox = (JComboBox)optionMounts.get(mount);
            // Only the first SSD box found for the mount designation is changed.
            SSD.Box[] boxes = ssd.findBoxByDesignation(-1, mount);
            if (boxes == null || boxes.length == 0) {
                // should indicate some sort of problem
                continue;
            }
            if (optionBox.isEnabled()) {
                // Skipped when the selection is not an OptionBox, as with the appended empty
                // string.
                if (!(optionBox.getSelectedItem() instanceof OptionSelection.OptionBox)) {
                    continue;
                }
                OptionSelection.OptionBox box = (OptionSelection.OptionBox)optionBox.getSelectedItem();
                box.copyMount(boxes[0]);
                // With kindForNonPhaser 5, for example, a chosen non-phaser gets possible hits [5]
                // in place of the defaults from copyMount, while a phaser keeps its defaults.
                if (kindForNonPhaser != -1) {
                    SSD.BoxDefinition def = SSD.getBoxDefinition(box.getKind());
                    if (def != null && !def.isPhaser()) {
                        boxes[0].setPossibleHits(hits);
                    }
                }
                box = null;
            }
            else {
                // A disabled combo box means another mount's option has taken this mount, so the
                // mount's SSD box is marked destroyed.
                boxes[0].markDestroyed();
            }
            boxes = null;
            optionBox = null;
        }
    }
    
    public String getOptionString() {
        String str = "";
        // Keys are sorted so the abbreviation string follows mount order rather than HashMap
        // iteration order.
        Iterator iter = VectorUtil.getSortedStringValues(optionMounts.keySet().iterator()).iterator();
        while (iter.hasNext()) {
            final String mount = (String)iter.next();
            final JComboBox optionBox = (JComboBox)optionMounts.get(mount);
            if (optionBox.isEnabled() && optionBox.getSelectedItem() instanceof OptionSelection.OptionBox) {
                OptionSelection.OptionBox box = (OptionSelection.OptionBox)optionBox.getSelectedItem();
                str = str + OptionSelection.getAbbreviation(box.getKind());
            }
        }
        return str;
    }
    
    public void itemStateChanged(final ItemEvent e) {
        JComboBox box = (JComboBox)e.getSource();
        // Only OptionBox selections cause updates; choosing the empty string item changes nothing.
        if (box.getSelectedItem() instanceof OptionSelection.OptionBox) {
            OptionSelection.OptionBox option = (OptionSelection.OptionBox)box.getSelectedItem();
            final String main = option.getMainOptionMount();
            final String oldAssoc = (String)assocMounts.get(main);
            assocMounts.put(main, option.getOptionMount());
            Iterator iter = optionMounts.keySet().iterator();
            while (iter.hasNext()) {
                String mount = (String)iter.next();
                JComboBox optionBox = (JComboBox)optionMounts.get(mount);
                // For example, choosing "AB" in A's list calls setEnabled(false) and
                // setSelectedIndex(0) on B's list and keeps A's enabled. If A had earlier held
                // "AC", C's list is enabled again.
                if (option.isAssociatedMount(mount)) {
                    optionBox.setEnabled(false);
                    optionBox.setSelectedIndex(0);
                }
                else if (option.usesMount(mount)) {
                    optionBox.setEnabled(true);
                }
                else if (oldAssoc != null && oldAssoc.indexOf(mount) > 0) {
                    optionBox.setEnabled(true);
                }
            }
        }
    }
}
