/*
 * Edit dialog for an impulse alarm. It loads its layout from a form resource, fills the turn and
 * impulse choosers, and prefills them from the alarm's existing message and criteria. On OK it
 * writes a new one-time ImpulseAlarmCriteria back to the alarm. Button presses go through
 * actionPerformed to DlgUtils.invokeHandler. Turn and impulse are stored as zero-based chooser
 * indices and restored by index, so saving and reopening give the same selection.
 */
package gub.plugins.game.sfb.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.plugins.game.sfb.SFBGameBoardAttributes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import pd.foam.FoamLoader;

/**
 * Dialog to set an {@link ImpulseAlarm}.
 */

public class DlgImpAlarm extends AlarmEditDlg implements ActionListener {

   private JButton   ok;

   private JButton   cancel;

   private JComboBox turn;

   private JComboBox impulse;

   private JTextField msg;

   public DlgImpAlarm(Frame owner, String title, Alarm alarm, AlarmController ac) {
      super(owner, title, alarm, ac);
   }

   protected void init(Alarm alarm) {
      try {
         // Components are found by name in the loaded form, so these names must match the ones in
         // the resource.
         JPanel panel = (JPanel) FoamLoader.loadResource("forms/sfb/alarm/ImpAlarm.gui_xml");
         this.setContentPane(panel);

         ok = (JButton) DialogResource.getComponentByName(panel, "ok");
         cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");
         turn = (JComboBox) DialogResource.getComponentByName(panel, "turn");
         impulse = (JComboBox) DialogResource.getComponentByName(panel, "impulse");
         msg = (JTextField) DialogResource.getComponentByName(panel, "msg");

         //values = numbers 1-100
         Vector values = new Vector();
         // Turn offers 1 to 100 and impulse offers 1 to 32; each chooser index is one less than
         // the number shown.
         for(int i=0; i<100; i++)  values.addElement(new Integer(i+1));
         turn.setModel(new DefaultComboBoxModel(values));
         //values = numbers 1-32
         values = new Vector();
         for(int i=0; i<32; i++)  values.addElement(new Integer(i+1));
         impulse.setModel(new DefaultComboBoxModel(values));
         
         if(alarm.getMessage() != null)
            msg.setText(alarm.getMessage());
         if(alarm.getCriteria()!=null){
        	 ImpulseAlarmCriteria crit = (ImpulseAlarmCriteria)alarm.getCriteria();
        	 if(crit.getTurnImpulse()!=null){
        		 // The stored values are used directly as indices, so a stored turn of 0 selects
        		 // turn 1.
        		 turn.setSelectedIndex(crit.getTurnImpulse().turn);
        		 impulse.setSelectedIndex(crit.getTurnImpulse().impulse);
        	 }
         }

         ok.addActionListener(this);
         cancel.addActionListener(this);

         pack();
         setLocationRelativeTo(getOwner());
         getRootPane().setDefaultButton(ok);
         DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
         this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      } catch(Throwable t) {
         t.printStackTrace();
      }
   }

   public void actionPerformed(ActionEvent e) {
      DlgUtils.invokeHandler(this, e);
   }

   public void onok() {
      try {
         // An empty message stops here and leaves the dialog open for correction.
         if(msg.getText()==null || msg.getText().length()==0){
            JOptionPane.showMessageDialog(msg,"You must specify a notification message."); 
            return; //abort
         }
         alarm.setMessage(msg.getText());
         // Saves the selected indices; for example, turn 3 and impulse 5 are stored as 2 and 4.
         alarm.setCriteria(new ImpulseAlarmCriteria(new SFBGameBoardAttributes.TurnImpulse(turn.getSelectedIndex(), impulse.getSelectedIndex())));
         alarm.setRepeating(false); //always one-time
         // Only this path clears wasCancelled; cancel just closes the dialog.
         wasCancelled = false;
         dispose();
      } catch(Throwable t) {
         t.printStackTrace();
      }

   }

   public void oncancel() {
      this.dispose();
   }
}
