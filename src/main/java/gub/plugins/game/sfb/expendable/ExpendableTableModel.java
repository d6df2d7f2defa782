package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * <code>ExpendableTableModel</code> models the expendable boxes (racks),
 * one row per box.
 */
public class ExpendableTableModel extends AbstractTableModel {
  /**
   * Shared empty placeholders; the lists and unused cells reuse these same instances.
   */
  public static final ExpendableTypeDef emptyDef = new ExpendableTypeDef();
  public static final DroneTypeWrapper emptyWrapper = new DroneTypeWrapper();
  public static final ExpendableTypeWrapper emptyExpWrapper = new ExpendableTypeWrapper();

  Vector boxes;
  int maxCols;
  boolean editable;
  JTable table;
  SFBPlugin plugin;

  public ExpendableTableModel(SFBPlugin plugin,Vector boxes) {
    this.boxes = boxes;
    this.plugin = plugin;
    // The column count is fixed here from the boxes present at construction; adding boxes later
    // does not widen the table.
    calcMaxCol();
  }

  public SFBPlugin getPlugin() { return plugin; }

  public void setTable(JTable table) {
    this.table = table;
  }

  /**
   * Builds the drop-down choices for a row; the empty item is always first except for plasma
   * racks, where it is last.
   */
  public ExpendableTypeWrapper[] getExpendableList(int row) {
    ExpendableBox box = getExpendableBox(row);
    ExpendableTypeWrapper[] result = null;
    if(SSD.isDroneBox(box.getBoxType())) {
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
      if(def != null) {
        try {
          DroneDefLibrary library = plugin.loadDroneLibrary(def.getExpendableType());
          Vector defs = library.getPossibleTypeDefs();
          result = new ExpendableTypeWrapper[defs.size() + 1];
          result[0] = emptyWrapper;
          for(int i=0;i<defs.size();i++) {
            result[i+1] = new DroneTypeWrapper((ExpendableTypeDef)defs.elementAt(i));
          }
        } catch(Throwable t) {
          t.printStackTrace();
        }
      }
    }  else if(SSD.isPlasmaRackBox(box.getBoxType())) {
      // Returns straight away, so the fallback below never applies to plasma racks.
      return getPlasmaRackAmmo(box);
    } else {
      Vector vec = box.getAmmo();
      // A box with no ammo list gets only the empty item from the fallback.
      if(vec != null && vec.size() > 0) {
        result = new ExpendableTypeWrapper[vec.size() + 1];
        result[0] = emptyExpWrapper;
        for(int i=0;i<vec.size();i++) {
          result[i+1] = new ExpendableTypeWrapper((ExpendableTypeDef)vec.elementAt(i));
        }
      }
    }
    // Guarantees at least one selectable entry so the editor never shows an empty list.
    if(result == null) {
      result = new ExpendableTypeWrapper[1];
      if(SSD.isDroneBox(box.getBoxType())) {
        result[0] = emptyWrapper;
      } else {
        result[0] = emptyExpWrapper;
      }
    }
    return result;
  }

  protected DroneTypeWrapper[] getPlasmaRackAmmo(ExpendableBox box) {
    // This fresh library is replaced on success and never used on failure, because that path
    // returns early.
    DroneDefLibrary lib = new DroneDefLibrary();
    try {
      lib = (DroneDefLibrary)getPlugin().loadDroneLibrary("AlphaPlasmaRack");
    } catch(Throwable t) {
      t.printStackTrace();
      // On a failed load the list is empty, with not even the empty item.
      return new DroneTypeWrapper[0];
    }
    Vector vec = lib.getPossibleTypeDefs();
    ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(box.getBoxType());
    DroneTypeWrapper[] defs;
    if(vec == null) {
      // The single slot is filled with the empty wrapper below.
      defs = new DroneTypeWrapper[1];
    } else {
      ArrayList list = new ArrayList();
      for(int i=0;i<vec.size();i++) {
        ExpendableTypeDef def = (ExpendableTypeDef)vec.elementAt(i);
        ContainerType contType = gub.plugins.game.sfb.expendable.ExpendableType.getType("AlphaPlasmaRack").getContainerType( def.getContainerType() );
        // Only containers no larger than the rack's maximum container size are offered; unknown
        // container names are dropped.
        if(contType != null && contType.getSize() <= boxDef.getMaxContainerSize()) {
          list.add(new DroneTypeWrapper(def));
        }
      }
      // One extra slot is left at the end for the empty item; toArray fills the list from index 0
      // and leaves the rest untouched.
      defs = new DroneTypeWrapper[list.size() + 1];
      list.toArray(defs);
    }
    defs[defs.length - 1] = emptyWrapper;
    return defs;
  }

