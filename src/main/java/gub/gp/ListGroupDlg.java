/*
 * Dialog that shows the names of the groups a piece belongs to, in a list with an OK button that
 * closes it. The constructor builds, packs and shows the dialog at once, so with modal set to true
 * it does not return until the dialog is closed.
 */
package gub.gp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

public class ListGroupDlg extends JDialog implements ActionListener {
	public ListGroupDlg(Frame frame, String name, Vector groupNames, boolean modal) {
		super(frame, "List of Groups Piece "+name+" Belongs To", modal);
		init(groupNames);		
	}
	
	protected void init(Vector groupNames) {
		JPanel panel = new JPanel();
		JList groups = new JList(groupNames);
		JButton btn = new JButton("OK");
		btn.setActionCommand("OK");
		btn.addActionListener(this);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(btn);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(groups, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);
		pack();
		// For a modal dialog this call blocks until dispose runs.
		show();
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("OK")) {
			dispose();
		}
	}
	
	
}
