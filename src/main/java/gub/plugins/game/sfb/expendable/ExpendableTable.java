package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;

/**
 * Table of expendable boxes, one row per box; column 0 holds the designator and columns 1..n hold
 * the slots.
 */
public class ExpendableTable extends JTable {
  TPUCellRenderrer cellRenderer;

  public ExpendableTable(SFBPlugin plugin,Vector expendableBoxes) {
    super(new ExpendableTableModel(plugin,expendableBoxes));
    ((ExpendableTableModel)getModel()).setTable(this);
    // Runs after the model is set, so the column model already has one column per slot plus the
    // designator.
    initEditors(expendableBoxes);
  }

  /**
   * This constructor installs no slot editors and does not hand the table to the model, so error
   * dialogs from the model get a null parent.
   */
  public ExpendableTable(ExpendableTableModel model) {
    super(model);
  }

  protected void initEditors(Vector boxes) {
    TableColumnModel colModel = getTableHeader().getColumnModel();

    // One shared list editor for every column except the designator column.
    DynamicListCellEditor cellEditor = new DynamicListCellEditor(new GetAmmo());

    // Starts at 1 because column 0 is the designator, which the model never lets anyone edit.
    for(int j=1;j<colModel.getColumnCount();j++) {
      TableColumn col = colModel.getColumn(j);
      col.setCellEditor(cellEditor);
    }
  }

  /**
   * Callback which allows the data object to decide what to display
   * in the drop down list for a given row and col.
   */
  class GetAmmo implements DynamicListCellEditor.ListChooser {
    /**
     * <code>getList</code> method builds the selection list for the row.
     * @param row an <code>int</code> value
     * @param col an <code>int</code> value (not used)
     * @return an <code>Object[]</code> value including an empty item
     */
    public Object[] getList(int row,int col) {
      // The list is rebuilt on every call, so it always reflects the current box type and the
      // drone libraries.
      return ((ExpendableTableModel)getModel()).getExpendableList(row);
    }
  }


  public void setEditable(boolean b) {
    ((ExpendableTableModel)getModel()).setEditable(b);
  }

  public boolean isEditable() {
    return ((ExpendableTableModel)getModel()).isEditable();
  }


	/**
	 * Returns a single shared renderer wrapped around the default one.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
     // The first call's default renderer is wrapped and reused for every cell and column, whatever
     // the column class.
     if(cellRenderer == null) {
       cellRenderer = new TPUCellRenderrer(super.getCellRenderer(row,column));
     }
		return cellRenderer;
	}




   /**
     * Renderer that will be wrapped around the existing renderer.
     * Cells the model reports as inverse are drawn with swapped
     * foreground and background colours.
     */
    public class TPUCellRenderrer extends JLabel
        implements TableCellRenderer {

        /**
         * Draws every cell that is not inverse.
         */
        TableCellRenderer wrappedRenderer;

        public TPUCellRenderrer(TableCellRenderer wrappedRenderer) {
          this.wrappedRenderer = wrappedRenderer;
          // Without opaque the swapped background colour would not be painted.
          setOpaque(true);
        }
        /**
         * <code>getTableCellRendererComponent</code> method hands off
         * normal cells to the wrapped renderer and draws inverse cells itself.
         *
         * @param table a <code>JTable</code> value holding this cell renderer
         * @param value an <code>Object</code> value of the object being rendered
         * @param isSelected a <code>boolean</code> value true if in the selected list
         * @param hasFocus a <code>boolean</code> value true of it has the focus
         * @param row an <code>int</code> value representing the row
         * @param column an <code>int</code> value representing the col
         * @return a <code>Component</code> value
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            // Uses the enclosing table's model, not the table passed in.
            ExpendableTableModel expModel = (ExpendableTableModel)getModel();
            // The wrapped renderer is always called first, even for inverse cells, so its own
            // state is set up before it may be discarded.
            Component comp = wrappedRenderer.getTableCellRendererComponent( table,
                                                                            value,isSelected,hasFocus,row,column);
            if(expModel.isInverse(row,column)) {
              // Inverse cells are drawn by this label instead of the wrapped component.
              comp = (JLabel)this;
              // Assumes value is non-null; the model returns an empty wrapper rather than null for
              // unused slots.
              setText(value.toString());
              comp.setFont(table.getFont());
              // Colours are swapped only without focus; a focused inverse cell uses the table's
              // normal colours.
              if(!hasFocus) {
                comp.setForeground(table.getBackground());
                comp.setBackground(table.getForeground());
              }  else {
                comp.setForeground(table.getForeground());
                comp.setBackground(table.getBackground());
              }
            }
            return comp;
        }
    }
}
