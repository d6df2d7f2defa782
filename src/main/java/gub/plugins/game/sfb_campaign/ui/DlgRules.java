/*
 * Modal dialog for the campaign rules: pulses per turn, moves per pulse, number of visibility
 * ranges, the action at each range, and which hex's terrain modifies visibility. The constructor
 * fills the widgets from its arguments and then blocks in show until the dialog closes. The caller
 * then checks wasCancelled and reads the getters. Changing the range count resizes the action
 * table and applies the cell editors again.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import pd.foam.FoamLoader;
import pd.pfranz.ui.ListCellEditor;
import pd.sgbeal.ui.UIUtils;

public class DlgRules extends JDialog implements ActionListener, ChangeListener {
	private JButton btnOk;
	private JButton btnCancel;
	private JSpinner numOfRanges;
	private JTable rangeActions;
	private JSpinner pulsesPerTurn;
	private JSpinner movesPerPulse;
	private JComboBox cmbTerrianModifier;
	/**
	 * Starts true and only OK clears it, so closing the window any other way counts as cancelled.
	 */
	private boolean wasCancelled = true;
	/**
	 * The index is the option value: 0 is target hex only, 1 viewer hex only, 2 both. This matches
	 * how ApplyVisibilityRulesDlg drops the viewer or target modifier.
	 */
	static final String terrainModifiers[] = new String[] {
		"Target Hex",
		"Viewer Hex",
		"Both"
	};

	public DlgRules(Frame owner,int pulses,int moves,int numberOfRanges,int actions[],int terrainMod) {
		super(owner,"Campaign Rules",true);
		JPanel panel = (JPanel)FoamLoader.loadResource("forms/sfb_campaign/Rules.gui_xml");
		setContentPane(panel);
		btnOk = (JButton)DialogResource.getComponentByName(panel, "btnOk");
		btnCancel = (JButton)DialogResource.getComponentByName(panel, "btnCancel");
		numOfRanges = (JSpinner)DialogResource.getComponentByName(panel, "numOfRanges");
		rangeActions = (JTable)DialogResource.getComponentByName(panel, "rangeActions");
		pulsesPerTurn = (JSpinner)DialogResource.getComponentByName(panel, "pulsesPerTurn");
		movesPerPulse = (JSpinner)DialogResource.getComponentByName(panel, "movesPerPulse");
		cmbTerrianModifier = (JComboBox)DialogResource.getComponentByName(panel, "cmbTerrianModifier");

		cmbTerrianModifier.setModel(new DefaultComboBoxModel(terrainModifiers));
		cmbTerrianModifier.setSelectedIndex(terrainMod);
		// Spinner bounds are 1 to 100 for pulses, 0 to 100 for moves and 0 to 10 for ranges.
		// SpinnerNumberModel throws IllegalArgumentException if a passed value is outside its
		// bounds.
		pulsesPerTurn.setModel(new SpinnerNumberModel(pulses,1,100,1));
		movesPerPulse.setModel(new SpinnerNumberModel(moves,0,100,1));
		numOfRanges.setModel(new SpinnerNumberModel(numberOfRanges,0,10,1));
		// The actions array is cloned so table edits never change the caller's array. A null array
		// is passed through as null.
		rangeActions.setModel(new RangeActionsTableModel(actions == null ? null : (int[])actions.clone()));
		initCellEditors();

		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		numOfRanges.addChangeListener(this);
		pack();
		setLocationRelativeTo(owner);
		getRootPane().setDefaultButton(btnOk);
		DlgKeyHandler.addDefaultKeysHandler(this, btnOk, btnCancel);
		UIUtils.centerDialog(this);
		show();
	}
	/**
	 * Gives each column the list editor built from SFBCampaignGameBoardAttributes.rangeActions. It
	 * covers only the columns the model reports when it runs, which is why stateChanged calls it
	 * again.
	 */
	protected void initCellEditors() {
		for(int i=0;i<rangeActions.getModel().getColumnCount();i++) {
			TableColumn col = rangeActions.getTableHeader().getColumnModel().getColumn(i);
			col.setCellEditor(new ListCellEditor(SFBCampaignGameBoardAttributes.rangeActions));
		}
	}
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}
	public void onbtnOk() {
		wasCancelled = false;
		dispose();
	}
	public void onbtnCancel() {
		dispose();
	}
	public boolean wasCancelled() {
		return wasCancelled;
	}
	/**
	 * Parses the spinner value through its string form.
	 */
	public int getNumberOfRanges() {
		return Integer.valueOf(numOfRanges.getValue().toString()).intValue();
	}
	public int[] getRangeActions() {
		return ((RangeActionsTableModel)rangeActions.getModel()).getRangeActions();
	}
	public int getPulsesPerTurn() {
		return Integer.valueOf(pulsesPerTurn.getValue().toString()).intValue();
	}
	public int getDistancePerPulse() {
		return Integer.valueOf(movesPerPulse.getValue().toString()).intValue();
	}
	public int getTerrainModifierOption() {
		return cmbTerrianModifier.getSelectedIndex();
	}
	/**
	 * Fires on each change of the range-count spinner and passes the new count to the table model.
	 */
	public void stateChanged(ChangeEvent e) {
		((RangeActionsTableModel)rangeActions.getModel()).setNumOfRanges(getNumberOfRanges());
		initCellEditors();
	}
}
