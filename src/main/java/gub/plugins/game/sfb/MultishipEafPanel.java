/*
 * Shows one tab per game piece, each holding a table over that piece's Eaf, and runs the turn
 * cycle for those tables. The attribs list, the eafs list of tables and the tab indices are kept
 * aligned, so index i in each refers to the same piece. Start Turn adds a turn to every Eaf and
 * fills its battery, capacitor and power-box lines from the piece's SSD. Submit checks power use
 * and movement cost for every piece, then records EW and doubling status. The two buttons then
 * swap enabled state so the steps alternate. Changing the selected tab reports the selected
 * piece's ID to the game board.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ValueUtil;

public class MultishipEafPanel extends JPanel implements MultiPiecePanel, ChangeListener {
    SFBPlugin plugin;
    JTabbedPane tabs;
    /**
     * Holds the EafTable of each tab, at the same index as the piece in attribs and the tab in
     * tabs.
     */
    ArrayList eafs = new ArrayList();
    /**
     * Holds the GamePieceAttributes of each tab, in tab order; lookups match on getID().
     */
    ArrayList attribs = new ArrayList();
    JButton button = new JButton("Start Turn");
    JButton submit = new JButton("Submit EAF");
    JButton speedplot = new JButton("Set Speed Plot(s)");
    /**
     * Turn number given to an Eaf that has no turns yet; addPiece replaces it with the offset of
     * any Eaf that already has turns, and StartTurn increments it.
     */
    int currentTurnOffset = 0;
    /**
     * Set only while addTab runs, so adding a tab does not report a selection to the game board.
     */
    boolean disableNotification;

    public MultishipEafPanel(SFBPlugin plugin,boolean ownShips) {
        super();
        this.plugin = plugin;
        // At impulse 31 the next turn is used as the offset, so turn 4 at impulse 31 gives 5, and
        // turn 4 at any other impulse gives 4.
        currentTurnOffset = plugin.getCurrentTurnImpulse().turn;
        if (plugin.getCurrentTurnImpulse().impulse==31)
            ++currentTurnOffset;
        tabs = new JTabbedPane();
        tabs.addChangeListener(this);
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
        // The button bar is built only for the player's own ships; without it the panel only
        // displays the tables.
        if (ownShips) {
            JPanel panel= new JPanel();
            JPanel centerPanel = new JPanel();
            centerPanel.setLayout(new BoxLayout(centerPanel,BoxLayout.X_AXIS));
            speedplot.setMnemonic('P');
            speedplot.addActionListener(new SetSpeedPlot());
            centerPanel.add(Box.createHorizontalGlue());
            centerPanel.add(speedplot);
            centerPanel.add(Box.createHorizontalGlue());
            panel.setLayout(new BorderLayout());
            panel.add(centerPanel, BorderLayout.CENTER);
            button.setMnemonic('T');
            button.addActionListener(new StartTurn());
            panel.add(button, BorderLayout.WEST);
            submit.setMnemonic('S');
            submit.addActionListener(new Submit());
            panel.add(submit, BorderLayout.EAST);
            // Submit starts disabled and Start Turn enabled, so the first action is always
            // starting a turn unless addPiece calls enableButtons for an Eaf that already has
            // turns.
            submit.setEnabled(false);
            add(panel, BorderLayout.NORTH);
        }
    }

    /**
     * Tab count, which matches the sizes of attribs and eafs while they stay aligned.
     */
    public int getNumOfPieces() {
        return tabs.getTabCount();
    }

    /**
     * Pieces without an "Eaf" attribute are ignored, so they get no tab.
     */
    public void addPiece(GamePieceAttributes attribs) {
        if (attribs == null)
            return;

        Eaf eaf = (Eaf)attribs.getAttribute("Eaf");
        if (eaf == null)
            return;


        String shipName = attribs.getLabel();

        EafTableModel eafModel = new EafTableModel(eaf);
        JTable eafTable = new EafTable(eafModel,null);
        JPanel panel = new JPanel();
        // A fresh Eaf takes the panel's offset; an Eaf with turns instead sets the offset and the
        // button state from its own saved turn and duringTurn flag.
        if (eaf.getNumberOfTurns()==0)
            eaf.setTurnOffset(currentTurnOffset);
        else {
            currentTurnOffset = eaf.getTurnOffset();
            enableButtons(eaf.getDuringTurn());
        }
        JScrollPane scroller = new JScrollPane(eafTable);
        panel.setLayout(new BorderLayout());
        panel.add(scroller, BorderLayout.CENTER);
        eafTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Both lists are appended before addTab, so when the new tab becomes selected its index
        // already has entries in attribs and eafs.
        this.attribs.add(attribs);
        eafs.add(eafTable);
        addTab(shipName, panel);
        // Column widths are sized to the content first and then saved on the EafTable.
        UIUtil.optimizeTable(eafTable);
        ((EafTable)eafTable).saveWidths();
    }

    public void selectPiece(GamePieceAttributes attribs) {
        if (attribs == null)
            return;

        Eaf eaf = (Eaf)attribs.getAttribute("Eaf");
        if (eaf == null)
            return;
        // When no stored ID matches, the loop leaves i equal to attribs.size(); addPiece then
        // appends the piece, so i becomes the index of the new tab.
        int i =0;
        for (i=0; i<this.attribs.size(); i++) {
            GamePieceAttributes gp = (GamePieceAttributes)this.attribs.get(i);
            if (gp.getID().equals(attribs.getID()))
                break;
        }
        if (i>=tabs.getTabCount())
            addPiece(attribs);
        tabs.setSelectedIndex(i);
    }

    /**
     *
     * @param attribs
     * @return boolean indicate if attribs were added instead of updated
     */
    public boolean updatePiece(GamePieceAttributes attribs) {
        if (attribs == null)
            return false;

        Eaf eaf = (Eaf)attribs.getAttribute("Eaf");
        if (eaf == null)
            return false;

        boolean added = false;
        EafTableModel eafModel = null;
        JTable comp = null;
        // A matched piece has its stored attributes replaced at the same index, keeping the three
        // lists aligned.
        for(int i=0; i<this.attribs.size(); i++) {
            GamePieceAttributes gp = (GamePieceAttributes)this.attribs.get(i);
            if (gp.getID().equals(attribs.getID())) {
                this.attribs.set(i,attribs);
                comp = (JTable)eafs.get(i);
                break;
            }
        }
        // An unknown piece is appended through addPiece, and its table is the last one in eafs.
        if (comp == null) {
            addPiece(attribs);
            comp = (JTable)eafs.get(eafs.size()-1);
            added = true;
        }
        eafModel = (EafTableModel) comp.getModel();
        // The new Eaf is passed to the existing table model, so the table shows it without
        // rebuilding the tab.
        eafModel.setEaf((Eaf)attribs.getAttribute("Eaf"));
        return added;
    }

    /**
     * Matches on the tab title, not on piece ID, and renames only the first tab with that title.
     */
    public void renamePiece(String fromShipName, String toShipName) {
        if (fromShipName == null || toShipName == null)
            return;

        for (int i=0; i<tabs.getTabCount(); i++) {
            String tabName = tabs.getTitleAt(i);
            if (fromShipName.equals(tabName)) {
                tabs.setTitleAt(i,toShipName);
                return;
            }
        }
        // Reached only when no tab had the old title; every title is then reset from its piece's
        // current label.
        updateAllTabs();
    }

    protected void updateAllTabs(){
        for(int i=0; i<attribs.size(); i++) {
            GamePieceAttributes gp = (GamePieceAttributes)attribs.get(i);
         // Relies on tab i and attribs entry i being the same piece.
         tabs.setTitleAt(i, gp.getLabel());
        }
    }

    public void removePiece(GamePieceAttributes attribs) {
        if (attribs == null)
            return;

        attribs.getLabel();
        int i=0;
        // Matches by ID and removes the entry at the same index from tabs, attribs and eafs, so
        // their alignment holds.
        for (i=0; i<tabs.getTabCount(); i++) {
            GamePieceAttributes attrib = (GamePieceAttributes)this.attribs.get(i);
            if (attrib.getID().equals(attribs.getID())){
                tabs.removeTabAt(i);
                this.attribs.remove(i);
                eafs.remove(i);
                break;
            }
        }
    }

    /**
     * duringTurn true, set after a Submit, enables Start Turn and disables Submit; false, set
     * after Start Turn, does the reverse.
     */
    protected void enableButtons(boolean duringTurn) {
        submit.setEnabled(!duringTurn);
        button.setEnabled(duringTurn);
    }

    public void stateChanged(ChangeEvent e) {
        // The index checks skip the -1 selection of an empty tab pane and any index with no
        // attribs entry.
        if (!disableNotification && tabs.getSelectedIndex() <attribs.size() && tabs.getSelectedIndex()>=0) {
            GamePieceAttributes attrib = (GamePieceAttributes)attribs.get(tabs.getSelectedIndex());
            plugin.getGameBoard().firePieceAuxilaryWindowSelected(attrib.getID());
        }
    }

    protected void addTab(String name, JComponent comp) {
        // The finally block clears the flag even if addTab throws, so later selections are still
        // reported.
        try {
            disableNotification=true;
            tabs.addTab(name, comp);
        }
        finally {disableNotification=false;}
    }

    /**
     * Called back by the speed plot dialog opened before a Submit; it rewrites each Eaf's Movement
     * line from the chosen speed plot.
     */
    class SetMovementCost implements MultiSpeedPlotDlg.NotifyChange {
        public void cancelPressed() {
        }
        public void okPressed() {
            // Walks attribs and eafs by the same index, one piece at a time.
            for (int i=0; i<attribs.size(); i++) {
                JTable comp = (JTable)eafs.get(i);
                SFBMovingGamePieceAttributes attrib = (SFBMovingGamePieceAttributes)attribs.get(i);
                double energyCost = 0;
                SpeedPlot speedPlot = new SpeedPlot(attrib.getSpeedPlot());
                double movementCount = speedPlot.numOfMoves();
                if (comp !=null) {
                    if (attrib.getUseImpulse()){
                        // With impulse, one move is paid by a flat 1 point: 4 moves at cost 0.5
                        // give (4-1)*0.5+1 = 2.5, stored as "2.5i". Without impulse the same plot
                        // gives 4*0.5 = 2.0.
                        energyCost = Util.round((movementCount-1)*attrib.getMovementCost()+1,3);
                    }
                    else{
                        energyCost = Util.round(movementCount*attrib.getMovementCost(),3);
                    }
                    EafTableModel eafModel = (EafTableModel)comp.getModel();
                    Eaf eaf = eafModel.getEaf();
                    int row = -1;
                    int col = -1;
                    // An open editor on the Movement row is stopped first, so its pending text is
                    // committed before the new value and does not replace it later.
                    if (comp.isEditing() && eaf.getLineNo("Movement") == comp.getSelectedRow()) {
                        row = comp.getSelectedRow();
                        col = comp.getSelectedColumn();
                        TableCellEditor cellEdit = comp.getCellEditor();
                        cellEdit.stopCellEditing();
                    }
                    if (attrib.getUseImpulse())
                        eaf.setValue("Movement",""+energyCost+"i");
                    else
                        eaf.setValue("Movement",""+energyCost);
                    // The editor is reopened on the cell the user was editing, after the new value
                    // is in place.
                    if (row>=0 && col >=0) {
                        comp.editCellAt(row,col);
                    }
                    comp.repaint();
                }
            }
        }

    }

    class SetSpeedPlot implements ActionListener {
        MultiSpeedPlotDlg.NotifyChange listener;
        public void actionPerformed(ActionEvent e) {
            Vector vec = new Vector();
            String initialTab = null;
            // The selected tab's title is passed so the dialog can open on that piece.
            if (tabs.getSelectedIndex()>=0) {
                initialTab = tabs.getTitleAt(tabs.getSelectedIndex());
            }
            vec.addAll(attribs);
            // Start Turn is enabled only after a Submit, so the change dialog, given the current
            // impulse, is used then; otherwise the plot is set before submitting, with
            // SetMovementCost updating the Movement lines.
            if (button.isEnabled())
                new MultiChangeSpeedPlotDlg(Util.getFirstFrame(MultishipEafPanel.this), "Set Ship Speed Plot(s)", false,
                                            plugin.getCurrentImpulse(), plugin.getGameBoard(), vec, initialTab);
            else {
                // The listener is created once and reused by later dialogs.
                if (listener==null) listener = new SetMovementCost();
                new MultiSpeedPlotDlg(Util.getFirstFrame(MultishipEafPanel.this), "Set Ship Speed Plot(s)", false,
                                      plugin.getGameBoard(), vec,listener,initialTab);
            }
        }
    }

    class StartTurn implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int result = JOptionPane.showConfirmDialog(MultishipEafPanel.this,
                                                       "Are you ready to start a new turn?", "Start Turn", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
                return;
            // Each piece is processed in turn; every one is cast to SFBShipGamePieceAttributes.
            for (int i=0; i<tabs.getTabCount(); i++) {
                JTable comp = (JTable)eafs.get(i);
                SFBShipGamePieceAttributes attrib = (SFBShipGamePieceAttributes)attribs.get(i);
                SSD ssd = (SSD)attrib.getAttribute("SSD");
                if (comp!=null) {
                    attrib.hideEWStatus();
                    attrib.hideDoublingStatus();
                    EafTableModel eafModel = (EafTableModel)comp.getModel();
                    Eaf eaf = eafModel.getEaf();
                    // The plot in force before this turn starts is stored on the existing turn as
                    // EndingSpeedPlot; a new Eaf has no turn to store it on.
                    if (eaf.getNumberOfTurns()>0 && ((SFBMovingGamePieceAttributes)attrib).getSpeedPlot()!=null)
                        eaf.setValue("EndingSpeedPlot",((SFBMovingGamePieceAttributes)attrib).getSpeedPlot());
                    // Adds the new turn; the setValue calls after this write into it, and
                    // getCurrentTurn()-1 reads the turn before it.
                    eafModel.startTurn();
                    ++currentTurnOffset;
                    if (attrib instanceof SFBShipGamePieceAttributes) {
                        SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes)attrib;
                        eaf.setValue("LifeSup",""+shipAttr.getLifesupportCost());
                        eaf.setValue("ActivateShields",""+shipAttr.getFullShieldCost());
                        eaf.setValue("AFC",""+1);
                        // On the first turn the batteries start full: 3 boxes at a capacity of 5
                        // each give Btty 15.
                        if (eaf.getNumberOfTurns()==1) {
                            double energy = 0;
                            // box kind 18: batteries
                            SSD.Box[] boxes =  ssd != null ? ssd.findBoxByKind(18,true) : null;
                            if (boxes!=null)
                                energy = boxes.length;
                            energy *= shipAttr.getBatteryCapacityPer();
                            eaf.setValue("Btty",""+energy);
                        }
                        else { // do we need to do something with the PROG, APR, WARP lines???
                            // handle energy capacity
                            int numOfBoxes = 0;
                            double energy = 0;
                            // As in the first-turn branch, a missing ssd counts as no battery
                            // boxes.
                            SSD.Box[] boxes =  ssd != null ? ssd.findBoxByKind(18,true) : null;
                            if (boxes!=null)
                                numOfBoxes = boxes.length;
                            // Btty carries over the previous turn's RPA, capped by the battery
                            // capacity: RPA 7 with 2 boxes at 3 each gives 6. An RPA that does not
                            // parse leaves 0.
                            try {
                                energy = Double.valueOf(eaf.getValue("RPA",eaf.getCurrentTurn()-1));
                            } catch(Throwable t) {}

                            if (numOfBoxes*shipAttr.getBatteryCapacityPer() < energy) {
                                energy = numOfBoxes*shipAttr.getBatteryCapacityPer();
                            }
                            eaf.setValue("Btty",""+energy);
                            double startPhaserCapacitor = 0;
                            // Without an EndPhaserCap on the previous turn, the capacitor starts
                            // at that turn's PhaserCap less PhaserCapUsed, so 4 and 1.5 give 2.5;
                            // any value that does not parse counts as 0.
                            if (eaf.getValue("EndPhaserCap",eaf.getCurrentTurn()-1) == null) {
                                double phaserCapacitor = 0;
                                double phaserCapacitorUsed = 0;
                                try {
                                    phaserCapacitor = Double.valueOf(eaf.getValue("PhaserCap",eaf.getCurrentTurn()-1));
                                } catch(Throwable t) {}
                                try {
                                    phaserCapacitorUsed = Double.valueOf(eaf.getValue("PhaserCapUsed",eaf.getCurrentTurn()-1));
                                } catch(Throwable t) {}
                                startPhaserCapacitor = phaserCapacitor - phaserCapacitorUsed;
                            }
                            else {
                                try {
                                    startPhaserCapacitor = Double.valueOf(eaf.getValue("EndPhaserCap",eaf.getCurrentTurn()-1));
                                } catch(Throwable t) {}
                            }
                            eaf.setValue("PhaserCap",""+startPhaserCapacitor);
                        }
                    }
                    // Warp, Impulse and APR are each set to the sum of boxes over every kind that
                    // SSD.getPowerBoxes lists for that line.
                    if (ssd != null) {
                        String[] types = new String[] {"Warp","Impulse","APR"};
                        for(int k=0; k<types.length; k++) {
                            Vector vec = SSD.getPowerBoxes(types[k]);
                            int numOfBoxes = 0;
                            for(int j=0; j<vec.size(); j++) {
                                Integer boxType = (Integer)vec.elementAt(j);
                                SSD.Box[] boxes =  ssd.findBoxByKind(boxType.intValue(),true);
                                if (boxes!=null)
                                    numOfBoxes += boxes.length;
                            }
                            // When the Eaf has no single Warp line, the summed Warp count is not
                            // written; LWarp, CWarp and RWarp, where present, each count their own
                            // fixed pair of box kinds.
                            if (k==0 && eaf.getLineNo("Warp")<0) { // Left, Center, Right
                                if (eaf.getLineNo("LWarp") >= 0) {
                                    numOfBoxes = 0;
                                    SSD.Box[] boxes =  ssd.findBoxByKind(6,true);
                                    if (boxes!=null)
                                        numOfBoxes += boxes.length;
                                    boxes =  ssd.findBoxByKind(189,true);
                                    if (boxes!=null)
                                        numOfBoxes += boxes.length;
                                    eaf.setValue("LWarp",""+numOfBoxes);
                                }
                                if (eaf.getLineNo("CWarp") >= 0) {
                                    numOfBoxes = 0;
                                    SSD.Box[] boxes =  ssd.findBoxByKind(17,true);
                                    if (boxes!=null)
                                        numOfBoxes += boxes.length;
                                    boxes =  ssd.findBoxByKind(191,true);
                                    if (boxes!=null)
                                        numOfBoxes += boxes.length;
                                    eaf.setValue("CWarp",""+numOfBoxes);
                                }
                                if (eaf.getLineNo("RWarp") >= 0) {
                                    numOfBoxes = 0;
                                    SSD.Box[] boxes =  ssd.findBoxByKind(12,true);
                                    if (boxes!=null)
                                        numOfBoxes += boxes.length;
                                    boxes =  ssd.findBoxByKind(190,true);
                                    if (boxes!=null)
                                        numOfBoxes += boxes.length;
                                    eaf.setValue("RWarp",""+numOfBoxes);
                                }
                            }
                            else {
                                // APR gets a second count in brackets when boxes of kind 108 exist
                                // with the flag false: 4 power boxes and 2 kind-108 boxes with the
                                // flag true give "4(2)", and none with true gives "4(0)".
                                if (types[k]== "APR") {
                                    SSD.Box[] existBoxes =  ssd.findBoxByKind(108,false);
                                    SSD.Box[] boxes =  ssd.findBoxByKind(108,true);
                                    if (existBoxes!=null && existBoxes.length > 0) {
                                        if (boxes!=null && boxes.length>0)
                                            eaf.setValue(types[k],""+numOfBoxes+"("+boxes.length+")");
                                        else
                                            eaf.setValue(types[k],""+numOfBoxes+"(0)");
                                    }
                                    else {
                                        eaf.setValue(types[k],""+numOfBoxes);
                                    }
                                }
                                else
                                    eaf.setValue(types[k],""+numOfBoxes);

                            }
                        }
                    }
                    // Fired after all lines are set, so listeners see the finished new turn.
                    attrib.firePieceChangeEvent("Eaf");
                }
            }
            // Disables Start Turn and enables Submit for the new turn.
            enableButtons(false);
            plugin.sendStartOfEafMessage();
            plugin.cleanupSpeedAlarms();
        }
    }

    class Submit implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // An edit still open in the selected table is written to the model first;
            // getEditorComponent is null when no cell is being edited. Only the selected tab is
            // handled.
            if (tabs.getSelectedIndex()>=0){
                JTable table = (JTable)eafs.get(tabs.getSelectedIndex());
                JTextField jt = (JTextField)table.getEditorComponent();
                if (jt!=null)
                    table.getModel().setValueAt(jt.getText(),table.getSelectedRow(),table.getSelectedColumn());
            }
            int result = JOptionPane.showConfirmDialog(MultishipEafPanel.this,
                                                       "No changes can be made after submitting your EAF(s). Are you sure?",
                                                       "Submit EAF",
                                                       JOptionPane.YES_NO_OPTION);
            boolean errorFound = false;
            if (result != JOptionPane.YES_OPTION)
                return;
            // First pass validates every piece before any is changed; on an error it moves to the
            // next piece, so every failing unit is reported in one Submit.
            for (int i=0; i<tabs.getTabCount(); i++) {
                JTable comp = (JTable)eafs.get(i);
                if (comp!=null) {
                    EafTableModel eafModel = (EafTableModel)comp.getModel();
                    Eaf eaf = eafModel.getEaf();
                    double totalAvail = ValueUtil.getDoubleValue(eaf.getValue("TPA"));
                    double totalUsed = ValueUtil.getDoubleValue(eaf.getValue("TPU"));
                    if (totalUsed > totalAvail) {
                        JOptionPane.showMessageDialog(MultishipEafPanel.this,
                                                      "The total power used ("+totalUsed+") is more then the total power available ("+totalAvail+")\n" +
                                                      "for unit "+tabs.getTitleAt(i)+"\nPlease correct and re-submit EAF","EAF Error",JOptionPane.ERROR_MESSAGE);
                        errorFound = true;
                        continue;
                    }
                    SFBMovingGamePieceAttributes attrib = (SFBMovingGamePieceAttributes)attribs.get(i);
                    // A piece with no speed plot skips the movement check and gets no
                    // StartingSpeedPlot.
                    if (attrib.getSpeedPlot()==null || "".equals(attrib.getSpeedPlot()))
                        continue;
                    SpeedPlot speedPlot = new SpeedPlot(attrib.getSpeedPlot());
                    int movementCount = speedPlot.numOfMoves();
                    int impMovement = 0;
                    String energy = eaf.getValue("Movement");
                    double movementEnergy = ValueUtil.getDoubleValue(energy);
                    double movementCost = 0;
                    double impEnergy =0;
                    // An 'i' or 'I' in the Movement value means impulse is used, which needs at
                    // least 1 point.
                    if (energy!=null && (energy.indexOf('i')>=0 ||energy.indexOf('I')>=0)) {
                        if(movementEnergy < 1) {
                            JOptionPane.showMessageDialog(MultishipEafPanel.this,
                                                          "You need at least 1 point of power needs to entered for \"Energy for Movement\" to use \n" +
                                                          "impulse for unit " + tabs.getTitleAt(i) +
                                                          "\nPlease correct and re-submit EAF", "EAF Error",
                                                          JOptionPane.ERROR_MESSAGE);
                            errorFound = true;
                            continue;
                        } else {
                            impMovement = 1;
                            impEnergy =1;
                            // The impulse flag is set here, during validation, so it stays set
                            // even if another piece fails and the submit stops.
                            attrib.setUseImpulse(true);
                        }
                    }
                    // Worked case: 5 moves at cost 0.5 with "3i" need (5-1)*0.5+1 = 3, so 3
                    // passes; plain "2" for the same plot needs 2.5 and fails.
                    movementCost = (movementCount-impMovement)*attrib.getMovementCost();
                    movementCost +=impEnergy;
                    if (Util.compare(movementCost,movementEnergy,2)>0) {
                        JOptionPane.showMessageDialog(MultishipEafPanel.this,
                                                      "You need at least "+movementCost+" point(s) of power needs to entered for \"Energy for Movement\"\n"+
                                                      " for the current speed plot for unit "+tabs.getTitleAt(i)+". Please correct and re-submit EAF", "EAF/Speed Plot Error", JOptionPane.ERROR_MESSAGE);
                        errorFound = true;
                        continue;
                    }
                    else {
                        eaf.setValue("StartingSpeedPlot",attrib.getSpeedPlot());
                    }
                }
            }
            // A single error cancels the whole submit: no Eaf is marked and Submit stays enabled.
            if (errorFound)
                return;

            for (int i=0; i<tabs.getTabCount(); i++) {
                JTable comp = (JTable)eafs.get(i);
                SFBShipGamePieceAttributes attrib = (SFBShipGamePieceAttributes)attribs.get(i);
                if (comp==null || comp==null)
                    continue;
                SSD ssd = attrib.getSSD();
                EafTableModel eafModel = (EafTableModel)comp.getModel();
                Eaf eaf = eafModel.getEaf();
                attrib.hideEWStatus();
                attrib.hideDoublingStatus();
                int ecm = 0;
                int eccm = 0;
                // ECM and ECCM that do not parse count as 0 in the EW status.
                try {
                    ecm = Integer.valueOf(eaf.getValue("ECM"));
                } catch(Throwable t) {}
                try {
                    eccm = Integer.valueOf(eaf.getValue("ECCM"));
                } catch(Throwable t) {}
                // The doubling check runs only for Eafs with split warp lines and a known SSD;
                // each line's entered value is compared with its live box count.
                if (eaf.getLineNo("Warp") < 0 && ssd != null) {
                    int numOfBoxes = 0;
                    StringBuffer buf = new StringBuffer();

                    if (eaf.getLineNo("LWarp") >= 0) {
                        numOfBoxes = 0;
                        SSD.Box[] boxes =  ssd.findBoxByKind(6,true);
                        if (boxes!=null)
                            numOfBoxes += boxes.length;
                        boxes =  ssd.findBoxByKind(189,true);
                        if (boxes!=null)
                            numOfBoxes += boxes.length;
                        double eaValue = 0;
                        try {
                            eaValue = Double.valueOf(eaf.getValue("LWarp"));
                        } catch(Throwable t) {}
                        // Entering 6 on LWarp with 4 boxes adds "Left Warp Doubled"; further
                        // entries are joined with commas.
                        if(eaValue > numOfBoxes)
                            buf.append("Left Warp Doubled");
                    }
                    if (eaf.getLineNo("CWarp") >= 0) {
                        numOfBoxes = 0;
                        SSD.Box[] boxes =  ssd.findBoxByKind(17,true);
                        if (boxes!=null)
                            numOfBoxes += boxes.length;
                        boxes =  ssd.findBoxByKind(191,true);
                        if (boxes!=null)
                            numOfBoxes += boxes.length;
                        double eaValue = 0;
                        try {
                            eaValue = Double.valueOf(eaf.getValue("CWarp"));
                        } catch(Throwable t) {}
                        if(eaValue > numOfBoxes) {
                            if (buf.length()>0)buf.append(",");
                            buf.append("Center Warp Doubled");
                        }
                    }

                    if (eaf.getLineNo("RWarp") >= 0) {
                        numOfBoxes = 0;
                        SSD.Box[] boxes =  ssd.findBoxByKind(12,true);
                        if (boxes!=null)
                            numOfBoxes += boxes.length;
                        boxes =  ssd.findBoxByKind(190,true);
                        if (boxes!=null)
                            numOfBoxes += boxes.length;
                        double eaValue = 0;
                        try {
                            eaValue = Double.valueOf(eaf.getValue("RWarp"));
                        } catch(Throwable t) {}
                        if(eaValue > numOfBoxes) {
                            if (buf.length()>0)buf.append(",");
                            buf.append("Right Warp Doubled");
                        }
                    }
                    if (eaf.getLineNo("Impulse") >= 0) {
                        numOfBoxes = 0;
                        SSD.Box[] boxes =  ssd.findBoxByKind(16,true);
                        if (boxes!=null)
                            numOfBoxes += boxes.length;
                        double eaValue = 0;
                        try {
                            eaValue = Double.valueOf(eaf.getValue("Impulse"));
                        } catch(Throwable t) {}
                        System.out.println("imp: boxes = "+numOfBoxes + " ea = "+eaValue);
                        if(eaValue > numOfBoxes) {
                            if (buf.length()>0)buf.append(",");
                            buf.append("Impulse Doubled");
                        }
                    }
                    // An empty string is stored when no line exceeds its box count.
                    attrib.setDoublingStatus(buf.toString());
                }
                // Stored as ECM/ECCM, so 2 and 1 give "2/1".
                attrib.setEWStatus(""+ecm+"/"+eccm);
                // Marks the Eaf as submitted, the same flag addPiece reads to restore the buttons.
                eafModel.setDuringTurn(true);
                attrib.firePieceChangeEvent("Eaf");
            }
            // Enables Start Turn and disables Submit until the next turn is started.
            enableButtons(true);
            plugin.sendSubmitEafMessage();
        }
    }
}
