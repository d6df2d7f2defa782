/*
 * Non-modal dialog that lists players and whether each one's orders have arrived. Callers supply
 * the full owner list and the list of owners whose orders were received, and each row shows
 * "Received" or "Waiting for" depending on membership in the second list. A press of Cancel
 * reaches only listeners added through addListener, since the dialog's own handler does nothing.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

class WaitingDlg extends JDialog implements ActionListener {
	protected WaitingTableModel model = new WaitingTableModel();
	JButton btn;

	/**
	 * Each setter fires a structure change, so the table rebuilds its columns and rows.
	 */
	class WaitingTableModel extends AbstractTableModel {
		Vector owners;
		Vector ordersOwners;
		
		public void setOrdersOwners(Vector ordersOwners) {
			this.ordersOwners = ordersOwners;
			fireTableStructureChanged();
		}

		public void setOwners(Vector owners) {
			this.owners = owners;
			fireTableStructureChanged();
		}

		public void setOrdersOwners(Vector owners, Vector ordersOwners) {
			this.owners = owners;
			this.ordersOwners = ordersOwners;
			fireTableStructureChanged();
		}

		public String getColumnName(int column) {
			if (column == 0)
				return "Player";
			return "Status";
		}
		public int getColumnCount() {
			return 2;
		}
		public int getRowCount() {
			if (owners == null)
				return 0;
			return owners.size();
		}
		/**
		 * The status column calls contains on ordersOwners, so ordersOwners must be set whenever
		 * owners has rows; membership is decided by equals on the owner objects.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0)
				return owners.elementAt(rowIndex);
			if (ordersOwners.contains(owners.elementAt(rowIndex)))
				return "Received";
			return "Waiting for";
		}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
	public WaitingDlg(Frame frame) {
		super(frame, "Waiting For...", false);

		JTable table = new JTable(model);
		JScrollPane scroller = new JScrollPane(table);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		btn = new JButton("Cancel");
		btn.setActionCommand("CANCEL");
		btn.addActionListener(this);
		panel.add(btn);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);
		setSize(300, 400);
		// Closing the window from its frame does nothing, so hiding the dialog is left to the code
		// that owns it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	
	public void setCancelEnabled(boolean enabled) {
		btn.setEnabled(enabled);
	}

	public void setOrdersOwners(Vector ordersOwners) {
		model.setOrdersOwners(ordersOwners);
	}

	public void setOwners(Vector owners) {
		model.setOwners(owners);
	}

	public void setOrdersOwners(Vector owners, Vector ordersOwners) {
		model.setOrdersOwners(owners, ordersOwners);
	}

	/**
	 * Listeners receive the "CANCEL" action command that was set on the button.
	 */
	public void addListener(ActionListener l) {
		btn.addActionListener(l);
	}
	public void removeListener(ActionListener l) {
		btn.removeActionListener(l);
	}
	public void actionPerformed(java.awt.event.ActionEvent ae) {
	}
}