  /**
   * Widest box decides the number of slot columns; boxes without a definition add nothing.
   */
  protected void calcMaxCol() {
    maxCols = 0;
    if(boxes == null) {
      return;
    }
    for(int i=0;i<boxes.size();i++) {
      ExpendableBox box = (ExpendableBox)boxes.elementAt(i);
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
      if(def != null) {
        // Rounds the fractional container count to the nearest int, e.g. 2.5 becomes 3 and 2.4
        // becomes 2.
        maxCols = Math.max(maxCols,(int)(def.getMaxNumOfContainers() + 0.5));
        box = null;
      }
    }
  }

  /**
   * <code>getMaxColumn</code> method returns the max column for the specified row,
   * taken from the maximum number of containers of the box definition.
   * @param row an <code>int</code> value that points to the row
   * @return an <code>int</code> value containing the last legal column that
   * represents a rack slot, 0 if the box has no definition.
   */
  protected int getMaxColumn(int row) {
    if(boxes == null) {
      return 0;
    }
    ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
    if(def == null) {
      return 0;
    }
    // Same rounding as calcMaxCol, so each row's editable slots never exceed the table's slot
    // columns.
    return (int)(def.getMaxNumOfContainers() + 0.5);
  }

  public ExpendableBox getExpendableBox(int row) {
    return (ExpendableBox)boxes.elementAt(row);
  }

  /**
   * <code>getExpendableTypeDef</code> method gets the expendable typedef for the
   * specified box and slot. The slot index refers to the real underlying box,
   * not the displayed table column.
   *
   * @param boxNum an <code>int</code> row that points to the box
   * @param row an <code>int</code> slot index in the box (0 is the first expendable).
   * @return an <code>ExpendableTypeDef</code> value can be null if not present.
   */
  public ExpendableTypeDef getExpendableTypeDef(int boxNum,int row) {
    ExpendableBox box = getExpendableBox(boxNum);
    if(box == null) {
      return null;
    }
    if(box.getNumOfExpendables() <= row) {
      return null;
    }
    return box.getExpendable(row);
  }

  /**
   * <code>removeExpendableTypeDef</code> method lets you remove
   * rockets etc from <b>any</b> point in the row.
   * @param boxNum an <code>int</code> that points to the box
   * @param slotNum an <code>int</code> value that points to the real slotNum
   * of the expenable in the box.
   */
  public void removeExpendableTypeDef(int boxNum,int slotNum) {
    ExpendableBox box = getExpendableBox(boxNum);
    if(box == null) {
      return;
    }
    if(box.getNumOfExpendables() <= slotNum) {
      return;
    }
    box.removeExpendable(slotNum);
    // Removing shifts every later slot left, so the whole row is repainted.
    fireTableRowsUpdated(boxNum,boxNum);
  }

  /**
   * <code>addExpendableTypeDef</code> method adds a drone/etc to the end of
   * the box that the row points to.
   *
   * @param row an <code>int</code> value that points to the box
   * @param def an <code>ExpendableTypeDef</code> the expendable to insert
   */
  public void addExpendableTypeDef(int row,ExpendableTypeDef def) {
    ExpendableBox box = getExpendableBox(row);
    if(box == null) {
      return;
    }
    box.addExpendable(def);
    fireTableRowsUpdated(row,row);
  }

  /**
   * <code>setExpendableTypeDef</code> method is for setting expendable values
   * in a single pass.
   *
   * @param boxNum an <code>int</code> value of which table row to work on
   * @param slotNum an <code>int</code> value of which expendable in the box
   * to change (not the column).
   * @param def an <code>ExpendableTypeDef</code>  and typedef to add
   */
  public void setExpendableTypeDef(int boxNum,int slotNum,ExpendableTypeDef def) {
    ExpendableBox box = getExpendableBox(boxNum);
    if(box == null) {
      return;
    }
    // An index at or past the end appends instead, so the item lands in the next free slot, not
    // necessarily at slotNum.
    if(box.getNumOfExpendables() <= slotNum) {
      box.addExpendable(def);
      fireTableRowsUpdated(boxNum,boxNum);
    } else {
      box.setExpendable(slotNum,def);
      // column 0 is the designator, so slot n is shown in column n + 1
      fireTableCellUpdated(boxNum,slotNum + 1);
    }
  }

  public String getColumnName(int column) {
    if(column == 0) {
      return "Designator";
    }
    return column + "";
  }

  public int getColumnCount() {
    if(boxes == null) {
      return 0;
    }
    // One extra column for the designator.
    return maxCols + 1;
  }

  public int getRowCount() {
    if(boxes == null) {
      return 0;
    }
   return boxes.size();
  }

