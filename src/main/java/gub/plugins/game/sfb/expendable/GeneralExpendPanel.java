/*
 * Builds the Swing editor for one ship's expendables: counted items such as T-bombs, NSMs and crew
 * units, HET bonus checkboxes, and a table of shuttle box assignments. init lays out the panels,
 * creates each combo box through createComboBox, attaches listeners that write the chosen index
 * straight into the ship attributes, then calls initControls to show the stored counts. The HET
 * checkboxes report to itemStateChanged, which recounts the bonuses left, and the table's button
 * column calls back through execute into actionPerformed to edit a shuttle box's drone load in
 * SelectDronesDlg.
 */
package gub.plugins.game.sfb.expendable;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.ui.table.ButtonRenderer;

public class GeneralExpendPanel extends JPanel 
                                implements ActionListener, ListSelectionListener, 
                                           TableModelListener, ButtonEditor.Action, ItemListener
{
    /**
     * Largest selectable count for each combo box; createComboBox offers 0 through the value, so
     * MAX_NSMS of 10 gives 11 entries.
     */
    public static final int MAX_NSMS = 10;
    public static final int MAX_TBOMBS = 20;
    public static final int MAX_BREAKDOWN = 6;

    public static final int MAX_BPS = 150;
    public static final int MAX_CREWUNITS = 300;

    /**
     * Cast to SFBShipGamePieceAttributes wherever ship values are read, so the panel needs that
     * subtype.
     */
    GamePieceAttributes attribs;
    /**
     * One box per HET bonus; a checked box marks a bonus as used.
     */
    JCheckBox[] hetBonuses;
    JComboBox breakDown;
    JComboBox crewUnits;
    JComboBox deckCrewUnits;
    JComboBox replacementCrewUnits;
    JComboBox tbombs;
    JComboBox fakeTbombs;
    JComboBox nsms;
    JComboBox boardingParties;
    JComboBox commandos;
    JComboBox heavyWeaponsSquads;
    JTable shuttles;
    SFBPlugin plugin;

    public GeneralExpendPanel(GamePieceAttributes attribs, SFBPlugin plugin)
    {
        this.attribs = attribs;
        this.plugin = plugin;
        init();
    }
    
    protected void init()
    {
        SFBShipGamePieceAttributes ship = (SFBShipGamePieceAttributes)attribs;
        new Vector();
        JPanel topPanel = new JPanel();
        JPanel bombPanel = new JPanel(new GridLayout(3, 1));
        JPanel hetPanel = new JPanel(new GridLayout(2, 1));   // breakdown and bonus rows
        JPanel crewPanel = new JPanel(new GridLayout(3, 2));
        JPanel hetWrapper = new JPanel(new BorderLayout());
        JPanel topWrapper = new JPanel(new BorderLayout());
        JPanel shrinkPanel = new JPanel(new BorderLayout());
        JPanel innerHetPanel = new JPanel();
        // The model wraps the ship's shuttle box assignments; the same model is handed to
        // ShuttleTypeList for the type editor.
        ShuttleBoxAssignmentTableModel model = new ShuttleBoxAssignmentTableModel(
                                        ship.getShuttleBoxAssignments(),
                                        plugin.getGameController());
     
       
        bombPanel.setBorder(LineBorder.createBlackLineBorder());
        hetPanel.setBorder(LineBorder.createBlackLineBorder());
        crewPanel.setBorder(LineBorder.createBlackLineBorder());
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        
        // keep the HET panel at its preferred height
        shrinkPanel.add(hetPanel, BorderLayout.NORTH);
        topPanel.add(bombPanel);
        topPanel.add(crewPanel);
        topPanel.add(shrinkPanel);
        topWrapper.add(topPanel, BorderLayout.WEST);        

        setLayout(new BorderLayout());
        add(topWrapper, BorderLayout.NORTH);
        shuttles = new JTable(model);
        add(new JScrollPane(shuttles), BorderLayout.CENTER);
        
        
        // Column 2 is the mission; the trailing empty entry lets a mission be cleared.
        TableColumn col = shuttles.getTableHeader().getColumnModel().getColumn(2);
        String[] missions = {"Manned",  "Scatter Pack", "Suicide Shuttle", "Wild Weasel", ""};
        col.setCellEditor(new ListCellEditor(missions));
        // Column 1 is the shuttle type, offered from the ship's fighter types.
        col = shuttles.getTableHeader().getColumnModel().getColumn(1);
        col.setCellEditor(new DynamicListCellEditor(new ShuttleTypeList(attribs, model)));
        
        
        // Column 3 holds a button whose editor calls execute on this panel.
        col = shuttles.getTableHeader().getColumnModel().getColumn(3);
        col.setCellEditor(new ButtonEditor(this));
        col.setCellRenderer(new ButtonRenderer());
        shuttles.getSelectionModel().addListSelectionListener(this);
        shuttles.getModel().addTableModelListener(this);
        
        
        
        innerHetPanel.setLayout(new BoxLayout(innerHetPanel, BoxLayout.X_AXIS));
        hetWrapper.add(innerHetPanel, BorderLayout.WEST);
        innerHetPanel.add(new JLabel("HET Bonus : "));
        createHetBonuses(innerHetPanel);
        
        
        tbombs = createComboBox(bombPanel, "TBombs : ", MAX_TBOMBS, null);
        fakeTbombs = createComboBox(bombPanel, "Fake TBombs : ", MAX_TBOMBS, null);
        nsms = createComboBox(bombPanel, "NSMs : ", MAX_NSMS, null);
       
        crewUnits = createComboBox(crewPanel, "Crew Units : ", MAX_CREWUNITS, null);
        commandos = createComboBox(crewPanel, "Commandos : ", MAX_BPS, null);
        deckCrewUnits = createComboBox(crewPanel, "Deck Crews : ", MAX_CREWUNITS, null);
        heavyWeaponsSquads = createComboBox(crewPanel, "Heavy Weapons Squads : ", MAX_BPS, null); 
        replacementCrewUnits = createComboBox(crewPanel, "Replacement Crews : ", MAX_CREWUNITS, null);
        boardingParties = createComboBox(crewPanel, "BPs : ", MAX_BPS, null);

        // Breakdown offers 0 to 6, with the label " - 6" after the box.
        breakDown = createComboBox(hetPanel, "Breakdown : ", MAX_BREAKDOWN, " - 6");
        hetPanel.add(hetWrapper);
        
        // Listeners are attached only after every box exists and before initControls, so the
        // stored values shown there pass back through them.
        tbombs.addItemListener(new SetAttribute("num_of_tbombs"));
        nsms.addItemListener(new SetAttribute("num_of_nsms"));
        breakDown.addItemListener(new SetBreakDown());
        fakeTbombs.addItemListener(new SetAttribute("num_of_fake_tbombs"));
        boardingParties.addItemListener(new SetAttribute("boarding_parties"));
        commandos.addItemListener(new SetAttribute("commandos"));
        heavyWeaponsSquads.addItemListener(new SetAttribute("heavy_weapons_squads"));
        crewUnits.addItemListener(new SetAttribute("crew_units"));
        replacementCrewUnits.addItemListener(new SetAttribute("replacement_crew_units"));
        deckCrewUnits.addItemListener(new SetAttribute("deck_crews"));
        
        // A selection that moves a box off its initial index 0 fires SELECTED and writes the same
        // count back to the attributes.
        initControls();
        // Sizes the scroll viewport to the whole table's preferred size, so all rows show without
        // scrolling when space allows.
        shuttles.setPreferredScrollableViewportSize(shuttles.getPreferredSize());
    }

    public void valueChanged(ListSelectionEvent e) 
    {
    }
    
    /**
     * Cell edits arrive as UPDATE events and are passed on to valueChanged.
     */
    public void tableChanged(TableModelEvent e) 
    {
        if (e.getType() == TableModelEvent.UPDATE)
        {
            valueChanged(null);
        }
    }
    
    /**
     * Called by the ButtonEditor in column 3; reuses actionPerformed with no event.
     */
    public void execute()
    {
        actionPerformed(null);
    }
    
    public void actionPerformed(ActionEvent e) 
    {
        SFBShipGamePieceAttributes ship = (SFBShipGamePieceAttributes)attribs;
        // The dialog edits the selected row's box; with no row selected nothing opens.
        int row = shuttles.getSelectedRow();
        if (row < 0)
        {
            return;
        }
        int status = ship.getTurnStatus();
        // the loadout may only be changed in turn statuses 1 and 4
        boolean canChange = (status == 1 || 
                             status == 4);

        boolean canXfer = true;

        
        ShuttleBoxAssignment shuttleBox = ((ShuttleBoxAssignmentTableModel)shuttles.getModel()).getShuttleBox(row);
        
        // The box's current load is passed in and the ship's drone storage is offered for
        // transfer; canChange tells the dialog whether the loadout may be altered.
        SelectDronesDlg dlg = new SelectDronesDlg(Util.getFirstFrame(this), "Scatter Pack Loadout", 
                        shuttleBox.getLoad(), "AlphaDrones",
                        6.0F, canChange, (canXfer ? ship.getDroneStorage() : null),
                        (SFBPlugin)attribs.getGameController().getGamePlugin());
        Vector drones = dlg.getDroneLoadout();
        // A null loadout leaves the box's load as it was, but the storage from the dialog is still
        // written back and a storage change fired.
        if (drones != null)
        {
            shuttleBox.setLoad(drones);
        }
        ship.setDroneStorage(dlg.getDroneStorage());
        ship.fireDroneStorageChange();
    }
    
    
    /**
     * Writes a combo box's selected index as an Integer under the given attribute name; the index
     * equals the count because the items run from 0 upward.
     */
    class SetAttribute implements ItemListener
    {
        String attr;
        
        public SetAttribute(String attr)
        {
            this.attr = attr;
        }
        
        public void itemStateChanged(ItemEvent e) 
        {
            // Only SELECTED is handled, since a change of choice also fires DESELECTED for the old
            // item.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                attribs.setAttribute(attr, new Integer(((JComboBox)e.getSource()).getSelectedIndex()));
            }
        }
    }

    /**
     * Like SetAttribute, but stores through setBreakdown rather than under a named attribute.
     */
    class SetBreakDown implements ItemListener
    {
        public void itemStateChanged(ItemEvent e) 
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                ((SFBShipGamePieceAttributes)attribs).setBreakdown(((JComboBox)e.getSource()).getSelectedIndex());
            }
        }
    }
    
    /**
     * Each stored count is shown only if a box entry exists for it; e.g. 12 NSMs against 11
     * entries (0 to 10) leaves the box at 0.
     */
    protected void initControls()
    {
        SFBShipGamePieceAttributes ship = (SFBShipGamePieceAttributes)attribs;
        
        if (ship.getNumOfTBombs() < tbombs.getItemCount())
        {
            tbombs.setSelectedIndex(ship.getNumOfTBombs());
        }
        if (ship.getNumOfFakeTBombs() < fakeTbombs.getItemCount())
        {
            fakeTbombs.setSelectedIndex(ship.getNumOfFakeTBombs());
        }
        
        if (ship.getNumOfNSMs() < nsms.getItemCount())
        {
            nsms.setSelectedIndex(ship.getNumOfNSMs());
        }
        
        if (ship.getCrewUnits() < crewUnits.getItemCount())
        {
            crewUnits.setSelectedIndex(ship.getCrewUnits());
        }
        if (ship.getDeckCrews() < deckCrewUnits.getItemCount())
        {
            deckCrewUnits.setSelectedIndex(ship.getDeckCrews());
        }
        if (ship.getReplacementCrewUnits() < replacementCrewUnits.getItemCount())
        {
            replacementCrewUnits.setSelectedIndex(ship.getReplacementCrewUnits());
        }
        if (ship.getBoardParties() < boardingParties.getItemCount())
        {
            boardingParties.setSelectedIndex(ship.getBoardParties());
        }
        if (ship.getCommandos() < commandos.getItemCount())
        {
            commandos.setSelectedIndex(ship.getCommandos());
        }
        if (ship.getHeavyWeaponsSquads() < heavyWeaponsSquads.getItemCount())
        {
            heavyWeaponsSquads.setSelectedIndex(ship.getHeavyWeaponsSquads());
        }
        if (ship.getBreakdown() < breakDown.getItemCount())
        {
            breakDown.setSelectedIndex(ship.getBreakdown());
        }
    }
    
    /**
     * Adds a row to topPanel with optional labels around a box of the strings "0" to size; the row
     * sits at BorderLayout WEST so it keeps its preferred width.
     */
    protected JComboBox createComboBox(JPanel topPanel, String preLabel,
            int size, String postLabel)
    {
        Vector items = new Vector();
        JPanel comboBoxPanel = new JPanel(new BorderLayout());
        JPanel horizontalWrapper = new JPanel();
        
        for (int loop = 0; loop <= size; ++loop)
        {
            items.addElement("" + loop);
        }

        horizontalWrapper.setLayout(new BoxLayout(horizontalWrapper, BoxLayout.X_AXIS));
        comboBoxPanel.add(horizontalWrapper, BorderLayout.WEST);

        topPanel.add(comboBoxPanel);
        
        if (preLabel != null)
        {
            horizontalWrapper.add(new JLabel(preLabel, SwingConstants.RIGHT));
        }
        JComboBox comboBox = new JComboBox(items);
        horizontalWrapper.add(comboBox);
        if (postLabel != null)
        {
            horizontalWrapper.add(new JLabel(postLabel, SwingConstants.LEFT));
        }
        return comboBox;
    }
    
    /**
     * Box i starts checked when i is at or past the bonuses left: with 3 bonuses and 1 left, box 0
     * is unchecked and boxes 1 and 2 are checked.
     */
    protected void createHetBonuses(JPanel topPanel)
    {
        SFBShipGamePieceAttributes ship = (SFBShipGamePieceAttributes)attribs;
        hetBonuses = new JCheckBox[ship.getNumOfHetBonuses()];
        for (int loop = 0; loop < ship.getNumOfHetBonuses(); ++loop)
        {
            // The state is given to the constructor before the listener is added, so building the
            // boxes fires no recount.
            hetBonuses[loop] = new JCheckBox((String)null, loop >= ship.getNumOfHetBonusesLeft());
            hetBonuses[loop].addItemListener(this);
            topPanel.add(hetBonuses[loop]);
        }
    }

    /**
     * Both checking and unchecking a box recount, so the stored count of bonuses left follows
     * the boxes.
     */
    public void itemStateChanged(ItemEvent e) 
    {
        if (e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED)
        {
            int numOfBonuses = 0;
            for (int loop = 0; loop < hetBonuses.length; ++loop)
            {
                // unchecked boxes are bonuses still available
                if (!hetBonuses[loop].getModel().isSelected())
                {
                    numOfBonuses++;
                }
            }
            SFBShipGamePieceAttributes ship = (SFBShipGamePieceAttributes)attribs;
            // E.g. unchecking box 1 of [unchecked, checked, checked] leaves two unchecked boxes
            // and stores 2.
            ship.setNumOfHetBonusesLeft(numOfBonuses);
        }
    }
    
    /**
     * Supplies the same list of shuttle types for every row and column of the type column.
     */
    static class ShuttleTypeList implements DynamicListCellEditor.ListChooser
    {
        ShuttleBoxAssignmentTableModel model;
        String[] shuttleList;
        
        public ShuttleTypeList(GamePieceAttributes attrs, ShuttleBoxAssignmentTableModel model)
        {
            this.model = model;
            init(attrs);
        }
        
        protected void init(GamePieceAttributes attrs)
        {
            SFBShipGamePiece ship = (SFBShipGamePiece)attrs.getGamePiece();
            List list = ship.getFighterTypes();
            // One extra slot holds a trailing empty entry so the type can be cleared.
            shuttleList = new String[list.size() + 1];
            // toArray fills the first list.size() slots and, since the array is longer, sets the
            // next slot to null, which the following line replaces; each fighter type must be a
            // String or toArray throws ArrayStoreException.
            list.toArray(shuttleList);
            shuttleList[list.size()] = "";
        }

        public Object[] getList(int row, int col) 
        {
            return shuttleList;
        }
    }
    
}
