/*
 * Builds one ScatterPackTargetSelection per drone of the load and shows them in an editable table
 * whose model writes straight into those selections, then blocks in show() until OK or Cancel
 * disposes it. OK commits any open cell edit and checks every drone name through
 * ShuttleLaunchDlg.nameFree before clearing cancelled; the caller then reads wasCancelled and
 * getTargetSelection.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.DroneTypeWrapper;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog for a blossoming scatter pack: every drone of its load is released, and gets a
 * name, a facing and a target here. Results are read after the constructor returns.
 */
public class ScatterPackBlossomDlg extends JDialog implements ActionListener {
	GameController gc;
	JTable table;
	ScatterPackTargetSelection[] drones;
	/**
	 * Stays true unless OK passes the name check, so closing the window also counts as a cancel.
	 */
	boolean cancelled = true;

	public ScatterPackBlossomDlg(Frame frame, String title, GameController gc, Vector load) {
		super(frame, title, true);
		this.gc = gc;
		String turnImpulse = ((SFBPlugin) gc.getGamePlugin()).getCurrentTurnImpulse().toUserString();
		drones = new ScatterPackTargetSelection[load == null ? 0 : load.size()];
		for (int i = 0; i < drones.length; i++)
			drones[i] = new ScatterPackTargetSelection((ExpendableTypeDef) load.elementAt(i), "SP" + (i + 1) + "." + turnImpulse);
		table = new JTable(new Model());
		table.getColumnModel().getColumn(2).setCellEditor(new ListCellEditor(ShuttleLaunchDlg.FACINGS));
		Vector targets = GamePieceListInfo.createGamePieceListInfo(((SFBPlugin) gc.getGamePlugin()).getTargets(false));
		// Target choices come from the plugin's target list; a null list is replaced by an empty
		// one so the editor still has a list.
		table.getColumnModel().getColumn(3).setCellEditor(new ListCellEditor(targets == null ? new Vector() : targets));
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

	public ScatterPackTargetSelection[] getTargetSelection() {
		return drones;
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			// Commits a value still in an open editor, so a name being typed is stored and checked
			// rather than lost.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			for (int i = 0; i < drones.length; i++) {
				// The first empty or taken name shows its message and returns, keeping the dialog
				// open for another try.
				if (!ShuttleLaunchDlg.nameFree(table, gc, drones[i].name))
					return;
			}
			cancelled = false;
			dispose();
		} else if ("CANCEL".equals(e.getActionCommand())) {
			dispose();
		}
	}

	class Model extends AbstractTableModel {
		final String[] names = {"Name", "Type", "Direction", "Target"};

		public int getRowCount() {
			return drones.length;
		}

		public int getColumnCount() {
			return names.length;
		}

		public String getColumnName(int col) {
			return names[col];
		}

		public boolean isCellEditable(int row, int col) {
			// Column 1, the drone type, is read-only, and setValueAt has no branch for it.
			return col != 1;
		}

		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0: return drones[row].name;
			case 1: return new DroneTypeWrapper(drones[row].def);
			case 2: return drones[row].facing;
			default: return drones[row].target;
			}
		}

		public void setValueAt(Object value, int row, int col) {
			if (col == 0)
				drones[row].name = (String) value;
			else if (col == 2)
				drones[row].facing = (String) value;
			else if (col == 3)
				drones[row].target = (GamePieceListInfo) value;
			fireTableRowsUpdated(row, row);
		}
	}
}
