/*
 * Lets the user pick a ship definition file and a counter image from the SFB library directory,
 * builds refit and option widgets from the parsed SSD, and writes the choices back to the
 * SFBGenericShip when OK is pressed. getAdditionalFields decides what to show: if the piece
 * already has both a non-generic definition and a counter file, it shows only the refit or option
 * panel; otherwise it also shows the path selectors and a preview. processSSD rebuilds the panels,
 * and RefitListFiller calls it again whenever the definition path changes. The refit combo boxes
 * chain through itemStateChanged and selectRefitLevel. getSelectedRefits turns the widget state
 * back into indices into refitNames.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.OptionSelection;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

/**
 * Prompting dialog for GenericSFB Ship Counters
 */
public class SFBGenericShipPromptDlg extends SFBShipPromptDlg implements PathSelectorListener, ItemListener {
    /**
     * imageFile reports to this dialog so the preview icon updates. shipDef only gets a
     * RefitListFiller when the full path panel is shown.
     */
    PathSelector shipDef, imageFile;

    /**
     * refitPanel uses a BorderLayout: level combos or a label go NORTH, refitList goes CENTER and
     * optionPanel goes SOUTH. fillOptionList and fillRefitList replace refitList and optionPanel
     * with new instances.
     */
    JPanel refitList, optionPanel, refitPanel;

    /**
     * Preview of the chosen counter image. It is cleared to null when loading fails, and handleOk
     * then skips storing the counter file.
     */
    ImageIcon icon;

    /**
     * Root of the refit hierarchy from the current SSD. findBreakDown walks it using the combo
     * selections.
     */
    SSD.RefitNode refitTree;

    /**
     * The refit indices returned by getSelectedRefits are positions in this array, found through
     * findRefit.
     */
    String[] refitNames;

    /**
     * One combo per refit level except the last. A definition with 3 levels gets 2 combos. A
     * race-based definition with a single level gets exactly 1 combo, listing races.
     */
    JComboBox[] refitLevels;

    /**
     * Entry i holds checkboxes for the refits offered by the node picked through combos 0..i. It
     * has the same length as refitLevels, except in the race-based single-level case, where it is
     * empty.
     */
    JPanel[] refitLevelRefits;

    JPanel refitLevelPanel;

    /**
     * Checkboxes for refits that need no level choice: all refits of a flat definition, or the
     * children of the root's empty-named refit.
     */
    JPanel rootRefits;

    /**
     * When true, the first combo's selection is reported as the race. raceSelected is filled in by
     * getSelectedRefits and read by handleOk.
     */
    boolean isRaceBased;

    String raceSelected;

