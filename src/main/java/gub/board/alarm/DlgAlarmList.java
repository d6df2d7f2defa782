/*
 * Non-modal window that lists the controller's alarms in a table and lets the user add, edit and
 * delete them. Button clicks are handed to DlgUtils.invokeHandler, and the on-prefixed methods
 * carry each button's action. Each change is applied both to the controller and to the table
 * model. The model is built over the controller's own list, so the order of those two calls in
 * each handler matters.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.board.RestoreSavePosition;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;

/**
Dialog to display a list of alarms
*/
public class DlgAlarmList extends JDialog implements ActionListener,RestoreSavePosition{
  private JButton add;
  private JButton edit;
  private JButton delete;
  private JButton close;
  private JTable alarms;
  AlarmDefinition [] defs;
  AlarmController ac;
  AlarmTableModel model;
  public DlgAlarmList(Frame owner,AlarmController ac){
    super(owner,"Alarm List",false);
    this.ac=ac;
    defs=ac.getGameController().getGamePlugin().getAlarmDefinitions();
    // The model wraps the list object the controller returns, which is null if no alarm has been
    // registered yet; in that case the model starts a list of its own on the first add.
    model=new AlarmTableModel(defs,ac.getRegisteredAlarms());

    JPanel panel = FoamLoader.loadResource("forms/base/alarm/AlarmList.gui_xml");
    setContentPane(panel);

    add=(JButton)DialogResource.getComponentByName(panel,"add");
    edit=(JButton)DialogResource.getComponentByName(panel,"edit");
    delete=(JButton)DialogResource.getComponentByName(panel,"delete");
    close=(JButton)DialogResource.getComponentByName(panel,"close");
    alarms=(JTable)DialogResource.getComponentByName(panel,"alarms");
    alarms.setModel(model);
    add.addActionListener(this);
    edit.addActionListener(this);
    delete.addActionListener(this);
    close.addActionListener(this);
    pack();
    setLocationRelativeTo(owner);
    // Closing only hides the dialog, so it can be shown again with its table intact.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
  }
  public String getWindowName(){
      return "AlarmList";
  }
  public void actionPerformed(ActionEvent e){
    DlgUtils.invokeHandler(this,e);
  }
  public void onadd(){
    // The definitions' toString values label the choices; cancelling returns null.
    AlarmDefinition result=(AlarmDefinition)JOptionPane.showInputDialog(alarms,"Select Alarm","Type of Alarms",JOptionPane.WARNING_MESSAGE,null,defs,null);
    if(result==null){
        JOptionPane.showMessageDialog(alarms,"Nothing Selected");
        return;
    }
    Alarm alarm=result.createAlarm();
    if(alarm==null){
        JOptionPane.showMessageDialog(alarms,"Problem with creating the alarm");
        return;
    }
    AlarmEditDlg dlg=alarm.editDialog((Frame)getOwner(),ac);
    if(dlg==null){
        JOptionPane.showMessageDialog(alarms,"Problem with creating the alarm edit dialog");
        return;
    }
    dlg.show();
    if(!dlg.wasCancelled()){
        try{
            // Registers with the controller first; when both share one list, the model's contains
            // check then stops a second copy from being added.
            ac.addAlarm(alarm);
            model.addAlarm(alarm);
        }catch(Throwable t){
            t.printStackTrace();
        }

    }
  }
  public void onedit(){
      int index=alarms.getSelectedRow();
      // -1 means no row is selected, so nothing happens.
      if(index<0)
          return;
      Alarm alarm=model.getAlarm(index);
      if(alarm==null){
          JOptionPane.showMessageDialog(alarms,"Problem with creating the alarm");
          return;
      }
      try{
      AlarmEditDlg dlg=alarm.editDialog((Frame)getOwner(),ac);
      if(dlg==null){
          JOptionPane.showMessageDialog(alarms,"Problem with creating the alarm edit dialog");
          return;
      }
      dlg.show();
      if(!dlg.wasCancelled()){
           // Cycles the alarm through unregisteredHandler and registeredHandler, then redraws its
           // row.
           ac.editAlarm(alarm);
        model.updateAlarm(index);
      }
      }catch(Throwable t){
      t.printStackTrace();
    }
  }
  public void ondelete(){
      int index=alarms.getSelectedRow();
      if(index<0)
          return;
      Alarm alarm=model.getAlarm(index);
      // The alarm's toString names it in the prompt.
      int result=JOptionPane.showConfirmDialog(alarms,"Are you sure you want to delete \""+alarm+"\"?","Delete Alarm",JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,null);
      if(result==JOptionPane.OK_OPTION){
          // Table row first; the controller's remove by object then finds it gone if the lists are shared.
          model.deleteAlarm(index);
          ac.deleteAlarm(alarm);
      }
  }
  public void onclose(){
    // Hides rather than disposes, matching the close operation set in the constructor.
    hide();
  }
}
