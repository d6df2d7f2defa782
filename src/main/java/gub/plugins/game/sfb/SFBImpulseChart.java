/*
 * Wraps an impulse chart table in a scroll pane and forwards speed lists and the current impulse
 * to that table.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SFBImpulseChart extends JPanel
{
   SFBPlugin plugin;
   ImpulseChartTableModel impModel;
   ImpulseChartTable impulseChart;

   public SFBImpulseChart(SFBPlugin plugin)
   {
      this.plugin = plugin;
      init();
   }

   protected void init()
   {
      setLayout(new BorderLayout());
      impModel = new ImpulseChartTableModel(32);
      impulseChart = new ImpulseChartTable(impModel);
      JScrollPane scroller = new JScrollPane(impulseChart);
      add(scroller, BorderLayout.CENTER);
      // Sizing the viewport to the table's preferred size lets the scroll pane show the whole
      // table when there is room.
      impulseChart.setPreferredScrollableViewportSize(
                        impulseChart.getPreferredSize());
   }

   public void setSpeeds(List speeds)
   {
      impulseChart.setSpeeds(speeds);
   }

   public void setImpulse(int impulse)
   {
      impulseChart.setImpulse(impulse);
   }
}
