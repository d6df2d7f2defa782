/*
 * Frame showing every loaded chart of one type, one tab per chart group, each tab a
 * ChartsGroupPanel of that group's charts. Construction builds the tabs, shows the frame and then
 * sizes the tables. Closing saves the column widths and hides the frame instead of disposing it.
 */
package gub.charts;

import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Generic JFrame to display ALL gub.charts.Chart's of one type, a tab per
 * <br> chart group.  Charts must be loaded by using
 * <br> gub.charts.Charts.loadCharts(String, String).
 * <br>This class is stand alone; simply create it and it will show itself.
 */
public class ChartsDlg extends JFrame implements RestoreSavePosition {
   
   String chartType;
   JTabbedPane tabs;
   
   
   public ChartsDlg(String title, String chartType)
   {
      super(title);
      this.chartType = chartType;
      init();
   }
   
   
   protected void init()
   {
      tabs = new JTabbedPane();
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(tabs,BorderLayout.CENTER);
      // Charts.loadCharts must already have run for chartType, because a type that was never
      // loaded gives null here.
      Enumeration enumKeys = Charts.getChartGroups(chartType);
      while(enumKeys.hasMoreElements()) {
         String group = (String)enumKeys.nextElement();
         tabs.addTab(group,new ChartsGroupPanel(getCharts(Charts.getChartGroupIds(chartType,group))));
      }
      
      setSize(400,275);
      // The tables are sized again after show, as ChartPanel.minimizeTable asks once the frame is
      // displayed.
      show();
      for(int i=0; i < tabs.getTabCount(); i++)
         ((ChartsGroupPanel)(tabs.getComponentAt(i))).minimizeTables();
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new CloseCleanup());
   }
   
   
   public String getWindowName()
   {
      // For chart type "Armor" this gives "ChartArmorWindows".
      StringBuffer sb = new StringBuffer("Chart");
      sb.append(chartType);
      sb.append("Windows");
      return sb.toString();
   }
   
   
   protected Vector getCharts(Vector chartNames)
   {
      // Ids with no loaded chart are skipped; a group with no id list gives null, and the
      // ChartsGroupPanel then stays empty.
      if(chartNames == null)
         return null;
      Vector vec = new Vector();
      for(int i=0; i < chartNames.size(); i++) {
         Chart chart = Charts.getChart(chartType,(String)chartNames.elementAt(i));
         if(chart != null)
            vec.addElement(chart);
      }
      return vec;
   }
   
   
   class CloseCleanup extends WindowAdapter {
      
      public void windowClosing(WindowEvent e)
      {
         for(int i=0; i < tabs.getTabCount(); i++)
            ((ChartsGroupPanel)(tabs.getComponentAt(i))).saveChartColumnWidths();
         hide();
      }
      
   }
   
}
