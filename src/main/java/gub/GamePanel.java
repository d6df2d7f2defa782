/*
 * Turns a chat panel into a game table. It builds a split pane with tabbed Board, Log and Notes
 * windows above the chat messages. It also wires a game controller created from the plugin, passes
 * received network messages to that plugin, and binds hotkeys to piece moves. The constructor runs
 * initGamePanel, then init, which builds tabs, split, controller, toolbar and key bindings in that
 * order; initFrame later fills the panels and floats containers the board marks as floating.
 * Floating windows are tracked so their positions can be restored, saved and disposed together. A
 * timer writes the game to two alternating files, and setChannelName rotates them into numbered
 * backups that restoreGame can load.
 */
package gub;

import gub.board.GameBoard;
import gub.board.NamedTabFrame;
import gub.board.RestoreSavePosition;
import gub.board.eventlog.EventLog;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.net.GUBNetMessage;
import gub.plugins.game.GamePlugin;
import gub.record.PlaybackDlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import pd.eirc.ChatBuffer;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.ui.tabwin.TabDialog;
import pd.pfranz.ui.tabwin.TabFrame;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;
import pd.pfranz.util.RotateUtil;
import pd.pfranz.util.SortUtil;

public class GamePanel extends ChatPanel {

  /**
   * Docked containers live in tabsMain; splitTopBottom puts those tabs on one side and the chat
   * messages on the other.
   */
  protected JTabbedPane tabsMain;
  protected JSplitPane splitTopBottom;
  protected JPanel outerPanel;



  /**
   * Created by initGameBoardController during init; getGameBoard returns null until it is set.
   */
  protected GameController controller;
  protected JPanel tabBoard;
  protected JPanel personalLog;
  protected JPanel personalNotes;
  /**
   * Each container is either a WindowTab in tabsMain or a floating TabFrame, and is reassigned
   * whenever convertTabWindow switches it.
   */
  protected TabWindow boardContainer;
  protected TabWindow personalLogContainer;
  protected TabWindow personalNotesContainer;
  /**
   * Created on the first showRecordPanel call and reused after that.
   */
  protected PlaybackDlg recordPanel;
  /**
   * Set to true by close() and otherwise only through setForcedClose.
   */
  boolean forcedClose;

  /**
   * Divider position reapplied by restoreSplitterLocation; 0 means nothing has been recorded yet.
   */
  int savedLocation;
  /**
   * Gates SplitterListener, so divider moves are recorded only while the panel is active.
   */
  boolean activated;

  static final String ACTION_TAKE_BACK = "ACTION_TAKE_BACK";
  static final String ACTION_NEXT_PIECE = "ACTION_NEXT_PIECE";
  static final String ACTION_PREV_PIECE = "ACTION_PREV_PIECE";
  static final String ACTION_SWITCH_PIECE = "ACTION_SWITCH_PIECE";


  /**
   * Size of the numbered backup series; restoreGame probes the suffixes .1 through .10.
   */
  static final int MAX_AUTO_BACKUP_FILES = 10;

  /**
   * Prefix of the move commands; a keypad index 0 to 8 is appended, for example "ACTION_MOVE_0"
   * for the 7 key.
   */
  public static final String ACTION_MOVE = "ACTION_MOVE_";

  public GamePanel(ChatFrame container, Configuration conf) {
    super(container, conf);
    initGamePanel(conf.plugin);
  }

  /**
   * Adds the invite menu made by createInviteMenu(false) in place of a transfer item, and keeps it
   * in inviteMenu.
   */
  protected void addTransferMenuItem(JMenu menu) {
    inviteMenu = createInviteMenu(false);
    menu.add(inviteMenu);
  }

  /**
   * The timer is created here but not started; setChannelName starts it. The delay is the
   * "autosave_delay" user property in milliseconds, default 30000. A non-numeric value makes
   * Integer.valueOf throw. Repeating with coalescing means a backlog of ticks turns into one save.
   */
  protected void initGamePanel(GamePlugin plugin) {
    init(plugin);
    String strDelay = GUB.getUserInfoProp("autosave_delay", "30000");
    int delay = Integer.valueOf(strDelay).intValue();
    autoSaveTimer = new Timer(delay, new AutoSaveTimer());
    autoSaveTimer.setRepeats(true);
    autoSaveTimer.setCoalesce(true);
  }

