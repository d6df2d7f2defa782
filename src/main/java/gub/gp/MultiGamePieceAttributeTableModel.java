package gub.gp;

import gub.GameController;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

/**
 * This is the table model that displays game piece attributes when multiple game pieces are displayed.
 */
public class MultiGamePieceAttributeTableModel extends AbstractTableModel {
	ArrayList gpa;
	SortByAttribute sortedBy;
	String[] attribs;
	String[] attribNames;
	boolean isEditable;
	GameController gc;
	GamePlugin.ColumnDescriptionList colList;
	Filter filter;			// if non-null, we need to check if the piece should be shown or not.
	/**
	 * Rows are GamePieceAttributes in list order, so a row index is an index into gpa. attribs
	 * must be non-null, because its names are looked up here.
	 */
	public MultiGamePieceAttributeTableModel(GameController gc, GamePieceAttributes[] gpa, String[] attribs, boolean editable) {
		this.gpa=convertToArrayList(gpa);
		this.attribs=attribs;
		this.isEditable=editable;
		this.gc=gc;
		// colList has to be set before getAttributeNames, which reads it for every heading.
		colList=gc.getGamePlugin().getColumnsList();
		attribNames=getAttributeNames(attribs);
	}
	public MultiGamePieceAttributeTableModel(GameController gc, GamePieceAttributes[] gpa, String[] attribs) {
		this(gc, gpa, attribs, false);
	}
	public MultiGamePieceAttributeTableModel(GameController gc, List gpa, String[] attribs, boolean editable) {
		this.gpa=new ArrayList();
		// A null list gives an empty table rather than a null row list.
		if(gpa!=null) this.gpa.addAll(gpa);
		this.attribs=attribs;
		this.isEditable=editable;
		this.gc=gc;
		colList=gc.getGamePlugin().getColumnsList();
		attribNames=getAttributeNames(attribs);
	}
	public MultiGamePieceAttributeTableModel(GameController gc, List gpa, String[] attribs) {
		this(gc, gpa, attribs, false);
	}
	public MultiGamePieceAttributeTableModel(GameController gc, String[] attribs) {
		// The cast picks the List constructor. A bare null would match both the array and the List
		// overloads.
		this(gc,(Vector)null, attribs, false);
	}
	protected ArrayList convertToArrayList(GamePieceAttributes[] gpa) {
		ArrayList vec=new ArrayList();
		for(int i=0; i<gpa.length; ++i) {
			vec.add(gpa[i]);
		}
		return vec;
	}
	/**
	 * Given the array of attributes identfiers, get corresponding names.
	 *
	 */
	protected String[] getAttributeNames(String[] attribs) {
		String[] names=new String[attribs.length];
		for(int i=0; i<attribs.length; ++i) {
			// names[i] is the heading for attribs[i], so column i reads its heading and its value
			// by the same index.
			names[i]=colList.getColumnHeading(attribs[i]);
		}
		return names;
	}
	protected GamePieceAttributes[] convertToArray(ArrayList vec) {
		GamePieceAttributes[] gpa=new GamePieceAttributes[vec.size()];
		for(int i=0; i<gpa.length; ++i) {
			gpa[i]=(GamePieceAttributes)vec.get(i);
		}
		return gpa;
	}
	/**
	 * Delete the game piece in the specified row.
	 */
	public void removeGamePiece(int row) {
		if(gpa==null) return;
		gpa.remove(row);
		fireTableRowsDeleted(row,row);
	}
	/**
	 * Get the GamePieceAttributes in the specified row.
	 */
	public GamePieceAttributes getGamePieceAttribute(int row) {
		return (GamePieceAttributes)gpa.get(row);
	}
	/**
	 * Set the game piece column to sort the game pieces by.  The attribute identifier must be
	 * the same as the column name that the pieces are being sorted by.
	 *
	 */
	public void setSortedBy(String attrib) {
		// A null attribute stops later sorting but leaves the rows in their current order. An
		// existing comparator is reused with the new attribute.
		if(attrib==null)
			sortedBy=null;
		else if(sortedBy==null)
			sortedBy=new SortByAttribute(attrib);
		else
			sortedBy.setAttribute(attrib);
		sortPieces();
		fireTableDataChanged();
	}
	/**
	 * Sort the pieces.
	 */
	protected void sortPieces() {
		if(sortedBy==null) return;
		// The list is sorted in place, so every row index can change; callers fire a full data
		// change afterwards.
		SortUtil.bubbleSort(gpa, sortedBy);
	}
	/**
	 * Set the filter for whether game pieces should be shown or not.
	 */
	public void setFilter(Filter filter) {
		this.filter=filter;
		// Rows that fail the filter are removed from the list, not hidden. A looser filter set
		// later cannot bring them back; only a new piece list can.
		filterList();
		fireTableDataChanged();
	}
	/**
	 * Filter the piece list based on the current filter.
	 */
	public void filterList()  {
		if(filter==null) return;
		for(int i=0;i<gpa.size();++i) {
			GamePieceAttributes attribs=(GamePieceAttributes)gpa.get(i);
			try {
				if(!filter.isSelected(attribs.getGamePiece())) {
					gpa.remove(i);
					// we deleted an item, since we only have a single
					// reference to anything, once we remove something, we need
					// to remove the same index again (since we are starting
					// 	from 0 no need to reset at this point).
					--i;
				}
			} catch(Exception e) {
				// A piece whose filter check throws stays in the list.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Change the attributes that correspond to the displayed columns.
	 */
	public void setAttributes(String[] attribs) {
		this.attribs=attribs;
		attribNames=getAttributeNames(attribs);		// make sure to get the appropriate names!
		fireTableStructureChanged();
	}
	/**
	 * Add the game piece to the list.
	 */
	public void addPiece(GamePieceAttributes gp) {
		if(gp==null) return;
		// A piece whose ID is already listed takes the place of the listed object in its row, so
		// one ID never fills two rows.
		int index=this.findPiece(gp.getID());
		if(index>=0) {
			gpa.set(index, gp);
			fireTableRowsUpdated(index,index);
		} else {
			gpa.add(gp);
			// New pieces are appended at the end, even when a sort attribute is set.
			fireTableRowsInserted(gpa.size()-1, gpa.size()-1);
		}
	}
	/**
	 * Update the game piece in the list.
	 */
	public void updatePiece(GamePieceAttributes gp) {
		if(gpa==null) return;
		// The match uses equals on the object, not the ID.
		int index=gpa.indexOf(gp);
		if(index<0) return;
		fireTableRowsUpdated(index,index);
	}
	/**
	 * Remove the game piece from the list based on object.
	 */
	public void removePiece(GamePieceAttributes gp) {
		if(gpa==null) return;
		int index=gpa.indexOf(gp);
		if(index<0) return;
		gpa.remove(index);
		fireTableRowsDeleted(index,index);
	}
	/**
	 * Remove the game piece from the list using the ID.
	 */
	public void removePiece(String id) {
		if(id==null) return;
		int index=findPiece(id);
		if(index<0) return;
		gpa.remove(index);
		fireTableRowsDeleted(index,index);
	}

	/**
	 * Find the game piece using the specified ID.  If no game piece could be found, returns
	 * -1.  It also returns -1 if a null pointer is used.
	 */
	public int findPiece(String id) {
		if(gpa==null) return -1;
		for(int i=0; i<gpa.size(); ++i) {
			GamePieceAttributes attrib=(GamePieceAttributes)gpa.get(i);
			// A null id matches nothing and gives -1. Every listed piece needs a non-null ID.
			if(attrib.getID().equals(id)) return i;
		}
		return -1;
	}
	/**
	 * Set the list of game pieces.
	 */
	public void setPieceList(Vector gpa) {
		this.gpa=new ArrayList();
		// The pieces are copied into a new list, so filtering and sorting never change the
		// caller's Vector. A null Vector is not accepted here.
		this.gpa.addAll(gpa);
		// Filter before sorting, so that only the rows that stay are sorted.
		filterList();
		// if we are sorted by column, we need to sort
		sortPieces();
		fireTableDataChanged();
	}
	/**
	 * Clear all pieces.
	 */
	public void clearPieceList() {
		if(gpa!=null) gpa.clear();
		fireTableDataChanged();
	}
	/**
	 * Given a piece ID, select it on the screen if the id can be found
	 * in the table.
	 */
	public void selectPiece(String id, JTable table) {
		if(id==null) return;
		int index=findPiece(id);
		if(index>=0) table.addRowSelectionInterval(index,index);
	}
	/**
	 * Given a piece ID, unselect it on the screen if the id can be found
	 * in the table.
	 */
	public void unselectPiece(String id, JTable table) {
		if(id==null) return;
		int index=findPiece(id);
		if(index>=0) table.removeRowSelectionInterval(index,index);
	}
	/**
	 * Given a list of GamePieceAttribute IDs, select those pieces in this table.
	 *
	 */
	public void selectPieces(Vector ids, JTable table) {
		if((ids==null)||(table==null)) return;
		if(ids.size()>0) {
			for(int i=0; i<ids.size(); ++i) {
				int index=findPiece((String)ids.elementAt(i));
				if(index>=0) table.addRowSelectionInterval(index,index);
			}
		}
	}
	public void setPieceList(Vector gpa, JTable table) {
		Vector selection=new Vector();
		// The selection is kept as piece IDs, because filtering and sorting the new list changes
		// row indices.
		int[] rows=table.getSelectedRows();
		if((rows!=null)&&(rows.length>0)) {
			GamePieceAttributes[] gpas=getGamePieces();
			for(int i=0; i<rows.length; ++i) {
				if(gpas[rows[i]]!=null)
					selection.addElement(gpas[rows[i]].getID());
			}
		}
		setPieceList(gpa);
		// Saved IDs that are not in the new list are skipped.
		selectPieces(selection,table);
	}
	/**
	 * If true, we can edit the game piece attributes of local pieces.
	 */
	public void setEditable(boolean editable) {
		this.isEditable=editable;
	}
	public boolean isEditable() {
		return isEditable;
	}
	public GamePieceAttributes[] getGamePieces() {
		return convertToArray(gpa);
	}
	public String[] getAttributes() {
		return attribs;
	}
	public String getColumnName(int column) {
		if(attribs==null) return "";
		return attribNames[column];
	}
	public int getColumnCount() {
		if(attribs==null) return 0;
		return attribNames.length;
	}
	public int getRowCount() {
		if(gpa==null) return 0;
		return gpa.size();
	}
	public Object getValueAt(int row, int col) {
		return ((GamePieceAttributes)gpa.get(row)).getFormattedAttribute(attribs[col]);
	}
	public boolean isCellEditable(int row, int col) {
		if(isEditable) {
			GamePieceAttributes attrib=(GamePieceAttributes)gpa.get(row);
			// Pieces that are not local are never editable, even in an editable table.
			if(!attrib.isLocal()) return false;
			GamePlugin.ColumnDescription column=colList.findColumn(attribs[col]);
			// An attribute with no column description is editable.
			if(column==null) return true;
			return column.isEditable();
		} else return false;
	}

	public void setValueAt(Object obj, int row, int col) {
		GamePlugin.ColumnDescription column=colList.findColumn(attribs[col]);
		// Text editor columns are stored through setField as a String. All others pass the
		// editor's value to setAttribute unchanged.
		if((column!=null)&&(column.isTextEditor())) {
			((GamePieceAttributes)gpa.get(row)).setField(attribs[col], (String)obj);
		} else
			((GamePieceAttributes)gpa.get(row)).setAttribute(attribs[col], obj);
	}

}