   public Object getValueAt(int row,int col) {
     ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
     if(col == 0) {
       return box.getLabel();
     }
     // Column c shows slot c - 1, so any column past the last filled slot shows an empty wrapper.
     if(col > box.getNumOfExpendables()) {
       if(SSD.isDroneBox(box.getBoxType())) {
         return emptyWrapper;
       }
       return emptyExpWrapper;
     }
     if(SSD.isDroneBox(box.getBoxType())) {
       return new DroneTypeWrapper(box.getExpendable(col - 1)) ;
     }
     return new ExpendableTypeWrapper(box.getExpendable(col - 1)) ;
   }

   public boolean isCellEditable(int row,int col) {
     if(col == 0) {
       return false;
     }
     if(editable) {
       // Columns beyond this box's own rounded container count stay read-only even though the
       // table is wider.
       if(col <=  getMaxColumn(row)) {
         return true;
       }
       return false;
     }
     return  false;
   }

   /**
    * <code>isInverse</code> returns true if the cell should be drawn with
    * swapped colours (an unusable slot while editing).
    * @param row an <code>int</code> value of the row
    * @param col an <code>int</code> value of the col
    * @return a <code>boolean</code> true if inverse
    */
   public boolean isInverse(int row,int col) {
     if(col == 0) {
       return false;
     }
     if(editable) {
       // While editing, slot columns this box cannot use are drawn inverted.
       return !isCellEditable(row,col);
     }
     return  false;
   }

  public void clearExpendables(int boxNum) {
    ExpendableBox box = (ExpendableBox)boxes.elementAt(boxNum);
    // Always removes the head until the box is empty.
    while(box.getNumOfExpendables() > 0) {
      box.removeExpendable(0);
    }
    fireTableRowsUpdated(boxNum,boxNum);
  }

   /**
    * <code>isRoomForDrone</code> method is a utility for determining
    * if a give box has room to fit the expendble. It checks to make sure
    * it fits in size and number.
    * @param boxNum an <code>int</code> value of which box (row) for edit
    * @param typeDef an <code>ExpendableTypeDef</code> the typedef to
    * test for
    * @return a <code>boolean</code>
    */
   public boolean isRoomForDrone(int boxNum,ExpendableTypeDef typeDef) {
     // does it fit by size in the rack as a whole.

     ExpendableBox box = (ExpendableBox)boxes.elementAt(boxNum);
     ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
     if(typeDef == null) {
       return false;
     }
     if(def == null) {
       return false;
     }
     gub.plugins.game.sfb.expendable.ExpendableType.getType(def.getExpendableType());
     ContainerType contType = gub.plugins.game.sfb.expendable.ExpendableType.getType(def.getExpendableType()).getContainerType( typeDef.getContainerType() );
     // An unknown container type skips the size check, and only the count check below applies.
     if(contType != null) {

       // Fails when the used size plus the new item exceeds the rack size, e.g. 4 used + 2 new >
       // 5.
       if(def.getSize() <  box.getTotalSizeUsed() + contType.getSize()) {
         return false;
       }
     }

     // does it fit by adding it to the total size (number) available in the box.
     if(box.getNumOfExpendables() + 1 > def.getMaxNumOfContainers()) {
       return false;
     }
     return true;
   }

   /**
    * <code>addDrone</code> method will add, if possible, a given drone
    * to the given box row number.
    *
    * @param boxNum an <code>int</code> value of which box (row) for edit
    * @param typeDef an <code>ExpendableTypeDef</code> the typedef to add
    * @return a <code>boolean</code> true if added false if not.
    */
   public boolean addDrone(int boxNum,ExpendableTypeDef typeDef) {
     // does it fit by size in the rack as a whole.
     ExpendableBox box = (ExpendableBox)boxes.elementAt(boxNum);
     ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
     if(typeDef == null) {
       return false;
     }
     if(def == null) {
       return false;
     }
     gub.plugins.game.sfb.expendable.ExpendableType.getType(def.getExpendableType());
     ContainerType contType = gub.plugins.game.sfb.expendable.ExpendableType.getType(def.getExpendableType()).getContainerType( typeDef.getContainerType() );
     // An unknown container type skips all size checks.
     if(contType != null) {
       if(def.getSize() <  box.getTotalSizeUsed() + contType.getSize()) {
         JOptionPane.showMessageDialog(table,"Drone/Missile selected will not fit in the rack. Not enough room","Not Enough Room",JOptionPane.ERROR_MESSAGE);
         return false;
       }
       // is it too large for the rack...
       if(contType.getSize() > def.getMaxContainerSize()) {
         JOptionPane.showMessageDialog(table,"Drone/Missile selected is too large for the rack. Too Large.","Too Large to fit",JOptionPane.ERROR_MESSAGE);
         return false;
       }
       // check to see if it is too small for the rack, ie plas-s's
       if(contType.getSize() < def.getMinContainerSize()) {
         JOptionPane.showMessageDialog(table,"Drone/Missile selected is too small for the rack. Too small.","Too Small to fit",JOptionPane.ERROR_MESSAGE);
         return false;
       }
     }
     // does it fit by adding it to the total size (number) available in the box.
     if(box.getNumOfExpendables() + 1 > def.getMaxNumOfContainers()) {
       JOptionPane.showMessageDialog(table,"Drone/Missile selected will not fit in the rack. Not more spaces left","No Space Left",JOptionPane.ERROR_MESSAGE);
       return false;
     }
     box.addExpendable(typeDef);
     fireTableRowsUpdated(boxNum,boxNum);
     return true;
   }

