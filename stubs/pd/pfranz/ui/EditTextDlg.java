// Stand-in for the pd.pfranz.ui library's EditTextDlg, written from its callers in gub.*:
// a modal dialog in which to write or edit a text.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EditTextDlg extends JDialog implements ActionListener {
	JTextArea area;
	String enteredText;

	/** Shows the dialog with the text, of the size given; returns when it is closed. */
	public EditTextDlg(Frame owner, String title, String text, Dimension size) {
		super(owner, title, true);
		area = new JTextArea(text);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		setSize(size);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand()))
			enteredText = area.getText();
		dispose();
	}

	/** The text, or null if the dialog was cancelled. */
	public String getEnteredText() {
		return enteredText;
	}
}
