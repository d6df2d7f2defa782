/*
 * Panel for editing a speed plot. Next to the move count it shows the cost of the edits against a
 * copy of the plot taken at init. Its renderer draws the current plot in black and the original in
 * blue.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.plugins.game.sfb.exceptions.InvalidSpeedChangeException;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

public class ChangeSpeedPlotPanel extends SpeedPlotPanel
{
	static final String ACTION_SELECT_CELL = "SELECT_CELL";
	SpeedPlot origSp;
	JLabel costOfChange;
	boolean initialUseImp;
	public ChangeSpeedPlotPanel(String speedPlot, int lockImpulse, double moveCost, boolean useImp)
	{
		super(speedPlot, lockImpulse, moveCost, useImp);
		initialUseImp = useImp;
		this.moveCost = moveCost;
	}
	protected void init(boolean useImp)
	{
		// The copy is parsed from the text form of sp, so later edits to sp do not reach it.
		origSp = new SpeedPlot(sp.toString());
		super.init(useImp);
		// When useImp is true the useImpulse control is disabled, so the setting cannot be changed
		// here.
		useImpulse.setEnabled(!useImp);
		costOfChange = new JLabel("Cost Of Change : 0");
		labelPanel.add(costOfChange, BorderLayout.EAST);
	}
	protected void updateNumOfMoves()
	{
		super.updateNumOfMoves();
		try
		{
			// Counts changes from the impulse after lockImpulse. With moveCost 0.5, a cost of 4
			// shows "4 (Energy = 2.0)"; a change the plot rejects shows "Invalid".
			int cost = origSp.costOfChanges(sp, lockImpulse+1);
			if(moveCost <= 0)
			{
				costOfChange.setText("Cost Of Change : "+cost);
			}
			else
			{

				double energyCost = Util.round(cost*moveCost, 3);
				costOfChange.setText("Cost Of Change : "+ cost + " (Energy = "+energyCost+")");
			}
		}
		catch(InvalidSpeedChangeException badPlot)
		{
			costOfChange.setText("Cost Of Change : Invalid");
		}
		costOfChange.repaint();
	}
	protected TableCellRenderer getTableCellRenderer()
	{
		MultiSpeedPlotCellRenderer.SpeedPlotColor[] plots = new MultiSpeedPlotCellRenderer.SpeedPlotColor[2];
		plots[0] = new MultiSpeedPlotCellRenderer.SpeedPlotColor(sp, Color.white, Color.black);
		plots[1] = new MultiSpeedPlotCellRenderer.SpeedPlotColor(origSp, Color.white, Color.blue);
		return new MultiSpeedPlotCellRenderer(plots);
	}
}
