/*
 * Dialog showing the speed plots of several moving pieces, with one SpeedPlotPanel tab per
 * attribute object, optionally read-only. init builds the tabs, restores stored bounds or widens
 * and centers the packed dialog, then shows it; when the dialog is modal, the constructor returns
 * after it closes. On OK each panel's speed plot and use-impulse choice are copied to the
 * attribute at the same index, then the listener hears okPressed. Cancel copies nothing and calls
 * cancelPressed. Both buttons save the bounds on the board under this dialog's own key.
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

public class MultiSpeedPlotDlg extends JDialog implements ActionListener {
  static final String ACTION_SELECT_CELL = "SELECT_CELL";

  public interface NotifyChange {
    public void okPressed();
    public void cancelPressed();
  };

  SpeedPlot sp = new SpeedPlot();
  JTabbedPane tab;
  Vector attribs;
  GameBoard board;
  boolean readonly;
  NotifyChange changeListener;

  public MultiSpeedPlotDlg(Frame frame, String title, boolean modal, GameBoard board, Vector attribs, NotifyChange changeListener, String initialTab) {
	// Leaves the dialog editable by default.
	this(frame, title, modal, false, board, attribs, changeListener, initialTab);
  }

  public MultiSpeedPlotDlg(Frame frame, String title, boolean modal, boolean readonly, GameBoard board, Vector attribs, NotifyChange changeListener, String initialTab) {
    super(frame, title, modal);

    this.attribs = attribs;
    this.readonly = readonly;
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
      // 33 locks every impulse when the dialog is read-only
      SpeedPlotPanel plotPanel = new SpeedPlotPanel(gp.getSpeedPlot(), readonly ? 33 : 0, gp.getMovementCost(), gp.getUseImpulse());
      tab.addTab(gp.getLabel(), plotPanel);
      if (initialTab != null && initialTab.equals(gp.getLabel())) {
        selectedTab = i;
      }
      plotPanel = null;
    }
    if (selectedTab >= 0) {
      tab.setSelectedIndex(selectedTab);
    }
    pack();

    Rectangle rect = board.getWindowPosition("SFB:MultiSpeedPlotDlg");
    // Stored bounds take precedence. Otherwise the packed width is widened by half (for example,
    // 500 to 750 pixels) and the dialog is centered.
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
        // Tab i must hold the panel built from attribs element i; the cast fails if other
        // components are added to the tabbed pane.
        SpeedPlotPanel spPlot = (SpeedPlotPanel)tab.getComponentAt(i);
        SFBMovingGamePieceAttributes gp = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
System.out.println("Speed Plot = " + spPlot.getSpeedPlot());
        gp.setSpeedPlot(spPlot.getSpeedPlot());
        // A read-only dialog also writes back on OK, copying the panels' current values.
        gp.setUseImpulse(spPlot.useImpulseForMovement());
      }

      board.setWindowPosition("SFB:MultiSpeedPlotDlg", getBounds());
      // The listener runs after dispose, so the dialog is already closed when okPressed or
      // cancelPressed is called.
      dispose();
      if (changeListener != null) {
        changeListener.okPressed();
      }
    }
    else if (e.getActionCommand().equals("CANCEL")) {
      board.setWindowPosition("SFB:MultiSpeedPlotDlg", getBounds());
      dispose();
      if (changeListener != null) {
        changeListener.cancelPressed();
      }
    }
  }
}
