/*
 * Shows a non-modal dialog listing a map overlay's legend entries in a LegendEntryTable, with Add
 * and Remove buttons that change the table's model. Add opens the modal AddLegendEntry dialog and,
 * unless it is cancelled, adds the entered description, color and image index. Remove asks for
 * confirmation and then deletes the selected row. The window position is read from user properties
 * when the dialog is built and written back by saveLocation. setMapOverlay points both the stored
 * overlay and the table at a new overlay.
 */
package gub.tools;

import gub.GUB;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.LegendEntryTable;
import pd.pfranz.map.LegendEntryTableModel;
import pd.pfranz.map.MapOverlay;

/**
 * This class displays the dialog with the current legend.
 */
public class MapOverlayToolLegend extends JDialog implements ActionListener {
  static final String ACTION_ADD="ACTION_ADD";
  static final String ACTION_REMOVE="ACTION_REMOVE";

  LegendEntryTable table;
  MapOverlay overlay;

  public MapOverlayToolLegend(Frame frame, String title, MapOverlay over) {
    super(frame,title,false);
    overlay=over;
    init();
  }

  protected void init() {
    getContentPane().setLayout(new BorderLayout());
    table=new LegendEntryTable(new LegendEntryTableModel(overlay));
    getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
    JPanel btnPanel=new JPanel();
    // Clicking the window's close box does nothing here.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    btnPanel.setLayout(new BoxLayout(btnPanel,BoxLayout.X_AXIS));
    JButton btn=new JButton("Add");
    btn.setMnemonic('A');
    btn.setActionCommand(ACTION_ADD);
    btn.addActionListener(this);
    btnPanel.add(Box.createHorizontalGlue());
    btnPanel.add(btn);
    btn=new JButton("Remove");
    btn.setMnemonic('R');
    btn.setActionCommand(ACTION_REMOVE);
    btn.addActionListener(this);
    btnPanel.add(Box.createHorizontalGlue());
    btnPanel.add(btn);
    btnPanel.add(Box.createHorizontalGlue());
    getContentPane().add(btnPanel,BorderLayout.SOUTH);
    pack();
    // The packed size is halved; for example, a 400x300 pack becomes 200x150.
    Dimension dim=getSize();
    setSize(dim.width/2,dim.height/2);
    dim=getSize();
    // The saved position falls back to the current location when no property is stored.
    int x=GUB.getUserInfoPropInt("MapOverlayToolLegendWindowX",getLocation().x);
    int y=GUB.getUserInfoPropInt("MapOverlayToolLegendWindowY",getLocation().y);
    GUB.getUserInfoPropInt("MapOverlayToolLegendWindowWidth",dim.width);
    GUB.getUserInfoPropInt("MapOverlayToolLegendWindowHeight",dim.height);
    setLocation(x,y);
    show();
  }

  /** Save the location and size of the dialog */
  public void saveLocation() {
    Dimension dim=getSize();
    GUB.setUserInfoProp("MapOverlayToolLegendWindowX",getLocation().x);
    GUB.setUserInfoProp("MapOverlayToolLegendWindowY",getLocation().y);
    GUB.setUserInfoProp("MapOverlayToolLegendWindowWidth",dim.width);
    GUB.setUserInfoProp("MapOverlayToolLegendWindowHeight",dim.height);
  }

  /** Changes the table's data to the new MapOverlay */
  public void setMapOverlay(MapOverlay over) {
    overlay=over;
    table.setMapOverlay(over);
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals(ACTION_ADD)) {
      // AddLegendEntry is modal and shows itself in its constructor, so this call returns only
      // after OK or Cancel, when the dialog's fields can be read.
      AddLegendEntry dlg=new AddLegendEntry(Util.getFirstFrame(this),"Add Entry",overlay);
      // getImageIndex is the combo index minus one, so -1 stands for the blank first choice.
      if(!dlg.wasCancelled()) ((LegendEntryTableModel)table.getModel()).addLegendEntry(dlg.getDescription(),dlg.getColor(),dlg.getImageIndex());
    } else if(e.getActionCommand().equals(ACTION_REMOVE)) {
      // With no row selected there is nothing to remove, so the method returns without asking.
      if(table.getSelectedRow()<0) return;
      int result=JOptionPane.showConfirmDialog(table,"Are you sure you want to delete the selected entry?","Entry Removal Confirmation",JOptionPane.YES_NO_OPTION);
      if(result==JOptionPane.YES_OPTION) ((LegendEntryTableModel)table.getModel()).removeLegendEntry(table.getSelectedRow());
    }
  }
}
