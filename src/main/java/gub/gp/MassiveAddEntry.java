/*
 * Holds one table row of a mass add: unit count, location, stack name and type, breakdown parts
 * and field values. Strings start as "", the count as 0 and the stack type as null.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

public class MassiveAddEntry {
  /**
   * 0 means no count was entered; the table shows it as a blank cell.
   */
  int numOfUnits;
  String location = "";
  String stackName = "";
  GamePlugin.GamePieceDefinition stackDef;
  String[] breakDown;
  String[] fields;

  public MassiveAddEntry(int numOfBreakDown, int numOfFields) {
    breakDown = new String[numOfBreakDown];
    fields = new String[numOfFields];
    for (int i = 0; i < numOfBreakDown; i++) {
      breakDown[i] = "";
    }
    for (int i = 0; i < numOfFields; i++) {
      fields[i] = "";
    }
  }

  public int getNumOfUnits() {
    return numOfUnits;
  }

  public void setNumOfUnits(int num) {
    numOfUnits = num;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String loc) {
    location = loc;
  }

  public String getStackName() {
    return stackName;
  }

  public void setStackName(String name) {
    stackName = name;
  }

  public GamePlugin.GamePieceDefinition getStackDefinition() {
    return stackDef;
  }

  public void setStackDefinition(GamePlugin.GamePieceDefinition def) {
    stackDef = def;
  }

  /**
   * Joins all parts with '/', blanks included. For example, {"Inf", "Div"} gives "Inf/Div" and
   * {"Inf", ""} gives "Inf/". This string picks the piece definition and starts each unit's label.
   */
  public String getBreakDown() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < breakDown.length; i++) {
      if (i != 0) buf.append('/');
      buf.append(breakDown[i]);
    }
    return buf.toString();
  }

  public String getBreakDownPart(int part) {
    return breakDown[part];
  }

  public void setBreakDownPart(int part, String value) {
    breakDown[part] = value;
  }

  public String getField(int part) {
    return fields[part];
  }

  public void setField(int part, String value) {
    fields[part] = value;
  }

}
