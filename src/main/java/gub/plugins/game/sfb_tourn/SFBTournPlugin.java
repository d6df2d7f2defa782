/*
 * Extends the base plugin for tournament play, with fixed expendable lists and a two-player ship
 * selection handshake. A static initializer builds the drone, anti-drone and plasma lists, and the
 * constructor loads the tournament activity lists and option files once per JVM. selectShip
 * records the local player's message in msgs and broadcasts it, and processMessage records each
 * remote SELECT_SHIP message under its author. postShipSelection waits until msgs holds two or
 * more authors, then places the chosen ship, echoes the stored messages and may resync the board.
 * Offline, selectShip places the ship at once.
 */
package gub.plugins.game.sfb_tourn;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.net.GUBNetMessage;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.ActivityDecisionDlg;
import gub.plugins.game.sfb.ActivityDecisionShortDlg;
import gub.plugins.game.sfb.ImpulseSegment;
import gub.plugins.game.sfb.SFBGamePieceSelectorDlg;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SFBTournPlugin extends SFBPlugin
{
  public static final String PLUGIN_ID = "SFBTourn";
  public static final String SHIP_SELECTION_STYLE = "Ship Selection";
  public static final String SELECT_SHIP = "SELECT_SHIP";
  public static final String TOURNAMENT_ACT_DECISION_ABBREV_LIST = "Tournament Activity Decision Abbrev. List";
  public static final String TOURNAMENT_ACT_DECISION_LIST = "Tournament Activity Decision List";
  public static final String TOURNAMENT_IMP_ACT_LIST = "Tournament Impulse Activity List";
  public static final String TOURNAMENT_RANDOM_SHIP = "Random Ship Selection";

  /**
   * Shared static lists built once by the static initializer below and handed out directly by the
   * getters, so callers see the same Vector instances.
   */
  static Vector tournamentDrones;
  static Vector tournamentAntiDrones;
  static Hashtable tournamentPlasma;

  protected SFBTournShipSelectionPanel selectionPanel;
  protected GamePiece selectedShip;
  /**
   * Keyed by user name and holding that user's ship selection message; its size is how
   * postShipSelection tells that both players have chosen.
   */
  protected Hashtable msgs = new Hashtable(10);
  public static String[] plasmaTypes = { "Standard", "Enveloper", "Pseudo" };
  /**
   * Order matters: createPlasmaTypeDefs includes the requested size and every entry after it in
   * this array.
   */
  public static String[] plasmas = { "R", "S", "G", "F" };
  private static boolean loaded;

  /**
   * plasmaTypes and plasmas are declared above this block, so static initialization has already
   * filled them when the plasma loop runs.
   */
  static
  {
    tournamentAntiDrones = new Vector();
    tournamentDrones = new Vector();
    tournamentPlasma = new Hashtable();
    tournamentDrones.addElement(new ExpendableTypeDef("Type-I", "M", null));
    tournamentDrones.addElement(new ExpendableTypeDef("Type-IV", "M", null));
    tournamentDrones.addElement(new ExpendableTypeDef("Type-I", "F", null));
    tournamentDrones.addElement(new ExpendableTypeDef("Type-IV", "F", null));
    tournamentAntiDrones.addElement(new ExpendableTypeDef("Type-VI", "M", null));
    tournamentAntiDrones.addElement(new ExpendableTypeDef("Type-VI", "F", null));
    for (int i = 0; i < plasmas.length; i++)
    {
      tournamentPlasma.put(plasmas[i], createPlasmaTypeDefs(plasmas[i]));
    }
  }

  public static ExpendableTypeDef createDefaultDrone()
  {
    Vector packages = new Vector();
    packages.addElement("x");
    return new ExpendableTypeDef("Type-I", "M", packages);
  }

  public static ExpendableTypeDef createDefaultDogfightDrone()
  {
    Vector packages = new Vector();
    packages.addElement("e");
    return new ExpendableTypeDef("Type-VI", "M", packages);
  }

  public static ExpendableTypeDef createDefaultAntiDrone()
  {
    return new ExpendableTypeDef("ADD", " ", null);
  }

  /**
   * Walks plasmas from the requested size to the end and adds a def for each variant. F gets no
   * Enveloper, and Pseudo is added only for the first matched size. For "S": Plasma-S Standard,
   * Enveloper and Pseudo, then Plasma-G Standard and Enveloper, then Plasma-F Standard, six in
   * all. An unknown type matches nothing and yields an empty Vector.
   */
  public static Vector createPlasmaTypeDefs(String type)
  {
    boolean createDefs = false;
    // Local list that shadows the static map of the same name.
    Vector tournamentPlasma = new Vector();

    boolean first = true;
    for (int i = 0; i < plasmas.length; i++)
    {
      if (type.equals(plasmas[i]))
      {
        createDefs = true;
      }

      if (createDefs)
      {
        for (int j = 0; j < plasmaTypes.length; j++)
        {
          Vector vec = new Vector();
          if ((plasmas[i].equals("F")) && (plasmaTypes[j].equals("Enveloper")))
          {
            continue;
          }
          if (plasmaTypes[j].equals("Pseudo"))
          {
            if (!first)
            {
              continue;
            }
            first = false;
          }
          vec.addElement(plasmaTypes[j]);
          tournamentPlasma.addElement(new ExpendableTypeDef(new StringBuffer().append("Plasma-").append(plasmas[i]).toString(), " ", vec));
          vec = null;
        }
      }
    }

    return tournamentPlasma;
  }

  private static synchronized boolean isLoaded()
  {
    return loaded;
  }

  /**
   * Synchronized with isLoaded, so concurrent constructors load the files only once, and only the
   * first caller's baseDir is used.
   */
  private static synchronized void load(String baseDir)
  {
    if (isLoaded())
    {
      return;
    }
    try
    {
      ImpulseSegment.loadImpulseSegments("Tournament Impulse Activity List", Util.getFullPath(baseDir, "tourn_imp.act", GUB.loadFilesAsResource()));
      ImpulseSegment.loadImpulseSegments("Tournament Activity Decision List", Util.getFullPath(baseDir, "tourn_decision.act", GUB.loadFilesAsResource()));
      ImpulseSegment.loadImpulseSegments("Tournament Activity Decision Abbrev. List", Util.getFullPath(baseDir, "tourn_dec_abbrev.act", GUB.loadFilesAsResource()));

      OptionSelection.loadOptionSelection("Orion TCA (Playtest)", Util.getFullPath(baseDir, "orion_tca.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Orion TBR", Util.getFullPath(baseDir, "orion.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Wyn TAxBC", Util.getFullPath(baseDir, "wynaux.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Wyn GBS", Util.getFullPath(baseDir, "wyngbs.options", GUB.loadFilesAsResource()));

      OptionSelection.loadOptionAbbreviations(Util.getFullPath(baseDir, "option.letters", GUB.loadFilesAsResource()));
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    // Set even after an exception, so a failed load is reported once and never retried.
    loaded = true;
  }

  public static Vector getTournamentDrones()
  {
    return tournamentDrones;
  }

  public static Vector getTournamentAntiDrones()
  {
    return tournamentAntiDrones;
  }

  /**
   * Returns null for any key not in plasmas, since the map is filled only for those four sizes.
   */
  public static Vector getTournamentPlasma(String type)
  {
    return (Vector)tournamentPlasma.get(type);
  }

  public SFBTournPlugin()
  {
    load(getPluginDir());
  }

  public ActivityDecisionDlg createActivityDlg(String listName)
  {
    // Needs the board to be an SFBTournGameBoard; the dialog starts from its last segment and this
    // player's impulse action.
    return new ActivityDecisionShortDlg(this, listName, ((SFBTournGameBoard)getGameBoard()).getLastSegment(), ((SFBTournGameBoard)getGameBoard()).getMyImpulseAction());
  }

  public String getActivityDecisionAbbrevList()
  {
    return "Tournament Activity Decision Abbrev. List";
  }

  public String getActivityDecisionList()
  {
    return "Tournament Activity Decision Abbrev. List";
  }

  public String getSelectImpSegmentList()
  {
    return "Tournament Impulse Activity List";
  }

  /**
   * Null when there is no plugin definition; otherwise the pieces file path is the definition
   * directory plus "/tournament.pieces".
   */
  protected String getPiecesFilename()
  {
    GamePluginDefinition def = getGamePluginDefinition();
    if (def == null)
    {
      return null;
    }
    return new StringBuffer().append(def.getDir()).append("/tournament.pieces").toString();
  }

  /**
   * The file name is "Tourn" + type + ".lib" in the definition directory. Returns null when there
   * is no plugin definition.
   */
  public DroneDefLibrary loadDroneLibrary(String type) throws FileNotFoundException, IOException
  {
    DroneDefLibrary lib = new DroneDefLibrary();
    GamePluginDefinition def = getGamePluginDefinition();
    if (def == null)
    {
      return null;
    }
    lib.load(Util.getFullPath(def.getDir(), new StringBuffer().append("Tourn").append(type).append(".lib").toString(), true), true);
    return lib;
  }

  public boolean isDroneLibraryEditable(String type)
  {
    return false;
  }

  public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
  {
    return new SFBTournGamePanel(container, conf);
  }

  /**
   * False when no game frame exists for this plugin; otherwise true unless the dialog was
   * cancelled. The piece list filter is the board property that putShipOnBoard sets.
   */
  public boolean selectPiece(Frame parent)
  {
    GamePiece piece = null;
    GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
    if (gf == null)
    {
      return false;
    }
    GameController gc = gf.getGamePanel().getGameController();
    SFBGamePieceSelectorDlg dlg = new SFBGamePieceSelectorDlg(parent, gc, (String)getGameBoard().getProperty("SFB:filterPieceList"), false);

    if (!dlg.wasCancelled())
    {
      return true;
    }
    return false;
  }

  public boolean processMessage(GUBNetMessage msg)
  {
    // The superclass gets the message first; only messages it leaves unhandled reach the
    // tournament handling.
    if (super.processMessage(msg))
      return true;
    if (msg.getType().equals("SELECT_SHIP"))
    {
      // A second message from the same author marks a repeat selection, which later triggers a
      // board sync.
      boolean sync = this.msgs.containsKey(msg.getAuthor());
      this.msgs.put(msg.getAuthor(), msg.getObject());
      // When the local user is an operator and the author is not, the remote player is promoted to
      // room operator.
      if ((!msg.getAuthor().equals(GUB.getGUB().getUserName())) && 
        (getGamePanel().isOperator(GUB.getGUB().getUserName())) && 
        (!getGamePanel().isOperator(msg.getAuthor())))
      {
        GUB.getGUB().addRoomOperator(getGamePanel().getChannelName(), msg.getAuthor());
      }
      // Placement touches Swing components, so it is deferred to the event dispatch thread.
      SwingUtilities.invokeLater(new PostShipSelection(sync));
      return true;
    }
    return false;
  }

  public Vector getTextStyles()
  {
    Vector vec = super.getTextStyles();
    // Style name used when echoing selections and announcing repeated random picks.
    vec.addElement("Ship Selection");
    return vec;
  }

  public boolean isSameMovementCost(double sizeFrom, double sizeTo)
  {
    return true;
  }

  /**
   * Carries the sync flag from processMessage onto the event dispatch thread.
   */
  class PostShipSelection
    implements Runnable
  {
    boolean sync;

    public PostShipSelection(boolean sync)
    {
      this.sync = sync;
    }

    public void run()
    {
      postShipSelection(this.sync);
    }
  }

  protected void postShipSelection(boolean sync)
  {
    // Waits until two or more users have selected. Once the local ship is placed, selectedShip is
    // null, so later calls only echo the messages and possibly sync.
    if (this.msgs.size() >= 2)
    {
      putShipOnBoard();
      Enumeration enumKeys = this.msgs.elements();
      while (enumKeys.hasMoreElements())
      {
        echoMessage((String)enumKeys.nextElement(), "Ship Selection");
      }
      if (sync)
      {
        getGameBoard().syncBoard();
      }
    }
  }

  /**
   * Does nothing until a ship is chosen locally. setSelectionPanel must have been called first,
   * because the panel is shut down here. Clearing selectedShip keeps the ship from being added
   * twice.
   */
  protected void putShipOnBoard()
  {
    if (this.selectedShip != null)
    {
      getGameController().addPieceToBoard(this.selectedShip);
      this.selectionPanel.shutDown();
      this.selectionPanel = null;
      getGameBoard().setCurrentGamePiece(this.selectedShip, true);
      // Limits later piece selection lists to the counters related to this ship.
      getGameBoard().setProperty("SFB:filterPieceList", ((SFBShipGamePiece)this.selectedShip).getRelatedCounterPrefix());
      if (!getGameBoard().isChatAreaShown())
      {
        getGamePanel().removeMessagePanel();
      }
      this.selectedShip = null;
    }
  }

  public void setSelectionPanel(SFBTournShipSelectionPanel panel)
  {
    this.selectionPanel = panel;
  }

  /**
   * Online, the local message is stored before broadcasting, so placement happens now if the
   * opponent's selection already arrived, or later from processMessage.
   */
  public void selectShip(GamePiece ship, String msg)
  {
    this.selectedShip = ship;
    if (GUB.getGUB().isWorkOffline())
    {
      putShipOnBoard();
    }
    else
    {
      this.msgs.put(GUB.getGUB().getUserName(), msg);
      sendMessageObject("SELECT_SHIP", msg);
      postShipSelection(false);
    }
  }

  public String getVersion()
  {
    return "4.0.8";
  }

  public String getMassiveAddClass()
  {
    // Same class name that the selection panel uses to filter the ship list.
    return "gub.plugins.game.sfb_tourn.gp.SFBTournamentShipGamePiece";
  }
}
