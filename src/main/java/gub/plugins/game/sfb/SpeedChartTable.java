package gub.plugins.game.sfb;

import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

// JTable to display a speed selector
public class SpeedChartTable extends JTable {
    List currentSpeeds = new ArrayList();
    
public SpeedChartTable(TableModel dm) {
   super(dm);
   
   // Mouse input is turned off, so selection changes only through the methods below.
   disableEvents(AWTEvent.MOUSE_EVENT_MASK);
   disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
   
   setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
   setRowSelectionAllowed( false );
   setColumnSelectionAllowed( true );
}

// We don't care about coordinates
public boolean contains(int x, int y) {
   // Reporting no point as inside keeps the table from acting on the mouse.
   return false;
}

// Clear all selected speeds
public void clearSpeeds() {
    clearSelection();
    // Replaced by a Vector, so a list set by setSpeeds(List) is not altered afterwards.
    currentSpeeds = new Vector();
}

/**
 * Select the specified Speeds.  All other speeds are unselected.
 * if null is passed in, speeds are cleared and the current speeds
 * are null
 */
public void setSpeeds(int[] speeds) {
    clearSpeeds();
    // After a null argument currentSpeeds stays null, so a later setSpeed would throw until
    // clearSpeeds is called.
    if(speeds==null) { currentSpeeds = null; return; }
    
    for(int i=0; i<speeds.length; i++)
        setSpeed(speeds[i]);
}

/**
 * Select the specified Speeds.  All other speeds are unselected.
 * if null is passed in, speeds are cleared and the current speeds
 * are null
 **/
public void setSpeeds(List speeds) {
    clearSpeeds();
    if(speeds==null) { currentSpeeds = speeds; return; }
    
    for(int i=0; i<speeds.size(); i++) {
        Integer speed = (Integer)speeds.get(i);
        setSpeed(speed);
    }
}

/**
 * Select the passed in speed.
 */
public void setSpeed(int speed) {
   setSpeed(new Integer(speed));
}

/**
 * Select the passed in speed.
 */
public void setSpeed(Integer speed) {
    if(speed==null) return;

    SpeedChartTableModel model = (SpeedChartTableModel)getModel();
    int index = model.convertSpeedToColumn(speed.intValue());
    
    // Speeds outside the chart are ignored and not recorded.
    if(index>=0) {
      addColumnSelectionInterval(index,index);
      currentSpeeds.add(speed);
    }
}

/**
 * Clear the specified speed
 */
public void clearSpeed(int speed) {
   Integer newSpeed = new Integer(speed);

   SpeedChartTableModel model = (SpeedChartTableModel)getModel();
   int index = model.convertSpeedToColumn(speed);
   
   if(index>=0) {
      removeColumnSelectionInterval(index,index);
      // Removes one matching entry only; a speed added twice stays listed once.
      currentSpeeds.remove(newSpeed);
   }
}
}
