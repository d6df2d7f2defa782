// Stand-in for the pd.pfranz.ui library's MessageDlg, written from its callers in gub.*:
// shows a long text, which can be scrolled and copied, with a Close button.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MessageDlg extends JDialog {
	/** Shows the dialog; a modal one returns when it is closed. */
	public MessageDlg(Frame owner, String title, String text, boolean modal) {
		super(owner, title, modal);
		JTextArea area = new JTextArea(text, 20, 60);
		area.setEditable(false);
		area.setCaretPosition(0);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(close);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(close);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
