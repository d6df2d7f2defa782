/*
 * Shows a frame with two tables of die-roll counts, one for internal and one for external rolls,
 * each built on an int array from Util. A repeating one-second Swing timer makes both table models
 * fire data-changed events, so the tables redraw from whatever the arrays hold now. The Reset
 * button calls Util.resetDieRolls. Window bounds are restored under the "D6MonitorWindow" key when
 * the frame opens and saved under the same key when it closes; closing also stops the timer and
 * disposes the frame.
 */
package gub.tools;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * This class displays the current die rolls.
 */
public class D6Monitor extends JFrame implements ActionListener,WindowListener {
  Timer timer;
  DiceTableModel internalDiceModel;
  DiceTableModel externalDiceModel;

  /**
   * Constructs the die monitor.
   */
  public D6Monitor() {
    super("Dice Monitor");
    init();
  }

  /**
   * Builds the frame
   */
  protected void init() {
    JPanel dicePanel=new JPanel();
    dicePanel.setLayout(new BoxLayout(dicePanel,BoxLayout.Y_AXIS));
    JLabel label=new JLabel("Internal Die Roller:",SwingConstants.LEFT);
    dicePanel.add(label);
    internalDiceModel=new DiceTableModel(Util.getInternalDieRolls());
    JTable internalTable=new JTable(internalDiceModel);
    dicePanel.add(new JScrollPane(internalTable));
    internalTable.setPreferredScrollableViewportSize(internalTable.getPreferredSize());
    label.setLabelFor(internalTable);
    label=new JLabel("External Die Roller:",SwingConstants.LEFT);
    dicePanel.add(label);
    externalDiceModel=new DiceTableModel(Util.getExternalDieRolls());
    JTable externalTable=new JTable(externalDiceModel);
    dicePanel.add(new JScrollPane(externalTable));
    externalTable.setPreferredScrollableViewportSize(externalTable.getPreferredSize());
    label.setLabelFor(externalTable);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(dicePanel,BorderLayout.CENTER);
    JPanel panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
    JButton btn=new JButton("Reset");
    btn.setActionCommand("Reset");
    btn.addActionListener(this);
    // The timer and the Reset button share this listener, and actionPerformed tells them apart by
    // event source.
    timer=new Timer(1000,this);
    timer.setRepeats(true);
    timer.start();
    panel.add(btn);
    getContentPane().add(panel,BorderLayout.SOUTH);
    pack();
    Util.restoreWindowBounds(this,"D6MonitorWindow");
    show();
    addWindowListener(this);
    // With DO_NOTHING_ON_CLOSE, the close box only runs windowClosing, which saves the bounds and
    // stops the timer before disposing.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  public void actionPerformed(ActionEvent e) {
    // Any event that does not come from the timer is taken as the Reset button, the only other
    // source registered.
    if(e.getSource()==timer) {
      internalDiceModel.fireTableDataChanged();
      externalDiceModel.fireTableDataChanged();
    } else Util.resetDieRolls();
  }

  public void windowOpened(WindowEvent e) { }
  public void windowClosing(WindowEvent e) {
    Util.saveWindowBounds(this,"D6MonitorWindow");
    // The timer is stopped here so it does not keep firing after dispose.
    timer.stop();
    dispose();
  }
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

  class DiceTableModel extends AbstractTableModel {
    int[] dieRolls;

    /**
     * The model keeps the given array itself rather than a copy, so each refresh reads its current
     * contents.
     */
    public DiceTableModel(int[] rolls) {
      super();
      dieRolls=rolls;
    }
    public int getRowCount() {
      if(dieRolls==null) return(0);
      // There is one row per array entry plus a final totals row; a null array gives an empty
      // table.
      return(dieRolls.length+1);
    }
    public int getColumnCount() { return(2); }
    public String getColumnName(int column) {
      if(column==0) return("#");
      return("# of Rolls");
    }
    public Object getValueAt(int row,int column) {
      // This is the totals row. sum weights each count by its face value (index+1) and total adds
      // up the rolls; for example, counts {1,0,0,0,0,1} give sum 7 and total 2, shown as "2
      // (3.5)".
      if(row==dieRolls.length) {
        if(column==0) return("Total (Avg Roll)");
        int sum=0,total=0;
        for(int i=0;i<dieRolls.length;i++) {
          sum+=(i+1)*dieRolls[i];
          total+=dieRolls[i];
        }
        // With no rolls, the row shows "0 (NaN)" without dividing.
        if(total==0) return(""+total+" (NaN)");
        return(""+total+" ("+((double)sum /(double)total)+")");
      }
      if(column==0) return(""+(row+1));
      return(""+dieRolls[row]);
    }
  }

  /**
   * Static entry point; the constructor builds and shows the monitor.
   */
  public static void startTool() { new D6Monitor(); }
}
