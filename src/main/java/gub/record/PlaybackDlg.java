/*
 * A non-modal dialog whose buttons drive the game controller's playback. Step, Play All, Play To
 * Mark and Mark call gc.step, gc.playbackAll, gc.playbackUntilMark and gc.mark, and Close only
 * hides the dialog. The label above the buttons shows the controller's playback position, its
 * record count and whether it is recording. The label is refreshed when the dialog is built,
 * whenever its window is activated, and after each action that reaches the controller.
 */
package gub.record;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Controls the playback of the game's recording: step, play to a mark,
 * play all, and mark the current position.
 */
public class PlaybackDlg extends JDialog implements ActionListener {
	static final long serialVersionUID = -5323340185393622713L;

	/**
	 * Each button's action command; actionPerformed picks the controller call by comparing the
	 * event's command with these strings.
	 */
	static final String ACTION_STEP = "ACTION_STEP";
	static final String ACTION_PLAY_TO_MARK = "ACTION_PLAY_TO_MARK";
	static final String ACTION_PLAY_ALL = "ACTION_PLAY_ALL";
	static final String ACTION_MARK = "ACTION_MARK";
	static final String ACTION_CLOSE = "ACTION_CLOSE";

	GameController gc;
	JLabel lblPosition = new JLabel("", JLabel.CENTER);

	public PlaybackDlg(Frame owner, GameController gc) {
		super(owner, "Playback Recording", false);
		this.gc = gc;
		JPanel buttons = new JPanel(new GridLayout(1, 0, 4, 4));
		buttons.add(Util.makeButton("Step", ACTION_STEP, this));
		buttons.add(Util.makeButton("Play To Mark...", ACTION_PLAY_TO_MARK, this));
		buttons.add(Util.makeButton("Play All", ACTION_PLAY_ALL, this));
		buttons.add(Util.makeButton("Mark...", ACTION_MARK, this));
		buttons.add(Util.makeButton("Close", ACTION_CLOSE, this));
		getContentPane().add(lblPosition, BorderLayout.NORTH);
		getContentPane().add(buttons, BorderLayout.CENTER);
		// Refreshing on activation lets the label catch up with changes made while another window
		// had focus, such as records added during recording.
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				updatePosition();
			}
		});
		// Closing hides the dialog instead of disposing it, so the same instance and its listeners
		// can be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		updatePosition();
		pack();
		setLocationRelativeTo(owner);
	}

	void updatePosition() {
		lblPosition.setText("Record " + gc.currentPlaybackPosition() + " of " + gc.numOfRecords()
				+ (gc.isRecording() ? " (recording)" : ""));
	}

	/**
	 * Close returns before the label refresh. The last branch serves both mark commands and first
	 * asks for a name. Cancel gives null, which returns without calling the controller or
	 * refreshing the label.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (ACTION_CLOSE.equals(cmd)) {
			setVisible(false);
			return;
		}
		if (ACTION_STEP.equals(cmd)) {
			gc.step();
		} else if (ACTION_PLAY_ALL.equals(cmd)) {
			gc.playbackAll();
		} else {
			String name = JOptionPane.showInputDialog(this, "Name of the mark:");
			if (name == null)
				return;
			if (ACTION_MARK.equals(cmd))
				gc.mark(name);
			else
				gc.playbackUntilMark(name);
		}
		updatePosition();
	}
}
