/*
 * Modal base dialog for editing one alarm; the constructor stores the alarm and controller and
 * then calls init, and wasCancelled stays true unless a subclass clears it on confirmation.
 */
package gub.board.alarm;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A generic Alarm dialog box
 */
public abstract class AlarmEditDlg extends JDialog{
  protected Alarm alarm;
  protected boolean  wasCancelled;
  protected AlarmController ac;
  public AlarmEditDlg(Frame frame,String title,Alarm alarm,AlarmController ac){
      super(frame,title,true);
      wasCancelled=true;
      this.ac=ac;
      this.alarm=alarm;
      init(alarm);
  }
  protected abstract void init(Alarm alarm);
  public boolean wasCancelled(){
          return wasCancelled;
  }
  protected AlarmController getAlarmController(){
    return ac;
  }
}
