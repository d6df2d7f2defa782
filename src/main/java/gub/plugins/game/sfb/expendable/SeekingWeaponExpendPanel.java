/*
 * A Swing panel that shows and edits one ship's seeking-weapon loadout: drone racks, drone
 * storage, plasma launchers and plasma racks. Each table is built only when the ship has a
 * non-empty list of that kind. The tables' models wrap the ship attribute vectors. Choice lists in
 * the cell editors come from drone libraries loaded through the game plugin, or from each plasma
 * launcher's own ammo. Buttons move drones between the selected rack slot and storage, or clear or
 * fill a rack. Selecting a rack row points the library panel at that rack's expendable type, and
 * both the rack cell editor and Fill read their choices from it. The panel listens for piece
 * changes to refresh storage and button state, and writes storage-table edits back into the ship.
 */
package gub.plugins.game.sfb.expendable;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

/**
 * The panel is its own listener for button actions, piece events, rack-row selection and
 * storage-model changes. Each of these four handlers works on tables and panels that init creates.
 */
public class SeekingWeaponExpendPanel extends JPanel 
implements ActionListener, PieceListener, ListSelectionListener, TableModelListener {

   /**
    * These commands are set on the buttons by createButton and matched by equals in
    * actionPerformed. Only their values matter to the code.
    */
   private static final String ACTION_XFER_TO="ACTION_XFER_TO";
   private static final String ACTION_XFER_FROM="ACTION_XFER_FROM";
   private static final String ACTION_CLEAR="ACTION_CLEAR";
   private static final String ACTION_FILL="ACTION_FILL";
   
   /**
    * This is the largest count offered in the storage count columns. The list built in init runs
    * from 0 to this value, giving 100 entries.
    */
   private static final int MAX_TYPE_DRONES=99;
   SFBShipGamePieceAttributes attribs;
   JTable droneStorage;
   JTable droneRacks;
   JTable plasmaRacks;
   JTable plasmaLaunchers;
   /**
    * This field is assigned only by createButtons, which runs only in the drone-rack branch of
    * init. It stays null for ships without drone racks.
    */
   DroneDefLibraryPanel libPanel;
   JButton xferToBtn;
   JButton xferFromBtn;
   JButton fillBtn;
   JButton clearBtn;
   GetDroneAmmo droneAmmo;
   /**
    * This holds the outer panel returned by createButtons, which also contains libPanel. It is
    * validated and repainted after libPanel changes its content.
    */
   JPanel btnPanel;
   
  /**
   * The argument must be an SFBShipGamePieceAttributes, or the cast throws ClassCastException
   * before any UI is built.
   */
  public SeekingWeaponExpendPanel(GamePieceAttributes attribs) {
    this.attribs=(SFBShipGamePieceAttributes) attribs;
    init();
  }
  
  protected void init() {
    SFBShipGamePieceAttributes ship=attribs;
      SFBPlugin plugin=(SFBPlugin) attribs.getGameController().getGamePlugin();
      Vector droneRackAmmo=new Vector();
      JPanel upperPanel=new JPanel();
      JPanel lowerPanel=new JPanel(new BorderLayout());
      JPanel dronePanel;
      JPanel wrapperPanel;
      setLayout(new BorderLayout());
      add(upperPanel,BorderLayout.NORTH);
      add(lowerPanel,BorderLayout.CENTER);
      
      // The drone tables, the buttons and libPanel exist only when the ship has at least one drone
      // rack. Handlers that touch them check droneRacks or droneStorage first, or run only from
      // those buttons.
      if ((ship.getDroneRacks() != null) && 
            (ship.getDroneRacks().size()>0)) {

        DynamicListCellEditor cellEditor;
        JPanel droneRackPanel,droneStoragePanel;
        ListCellEditor listCellEditor;
        TableColumnModel colModel;
        TableColumn col;
        Vector numbers;
        
         dronePanel = new JPanel();
         dronePanel.setLayout(new BoxLayout(dronePanel,BoxLayout.Y_AXIS));
         droneRackPanel=new JPanel(new BorderLayout());
         droneStoragePanel=new JPanel(new BorderLayout());
         
         droneStorage=new JTable(new DroneStorageTableModel(ship.getDroneStorage(),3));
         droneRacks= new ExpendableTable(new ExpendableTableModel(plugin,ship.getDroneRacks()));
         // Row selection drives valueChanged. That method retargets libPanel to the selected
         // rack's expendable type.
         droneRacks.getSelectionModel().addListSelectionListener(this);
         
         colModel=droneRacks.getTableHeader().getColumnModel();
         droneAmmo=new GetDroneAmmo();
         cellEditor=new DynamicListCellEditor(droneAmmo);
         
         // Column 0 is skipped, so it gets no drone editor. Columns 1 and up share one editor
         // backed by droneAmmo, which rebuilds its list per row from libPanel.
         for (int i=1;i<colModel.getColumnCount();i++) {
           col=colModel.getColumn(i);
           col.setCellEditor(cellEditor);
         }

         colModel=droneStorage.getTableHeader().getColumnModel();
         cellEditor=new DynamicListCellEditor(new GetDroneStorageAmmo());
         numbers=new Vector();
         // This yields the strings "0" to "99" for the count editor.
         for (int i=0;i<=MAX_TYPE_DRONES;i++) {
           numbers.addElement(""+i);
         }
         listCellEditor=new ListCellEditor(numbers);
         for (int i=0;i<colModel.getColumnCount();i++) {
           col=colModel.getColumn(i);
           // Storage columns alternate between a count (even index: 0, 2, 4…) and a drone type
           // (odd index). Each type column's list is reloaded from the drone library on every
           // edit.
           if ((i & 1) == 0) {
             col.setCellEditor(listCellEditor);
           }
           else {
             col.setCellEditor(cellEditor);
           }
         }
         // Every storage-model change reaches tableChanged, which copies the model's storage back
         // into the ship attributes.
         droneStorage.getModel().addTableModelListener(this);
         
         dronePanel.add(droneRackPanel);
         dronePanel.add(droneStoragePanel);
         
         droneRackPanel.add(new JLabel("Drone Racks/Missile Launchers : "),BorderLayout.NORTH);
         droneRackPanel.add(new JScrollPane(droneRacks),BorderLayout.CENTER);
         droneStoragePanel.add(new JLabel("Drone Racks/Missile Storage : "),BorderLayout.NORTH);
         droneStoragePanel.add(new JScrollPane(droneStorage),BorderLayout.CENTER);
         btnPanel=createButtons();
         lowerPanel.add(dronePanel,BorderLayout.CENTER);
         lowerPanel.add(btnPanel,BorderLayout.EAST);
         
         // Each viewport is sized to the table's current preferred size, so the scroll pane opens
         // showing the whole table as built.
         droneStorage.setPreferredScrollableViewportSize(droneStorage.getPreferredSize());
         droneRacks.setPreferredScrollableViewportSize(droneRacks.getPreferredSize());
      }

      // Plasma launchers and plasma racks sit side by side in the NORTH area. The drone tables and
      // buttons fill CENTER.
      upperPanel.setLayout(new BoxLayout(upperPanel,BoxLayout.X_AXIS));
      
      if ((ship.getPlasmaLaunchers() != null) && 
            (ship.getPlasmaLaunchers().size()>0)) {

        wrapperPanel=new JPanel(new BorderLayout());
        upperPanel.add(wrapperPanel);
        wrapperPanel.add(new JLabel("Plasma Launchers : "),BorderLayout.NORTH);

         plasmaLaunchers=new JTable(new PlasmaLauncherTableModel(ship.getPlasmaLaunchers()));
         // Only column 1 is editable through a per-row list. GetAmmo indexes its arrays by row, so
         // table rows must follow the order of the launcher vector.
         TableColumn col=plasmaLaunchers.getTableHeader().getColumnModel().getColumn(1);
         col.setCellEditor(new DynamicListCellEditor(new GetAmmo(ship.getPlasmaLaunchers())));
         
         wrapperPanel.add(new JScrollPane(plasmaLaunchers),BorderLayout.WEST);
         
         plasmaLaunchers.setPreferredScrollableViewportSize(plasmaLaunchers.getPreferredSize());
      }
     
      if ((ship.getPlasmaRacks() != null) &&
            (ship.getPlasmaRacks().size() >0)){
        TableColumnModel colModel;
        ListCellEditor cellEditor;
        TableColumn col;
        
        wrapperPanel=new JPanel(new BorderLayout());
        upperPanel.add(wrapperPanel);
        wrapperPanel.add(new JLabel("Plasma Racks : "),BorderLayout.NORTH);

        plasmaRacks=new JTable(new ExpendableTableModel(plugin,ship.getPlasmaRacks()));
        colModel=plasmaRacks.getTableHeader().getColumnModel();
        
        // The rack choices are loaded once, here. Every editable column shares this one fixed
        // list, unlike the drone rack editor.
        cellEditor=new ListCellEditor(getPlasmaRackAmmo());
        for (int i=1;i<colModel.getColumnCount();i++) {
          col=colModel.getColumn(i);
          col.setCellEditor(cellEditor);
        }
        
         wrapperPanel.add(new JScrollPane(plasmaRacks),BorderLayout.WEST);

        plasmaRacks.setPreferredScrollableViewportSize(plasmaRacks.getPreferredSize());
         // This re-enables editing for the plasma rack model, and for the drone tables if they
         // were built.
         setupButtons();
      }
      if (attribs.getGameController() != null) {
        // The panel subscribes by this piece's ID, so pieceEvent receives its attribute changes.
        attribs.getGameController().addPieceListener(attribs.getID(),this);
      }
    }

    /**
     * Returns the plasma rack library's type definitions, wrapped, followed by one trailing
     * default-constructed DroneTypeWrapper. For example, two definitions give an array of length 3
     * whose index 2 is that default entry.
     */
    protected DroneTypeWrapper[] getPlasmaRackAmmo() {
      Vector vec;
      DroneDefLibrary lib=new DroneDefLibrary();
      
      try {
        // Any Throwable while loading is reported in an error dialog. The method then returns an
        // empty array, so the plasma rack editor offers no choices.
        lib=((SFBPlugin)attribs.getGameController().getGamePlugin()).loadDroneLibrary("AlphaPlasmaRack");
      }
      catch(Throwable t) {
        JOptionPane.showMessageDialog(this,"Error Loading Plasma Rack Library","Loading Error",JOptionPane.ERROR_MESSAGE);
        t.printStackTrace();
        return new DroneTypeWrapper[0];
      }
      
      vec=lib.getPossibleTypeDefs();

      DroneTypeWrapper[] defs;
      // With no definitions, the array has length 1 and holds only the trailing default wrapper
      // added below.
      if (vec == null) {
        defs = new DroneTypeWrapper[1];
      }
      else {
        defs=new DroneTypeWrapper[vec.size()+1];
        for (int i=0;i<vec.size();i++) {
          defs[i]=new DroneTypeWrapper((ExpendableTypeDef)vec.elementAt(i));
        }
      }
      defs[defs.length -1]=new DroneTypeWrapper();
      return defs;
    }
    
    /**
     * The list chooser for drone rack slot columns. Each call to getList rebuilds defs, so choices
     * follow the rack box in the row being edited.
     */
    class GetDroneAmmo implements DynamicListCellEditor.ListChooser {
      DroneTypeWrapper[] defs;

      public GetDroneAmmo() {
        this(null);
      }
      
      public GetDroneAmmo(Vector vec) {
        setAmmo(vec);
      }
      
      /**
       * Like getPlasmaRackAmmo, this wraps each definition and appends one default wrapper as the
       * final choice. A null vector leaves that default wrapper as the only choice.
       */
      public void setAmmo(Vector vec) {
        if (vec == null) {
          defs=new DroneTypeWrapper[1];
        }
        else {
          defs=new DroneTypeWrapper[vec.size()+1];
          for (int i=0;i<vec.size();i++) {
            defs[i]=new DroneTypeWrapper((ExpendableTypeDef)vec.elementAt(i));
          }
        }
        defs[defs.length -1]=new DroneTypeWrapper();
      }
     
      public Object[] getList(int row, int col) {
        ExpendableBoxDef def;
        ExpendableBox box=((ExpendableTableModel)droneRacks.getModel()).
          getExpendableBox(row);
        
        // When the row's box type has a definition, libPanel is retargeted to that expendable type
        // as a side effect, and the choices are read from its library. Otherwise only the default
        // wrapper is offered.
        def=ExpendableBoxDef.getDefinition(box.getBoxType());
        if (def != null) {
          libPanel.setType(def.getExpendableType());
          setAmmo(libPanel.getLibrary().getPossibleTypeDefs());
        }
        else {
          setAmmo(null);
        }
        return defs;
      }
    }
    
    /**
     * The list chooser for storage type columns. It ignores row and column, and reloads the drone
     * library on every call.
     */
    class GetDroneStorageAmmo implements DynamicListCellEditor.ListChooser {
      DroneTypeWrapper[] defs;
      
      public GetDroneStorageAmmo() {
        this(null);
      }
      
      public GetDroneStorageAmmo(Vector vec) {
        setAmmo(vec);
      }
      
      public void setAmmo(Vector vec) {
        if (vec == null) {
          defs=new DroneTypeWrapper[1];
        }
        else {
          defs=new DroneTypeWrapper[vec.size()+1];
          for (int i=0;i<vec.size();i++) {
            defs[i]=new DroneTypeWrapper((ExpendableTypeDef)vec.elementAt(i));
            }
          }
        defs[defs.length -1]=new DroneTypeWrapper();
      }
        
        public Object[] getList(int row,int col) {
          DroneDefLibrary lib;
          
          try {
            lib=((SFBPlugin)attribs.getGameController().getGamePlugin())
              .loadDroneLibrary("AlphaDrones");
            // A null library, or a FileNotFoundException or IOException while loading, leaves only
            // the default wrapper to choose. Other exceptions are not caught here.
            if (lib != null) {
              setAmmo(lib.getPossibleTypeDefs());
            }
            else {
              setAmmo(null);
            }
          }
          catch (FileNotFoundException fnf) {
            setAmmo(null);
          }
          catch (IOException ioe) {
            setAmmo(null);
          }
          return defs;
        }
      }
    
    
    /**
     * Holds one choice array per plasma launcher, built once at construction. Ammo changes made
     * later are not seen by the editor.
     */
    class GetAmmo implements DynamicListCellEditor.ListChooser {
      Vector plasmas;
      
      public GetAmmo(Vector vec) {
        init(vec);
      }
      
      
      protected void init(Vector launchers) {
        PlasmaLauncher plr;
        ExpendableTypeDef[] defs;
        
        plasmas=new Vector();
        
        for (int j=0;j<launchers.size();j++) {
          plr=(PlasmaLauncher)launchers.elementAt(j);
          Vector vec=plr.getAmmo();
          
          // A launcher without ammo gets a one-slot array whose single element is null.
          if ((vec == null) || (vec.size() == 0)) {
            defs=new ExpendableTypeDef[1];
          }
          else {
            // Otherwise a fresh default ExpendableTypeDef is placed first, ahead of the launcher's
            // ammo. For example, two ammo entries give a three-element array with the blank entry
            // at index 0.
            Vector ammo=new Vector();
            ammo.addElement(new ExpendableTypeDef());
            for (int i=0;i<vec.size();i++) {
              ammo.addElement(vec.elementAt(i));
            }
            defs=new ExpendableTypeDef[ammo.size()];
            ammo.copyInto(defs);
          }
          plasmas.addElement(defs);
        }
      }
        
        /**
         * The row picks the launcher's array, and the column is ignored.
         */
        public Object[] getList(int row,int col) {
          return (Object[])plasmas.elementAt(row);
        }
      }
      
      /**
       * Builds the four buttons and the library panel. The returned panel holds the buttons in
       * NORTH and libPanel in CENTER.
       */
      protected JPanel createButtons() {
SFBPlugin plugin=(SFBPlugin) attribs.getGameController().getGamePlugin();
JPanel outerPanel;
JPanel btnPanel=new JPanel();
    
    // lets create the buttons
    outerPanel=new JPanel(new BorderLayout());
    btnPanel.setLayout(new BoxLayout(btnPanel,BoxLayout.Y_AXIS));
    // The field xferToBtn carries ACTION_XFER_FROM (storage to rack), and xferFromBtn carries
    // ACTION_XFER_TO (rack to storage). The action command, not the field name, picks the branch
    // in actionPerformed.
    xferToBtn=createButton("Xfer from Storage",ACTION_XFER_FROM,'F');
    xferFromBtn=createButton("Xfer to Storage",ACTION_XFER_TO,'X');
    clearBtn=createButton("Clear Rack",ACTION_CLEAR,'C');
    fillBtn=createButton("Fill Rack",ACTION_FILL,'I');

      btnPanel.add(createButtonPanel(xferToBtn));
    btnPanel.add(createButtonPanel(xferFromBtn));
    btnPanel.add(createButtonPanel(clearBtn));
    btnPanel.add(createButtonPanel(fillBtn));
      
// All buttons start disabled. setupButtons then enables them at once, because droneRacks is
// already set when this runs.
xferToBtn.setEnabled(false);
      xferFromBtn.setEnabled(false);
      fillBtn.setEnabled(false);
      clearBtn.setEnabled(false);
      
      setupButtons();
      
      outerPanel.add(btnPanel,BorderLayout.NORTH);
      libPanel=new DroneDefLibraryPanel(null,plugin);
      outerPanel.add(libPanel,BorderLayout.CENTER);

      return outerPanel;
    }

    protected JButton createButton(String label,String action, char mnemonic) {
JButton btn=new JButton(label);
      btn.setMnemonic(mnemonic);
    btn.setActionCommand(action);
    btn.addActionListener(this);
    return btn;
    }

    

    /**
     * Only PIECE_CHANGE events are handled, and all other event types are ignored.
     */
    public void pieceEvent(PieceEvent pe) {
      if (PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
	// A change to the attribute "Eaf" reapplies button and editability state through setupButtons.
	if ("Eaf".equals(pe.getAttribute())) {
          setupButtons();
        }
        else if ("drone_storage".equals(pe.getAttribute())) {
          System.out.println("drone Storage attribute fired");
          // lets update the drone storage
          if (droneStorage != null) {
            // An open editor is stopped first, so a pending cell edit is applied before the
            // model's storage vector is replaced.
            if (droneStorage.isEditing()) {
              droneStorage.getCellEditor().stopCellEditing();
            }
            ((DroneStorageTableModel)droneStorage.getModel()).setDroneStorage((Vector)pe.getNewValue());
            libPanel.reload();
            btnPanel.validate();
            btnPanel.repaint();
          }
        }
      }
    }
    
    protected void setupButtons() {
      SFBShipGamePieceAttributes ship=attribs;

      
      // This returns early when neither rack table exists. Otherwise it always goes to startGame,
      // which makes the tables editable and enables the buttons.
      if (droneRacks == null && plasmaRacks == null) {
        return;
      }
      startGame();
    }

    
    /**
     * Locks the drone rack and storage models against cell editing but enables the buttons, so
     * drones can still be moved with the buttons. Plasma racks are left as they are.
     */
    public void startEnergyAllocation() {
      if (droneRacks != null) {
        ((ExpendableTableModel)droneRacks.getModel()).setEditable(false);
      ((DroneStorageTableModel)droneStorage.getModel()).setEditable(false);
      xferToBtn.setEnabled(true);
      xferFromBtn.setEnabled(true);
      fillBtn.setEnabled(true);
      clearBtn.setEnabled(true);
    }
  }
  
  /**
   * Locks every rack and storage model that exists and disables all four buttons.
   */
  public void finishEnergyAllocation() {
    
    if (droneRacks != null) {
      ((ExpendableTableModel)droneRacks.getModel()).setEditable(false);
      ((DroneStorageTableModel)droneStorage.getModel()).setEditable(false);
      xferToBtn.setEnabled(false);
      xferFromBtn.setEnabled(false);
      fillBtn.setEnabled(false);
      clearBtn.setEnabled(false);
    }
    if (plasmaRacks != null) {
      ((ExpendableTableModel)plasmaRacks.getModel()).setEditable(false);
    }
  }
  
  /**
   * Unlocks the drone rack, storage and plasma rack models that exist and enables all four
   * buttons.
   */
  public void startGame() {
    if (droneRacks != null) {
      ((ExpendableTableModel)droneRacks.getModel()).setEditable(true);
      ((DroneStorageTableModel)droneStorage.getModel()).setEditable(true);

      xferToBtn.setEnabled(true);
      xferFromBtn.setEnabled(true);
      fillBtn.setEnabled(true);
      clearBtn.setEnabled(true);
    }

    if (plasmaRacks != null) {
      ((ExpendableTableModel)plasmaRacks.getModel()).setEditable(true);
    }
  }
  
  protected JPanel createButtonPanel(JButton btn) {
JPanel panel=new JPanel(new BorderLayout());

    panel.add(btn,BorderLayout.CENTER);
    return panel;
  }
  

    /**
     * The branches are chosen by the button's action command. Each works on the currently selected
     * droneRacks row, and the transfer branches also use selected cells.
     */
    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand().equals(ACTION_CLEAR)) {
        int result;
        // lets clear the rack
        
        
        result=JOptionPane.showConfirmDialog(this,"Are you sure you want to clear this rack?","Confirm Clear",
            JOptionPane.OK_CANCEL_OPTION);
        // The selected rack is cleared only after OK. Cancel or closing the dialog changes
        // nothing.
        if (result == JOptionPane.OK_OPTION) {
          ((ExpendableTableModel)droneRacks.getModel()).clearExpendables(droneRacks.getSelectedRow());
        }
      }
      else if (e.getActionCommand().equals(ACTION_FILL)) {
        int row;
        
        
        // Fill choices come from libPanel's library, which valueChanged set to the selected rack's
        // type. Unlike the cell editors, no trailing default wrapper is added.
        Vector vec=libPanel.getLibrary().getPossibleTypeDefs();
        DroneTypeWrapper[] defs=new DroneTypeWrapper[vec.size()];
        for (int i=0;i<vec.size();i++) {
          defs[i]=new DroneTypeWrapper((ExpendableTypeDef) vec.elementAt(i));
        }
        // A null result means the user cancelled, so nothing is added.
        DroneTypeWrapper selectedDef=(DroneTypeWrapper)JOptionPane.showInputDialog(this,"Fill With:","Select Type",JOptionPane.QUESTION_MESSAGE,null,defs,null);
        if (selectedDef == null) {
          return;
        }
        
        // Stopping an open editor first keeps a pending cell edit from overwriting the drones
        // added below.
        if (droneRacks.isEditing()) {
          droneRacks.getCellEditor().stopCellEditing();
        }
        ExpendableTableModel model=(ExpendableTableModel)droneRacks.getModel();
        boolean success=false;
        int numberAdded=0;
        row=droneRacks.getSelectedRow();
        
        // Drones are added one at a time until an add fails or the model reports no room. For
        // example, a rack with three free slots receives three drones, and then isRoomForDrone
        // returns false.
        do {
          success=model.addDrone(row,selectedDef.getDef());
          if (success) {
            numberAdded++;
          }
        } while (success && model.isRoomForDrone(row, selectedDef.getDef()));
        // One row-update event covers all the added drones, and none is fired when nothing was
        // added.
        if (numberAdded > 0) {
          model.fireTableRowsUpdated(row, row);
        }
      }
      else if (e.getActionCommand().equals(ACTION_XFER_TO)) {
        SFBShipGamePieceAttributes ship=attribs;
        ExpendableBoxDef def;
        ExpendableBox box;
        int row;
        int col;
        
        row=droneRacks.getSelectedRow();
        col=droneRacks.getSelectedColumn();
        // This needs a selected row and a slot column. Column 0 holds no slot, so the slot index
        // used below is col-1.
        if ((row < 0) || (col<1)) {
          return;
        }
        
        box=((ExpendableTableModel)droneRacks.getModel()).
          getExpendableBox(droneRacks.getSelectedRow());
        def=ExpendableBoxDef.getDefinition(box.getBoxType());
        if (def != null) {
          ExpendableTypeDef typeDef;
          // The drone is removed from the rack and appended to the ship's storage vector. The
          // storage change is then fired so listeners can refresh.
          typeDef=((ExpendableTableModel)droneRacks.getModel()).
            getExpendableTypeDef(row,col-1);
          if (typeDef != null) {
            ((ExpendableTableModel)droneRacks.getModel()).removeExpendableTypeDef(row,col-1);
            Vector vec=ship.getDroneStorage();
            vec.addElement(typeDef);
            ship.fireDroneStorageChange();
          }
        }
      }
      else if (e.getActionCommand().equals(ACTION_XFER_FROM)) {
        SFBShipGamePieceAttributes ship=attribs;
        ExpendableBoxDef def;
        ExpendableBox box;
      int row;
      
      // Only a rack row is required here. The drone type comes from the selected storage cell.
      row=droneRacks.getSelectedRow();
      if (row < 0) {
        return;
      }
      
        box=((ExpendableTableModel)droneRacks.getModel()).
          getExpendableBox(row);
        def=ExpendableBoxDef.getDefinition(box.getBoxType());
        if (def != null) {
          ExpendableTypeDef typeDef;
          typeDef=((DroneStorageTableModel)droneStorage.getModel()).
            getTypeDef(droneStorage.getSelectedRow(),droneStorage.getSelectedColumn());
          if (typeDef != null) {
            Vector vec=ship.getDroneStorage();
            // indexOf locates the first equal entry in storage. That entry is removed only when
            // addDrone succeeds, so a full rack leaves storage untouched.
            int index=vec.indexOf(typeDef);
            if ((index >= 0) && ((ExpendableTableModel)droneRacks.getModel()).addDrone(row,typeDef)) {
              vec.removeElementAt(index);
              ship.fireDroneStorageChange();
            }
          }
        }
      }
    }

    /**
     * Ignores events that leave no row selected. Otherwise it retargets libPanel when the selected
     * rack's box type has a definition.
     */
    public void valueChanged(ListSelectionEvent e) {
      // lets update the drone libraries selector with this box type
      ExpendableBoxDef def;
      ExpendableBox box;
      int row;
      
      row=droneRacks.getSelectedRow();
      
      if (row < 0) {
        return;
      }
      
      box=((ExpendableTableModel)droneRacks.getModel()).
        getExpendableBox(row);
      def=ExpendableBoxDef.getDefinition(box.getBoxType());
      if (def != null) {
        libPanel.setType(def.getExpendableType());
        btnPanel.validate();
        btnPanel.repaint();
      }
    }

    /**
     * Each storage-table change replaces the ship's drone storage with the model's current
     * storage.
     */
    public void tableChanged(TableModelEvent e) {
      SFBShipGamePieceAttributes ship=attribs;
      ship.setDroneStorage(((DroneStorageTableModel)droneStorage.getModel()).getStorage());
    }
  }
