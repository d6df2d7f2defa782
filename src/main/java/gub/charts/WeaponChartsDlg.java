/*
 * Frame of weapon charts for one weapons type, one tab per chart group, with a running damage
 * total. Every chart panel sends the numeric cells clicked in it to one shared AddDamage listener,
 * which adds them to the total field. Clear resets the field, and Display sends the total as a
 * message through the plugin in damageStyle. Closing saves the column widths and resets the total.
 */
package gub.charts;

import gub.board.RestoreSavePosition;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Generic JFrame to display a set of weapon gub.charts.Chart's and total the
 * <br> damage values clicked in them.  Charts must be loaded by using
 * <br> gub.charts.Charts.loadCharts(String, String).
 * <br>This class is stand alone; simply create it and it will show itself.
 */
public class WeaponChartsDlg extends JFrame implements ActionListener, RestoreSavePosition {
   
   /**
    * Action commands that tell the Clear and Display buttons apart in actionPerformed.
    */
   static final String CLEAR_DAMAGE = "CLEAR_DAMAGE",
      DISPLAY_DAMAGE = "DISPLAY_DAMAGE";
    
   JTextField totalDamage;
   AddDamage damageListener;
   GamePlugin plugin;
   String weaponsType, damageStyle;
   JTabbedPane tabs;
   
   
   public WeaponChartsDlg(String title, String weaponsType, GamePlugin plugin, String damageStyle)
   {
      super(title);
      this.plugin = plugin;
      this.weaponsType = weaponsType;
      this.damageStyle = damageStyle;
      init();
   }
   
   
   protected void init()
   {
      tabs = new JTabbedPane();
      JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton clear = new JButton("Clear"), display = new JButton("Display");
      clear.setActionCommand(CLEAR_DAMAGE);
      clear.addActionListener(this);
      display.setActionCommand(DISPLAY_DAMAGE);
      display.addActionListener(this);
      totalDamage = new JTextField(6);
      totalDamage.setText("0");
      // One listener instance is given to every ChartsGroupPanel, so clicks in any tab add to the
      // same total.
      damageListener = new AddDamage();
      p.add(clear); p.add(display);p.add(new JLabel("Total Damage: "));
      p.add(totalDamage);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(tabs,BorderLayout.CENTER);
      getContentPane().add(p,BorderLayout.SOUTH);
      // Charts.loadCharts must have run for weaponsType first, because a type that was never
      // loaded gives null here.
      Enumeration enumKeys = Charts.getChartGroups(weaponsType);
      while(enumKeys.hasMoreElements()) {
         String group = (String)enumKeys.nextElement();
         tabs.addTab(group,new ChartsGroupPanel(getWeaponCharts(Charts.getChartGroupIds(weaponsType,group)),damageListener));
      }
      
      setSize(400,275);
      // The tables are sized again once the frame is shown, as ChartPanel.minimizeTable asks.
      show();
      // No close operation is set, so JFrame's default close operation, hiding the frame, still
      // applies.
      addWindowListener(new ClearOnClose());
      for(int i=0; i < tabs.getTabCount(); i++)
         ((ChartsGroupPanel)(tabs.getComponentAt(i))).minimizeTables();
   }
   
   
   public String getWindowName()
   {
      StringBuffer sb = new StringBuffer("WeaponsChart");
      sb.append(weaponsType);
      sb.append("Windows");
      return sb.toString();
   }
   
   
   protected Vector getWeaponCharts(Vector weaponNames)
   {
      // Unknown weapon ids are skipped; a null list gives null and an empty group panel.
      if(weaponNames == null)
         return null;
      Vector vec = new Vector();
      for(int i=0; i < weaponNames.size(); i++) {
         Chart t = Charts.getChart(weaponsType,(String)weaponNames.elementAt(i));
         if(t != null)
            vec.addElement(t);
      }
      return vec;
   }
   
   
   public void actionPerformed(ActionEvent ae)
   {
      // Display sends the field text as typed, whether or not it is a number.
      if(ae.getActionCommand().equals(CLEAR_DAMAGE))
         totalDamage.setText("0");
      else if(ae.getActionCommand().equals(DISPLAY_DAMAGE))
         plugin.sendMessage("Total Weapons Damage = " + totalDamage.getText(),damageStyle);
   }
   
   
   class AddDamage extends ChartPanel.ValueSelectedListener {
      
      public void valueSelected(ChartPanel.ValueSelectedEvent e)
      {
         String s = totalDamage.getText();
         int damage = 0;
         try {
            // Text that is not an integer counts as 0: with "12" and a clicked 5 the field becomes
            // "17", and with "x" it becomes "5".
            damage = Integer.valueOf(s).intValue();
         } catch(Throwable t) { }
         // The two ints are added first, and then the empty string turns the sum into text.
         totalDamage.setText(damage + e.getValue() + "");
      }
      
   }
   
   
   class ClearOnClose extends WindowAdapter {
      
      public void windowClosing(WindowEvent e)
      {
         for(int i=0; i < tabs.getTabCount(); i++)
            ((ChartsGroupPanel)(tabs.getComponentAt(i))).saveChartColumnWidths();
         totalDamage.setText("0");
      }
      
   }
   
}
