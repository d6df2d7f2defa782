/*
 * A table of system box status built from a vector of game pieces. Each piece with a status array
 * is put into a map keyed by piece ID, and that map is handed to SystemBoxStatusTableModel. Piece
 * management is passed through to that model. A single shared renderer draws each piece's header
 * row in inverted colours.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.Component;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SystemBoxStatusTable extends JTable {
	TPUCellRenderrer cellRenderer;
	
	public SystemBoxStatusTable(GameController gc, Vector pieces) {
		init(gc, pieces);
	}
	
	protected void init(GameController gc, Vector pieces) {
		HashMap hash = new HashMap();
		if (pieces != null) {
			for (int i = 0; i < pieces.size(); i++) {
				// Every element must be an SFBMovingGamePiece, or the cast throws. Pieces with no
				// status array are left out of the table.
				SFBMovingGamePiece gp = (SFBMovingGamePiece)pieces.elementAt(i);
				SystemBoxStatus[] boxes = gp.getSystemBoxStatus();
				if (boxes != null)
					hash.put(gp.getID(), boxes);
			}
		}
		setModel(new SystemBoxStatusTableModel(gc, hash));
	}

	public void addPiece(SFBMovingGamePieceAttributes gp) {
		((SystemBoxStatusTableModel)getModel()).addPiece(gp);
	}

	public void removePiece(String id) {
		((SystemBoxStatusTableModel)getModel()).removePiece(id);	
	}
	
	public void updatePiece(String id) {
		((SystemBoxStatusTableModel)getModel()).updatePiece(id);	
	}
	
	public boolean isPieceListed(String id) {
		return ((SystemBoxStatusTableModel)getModel()).isPieceListed(id);	
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		if (cellRenderer == null) {
			// Built once by wrapping the default renderer for whichever cell is asked first, then
			// reused for every cell in every column.
			cellRenderer = new TPUCellRenderrer(super.getCellRenderer(row, column));
		}
		return cellRenderer;
	}
	
	public class TPUCellRenderrer extends JLabel implements TableCellRenderer {
		TableCellRenderer wrappedRenderer;
	
		public TPUCellRenderrer(TableCellRenderer wrappedRenderer) {
			this.wrappedRenderer = wrappedRenderer;
			this.setOpaque(true);
		}
	
		public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected,	boolean hasFocus, int row, int column)
		{
			SystemBoxStatusTableModel boxModel = (SystemBoxStatusTableModel)table.getModel();
			// The wrapped renderer is always called, and its component is used as it is for box
			// rows.
			Component comp = wrappedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Header rows draw with foreground and background swapped. A focused header cell uses
			// normal colours so the focus still shows.
			if (boxModel.isInverse(row)) {
				comp = this;
				setText(value.toString());
				comp.setFont(table.getFont());
				if (!hasFocus) { 
					comp.setForeground(table.getBackground());
					comp.setBackground(table.getForeground());
				} else {
					comp.setForeground(table.getForeground());
					comp.setBackground(table.getBackground());
				}
			}
			return comp;
		}
	}				
}
