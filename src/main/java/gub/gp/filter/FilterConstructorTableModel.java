/*
 * Holds the filter constructor's rows as FilterConstructorRow objects and maps each cell to one of
 * the four row fields. It fires table events on changes, so the table can append a blank row. Both
 * constructors guarantee at least one row.
 */
package gub.gp.filter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
Table model holding the rows of the filter constructor
*/
public class FilterConstructorTableModel extends AbstractTableModel
{
  private java.util.ArrayList rows; // rows as a ArrayList of FilterConstructorRow
  private String[] columnNames = {"Op", "Attribute/Filter", "Comp", "Value" };
  public FilterConstructorTableModel() {
      rows = new ArrayList();
      rows.add(new FilterConstructorRow());
  }
  public FilterConstructorTableModel(java.util.ArrayList rows) {
      // The given list is kept, not copied, and gets a blank row added if it is empty.
      this.rows = rows;
      if(rows.size() < 1)
            rows.add(new FilterConstructorRow());
  }
  public void setRows(java.util.ArrayList rows) {
      this.rows = rows;
      fireTableDataChanged();
      }
  public void addRow(FilterConstructorRow row){
        rows.add(row);
        // The insert event reaches FilterConstructorTable.tableChanged, which checks the new last
        // row.
        fireTableRowsInserted(rows.size()-1, rows.size()-1);
  }
  public FilterConstructorRow getRow(int row) {  return (FilterConstructorRow)rows.get(row);   }
  public String getColumnName(int column) { return columnNames[column];   }
  public int getRowCount() { return rows.size();   }
  public int getColumnCount() { return columnNames.length; }

  /**
   * Row 0 has nothing before it to combine with, so its logical operation cell is locked, and
   * getValueAt shows it blank.
   */
  public boolean isCellEditable(int row, int col)
  {  if(row==0&&col==0) return false;
     FilterConstructorRow fcRow = (FilterConstructorRow)rows.get(row);
     return fcRow.isColEditable(col);
  }

  public void setValueAt(Object value, int row, int col){
               FilterConstructorRow fcRow = (FilterConstructorRow)rows.get(row);
               fcRow.setTableRepresentation(value,col);
          fireTableCellUpdated(row, col);
  }
  public Object getValueAt(int row, int column) {
     if(row==0 && column==0) return "";
     FilterConstructorRow fcRow = (FilterConstructorRow)rows.get(row);
     return fcRow.getTableRepresentation(column);
  }
}
