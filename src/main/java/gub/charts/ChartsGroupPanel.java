package gub.charts;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * JPanel showing a set of gub.charts.Chart's stacked vertically in a scroll
 * <br> pane, one ChartPanel per chart.
 */
public class ChartsGroupPanel extends JPanel {
   
   /**
    * panels holds the ChartPanels in the same order as charts.
    */
   Vector charts, panels = new Vector();
   
      
   /**
    * Whenever a value is selected in one of the charts, it will be sent along
    * <br> to vl, unless vl is null.
    */
   public ChartsGroupPanel(Vector charts, ChartPanel.ValueSelectedListener vl)
   {
      this.charts = charts;
      init(vl);
   }
   
   public ChartsGroupPanel(Vector charts)
   {
      this(charts,null);
   }
   
   public void minimizeTables()
   {
      for(int i=0; i < panels.size(); i++)
         ((ChartPanel)(panels.elementAt(i))).minimizeTable();
   }
   
   public void saveChartColumnWidths()
   {
      for(int i=0; i < panels.size(); i++)
         ((ChartPanel)(panels.elementAt(i))).saveChartColumnWidths();
   }
   
   protected void init(ChartPanel.ValueSelectedListener vl)
   {
      // With no charts the panel stays empty and both loops over panels do nothing.
      if(charts == null)
         return;
      JPanel p = new JPanel();
      p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
      for(int i=0; i < charts.size(); i++) {
         // Every chart panel gets the same listener, so a click in any chart reaches it.
         JComponent ti = createCharts((Chart)(charts.elementAt(i)),vl);
         panels.addElement(ti);
         p.add(ti);
         // Blank label as a spacer between stacked charts.
         p.add(new JLabel("  "));
         ti = null;
      }
      setLayout(new BorderLayout());
      add(new JScrollPane(p),BorderLayout.CENTER);
   }
   
   protected JComponent createCharts(Chart t, ChartPanel.ValueSelectedListener vl)
   {
      ChartPanel cp = new ChartPanel(t);
      if(vl != null) // Add user's listener to component.
         cp.addValueListener(vl);
      return cp;
   }
   
}
