/*
 * Parses the panel group text into table rows, lets the user edit, add and remove rows, and on OK
 * joins the rows back into text; any other command, Cancel included, only closes the dialog and
 * leaves getPanelGroups null. The caller reads the result after the constructor returns.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.PaPanelUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Edits the PA panel groups of a ship ("pa_panels", for example "Front-4,Rear-9"): one row per
 * group with its name and last panel; a modal dialog shown by the constructor.
 */
public class PanelDefDlg extends JDialog implements ActionListener {
	DefaultTableModel model = new DefaultTableModel(new String[] { "Group", "Last Panel" }, 0);
	JTable table = new JTable(model);
	String panelGroups;

	public PanelDefDlg(SSDDefinitionTool tool, String paPanels) {
		super(tool, "Panel Groups", true);
		PaPanelUtil.PanelGroup[] groups = PaPanelUtil.createPanelGroups(paPanels);
		// Example: "Front-4,Rear-9" gives rows Front/4 and Rear/9; a null result from the parser
		// gives an empty table.
		for (int i = 0; groups != null && i < groups.length; i++) {
			model.addRow(new Object[] { groups[i].getName(), "" + groups[i].getEndPanel() });
		}
		JPanel edit = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton btn = new JButton("Add");
		btn.addActionListener(this);
		edit.add(btn);
		btn = new JButton("Remove");
		btn.addActionListener(this);
		edit.add(btn);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(edit, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		show();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("Add".equals(cmd)) {
			model.addRow(new Object[] { "", "" });
			return;
		}
		if ("Remove".equals(cmd)) {
			if (table.getSelectedRow() >= 0) {
				model.removeRow(table.getSelectedRow());
			}
			return;
		}
		if ("OK".equals(cmd)) {
			// Commits a value still in an open editor so it becomes part of the result.
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < model.getRowCount(); i++) {
				// Each row becomes name, '-', last panel, with commas between rows, so rows
				// Front/4 and Rear/9 give "Front-4,Rear-9" and no rows give an empty string.
				buf.append(i > 0 ? "," : "").append(model.getValueAt(i, 0)).append('-').append(model.getValueAt(i, 1));
			}
			panelGroups = buf.toString();
		}
		// Reached by OK and Cancel alike; Add and Remove returned above, keeping the dialog open.
		dispose();
	}

	/**
	 * The groups in the "name-last,name-last" form, or null when cancelled.
	 */
	public String getPanelGroups() {
		return panelGroups;
	}
}
