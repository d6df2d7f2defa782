package gub.charts;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.MatrixTableModel;
import pd.pfranz.ui.UIUtil;

/**
 * Generic JPanel to hold one gub.charts.Chart.  The charts are assumed to
 * <br> be laid out as follows:<br>
 * <br>----------------------------------------------------------------------<br>
 * <br>| Weapon Id1 | Weapon Name1 |Optional Line 2 |Optional Line 3 |Optional Line 4 |
 * <br>| Column1    | Column 2     |Column3         |Column4         |Column5         |
 * <br>|  <data>    | <data>       |  <data>        | <data>         | <data>         |
 * <br>|  <data>    | <data>       |  <data>        | <data>         | <data>         |
 * <br>|  <data>    | <data>       |  <data>        | <data>         | <data>         |
 * <br>|<Weapon Id2>|<Weapon Name2>|Optional Line 2 |Optional Line 3 |Optional Line 4 |
 * <br>----------------------------------------------------------------------<br>
 * Clicking on a numeric cell in any column but the first will send
 * its value to all of the panel's ValueSelectedListeners.
 * <br>Weapon charts may be loaded by using gub.charts.Charts.loadCharts(String, String).
 */
public class ChartPanel extends JPanel {
   
   Chart chart;
   Vector vec = new Vector();
   JTable table;
   
      
   public ChartPanel(Chart chart)
   {
      this.chart = chart;
      init();
   }
   
   
   protected void init()
   {
      table = new JTable(new MatrixTableModel(chart.getMatrix()));
      JLabel title = new JLabel(chart.getName());
      table.addMouseListener(new ClickListener(table));
      // Reordering stays off because clicks map view columns straight onto matrix columns.
      table.getTableHeader().setReorderingAllowed(false);
      setLayout(new BorderLayout());
      add(title,BorderLayout.NORTH);
      // Auto-resize is off so the optimized and restored widths are not overridden.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      minimizeTable();
      // Sizes the viewport to the whole table, so the panel asks for no scrolling of its own.
      table.setPreferredScrollableViewportSize(table.getPreferredSize());
      add(new JScrollPane(table),BorderLayout.CENTER);
   }
   
   
   /**
    * Optimizes the table's column widths, then restores any saved widths.
    * Call this method again once the Frame/Dialog has been shown.
    */
   public void minimizeTable()
   {
      UIUtil.optimizeTable(table);
      // The key must match the one saveChartColumnWidths writes, so two charts with the same name
      // share widths.
      Util.restoreColumnWidths(table,chart.getName() + ".colWidths");
   }

   
   /**
    * Saves the current column widths to our preferences; minimizeTable()
    * restores them.
    */
   public void saveChartColumnWidths()
   {
      Util.saveColumnWidths(table,chart.getName() + ".colWidths");
   }

   
   public void addValueListener(ValueSelectedListener l)
   {
      // Null listeners are ignored rather than stored.
      if(l == null)
         return;
      vec.addElement(l);
   }
   
   
   public void removeValueListener(ValueSelectedListener l)
   {
      if(l == null)
         return;
      vec.removeElement(l);
   }
   
   
   protected void notifyValueListeners(ValueSelectedEvent e)
   {
      // Listeners are called in the order they were added.
      for(int i=0; i < vec.size(); i++)
         ((ValueSelectedListener)(vec.elementAt(i))).valueSelected(e);
   }
   
   
   class ClickListener extends MouseAdapter {
      
      JTable table;
      
      
      public ClickListener(JTable table)
      {
         this.table = table;
      }
      
      
      protected void handleEvent(MouseEvent e)
      {
         int col = table.columnAtPoint(e.getPoint()),
             row = table.rowAtPoint(e.getPoint());
         // Clicks on the first column or outside any row send nothing.
         if(col < 1 || row < 0)   // Invalid click.
            return;
         // The matrix is read one row below the clicked table row; column indexes are used as they
         // are.
         String s = (String)chart.getMatrix().get(col,row+1);
         try {
            // Empty or non-numeric cells fail here and are silently ignored.
            int val = Integer.valueOf(s).intValue();
            notifyValueListeners(new ValueSelectedEvent(val));
         } catch(Throwable t) { }   // Not an integer value in the chart.
      }
      
      
      /**
       * Fires on press, so each press sends exactly one value.
       */
      public void mousePressed(MouseEvent e)
      {
         handleEvent(e);
      }
      
   }
   
   
   abstract public static class ValueSelectedListener {

      abstract public void valueSelected(ValueSelectedEvent e);
      
   }
      
   
   public class ValueSelectedEvent {
      int value;
      

      public ValueSelectedEvent(int val)
      {
         value = val;
      }
      
      
      public int getValue()
      {
         return value;
      }
      
   }
   
}
