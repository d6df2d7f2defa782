/*
 * Colors a speed-plot grid so several plots can be shown in one table. Row r stands for impulse
 * r+1 and column c for speed 32-c, and a cell takes the colors of the first plot whose speed at
 * that impulse matches. SpeedPlotColor pairs each plot with its colors.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MultiSpeedPlotCellRenderer extends DefaultTableCellRenderer {
  SpeedPlotColor[] sps;

  public MultiSpeedPlotCellRenderer(SpeedPlotColor[] sps) {
	this.sps = sps;
  }

  public void setSpeedPlot(SpeedPlotColor[] sps) {
    this.sps = sps;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // Selected cells keep the selection colors set by the superclass.
    if (!isSelected && sps != null) { // Only do if not selected!
      int i = 0;
		  for(i = 0; i < sps.length; i++) {
  		  // For example, row 0, column 2 matches a plot moving at speed 30 on impulse 1. When
  		  // plots overlap, the earlier array entry wins.
  		  if (sps[i].getSpeedPlot().getSpeed(row+1) == (32 - column)) {
          comp.setBackground(sps[i].getBackground());
          comp.setForeground(sps[i].getForeground());
          break;
  		  }
  		}
		  // The reused renderer component keeps the last colors set on it, so unmatched cells must
		  // be reset to white and black explicitly.
		  if (i >= sps.length) {
        comp.setBackground(Color.white);
        comp.setForeground(Color.black);
      }
      return comp;
    }
    return comp;
  }

  static class SpeedPlotColor {
    protected SpeedPlot sp;
    protected Color background;
    protected Color foreground;

    /**
     * The foreground color comes before the background color in the arguments.
     */
    public SpeedPlotColor(SpeedPlot sp, Color fore, Color back) {
	   this.sp = sp;
	   this.background = back;
	   this.foreground = fore;
	}

	public void setSpeedPlot(SpeedPlot p) {
      sp = p;
	}

	public SpeedPlot getSpeedPlot() {
      return sp;
	}

	public void setBackground(Color back) {
      background = back;
	}

	public Color getBackground() {
      return background;
	}

	public void setForeground(Color fore) {
      foreground = fore;
	}

	public Color getForeground() {
      return foreground;
	}
  }
}
