/*
 * Runs a non-modal dialog in which a player picks the impulse segment for an activity, types
 * free-text orders and can also set up a structured ImpulseAction; subclasses supply the segment
 * selector. The previous orders and segment are read from game-board attributes when the dialog is
 * built, and written back on Execute so the next dialog starts with them. Choosing a segment, from
 * the subclass selector or the quick-impulse combo, goes through setActivitySegment and
 * updateActionList, and picking an action swaps its UI into the Action tab. Execute checks the
 * segment, the action and the combined orders, may show a preview, then saves and closes with code
 * EXECUTE.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

public abstract class ActivityDecisionDlg extends DecisionDlg implements ActionListener, ItemListener {

    
    /**
     * Action commands set on the buttons in createButtons and matched by string equality in
     * actionPerformed.
     */
    public static String ACTION_EXECUTE = "ACTION_EXECUTE";
    public static String ACTION_FIRE = "ACTION_FIRE";
    public static String ACTION_NO_ACTIVITY = "ACTION_NO_ACTIVITY";
    public static String ACTION_CANCEL = "ACTION_CANCEL";

    /**
     * Segment key of the "Fire Weapons" quick-impulse entry.
     */
    public static final String FIRE_DECISION_SEGMENT = "6D1.02";

    /**
     * Result codes passed to setActionCode before closing; CANCEL_DLG, the third outcome, comes
     * from DecisionDlg.
     */
    public static int NO_ACTIVITY = 2;
    public static int EXECUTE = 3;

    protected JTabbedPane tabs;

    protected JComboBox actions;

    protected JComboBox quickImpulse;
    protected JCheckBox showAll;
    protected JTextArea activityOrders;

    /**
     * Execute refuses any segment that does not sort after this key; null turns that check off.
     */
    protected String lastSegment = "";
    /**
     * Key of the chosen impulse segment; an empty string means no choice yet, and Execute refuses
     * it.
     */
    private String segment = "";
    /**
     * Holds the previous orders at construction, which prefill the text area, and the combined
     * orders after a successful Execute.
     */
    protected String orders = "";
    protected String listName;

    protected SFBPlugin plugin;

    /**
     * Loaded once for all dialogs; any load error is swallowed, leaving null, and then no icon is
     * set.
     */
    static Image actImage = null;
    /**
     * Shared placeholder shown in the Action tab when no action is chosen.
     */
    static final JComponent emptyAction = new JPanel();

    static {
        try {
            actImage = Util.loadImage("data/sfbol/icons/acticon.gif", true).getImage();
        } catch (Throwable e) {            
        }        
    }

    /**
     * clear the current segement from the plugin's attribute map.
     * subclass helper
     */
    public static void clearCurrentSegment(GamePlugin plugin) {        
        // An empty value makes the next dialog start with no segment, so its Execute demands a
        // fresh choice.
        plugin.getGameController().setGameBoardAttribute("SFB.prevActSegment", "");
    }

    /**
     * An empty value makes the next dialog open with a blank order text area.
     */
    public static void clearPreviousOrders(GamePlugin plugin) {        
        plugin.getGameController().setGameBoardAttribute("SFB.prevActOrders", "");
    }
    
    /**
     * The attributes are read before init because createOrderPanel copies orders into the text
     * area. init calls the abstract createSegmentSelector while this constructor is still running,
     * so a subclass field given an initializer would be reset after this returns.
     */
    public ActivityDecisionDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction impAction) {
        super(plugin.getGameBoard().notifyFrame(), "Activity Decision", false);     
        // The result stays a cancel unless Execute or No Activity replaces it.
        setActionCode(CANCEL_DLG);
        this.plugin = plugin;
        this.listName = listName;          
        this.lastSegment = lastSegment;        
        this.orders = (String) plugin.getGameController().getGameBoardAttribute("SFB.prevActOrders","");        
        segment = (String) plugin.getGameController().getGameBoardAttribute("SFB.prevActSegment","");
        init(impAction);
    }

    /**
     * createSegmentSelector runs here before actions and showAll exist, so a selection event
     * during selector setup reaches updateActionList while actions is still null and is skipped
     * there.
     */
    protected void init(ImpulseAction impAction) {

        tabs = new JTabbedPane();
        actionPanel = new JPanel(new BorderLayout());
        tabs.addTab("Text Order",  createTextOrderPanel(createSegmentSelector(), createOrderPanel()));
        tabs.addTab("Action", actionPanel);

        if (actImage != null) {
            setIconImage(actImage);
        }

        showAll = new JCheckBox("Show All");
        actions = new JComboBox();

        JPanel listPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Action: ");
        label.setDisplayedMnemonic('A');
        label.setLabelFor(actions);

        listPanel.add(showAll, BorderLayout.EAST);
        listPanel.add(actions, BorderLayout.CENTER);
        listPanel.add(label, BorderLayout.WEST);

        actionPanel.add(listPanel, BorderLayout.NORTH);

        actions.addItemListener(this);
        showAll.addItemListener(this);

        // Stored only; the subclasses' show applies it once the dialog is visible.
        this.initialAction = impAction;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(createButtons(), BorderLayout.SOUTH);

    }

    //
    // Layout Construction Methods
    //


    protected JPanel createTextOrderPanel(JComponent segSelector, JComponent orderPanel) {
        JPanel selPanel = new JPanel(new BorderLayout());

        JPanel segPanel = new JPanel(new BorderLayout());
        segPanel.add(new JLabel("Select the impulse segment where activity occurs: "), BorderLayout.NORTH);
        segPanel.add(segSelector, BorderLayout.CENTER);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, segPanel, orderPanel);
        selPanel.add(splitter, BorderLayout.CENTER);

        return selPanel;
    }

    protected abstract JComponent createSegmentSelector();

    protected JPanel createOrderPanel() {

        JPanel ordersPanel = new JPanel();
        activityOrders = new JTextArea(4, 0);
        activityOrders.setText(orders);
        activityOrders.setLineWrap(true);
        activityOrders.setWrapStyleWord(true);

        ordersPanel.setLayout(new BorderLayout());
        ordersPanel.add(new JLabel("Enter Activity Order: "), BorderLayout.NORTH);
        ordersPanel.add(new JScrollPane(activityOrders), BorderLayout.CENTER);

        return ordersPanel;
    }

    static class QuickImpulse {
        private String impulse;
        private String description;
        public QuickImpulse(String imp, String desc) {
            this.impulse = imp;
            this.description = desc;
        }

        public String getImpulse() {
            return impulse;
        }

        public void setImpulse(String impulse) {
            this.impulse = impulse;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
        public String toString() {
            return getDescription();
        }
        public boolean isEmpty() {
            return impulse == null;
        }
        
    }
    
    /**
     * The first entry has a null impulse and blank text, serving as the "nothing chosen"
     * placeholder that itemStateChanged ignores.
     */
    protected ComboBoxModel createQuickImpulseModel() {
        Vector impulses = new Vector();
        impulses.add(new QuickImpulse(null, ""));
        impulses.add(new QuickImpulse("6A4.02", "Change Speed"));    
        impulses.add(new QuickImpulse("6B04.04", "Tractor"));
        impulses.add(new QuickImpulse("6B04.06", "Lab"));
        impulses.add(new QuickImpulse("6B06.03", "Launch Plasma"));
        impulses.add(new QuickImpulse("6B06.05", "Launch Drone"));        
        impulses.add(new QuickImpulse("6B07.03", "Transport"));
        impulses.add(new QuickImpulse("6B08.05", "Launch Shuttle"));
        impulses.add(new QuickImpulse(FIRE_DECISION_SEGMENT, "Fire Weapons"));
        impulses.add(new QuickImpulse("6D2.05.01", "Aegis Fire #2"));        
        impulses.add(new QuickImpulse("6D2.05.02", "Aegis Fire #3"));
        impulses.add(new QuickImpulse("6D2.05.03", "Aegis Fire #4"));
        
        return new DefaultComboBoxModel(impulses);
    }
    /**
     * If the model is null, no quick-impulse combo is added and quickImpulse stays null.
     */
    protected JPanel createButtons() {
        JButton btn = null;
        JPanel buttonRow = new JPanel();
        JPanel outerPanel = new JPanel();
        ComboBoxModel model = createQuickImpulseModel();
        if (model != null) {
            quickImpulse = new JComboBox(model);
            buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
            buttonRow.add(quickImpulse);
            quickImpulse.addItemListener(this);
        }
        
        buttonRow.add(Box.createHorizontalStrut(30));
        
        btn = new JButton("Execute");
        buttonRow.add(btn);
        btn.addActionListener(this);
        btn.setActionCommand(ACTION_EXECUTE);
        btn.setMnemonic('E');

        btn = new JButton("No Activity");
        buttonRow.add(btn);
        btn.addActionListener(this);
        btn.setActionCommand(ACTION_NO_ACTIVITY);
        btn.setMnemonic('N');

        btn = new JButton("Cancel");
        buttonRow.add(btn);
        btn.addActionListener(this);
        btn.setActionCommand(ACTION_CANCEL);
        btn.setMnemonic('C');

        outerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        outerPanel.add(buttonRow);

        return outerPanel;
    }

    // Public Methods

    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals(ACTION_CANCEL)) {
            setActionCode(CANCEL_DLG);
            closeDlg();
            return;
        } else if (ae.getActionCommand().equals(ACTION_NO_ACTIVITY)) {
            // The segment is cleared so callers reading getActivitySegment see no segment for a
            // no-activity result.
            segment = "";
            setActionCode(NO_ACTIVITY);
            closeDlg();
            return;
        } else if (ae.getActionCommand().equals(ACTION_EXECUTE)) {

            if ("".equals(segment)) {
                JOptionPane.showMessageDialog(this, "You need to select the segment where your orders will take place.", "User Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // compareTo is lexicographic, not numeric: with lastSegment "6A4.02", "6B06.03" passes
            // because 'B' sorts after 'A', and "6A4.02" itself is refused because it compares
            // equal.
            if (lastSegment != null && segment.compareTo(lastSegment) <= 0) {
                JOptionPane.showMessageDialog(this, "You need to select a segment that is past segment " + lastSegment + " .", "User Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            activityOrders.requestFocus();
            // A false result from the action's own validate keeps the dialog open.
            if (currentAction != null) {
                if (!currentAction.validate((SFBGameBoardController)plugin.getGameController(), this.currentActionComp)) {
                    return;
                }
            }        
            // Free text plus the action's saved form; empty only when the text area is empty and
            // no action is set.
            this.orders = getCalcActivityOrder();
            if ("".equals(orders)) {
                JOptionPane.showMessageDialog(this, "Please enter activity order or press 'No Activity'.", "User Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Cancelling the preview keeps the dialog open, with orders already holding the
            // combined text.
            if (!previewOrders(orders)) {
                return;
            }           
            // Saved before closing so the next dialog's constructor can prefill them.
            saveOrders();              
            setActionCode(EXECUTE);
            closeDlg();
            return;
        }
    }
       
    protected JComponent currentActionComp;
    protected ImpulseAction initialAction;
    protected ImpulseAction currentAction;
    protected JPanel actionPanel;
    /**
     * Set only inside setCurrentAction so that the item events its setSelectedIndex fires are
     * handled differently; the finally block clears both.
     */
    boolean disableCompUpdate;
    boolean disableCompCreation;
    /**
     * Selects the combo entry whose definition matches action. Changing the selection fires
     * itemStateChanged at once; disableCompCreation there keeps the given action instead of
     * creating a new one, and disableCompUpdate skips the UI rebuild when the action is already
     * current. If the entry is already selected, the UI is built here. If no entry matches, index
     * 0 is selected, but currentAction still keeps action.
     */
    public void setCurrentAction(ImpulseAction action) {
        try {
            disableCompCreation = true;
            if (this.currentAction == action) {
               disableCompUpdate = true; 
               
            } 
            currentAction = action;
            for (int i = 0; i < actions.getItemCount(); i++) {
                ImpulseAction.Definition def = (ImpulseAction.Definition)actions.getItemAt(i);
                if (def.isSame(action)) {
                    if (actions.getSelectedIndex() != i) {
                        actions.setSelectedIndex(i);
                        return;
                    } else {
                        if (currentAction == null) {
                            setCurrentActionComp(emptyAction);
                            return;
                        } else {                
                            setCurrentActionComp(currentAction.getUI((SFBGameBoardController) plugin.getGameController()));                                
                        }
                        return;
                    }
                }
            }
            actions.setSelectedIndex(0);
        } finally {
            disableCompUpdate = false;
            disableCompCreation = false;
        }
    }

    /**
     * Handles three sources: the actions combo, the Show All box and the quick-impulse combo.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == actions && e.getStateChange() == ItemEvent.SELECTED) {
            ImpulseAction.Definition def = (ImpulseAction.Definition)actions.getSelectedItem();
            // Set when setCurrentAction re-selects the current action, so its existing UI is kept.
            if (disableCompUpdate) {
                return;
            }
            if (def.isEmpty()) {
                setCurrentActionComp(emptyAction);
            } else {
                // While setCurrentAction is running, currentAction already holds the action it was
                // given; otherwise a fresh action is created from the definition.
                if (!disableCompCreation) {
                    currentAction = def.createImpulseAction();
                }
                if (currentAction == null) {                
                    System.out.println("Unable to create action " + def.getDescription());
                    setCurrentActionComp(emptyAction);
                } else {
                    System.out.println("Action " + def.getDescription() + " created.");
                    setCurrentActionComp(currentAction.getUI((SFBGameBoardController) plugin.getGameController()));
                }                
            }
        }  else if (e.getSource() == showAll) {
            // Rebuilding the list resets the action, so the previous one is kept here and selected
            // again if the new list offers it.
            ImpulseAction prevAction = currentAction;
            updateActionList();
            if (prevAction != null) {
                setCurrentAction(prevAction);
                // An action the new list does not offer is dropped with its entry.
                if (actions.getSelectedIndex() == 0) {
                    currentAction = null;
                }
            }
        }  else if (e.getSource() == quickImpulse) {
            QuickImpulse qImp = (QuickImpulse)quickImpulse.getSelectedItem();
            // The blank placeholder entry does not change the segment.
            if (qImp.isEmpty()) {
                return;
            }
            // In the subclasses this also moves the segment selector to the chosen key.
            setActivitySegment(qImp.getImpulse());
        }        
    }
    
    /**
     * Replaces the component in the Action tab. The size is taken before validate and set again
     * after it, so the dialog keeps its current size while the content changes.
     */
    protected void setCurrentActionComp(JComponent comp) {
        if (currentActionComp == comp) {
            return;
        }
        if (currentActionComp != null) {
            actionPanel.remove(currentActionComp);
        }
        currentActionComp = comp;
        actionPanel.add(comp, BorderLayout.CENTER);
        
        Window win = this;
        if (win != null) {

                Dimension dim = win.getSize();
                win.validate();
                win.setSize(dim);
                win.invalidate();
                win.repaint();
                                                    
        }             
    }
    
    /**
     * Only the free text from the text area is stored, not the combined orders with the action's
     * part, together with the chosen segment.
     */
    protected void saveOrders() {
        String actOrders = (String) this.activityOrders.getText();
        if (actOrders == null) {
            actOrders = "";
        }
        plugin.getGameController().setGameBoardAttribute("SFB.prevActOrders", actOrders);
        plugin.getGameController().setGameBoardAttribute("SFB.prevActSegment",segment);
        
    }        
    
    protected boolean previewOrders(String orders) {
        // "Y" means the player chose not to see the preview again, and Execute then goes straight
        // to saving.
        String ignore = (String)plugin.getGameController().getGameBoardAttribute("SFB.ignorePreview","");

        if (!"Y".equals(ignore)) {

            OrderCheckPanel orderPanel = new OrderCheckPanel(orders);            
            int result = JOptionPane.showConfirmDialog(this, orderPanel, "Confirm Ordere", JOptionPane.OK_CANCEL_OPTION);
            // Only CANCEL_OPTION returns false; OK, or closing the confirm window (CLOSED_OPTION),
            // goes on to execute.
            if (result == JOptionPane.CANCEL_OPTION) {
                return false;
            }
            // The checkbox state is stored each time the preview is shown.
            plugin.getGameController().setGameBoardAttribute("SFB.ignorePreview",orderPanel.doNotShowInFuture() ? "Y" : "N");
        }
                
        return true;
    }
    
    /**
     * Joins the text-area text, a newline if that text is not empty, and the action's save output.
     * For example, text "abc" with no action gives "abc\n", and empty text with no action gives
     * "". If an exception is thrown, the result is null when reading the text failed, or the raw
     * text when save failed.
     */
    protected String getCalcActivityOrder() {
        String orders = null;
        try {
            Document doc = activityOrders.getDocument();
            StringBuffer buf = new StringBuffer();
            orders = doc.getText(0,doc.getLength());
            if (orders != null) {
                buf.append(orders);
            }

            if (buf.length() > 0) {
                buf.append("\n");
            }
            if (this.currentAction != null) {
                buf.append(currentAction.save((SFBGameBoardController)plugin.getGameController(),currentActionComp));
            }
            orders = buf.toString();
        } catch (Throwable th) {
        }
        return orders;
    }

    protected String getActivityOrders() {
        return orders;
    }


    /**
     * Stores the key, then rebuilds the action list for it; the subclasses override this to keep
     * their selector in step.
     */
    protected void setActivitySegment(String seg) {
        segment = seg;
        updateActionList();
    }
    
    /**
     * With Show All checked every action is listed; otherwise only those returned for the current
     * segment. Index 0 is always the empty definition.
     */
    protected void updateActionList() {
        if (actions != null) {
            List list;
            if (showAll.isSelected()) {
                list = ImpulseAction.getAllImpulseActions();
            } else {
                list = ImpulseAction.getImpulseActions(segment);
            }
            List actionList = new ArrayList();
            actionList.add(ImpulseAction.emptyDef);
            actionList.addAll(list);
            System.out.println("updateActionList: setModel");
            actions.setModel(new DefaultComboBoxModel(actionList.toArray()));
            // a single action besides the empty entry is selected right away
            if (actionList.size() == 2) {
                actions.setSelectedIndex(1);
            } else {
                // With no actions or several, the current action is cleared and the player must
                // choose one.
                setCurrentAction(null);
            }
        }
    }

    public String getActivitySegment() {
        return segment;
    }

    public String getActivityOrder() {
        return orders;
    }


    public ImpulseAction getImpulseAction() {
        return currentAction;
    }

    /**
     * Bounds are saved first so the next dialog opens in the same place. plugin is set to null
     * last, so nothing that uses plugin may run after this.
     */
    public void closeDlg() {
        ((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).setActivityDlgBounds(this.getBounds());
        if (plugin != null) {
            plugin.endActivityDlg();
        }
        super.closeDlg();
        this.plugin = null;
    }
    
    /**
     * Read-only view of the combined orders with a "Do Not Show in the Future" box, which
     * previewOrders reads.
     */
    public static class OrderCheckPanel extends JPanel {
        
        JTextArea area;
        JCheckBox doNotShowInTheFuture;
        public OrderCheckPanel(String orders) {
            init(orders);
        }
        protected void init(String orders) {
            setLayout(new BorderLayout());
            area = new JTextArea(orders);
            area.setEditable(false);
            doNotShowInTheFuture = new JCheckBox("Do Not Show in the Future");
            add(new JLabel("Orders:"), BorderLayout.NORTH);
            add(new JScrollPane(area), BorderLayout.CENTER);
            add(doNotShowInTheFuture, BorderLayout.SOUTH);
        }
        public boolean doNotShowInFuture() {
            return doNotShowInTheFuture.isSelected();
        }
    }    
}
