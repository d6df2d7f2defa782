/*
 * Applies the campaign visibility rules to every game piece from a modal dialog. Start takes the
 * piece list, sizes the progress bar to it and runs a ProcessShips job on a new thread. That job
 * posts progress through UpdateProgress on the Swing event thread and clears the shared process
 * field when it ends. Cancel flags the running job, or closes the dialog when no job is running.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import pd.foam.FoamLoader;
import pd.pfranz.util.HexMapUtil;

public class ApplyVisibilityRulesDlg extends JDialog implements ActionListener {
	private JButton btnStart;
	private JButton btnCancel;
	private JLabel lblProgress;
	private JProgressBar progressBar;
	GameController gc;
	ProcessShips process;

	public ApplyVisibilityRulesDlg(Frame owner,GameController gc) {
		super(owner,"Apply Visibility Rules",true);
		this.gc = gc;
		JPanel panel = (JPanel)FoamLoader.loadResource("forms/sfb_campaign/AssignVisibilityRules.gui_xml");
		setContentPane(panel);
		btnStart = (JButton)DialogResource.getComponentByName(panel, "btnStart");
		btnCancel = (JButton)DialogResource.getComponentByName(panel, "btnCancel");
		lblProgress = (JLabel)DialogResource.getComponentByName(panel, "lblProgress");
		progressBar = (JProgressBar)DialogResource.getComponentByName(panel, "progressBar");

		btnStart.addActionListener(this);
		btnCancel.addActionListener(this);
		pack();
		setLocationRelativeTo(owner);
		getRootPane().setDefaultButton(btnStart);
		DlgKeyHandler.addDefaultKeysHandler(this, btnStart, btnCancel);
		// The close box does nothing, so the dialog can only be closed through onbtnCancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// The dialog is modal, so this call blocks the constructor's caller until the dialog is
		// disposed.
		show();
	}
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}

	public void onbtnStart() {
		Vector gps = gc.getGamePieces(false);

		progressBar.setMinimum(0);
		progressBar.setMaximum(gps.size());
		System.out.println("min = 0, max = "+gps.size());
		process = new ProcessShips(progressBar,gps,gc);
		btnStart.setEnabled(false);
		new Thread(process).start();
	}

	/**
	 * During a run, the first Cancel only sets the flag. The run then clears process in its
	 * finally block, so the next Cancel disposes the dialog.
	 */
	public void onbtnCancel() {
		if (process != null) {
			process.cancel();
		} else {
			dispose();
		}
	}
	//========================================================================
	/**
	 * Works out, for every piece, which other owners can see it and with what action.
	 */
	class ProcessShips implements Runnable 
	{
		JProgressBar bar;
		GameController gc;
		Vector gps;
		boolean cancelled;

		public ProcessShips(JProgressBar bar,Vector gps,GameController gc)
		{
			this.bar = bar;
			this.gps = gps;
			this.gc = gc;
		}

		/**
		 * For each target, this clears its visible-to list. Then, for each piece with a different
		 * owner, it tests every range band from the highest index down. Example: a band visibility
		 * of 6, target modifier 1 and viewer modifier 0 under option 2 (both) gives 7. A viewer at
		 * range 7 qualifies, and the target gets that viewer's owner with actions[band]. Every
		 * piece must be a UnitGamePiece, or the cast throws.
		 */
		public void run() {
			SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
			int actions[] = board.getActions();
			int terrainModOption = board.getTerrainModOption();
			try {
				System.out.println("Number Of Pieces= " + gps.size());
				for(int i=0;i<gps.size();i++) {
					GamePiece gp = (GamePiece)gps.elementAt(i);
					String owner = gp.getOwner();
					int hexMod = board.calcVisibilityModifierForHex(gp.getBoardLocation());

					gp.clearVisibleTo();
					System.out.println("target = "+gp.getLabel());
					// option 1: only the viewer's hex modifies visibility
					if (terrainModOption == 1) {
						hexMod = 0;
					}
					UpdateProgress t = new UpdateProgress(bar,i+1);
					SwingUtilities.invokeLater(t);
					for(int j=0;j<gps.size();j++) {
						UnitGamePiece gpViewFrom = (UnitGamePiece)gps.elementAt(j);
						if (!owner.equals(gpViewFrom.getOwner())) {
							int viewerHexMod = board.calcVisibilityModifierForHex(gpViewFrom.getBoardLocation());
							// option 0: only the target's hex modifies visibility
							if (terrainModOption == 0) {
								viewerHexMod = 0;
							}
							int totalRangeMod = hexMod + viewerHexMod;
							int range = HexMapUtil.range(gp.getBoardLocation(),gpViewFrom.getBoardLocation());
							for(int rangeNum=board.getNumOfRanges()-1;rangeNum>=0; rangeNum--) {
								int visibility = gpViewFrom.getVisibleRange(rangeNum);
								System.out.println("  from = "+gpViewFrom.getLabel()+" range = "+range+" visibility = "+(visibility+totalRangeMod));
								// Widening to long stops the sum of visibility and modifiers from
								// overflowing int.
								if (range <= ((long)visibility + totalRangeMod)) {
									gp.addToVisibleTo(gpViewFrom.getOwner(),actions[rangeNum]);
								}
							}
						}
					}
					// Cancellation is only noticed after a whole target has been checked against
					// every viewer.
					if (isCancelled()) {
						return;
					}
				}
			} finally {
				// Runs on completion, cancel or exception. It re-enables Start and clears process,
				// so the next Cancel closes the dialog.
				btnStart.setEnabled(true);
				process = null;
			}
		}

		synchronized
		public boolean isCancelled()
		{
			return cancelled;
		}

		synchronized
		public void cancel()
		{
			cancelled = true;
		}
	}
	/**
	 * Carries one progress value onto the event thread. Posting i+1 lets the bar reach its maximum
	 * on the last piece.
	 */
	static class UpdateProgress implements Runnable {
		int value;
		JProgressBar bar;
		public UpdateProgress(JProgressBar bar,int value) {
			this.bar = bar;
			this.value = value;
		}
		public void run() {
			 bar.setValue(this.value);
		}
	}
}
