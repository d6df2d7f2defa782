/*
 * Game panel for the tournament variant that decides, once the chat room is known, whether this
 * client plays or observes. setChannelName tries setupRoom at once. If the room shows no users
 * yet, it starts a one-second repeating Swing timer that retries until roomSetup is true. With at
 * most two users, a ship-selection tab is added and made the only enabled tab; with more, the
 * board goes to Observer mode and floating windows are set up.
 */
package gub.plugins.game.sfb_tourn;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGamePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * SFB Tournament Game Panel
 */
public class SFBTournGamePanel extends SFBGamePanel {

  public SFBTournGamePanel(final ChatFrame container, final GamePanel.Configuration conf) {
    super(container, conf);
  }

  public void initGameBoardController(final GamePlugin plugin) {
    controller = new SFBTournGameBoardController(null, GUB.getGUB().getProperties(), plugin);
    controller.addPieceListener(this);
    controller.addBoardListener(this);    
  }
  
  protected void postInit() {
    super.postInit();
  }

  /**
   * Set by setupRoom on either the player or observer path and checked by the timer to know when
   * to stop.
   */
  boolean roomSetup = false;
  Timer timer;  

  class SetupRoomTimer implements ActionListener {
    String name;
    public SetupRoomTimer(final String name) {
      this.name = name;
    }
    
    public void actionPerformed(final ActionEvent e) {
      setupRoom(name);
      if (roomSetup) {
        timer.stop();
        timer = null;
        System.out.println("Room Setup Timer De-activated");        
      }
    }
  }  

  public void setChannelName(final String name) {
    super.setChannelName(name);
    setupRoom(name);
    if (!roomSetup) {
      System.out.println("Room Setup Timer Activated");
      timer = new javax.swing.Timer(1000, new SetupRoomTimer(name));
      timer.setRepeats(true);
      timer.start();
    }
  }

  protected void setupRoom(final String name) {
    int numOfNicks = getNumOfNicks();    
    final String[] users = GUB.getGUB().getUsersInRoom("#" + name);
    if (users != null) {
      int count = users.length;
      final GUB gub  = GUB.getGUB();
      boolean found = false;
      for (int i = 0; i < users.length; i++) {
        if (gub.canonicalizeUserName(users[i]).equals(gub.getUserName())) {
          found  = true;
          break;
        }
      }      
      // This user is counted once even if absent from the room list, so a list holding one other
      // user gives 2; the larger of that and the panel's nick count is used.
      if (!found) {
        count++;
      }
      numOfNicks = Math.max(numOfNicks, count);
    }
    // When working offline, zero users does not cause a wait and falls through to the player
    // setup.
    if (numOfNicks == 0 && !GUB.getGUB().isWorkOffline()) {
      getGameBoard().setCurrentMode("Observer");
      // room not set up yet; the timer retries later
      return;
    }
    else if (numOfNicks <= 2) {
      final JTabbedPane tabs = getTabsMain();
      tabs.addTab(SFBTournShipSelectionPanel.SELECT_SHIP_TITLE, new SFBTournShipSelectionPanel((SFBTournPlugin)getGamePlugin()));
      // Every earlier tab is disabled, so the newly added ship-selection tab, the last one, is the
      // only one the user can reach.
      for (int i = 0; i < (tabs.getTabCount() - 1); i++) {
        tabs.setEnabledAt(i, false);
      }
      tabs.setSelectedIndex(tabs.getTabCount() - 1);
      getGameBoard().setCurrentMode(getGamePlugin().getInitialPlayerMode());
    }
    else {
      getGameBoard().setCurrentMode("Observer");
      ((SFBTournGameBoard)getGameBoard()).markInitialized();
      setupFloatingWindows();
      if (!getGameBoard().isChatAreaShown()) {
        removeMessagePanel();
      }
    }
    roomSetup = true;
  }
  
  /**
   * Overrides the parent so that no floating windows are created here; it only adds the message
   * panel later on the Swing thread, while the parent's setup runs through setupFloatingWindows.
   */
  protected void initFloatingWindows() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (!getGameBoard().isChatAreaShown()) {
          addMessagePanel();
        }
      }
    });
  }
  
  public void setupFloatingWindows() {
    super.initFloatingWindows();
  }
}
