/*
 * A non-modal list dialog that keeps the SSD tool's selected refit and the designator and cost
 * fields in step with the list selection. Selecting an entry first saves the previous refit's
 * fields, then tells the tool the new refit index (entry minus one) and loads that refit's fields.
 * Add, Rename and Delete change the tool and the list together, so list positions must stay one
 * ahead of the tool's refit indexes.
 */
package gub.plugins.game.sfb.tools;

import gub.Util;
import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The refit window of the SSD tool. Entry 0 is the base ship, entry i the SSD's refit i-1; the
 * selected entry is the one whose boxes the tool shows and adds. The designator and BPV cost
 * fields belong to the selected refit. Refit names may have levels separated by "/", the first
 * being the race when "Race based refits" is checked.
 */
public class DlgRefitList extends JDialog implements ActionListener, ListSelectionListener {
	SSDDefinitionTool tool;
	DefaultListModel model = new DefaultListModel();
	JList list = new JList(model);
	JTextField designator = new JTextField(6);
	JTextField bpvCost = new JTextField(4);
	JCheckBox raceBased = new JCheckBox("Race based refits");
	/**
	 * List index of the entry whose fields are shown; -1 means none, so the next selection neither
	 * saves fields nor is skipped as a reselection.
	 */
	int current;

	public DlgRefitList(SSDDefinitionTool tool) {
		super(tool, "Refits", false);
		this.tool = tool;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		String[] labels = { "Add", "Rename", "Delete" };
		for (int i = 0; i < labels.length; i++) {
			JButton btn = new JButton(labels[i]);
			btn.addActionListener(this);
			buttons.add(btn);
		}
		JPanel fields = new JPanel(new GridLayout(0, 2));
		fields.add(new JLabel("Designator: "));
		fields.add(designator);
		fields.add(new JLabel("BPV Cost: "));
		fields.add(bpvCost);
		fields.add(raceBased);
		JPanel south = new JPanel(new BorderLayout());
		south.add(fields, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setListOfRefits(new String[] { "Base" });
		pack();
		Util.restoreWindowBounds(this, "SSDRefitListWin");
	}

	public void setListOfRefits(String[] names) {
		// Cleared before the list is replaced so that selecting entry 0 does not save the fields
		// into an entry of the new list.
		current = -1;
		model.removeAllElements();
		for (int i = 0; i < names.length; i++) {
			model.addElement(names[i]);
		}
		list.setSelectedIndex(0);
	}

	public boolean isRaceBasedRefit() {
		return raceBased.isSelected();
	}

	public void setRaceBasedRefit(boolean race) {
		raceBased.setSelected(race);
	}

	/**
	 * Writes the fields into the selected refit, and the race setting into the SSD.
	 */
	public void saveRefitInfo() {
		// The race flag goes to the SSD on every call, even while the base entry is selected.
		tool.def.getSSD().setRaceRefit(isRaceBasedRefit());
		SSD.RefitInfo info = current > 0 ? tool.getRefitInfo((String) model.elementAt(current)) : null;
		if (info == null) {
			return;
		}
		info.setDesignator(designator.getText().trim());
		try {
			// A BPV cost that is not a number is stored as 0.
			info.setBpvCost(Integer.parseInt(bpvCost.getText().trim()));
		} catch (NumberFormatException e) {
			info.setBpvCost(0);
		}
	}

	public void savePosition() {
		Util.saveWindowBounds(this, "SSDRefitListWin");
	}

	public void valueChanged(ListSelectionEvent e) {
		int index = list.getSelectedIndex();
		// Ignores mid-drag events, an empty selection and a repeat of the entry already shown.
		if (e.getValueIsAdjusting() || index < 0 || index == current) {
			return;
		}
		if (current >= 0) {
			saveRefitInfo();
		}
		current = index;
		tool.setSelectedRefit(index - 1);
		SSD.RefitInfo info = index > 0 ? tool.getRefitInfo((String) model.elementAt(index)) : null;
		designator.setText(info == null ? "" : info.getDesignator());
		bpvCost.setText(info == null ? "" : "" + info.getBpvCost());
		// Designator and cost apply only to refits, so they are disabled for the base entry or a
		// refit the tool does not find.
		designator.setEnabled(info != null);
		bpvCost.setEnabled(info != null);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("Add".equals(cmd)) {
			String name = JOptionPane.showInputDialog(this, "Refit name (levels separated by /):");
			// A cancelled, blank or already listed name adds nothing; the name is trimmed before
			// both the check and the add.
			if (name != null && name.trim().length() > 0 && !model.contains(name.trim())) {
				tool.addRefit(name.trim());
				model.addElement(name.trim());
				// Selecting the new entry runs valueChanged, which saves the previous refit's
				// fields and switches the tool to the new refit.
				list.setSelectedIndex(model.size() - 1);
			}
		} else if (current > 0 && "Rename".equals(cmd)) {
			// Rename and Delete do nothing while the base entry is shown, since current must be
			// above 0.
			String name = JOptionPane.showInputDialog(this, "New name:", model.elementAt(current));
			if (name != null && name.trim().length() > 0 && !model.contains(name.trim())) {
				tool.renameRefit(name.trim(), current - 1);
				model.setElementAt(name.trim(), current);
			}
		} else if (current > 0 && "Delete".equals(cmd)) {
			if (JOptionPane.showConfirmDialog(this, "Delete refit " + model.elementAt(current)
					+ "? Its boxes become base boxes.", "Delete Refit", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				int index = current;
				// Reset before removal so the selection change that follows does not save the
				// fields into the removed refit or a shifted entry.
				current = -1;
				tool.deleteRefit(index - 1);
				model.removeElementAt(index);
				list.setSelectedIndex(0);
			}
		}
	}
}
