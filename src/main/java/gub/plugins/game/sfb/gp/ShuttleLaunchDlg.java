/*
 * Lists the eligible bays of the requested type as ShuttleTargetSelection rows in an editable
 * table, with pick lists for mission, facing and target, and blocks in show() until OK or Cancel
 * disposes it. The table model writes every edit straight into the row objects. OK commits any
 * open edit and checks the names of only the rows marked for launch through nameFree, which
 * ScatterPackBlossomDlg shares; getTargetSelection then filters the rows down to the marked ones.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog that picks the shuttles or fighters to launch: one row per bay of the given type
 * ("Shuttle" or "Fighter") that holds a unit, with name, mission, facing, speed, target and
 * special instructions. Results are read after the constructor returns.
 */
public class ShuttleLaunchDlg extends JDialog implements ActionListener {
	/**
	 * The empty last entry lets a mission be left blank.
	 */
	static final String[] MISSIONS = {"Manned", "Scatter Pack", "Suicide Shuttle", "Wild Weasel", ""};
	/**
	 * Facing letters offered in the Direction column; ScatterPackBlossomDlg uses the same list.
	 */
	static final String[] FACINGS = {"A", "B", "C", "D", "E", "F"};

	GameController gc;
	JTable table;
	Vector rows = new Vector();
	/**
	 * Only a successful OK clears this, so closing the window also reads as cancelled.
	 */
	boolean cancelled = true;

	public ShuttleLaunchDlg(Frame frame, String title, GameController gc, Vector assignments, String type) {
		super(frame, title, true);
		this.gc = gc;
		String turnImpulse = ((SFBPlugin) gc.getGamePlugin()).getCurrentTurnImpulse().toUserString();
		for (int i = 0; assignments != null && i < assignments.size(); i++) {
			ShuttleBoxAssignment bay = (ShuttleBoxAssignment) assignments.elementAt(i);
			// A bay becomes a row only when its type equals the requested one, it has no unit id
			// and its kind is non-empty.
			if (type.equals(bay.getType()) && bay.getUnitId() == null && bay.getKind() != null && bay.getKind().length() > 0)
				rows.addElement(new ShuttleTargetSelection(bay, bay.getKind() + " " + bay.getBayNum() + "." + turnImpulse));
		}
		table = new JTable(new Model());
		TableColumnModel columns = table.getColumnModel();
		columns.getColumn(3).setCellEditor(new ListCellEditor(MISSIONS));
		columns.getColumn(4).setCellEditor(new ListCellEditor(FACINGS));
		Vector targets = GamePieceListInfo.createGamePieceListInfo(((SFBPlugin) gc.getGamePlugin()).getTargets(false));
		// A null target list is replaced by an empty one so the editor still has a list.
		columns.getColumn(6).setCellEditor(new ListCellEditor(targets == null ? new Vector() : targets));
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.EAST);
		pack();
		UIUtils.centerDialog(this);
		show();
	}

	public boolean wasCancelled() {
		return cancelled;
	}

	/** The rows marked for launch. */
	public ShuttleTargetSelection[] getTargetSelection() {
		// Builds a new array on each call, in row order; unmarked rows are left out, and no marked
		// rows gives an empty array.
		Vector vec = new Vector();
		for (int i = 0; i < rows.size(); i++) {
			if (((ShuttleTargetSelection) rows.elementAt(i)).launch)
				vec.addElement(rows.elementAt(i));
		}
		ShuttleTargetSelection[] result = new ShuttleTargetSelection[vec.size()];
		vec.copyInto(result);
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			// Commits a value still in an open editor, so a name being typed is checked and kept.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			ShuttleTargetSelection[] launched = getTargetSelection();
			for (int i = 0; i < launched.length; i++) {
				if (!nameFree(table, gc, launched[i].name))
					return;
			}
			cancelled = false;
			dispose();
		} else if ("CANCEL".equals(e.getActionCommand())) {
			dispose();
		}
	}

	/**
	 * A launched unit's name must be new, as it becomes the piece's label: an empty or taken one is
	 * refused with a message. ScatterPackBlossomDlg checks its drone names here too.
	 */
	static boolean nameFree(JTable table, GameController gc, String name) {
		// A name of only spaces counts as empty because of the trim; a non-blank name is searched
		// as given, untrimmed.
		if (name.trim().length() == 0 || gc.gamePieceExistsByAttribute("Label", name)) {
			JOptionPane.showMessageDialog(table, "The name \"" + name + "\" is empty or already in use. Please use another.",
					"Duplicate Names", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	class Model extends AbstractTableModel {
		final String[] names = {"Launch", "Bay", "Name", "Mission", "Direction", "Speed", "Target", "Special Instructions"};

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return names.length;
		}

		public String getColumnName(int col) {
			return names[col];
		}

		public Class getColumnClass(int col) {
			// Boolean makes the Launch column a check box and Integer makes Speed a numeric cell;
			// the other columns use the default editor or the pick lists set in the constructor.
			return col == 0 ? Boolean.class : col == 5 ? Integer.class : Object.class;
		}

		public boolean isCellEditable(int row, int col) {
			return col != 1;
		}

		public Object getValueAt(int row, int col) {
			ShuttleTargetSelection sel = (ShuttleTargetSelection) rows.elementAt(row);
			switch (col) {
			case 0: return Boolean.valueOf(sel.launch);
			case 1: return "#" + sel.getBayNum() + " " + sel.getType();
			case 2: return sel.name;
			case 3: return sel.mission;
			case 4: return sel.facing;
			case 5: return new Integer(sel.speed);
			case 6: return sel.target;
			default: return sel.specialInstructions;
			}
		}

		public void setValueAt(Object value, int row, int col) {
			ShuttleTargetSelection sel = (ShuttleTargetSelection) rows.elementAt(row);
			switch (col) {
			case 0: sel.launch = ((Boolean) value).booleanValue(); break;
			case 2: sel.name = (String) value; break;
			case 3: sel.mission = (String) value; break;
			case 4: sel.facing = (String) value; break;
			// A null speed is stored as 0.
			case 5: sel.speed = value == null ? 0 : ((Integer) value).intValue(); break;
			case 6: sel.target = (GamePieceListInfo) value; break;
			case 7: sel.specialInstructions = (String) value; break;
			}
			fireTableRowsUpdated(row, row);
		}
	}
}
