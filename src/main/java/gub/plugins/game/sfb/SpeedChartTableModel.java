package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

// Table Model (Data) for Speed Selector.
// Orders by Descending Speeds
public class SpeedChartTableModel extends AbstractTableModel {
    protected int numOfImpulses = 0;

public SpeedChartTableModel() {}

public SpeedChartTableModel(int numOfImpulses) {
   super();

   this.numOfImpulses = numOfImpulses;
}

// Convert a speed to the coresponding column
public int convertSpeedToColumn(int speed) {
   // Sign is dropped; valid speeds 1..numOfImpulses map to columns in descending order, e.g. with
   // 32 impulses speed 32 is column 0 and speed 1 is column 31.
   speed = Math.abs( speed );
   if( (speed<1) || (speed > numOfImpulses) ) return -1;
   else return numOfImpulses - speed;
}

// Number of Columns
public int getColumnCount() { return numOfImpulses ; }

// Number of Rows
public int getRowCount() { return 1; }

// Data
public Object getValueAt( int row, int col )  {
    // Column header and cell show the same speed value.
    return ""+(numOfImpulses - col);
}

public boolean isCellEditable( int row, int col ) {
    return false;
}

public String getColumnName(int col) {
    return ""+(numOfImpulses - col);
}

}
