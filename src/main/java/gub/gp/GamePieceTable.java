/*
 * Single-column JTable that lists game pieces, drawing each row as the piece's scaled icon with no
 * text. A nested AbstractTableModel holds the Vector of pieces and the GameController. The table's
 * add, remove and lookup methods delegate to that model. Row height follows the game board: it is
 * set to twice the board's cell size whenever a renderer is requested. A popup-trigger click asks
 * the piece under the pointer to show its own popup menu.
 */
package gub.gp;

import gub.GameController;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class GamePieceTable extends JTable {
	
	Vector gamePiecesRenderrer;
	GamePieceCellRenderrer renderrer;
	
	public static GamePieceTable createTable(GameController gc, Vector gamePieces, String name) {
		return new GamePieceTable(new GamePieceTableModel(gc, gamePieces, name));
	}
	
	protected GamePieceTable(GamePieceTableModel dm) {
		super(dm);
		dm.getGamePieces();		
		renderrer = new GamePieceCellRenderrer();
		// Enabling these masks makes processMouseEvent receive mouse events even when no mouse
		// listeners are registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		setRowSelectionAllowed(true);
	}
	
	public void addPiece(GamePiece gp) {
		((GamePieceTableModel)getModel()).addPiece(gp);
	}
	
	public void removePiece(GamePiece gp) {
		((GamePieceTableModel)getModel()).removePiece(gp);
	}
	
	public GamePiece getPiece(int index) {
		return ((GamePieceTableModel)getModel()).getPiece(index);
	}
	
	public int getNumOfPieces() {
		return ((GamePieceTableModel)getModel()).getNumOfPieces();
	}
	
	public void setGamePieces(Vector vec) {
		((GamePieceTableModel)getModel()).setGamePieces(vec);
	}
	
	public Vector getGamePieces() {
		return ((GamePieceTableModel)getModel()).getGamePieces();
	}
	
	/** 
	* @see javax.swing.JTable#getCellRenderer(int,int)
	*/
	public TableCellRenderer getCellRenderer(int row, int column) {
		// For example, a board cell size of 20 gives rows 40 pixels high. The height is set only
		// when it differs, so repeated renderer lookups do not keep resetting it.
		int cellSize = ((GamePieceTableModel)getModel()).getGameController().getGameBoard().getCellSize()*2;
		if(getRowHeight() != cellSize)
			setRowHeight(cellSize);
		return renderrer;
	}
	
	/**
	 * Reused for every popup lookup instead of allocating a point per event.
	 */
	Point pt = new Point();
	
	/***
	* @see java.awt.Component#processMouseEvent(MouseEvent)
	*/
	protected void processMouseEvent(MouseEvent me) {		
		if (me.isPopupTrigger()) {
			pt.x = me.getX();
			pt.y = me.getY();
			// rowAtPoint gives -1 below the last row, and getPiece returns null for it, so no menu
			// appears there.
			int row = rowAtPoint(pt);			
			GamePiece gp = ((GamePieceTableModel)getModel()).getPiece(row);
			if(gp != null)
				gp.popupMenu(this, me.getX(), me.getY());
		}
		// Always passed to JTable as well, so selection and other mouse handling still work after
		// a popup.
		super.processMouseEvent(me);
	}
	
	public class GamePieceCellRenderrer extends DefaultTableCellRenderer {
		
		
		
		/**
		* @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable,Object,boolean,boolean,int,int)
		*/
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			JLabel lb = (JLabel)comp;
			// Every cell value is expected to be a GamePiece; the default renderer's text is
			// cleared so only the icon shows.
			GamePiece gp = (GamePiece)value;
			lb.setIcon(gp.getScaledImageIcon());
			lb.setText("");
			return comp;
		}
	}
	
	protected static class GamePieceTableModel extends AbstractTableModel {
		
		private Vector gamePieces;	
		private GameController gc;
		private String name;		
		
		public GamePieceTableModel() {
			System.out.println("Default Constructor called");
		}
		
		public GamePieceTableModel(GameController gc, Vector gamePieces, String name) {
			super();
			this.gc = gc;
			this.gamePieces = gamePieces;
			this.name = name;
		}
		
		public void addPiece(GamePiece gp) {
			// Pieces are matched by ID, so adding a piece whose ID is already listed does nothing.
			int index = findPiece(gp);		
			if(index >= 0)
				return;
			gamePieces.addElement(gp);
			// A structure change is fired rather than a row insert, so the table rebuilds its
			// columns as well as its rows.
			fireTableStructureChanged();
		}
		
		public void removePiece(GamePiece gp) {
			int index = findPiece(gp);		
			if(index < 0)
				return;
			gamePieces.removeElementAt(index);
			fireTableStructureChanged();
		}
		
		public int findPiece(GamePiece gp) {
			if(gamePieces == null)
				return -1;
			for(int i=0; i<gamePieces.size(); i++) {
				// Compares IDs rather than object identity; gp must have a non-null ID.
				if(gp.getID().equals((((GamePiece)gamePieces.elementAt(i)).getID())))
					return i;
			}
			return -1;
		}
		
		public void setGamePieces(Vector vec) {
			gamePieces = vec;
			fireTableStructureChanged();
		}
	
		public Vector getGamePieces() {
			return gamePieces;
		}
		
		
		public GamePiece getPiece(int row) {
			// Out-of-range rows, including -1, return null instead of throwing.
			if(row < 0 || row >= gamePieces.size())
				return null;
			return (GamePiece)gamePieces.elementAt(row);
		}
		
		public int getNumOfPieces() {
			return gamePieces.size();
		}
		
		public GameController getGameController() {
			return gc;
		}
		
		public String getColumnName(int column) {
			return name;
		}
		
		/**
		* @see javax.swing.table.TableModel#getColumnCount()
		*/
		public int getColumnCount() {
			return 1;
		}
		
		/**
		* @see javax.swing.table.TableModel#getRowCount()
		*/
		public int getRowCount() {			
			// A null vector shows as an empty table.
			if(gamePieces == null)
				return 0;
			return gamePieces.size();		
		}
		
		
		/**
		* @see javax.swing.table.TableModel#getValueAt(int,int)
		*/
		public Object getValueAt(int row, int col) {		
			return gamePieces.elementAt(row);		
		}
	
		public boolean isCellEditable(int row, int col) {
			return false;
		}
		
		/**
		 * Left empty on purpose: cells are never editable, so edits are dropped.
		 */
		public void setValueAt(Object obj, int row, int col) {
		
		}
	}
}
