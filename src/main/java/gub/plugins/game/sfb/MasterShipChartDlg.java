/*
 * Picks one ship from the master ship chart. A race combo box lists the chart's races, and a
 * single-selection table lists the ships of the chosen race. The constructor builds the dialog and
 * shows it, so with modal true it returns only after the dialog closes. fillShips keeps the sorted
 * entries in ships and gives the table their property tables in the same order, so a selected row
 * index is an index into ships. OK stores that entry; getSelectedEntry returns it afterwards.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.HashVectorTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Picks one ship of the master ship chart: a race, then a row of its ships. A modal dialog is
 * shown by the constructor.
 */
public class MasterShipChartDlg extends JDialog implements ActionListener, ItemListener {
	JComboBox raceList;
	JTable table;
	/**
	 * Same order as the table rows; it is replaced on each race change.
	 */
	Vector ships = new Vector();
	MasterShipChart.Entry selected;

	public MasterShipChartDlg(Frame frame, boolean modal) {
		super(frame, "Master Ship Chart", modal);
		Vector races = MasterShipChart.getMasterShipChart().getRaces();
		raceList = new JComboBox(races);
		table = new JTable(new HashVectorTableModel(null,
				new String[] { "ship_type", "bpv", "size_class", "movement_cost", "year_in_service" },
				new String[] { "Ship Type", "BPV", "Size Class", "Movement Cost", "Year In Service" }));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(UIUtil.addField("Race : ", raceList), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		// The first race is filled before the listener is added, so building the list sends no
		// item event.
		if (races.size() > 0) {
			fillShips((String) races.elementAt(0));
		}
		raceList.addItemListener(this);
		pack();
		UIUtils.centerDialog(this);
		show();
	}

	protected void fillShips(String race) {
		// Entries come back in chart order and are sorted by race, then ship type, before the rows
		// are built.
		ships = MasterShipChart.getMasterShipChart().getEntriesForRace(race);
		SortUtil.bubbleSort(ships, MasterShipChart.getSorting());
		Vector rows = new Vector();
		for (int i = 0; i < ships.size(); i++) {
			rows.addElement(((MasterShipChart.Entry) ships.elementAt(i)).getProperties());
		}
		((HashVectorTableModel) table.getModel()).setVector(rows);
	}

	public void itemStateChanged(ItemEvent e) {
		// Changing the choice also fires DESELECTED for the old race; only SELECTED refills, so
		// the table is loaded once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			fillShips((String) raceList.getSelectedItem());
		}
	}

	public void actionPerformed(ActionEvent e) {
		// selected stays null when no row is chosen or the command is not OK.
		if ("OK".equals(e.getActionCommand()) && table.getSelectedRow() >= 0) {
			selected = (MasterShipChart.Entry) ships.elementAt(table.getSelectedRow());
		}
		// Both buttons close the dialog; the choice survives in selected.
		dispose();
	}

	/**
	 * Null when cancelled or no ship was picked.
	 */
	public MasterShipChart.Entry getSelectedEntry() {
		return selected;
	}
}
