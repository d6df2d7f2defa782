package gub;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * A modeless "please wait" box, shown while the caller downloads; the caller disposes it.
 */
public class DownloadMsgDlg extends JDialog {

	public DownloadMsgDlg(Frame owner, String title, String message) {
		// Modeless, so show returns and the caller can go on with the download.
		super(owner, title, false);
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(label, BorderLayout.CENTER);
		// The user cannot close it; only the caller's dispose removes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		show();
		// The download runs on this thread next, so paint the message now.
		((JComponent)getContentPane()).paintImmediately(0, 0, getContentPane().getWidth(), getContentPane().getHeight());
	}
}
