/*
 * Table model behind the mass-add dialog, with one MassiveAddEntry per row. The column layout is
 * fixed at construction: the unit count, the location, then the stack type and name columns if a
 * stack type name is given, then one column per breakdown part, then one per editable field.
 * getValueAt and setValueAt map a column index onto the matching entry member. addRow and
 * deleteRow change the row list and fire table events, so the JTable updates.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.map.Map;

public class MassiveAddTableModel extends AbstractTableModel {
  Vector entries = new Vector();
  String[] breakDownCols;
  String[] editableFields;
  String stackName;
  int startBreakdownColumn;
  /**
   * -1 marks a column that does not exist. Such a value never equals a real column index, so the
   * checks in getValueAt and setValueAt skip it.
   */
  int stackNameColumn = -1;
  int stackTypeColumn = -1;
  GamePlugin.ColumnDescriptionList colHeadings;
  GamePlugin.GamePieceDefinition emptyPieceDef;

  public static final int NUM_UNITS_COLUMN = 0;
  public static final int LOCATION_COLUMN = 1;

  /**
   * Builds a model without stack columns, with the breakdown starting at column 2.
   */
  public MassiveAddTableModel(String[] breakDownCols, String[] editableFields, GamePlugin.ColumnDescriptionList cols) {
    this(null, null, breakDownCols, editableFields, cols);
  }

  public MassiveAddTableModel(String stackName, GamePlugin.GamePieceDefinition emptyPieceDef, String[] breakDownCols, String[] editableFields, GamePlugin.ColumnDescriptionList cols) {
    this.stackName = stackName;
    this.emptyPieceDef = emptyPieceDef;
    this.breakDownCols = breakDownCols;
    this.editableFields = editableFields;
    colHeadings = cols;
    // the stack type and name columns only exist when a stack type name is given
    stackTypeColumn = (stackName != null) ? 2 : -1;
    stackNameColumn = (stackName != null) ? 3 : -1;
    // With a stack type name, the layout is 0 count, 1 location, 2 type, 3 name and the breakdown
    // from 4. Without one, the breakdown starts at 2.
    startBreakdownColumn = 1 + ((stackName != null) ? 3 : 1);
  }

  public int getStartBreakDownColumn() {
    return startBreakdownColumn;
  }

  public int getStackNameColumn() {
    return stackNameColumn;
  }

  public int getStackTypeColumn() {
    return stackTypeColumn;
  }

  public int getColumnCount() {
    // For example, with stack columns, 3 breakdown parts and 2 fields, the count is 3 + 2 + 4 = 9.
    return breakDownCols.length + editableFields.length + startBreakdownColumn;
  }

  /**
   * The stack columns are tested before the breakdown range, because that range also covers
   * columns 2 and 3. The field headings come from colHeadings, looked up by field name.
   */
  public String getColumnName(int col) {
    if (col == NUM_UNITS_COLUMN) return "Num Of Units";
    else if (col == LOCATION_COLUMN) return "Location";
    else if (col == stackNameColumn) return stackName + " Name";
    else if (col == stackTypeColumn) return stackName + " Type";
    else if (col > (LOCATION_COLUMN) && col < (breakDownCols.length + startBreakdownColumn)) return breakDownCols[col - startBreakdownColumn];
    else return colHeadings.getColumnHeading(editableFields[col - (breakDownCols.length + startBreakdownColumn)]);
  }

  public int getRowCount() {
    return entries.size();
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }

  public Object getValueAt(int row, int col) {
    MassiveAddEntry entry = (MassiveAddEntry) entries.elementAt(row);
    if (col == NUM_UNITS_COLUMN) {
      // A zero count is shown as blank, so a new row does not display 0.
      if (entry.getNumOfUnits() == 0) {
        return "";
      } else {
        return "" + entry.getNumOfUnits();
      }
    } else if (col == stackNameColumn) {
      return entry.getStackName();
    } else if (col == stackTypeColumn) {
      // A row with no stack type shows the empty definition, which matches the first choice in the
      // type editor.
      if (entry.getStackDefinition() == null) return emptyPieceDef;
      return entry.getStackDefinition();
    } else if (col == LOCATION_COLUMN) {
      return entry.getLocation();
    } else if (col > LOCATION_COLUMN && col < (breakDownCols.length + startBreakdownColumn)) {
      return entry.getBreakDownPart(col - startBreakdownColumn);
    } else {
      return entry.getField(col - (breakDownCols.length + startBreakdownColumn));
    }
  }

  public void setValueAt(Object value, int row, int col) {
    MassiveAddEntry entry = (MassiveAddEntry) entries.elementAt(row);
    String text = null;
    // Only the stack type column receives a definition object; every other column receives String
    // text.
    if (col != stackTypeColumn) {
      text = (String) value;
    }
    if (col == NUM_UNITS_COLUMN) {
      try {
        // Blank text sets the count to 0. Text that does not parse is ignored by the empty catch,
        // so the old count stays, and the update event below still fires.
        if ((text == null) || "".equals(text)) entry.setNumOfUnits(0);
        else {
          entry.setNumOfUnits(Integer.valueOf(text).intValue());
        }
        fireTableCellUpdated(row, col);
        return;
      } catch (Throwable t) {}
    } else if (col == LOCATION_COLUMN) {
      entry.setLocation(text);
    } else if (col == stackNameColumn) {
      entry.setStackName(text);
    } else if (col == stackTypeColumn) {
      GamePlugin.GamePieceDefinition def = (GamePlugin.GamePieceDefinition) value;
      // Picking the empty definition stores null, the same state a new row starts in.
      if (def == null || def.isEmpty()) entry.setStackDefinition(null);
      else
        entry.setStackDefinition(def);
    } else if (col > (LOCATION_COLUMN) && col < (breakDownCols.length + startBreakdownColumn)) {
      entry.setBreakDownPart(col - startBreakdownColumn, text);
    } else {
      entry.setField(col - (breakDownCols.length + startBreakdownColumn), text);
    }
    fireTableCellUpdated(row, col);
  }

  public void deleteRow(int row) {
    entries.removeElementAt(row);
    fireTableRowsDeleted(row, row);
  }

  public void addRow() {
    // A new entry gets as many breakdown and field slots as there are columns, so the column
    // offsets always fall inside its arrays.
    entries.addElement(new MassiveAddEntry(breakDownCols.length, editableFields.length));
    fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
  }

  /**
   * Returns the rows in table order as a new array, which the dialog processes in that order.
   */
  public MassiveAddEntry[] getEntries(Map map) throws IllegalLocationException {
    MassiveAddEntry[] array = new MassiveAddEntry[entries.size()];
    entries.copyInto(array);
    return array;
  }
}
