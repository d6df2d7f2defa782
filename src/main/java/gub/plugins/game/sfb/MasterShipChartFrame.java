/*
 * Shows the master ship chart in a window: a table lists the chart entries of one race, and a
 * combo box of all races switches which race is listed. init builds the table and its controls,
 * then fills the table for the first race through filterMSCList. Each later selection calls
 * filterMSCList again, which replaces the whole row vector in the shared table model. Closing the
 * frame, by the window button or the Close button, only hides it, so the same instance can be
 * shown again with its last race still selected.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.HashVectorTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;

public class MasterShipChartFrame extends JFrame implements ActionListener, ItemListener {
  JTable table;
  JComboBox raceList;
  boolean wasCancelled;
  Vector ships;

  public MasterShipChartFrame() {
    super("Master Ship Chart");
    wasCancelled = true;
    init();
    pack();
  }

  protected void init() {
    MasterShipChart msc = MasterShipChart.getMasterShipChart();
    Vector races = msc.getRaces();
	
    // Property keys read from each entry's property map. props[i] feeds the column headed
    // names[i], so both arrays must keep the same length and order.
    String[] props = {
      "ship_type",
      "crew_units",
      "boarding_parties",
      "bpv",
      "breakdown",
      "movement_cost",
      "spare_shuttles",
      "size_class",
      "turn_mode",
      "reference_number",
      "year_in_service",
      "docking_points",
      "explosion_strength",
      "f&e_command_rating",
      "msc_notes"
    };
    // The HTML with <br> splits each title over two header lines.
    String[] names = {
      "<html>Ship<br>Type</html>",
      "<html>Crew<br>Units</html>",
      "<html>Boarding<br>Parties</html>",
      "<html>BPV</html>",
      "<html>Breakdown</html>",
      "<html>Movement<br>Cost</html>",
      "<html>Spare<br>Shuttles</html>",
      "<html>Size<br>Class</html>",
      "<html>Turn<br>Mode</html>",
      "<html>Reference<br>Number</html>",
      "<html>Year In<br>Service</html>",
      "<html>Docking<br>Points</html>",
      "<html>Explosion<br>Strength</html>",
      "<html>F&E Command<br>Rating</html>",
      "<html>Notes</html>"
    };
    this.raceList = new JComboBox(races);
    this.table = new JTable(new HashVectorTableModel(null, props, names));
    // With auto-resize off, columns keep their widths and the scroll pane scrolls sideways rather
    // than squeezing fifteen columns into the frame.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    panel.add(UIUtil.addField("Race : ", raceList));
    JButton closeBtn = new JButton("Close");
    closeBtn.setActionCommand("CANCEL");
    closeBtn.addActionListener(this);
    panel.add(closeBtn);
    getContentPane().add(panel, BorderLayout.SOUTH);
    // Needs at least one race, stored as a String: elementAt(0) throws on an empty vector. The
    // table is filled before the listener is added, so this first fill triggers no item event.
    filterMSCList((String)races.elementAt(0));
    raceList.addItemListener(this);

    // The frame is hidden rather than disposed, so closing it keeps the frame and its state for
    // reuse.
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
  }

  protected void filterMSCList(String race) {
    MasterShipChart msc = MasterShipChart.getMasterShipChart();
    this.ships = msc.getEntriesForRace(race);

    Vector shipProps = new Vector();
    // Sorts the vector returned by the chart in place with the chart's comparator, so the table
    // rows appear in that order.
    SortUtil.bubbleSort(ships, MasterShipChart.getSorting());
    for(int i = 0; i < ships.size(); i++) {
      MasterShipChart.Entry entry = (MasterShipChart.Entry)ships.elementAt(i);
      shipProps.addElement(entry.getProperties());
    }
    ((HashVectorTableModel)table.getModel()).setVector(shipProps);
  }

  /**
   * A combo box fires one event for the race being deselected and one for the race being selected.
   * Both events reread the current selection, so the table ends on the new race.
   */
  public void itemStateChanged(ItemEvent e) {
    filterMSCList((String)raceList.getSelectedItem());
  }

  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand().equals("CANCEL")) {
      hide();
    }
  }
}
