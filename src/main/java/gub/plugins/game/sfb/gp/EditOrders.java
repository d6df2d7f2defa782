/*
 * Modal dialog that shows the given text in an editable area and, on OK, captures the edited text.
 * The caller reads it through getOrders() once the constructor, which shows the dialog, has
 * returned.
 */
package gub.plugins.game.sfb.gp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class EditOrders extends JDialog implements ActionListener {
	protected JTextArea orders;
	/**
	 * Stays null unless OK is pressed, so a null from getOrders means the edit was cancelled or
	 * the window was closed.
	 */
	protected String newOrders;
	
	public EditOrders(Frame frame, String title, String orders) {
		super(frame, title, true);
		init(orders);
	}

	protected void init(String text) {
		orders = new JTextArea();
		if (text != null) {
			orders.setText(text);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(orders, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		Dimension dim = getSize();
		// Keeps the packed width but fixes the height at 200 pixels.
		setSize(dim.width, 200);
		UIUtils.centerDialog(this);
		show();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			try {
				Document doc = orders.getDocument();
				// Reads the whole document from offset 0; if this fails, newOrders stays null and
				// the dialog still closes.
				newOrders = doc.getText(0, doc.getLength());
			} catch (BadLocationException ex) {};
			dispose();
		} else if (e.getActionCommand().equals("CANCEL")) {
			dispose();
		}
	}
	
	public String getOrders() {
		return newOrders;
	}
}