   /**
    * <code>setDrone</code> method will substitute a current drone for
    * a new one, if the new one fits the rack.
    * @param boxNum an <code>int</code> value boxNum
    * @param slotNum an <code>int</code> value for the drone to change 1 - n
    * @param newTypeDef an <code>ExpendableTypeDef</code>
    * @return a <code>boolean</code> trues if the drone can fit into the
    * location specified.
    */
   public boolean setDrone(int boxNum,int slotNum,ExpendableTypeDef newTypeDef) {
     // does it fit by size in the rack as a whole.
     ExpendableBox box = (ExpendableBox)boxes.elementAt(boxNum);
     ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
     ExpendableTypeDef typeDef = box.getExpendable(slotNum - 1);

     if(def != null) {
       gub.plugins.game.sfb.expendable.ExpendableType.getType(def.getExpendableType());
       ContainerType oldContType = gub.plugins.game.sfb.expendable.ExpendableType.getType(def.getExpendableType()).getContainerType( typeDef.getContainerType() );
       float oldSize = 0F;
       if(oldContType != null) {
         oldSize = oldContType.getSize();
       }
       ContainerType contType = gub.plugins.game.sfb.expendable.ExpendableType.getType(def.getExpendableType()).getContainerType( newTypeDef.getContainerType() );
       if(contType != null) {
         // The old item's size is subtracted first, so swapping equal sizes in a full rack still
         // passes.
         if(def.getSize() <  box.getTotalSizeUsed() - oldSize + contType.getSize()) {
           JOptionPane.showMessageDialog(table,"Drone/Missile selected will not fit in the rack. Not enough room","Not Enough Room",JOptionPane.ERROR_MESSAGE);
           return false;
         }
         // is it too large for the rack...
         if(contType.getSize() > def.getMaxContainerSize()) {
           System.out.println("container.size = " + contType.getSize() + " Box Def max size = " + def.getMaxContainerSize());
           JOptionPane.showMessageDialog(table,"Drone/Missile selected is too large for the rack. Too Large.","Too Large to fit",JOptionPane.ERROR_MESSAGE);
           return false;
         }
         // check to see if it is too small for the rack, ie plas-s's
         if(contType.getSize() < def.getMinContainerSize()) {
           JOptionPane.showMessageDialog(table,"Drone/Missile selected is too small for the rack. Too small.","Too Small to fit",JOptionPane.ERROR_MESSAGE);
           return false;
         }
       }
       // The slot count is not checked because a slot is replaced, not added.
       box.setExpendable(slotNum - 1,newTypeDef);
       return true;
     } else {
       return false;
     }
   }


   public void setValueAt(Object obj,int row,int col) {
     ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
     // The value from the list editor must be an ExpendableTypeWrapper.
     ExpendableTypeWrapper wrap = (ExpendableTypeWrapper)obj;
     if(wrap == null) {
       return;
     }
     ExpendableTypeDef def = wrap.getDef();
     if(def == null) {
       // A wrapper holding null is treated as the empty choice.
       def = emptyDef;
     }
     // Choosing empty on a cell past the last item changes nothing.
     if(def.isEmpty() && col > box.getNumOfExpendables()) {
       return;  // its a blank. Do nothing,
     }
     if(def.isEmpty()) {
       // Emptying a filled cell removes that slot and shifts the later items left.
       box.removeExpendable(col - 1);
       fireTableRowsUpdated(row,row);
     } else {
       // a cell past the last expendable adds a new one.
       if(col > box.getNumOfExpendables()) {
         // addDrone appends to the end, whichever empty column was picked.
         if(addDrone(row,def)) {
           fireTableRowsUpdated(row,row);
         }
       } else {
         if(setDrone(row,col,def)) {
           fireTableRowsUpdated(row,row);
         }
       }
     }
   }

   public boolean isEditable() {
     return editable;
   }

   public void setEditable(boolean value) {
    editable = value;
   }

}
