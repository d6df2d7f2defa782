/*
 * Asks for the board's rows and columns in a modal dialog whose constructor blocks in show until
 * OK or Cancel disposes it. The caller then checks wasCancelled and reads getNumOfRows and
 * getNumOfColumns, which return the spinner values.
 */
package gub.board;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import pd.pfranz.ui.UIUtil;

/**
 * Modal dialog asking for the number of rows and columns of the board. It is shown by the
 * constructor; the caller then reads the result.
 */
public class BoardSizeDlg extends JDialog implements ActionListener {
	JSpinner rows;
	JSpinner columns;
	/**
	 * Stays true when the window is closed without OK.
	 */
	boolean wasCancelled = true;

	public BoardSizeDlg(Frame frame, String title, int numOfRows, int numOfColumns) {
		super(frame, title, true);
		// Each spinner accepts 1 to 999, and a starting value below 1, such as 0, is raised to 1.
		rows = new JSpinner(new SpinnerNumberModel(Math.max(1, numOfRows), 1, 999, 1));
		columns = new JSpinner(new SpinnerNumberModel(Math.max(1, numOfColumns), 1, 999, 1));
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel("Rows:"));
		fields.add(rows);
		fields.add(new JLabel("Columns:"));
		fields.add(columns);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		// The buttons send the commands OK and CANCEL, handled in actionPerformed.
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
		show();
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

	public int getNumOfRows() {
		return ((Integer) rows.getValue()).intValue();
	}

	public int getNumOfColumns() {
		return ((Integer) columns.getValue()).intValue();
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			try {
				// commitEdit takes text typed but not yet committed; if it does not parse, the
				// last valid values stay and OK still succeeds.
				rows.commitEdit();
				columns.commitEdit();
			} catch (ParseException pe) {
				// the spinners keep their last valid values
			}
			wasCancelled = false;
			dispose();
		} else if ("CANCEL".equals(e.getActionCommand())) {
			dispose();
		}
	}
}