  /**
   * Order matters here: the three panels must exist before initTabs wraps them, and the controller
   * must exist before its net listener and floating toolbar are used.
   */
  protected void init(GamePlugin plugin) {
    tabBoard = new JPanel(new BorderLayout());
    outerPanel = new JPanel(new BorderLayout());
    personalLog = new JPanel(new BorderLayout());
    personalNotes = new JPanel(new BorderLayout());
    initTabs();

    splitTopBottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitTopBottom.setOneTouchExpandable(true);
    // A zero minimum size lets the divider collapse the tab area completely.
    tabsMain.setMinimumSize(new java.awt.Dimension(0, 0));
    splitTopBottom.setTopComponent(tabsMain);

    splitTopBottom.setBottomComponent(jpnlMessages);
    splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
    splitTopBottom.addPropertyChangeListener(new SplitterListener());

    JPanel innerPanel = new JPanel(new BorderLayout());
    innerPanel.add(splitTopBottom, BorderLayout.CENTER);

    outerPanel.add(innerPanel, BorderLayout.CENTER);

    add(outerPanel, BorderLayout.CENTER);

    container.setTitle("Untitled Game");

    // Object capture plus NetworkObjListener routes received GUBNetMessage objects to the plugin.
    setCaptureObjects(true);
    addObjectListener(new NetworkObjListener());

    initGameBoardController(plugin);
    controller.initNetListener(this);


    // The toolbar gets the orientation and border edge stored in the game board, as written by
    // saveFloatWindowPositions.
    JToolBar toolbar = controller.getGameBoard().getFloatingToolbar();
    toolbar.setOrientation(controller.getGameBoard().getFloatingToolBarOrientation());
    outerPanel.add(toolbar, controller.getGameBoard().getFloatingToolBarPosition());

    loadAndAddStyles(plugin.getPluginId());
    addKeyStrokeBindings();

    postInit();
  }

  /**
   * Overridable factory for the controller; the shown subclass hook passes null as the first
   * constructor argument.
   */
  public void initGameBoardController(GamePlugin plugin) {
    controller = new GameBoardController(null, GUB.getGUB().getProperties(), plugin);
  }

  /**
   * Must run after init, because it needs the controller's board. The divider proportion comes
   * from the "<pluginId>.gameSplitter" user property, default 0.75. savedLocation is taken only
   * after orientation is applied, so a later restore returns to this layout.
   */
  public void initFrame() {
    GameBoard board = getGameBoard();

    initFloatingWindows();

    board.initBoard();

    splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
    splitTopBottom.setDividerLocation(GUB.getUserInfoPropDouble(getGamePlugin().getPluginId()
        + ".gameSplitter", DEFAULT_SPLIT_TOP_BOTTOM));

    setSplitHorizontal(getGameBoard().getSplitHorizontal());

    savedLocation = splitTopBottom.getDividerLocation();
  }

  /**
   * Puts the board UI, personal log and notes into their panels first, then floats or docks each
   * container according to the board's flags.
   */
  protected void initFloatingWindows() {
    GameBoard board = getGameBoard();

    getTabBoard().add(BorderLayout.CENTER, board.getUserInterface());
    getTabLog().add(BorderLayout.CENTER, getGameController().getPersonalLog());
    getTabNotes().add(BorderLayout.CENTER, getGameController().getPersonalNotes());

    boardContainer = convertTabWindow(boardContainer, board.isBoardFloating());
    personalLogContainer = convertTabWindow(personalLogContainer, board.isLogFloating());
    personalNotesContainer = convertTabWindow(personalNotesContainer, board
        .isNoteFloating());

    if (board.isOpenGameControl())
      board.showPiecesList();

  }

  /**
   * Does nothing until init has built the split pane. When it runs, it reattaches the messages
   * with the same splitter settings initFrame applies.
   */
  public void addMessagePanel() {
    if (splitTopBottom != null) {
      splitTopBottom.setBottomComponent(jpnlMessages);
      splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
      splitTopBottom.setDividerLocation(GUB.getUserInfoPropDouble(getGamePlugin().getPluginId()
          + ".gameSplitter", DEFAULT_SPLIT_TOP_BOTTOM));
      setSplitHorizontal(getGameBoard().getSplitHorizontal());
      savedLocation = splitTopBottom.getDividerLocation();
    }
  }

  public void removeMessagePanel() {
    splitTopBottom.setBottomComponent(null);
  }

  public void setActivated(boolean active) {
    activated = active;
  }

  public boolean getActivated() {
    return activated;
  }

  /**
   * A saved value of 0 is treated as unset and leaves the divider where it is.
   */
  public void restoreSplitterLocation() {
    if (savedLocation != 0) {
      splitTopBottom.setDividerLocation(savedLocation);
    }
  }

  /**
   * Stops the timer, writes one final save, then drops the timer so setChannelName's null checks
   * skip restarting it.
   */
  public void stopAutoSaveTimer() {
    if (autoSaveTimer != null) {
      autoSaveTimer.stop();
    }
    autoSave();
    autoSaveTimer = null;
  }

  /**
   * Registering the dialog as a floating window gives it saved-position restore and lets
   * closeFloatingWindows dispose it. Later calls only show it and raise it.
   */
  public void showRecordPanel() {
    if (recordPanel == null) {
      recordPanel = new PlaybackDlg(container.getFrame(), getGameController());
      addFloatingWindow(recordPanel);
    }
    recordPanel.show();
    recordPanel.toFront();
  }

  protected void setSaveSplitterLocation(int loc) {
    savedLocation = loc;
  }

  /**
   * Forwards each property change to the board as well as to the chat panel.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    super.propertyChange(evt);
    getGameBoard().propertyChange(evt);
  }

  /**
   * Refreshes the channel suffix in the titles of the board, log and notes containers.
   */
  public void updateTitle() {
    super.updateTitle();
    updateTitle(boardContainer);
    updateTitle(personalLogContainer);
    updateTitle(personalNotesContainer);
  }

