/*
 * Non-modal window that hosts a RangeTrackerPanel for the tracker list named "Dialog" and adds a
 * Close button to that panel's button column. Closing by the button or by the window frame only
 * hides the window, so the panel and its table stay alive for the next show.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RangeTrackerDlg extends JDialog implements ActionListener, RestoreSavePosition {
   static final String CLOSE_ACTION = "CLOSE_ACTION";
   
   public RangeTrackerDlg(Frame frame, String title, GameController gc)
   {
      super(frame, title, false);
      init(gc);
   }
   
   protected void init(GameController gc)
   {
      RangeTrackerPanel panel = new RangeTrackerPanel("Dialog", gc);
      JPanel btnPanel = panel.getButtonPanel();
      JButton btn = new JButton("Close");
      btn.setActionCommand(CLOSE_ACTION);
      btn.addActionListener(this);
      btn.setMnemonic('C');
      btnPanel.add(btn);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.CENTER);
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      pack();
      show();
   }
   
   public String getWindowName()
   {
      // Name this window reports through RestoreSavePosition.
      return "RangeTracker";
   }
   
   public void actionPerformed(ActionEvent ae)
   {
      if(CLOSE_ACTION.equals(ae.getActionCommand())) { hide(); }
   }
}
