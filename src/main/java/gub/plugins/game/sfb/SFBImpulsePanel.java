package gub.plugins.game.sfb;

import gub.Util;
import gub.board.GameBoardToolBar;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

/**
 * The action bar of an SFB board: the current turn and impulse, the speeds that move in this
 * impulse, buttons to step the impulse, and the Activity and Fire buttons that start the
 * simultaneous decisions. The full bar (on the board) also holds the board tool bar and shows the
 * speeds on a strip of the 32 speeds; the short bar (on the pieces dialog) lists them as text.
 */
public class SFBImpulsePanel extends JPanel implements ActionListener {
	static final String ACTION_PREVIOUS = "ACTION_PREVIOUS_IMPULSE";
	static final String ACTION_NEXT = "ACTION_NEXT_IMPULSE";
	static final String ACTION_ACTIVITY = "ACTION_ACTIVITY";
	static final String ACTION_FIRE = "ACTION_FIRE";

	SFBPlugin plugin;
	boolean fullBar;
	int turn;
	int impulse;

	JLabel turnImpulse = new JLabel();
	JLabel movingSpeeds;
	SpeedChartTable speedStrip;
	JButton previous, next, activity, fire;

	public SFBImpulsePanel(SFBPlugin plugin, SFBGameBoard board, boolean fullBar) {
		super(new BorderLayout());
		this.plugin = plugin;
		this.fullBar = fullBar;

		JPanel bar = new JPanel();
		bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
		bar.add(turnImpulse);
		bar.add(Box.createHorizontalStrut(5));
		if (fullBar) {
			// One column for each of the 32 speeds.
			speedStrip = new SpeedChartTable(new SpeedChartTableModel(32));
			for (int i = 0; i < speedStrip.getColumnCount(); i++) {
				TableColumn col = speedStrip.getColumnModel().getColumn(i);
				col.setPreferredWidth(20);
				col.setMinWidth(20);
			}
			speedStrip.setToolTipText("Speeds that move in this impulse");
			bar.add(speedStrip);
		} else {
			movingSpeeds = new JLabel();
			bar.add(movingSpeeds);
		}
		bar.add(Box.createHorizontalGlue());
		previous = addButton(bar, "<", ACTION_PREVIOUS, "Back one impulse");
		next = addButton(bar, ">", ACTION_NEXT, "Next impulse");
		activity = addButton(bar, "Activity", ACTION_ACTIVITY, "Make the activity decision");
		activity.setMnemonic('y');
		fire = addButton(bar, "Fire", ACTION_FIRE, "Make the fire decision");

		if (fullBar) {
			add(new GameBoardToolBar(board), BorderLayout.NORTH);
			add(bar, BorderLayout.SOUTH);
		} else {
			add(bar, BorderLayout.CENTER);
		}
		// Shows " Imp : 0.0 " until the turn and impulse are set.
		updateLabel();
	}

	protected JButton addButton(JPanel bar, String label, String command, String tip) {
		JButton btn = Util.makeButton(label, command, this);
		btn.setMargin(new Insets(1, 4, 1, 4));
		btn.setToolTipText(tip);
		bar.add(btn);
		return btn;
	}

	/** Turn, 1-based. */
	public void setCurrentTurn(int turn) {
		this.turn = turn;
		updateLabel();
	}

	/** Impulse, 1-based. */
	public void setCurrentImpulse(int impulse) {
		this.impulse = impulse;
		updateLabel();
	}

	protected void updateLabel() {
		// For example, turn 3, impulse 12 shows " Imp : 3.12 ".
		turnImpulse.setText(" Imp : " + turn + "." + impulse + " ");
	}

	/** Shows those of the given speeds that move in the current impulse. */
	public void setCurrentSpeeds(List speeds) {
		List moving = new ArrayList();
		StringBuffer buf = new StringBuffer();
		// A null list shows no moving speeds. Every element must be an Integer.
		for (int i = 0; speeds != null && i < speeds.size(); i++) {
			Integer speed = (Integer) speeds.get(i);
			// The speeds are tested against the stored impulse, so setCurrentImpulse must be
			// called before this method when both change.
			if (SFBPlugin.doesSpeedMoveThisImpulse(speed.intValue(), impulse)) {
				moving.add(speed);
				buf.append(buf.length() == 0 ? "Moving: " : ", ").append(speed);
			}
		}
		// Exactly one of speedStrip and movingSpeeds exists, depending on fullBar.
		if (speedStrip != null) {
			speedStrip.setSpeeds(moving);
			speedStrip.repaint();
		} else {
			movingSpeeds.setText(buf.toString());
		}
	}

	public void enableActivityFireButtons() {
		setButtonsEnabled(true);
	}

	public void disableActivityFireButtons() {
		setButtonsEnabled(false);
	}

	/**
	 * The impulse step buttons are switched together with Activity and Fire.
	 */
	protected void setButtonsEnabled(boolean enabled) {
		previous.setEnabled(enabled);
		next.setEnabled(enabled);
		activity.setEnabled(enabled);
		fire.setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent e) {
		if (ACTION_PREVIOUS.equals(e.getActionCommand())) {
			plugin.previousImpulse();
		} else if (ACTION_NEXT.equals(e.getActionCommand())) {
			plugin.nextImpulse();
		} else if (ACTION_ACTIVITY.equals(e.getActionCommand())) {
			// The board bar offers the full decision list, the pieces dialog the abbreviated one.
			plugin.startActivityDecision(fullBar ? plugin.getActivityDecisionList() : plugin.getActivityDecisionAbbrevList());
		} else if (ACTION_FIRE.equals(e.getActionCommand())) {
			plugin.startFireDecision();
		}
	}
}
