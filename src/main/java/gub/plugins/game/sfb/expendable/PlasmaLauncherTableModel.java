/*
 * Swing table model with one row per PlasmaLauncher in the given Vector. Column 0 shows the
 * designator, editable column 1 shows the loaded expendable, and each later column is a checkbox
 * for one PPT. The column count is the largest total among the tubes plus two, computed once in
 * the constructor. Checkbox edits change the tube's remaining count directly.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlasmaLauncherTableModel extends AbstractTableModel 
{
  /**
   * Shown for unloaded tubes; setValueAt turns an empty def back into null.
   */
  public final static ExpendableTypeDef empty = new ExpendableTypeDef();

  Vector tubes;
  int maxCols;
  
  public PlasmaLauncherTableModel(Vector tubes) {
    this.tubes = tubes;
    calcMaxCol();
  }

  /**
   * For tubes with totals 2 and 3, maxCols is 3, giving five columns.
   */
  protected void calcMaxCol() {
    maxCols = 0;
    for (int i = 0; i < tubes.size(); i++) {
      PlasmaLauncher usage = (PlasmaLauncher) tubes.elementAt(i);
      maxCols = Math.max(maxCols, usage.getTotalPpts());
      usage = null;
    }
  }

  /**
   * Cached lazily by getColumnClass on first use.
   */
  static Class booleanClass;
  static Class objectClass;
  
  public Class getColumnClass(int column) {
    if (column > 1)
      return booleanClass == null? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
    else
      return objectClass == null? (objectClass = classForName("java.lang.Object")) : objectClass;
  }

  public String getColumnName(int column) {
    if (column == 0)
      return "Launcher";
    else if (column == 1)
      return "Loaded With";
    else
      return "PPT Used";
  }
  
  public int getColumnCount() {
    if (tubes == null)
      return 0;
    else
      return maxCols + 2;
  }

  public int getRowCount() {
    if (tubes == null)
      return 0;
    else
      return tubes.size();
  }

  public Object getValueAt(int row, int col) {
    PlasmaLauncher usage = (PlasmaLauncher) tubes.elementAt(row);
    if (col == 0)
      return usage.getDesignator();
    else if (col == 1) {
      if (usage.getLoadedWith() == null)
        return empty;
      else
        return usage.getLoadedWith();
    } else {
      // Used counts fill the leftmost checkboxes: total 3 with 1 left gives used 2, so columns 2
      // and 3 are true and column 4 is false. Shorter tubes show false in their extra columns.
      int used = usage.getTotalPpts() - usage.getNumPptsLeft();
      if (col >= used + 2)
        return new Boolean(false);
      else
        return new Boolean(true);
    }
  }

  public boolean isCellEditable(int row, int col) {
    if (col == 1)
      return true;
    else
      return false;
  }

  public void setValueAt(Object obj, int row, int col) {
    PlasmaLauncher usage = (PlasmaLauncher) tubes.elementAt(row);
    if (col == 1) {
      ExpendableTypeDef def = (ExpendableTypeDef)obj;

      if (def == null || def.isEmpty()) {
        usage.setLoadedWith(null);
      } else {
        usage.setLoadedWith((ExpendableTypeDef)obj);
      }
    } else if (col > 1) {
      Boolean bool = (Boolean)obj;
      // Checking any box uses one count and unchecking returns one, whichever column was clicked.
      if (bool.booleanValue())
        usage.setNumPptsLeft(usage.getNumPptsLeft() - 1);
      else
        usage.setNumPptsLeft(usage.getNumPptsLeft() + 1);
    }

    fireTableCellUpdated(row, col);
  }

    /**
     * Rethrows a missing class as NoClassDefFoundError with the original exception kept as its
     * cause.
     */
    static Class classForName(String className) {
        
        try {
            return Class.forName(className); 
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);         
        }       
    }
}
