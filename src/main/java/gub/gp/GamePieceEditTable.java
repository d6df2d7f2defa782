/*
 * A JTable for entering values for a list of attribute editors, backed by a
 * GamePieceEditTableModel that holds the values apart from any piece. Each row's value cell uses
 * the matching editor's TableCellEditor, gathered in order into one RowBasedTableCellEditor. Arrow
 * and page keys start editing the newly selected cell.
 */
package gub.gp;

import gub.GameController;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.RowBasedTableCellEditor;

public class GamePieceEditTable extends JTable
{
  public GamePieceEditTable(GameController gc, List attribEditors)
  {
    super(new GamePieceEditTableModel(gc.getGamePlugin().getColumnsList(), attribEditors));
    initEditors(attribEditors);
  }
  
  protected void initEditors(List attribEditors)
  {
    RowBasedTableCellEditor editor = new RowBasedTableCellEditor();
    TableColumn col = getColumnModel().getColumn(1);
    // Editors are added in list order, so editor i serves row i, which is also the order the model
    // builds its rows in.
    for (int i = 0; i < attribEditors.size(); i++)
    {
      GamePieceAttributeEditor gpEditor = (GamePieceAttributeEditor)attribEditors.get(i);
      editor.addEditor(gpEditor.getCellEditor());
    }
    col.setCellEditor(editor);
    this.addKeyListener(new FieldSelect());
  }
  
  public Object getAttributeValue(String attribute)
  {
    return ((GamePieceEditTableModel)this.getModel()).getAttributeValue(attribute);
  }
  
  public void setAttributeValue(String attribute, Object val)
  {
    ((GamePieceEditTableModel)this.getModel()).setAttributeValue(attribute, val);
  } 

  /** starts editing the selected cell when moving between rows with the keyboard. */
  class FieldSelect extends KeyAdapter
  {
    public void keyReleased(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_UP ||
          e.getKeyCode() == KeyEvent.VK_DOWN ||
          e.getKeyCode() == KeyEvent.VK_PAGE_UP ||
          e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
      {
        editCellAt(getSelectedRow(), getSelectedColumn());
        // The cast needs the active editor's component to be a JTextField. It is null when
        // editCellAt did not start editing.
        JTextField jt = (JTextField)getEditorComponent();
        if (jt != null)
          jt.selectAll();
      }
    } 
  }
   
}
