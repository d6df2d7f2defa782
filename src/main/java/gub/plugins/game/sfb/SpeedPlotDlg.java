/*
 * A modal dialog for editing a speed plot string: the constructor builds a SpeedPlotPanel, adds
 * OK/Cancel buttons and shows itself. Because the dialog is modal, the constructor does not return
 * until OK or Cancel disposes it. After that, getSpeedPlot returns the edited plot, or null if the
 * dialog was not confirmed.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class SpeedPlotDlg extends JDialog implements ActionListener {
	SpeedPlotPanel spPanel;
	/**
	 * Starts true so that closing the window any way other than OK makes getSpeedPlot return null.
	 */
	boolean wasCancelled = true;
	
	public SpeedPlotDlg(Frame frame, String title, String speedPlot,
		int lockImpulse, double moveCost, boolean useImp)
	{
		super(frame, title, true);
		init(speedPlot, lockImpulse, moveCost, useImp);
	}
	
	protected void init(String speedPlot, int lockImpulse, double moveCost, boolean useImp) {
		spPanel = getSpeedPlotPanel(speedPlot, lockImpulse, moveCost, useImp);
		getContentPane().add(spPanel, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		Dimension dim = getSize();
		// Widens the packed size by half and keeps its height, e.g. a packed width of 400 becomes
		// 600.
		setSize(((dim.width* 3)/2), dim.height);
		UIUtils.centerDialog(this);
		// Blocks here until actionPerformed disposes the modal dialog, so every component must be
		// added before this call.
		show();
	}
	
	protected SpeedPlotPanel getSpeedPlotPanel(String speedPlot,
		int lockImpulse, double moveCost, boolean useImp)
	{
		// The lock impulse argument is passed on, so impulses up to it stay locked.
		return new SpeedPlotPanel(speedPlot, lockImpulse, moveCost, useImp);
	}
	
	public String getSpeedPlot() {
		if (wasCancelled)
			return null;
		else
			return spPanel.getSpeedPlot();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			wasCancelled = false;
			dispose();
		} else if (e.getActionCommand().equals("CANCEL"))
			dispose();
	}
}
