/*
 * Adds a board-specific right-click menu and toolbar to the game board, with chart windows, dice
 * rolls, a turn-start reveal, multi-unit launch dialogs and toggles for floating windows and
 * logging. The constructor and a field initializer pick up check-box items that the superclass
 * built from the XML file named by getMenuFilename. show() and the SetState listener copy the
 * board's current flags into those check boxes before the menu appears. actionPerformed always
 * runs the superclass handler first and then matches the action command. The chart windows are
 * created lazily and reused. The impulse label is refreshed through setCurrentImpulse and
 * setCurrentTurn.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.charts.ChartsDlg;
import gub.charts.WeaponChartsDlg;
import gub.plugins.game.sfb.gp.MultiUnitLaunchSeekingWeaponDlg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.MenuUtil;

public class SFBGameBoardPopupMenu extends GameBoardPopupMenu {

  // New menu items
  public final static String TOGGLE_POPUP_IMP_CHART = "TOGGLE_POPUP_IMP_CHART";
  public final static String TOGGLE_POPUP_SSD = "TOGGLE_POPUP_SSD";
  public final static String TOGGLE_POPUP_EAF = "TOGGLE_POPUP_EAF";
  public final static String TOGGLE_POPUP_EXPENDABLE = "TOGGLE_POPUP_EXPENDABLE";
  public final static String TOGGLE_POPUP_SQUADRONS = "TOGGLE_POPUP_SQUADRONS";
  public final static String TOGGLE_POPUP_SYSTEM_STATUS = "TOGGLE_POPUP_SYSTEM_STATUS";
  public final static String FLOATING_WINDOWS = "FLOATING_WINDOWS";
  public final static String ACTION_WEAPON_CHART_POPUP = "ACTION_WEAPON_CHART_POPUP";
  public final static String ACTION_OMEGA_WEAPON_CHART_POPUP = "ACTION_OMEGA_WEAPON_CHART_POPUP";
  public final static String ACTION_LMC_WEAPON_CHART_POPUP = "ACTION_LMC_WEAPON_CHART_POPUP";
  public final static String ACTION_ROLL_2DICE = "ACTION_ROLL_2DICE";
  public final static String ACTION_ROLL_1DIE = "ACTION_ROLL_1DIE";
  public final static String ACTION_SUPPRESS_WAITING = "ACTION_SUPPRESS_WAITING";
  public final static String ACTION_SUPPRESS_MOVEMENT_ECHO = "ACTION_SUPPRESS_MOVEMENT_ECHO";
  public final static String ACTION_AUTO_LOG = "ACTION_AUTO_LOG";
  public final static String ACTION_MISC_CHART_POPUP = "ACTION_MISC_CHART_POPUP";
  public final static String ACTION_SNAPSHOT = "ACTION_SNAPSHOT";

  public final static String ACTION_START_TURN = "ACTION_START_TURN";
  public final static String ACTION_LAUNCH_DRONES = "ACTION_LAUNCH_DRONES";
  public final static String ACTION_LAUNCH_PLASMA = "ACTION_LAUNCH_PLASMA";
  public final static String ACTION_LAUNCH_MISSILE = "ACTION_LAUNCH_MISSILE";
  public final static String ACTION_LAUNCH_PLASMA_RACK = "ACTION_LAUNCH_PLASMA_RACK";

  JCheckBoxMenuItem jcmAutoLog;

  JCheckBoxMenuItem jcmSuppressMovementEcho;
  /**
   * This initializer runs right after super(gb) returns, before the constructor body, so the item
   * is found the same way as those assigned in the constructor. All of these fields are cast
   * without a check and are assumed to be check-box items.
   */
  JCheckBoxMenuItem jcmSuppressWaiting = 
    (JCheckBoxMenuItem) MenuUtil.findActionItem(this, ACTION_SUPPRESS_WAITING);

  // Floating windows
  JCheckBoxMenuItem jcmImpChartPopup;
  JCheckBoxMenuItem jcmSsdPopup;
  JCheckBoxMenuItem jcmEafPopup;
  JCheckBoxMenuItem jcmExpendablePopup;
  JCheckBoxMenuItem jcmSquadronPopup;
  JCheckBoxMenuItem jcmWeaponStatusPopup;

  /**
   * Combo box and label are null until getToolbarItems runs; the setters and the dice handler
   * check for that.
   */
  JComboBox numOfDice;
  JLabel imp;

  /**
   * Each chart window is built on its first request and kept, so later requests bring the same
   * frame to the front rather than opening another.
   */
  JFrame weaponsDlg, omegaWeaponsDlg, lmcWeaponsDlg, miscDlg;

  /**
   * Both start at 0 and are kept even while the label is absent, so the text is right on the next
   * update after the label exists.
   */
  int currentImpulse, currentTurn;

  public SFBGameBoardPopupMenu(GameBoard gb) {
    super(gb);
    jcmSuppressMovementEcho = 
      (JCheckBoxMenuItem) MenuUtil.findActionItem(this, ACTION_SUPPRESS_MOVEMENT_ECHO);
    jcmAutoLog = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, ACTION_AUTO_LOG);

    jcmImpChartPopup = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_POPUP_IMP_CHART);
    jcmSsdPopup = 
      (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_POPUP_SSD);
    jcmEafPopup = 
      (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_POPUP_EAF);
    jcmExpendablePopup = 
      (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_POPUP_EXPENDABLE);
    jcmSquadronPopup = 
      (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_POPUP_SQUADRONS);
    jcmWeaponStatusPopup = 
      (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_POPUP_SYSTEM_STATUS);
  }

  public String getMenuFilename() {
    return "data/sfbol/menu/sfb_board_popup.xml";
  }

  /**
   * Refreshes every check box from the board just before the popup appears, so it reflects changes
   * made elsewhere, such as through the Board menu copy. The cast assumes the board is an
   * SFBGameBoard.
   */
  public void show(Component origin, int x, int y) {
    jcmImpChartPopup.setState(((SFBGameBoard) board).isImpChartWindowPopup());
    jcmSsdPopup.setState(((SFBGameBoard) board).isSsdWindowPopup());
    jcmEafPopup.setState(((SFBGameBoard) board).isEafWindowPopup());
    jcmExpendablePopup.setState(((SFBGameBoard) board).isExpendableWindowPopup());
    jcmSquadronPopup.setState(((SFBGameBoard) board).isSquadronWindowPopup());
    jcmWeaponStatusPopup.setState(((SFBGameBoard) board).isWeaponStatusWindowPopup());
    jcmSuppressWaiting.setState(((SFBGameBoard) board).isSuppressWaiting());
    jcmSuppressMovementEcho.setState(((SFBGameBoard) board).isSuppressMovementEcho());
    jcmAutoLog.setState(((SFBGameBoard) board).autoLogActivityFire());
    super.show(origin, x, y);
  }

  /**
   * The label shows turn and impulse joined by a dot, for example turn 2 and impulse 17 give " Imp
   * : 2.17". Until a setter is called, the label shows only " Imp : ".
   */
  public void setCurrentImpulse(int impulse) {
    currentImpulse = impulse;
    if (imp != null) {
      imp.setText(" Imp : " + currentTurn + "." + currentImpulse);
    }
  }

  public void setCurrentTurn(int turn) {
    currentTurn = turn;
    if (imp != null) {
      imp.setText(" Imp : " + currentTurn + "." + currentImpulse);
    }
  }

  /**
   * Extends the inherited toolbar list and builds the combo box and impulse label as a side
   * effect, which later setters and the dice handler depend on.
   */
  protected Vector getToolbarItems() {
    Vector vec = super.getToolbarItems();

    Vector numOfRolls = new Vector();
    // Fills the combo with the strings "1" to "10" (i + 1 for i from 0 to 9); the dice handler
    // parses the selected string back to an int.
    for (int i = 0; i < 10; i++) {
      numOfRolls.addElement((i + 1) + "");
    }

    numOfDice = new JComboBox(numOfRolls);
    // Pinning the maximum and preferred sizes to the minimum stops the toolbar layout from
    // stretching the combo. Turning off focus keeps clicks from taking focus.
    numOfDice.setMaximumSize(numOfDice.getMinimumSize());
    numOfDice.setPreferredSize(numOfDice.getMinimumSize());
    numOfDice.setFocusable(false);
    imp = new JLabel(" Imp : ");
    // Any failure is printed and the list is still returned. Items added before the failure stay
    // in it, so the toolbar may be only partly built.
    try {
      removeToolbarItem(vec, "ACTION_ROLL_DICE");
      removeToolbarItemSeparator(vec,3);
      addToolbarItemSeparator(vec);
      addToolbarItem(
        vec,
        ACTION_WEAPON_CHART_POPUP,
        Util.loadImage("toolbar/WeaponsChart.jpg", true));
      addToolbarNonMenuItem(
        vec,
        ACTION_SNAPSHOT,
        "Take a snapshot",
        Util.loadImage("toolbar/SaveImage.jpg", true));
      addToolbarItem(vec, ACTION_START_TURN, Util.loadImage("toolbar/RevealEW.jpg", true));
      addToolbarItemSeparator(vec);
      addToolbarNonMenuItem(
        vec,
        ACTION_ROLL_1DIE,
        "Roll 1 6-sided die",
        Util.loadImage("toolbar/Dice1.jpg", true));
      addToolbarNonMenuItem(
        vec,
        ACTION_ROLL_2DICE,
        "Roll 2 6-sided dice",
        Util.loadImage("toolbar/Dice.jpg", true));
      // The combo and label go in with an empty action command because they fire no menu action.
      addToolbarItem(vec, "", numOfDice);
      addToolbarItem(vec, "", imp);
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    return vec;
  }

  public JMenu createMenu() {
    JMenu menu = super.createMenu();
    // Keeps the check boxes in step with the board each time this menu is opened from a menu bar,
    // where show() is not called. The listener synchronises a subset of the items that show()
    // covers.
    menu.addMenuListener(new SetState((SFBGameBoard) board));
    return menu;
  }

  /**
   * Inner class, so it sets the enclosing menu's check-box fields using its own typed copy of the
   * board.
   */
  class SetState implements MenuListener {
    SFBGameBoard board;

    public SetState(SFBGameBoard board) {
      this.board = board;
    }

    public void menuSelected(MenuEvent e) {
      jcmImpChartPopup.setState(board.isImpChartWindowPopup());
      jcmSsdPopup.setState(board.isSsdWindowPopup());
      jcmEafPopup.setState(board.isEafWindowPopup());
      jcmExpendablePopup.setState(board.isExpendableWindowPopup());
      jcmSquadronPopup.setState(board.isSquadronWindowPopup());
      jcmSuppressWaiting.setState(board.isSuppressWaiting());
      jcmAutoLog.setState(board.autoLogActivityFire());
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
  }

  /**
   * Intercept the popup menu request and take an appropriate action
   */
  public void actionPerformed(ActionEvent ae) {
    // The superclass handles its own commands first. The checks below cover only the commands this
    // class adds, and most of them return once they match.
    super.actionPerformed(ae);
    
    if (ae.getActionCommand().equals(ACTION_LAUNCH_DRONES)) {
      // Each launch command opens the same multi-unit dialog with its own title and an integer
      // passed through unchanged. Targets are launched only when the dialog was not cancelled.
      MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch Drones", (SFBPlugin) board.getGamePlugin(), 3);
      if (!dlg.wasCancelled()) {
        Map map = dlg.getTargetSelection();
        dlg.launchExpendables(map);
      }
      return;
    }
    if (ae.getActionCommand().equals(ACTION_LAUNCH_PLASMA)) {
      MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch Plasma", (SFBPlugin) board.getGamePlugin(), 2);
      if (!dlg.wasCancelled()) {
        Map map = dlg.getTargetSelection();
        dlg.launchExpendables(map);
      }
      return;
    }
    if (ae.getActionCommand().equals(ACTION_LAUNCH_PLASMA_RACK)) {
      MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch from Plasma Rack(s)", (SFBPlugin) board.getGamePlugin(), 13);
      if (!dlg.wasCancelled()) {
        Map map = dlg.getTargetSelection();
        dlg.launchExpendables(map);
      }
      return;
    }
    if (ae.getActionCommand().equals(ACTION_LAUNCH_MISSILE)) {
      MultiUnitLaunchSeekingWeaponDlg dlg = new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch Missile(s)", (SFBPlugin) board.getGamePlugin(), 4);
      if (!dlg.wasCancelled()) {
        Map map = dlg.getTargetSelection();
        dlg.launchExpendables(map);
      }
      return;
    }
    if (ae.getActionCommand().equals(ACTION_SNAPSHOT)) {
      ((SFBGameBoard) board).takeSnapshot();
      return;
    }
    else if (ae.getActionCommand().equals(ACTION_ROLL_1DIE) || ae.getActionCommand().equals(ACTION_ROLL_2DICE)) {
      // The command picks dice per roll, and the combo picks how many rolls. For example, "3"
      // selected with ACTION_ROLL_2DICE calls rollDice(3, 2, 6).
      int num = 1;
      if (ae.getActionCommand().equals(ACTION_ROLL_2DICE)) {
        num = 2;
      }

      // The combo box exists only once getToolbarItems() has run; the Board menu's copy of this
      // menu has none and reads the board popup's. Without one the roll request is ignored.
      JComboBox rolls = numOfDice != null ? numOfDice : ((SFBGameBoardPopupMenu) board.getPopupMenu()).numOfDice;
      if (rolls != null) {
        int numOfRolls = Integer.valueOf((String) rolls.getSelectedItem()).intValue();
        board.getGamePlugin().rollDice(numOfRolls, num, 6);
      }
    }
    else if (ae.getActionCommand().equals(ACTION_START_TURN)) {
      // Nothing is revealed unless the user confirms. On OK the three reveal calls run in this
      // order: EW, then doubling status, then initial speed.
      int result =
        JOptionPane.showConfirmDialog(
          board,
          "Are you sure you are ready to reveal Initial " + "EW and Speeds?",
          "Confirm Action",
          JOptionPane.OK_CANCEL_OPTION);
      if (result == JOptionPane.OK_OPTION) {
        ((SFBPlugin) board.getGamePlugin()).revealEW();
        ((SFBPlugin) board.getGamePlugin()).revealDoublingStatus();
        ((SFBPlugin) board.getGamePlugin()).revealInitialSpeed();
      }
    }
    // Dice and turn-start branches fall through to here without returning, and the remaining
    // checks do not match their commands.
    if (ae.getActionCommand().equals(ACTION_MISC_CHART_POPUP)) {
      if (miscDlg == null) {
        // The window title takes the channel name at creation time. Registering it with the game
        // panel happens only once, together with construction.
        miscDlg =
          new ChartsDlg(
            "Miscellaneous Charts - " + board.getGamePanel().getChannelName(),
            "SFB:misc_chart");
        board.getGamePanel().addFloatingWindow(miscDlg);
      }
      miscDlg.show();
      miscDlg.toFront();
      return;
    }
    // The three weapon chart windows differ only in title and chart key. Each is built once,
    // registered as a floating window, then shown and raised on every request.
    if (ae.getActionCommand().equals(ACTION_WEAPON_CHART_POPUP)) {
      if (weaponsDlg == null) {
        weaponsDlg =
          new WeaponChartsDlg(
            "Weapon Charts - " + board.getGamePanel().getChannelName(),
            "SFB:weapons",
            board.getGamePlugin(),
            "Damage Allocation");
        board.getGamePanel().addFloatingWindow(weaponsDlg);
      }
      weaponsDlg.show();
      weaponsDlg.toFront();
      return;
    }
    if (ae.getActionCommand().equals(ACTION_LMC_WEAPON_CHART_POPUP)) {
      if (lmcWeaponsDlg == null) {
        lmcWeaponsDlg =
          new WeaponChartsDlg(
            "LMC Weapon Charts - " + board.getGamePanel().getChannelName(),
            "SFB:lmc_weapons",
            board.getGamePlugin(),
            "Damage Allocation");
        board.getGamePanel().addFloatingWindow(lmcWeaponsDlg);
      }
      lmcWeaponsDlg.show();
      lmcWeaponsDlg.toFront();
      return;
    }
    if (ae.getActionCommand().equals(ACTION_OMEGA_WEAPON_CHART_POPUP)) {
      if (omegaWeaponsDlg == null) {
        omegaWeaponsDlg =
          new WeaponChartsDlg(
            "Omega Weapon Charts - " + board.getGamePanel().getChannelName(),
            "SFB:omega_weapons",
            board.getGamePlugin(),
            "Damage Allocation");
        board.getGamePanel().addFloatingWindow(omegaWeaponsDlg);
      }
      omegaWeaponsDlg.show();
      omegaWeaponsDlg.toFront();
      return;
    }
    else if (ae.getActionCommand().equals(TOGGLE_POPUP_IMP_CHART) && ae.getSource() instanceof JCheckBoxMenuItem) {
      // Each toggle copies the check box's new state into the matching board flag. The instanceof
      // test skips events for the same command that come from a non-check-box source, such as a
      // toolbar button.
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setImpChartWindowPopup(jcm.getState());
      return;
    }
    else if (ae.getActionCommand().equals(TOGGLE_POPUP_SYSTEM_STATUS) && ae.getSource() instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setWeaponStatusWindowPopup(jcm.getState());
      return;
    }
    else if (ae.getActionCommand().equals(TOGGLE_POPUP_SSD) && ae.getSource() instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setSsdWindowPopup(jcm.getState());
      return;
    }
    else if (ae.getActionCommand().equals(TOGGLE_POPUP_EAF) && ae.getSource() instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setEafWindowPopup(jcm.getState());
      return;
    }
    // This plain if, where the others are else-if, changes nothing, because each earlier matching
    // branch returns.
    if (ae.getActionCommand().equals(TOGGLE_POPUP_EXPENDABLE)
      && ae.getSource() instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setExpendableWindowPopup(jcm.getState());
      return;
    }
    else if (ae.getActionCommand().equals(TOGGLE_POPUP_SQUADRONS) && ae.getSource() instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setSquadronWindowPopup(jcm.getState());
      return;
    }
    else if (ae.getActionCommand().equals(ACTION_SUPPRESS_WAITING) && ae.getSource() instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setSuppressWaiting(jcm.getState());
      return;
    }
    else if (ae.getActionCommand().equals(ACTION_SUPPRESS_MOVEMENT_ECHO)
      && ae.getSource() instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setSuppressMovementEcho(jcm.getState());
      return;
    }
    else if (ae.getActionCommand().equals(ACTION_AUTO_LOG) && ae.getSource() instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) ae.getSource();
      ((SFBGameBoard) board).setAutoLogActivityFire(jcm.getState());
      return;
    }
  }
}
