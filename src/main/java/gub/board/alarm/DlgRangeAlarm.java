/*
 * Modal editor for a range alarm: the user picks two different game pieces, a comparison with one
 * or two numbers, a message and the repeat flag. init fills the form from the alarm's existing
 * RangeAlarmCriteria, if there is one. onok writes the message, the repeat flag and a new
 * RangeAlarmCriteria, holding a RangeTracker for the chosen pieces, back into the alarm. Only onok
 * clears wasCancelled, and cancelling only disposes the dialog, so a cancelled edit leaves the
 * alarm untouched.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.board.rtracker.RangeTracker;
import gub.gp.GamePieceListInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

/**
Dialog used to edit a range alarm
*/
public class DlgRangeAlarm extends AlarmEditDlg implements ActionListener{
  private JButton ok;
  private JButton cancel;
  private JCheckBox repeating;
  private JComboBox from;
  private JComboBox to;
  private JTextField message;
  private JPanel panel;
  private CriteriaPanel criteria;
  public DlgRangeAlarm(Frame owner,String title,Alarm alarm,AlarmController ac){
    super(owner,title,alarm,ac);
  }
  public void actionPerformed(ActionEvent e){
    DlgUtils.invokeHandler(this,e);
  }
  public void onok(){
    try{
      GamePieceListInfo fromPiece=(GamePieceListInfo)from.getSelectedItem();
      GamePieceListInfo toPiece=(GamePieceListInfo)to.getSelectedItem();
      // Both ends of the range must be distinct pieces, compared by ID.
      if(fromPiece.getID().equals(toPiece.getID())){
        JOptionPane.showMessageDialog(from,"The From and To Units must be different.");
        return;
      }
      if(message.getText()==null||message.getText().length()==0){
        JOptionPane.showMessageDialog(from,"You must specify a notification message.");
        return;
      }
      alarm.setMessage(message.getText());
      // -1 marks a missing or non-numeric value; init skips negative ranges, so such a value
      // reappears as an empty field.
      int value1=-1;
      int value2=-1;
      short compareType=criteria.getCompareType();
      try{
        value1=criteria.getValueNumber1();
      }
      catch(Throwable t){}
      // The second number is read only for Between and Not Between; otherwise it stays -1.
      if(criteria.isTwoValuedCriteria()){
        try{
          value2=criteria.getValueNumber2();
        }
        catch(Throwable t){}
      }
      RangeAlarmCriteria crit=new RangeAlarmCriteria(value1,value2,compareType);
      crit.setRangeTracker(new RangeTracker(fromPiece.getID(),toPiece.getID()));

      alarm.setCriteria(crit);
      alarm.setRepeating(repeating.isSelected());
      // Cleared only after every field is written, so a caller sees false only for a fully applied
      // edit.
      wasCancelled=false;
      dispose();
    }
    catch(Throwable t){
      t.printStackTrace();
    }
  }
  public void oncancel(){
    dispose();
  }
  /**
   * Called from the AlarmEditDlg constructor, so it runs before this class's constructor body;
   * every component field is assigned here.
   */
  protected void init(Alarm alarm){
    try{

      System.out.println("DlgRangeAlarm::init");
      JPanel loadedPanel = FoamLoader.loadResource("forms/base/alarm/RangeAlarm.gui_xml");
      setContentPane(loadedPanel);

      ok=(JButton)DialogResource.getComponentByName(loadedPanel,"ok");
      cancel=(JButton)DialogResource.getComponentByName(loadedPanel,"cancel");
      repeating=(JCheckBox)DialogResource.getComponentByName(loadedPanel,"repeating");

      from=(JComboBox)DialogResource.getComponentByName(loadedPanel,"from");
      to=(JComboBox)DialogResource.getComponentByName(loadedPanel,"to");
      panel=(JPanel)DialogResource.getComponentByName(loadedPanel,"panel");
      message=(JTextField)DialogResource.getComponentByName(loadedPanel,"message");
      if(alarm.getMessage()!=null){
        message.setText(alarm.getMessage());
      }
      repeating.setSelected(alarm.isRepeating());
      fillUnits(from);
      fillUnits(to);

      panel.setLayout(new BorderLayout());

      criteria=new CriteriaPanel();
      panel.add(criteria,BorderLayout.CENTER);
      // A new alarm has no criteria and keeps the form defaults; an existing one is read as a
      // RangeAlarmCriteria.
      RangeAlarmCriteria crit=(RangeAlarmCriteria)alarm.getCriteria();
      if(crit!=null){
        criteria.setCompareType(crit.getCompareTpye());
        // Negative values are the -1 markers written by onok, so their fields are left blank.
        if(crit.getRange1()>=0){
          criteria.setValue1(""+crit.getRange1());
        }
        if(crit.getRange2()>=0){
          criteria.setValue2(""+crit.getRange2());
        }
        // Pieces are selected after fillUnits, so both lists already hold the pieces to match by
        // ID.
        if(crit.getRangeTracker()!=null) {
          if(crit.getRangeTracker().getFrom()!=null) {
            selectCurrent(from,crit.getRangeTracker().getFrom().getId());
          }
          if(crit.getRangeTracker().getTo()!=null){
            selectCurrent(to,crit.getRangeTracker().getTo().getId());
          }
        }
      }

      ok.addActionListener(this);
      cancel.addActionListener(this);
      pack();
      setLocationRelativeTo(getOwner());
      getRootPane().setDefaultButton(ok);
      DlgKeyHandler.addDefaultKeysHandler(this,ok,cancel);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }catch(Throwable t){
      t.printStackTrace();
    }
  }
  protected void fillUnits(JComboBox box){
    // Each combo gets its own model built from the current game pieces, so both offer the same
    // pieces but keep separate selections.
    Vector list=GamePieceListInfo.createGamePieceListInfo(getAlarmController().getGameController().getGamePieces(true));
    box.setModel(new DefaultComboBoxModel(list));

  }
  protected void selectCurrent(JComboBox box,String id){
    if(id==null){
      return;
    }
    // Picks the first entry whose ID equals id; if none matches, the box keeps its current
    // selection.
    for(int i=0;i<box.getItemCount();i++){
      GamePieceListInfo info=(GamePieceListInfo)box.getItemAt(i);
      if(id.equals(info.getID())){
        box.setSelectedIndex(i);
        return;
      }
    }
  }
}
