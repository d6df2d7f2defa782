/*
 * A Swing table model that shows one GamePieceAttributes object as a single row, with one column
 * per attribute key in attribs. Column headings are looked up from the game plugin's column list
 * once, at construction. Cells show the formatted attribute value, and edits, allowed only while
 * isEditable is set, write the raw cell value back to the attribute.
 */
package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import javax.swing.table.AbstractTableModel;

public class SingleRowGamePieceAttributesTableModel extends AbstractTableModel {

  GamePieceAttributes       gpa;
  String[]                  attribs;
  String[]                  attribNames;
  boolean                   isEditable;
  GameController            gc;

  public SingleRowGamePieceAttributesTableModel(GameController gc, GamePieceAttributes gpa, String[] attribs, boolean editable) {
    this.gpa = gpa;
    this.attribs = attribs;
    this.isEditable = editable;
    this.gc = gc;
    attribNames = getAttributeNames(attribs);
  }

  public SingleRowGamePieceAttributesTableModel(GameController gc, GamePieceAttributes gpa, String[] attribs) {
    this(gc, gpa, attribs, false);
  }

  /**
   * Maps each attribute key to its heading by position, so headings stay aligned with the columns
   * of attribs.
   */
  protected String[] getAttributeNames(String[] attribs) {
    GamePlugin.ColumnDescriptionList colList = gc.getGamePlugin().getColumnsList();
    String[] names = new String[attribs.length];

    for(int i = 0; i < attribs.length; i++) {
      names[i] = colList.getColumnHeading(attribs[i]);
    }

    return names;
  }

  /**
   * Replacing the object refreshes every cell, while the columns and headings stay as they were
   * built from attribs.
   */
  public void setAttributeObject(GamePieceAttributes obj) {
    gpa = obj;
    fireTableDataChanged();
  }

  public void setEditable(boolean b) {
    isEditable = b;
  }

  public boolean isEditable() {
    return isEditable;
  }

  public String getColumnName(int column) {
    return attribNames[column];
  }

  public int getColumnCount() {
    if(attribs == null)
      return 0;

    return attribs.length;
  }

  public int getRowCount() {
    if(attribs == null)
      return 0;

    return 1;
  }

  /**
   * The row argument is ignored because there is only one row; col indexes attribs directly.
   */
  public Object getValueAt(int row, int col) {
    return gpa.getFormattedAttribute(attribs[col]);
  }

  public boolean isCellEditable(int row, int col) {
    return isEditable;
  }

  public void setValueAt(Object obj, int row, int col) {
    gpa.setAttribute(attribs[col], obj);
  }
}
