/*
 * Modal editor for visibility modifier tables. Callers construct it, add each ModifierRangeUI with
 * addModUI and then show it. Import and export act on the selected tab's UI. OK saves every UI and
 * closes. Cancel or the close box closes without calling save.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.Util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pd.foam.FoamLoader;
import pd.pfranz.util.ExtensionFilter;

/**
 * A dialog with one tab per modifier range table, with CSV import and export.
 */
public class DlgModifiersVisibility extends JDialog implements ActionListener {
	private JButton btnImport;
	private JButton btnExport;
	private JButton btnOk;
	private JButton btnCancel;
	private JLabel lblType;
	private JTabbedPane paneModVis;
	/**
	 * Kept in the same order as the tabs, so the selected tab index picks the matching UI.
	 * addModUI must be the only way tabs are added.
	 */
	ArrayList modUIs = new ArrayList();

	public DlgModifiersVisibility(Frame owner,String title,String label) {
		super(owner,title,true);
		JPanel panel = (JPanel)FoamLoader.loadResource("forms/sfb_campaign/ModifiersVisibility.gui_xml");
		setContentPane(panel);
		btnImport = (JButton)DialogResource.getComponentByName(panel, "btnImport");
		btnExport = (JButton)DialogResource.getComponentByName(panel, "btnExport");
		btnOk = (JButton)DialogResource.getComponentByName(panel, "btnOk");
		btnCancel = (JButton)DialogResource.getComponentByName(panel, "btnCancel");
		lblType = (JLabel)DialogResource.getComponentByName(panel, "lblType");
		paneModVis = (JTabbedPane)DialogResource.getComponentByName(panel, "paneModVis");

		btnImport.addActionListener(this);
		btnExport.addActionListener(this);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		lblType.setText(label);
		pack();
		setLocationRelativeTo(owner);
		getRootPane().setDefaultButton(btnOk);
		DlgKeyHandler.addDefaultKeysHandler(this, btnOk, btnCancel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Adds the UI to the list and its component as a tab in one step, which keeps list and tab
	 * indices aligned.
	 */
	public void addModUI(ModifierRangeUI ui) {
		modUIs.add(ui);
		paneModVis.addTab(ui.getTitle(),ui.getComponent());
	}

	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}
	/**
	 * Uses the selected tab's UI. With no tabs the index is -1, and the list lookup throws. Any
	 * failure while reading is printed and shown in an error box, and the dialog stays open.
	 */
	public void onbtnImport() {
		ModifierRangeUI ui = (ModifierRangeUI)modUIs.get(paneModVis.getSelectedIndex());
		JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
		fileDlg.setFileFilter(new ExtensionFilter("csv","Comma Separated Value"));
		fileDlg.setDialogTitle("Select CSV file");
		if (fileDlg.showOpenDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION) {
			try {
				ui.importFile(fileDlg.getSelectedFile().getPath());
			} catch(Throwable t) {
				t.printStackTrace();
				JOptionPane.showMessageDialog(paneModVis,"Problem reading file","Bad File",JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Uses the same tab-to-UI lookup as import. A failure while writing is printed and reported,
	 * and the dialog stays open.
	 */
	public void onbtnExport() {
		ModifierRangeUI ui = (ModifierRangeUI)modUIs.get(paneModVis.getSelectedIndex());
		JFileChooser fileDlg = new JFileChooser(new File(".").getPath());
		fileDlg.setFileFilter(new ExtensionFilter("csv","Comma Separated Value"));
		fileDlg.setDialogTitle("Select CSV file");
		if (fileDlg.showSaveDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION) {
			File file = Util.enforceExtension(fileDlg.getSelectedFile(),".csv");
			try {
				ui.exportFile(file.getPath());
			} catch(Throwable t) {
				t.printStackTrace();
				JOptionPane.showMessageDialog(paneModVis,"Problem saving file","Bad File",JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Saves each UI in tab order before closing. Cancel never calls save.
	 */
	public void onbtnOk() {
		for(int i=0;i<modUIs.size();i++) {
			ModifierRangeUI ui = (ModifierRangeUI)modUIs.get(i);
			ui.save();
		}
		dispose();
	}
	public void onbtnCancel() {
		dispose();
	}
}
