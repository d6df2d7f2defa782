/*
 * Shows a modal, centered dialog listing usage counts for a map overlay, grouped by color in a
 * UsageSummaryByColorTableModel, with one Close button. The constructor builds and shows the
 * dialog in one step. Because the dialog is modal, show() blocks until Close disposes it.
 */
package gub.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.UsageSummaryByColorTableModel;
import pd.pfranz.map.UsageSummaryTable;
import pd.pfranz.map.UsageSummaryTableModel;
import pd.sgbeal.ui.UIUtils;

/**
 * This dialog display the counts of material in the map.
 */
public class CalcCellCountsDlg extends JDialog implements ActionListener {

  /** Construct the dialog with the frame title and parameters */
  public CalcCellCountsDlg(JFrame frame,MapOverlay overlay,int size) {
    super(frame,"Calculate Cell Counts",true);
    init(overlay,size);
  }

  /** Initializes this dialog with the specified parameters */
  protected void init(MapOverlay overlay,int size) {
    getContentPane().setLayout(new BorderLayout());
    UsageSummaryTableModel mdl=new UsageSummaryByColorTableModel(overlay);
    // The same size value sets both the model's graphic size and the table's row height, so each
    // row is tall enough for its graphic; for example, size 20 gives 20-pixel rows.
    mdl.setGraphicSize(size);
    JTable table=new UsageSummaryTable(mdl);
    table.setRowHeight(size);
    getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
    // The viewport takes the whole table's preferred size, so pack() fits every row without
    // scrolling at first.
    table.setPreferredScrollableViewportSize(table.getPreferredSize());
    JPanel btnPanel=new JPanel();
    btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    JButton btn=new JButton("Close");
    btn.setMnemonic('C');
    btn.addActionListener(this);
    btnPanel.add(btn);
    getContentPane().add(btnPanel,BorderLayout.SOUTH);
    pack();
    UIUtils.centerDialog(this);
    show();
  }

  /** Handles the close button */
  public void actionPerformed(ActionEvent e) { dispose(); }
}
