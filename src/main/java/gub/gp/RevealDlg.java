/*
 * Modal dialog that lets the user choose which attributes of a piece to reveal and to whom. init
 * builds the list, the "Reveal to" box and the buttons, then calls show(), so the constructor does
 * not return until the dialog is closed. Only after that should the caller read getAttributes and
 * getRevealTo, which return null unless Reveal was pressed with at least one attribute chosen.
 */
package gub.gp;

import gub.GUB;
import gub.plugins.game.ColumnDescriptionListModel;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.sgbeal.ui.UIUtils;

/**
 * Display a dialog that allows the user to select the attributes revealed.  This
 * brings up a dialog box that has all the possible attributes showing.  The user
 * can then select the parts of the piece to be revealed.
 */
public class RevealDlg extends JDialog implements ActionListener {
	static final String ACTION_REVEAL="ACTION_REVEAL";
	static final String ACTION_CANCEL="ACTION_CANCEL";
	/**
	 * Starts as true, so closing the window or pressing Cancel leaves the dialog counted as
	 * cancelled, and only a Reveal with a selection clears it.
	 */
	boolean wasCancelled=true;
	String[] selected;
	JList attributes;
	JComboBox revealTo;
	public RevealDlg(Frame frame, String title, GamePlugin.ColumnDescriptionList headings, Vector allAttributes, Vector revealAttributes, String[] users) {
	 	super(frame,title,true);
		init(headings,allAttributes,revealAttributes, users);
	}
	protected void init(GamePlugin.ColumnDescriptionList headings, Vector allAttributes, Vector revealAttributes, String[] users) {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Highlight the Attributes you want revealed:"),BorderLayout.NORTH);
		attributes=new JList(new ColumnDescriptionListModel(headings.getColumns(allAttributes), false));
		getContentPane().add(new JScrollPane(attributes), BorderLayout.CENTER);
		// Each attribute in revealAttributes is preselected at its position in allAttributes, and
		// attributes not found there are ignored.
		for(int i=0;i<revealAttributes.size();++i) {
			int index=allAttributes.indexOf(revealAttributes.elementAt(i));
			if(index>=0) {
				attributes.addSelectionInterval(index,index);
			}
		}

		JButton btn=new JButton("Select All");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				attributes.setSelectionInterval(0,attributes.getModel().getSize()-1);
			}
		});
		JPanel sidePanel=new JPanel();
		sidePanel.setLayout(new BoxLayout(sidePanel,BoxLayout.Y_AXIS));
		sidePanel.add(Box.createVerticalGlue());
		sidePanel.add(btn);
		sidePanel.add(Box.createVerticalGlue());
		getContentPane().add(sidePanel,BorderLayout.EAST);

		JPanel panel=new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));

		// "All" is always the first choice, and the current user's own name is left out. For users
		// {"ann", "me"} with "me" logged in, the list is {"All", "ann"}.
		Vector userList=new Vector();
		userList.addElement("All");
		if(users!=null) {
			String me=GUB.getGUB().getUserName();
			for(int i=0; i<users.length; ++i) {
				if(!me.equals(users[i]))
					userList.addElement(users[i]);
			}
		}

		JPanel userPanel=new JPanel(new BorderLayout());
		JLabel label=new JLabel("Reveal to: ");
		revealTo=new JComboBox(userList);
		// An editable box lets the user type a name that is not in the list, and that typed text
		// is what getRevealTo returns.
		revealTo.setEditable(true);
		userPanel.add(label, BorderLayout.WEST);
		userPanel.add(revealTo,BorderLayout.CENTER);
		label.setDisplayedMnemonic('t');
		label.setLabelFor(revealTo);

		JPanel btnPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		btn=new JButton("Reveal");
		btn.setMnemonic(KeyEvent.VK_R);
		btn.setActionCommand(ACTION_REVEAL);
		btn.addActionListener(this);
		btnPanel.add(btn);
		btn=new JButton("Cancel");
		btn.setMnemonic(KeyEvent.VK_C);
		btn.setActionCommand(ACTION_CANCEL);
		btn.addActionListener(this);
		btnPanel.add(btn);
		panel.add(userPanel);
		panel.add(btnPanel);
		getContentPane().add(panel,BorderLayout.SOUTH);

		pack();
		UIUtils.centerDialog(this);
		show();
	}
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals(ACTION_REVEAL)) {
			selected=((ColumnDescriptionListModel)attributes.getModel()).getAttributeNames(attributes.getSelectedIndices());
			// Pressing Reveal with nothing highlighted closes the dialog but leaves wasCancelled
			// true, so the caller sees it as a cancel.
			if((selected==null)||(selected.length==0)) {
				dispose();
				return;
			}
			wasCancelled=false;
			dispose();
		} else if(e.getActionCommand().equals(ACTION_CANCEL)) dispose();
	}
	/**
	 * Get the attributes that are to be revealed.
	 */
	public String[] getAttributes() {
		// A cancelled dialog reports null instead of any attribute names it may have picked up.
		if(wasCancelled) return null;
		return selected;
	}
	/**
	 * Get the name of the person the attributes are to be revealed to.
	 */
	public String getRevealTo() {
		if(wasCancelled) return null;
		// The cast to String holds because the list entries are strings and text typed into the
		// editable box comes back as a String.
		return (String)revealTo.getSelectedItem();
	}
	public boolean wasCancelled() {
		return wasCancelled;
	}
}
