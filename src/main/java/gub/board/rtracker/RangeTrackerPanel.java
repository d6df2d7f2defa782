/*
 * Shows one named list of range trackers from the game board in a read-only table with From, To
 * and Range columns, and Add and Delete buttons beside it. Add opens the modal AddRangeTracker,
 * and Delete removes the selected rows. After either change the model's vector is written back to
 * the board under the same name. The panel also listens for piece events: when a piece's board
 * location changes, it refreshes the rows that use that piece so their range is computed again.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class RangeTrackerPanel extends JPanel implements ActionListener, PieceListener {
	static final String ADD_ACTION = "ADD_ACTION";
	static final String REMOVE_ACTION = "REMOVE_ACTION";
	GameController gc;
	JTable table;
	JPanel btnPanel;
	/**
	 * Key for the board's tracker list, used both to load the table and for every write-back.
	 */
	String rtracker;

	public RangeTrackerPanel(String name, GameController gc) {
		this.gc = gc;
		rtracker = name;
		init();
	}

	protected void init() {
		JButton btn = new JButton("Add");
		JPanel panel;
		btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		panel = new JPanel(new BorderLayout());
		panel.add(btnPanel, BorderLayout.NORTH);
		btn.setActionCommand(ADD_ACTION);
		btn.addActionListener(this);
		btn.setMnemonic('A');
		btnPanel.add(btn);
		btn = new JButton("Delete");
		btn.setActionCommand(REMOVE_ACTION);
		btn.addActionListener(this);
		btn.setMnemonic('D');
		btnPanel.add(btn);
		// The model keeps the vector returned by the board, so the table shows that list directly.
		table = new JTable(new RangeTrackerTableModel(gc.getGameBoard().getRangeTrackers(rtracker)));
		JScrollPane scroller = new JScrollPane(table);
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		setLayout(new BorderLayout());
		add(panel, BorderLayout.EAST);
		add(scroller, BorderLayout.CENTER);
		// Registered last, once the table exists, since piece events are routed into its model.
		gc.addPieceListener(this);
	}

	public JPanel getButtonPanel() {
		return btnPanel;
	}

	public void pieceEvent(PieceEvent pe) {
		// Only location changes can alter a range, so other attributes are ignored.
		if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) || PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
			if ("boardLocation".equals(pe.getAttribute())) {
				((RangeTrackerTableModel) table.getModel()).updateRange(pe.getId());
			}
		}
	}

	public void actionPerformed(ActionEvent ae) {
		if (ADD_ACTION.equals(ae.getActionCommand())) {
			AddRangeTracker dlg = new AddRangeTracker(null, "Add Entry", gc);
			// The dialog has already closed here because it is modal.
			if (!dlg.wasCancelled()) {
				RangeTracker.Position from = dlg.getFrom();
				RangeTracker.Position to = dlg.getTo();
				((RangeTrackerTableModel) table.getModel()).addRangeTracker(new RangeTracker(from, to));
				// Written back because the model may have replaced a null list with a new vector.
				gc.getGameBoard().setRangeTrackers(rtracker, ((RangeTrackerTableModel) table.getModel()).getRangeTrackers());
			}
		} else if (REMOVE_ACTION.equals(ae.getActionCommand())) {
			int[] rows = table.getSelectedRows();
			if (rows == null || rows.length == 0) {
				return;
			}
			// Rows are removed from the highest index down. With rows 1 and 3 selected, deleting 3
			// first leaves row 1 in place, whereas deleting 1 first would move the old row 3 to
			// index 2.
			for (int i = rows.length - 1; i >= 0; i--) {
				((RangeTrackerTableModel) table.getModel()).deleteRow(rows[i]);
			}
			gc.getGameBoard().setRangeTrackers(rtracker, ((RangeTrackerTableModel) table.getModel()).getRangeTrackers());
		}
	}

	/**
	 * Table view over the tracker vector. Cells are computed on demand in getValueAt, so firing a
	 * row update is enough to show a new range.
	 */
	class RangeTrackerTableModel extends AbstractTableModel {
		Vector ranges;

		public RangeTrackerTableModel(Vector vec) {
			ranges = vec;
		}

		public Vector getRangeTrackers() {
			return ranges;
		}

		public void addRangeTracker(RangeTracker tracker) {
			if (ranges == null) {
				ranges = new Vector();
			}
			ranges.addElement(tracker);
			fireTableRowsInserted(ranges.size() - 1, ranges.size() - 1);
		}

		/**
		 * Out-of-range positions and a missing list are ignored.
		 */
		public void deleteRow(int pos) {
			if (ranges == null || pos < 0 || pos >= ranges.size()) {
				return;
			}
			ranges.removeElementAt(pos);
			fireTableRowsDeleted(pos, pos);
		}

		public String getColumnName(int column) {
			if (column == 0) {
				return "From";
			}
			if (column == 1) {
				return "To";
			}
			return "Range";
		}

		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			if (ranges == null) {
				return 0;
			}
			return ranges.size();
		}

		/**
		 * Any failure, such as an UndefinedRangeException from a tracker with a missing end, shows
		 * as "Undefined" instead of breaking the table.
		 */
		public Object getValueAt(int row, int col) {
			RangeTracker tracker = (RangeTracker) ranges.elementAt(row);
			try {
				if (col == 0) {
					return tracker.getFrom().toString(gc);
				}
				if (col == 1) {
					return tracker.getTo().toString(gc);
				}
				return "" + tracker.getRange(gc);
			} catch (Throwable t) {
				t.printStackTrace();
				return "Undefined";
			}
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void updateRange(GamePieceAttributes attr) {
			if (attr == null) {
				return;
			}
			updateRange(attr.getID());
		}

		/**
		 * Fires an update for each row whose From or To is this piece ID; a row with the piece at
		 * both ends is updated twice. Ends given as fixed locations never match.
		 */
		public void updateRange(String id) {
			if (id == null || ranges == null) {
				return;
			}
			for (int i = 0; i < ranges.size(); i++) {
				RangeTracker tracker = (RangeTracker) ranges.elementAt(i);
				if (tracker.getFrom() != null && id.equals(tracker.getFrom().getId())) {
					fireTableRowsUpdated(i, i);
				}
				if (tracker.getTo() != null && id.equals(tracker.getTo().getId())) {
					fireTableRowsUpdated(i, i);
				}
			}
		}
	}
}
