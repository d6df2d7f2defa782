/*
 * Presents a list of alarms as a five-column Swing table, naming each row's kind by looking it up
 * in the alarm definitions. The add, delete and update methods change the list and fire the
 * matching row event, so an attached JTable redraws. The list passed in may be the same object the
 * controller keeps, which is why addAlarm checks for the alarm before adding it.
 */
package gub.board.alarm;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
TableModel for the Alarm List dialog
*/
public class AlarmTableModel extends AbstractTableModel{
  public final int TYPE_COLUMN=0;
  public final int REPEAT_COLUMN=1;
  public final int TRIGGER_COLUMN=2;
  public final int CRITERIA_COLUMN=3;
  public final int MESSAGE_COLUMN=4;

  AlarmDefinition [] defs;
  ArrayList alarms;
  public AlarmTableModel(AlarmDefinition [] defs,ArrayList alarms){
      this.defs=defs;
      this.alarms=alarms;
  }
  public void addAlarm(Alarm alarm){
    if(alarms==null)
        alarms=new ArrayList();
    // The list may be the controller's own, which holds the alarm already.
    if(!alarms.contains(alarm))
        alarms.add(alarm);

    // The new alarm is taken to be the last row, where either this add or an earlier add to the
    // shared list put it.
    fireTableRowsInserted(alarms.size()-1,alarms.size()-1);
  }
  public Alarm getAlarm(int index){
    if(alarms==null)
      return null;
    return (Alarm)alarms.get(index);
  }
  public Alarm deleteAlarm(int index){
    if(alarms==null)
      return null;
    Alarm alarm=(Alarm)alarms.remove(index);
    fireTableRowsDeleted(index,index);
    return alarm;
  }
  public void updateAlarm(int index){
    fireTableRowsUpdated(index,index);
  }
  public int getColumnCount(){
      return 5;
  }
  public String getColumnName(int col){
      switch(col){
          case 0:
              return "Kind";
          case 1:
              return "Repeating";
          case 2:
              return "Trigger";
          case 3:
              return "Criteria";
          case 4:
              return "Message";
      }
      return "";
  }
  public int getRowCount(){
      if(alarms==null)
          return 0;
      return alarms.size();
  }
  public Object getValueAt(int rowIndex,int columnIndex){
      Alarm alarm=(Alarm)alarms.get(rowIndex);
      switch(columnIndex){
          case TYPE_COLUMN:
              return getDefinitionName(alarm.getKind());
          case REPEAT_COLUMN:
              return alarm.isRepeating()?"true":"false";
          case TRIGGER_COLUMN:
              // Returns the alarm itself, so the cell shows its toString.
              return alarm;
          case CRITERIA_COLUMN:
              return alarm.getCriteria();
          case MESSAGE_COLUMN:
              return alarm.getMessage();
      }
      return "";
  }

  /**
   * Linear search over defs for the first matching kind; with no defs or no match it falls back to
   * a label such as "Kind #3" for kind 3.
   */
  public String getDefinitionName(short kind){
      if(defs==null){
          return "Kind #"+kind;
      }
      for(int i=0;i<defs.length;i++){
          if(defs[i].getKind()==kind){
              return defs[i].getName();
          }
      }
      return "Kind #"+kind;
  }
}
