/*
 * Speed plot dialog whose panel factory returns a ChangeSpeedPlotPanel, so it shows the cost of
 * changing the plot against the original plot.
 */
package gub.plugins.game.sfb;

import java.awt.Frame;

public class ChangeSpeedPlotDlg extends SpeedPlotDlg
{
	public ChangeSpeedPlotDlg(Frame frame, String title, String speedPlot, int lockImpulse, double moveCost, boolean useImp)
	{
		super(frame, title, speedPlot, lockImpulse, moveCost, useImp);
	}
	protected SpeedPlotPanel getSpeedPlotPanel(String speedPlot, int lockImpulse, double moveCost, boolean useImp)
	{
		return new ChangeSpeedPlotPanel(speedPlot, lockImpulse, moveCost, useImp);
	}
}
