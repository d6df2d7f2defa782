/*
 * Describes one selectable kind of alarm and builds instances of it by loading the named class and
 * calling its no-argument constructor; toString returns the description, which is what choice
 * dialogs show.
 */
package gub.board.alarm;

import gub.Util;

/**
 * The data of an alarm definition
 */
public class AlarmDefinition{
  protected short kind;
  protected String name;
  protected String description;
  /** Used when this alarm is created. */
  protected String className;
  public AlarmDefinition(short kind,String name,String desc,String className){
      this.kind=kind;
      description=desc;
      this.className=className;
      this.name=name;
  }
  public String getDescription(){
      return description;
  }
  public String getName(){
      return name;
  }
  public String toString(){
          return getDescription();
  }
  public short getKind(){
      return kind;
  }
  public String getClassName(){
    return className;
  }
  public Alarm createAlarm(){
    Alarm alarm=null;
    if(className==null)
      return null;
    // Any loading, instantiation or cast failure is printed and yields null, as does a null class
    // name.
    try{
      Class obj=Util.loadClass(className);
      alarm=(Alarm)obj.newInstance();
      return alarm;
    }
    catch(Exception e){
      e.printStackTrace();
      System.out.println("Can not find class "+className);
      return null;
    }
  }
}
