/*
 * Pairs an attribute name with the Swing TableCellEditor used to edit its value. The factories
 * build the editor either from a plain text field or from a plugin column description.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class GamePieceAttributeEditor
{
  public static GamePieceAttributeEditor createTextEditor(String attributeName)
  {
    return new GamePieceAttributeEditor(attributeName, new DefaultCellEditor(new JTextField()));
  }
  
  public static GamePieceAttributeEditor createEditor(GamePlugin.ColumnDescription col)
  {
    return new GamePieceAttributeEditor(col.getAttributeName(), col.getTableCellEditor());
  }
  
  /**
   * GamePieceEditTableModel uses this name to label the row and to store and fetch the row's
   * value.
   */
  private String attribute;
  private TableCellEditor cellEditor;
  
  public GamePieceAttributeEditor(String attributeName, TableCellEditor tce)
  {
    attribute = attributeName;
    cellEditor = tce;
  }
  
  public String getAttribute()
  {
    return attribute;
  }
  
  public void setAttribute(String attributeName)
  {
    attribute = attributeName;
  }
   
  public TableCellEditor getCellEditor()
  {
    return cellEditor; 
  }
  
  public void setCellEditor(TableCellEditor tce)
  {
    cellEditor = tce;
  }
}
