/*
 * Sets a unit's status text and condition percentage in a modal dialog whose constructor blocks
 * until it closes. actionPerformed hands each button event to DlgUtils.invokeHandler. The buttons
 * are named btnOk and btnCancel, matching the onbtnOk and onbtnCancel handlers. Only onbtnOk
 * writes to the unit.
 */
package gub.plugins.game.sfb_campaign;

import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog, shown by its constructor, that sets the status text and the condition (in
 * percent) of a unit. Cancel leaves the unit as it was.
 */
public class ChangeStatusDlg extends JDialog implements ActionListener {
	UnitGamePiece gp;
	JTextField status;
	JSpinner condition;

	public ChangeStatusDlg(Frame owner, String title, UnitGamePiece gp) {
		super(owner,title,true);
		this.gp = gp;

		status = new JTextField(gp.getStatus(),20);
		// SpinnerNumberModel throws IllegalArgumentException when the start value lies outside
		// 0..100, so it is clamped first: 120 becomes 100 and -5 becomes 0.
		condition = new JSpinner(new SpinnerNumberModel(Math.max(0,Math.min(100,gp.getCondition())),0,100,1));

		JPanel fields = new JPanel(new GridLayout(2,2,5,5));
		fields.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
		fields.add(new JLabel("Status:"));
		fields.add(status);
		fields.add(new JLabel("Condition (%):"));
		fields.add(condition);

		JButton btnOk = new JButton("OK");
		// The name matches the onbtnOk handler.
		btnOk.setName("btnOk");
		btnOk.addActionListener(this);
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setName("btnCancel");
		btnCancel.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);

		getContentPane().add(fields,BorderLayout.CENTER);
		getContentPane().add(buttons,BorderLayout.SOUTH);
		DlgKeyHandler.addDefaultKeysHandler(this,btnOk,btnCancel);
		// Closing the window disposes it like Cancel, with the unit unchanged.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		UIUtils.centerDialog(this);
		show();
	}

	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}

	public void onbtnOk() {
		try {
			// Text typed into the spinner reaches its model only on commit, so without this call
			// an uncommitted entry would be lost.
			condition.commitEdit();
		} catch(ParseException pe) {
			// text that is not a number keeps the last valid value
		}
		gp.setStatus(status.getText());
		// The model was built from ints, so its value is an Integer.
		gp.setCondition(((Integer)condition.getValue()).intValue());
		dispose();
	}

	public void onbtnCancel() {
		dispose();
	}
}
