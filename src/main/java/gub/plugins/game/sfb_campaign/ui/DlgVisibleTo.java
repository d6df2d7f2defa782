/*
 * A modal dialog for editing the visibility action assigned to each user. It builds its layout
 * from the VisibleTo form resource and puts a UserActionTableModel over the given list into the
 * users table. Every button event goes through DlgUtils.invokeHandler, and the public on-methods
 * match the component names ok, cancel, btnAdd and btnDelete. A caller reads wasCancelled and
 * getActionList once the constructor returns.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import pd.foam.FoamLoader;
import pd.pfranz.ui.ListCellEditor;

/**
 * Dialog for editing the visibility actions assigned to users.
 */
public class DlgVisibleTo extends JDialog implements ActionListener {
	private JButton ok,cancel,btnAdd,btnDelete;
	private JTable users;
	
	/**
	 * Starts true so that any way of closing other than onok, including the cancel button or the
	 * window close box, reports the dialog as cancelled.
	 */
	private boolean wasCancelled = true;
	

	public DlgVisibleTo(Frame owner, java.util.List userActions) {
		super(owner, "Visible To", true);
		JPanel panel = (JPanel) FoamLoader.loadResource("forms/sfb_campaign/VisibleTo.gui_xml");
		setContentPane(panel);
		
		ok = (JButton) DialogResource.getComponentByName(panel,"ok");
		cancel = (JButton) DialogResource.getComponentByName(panel,"cancel");
		
		btnAdd = (JButton) DialogResource.getComponentByName(panel,"btnAdd");
		btnDelete = (JButton) DialogResource.getComponentByName(panel,"btnDelete");
		
		users = (JTable) DialogResource.getComponentByName(panel,"users");
		users.setModel(new UserActionTableModel(userActions));
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		btnAdd.addActionListener(this);
		btnDelete.addActionListener(this);
		
		initCellEditors();
		
		pack();
		setLocationRelativeTo(owner);
		
		// add the defaults keys handler
		getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this,ok,cancel);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// The dialog is modal, so show blocks here until it is disposed, and only then does
		// construction finish.
		show();
	}
	
	
	/**
	 * Column 0 keeps its default editor, and each later column gets a list editor offering
	 * SFBCampaignGameBoardAttributes.rangeActions.
	 */
	protected void initCellEditors() {
		for(int i=1;i<users.getModel().getColumnCount();i++) {
			TableColumn col = users.getTableHeader().getColumnModel().getColumn(i);
			col.setCellEditor(new ListCellEditor(SFBCampaignGameBoardAttributes.rangeActions));
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}
	
	
	public void onok() {
		// Set before dispose so the flag is already false when the blocked constructor returns to
		// the caller.
		wasCancelled = false;
		dispose();
	}

	public void oncancel() {
		dispose();
	}
	
	public void onbtnAdd() {
		((UserActionTableModel) users.getModel()).addRow();
	}
	
	public void onbtnDelete() {
		((UserActionTableModel) users.getModel()).deleteRow(users.getSelectedRow());
	}

	
	public java.util.List getActionList() {
		return ((UserActionTableModel) users.getModel()).getActionsList();
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

}
