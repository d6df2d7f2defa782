package gub.charts;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.matrix.Matrix;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;
import pd.sgbeal.util.OrderedHash;

public class Charts {
   
   protected static OrderedHash chartTypes = new OrderedHash();
   
   
   static class ChartType {
      
      public OrderedHash chartGroups = new OrderedHash();
      public OrderedHash charts = new OrderedHash();
            
   }
   
   
   /**
    * Loads a comma delimited charts file using pd.sgbeal.file.DelimitedFile.
    * <br>The file starts with the group section: each line holds a group name
    * followed by the chart IDs of that group.  A line with fewer than two
    * fields ends the group section.  Each chart then consists of a line with
    * the chart ID and chart name, followed by the chart data lines.  Charts
    * are separated by a line with fewer than two fields.
    *
    * Charts are identified by type.  A type that has already been loaded is
    * not loaded again, ie. only one charts file may be loaded per chart type.
    */
   public static void loadCharts(String chartType, String fileName)
   {
      // The type is registered before the file is read, so a missing file still counts as loaded
      // and is never retried.
      if(chartTypes.get(chartType) != null)
         return; // Already loaded this chart type.
      ChartType chartEntry = new ChartType();
      chartTypes.put(chartType,chartEntry);
      try {
         String id = null, name = null;
         Vector data = new Vector();
         boolean isGroupSection = true;
         // Uses comma as the delimiter; whether it reads from a resource or a file depends on
         // GUB.loadFilesAsResource().
         DelimitedFile file = new DelimitedFile(fileName,",",false,GUB.loadFilesAsResource());
         file.readFile();
         for(int i=0; i < file.getRowCount(); i++) {
            DelimitedLine line = file.getRow(i);
            if(isGroupSection) {
               if(line.size() < 2) { // Done w/ group section.
                  isGroupSection = false;
                  // The separator line ends the group section and starts no chart.
                  line = null;   // Don't parse below.
               } else {
                  String groupKey = line.elementAt(0);
                  Vector vec = new Vector();
                  for(int j=1; j < line.size(); j++)
                     vec.addElement(line.elementAt(j).trim());
                  vec.trimToSize();
                  // Group names and chart IDs are trimmed; a repeated group name replaces the
                  // earlier entry.
                  chartEntry.chartGroups.put(groupKey.trim(),vec);
               }
            } else {
               if(line.size() < 2) { // End of chart.
                  // Several separator lines in a row create no empty charts, and a header with no
                  // data lines is dropped.
                  if(data.size() > 0) {
                     chartEntry.charts.put(id,new Chart(id,name,new Matrix(data)));
                     data = new Vector();
                  }
                  id = null;
               } else {
                  // The first line after a separator is the header: chart ID then name; any
                  // further fields are ignored.
                  if(id == null) { // First line of chart data.
                     id = line.elementAt(0).trim();
                     name = line.elementAt(1).trim();
                  } else {
                     // Replace missing cells with empty strings.
                     for(int j=0; j < line.size(); j++)
                        if(line.elementAt(j) == null)
                           line.setElementAt("",j);
                     // Each data line becomes one matrix row.
                     data.addElement(line.getVector());
                  }
               }
            }
         }
         // There may be no end of chart at EOF.
         if(data.size() > 0) {
            data.trimToSize();
            // A repeated chart ID replaces the earlier chart.
            chartEntry.charts.put(id,new Chart(id,name,new Matrix(data)));
         }
      } catch(FileNotFoundException fnfe) { // No charts file; this type stays empty.
      }
      chartEntry.chartGroups.trimToSize();
      chartEntry.charts.trimToSize();
   }
   
   
   /**
    * Returns null for a type that was never loaded.
    */
   public static Enumeration getChartGroups(String chartType)
   {
      ChartType chartEntry = getChartType(chartType);
      if(chartEntry == null)
         return null;
      return chartEntry.chartGroups.getKeys().elements();
   }
   
   
   public static Vector getChartGroupIds(String chartType, String group)
   {
      ChartType chartEntry = getChartType(chartType);
      if(chartEntry == null)
         return null;
      // Null when the group is not in this type.
      return (Vector)chartEntry.chartGroups.get(group);
   }
   
   
   public static Enumeration getCharts(String chartType)
   {
      ChartType chartEntry = getChartType(chartType);
      if(chartEntry == null)
         return null;
      return chartEntry.charts.getKeys().elements();
   }
   
   
   public static Chart getChart(String chartType, String chartId)
   {
      ChartType chartEntry = getChartType(chartType);
      if(chartEntry == null)
         return null;
      return (Chart)chartEntry.charts.get(chartId);
   }
   
   
   protected static ChartType getChartType(String chartType)
   {
      return (ChartType)chartTypes.get(chartType);
   }
   
}
