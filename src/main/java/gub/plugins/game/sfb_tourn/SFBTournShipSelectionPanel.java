/*
 * Swing panel where a tournament player picks a ship, name, start hex and options, or loads or
 * restores a game instead. The constructor registers the panel with the plugin, and init builds
 * the controls. Online, a one-second timer enables Start Game only while two or more nicks are
 * present. Start Game builds the piece, sets its location, facing and options, hands it to
 * plugin.selectShip and locks the controls. The plugin then calls shutDown, which marks the board
 * initialized, sets up floating windows and removes the Select Ship tab through exitPrompt.
 */
package gub.plugins.game.sfb_tourn;

import gub.GUB;
import gub.Util;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_tourn.gp.SFBTournamentShipGamePiece;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import pd.pfranz.map.BoardLocation;

public class SFBTournShipSelectionPanel extends JPanel
  implements ActionListener, ItemListener
{
  public static String ACTION_RANDOM = "ACTION_RANDOM";
  public static String ACTION_START_GAME = "ACTION_START_GAME";
  public static String ACTION_LOAD_GAME = "ACTION_LOAD_GAME";
  public static String ACTION_RESTORE_GAME = "ACTION_RESTORE_GAME";
  public static String SELECT_SHIP_TITLE = "Select Ship";
  public static String WYN_AUX_BOX = "Wyn TAxBC";
  /**
   * Names of the selectable ship definitions, filled by getListOfShips before the combo box is
   * built.
   */
  Vector ships = new Vector();
  JComboBox shipSelection;
  protected JComboBox position;
  JTextField name;
  protected SFBTournPlugin plugin;
  OptionSelectionPanel option;
  JPanel panel;
  JButton startGame;
  Timer startGameTimer;
  /**
   * -1 until Random is pressed; afterwards it holds the index the last roll chose.
   */
  int randomSelection = -1;

  public SFBTournShipSelectionPanel(SFBTournPlugin plugin)
  {
    this.plugin = plugin;
    plugin.setSelectionPanel(this);
    init(plugin);
  }

  protected void init(SFBTournPlugin plugin)
  {
    this.panel = new JPanel(new FlowLayout(1));
    getListOfShips(plugin);
    this.shipSelection = new JComboBox(this.ships);
    this.shipSelection.addItemListener(this);
    this.position = new JComboBox(new Object[] { "1701D", "2530A" });
    this.name = new JTextField(10);
    // With exactly two nicks already present, the second hex is preselected. The position listener
    // is added later, so this preset is not announced.
    if (plugin.getGamePanel().getNumOfNicks() == 2)
    {
      this.position.setSelectedIndex(1);
    }
    JButton btn = new JButton("Start Game");
    btn.setActionCommand(ACTION_START_GAME);
    btn.addActionListener(this);
    this.startGame = btn;
    // Offline play has no timer, and Start Game stays enabled.
    if (!GUB.getGUB().isWorkOffline())
    {
      this.startGame.setEnabled(false);
      this.startGameTimer = new Timer(1000, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (SFBTournShipSelectionPanel.this.plugin.getGamePanel().getNumOfNicks() >= 2)
            SFBTournShipSelectionPanel.this.startGame.setEnabled(true);
          else
            SFBTournShipSelectionPanel.this.startGame.setEnabled(false);
        }
      });
    }
    // Every change of start hex is announced to the room in the Ship Selection style.
    this.position.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        SFBTournShipSelectionPanel.this.plugin.sendMessage(new StringBuffer().append(GUB.getGUB().getUserName()).append(
          " has chosen hex ").append(
          (String)SFBTournShipSelectionPanel.this.position.getSelectedItem()).toString(), 
          "Ship Selection", 
          false);
      }
    });
    // Y_AXIS stacks the button row above the option panel.
    setLayout(new BoxLayout(this, 1));
    this.option = new OptionSelectionPanel();
    add(this.panel);
    add(this.option);

    JButton btnRandom = new JButton("Random");
    btnRandom.setActionCommand(ACTION_RANDOM);
    btnRandom.addActionListener(this);
    this.panel.add(btnRandom);

    this.panel.add(new JLabel("Ship : ", 4));
    this.panel.add(this.shipSelection);
    this.panel.add(new JLabel("Name : ", 4));
    this.panel.add(this.name);
    this.panel.add(new JLabel("Position : ", 4));
    this.panel.add(this.position);
    this.panel.add(btn);
    btn = new JButton("Load Game");
    btn.setActionCommand(ACTION_LOAD_GAME);
    btn.addActionListener(this);
    this.panel.add(btn);
    btn = new JButton("Restore Game");
    btn.setActionCommand(ACTION_RESTORE_GAME);
    btn.addActionListener(this);
    this.panel.add(btn);
    // Started only after the Start Game button exists, because the timer callback toggles it.
    if (this.startGameTimer != null)
      this.startGameTimer.start();
  }

  protected void getListOfShips(SFBTournPlugin plugin)
  {
    // Demo mode offers only ships whose first breakdown is Fed, Federation or Klingon.
    boolean isDemoUser = plugin.isDemoMode();
    GamePlugin.GamePieceDefinition[] defs = plugin.getGamePieceDefs();
    for (int i = 0; i < defs.length; i++)
    {
      if (isDemoUser)
      {
        if ((!defs[i].getFirstBreakdown().equals("Fed")) && (!defs[i].getFirstBreakdown().equals("Federation")) && (!defs[i].getFirstBreakdown().equals("Klingon")))
        {
          continue;
        }
      }
      // Only tournament ship pieces are listed, whatever else the piece definitions hold.
      if (!defs[i].getClassName().equals("gub.plugins.game.sfb_tourn.gp.SFBTournamentShipGamePiece"))
        continue;
      this.ships.addElement(defs[i].getName());
    }
  }

  /**
   * Called from the plugin's putShipOnBoard once both players have selected.
   */
  public void shutDown()
  {
    ((SFBTournGameBoard)this.plugin.getGameBoard()).markInitialized();
    ((SFBTournGamePanel)this.plugin.getGamePanel()).setupFloatingWindows();
    exitPrompt();
  }

  protected void exitPrompt()
  {
    JTabbedPane tabs = this.plugin.getGamePanel().getTabsMain();
    // Enables every tab except the last one.
    for (int i = 0; i < tabs.getTabCount() - 1; i++)
    {
      tabs.setEnabledAt(i, true);
    }

    // Removes only the first tab titled Select Ship.
    for (int i = 0; i < tabs.getTabCount(); i++)
    {
      if (!SELECT_SHIP_TITLE.equals(tabs.getTitleAt(i))) continue;
      tabs.removeTabAt(i);
      break;
    }

    tabs.setSelectedIndex(0);
    if (this.startGameTimer != null)
    {
      this.startGameTimer.stop();
      this.startGameTimer = null;
    }
    ((SFBTournGameBoard)this.plugin.getGameBoard()).markInitialized();
  }

  public void itemStateChanged(ItemEvent e)
  {
    // Keeps the option panel's options tied to the ship currently selected.
    this.option.setSelectionName((String)this.shipSelection.getSelectedItem());
  }

  public void actionPerformed(ActionEvent ae)
  {
    if (ae.getActionCommand().equals(ACTION_START_GAME))
    {
      // A name is required because it becomes the piece label.
      if ((this.name.getText() == null) || (this.name.getText().trim().length() == 0))
      {
        JOptionPane.showMessageDialog(this, "No name has been specified. Please enter a name for your ship", "Name for Ship", 0);

        return;
      }
      String shipSelect = (String)this.shipSelection.getSelectedItem();
      GamePlugin.GamePieceDefinition def = this.plugin.getGamePieceDef(shipSelect);
      String randomStr = "";
      // The announcement says "randomly" only if the current pick is still the last Random result.
      if (this.shipSelection.getSelectedIndex() == this.randomSelection)
        randomStr = " randomly";
      if (def == null)
      {
        JOptionPane.showMessageDialog(this, "Problem with creating your ship", "Name for Ship", 0);
        return;
      }
      GamePiece gp = def.createGamePiece();
      String str = (String)this.position.getSelectedItem();
      gp.setLabel(this.name.getText().trim());
      // "1701D" places the ship at (17, 1) with facing 3; any other hex places it at (25, 30) with
      // facing 0.
      if (str.equals("1701D"))
      {
        this.plugin.getGameBoard().setAddPieceLocation(new BoardLocation(17, 1));
        ((FacingGamePiece)gp).setFacing(3);
      }
      else
      {
        this.plugin.getGameBoard().setAddPieceLocation(new BoardLocation(25, 30));
        ((FacingGamePiece)gp).setFacing(0);
      }
      // Passes 22 only for the Wyn TAxBC ship and -1 for every other ship.
      this.option.setOptionMounts(((SFBShipGamePiece)gp).getSSD(), shipSelect.equals(WYN_AUX_BOX) ? 22 : -1);
      String optionStr = this.option.getOptionString();
      // For example, user p1 keeping a random pick of Orion TBR with options abc yields "p1
      // randomly has selected Orion TBR (abc)".
      String msg = new StringBuffer().append(GUB.getGUB().getUserName()).append(randomStr).append(" has selected ").append(shipSelect).toString();
      if (optionStr.length() > 0)
      {
        msg = new StringBuffer().append(msg).append(" (").append(optionStr).append(")").toString();
      }
      ((SFBShipGamePiece)gp).setOptionMounts(optionStr);
      ((SFBTournamentShipGamePiece)gp).setupDroneRackLoads();
      // Controls are locked after the hand-off. The timer is dropped so it can't re-enable Start
      // Game while the plugin waits for the opponent.
      this.plugin.selectShip(gp, msg);
      Component[] comps = this.panel.getComponents();
      for (int i = 0; i < comps.length; i++)
      {
        comps[i].setEnabled(false);
      }
      this.option.setEnabled(false);
      if (this.startGameTimer != null)
      {
        this.startGameTimer.stop();
      }
      this.startGameTimer = null;
    }
    else if (ae.getActionCommand().equals(ACTION_LOAD_GAME))
    {
      // The callback marks the board initialized and sets up floating windows. The tab is removed
      // only if loadGame reports success.
      if (GUB.getGUB().getUI().loadGame(this.plugin.getGameController(), new Runnable()
      {
        public void run()
        {
          ((SFBTournGameBoard)SFBTournShipSelectionPanel.this.plugin.getGameBoard()).markInitialized();
          ((SFBTournGamePanel)SFBTournShipSelectionPanel.this.plugin.getGamePanel()).setupFloatingWindows();
        }
      }))
      {
        exitPrompt();
        // After this the panel no longer refers to the plugin.
        this.plugin = null;
      }
    }
    else if (ae.getActionCommand().equals(ACTION_RESTORE_GAME))
    {
      ((SFBTournGameBoard)this.plugin.getGameBoard()).markInitialized();
      ((SFBTournGamePanel)this.plugin.getGamePanel()).setupFloatingWindows();
      if (this.plugin.getGameController().restoreGame())
      {
        exitPrompt();
        this.plugin = null;
      }
    }
    else if (ae.getActionCommand().equals(ACTION_RANDOM))
    {
      String previousShip = (String)this.shipSelection.getSelectedItem();
      // The roll is treated as 1-based over the item count, so subtracting one gives a valid combo
      // box index.
      int[] die = Util.rollDice(1, this.shipSelection.getItemCount());
      this.shipSelection.setSelectedIndex(die[0] - 1);
      // Only announce repeated random picks, naming the one being replaced
      if (this.randomSelection != -1)
      {
        this.plugin.sendMessage(new StringBuffer().append(GUB.getGUB().getUserName()).append(" has pressed Random buttom pressed again. Previous Random selection was ").append(previousShip).toString(),
          "Random Ship Selection");
      }
      // Recorded so Start Game can tell whether the random pick was kept.
      this.randomSelection = (die[0] - 1);
    }
  }
}