    public SFBGenericShipPromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
        super(frame, title, game, gp);
    }

    /**
     * Re-parses the definition at the selector's current full path, rebuilds the option and refit
     * panels, and packs the dialog so it fits the new widgets.
     */
    public class RefitListFiller implements PathSelectorListener {
        public void pathSelectorUpdated(PathSelector p) {
            SSD ssd = new SSD(shipDef.getPath(), GUB.getLibraryDir("SFB"), false);
            processSSD(ssd);
            pack();
        }
    }

    /**
     * match counts how many of the two settings the piece already holds (definition and counter).
     * Only when both are set (match 2) are the path selectors hidden. In that case ssd is
     * non-null, because it was parsed in the definition branch.
     */
    protected JComponent getAdditionalFields() {
        int match = 0;
        JPanel outerPanel = new JPanel();
        refitPanel = new JPanel(new BorderLayout());
        shipDef = new PathSelector("Enter ship definition filename: ", 0);
        shipDef.setColumns(20);
        imageFile = new PathSelector("Enter ship counter-image filename: ", 0);
        imageFile.setColumns(20);
        icon = new ImageIcon();
        refitList = new JPanel();
        optionPanel = new JPanel();
        refitPanel.add(refitList, BorderLayout.CENTER);
        refitPanel.add(optionPanel, BorderLayout.SOUTH);
        imageFile.setPathSelectorListener(this);
        if (GUB.getLibraryDir("SFB") != null) {
            shipDef.setPath(GUB.getLibraryDir("SFB"));
            imageFile.setPath(GUB.getLibraryDir("SFB"));
        }
        SFBGenericShip pc = (SFBGenericShip) gp;
        String defFile = pc.getShipDefFilename();
        SSD ssd = null;
        // A definition name containing "generic.def" counts as not yet chosen, so no SSD is parsed
        // and ssd stays null.
        if (defFile.indexOf("generic.def") < 0) {
            shipDef.setPath(Util.getFullPath(GUB.getLibraryDir("SFB"), defFile, false));
            ssd = new SSD(defFile, GUB.getLibraryDir("SFB"), false);
            match++;
        }
        if (pc.getCounterFile() != null) {
            imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("SFB"), pc.getCounterFile(), false));
            match++;
        }
        // With both settings known, the refit panel (which includes the options) is offered only
        // while the definition has refits and none have been applied to the piece yet. Otherwise
        // only the option panel is returned.
        if (match == 2) {
            String[] refits = ssd.listOfRefits();
            if (refits.length != 0 && pc.getRefits() == null) {
                processSSD(ssd);
                return addSuperComponent(super.getAdditionalFields(), refitPanel);
            }
            fillOptionList(ssd);
            return addSuperComponent(super.getAdditionalFields(), optionPanel);
        } else {
            // ssd may be null here, and processSSD then does nothing. The refit area stays empty
            // until RefitListFiller fires on a definition path change.
            processSSD(ssd);
            outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
            outerPanel.add(refitPanel);
            outerPanel.add(shipDef);
            outerPanel.add(imageFile);
            outerPanel.add(new JLabel(icon));
            shipDef.setPathSelectorListener(new RefitListFiller());
            return addSuperComponent(super.getAdditionalFields(), outerPanel);
        }
    }

    /**
     * Intentionally empty: in this dialog the option widgets come from fillOptionList, built from
     * the parsed definition.
     */
    protected void initOptionMounts(JPanel outerPanel) {
        // do nothing.
    }

    /**
     * A null SSD (no definition chosen yet) leaves the existing panels untouched.
     */
    protected void processSSD(SSD ssd) {
        if (ssd == null) {
            return;
        }
        fillOptionList(ssd);
        fillRefitList(ssd);
    }

    /**
     * Swaps the old option panel out of SOUTH for one built from this SSD. The field is
     * reassigned, so later calls remove the panel that is currently shown.
     */
    protected void fillOptionList(SSD ssd) {
        OptionSelection.getListOfBoxTypes();
        refitPanel.remove(optionPanel);
        optionPanel = createOptionListPanel(ssd);
        refitPanel.add(optionPanel, BorderLayout.SOUTH);
    }

    /**
     * Tears down every widget from a previous definition, then rebuilds in one of three ways: a
     * single race combo; a chain of level combos with per-level checkbox panels; or flat
     * checkboxes when there is one level and no race refit.
     */
    protected void fillRefitList(SSD ssd) {
        refitTree = ssd.getRefitTree();
        refitNames = ssd.listOfRefits();
        if (refitLevels != null && refitLevels.length > 0) {
            for (int i = 0; i < refitLevels.length; i++) {
                // The listener is detached before removal so the discarded combos cannot call
                // selectRefitLevel with stale arrays.
                refitLevels[i].removeItemListener(this);
                refitLevelPanel.remove(refitLevels[i]);
            }
        }
        if (refitLevelPanel != null) {
            refitPanel.remove(refitLevelPanel);
        }
        if (rootRefits != null) {
            refitList.remove(rootRefits);
        }
        if (refitList != null) {
            refitPanel.remove(refitList);
        }
        refitLevels = null;
        refitLevelRefits = null;
        refitLevelPanel = null;
        refitList = new JPanel();
        rootRefits = new JPanel();
        refitList.setLayout(new BoxLayout(refitList, BoxLayout.Y_AXIS));
        refitList.add(rootRefits);
        isRaceBased = ssd.isRaceRefit();
        if (isRaceBased || ssd.getNumOfRefitLevels() > 1) {
            refitLevelPanel = new JPanel();
            refitLevelPanel.setLayout(new BoxLayout(refitLevelPanel, BoxLayout.X_AXIS));
            refitLevelPanel.add(new JLabel("Refit(s):"));
            // In this case the combo gets no item listener, so changing the race rebuilds nothing.
            // refitLevelRefits is empty, so no per-level checkboxes appear.
            if (ssd.getNumOfRefitLevels() == 1 && isRaceBased) {
                refitLevels = new JComboBox[1];
                refitLevels[0] = new JComboBox(refitTree.listOfRefits(true));
                refitLevelPanel.add(refitLevels[0]);
                refitLevelRefits = new JPanel[0];
            } else {
                int numOfRefitLevels = ssd.getNumOfRefitLevels();
                refitLevels = new JComboBox[numOfRefitLevels - 1];
                refitLevelRefits = new JPanel[numOfRefitLevels - 1];
                for (int i = 0; i < refitLevels.length; i++) {
                    refitLevelRefits[i] = new JPanel();
                    if (i == 0) {
                        refitLevels[i] = new JComboBox(refitTree.listOfRefits(true));
                        // Refits under the root's empty-named node apply whatever the first combo
                        // picks, so they go into rootRefits as plain checkboxes.
                        if (refitTree.hasEmptyRefit()) {
                            SSD.RefitNode empty = refitTree.findRefit("");
                            createRefitCheckboxes(rootRefits, empty.listOfRefits(true));
                        }
                    } else {
                        refitLevels[i] = new JComboBox();
                    }
                    // Listeners go on every combo before selectRefitLevel(0) runs. The later
                    // combos start empty and are filled by the chain.
                    refitLevels[i].addItemListener(this);
                    refitLevelPanel.add(refitLevels[i]);
                }
                // Fills the second combo and the first per-level panel from the first combo's
                // initial selection.
                selectRefitLevel(0);
            }
            refitPanel.add(refitLevelPanel, BorderLayout.NORTH);
        } else {
            refitLevelRefits = new JPanel[0];
            createRefitCheckboxes(rootRefits, ssd.listOfRefits());
            refitPanel.add(new JLabel("Refit(s):"), BorderLayout.NORTH);
        }
        // The per-level panels stack vertically under rootRefits, in level order.
        for (int i = 0; i < refitLevelRefits.length; i++)
            refitList.add(refitLevelRefits[i]);
        refitPanel.add(refitList, BorderLayout.CENTER);
    }

    /**
     * Builds a 3-column grid with (n + 3) / 3 rows. For example, 7 names give 3 rows (9 cells), 6
     * names also give 3 rows, and 0 names give 1 row. Any existing content of the panel is removed
     * first.
     */
    protected void createRefitCheckboxes(JPanel refitList, String[] names) {
        int rows = (names.length + 3) / 3;
        refitList.removeAll();
        refitList.setLayout(new GridLayout(rows, 3, 0, 0));
        for (int i = 0; i < names.length; i++) {
            refitList.add(new JCheckBox(names[i]));
        }
    }

    /**
     * Exact, case-sensitive linear search. It returns the first matching index in refitNames, or
     * -1 when there is no match or no definition has been loaded.
     */
    protected int findRefit(String refit) {
        if (refitNames == null) {
            return -1;
        }
        for (int i = 0; i < refitNames.length; i++) {
            if (refit.equals(refitNames[i])) {
                System.out.println("refit no = " + i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes two passes: the first counts selections to size the array, and the second fills it in
     * the same order (root checkboxes, then combos, then per-level checkboxes). It returns null
     * when nothing counts as selected. An entry can be -1 when a name is not in refitNames.
     */
    protected int[] getSelectedRefits() {
        int numOfRefits = 0;
        raceSelected = null;
        if (refitLevels == null && rootRefits == null) {
            return null;
        }
        if (rootRefits != null) {
            for (int i = 0; i < rootRefits.getComponentCount(); i++) {
                JCheckBox box = (JCheckBox) rootRefits.getComponent(i);
                if (box.isSelected()) {
                    numOfRefits++;
                }
            }
        }
        if (refitLevels != null) {
            String[] breakDown = new String[refitLevels.length];
            for (int j = 0; j < refitLevels.length; j++) {
                breakDown[j] = (String) refitLevels[j].getSelectedItem();
                // Resetting raceSelected at the top means a dialog without a race combo reports no
                // race.
                if (isRaceBased && j == 0) {
                    raceSelected = breakDown[0];
                }
                // findBreakDown resolves the path picked through combos 0..j. A combo choice
                // counts as a refit only when the node it reaches is itself a refit node.
                SSD.RefitNode node = refitTree.findBreakDown(breakDown, 0, j);
                if (node != null && node.isRefitNode()) {
                    numOfRefits++;
                }
            }
        }
        if (refitLevelRefits != null) {
            for (int j = 0; j < refitLevelRefits.length; j++) {
                for (int i = 0; i < refitLevelRefits[j].getComponentCount(); i++) {
                    JCheckBox box = (JCheckBox) refitLevelRefits[j].getComponent(i);
                    if (box.isSelected()) {
                        numOfRefits++;
                    }
                }
            }
        }
        if (numOfRefits == 0) {
            return null;
        }
        int[] refits = new int[numOfRefits];
        numOfRefits = 0;
        if (rootRefits != null) {
            for (int i = 0; i < rootRefits.getComponentCount(); i++) {
                JCheckBox box = (JCheckBox) rootRefits.getComponent(i);
                if (box.isSelected()) {
                    int index = findRefit(box.getText());
                    if (index < 0) {
                        // Some refit names are stored with a leading "/", so a checkbox label that
                        // does not match directly is retried with that prefix.
                        index = findRefit("/" + box.getText());
                    }
                    System.out.println("refit = " + box.getText());
                    refits[numOfRefits++] = index;
                }
            }
        }
        if (refitLevels != null) {
            String[] breakDown = new String[refitLevels.length];
            for (int j = 0; j < refitLevels.length; j++) {
                breakDown[j] = (String) refitLevels[j].getSelectedItem();
                SSD.RefitNode node = refitTree.findBreakDown(breakDown, 0, j);
                if (node != null && node.isRefitNode()) {
                    System.out.println("refit name = " + node.getRefit().getName());
                    refits[numOfRefits++] = findRefit(node.getRefit().getName());
                }
            }
        }
        if (refitLevelRefits != null) {
            String[] breakDown = new String[refitLevelRefits.length];
            for (int j = 0; j < refitLevelRefits.length; j++) {
                // refitLevelRefits and refitLevels have the same length whenever this loop runs,
                // so combo j gives the path for panel j.
                breakDown[j] = (String) refitLevels[j].getSelectedItem();
                SSD.RefitNode node = refitTree.findBreakDown(breakDown, 0, j);
                if (node != null) {
                    for (int i = 0; i < refitLevelRefits[j].getComponentCount(); i++) {
                        JCheckBox box = (JCheckBox) refitLevelRefits[j].getComponent(i);
                        if (box.isSelected()) {
                            // Each checked label is looked up among the children of the node
                            // chosen by the combos, not in the whole tree.
                            SSD.RefitNode result = node.findRefit(box.getText());
                            if (result != null && result.isRefitNode()) {
                                System.out.println("refit name = " + result.getRefit().getName());
                                refits[numOfRefits++] = findRefit(result.getRefit().getName());
                            }
                        }
                    }
                }
            }
        }
        if (refits != null) {
            for (int i = 0; i < refits.length; i++) {
                System.out.println("Apply Refit #" + refits[i]);
            }
        }
        return refits;
    }

    /**
     * On a load failure the preview is cleared rather than keeping the old image. That null image
     * is what stops handleOk from storing the counter file.
     */
    public void pathSelectorUpdated(PathSelector p) {
        ImageIcon newIcon;
        try {
            newIcon = Util.loadImage(p.getPath(), false);
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this, "Problem loading counter image.");
            icon.setImage(null);
            repaint();
            return;
        }
        icon.setImage(newIcon.getImage());
        repaint();
    }

    /**
     * The counter image is optional and is stored only if it is an existing file inside the SFB
     * library that loaded as a preview. The definition is required; any error shows a message and
     * returns, leaving the dialog open. Both paths are stored relative to the library by stripping
     * the library directory prefix. Refits are replaced only when something is selected, and the
     * race name is mapped through the plugin before it is stored.
     */
    public void handleOk(ActionEvent e) {
        String path;
        SFBGenericShip pc = (SFBGenericShip) gp;
        if (new File(imageFile.getPath()).isFile()) {
            path = imageFile.getPath();
            if (!Util.inLibrary(path, "SFB")) {
                JOptionPane.showMessageDialog(this, "Sorry all counters need to be located under the " + GUB.getLibraryDir("SFB")
                        + " directory.");
                return;
            }
            path = path.substring(GUB.getLibraryDir("SFB").length());
            if (icon.getImage() != null) {
                pc.setCounterFile(path);
            }
        }
        if (shipDef.getPath() != null && shipDef.getPath().length() != 0) {
            path = shipDef.getPath();
            if (!Util.inLibrary(path, "SFB")) {
                JOptionPane.showMessageDialog(this, "Sorry all ship definitions need to be located under the "
                        + GUB.getLibraryDir("SFB") + " directory.");
                return;
            }
            path = path.substring(GUB.getLibraryDir("SFB").length());
            if (path.length() == 0) {
                JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
                return;
            }
            // The definition is set before the refits, whose values are indices into this
            // definition's refit list.
            pc.setShipDefFilename(path, GUB.getLibraryDir("SFB"), false);
            int[] refits = getSelectedRefits();
            if (refits != null) {
                pc.setRefits(refits);
            }
            if (raceSelected != null) {
                raceSelected = ((SFBPlugin) game.getGamePlugin()).getActualRace(raceSelected);
                pc.setRace(raceSelected);
            }
            super.handleOk(e);
        } else {
            JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
        }
    }

    /**
     * Reads the selections of combos 0..level and resolves them to a node. It clears the per-level
     * panels from this level on, refills the next combo with that node's children, and fills panel
     * level with checkboxes for the node's refits. If the node is not found, nothing changes. At
     * the last combo there is no next combo to refill.
     */
    protected void selectRefitLevel(int level) {
        String[] breakDown = new String[level + 1];
        for (int j = 0; j <= level; j++) {
            String node = (String) refitLevels[j].getSelectedItem();
            if (node != null) {
                breakDown[j] = node;
            }
        }
        SSD.RefitNode node = refitTree.findBreakDown(breakDown, 0, breakDown.length - 1);
        if (node == null) {
            System.out.println("RefitNode is not found");
            return;
        }
        for (int j = level; j < refitLevelRefits.length; j++)
            refitLevelRefits[j].removeAll();
        if (level + 1 < refitLevels.length) {
            refitLevels[level + 1].setModel(new DefaultComboBoxModel(node.listOfRefits(false)));
            refitLevels[level + 1].requestFocus();
        }
        if (node.numOfRefits() > 0) {
            createRefitCheckboxes(refitLevelRefits[level], node.listOfRefits(true));
        }
    }

    /**
     * A JComboBox reports one change as a deselect event followed by a select event, so this
     * rebuild can run twice. Each run reads the current selections, so the result is the same.
     */
    public void itemStateChanged(ItemEvent e) {
        for (int i = 0; i < refitLevels.length; i++) {
            if (refitLevels[i] == e.getSource()) {
                selectRefitLevel(i);
                pack();
            }
        }
    }
}
