package gub.gp;

import gub.GameController;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.ColumnWidthSaverTable;

/**
 * This is a table that holds multiple game pieces.  Each game piece is shown in a single row,
 * with the corresponding attributes in a specific column for the row.
 */
public class MultiGamePieceEditableTable extends ColumnWidthSaverTable {
	public MultiGamePieceEditableTable(GameController gc, Vector pieces, String[] attribs, int[] columnWidths) {
		// This model is not editable, yet per-column editors are installed. The constructor that
		// takes an editable flag installs none.
		super(new MultiGamePieceAttributeTableModel(gc, pieces, attribs), columnWidths);
		initEditors(gc.getGamePlugin().getColumnsList(), attribs);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Mouse events are enabled so that processMouseEvent receives them even when no mouse
		// listener is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
	public MultiGamePieceEditableTable(GameController gc, Vector pieces, String[] attribs, boolean editable, int[] columnWidths) {
		super(new MultiGamePieceAttributeTableModel(gc, pieces, attribs, editable), columnWidths);
		// No cell editors are installed here, so columns use the table's default editors.
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
	protected void initEditors(GamePlugin.ColumnDescriptionList colList, String[] attribs) {
		// At construction the view column order equals attribs order, so column i belongs to
		// attribs[i].
		TableColumnModel colModel=getTableHeader().getColumnModel();
		for(int i=0; i<attribs.length;++i) {
			GamePlugin.ColumnDescription col=colList.findColumn(attribs[i]);
			// Every attribute must have a column description, because the result is used without a
			// null check.
			TableCellEditor editor=col.getTableCellEditor();
			if(editor!=null) {
				TableColumn tableCol=colModel.getColumn(i);
				tableCol.setCellEditor(editor);
			}
		}
	}
	protected void processMouseEvent(MouseEvent me) {
		// The popup check runs on every mouse event, since platforms trigger popups on press or on
		// release.
		if(me.isPopupTrigger()) {
			Point pt=new Point();
			pt.x=me.getX();
			pt.y=me.getY();
			int row=rowAtPoint(pt);
			// a click below the last row has no game piece
			if(row>=0) {
				GamePieceAttributes gpa=((MultiGamePieceAttributeTableModel)getModel()).getGamePieceAttribute(row);
				if((gpa!=null)&&(gpa.getGamePiece()!=null)) {
					gpa.getGamePiece().popupMenu(this, me.getX(), me.getY());
				}
			}
		}
		// The event is always passed on, so selection and editing still work after a piece menu is
		// shown.
		super.processMouseEvent(me);
	}
	public void setSortedBy(String attrib) {
		((MultiGamePieceAttributeTableModel)getModel()).setSortedBy(attrib);
	}
	public void removePiece(String id) {
		// A running edit is committed before the model changes, so the edited value cannot land in
		// a row that moved or was removed.
		if(isEditing()) getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel)getModel()).removePiece(id);
	}
	/**
	 * Delete the game piece at the specified row.
	 */
	public void removeGamePiece(int row) {
		if(isEditing()) getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel)getModel()).removeGamePiece(row);
	}
	/**
	 * Get the game pieces associated with this table.
	 */
	public GamePieceAttributes[] getGamePieces() {
		return ((MultiGamePieceAttributeTableModel)getModel()).getGamePieces();
	}
	public void updatePiece(GamePieceAttributes gp) {
		if(isEditing()) getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel)getModel()).updatePiece(gp);
	}
	/**
	 * Find the game piece using the specified ID.  If no game piece could be found, returns
	 * -1.  It also returns -1 if a null pointer is used.
	 */
	public int findPiece(String id) {
		return ((MultiGamePieceAttributeTableModel)getModel()).findPiece(id);
	}
	public void setPieceList(Vector gpa) {
		if(isEditing()) getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel)getModel()).setPieceList(gpa);
	}
	/**
	 * Given a piece ID, unselect it on the screen if the id can be found
	 * in the table.
	 */
	public void unselectPiece(String id) {
		((MultiGamePieceAttributeTableModel)getModel()).unselectPiece(id, this);
	}
	/**
	 * Given a piece ID, select it on the screen if the id can be found
	 * in the table.
	 */
	public void selectPiece(String id) {
		((MultiGamePieceAttributeTableModel)getModel()).selectPiece(id, this);
	}
	/**
	 * Given a list of GamePieceAttribute IDs, select those pieces in this table.
	 *
	 */
	public void selectPieces(Vector ids) {
		((MultiGamePieceAttributeTableModel)getModel()).selectPieces(ids, this);
	}
	/**
	 * Set the pieces to be shown in the table.
	 */
	public void setPieceList(Vector gpa, boolean keepSelection) {
		if(isEditing()) getCellEditor().stopCellEditing();
		if(keepSelection)
			((MultiGamePieceAttributeTableModel)getModel()).setPieceList(gpa,this);
		else
			((MultiGamePieceAttributeTableModel)getModel()).setPieceList(gpa);
	}
	/**
	 * Change the attributes that correspond to the displayed columns.
	 */
	public void setAttributes(String[] attribs) {
		if(isEditing()) getCellEditor().stopCellEditing();
		((MultiGamePieceAttributeTableModel)getModel()).setAttributes(attribs);
	}
	/**
	 * Set the filter that determines which pieces are shown.
	 */
	public void setFilter(Filter filter) {
		((MultiGamePieceAttributeTableModel)getModel()).setFilter(filter);
	}
}