  /**
   * The piece dialog may not exist yet, so it is refreshed only when present.
   */
  public void updateStyles() {
    super.updateStyles();
    if (getGameBoard().getPieceDlg() != null)
      getGameBoard().getPieceDlg().updateChatStyles();
  }

  /**
   * Window positions are pushed into the board before super.saveDefaults runs.
   */
  public void saveDefaults() {
    saveFloatWindowPositions();
    super.saveDefaults();
  }

  protected void saveStylesAsDefault() {
    saveStyles(getGamePlugin().getPluginId());
  }

  /**
   * Appends the plugin's text styles to the vector super returns. When the plugin has none,
   * super's list is returned unchanged.
   */
  @Override
  public Vector getAvailableStyles() {
    Vector vec = super.getAvailableStyles();
    Vector styles = getGamePlugin().getTextStyles();
    if (styles == null)
      return vec;
    for (int i = 0; i < styles.size(); i++)
      vec.addElement(styles.elementAt(i));
    return vec;
  }

  /**
   * i walks the 3x3 keypad grid row by row from the top: 0=7, 1=8, 2=9, 3=4, 5=6, 6=1, 7=2, 8=3.
   * Index 4, the 5 key, has no case and gets no binding. Each index is bound to both the top-row
   * digit and the numpad digit with the hot key mask. The final true fires the action on key
   * release.
   */
  protected void addKeyStrokeBindings() {
    for (int i = 0; i < 9; i++) {
      switch (i) {
      case 0:
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_7,
            GUBUI.getHotKeyMask(), true));
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7,
            GUBUI.getHotKeyMask(), true));
        break;
      case 1:
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_8,
            GUBUI.getHotKeyMask(), true));
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8,
            GUBUI.getHotKeyMask(), true));
        break;
      case 2:
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_9,
            GUBUI.getHotKeyMask(), true));
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9,
            GUBUI.getHotKeyMask(), true));
        break;
      case 3:
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_4,
            GUBUI.getHotKeyMask(), true));
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4,
            GUBUI.getHotKeyMask(), true));
        break;
      case 5:
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_6,
            GUBUI.getHotKeyMask(), true));
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6,
            GUBUI.getHotKeyMask(), true));
        break;
      case 6:
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_1,
            GUBUI.getHotKeyMask(), true));
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1,
            GUBUI.getHotKeyMask(), true));
        break;
      case 7:
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_2,
            GUBUI.getHotKeyMask(), true));
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2,
            GUBUI.getHotKeyMask(), true));
        break;
      case 8:
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_3,
            GUBUI.getHotKeyMask(), true));
        addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3,
            GUBUI.getHotKeyMask(), true));
        break;
      }
    }
    addKeyStrokeBinding(this, ACTION_TAKE_BACK, KeyStroke.getKeyStroke(KeyEvent.VK_B,
        GUBUI.getHotKeyMask(), true));
    addKeyStrokeBinding(this, ACTION_SWITCH_PIECE, KeyStroke.getKeyStroke(KeyEvent.VK_S,
        GUBUI.getHotKeyMask(), true));
    // Next piece uses the hot key with the keypad plus. Previous piece needs Shift as well as the
    // hot key with the keypad minus.
    addKeyStrokeBinding(this, ACTION_NEXT_PIECE, KeyStroke.getKeyStroke(KeyEvent.VK_ADD,
        GUBUI.getHotKeyMask(), true));
    addKeyStrokeBinding(this, ACTION_PREV_PIECE, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,
        InputEvent.SHIFT_MASK | GUBUI.getHotKeyMask(), true));
  }

  /**
   * Move commands are decoded from the suffix after ACTION_MOVE, and only FacingGamePiece
   * selections react to them. With 6 facings, "ACTION_MOVE_6" turns left 6/2-1=2, "ACTION_MOVE_7"
   * turns left 3 (a reversal), and "ACTION_MOVE_8" turns right 2.
   */
  public void actionPerformed(ActionEvent ae) {
    super.actionPerformed(ae);
    if (ae.getActionCommand().startsWith(ACTION_MOVE)) {
      int val = Integer.valueOf(ae.getActionCommand().substring(ACTION_MOVE.length())).intValue();
      List list = getGameBoard().getSelectedGamePieces();

      for (int i = 0; i < list.size(); i++) {
        GamePiece gp = (GamePiece) list.get(i);
        if (gp != null && gp instanceof FacingGamePiece) {
          FacingGamePiece facing = (FacingGamePiece) gp;
          switch (val) {
          case 0:
            facing.turnLeft(1);
            break;
          case 1:
            facing.moveStraight();
            break;
          case 2:
            facing.turnRight(1);
            break;
          case 3:
            facing.slipLeft(1);
            break;
          case 5:
            facing.slipRight(1);
            break;
          case 6:
            facing.turnLeft(facing.getNumberOfFacings() / 2 - 1);
            break;
          case 7:
            facing.turnLeft(facing.getNumberOfFacings() / 2);
            break;
          case 8:
            facing.turnRight(facing.getNumberOfFacings() / 2 - 1);
            break;
          }
        }
        gp = null;
      }
    } else if (ae.getActionCommand().equals(ACTION_TAKE_BACK)) {
      List list = getGameBoard().getSelectedGamePieces();
      for (int i = 0; i < list.size(); i++) {
        GamePiece gp = (GamePiece) list.get(i);
        gp.takeBackMove();
        gp = null;
      }
    } else if (ae.getActionCommand().equals(ACTION_NEXT_PIECE)) {
      getGameBoard().nextGamePiece();
    } else if (ae.getActionCommand().equals(ACTION_PREV_PIECE)) {
      getGameBoard().previousGamePiece();
    } else if (ae.getActionCommand().equals(ACTION_SWITCH_PIECE)) {
      getGameBoard().rotateStack();
    } else if (ae.getActionCommand().equals("ACTION_REMOVE_PIECE")) {
      List list = getGameBoard().getSelectedGamePieces();
      for (int i = 0; i < list.size(); i++) {
        GamePiece gp = (GamePiece) list.get(i);
        gp.removePiece();
        gp = null;
      }
    }
  }

  /**
   * The choice is stored in the board so it is reapplied later. The nick list takes the opposite
   * orientation to the split.
   */
  public void setSplitHorizontal(boolean splitHorizontally) {
    getGameBoard().setSplitHorizontal(splitHorizontally);
    splitTopBottom.setOrientation(splitHorizontally ? JSplitPane.HORIZONTAL_SPLIT
        : JSplitPane.VERTICAL_SPLIT);
    setNickListHorizontal(!splitHorizontally);
  }

  public boolean isSplitHorizontal() {
    return splitTopBottom.getOrientation() == JSplitPane.HORIZONTAL_SPLIT;
  }

  /**
   * Windows already in the list are ignored. A RestoreSavePosition window gets its saved bounds by
   * window name. If the saved corner lies within 5 pixels of the screen's right or bottom edge or
   * beyond it, the corner moves to 0,0 and the size is kept. For example, x=1918 on a 1920-wide
   * screen gives 1923 > 1920, so x and y reset.
   */
  public void addFloatingWindow(Window win) {
    if (floatingWindows.contains(win))
      return;
    if (win instanceof RestoreSavePosition) {
      Rectangle rect = getGameBoard().getWindowPosition(((RestoreSavePosition) win).getWindowName());
      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension screen = tk.getScreenSize();
      if (rect != null) {
        if (rect.x + 5 > screen.width || rect.y + 5 > screen.height) {
          rect.x = 0;
          rect.y = 0;
        }
        win.setBounds(rect);
      }
    }
    floatingWindows.addElement(win);
  }

  public void removeFloatingWindow(Window win) {
    floatingWindows.removeElement(win);
  }

  /**
   * Also stores the toolbar's orientation and docking edge. Bounds are saved only for
   * RestoreSavePosition windows, keyed by their window name.
   */
  public void saveFloatWindowPositions() {
    controller.getGameBoard().setFloatingToolBarOrientation(
        controller.getGameBoard().getFloatingToolbar().getOrientation());
    controller.getGameBoard().setFloatingToolBarPosition(
        UIUtil.getToolBarOrientation(controller.getGameBoard().getFloatingToolbar()));
    for (int i = 0; i < floatingWindows.size(); i++) {
      Window win = (Window) floatingWindows.elementAt(i);
      if (win instanceof RestoreSavePosition) {
        Rectangle rect = win.getBounds();
        getGameBoard().setWindowPosition(((RestoreSavePosition) win).getWindowName(), rect);
      }
    }
  }

  /**
   * Disposes every tracked window and then empties the list.
   */
  public void closeFloatingWindows() {
    for (int i = 0; i < floatingWindows.size(); i++) {
      Window win = (Window) floatingWindows.elementAt(i);
      win.dispose();
    }
    floatingWindows.removeAllElements();
  }

  public GameController getGameController() {
    return controller;
  }

  /**
   * Returns null rather than throwing when no controller exists yet.
   */
  public GameBoard getGameBoard() {
    if (controller == null)
      return null;
    return controller.getGameBoard();
  }

  public GamePlugin getGamePlugin() {
    return controller.getGamePlugin();
  }

  public EventLog getEventLog() {
    return getGameBoard().getEventLog();
  }

  /**
   * Wraps the payload with the current user name and type before sending it.
   */
  public void sendMessageObject(String type, Object obj) {
    GUBNetMessage netMsg = new GUBNetMessage(GUB.getGUB().getUserName(), type, obj);
    sendObject(netMsg);
  }

  /**
   * The timer is stopped so no save writes while the files rotate. The rotation pushes the current
   * auto-save file into the .bak series, capped at MAX_AUTO_BACKUP_FILES. After an optional sync
   * the timer restarts; it stays off if stopAutoSaveTimer has dropped it.
   */
  public void setChannelName(String name) {
    super.setChannelName(name);

    // before we load, we want to back up the file
    if (autoSaveTimer != null) {
      autoSaveTimer.stop();
    }
    RotateUtil.pushRotateLogs(getAutoSaveBackupFilename(), MAX_AUTO_BACKUP_FILES, new String[] { getAutoSaveFilename() });
    RotateUtil.pushRotateLogs(getAutoSaveBackupFilename(), MAX_AUTO_BACKUP_FILES, null);
    if (GUB.getGUB().syncAtEnterRoom())
      getGameController().syncEverything();
    if (autoSaveTimer != null) {
      autoSaveTimer.start();
    }
    // With fewer than two nicks present, the board takes the plugin's initial player mode.
    if (getNumOfNicks() < 2) {
      getGameBoard().setCurrentMode(getGamePlugin().getInitialPlayerMode());
    }
    if (GUB.getGUB().isWorkOffline()) {
      addNick("");
    }
    getGameBoard().updateTitle(); // this allows us to keep the title bar up to date
  }

  /**
   * Always true.
   */
  public boolean isRestoreGameAvailable() {
    // if we are auto-saving or not, restore is available
    return true;
  }

  /**
   * One shared comparator used to sort restore candidates.
   */
  static final BackupFileCompare backupCompare = new BackupFileCompare();

  /**
   * Nulls sort last. Otherwise BackupFile order is negated, so newer files come first: lastMod
   * 2000 against 1000 gives 1, times -1, so -1 and 2000 goes first.
   */
  static class BackupFileCompare implements SortUtil.Compare {
    public int compare(Object a, Object b) {
      if (a == null && b == null)
        return 0;
      if (a == null)
        return 1;
      return ((BackupFile) a).compareTo((BackupFile) b) * -1;
    }
  }

  /**
   * Snapshots a file's modification time and length when it is built; toString is the text shown
   * in the restore dialog.
   */
  static class BackupFile {
    File file;
    long lastMod;
    long size;

    public BackupFile(File file) {
      this.file = file;
      lastMod = file.lastModified();
      size = file.length();
    }

    public File getFile() {
      return file;
    }

    /**
     * Compares by modification time only, so files with equal times compare as 0. A null argument
     * counts as older.
     */
    public int compareTo(BackupFile backup) {
      if (backup == null)
        return 1;
      if (lastMod > backup.lastMod)
        return 1;
      else if (lastMod < backup.lastMod)
        return -1;
      return 0;
    }

    public String toString() {
      // Grouping makes a size such as 12345 print as "12,345" in locales that use a comma
      // separator.
      NumberFormat format = NumberFormat.getInstance();
      format.setGroupingUsed(true);
      String sizeText = format.format(size);
      return "Date/Time: " + new Date(lastMod) + " (Size = " + sizeText + ")";
    }
  }

  /**
   * Looks for "<backup name>.1" through ".10" and skips missing files. The rest are sorted newest
   * first and offered with the newest preselected. Cancelling the dialog returns null and gives
   * false. Any Throwable while reading or loading shows an error and gives false.
   */
  public boolean restoreGame() {
    // put up a dialog box
    Vector files = new Vector();
    File file = null;
    for (int i = 0; i < MAX_AUTO_BACKUP_FILES; i++) {
      file = new File(getAutoSaveBackupFilename() + "." + (i + 1));
      if (file.exists()) {
        files.addElement(new BackupFile(file));
      }
    }
    if (files.size() == 0) {
      JOptionPane.showMessageDialog(container.getFrame(),
          "Sorry, there are no auto-saved games to restore.");
      return false;
    }
    SortUtil.bubbleSort(files, backupCompare);

    BackupFile[] dates = new BackupFile[files.size()];
    files.copyInto(dates);

    BackupFile result = (BackupFile) JOptionPane.showInputDialog(container.getFrame(),
        "Select Restore Date", "Restore Game", JOptionPane.QUESTION_MESSAGE, null, dates,
        dates[0]);

    if (result == null)
      return false;

    try { // regardless, we want to restore our settings from the auto-saved format
      file = result.getFile();
      FileInputStream fos = new FileInputStream(file);
      BufferedInputStream bos = new BufferedInputStream(fos);
      // The buffer is sized to the file's length, and the bytes are decoded with the platform
      // charset, the same one autoSave uses with getBytes.
      byte bytes[] = new byte[(int) file.length()];
      bos.read(bytes, 0, (int) file.length());
      fos.close();
      bos.close();
      controller.loadGame(new String(bytes));
      bytes = null;
      JOptionPane.showMessageDialog(container.getFrame(), "Game Restored Successfully.");
      return true;
    } catch (Throwable ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(container.getFrame(), "There was a problem restoring the game.");
      return false;
    }
  }

  /**
   * All three containers start docked, whatever the board settings say; initFloatingWindows floats
   * them later.
   */
  protected void initTabs() {
    tabsMain = new JTabbedPane(JTabbedPane.TOP);
    boardContainer = createTabWindow("Board", tabBoard, false);
    personalLogContainer = createTabWindow("Log", personalLog, false);
    personalNotesContainer = createTabWindow("Notes", personalNotes, false);
  }

  /**
   * Hook for subclasses, called last in init; empty here.
   */
  protected void postInit() {
  }

  public void bringGameBoardToFront() {
  }

  /**
   * Each convert method stores the returned container, because the old one is removed when it
   * changes form.
   */
  public void convertBoardToFloating(boolean floating) {
    boardContainer = convertTabWindow(boardContainer, floating);
  }

  public void convertLogToFloating(boolean floating) {
    personalLogContainer = convertTabWindow(personalLogContainer, floating);
  }

  public void convertNotesToFloating(boolean floating) {
    personalNotesContainer = convertTabWindow(personalNotesContainer, floating);
  }

  protected TabWindow convertTabWindow(TabWindow tabwin, boolean floating) {
    if (floating) {
      return convertTabToWindow(tabwin);
    } else {
      return convertWindowToTab(tabwin);
    }
  }

  /**
   * A container that is already a window, or is null, comes back unchanged. The new title is "<tab
   * title> - <channel>", for example "Log - room1". Do-nothing-on-close keeps the frame from being
   * discarded by the window close box.
   */
  protected TabWindow convertTabToWindow(TabWindow tabwin) {
    if (tabwin instanceof Window || tabwin == null)
      return tabwin;

    // convert from tab to a separate window
    String title = tabwin.getTitle() + " - " + getChannelName();
    TabFrame frame = new TabFrame(title, tabwin.getComponent());
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    tabwin.remove();

    addFloatingWindow(frame);
    // Runs after addFloatingWindow, so the full-screen size replaces any restored size while the
    // restored position stays.
    frame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
    frame.makeVisible();
    return frame;
  }

  /**
   * Strips the channel suffix by cutting at the first " -", so "Notes - room1" becomes "Notes".
   * The window is then removed from the tracked floating list.
   */
  protected TabWindow convertWindowToTab(TabWindow tabwin) {
    if (tabwin instanceof WindowTab || tabwin == null)
      return tabwin;

    int index = tabwin.getTitle().indexOf(" -");
    String title = tabwin.getTitle().substring(0, index);
    WindowTab wintab = new WindowTab(getTabsMain(), title, tabwin.getComponent());

    tabwin.remove();

    removeFloatingWindow((Window) tabwin);
    return wintab;
  }

  /**
   * Docked tabs are skipped. A floating title keeps the part before the first " -" and gets the
   * current channel name appended.
   */
  protected void updateTitle(TabWindow tabwin) {
    if (tabwin instanceof WindowTab)
      return;
    int index = tabwin.getTitle().indexOf(" -");
    String title = tabwin.getTitle().substring(0, index) + " - " + getChannelName();
    ((TabFrame) tabwin).setTitle(title);
  }

  /**
   * A floating window is registered as a floating window right away; a docked one is added as a
   * tab in tabsMain.
   */
  protected TabWindow createTabWindow(String title, JComponent comp, boolean floating) {
    if (floating) {
      TabFrame frame = new TabFrame(title + " - " + getChannelName(), comp);
      addFloatingWindow(frame);
      return frame;
    }
    return new WindowTab(getTabsMain(), title, comp);
  }

  /**
   * A null name is ignored. The board switches first. The divider location is read before the tree
   * is updated and written back afterwards, keeping the split where the user left it. Any failure
   * setting the look and feel is swallowed.
   */
  public void changeUI(String ui) {
    if (ui == null) {
      return;
    }
    controller.getGameBoard().changeUI(ui);
    if (splitTopBottom != null) {
      int iMain = splitTopBottom.getDividerLocation();
      try {
        UIManager.setLookAndFeel(ui);
        SwingUtilities.updateComponentTreeUI(this);
        splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
        splitTopBottom.setDividerLocation(iMain);
      } catch (Throwable exc) {
      }

    } else {
      try {
        UIManager.setLookAndFeel(ui);
        SwingUtilities.updateComponentTreeUI(this);

      } catch (Throwable exc) {
      }
    }
  }

  /**
   * The piece dialog reloads its chat buffer only if it exists.
   */
  public void setChatBuffer(ChatBuffer buf) {
    super.setChatBuffer(buf);

    if (getGameBoard().getPieceDlg() != null)
      getGameBoard().getPieceDlg().initChatBuffer();
  }

  public JTabbedPane getTabsMain() {
    return tabsMain;
  }

  public JPanel getTabBoard() {
    return tabBoard;
  }

  public JPanel getTabLog() {
    return personalLog;
  }

  public JPanel getTabNotes() {
    return personalNotes;
  }

  public void message(String s) {
    appendText(s);
  }

  public void message(String s, String style) {
    appendText(s, style);
  }

  /**
   * Slashes and backslashes in the channel become underscores so the name stays one file in the
   * restore directory: "a/b\c" gives "<restore dir>gamea_b_c".
   */
  public String getAutoSaveFilename() {
    String file = channel.replace('/', '_');
    file = file.replace('\\', '_');
    return GUB.getRestoreDir() + "game" + file;
  }

  /**
   * The numbered restore files add ".1" and so on after this ".bak" name.
   */
  public String getAutoSaveBackupFilename() {
    return getAutoSaveFilename() + ".bak";
  }

  /**
   * Marks the close as forced before the chat panel closes.
   */
  public void close() {
    forcedClose = true;
    super.close();
  }

  public void setForcedClose(boolean b) {
    forcedClose = b;
  }

  public boolean isForcedClose() {
    return forcedClose;
  }

  /**
   * Outgoing objects are ignored. Incoming GUBNetMessage objects go to the plugin when one is
   * present; anything else is left alone here.
   */
  class NetworkObjListener implements ChatPanel.ObjectListener {
    public void sendObject(Object obj) {

    }

    public void recieveObject(Object obj) {
      if (obj != null && obj instanceof GUBNetMessage) {
        if (getGamePlugin() != null)
          getGamePlugin().processMessage((GUBNetMessage) obj);
      } else {
        // leave it for the derived class
      }
    }
  }

  /**
   * Records the divider's last location only while activated, so layout changes on an inactive
   * panel do not overwrite the saved position.
   */
  class SplitterListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent p) {
      if (p.getPropertyName().equals("lastDividerLocation")) {
        Integer value = (Integer) p.getNewValue();
        if (activated)
          setSaveSplitterLocation(value.intValue());
      }
    }
  }

  Timer autoSaveTimer;

  /**
   * Flips after each successful write, so saves alternate between the main file and its .bak file.
   * A failed write leaves it as is, so the same file is tried again.
   */
  boolean useBackupFile;

  /**
   * Synchronized because timer ticks and stopAutoSaveTimer can both call it. The game text is
   * fetched from the controller before the target file is opened, and that file is overwritten as
   * a whole.
   */
  synchronized protected void autoSave() {
    String game = controller.saveGame();
    try {
      String fileName = useBackupFile ? getAutoSaveBackupFilename() : getAutoSaveFilename();
      // to make the save easier, we will just over-write the file
      FileOutputStream fos = new FileOutputStream(fileName);
      BufferedOutputStream bos = new BufferedOutputStream(fos);

      bos.write(game.getBytes());
      bos.flush();
      fos.close();
      bos.close();

      useBackupFile = !useBackupFile;
    } catch (Throwable ex) {
      // just print, we don't really care - it can be rejoined
      ex.printStackTrace();
    }
  }

  /**
   * Each timer tick calls autoSave on the enclosing panel.
   */
  class AutoSaveTimer implements ActionListener {
    boolean useBackupFile;

    public void actionPerformed(ActionEvent e) {
      GamePanel.this.autoSave();
    }
  }

  /**
   * Carries the plugin that the GamePanel constructor passes to initGamePanel.
   */
  public static class Configuration extends ChatPanel.Configuration {
    public GamePlugin plugin;

    public Configuration(GamePlugin plugin) {
      super(false, false, true);

      this.plugin = plugin;
    }
  }

  /**
   * Describes a named panel: subclasses give its title per key, build its component and container,
   * and expose a map.
   */
  public abstract class PanelAction {
    protected String name;

    public PanelAction(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public abstract String getTitle(String key);

    public abstract JComponent createComponent(GamePlugin gamePlugin, boolean editable);

    public abstract TabWindow createContainer(String key, JComponent component);

    public abstract HashMap getHash();
  }

  /**
   * Strategy used by convertPopup. Subclasses define how titles change between popup and tab form.
   * By default a popup is a NamedTabFrame named by key, a tab goes into tabsMain, and there is no
   * icon.
   */
  public abstract class ConvertPanel {
    public abstract String convertTitle(String title, boolean popup);

    public TabWindow convertToPopup(TabWindow oldContainer, String key) {
      return new NamedTabFrame(convertTitle(oldContainer.getTitle(), true), oldContainer
          .getComponent(), key);
    }

    public Image getIconImage() {
      return null;
    }

    public TabWindow convertToTab(TabWindow oldContainer) {
      return new WindowTab(getTabsMain(), convertTitle(oldContainer.getTitle(), false),
          oldContainer.getComponent());
    }
  }

  /**
   * Same strategy, but it wraps the component in multi-piece frames and tabs. The component must
   * implement MultiPiecePanel, or the constructors' casts throw.
   */
  public abstract class ConvertMultiPiecePanel extends ConvertPanel {
    public TabWindow convertToPopup(TabWindow oldContainer, String key) {
      return new MultiPiecePanelFrame(convertTitle(oldContainer.getTitle(), true), oldContainer
          .getComponent(), key);
    }

    public TabWindow convertToTab(TabWindow oldContainer) {
      return new MultishipJPanel(getTabsMain(), convertTitle(oldContainer.getTitle(), false),
          oldContainer.getComponent());
    }
  }

  /**
   * Forwards every piece call to the wrapped component. Its window name lets addFloatingWindow and
   * saveFloatWindowPositions restore and store its bounds.
   */
  public class MultiPiecePanelFrame extends TabFrame implements MultiPiecePanel,
      RestoreSavePosition {
    MultiPiecePanel multiPanel;

    String name;

    public MultiPiecePanelFrame(String title, JComponent comp, String name) {
      super(title, comp);
      this.multiPanel = (MultiPiecePanel) comp;
      this.name = name;
    }

    public String getWindowName() {
      return name;
    }

    public int getNumOfPieces() {
      return multiPanel.getNumOfPieces();
    }

    /**
     * Packs when the first piece arrives, so the window sizes itself to its content.
     */
    public void addPiece(GamePieceAttributes attribs) {
      multiPanel.addPiece(attribs);
      if (getNumOfPieces() == 1) {
        pack();
      }
    }

    public void selectPiece(GamePieceAttributes attribs) {
      multiPanel.selectPiece(attribs);
    }

    /**
     * Packs only when the update added a piece and it is now the only one.
     */
    public boolean updatePiece(GamePieceAttributes attribs) {
      boolean added = multiPanel.updatePiece(attribs);
      if (added && getNumOfPieces() == 1) {
        pack();
      }
      return added;
    }

    public void renamePiece(String fromShipName, String toShipName) {
      multiPanel.renamePiece(fromShipName, toShipName);
    }

    public void removePiece(GamePieceAttributes attribs) {
      multiPanel.removePiece(attribs);
    }
  }

  /**
   * Dialog form of the multi-piece wrapper. It does not implement RestoreSavePosition, so its
   * bounds are neither restored nor saved.
   */
  public class MultiPiecePanelDialog extends TabDialog implements MultiPiecePanel {
    MultiPiecePanel multiPanel;

    public MultiPiecePanelDialog(Frame frame, String title, JComponent comp) {
      super(frame, title, comp);
      this.multiPanel = (MultiPiecePanel) comp;
    }

    public int getNumOfPieces() {
      return multiPanel.getNumOfPieces();
    }

    public void addPiece(GamePieceAttributes attribs) {
      multiPanel.addPiece(attribs);
      if (getNumOfPieces() == 1) {
        pack();
      }
    }

    public void selectPiece(GamePieceAttributes attribs) {
      multiPanel.selectPiece(attribs);
    }

    public boolean updatePiece(GamePieceAttributes attribs) {
      boolean added = multiPanel.updatePiece(attribs);
      if (added && getNumOfPieces() == 1) {
        pack();
      }
      return added;
    }

    public void renamePiece(String fromShipName, String toShipName) {
      multiPanel.renamePiece(fromShipName, toShipName);
    }

    public void removePiece(GamePieceAttributes attribs) {
      multiPanel.removePiece(attribs);
    }
  }

  /**
   * Docked form of the multi-piece wrapper. It only forwards calls, with no packing.
   */
  public class MultishipJPanel extends WindowTab implements MultiPiecePanel {
    MultiPiecePanel multiPanel;

    public MultishipJPanel(JTabbedPane pane, String title, JComponent comp) {
      super(pane, title, comp);
      this.multiPanel = (MultiPiecePanel) comp;
    }

    public int getNumOfPieces() {
      return multiPanel.getNumOfPieces();
    }

    public void addPiece(GamePieceAttributes attribs) {
      multiPanel.addPiece(attribs);
    }

    public void selectPiece(GamePieceAttributes attribs) {
      multiPanel.selectPiece(attribs);
    }

    public boolean updatePiece(GamePieceAttributes attribs) {
      return multiPanel.updatePiece(attribs);
    }

    public void renamePiece(String fromShipName, String toShipName) {
      multiPanel.renamePiece(fromShipName, toShipName);
    }

    public void removePiece(GamePieceAttributes attribs) {
      multiPanel.removePiece(attribs);
    }
  }

  /**
   * Windows whose positions are restored, saved and disposed together. addFloatingWindow rejects
   * duplicates.
   */
  Vector floatingWindows = new Vector();
  protected static final double DEFAULT_SPLIT_LEFT_RIGHT = 0.25;
  /**
   * A proportion of the split height or width; 0.75 gives the tab area three quarters.
   */
  protected static final double DEFAULT_SPLIT_TOP_BOTTOM = 0.75;

  public static final int DEFAULT_DIVIDER_SIZE = 10;

  /**
   * Maps a map key to the window name handed to convertToPopup.
   */
  public interface WindowNameResolver {
    public String getName(String key);
  }

  /**
   * For each entry, the old window is unregistered, converted, the result registered if it is a
   * window, and the map value replaced. Keys must be Strings. put on an existing key does not
   * change the map's structure, so the keySet iterator stays valid.
   */
  public void convertPopup(boolean convert, HashMap hash, ConvertPanel convertTitle,
      WindowNameResolver resolver) {
    Object key;
    for (Iterator iter = hash.keySet().iterator(); iter.hasNext();) {
      key = iter.next();
      TabWindow oldPanel = (TabWindow) hash.get(key);
      if (oldPanel instanceof Window)
        removeFloatingWindow((Window) oldPanel);
      TabWindow panel = convertPopup(convert, oldPanel, convertTitle, resolver
          .getName((String) key));
      if (panel instanceof Window)
        addFloatingWindow((Window) panel);
      hash.put(key, panel);
      panel = null;
      oldPanel = null;
    }
  }

  /**
   * A container already in the requested form comes back unchanged. A new popup gets the
   * strategy's icon when there is one and it is a Frame. The new container is shown before the old
   * one is removed.
   */
  public TabWindow convertPopup(boolean convert, TabWindow oldContainer, ConvertPanel convertTitle,
      String name) {
    if (convert && (oldContainer instanceof TabFrame))
      return oldContainer;
    if (!convert && (oldContainer instanceof WindowTab))
      return oldContainer;
    oldContainer.getComponent();
    TabWindow container;
    if (convert) {
      container = convertTitle.convertToPopup(oldContainer, name);
      Image img = convertTitle.getIconImage();
      if (img != null && container instanceof Frame)
        ((Frame) container).setIconImage(img);
    } else {
      container = convertTitle.convertToTab(oldContainer);
    }
    container.makeVisible();
    oldContainer.remove();
    return container;
  }

}
