/*
 * Dialog that wraps a GamePieceSelector panel with Ok and Cancel buttons. Ok tells the selector to
 * add its chosen piece and closes; Cancel closes and records the cancellation for wasCancelled.
 * The dialog sizes and shows itself at the end of construction, so a modal one does not return
 * from its constructor until it closes, and wasCancelled can be read right after.
 */
package gub.plugins.game;

import gub.GameController;
import gub.GamePieceSelector;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class GamePieceSelectorDlg extends JDialog implements ActionListener {

	final static String ACTION_CANCEL = "ACTION_CANCEL";
	final static String ACTION_OK = "ACTION_OK";

	private GamePieceSelector	pieceSelector;
	private GameController		gc;
	/**
	 * Stays false when the dialog closes through Ok or through the window's own close control.
	 */
	protected boolean wasCancelled;

	public GamePieceSelectorDlg(Frame frame, GameController gc, boolean modal, boolean hideIcon) {
		super(frame, "Piece Selection Dialog", modal);
		this.gc = gc;
		init(hideIcon);
	}

	public GamePieceSelectorDlg(Frame frame, GameController gc, boolean modal) {
		this(frame, gc, modal, false);
	}

	public GamePieceSelectorDlg(Frame frame, GameController gc) {
		this(frame, gc, true);
	}

	/**
	 * Hands a null controller to the selector.
	 */
	public GamePieceSelectorDlg(Frame frame) {
		this(frame, null, true);
	}

	protected void init(boolean hideIcon) {

		pieceSelector = new GamePieceSelector(gc, hideIcon);

		JPanel	panel = pieceSelector;
		JPanel	buttonPanel = new JPanel();
		JButton	jbtn;

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		jbtn = new JButton("Ok");
		jbtn.setActionCommand(ACTION_OK);
		jbtn.addActionListener(this);
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());

		jbtn = new JButton("Cancel");
		jbtn.setActionCommand(ACTION_CANCEL);
		jbtn.addActionListener(this);
		buttonPanel.add(jbtn);
		buttonPanel.add(Box.createHorizontalGlue());

		setSize(300, 500);
		// Must remain the last step: a modal show blocks here, so anything placed after it would
		// run only once the dialog has closed.
		show();
	}

	public boolean wasCancelled(){
		return wasCancelled;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(ACTION_OK)) {
			pieceSelector.addSelectedPiece();
			dispose();
		} else if (e.getActionCommand().equals(ACTION_CANCEL)) {
			wasCancelled = true;
			dispose();
		}
	}
}
