/*
 * Dialog that edits the speed plots of several moving pieces at once, with one
 * ChangeSpeedPlotPanel tab per attribute object and one locked impulse shared by all tabs. init
 * builds the tabs, restores or computes the window bounds and shows the dialog; when the dialog is
 * modal, the constructor returns only after OK or Cancel. On OK each panel's plot is written back
 * to the attribute at the same index and wasCancelled becomes false. Both buttons store the bounds
 * on the board for the next opening.
 */
package gub.plugins.game.sfb;

import gub.board.GameBoard;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiChangeSpeedPlotDlg extends JDialog implements ActionListener {
  static final String ACTION_SELECT_CELL = "SELECT_CELL";

  public interface NotifyChange {
    public void okPressed();
    public void cancelPressed();
  };

  SpeedPlot sp = new SpeedPlot();
  JTabbedPane tab;
  Vector attribs;
  GameBoard board;
  int lockImpulse;
  boolean wasCancelled;
  NotifyChange changeListener;

  public MultiChangeSpeedPlotDlg(Frame frame, String title, boolean modal, int lockImpulse, GameBoard board, Vector attribs, String initialTab) {
    super(frame, title, modal);

    this.wasCancelled = true;
    this.attribs = attribs;
    this.lockImpulse = lockImpulse;
    this.board = board;
    this.changeListener = changeListener;
    init(initialTab);
  }

  protected void init(String initialTab) {
    int selectedTab = 0;
    tab = new JTabbedPane();
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tab, BorderLayout.CENTER);

    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
    for(int i = 0; i < attribs.size(); i++) {
      SFBMovingGamePieceAttributes gp = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
      tab.addTab(gp.getLabel(), new ChangeSpeedPlotPanel(gp.getSpeedPlot(), lockImpulse, gp.getMovementCost(), gp.getUseImpulse()));
      // If several labels match, the last one wins; with no match, tab 0 stays selected.
      if (initialTab != null && initialTab.equals(gp.getLabel())) {
        selectedTab = i;
      }
    }
    if (selectedTab >= 0) {
      tab.setSelectedIndex(selectedTab);
    }
    pack();

    // The first opening has no stored bounds, so the packed width is widened by half (for example,
    // 400x300 becomes 600x300) and the dialog is centered.
    Rectangle rect = board.getWindowPosition("SFB:MultiChangeSpeedPlotDlg");
    if (rect == null) {
      Dimension dim = getSize();
      setSize(dim.width * 3 / 2, dim.height);
      UIUtils.centerDialog(this);
    }
    else {
      setBounds(rect);
    }
 
    show();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("OK")) {
      for(int i = 0; i < attribs.size(); i++) {
        // Relies on tab i holding the panel built from attribs element i, in the order init added
        // them.
        ChangeSpeedPlotPanel spPlot = (ChangeSpeedPlotPanel)tab.getComponentAt(i);
        SFBMovingGamePieceAttributes gp = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
System.out.println("Speed Plot = " + spPlot.getSpeedPlot());
        gp.setSpeedPlot(spPlot.getSpeedPlot());
      }

      board.setWindowPosition("SFB:MultiChangeSpeedPlotDlg", getBounds());
      wasCancelled = false;
      dispose();
      if (changeListener != null) {
        changeListener.okPressed();
      }
    }
    else if (e.getActionCommand().equals("CANCEL")) {
      board.setWindowPosition("SFB:MultiChangeSpeedPlotDlg", getBounds());
      dispose();
      if (changeListener != null) {
        changeListener.cancelPressed();
      }
    }
  }
  public boolean wasCancelled() {
    return wasCancelled;
  }
}
