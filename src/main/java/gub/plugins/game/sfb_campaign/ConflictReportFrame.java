/*
 * Reports hexes where pieces of more than one owner stand, in a non-modal frame. refresh() groups
 * every piece that has a board location by that location and sorts the hexes by x, then y. It then
 * adds a table row only for hexes with at least two distinct owners. The constructor fills the
 * table once, and the Refresh button calls refresh() again.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StringSplitter;

/**
 * Window, shown by its constructor, listing the hexes where pieces of more than one owner meet
 * (the owners that visibility also tells apart), with the owners and the units there. Refresh
 * builds the list again from the current positions.
 */
public class ConflictReportFrame extends JFrame implements ActionListener {
	static final String[] columns = new String[]{"Hex","Owners","Units"};

	GameController gc;
	DefaultTableModel model;

	public ConflictReportFrame(String title, GameController gc) {
		super(title);
		this.gc = gc;

		// Cells are read-only; the table only reports.
		model = new DefaultTableModel(columns,0) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		JTable table = new JTable(model);
		// The units column is widened because it joins every piece in the hex.
		table.getColumnModel().getColumn(2).setPreferredWidth(300);

		JButton btnRefresh = new JButton("Refresh");
		btnRefresh.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnRefresh);

		getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
		getContentPane().add(buttons,BorderLayout.SOUTH);
		// The table is filled before the frame is shown, so it never opens empty.
		refresh();
		setSize(500,300);
		show();
	}

	public void actionPerformed(ActionEvent e) {
		refresh();
	}

	void refresh() {
		// on board pieces by hex
		HashMap byHex = new HashMap();
		Vector gps = gc.getGamePieces(false);
		for(int i=0;i<gps.size();i++) {
			GamePiece gp = (GamePiece)gps.get(i);
			BoardLocation loc = gp.getBoardLocation();
			// Pieces without a board location cannot meet anyone and are left out.
			if (loc == null)
				continue;
			List list = (List)byHex.get(loc);
			if (list == null) {
				list = new ArrayList();
				byHex.put(loc,list);
			}
			list.add(gp);
		}

		List hexes = new ArrayList(byHex.keySet());
		Collections.sort(hexes,new Comparator() {
			public int compare(Object obj1, Object obj2) {
				BoardLocation loc1 = (BoardLocation)obj1;
				BoardLocation loc2 = (BoardLocation)obj2;
				// Orders by x, then y: (2,5) comes before (3,1), and (3,1) before (3,4).
				return loc1.x != loc2.x ? loc1.x - loc2.x : loc1.y - loc2.y;
			}
		});

		// Old rows are cleared so a refresh does not repeat them.
		model.setRowCount(0);
		for(int i=0;i<hexes.size();i++) {
			BoardLocation loc = (BoardLocation)hexes.get(i);
			List pieces = (List)byHex.get(loc);
			List owners = new ArrayList();
			List units = new ArrayList();
			for(int j=0;j<pieces.size();j++) {
				GamePiece gp = (GamePiece)pieces.get(j);
				// Owners are listed once each, in the order they first appear in the hex.
				if (!owners.contains(gp.getOwner()))
					owners.add(gp.getOwner());
				units.add(gp.getLabel() + " (" + gp.getOwner() + ")");
			}
			// A hex whose pieces all share one owner gives no row. Owners A and B give one row,
			// "A, B".
			if (owners.size() > 1) {
				model.addRow(new Object[]{gc.getGameBoard().formatBoardLocation(loc),
					StringSplitter.join(owners,", "),StringSplitter.join(units,", ")});
			}
		}
	}
}
