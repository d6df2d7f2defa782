/*
 * Holds one row per attribute editor: a label, taken from the plugin's column heading or else the
 * attribute name, and a value that starts as null. Values live only in this model; callers read
 * and write them by attribute name, and the table writes them by row.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class GamePieceEditTableModel extends AbstractTableModel
{
  GamePlugin.ColumnDescriptionList columnList;
  List attributeLabels;
  List attributeNames;
  List values;
  
  public GamePieceEditTableModel(GamePlugin.ColumnDescriptionList columnList, List attribEditors)
  {
    super();
    this.columnList = columnList;
    setAttributeEditors(attribEditors);
  }
  
  public void setAttributeEditors(List attribEditors)
  {
    // A null list leaves zero rows, and lookups by name then return null or do nothing.
    if (attribEditors == null)
    {
      attributeLabels = null;
      attributeNames = null;
      values = null;
    }
    else
    {
      attributeLabels = new ArrayList();
      attributeNames = new ArrayList();
      values = new ArrayList();
      for (int i=0; i < attribEditors.size(); i++)
      {
        GamePieceAttributeEditor editor = (GamePieceAttributeEditor)attribEditors.get(i);
        GamePlugin.ColumnDescription desc =
          columnList.findColumn(editor.getAttribute());
        if (desc != null)
          attributeLabels.add(desc.getHeading());
        else
          attributeLabels.add(editor.getAttribute());
        attributeNames.add(editor.getAttribute());
        // The labels, names and values lists stay parallel by row index.
        values.add(null);
      }
      
    }
    // Signals a structure change so the table rebuilds its rows and columns after the lists are
    // replaced.
    fireTableStructureChanged();
  }
  
  public String getColumnName(int column)
  { 
    if (column == 0)
      return "Attribute";
    return "Value";
  }
  
  public int getRowCount()
  { 
    if (attributeNames == null)
      return 0;
    return attributeNames.size();
  }
  
  public int getColumnCount()
  {
    return 2;
  }
  
  public Object getAttributeValue(String attribute)
  {
    if (attributeNames == null)
      return null;
    // If an attribute name appears twice, only the first row is found.
    int index = attributeNames.indexOf(attribute);
    if (index < 0)
      return null;
    return values.get(index);
  }
  
  public void setAttributeValue(String attribute, Object val)
  {
    if (attributeNames == null)
      return;
    int index = attributeNames.indexOf(attribute);
    if (index < 0)
      return;
    values.set(index, val);
    // Notifies the table so the value cell in that row repaints.
    fireTableCellUpdated(index, 1);
  }
  
  public Object getValueAt(int row, int column)
  { 
    if (column == 0)
      return (String)attributeLabels.get(row);
    return values.get(row);
  }
  
  public void setValueAt(Object value, int row, int column)
  {
    // Ignores the column and fires no event; only value cells are editable, so the column is
    // always 1.
    values.set(row, value);
  }
  
  public boolean isCellEditable(int row, int column)
  { 
    if (column == 0)
      return false;
    return true;
  }

}
