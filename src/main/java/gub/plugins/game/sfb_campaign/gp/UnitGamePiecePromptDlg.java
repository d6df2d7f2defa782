/*
 * Extends the generic piece prompt so the user can set a unit piece's facing, refit, race, BPV and
 * EPV. These values are offered both as input widgets built in getAdditionalFields and as
 * attribute-table rows from getTableAttributes and initTable. useAttributeTable picks which of the
 * two sets handleOk reads back into the piece.
 */
package gub.plugins.game.sfb_campaign.gp;

import gub.GameController;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UnitGamePiecePromptDlg extends GamePiecePromptDlg {
	protected JTextField race;
	protected JTextField refit;
	protected JTextField bpv;
	protected JTextField epv;
	/**
	 * A choice index of 0 to 5 is the facing value itself, shown as letters A to F, so
	 * setSelectedIndex and getSelectedIndex convert directly.
	 */
	JComboBox facing;

	public UnitGamePiecePromptDlg(Frame frame,String title,GameController game,GamePiece gp) {
		super(frame,title,game,gp);
	}
	protected JComponent getAdditionalFields() {
		UnitGamePiece pc = (UnitGamePiece)gp;
		JPanel outerPanel = new JPanel();
		race = new JTextField(10); race.setText(pc.getRace());
		refit = new JTextField(10); refit.setText(pc.getRefit());
		facing = new JComboBox(new String[] {"A","B","C","D","E","F"});
		bpv = new JTextField(4); bpv.setText(""+pc.getBPV());
		epv = new JTextField(4); epv.setText(""+pc.getEPV());
		
		outerPanel.setLayout(new BorderLayout());
		facing.setSelectedIndex(pc.getFacing());
		outerPanel.setLayout(new BoxLayout(outerPanel,BoxLayout.Y_AXIS));
		outerPanel.add(addField("Set initial facing: ",facing));
		outerPanel.add(addField("Enter refit(s): ",refit));
		outerPanel.add(addField("Enter race: ",race));
		outerPanel.add(addField("Enter BPV: ",bpv));
		outerPanel.add(addField("Enter EPV: ",epv));
		
		return addSuperComponent(super.getAdditionalFields(),outerPanel);
	}
	protected void initTable() {
		super.initTable();
		UnitGamePiece pc = (UnitGamePiece)gp;
		setAttributeValue("race",pc.getRace());
		setAttributeValue("refit",pc.getRefit());
		// Facing is held in the table as its letter string, and handleOk turns it back into a
		// number with getFacingFromString.
		setAttributeValue("facing",FacingGamePieceAttributes.getFacingString(pc.getFacing()));
		setAttributeValue("bpv",new Integer(pc.getBPV()));
		setAttributeValue("epv",new Integer(pc.getEPV()));
	}
	protected List getTableAttributes() {
		List list = super.getTableAttributes();
		addTableAttribute(list,"facing");
		addTableAttribute(list,"refit");
		addTableAttribute(list,"race");
		addTableAttribute(list,"bpv");
		addTableAttribute(list,"epv");
		return list;
	}
	/**
	 * This returns true here, so handleOk takes the table branch. The text-field branch runs only
	 * in a subclass that returns false.
	 */
	protected boolean useAttributeTable() {
		return true;
	}

	/**
	 * The table branch copies the five values into the piece and then lets the parent finish. The
	 * text-field branch parses BPV, then EPV. On a bad number it shows a message and returns
	 * without calling super.handleOk. If only EPV fails, BPV has already been stored.
	 */
	public void handleOk(ActionEvent e) {
		UnitGamePiece pc = (UnitGamePiece)gp;
		if (useAttributeTable()) {
			pc.setBPV(getIntAttributeValue("bpv"));
			pc.setEPV(getIntAttributeValue("epv"));
			pc.setRace(getStringAttributeValue("race"));
			pc.setRefit(getStringAttributeValue("refit"));
			pc.setFacing(FacingGamePieceAttributes.getFacingFromString(getStringAttributeValue("facing")));
			super.handleOk(e);
		} else {
			try {
				int value = Integer.valueOf(bpv.getText()).intValue();
				pc.setBPV(value);
			} catch(Throwable f) {
				JOptionPane.showMessageDialog(this,"Please enter a number for the BPV");
				return;
			}
			try {
				int value = Integer.valueOf(epv.getText()).intValue();
				pc.setEPV(value);
			} catch(Throwable f) {
				JOptionPane.showMessageDialog(this,"Please enter a number for the EPV");
				return;
			}
			pc.setRace(race.getText());
			pc.setRefit(refit.getText());
			pc.setFacing(facing.getSelectedIndex());
			super.handleOk(e);
		}
	}
}
