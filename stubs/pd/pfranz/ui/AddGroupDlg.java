// Stand-in for the pd.pfranz.ui library's AddGroupDlg, written from its callers in gub.*:
// asks for a group name, typed or picked from the existing ones.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class AddGroupDlg extends JDialog implements ActionListener {
	JComboBox names;
	String groupName;

	/** Shows the dialog; a modal one returns when it is closed. */
	public AddGroupDlg(Frame owner, Vector groupNames, String title, String prompt, boolean modal) {
		super(owner, title, modal);
		names = new JComboBox(groupNames == null ? new Vector() : groupNames);
		names.setEditable(true);
		names.setSelectedItem("");
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(new JLabel(prompt), BorderLayout.NORTH);
		getContentPane().add(names, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			Object item = names.getEditor().getItem();
			groupName = item == null ? "" : item.toString();
		}
		dispose();
	}

	/** The name entered, or null if the dialog was cancelled. */
	public String getGroupName() {
		return groupName;
	}
}
