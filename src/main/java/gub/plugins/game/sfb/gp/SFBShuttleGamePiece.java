/*
 * Represents a shuttle or fighter counter on the board. All of its state lives in a
 * SFBShuttleGamePieceAttributes object, which the typed accessors reach by casting attribs. The
 * piece is tied to the ship that launched it. setID claims that ship's shuttle bay and takes over
 * the bay's load, createRelatedCounter builds counters through that ship, and land() puts the
 * shuttle back into a ship's bay. The popup menu turns action commands into calls to land,
 * blossomSP, changeDamageTaken and promptForLaunchExpendables, and the owner-only actions check
 * isLocalOwner first.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.expendable.SpeedType;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

public class SFBShuttleGamePiece extends SFBMovingGamePiece
{
  /**
   * Action commands shared by the menu items, actionPerformed and the SetState lookups, so a value
   * here must match in all three places.
   */
  static final String BLOSSOM_SP        = "BLOSSOM_SP";
  static final String LAND              = "LAND_SHUTTLE";
  static final String CHANGE_DAMAGE_TAKEN = "CHANGE_DAMAGE_TAKEN";

  public SFBShuttleGamePiece(String gpId, String type)
  {
    super (gpId, type);
  }

  public SFBShuttleGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
  }

  public SFBShuttleGamePiece()
  {
  }
  
  /**
   * Every accessor below casts attribs to SFBShuttleGamePieceAttributes, so the attributes built
   * here must stay of that class.
   */
  protected GamePieceAttributes createAttributes()
  {
    return new SFBShuttleGamePieceAttributes(this);
  }

  /**
   * The bay is claimed only when the launch unit id resolves to a ship, a mission is set and the
   * bay is positive. Setting the same id again changes nothing, because the box's unit id is then
   * no longer null.
   */
  public void setID(String id)
  {
    super.setID(id);
    
    SFBShuttleGamePieceAttributes shuttle = (SFBShuttleGamePieceAttributes)attribs;
    // Claim the launching ship's shuttle bay for this piece and take over its load
    if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && 
        getGameController() != null)
    {
      GamePiece gp = getGameController().getGamePiece(getLaunchUnitId());
      if (gp instanceof SFBShipGamePiece)
      {
        SFBShipGamePiece ship = (SFBShipGamePiece)gp;
        Vector shuttleBoxes = ship.getShuttleBoxAssignments();
        String mission = getMission();
        
        if (shuttleBoxes != null && mission != null && getShuttleBay() > 0)
        {
          // Bay numbers are 1-based: bay 2 reads element 1, and the bay must not exceed the ship's
          // box count or elementAt throws.
          ShuttleBoxAssignment assign = (ShuttleBoxAssignment)shuttleBoxes.elementAt(
              getShuttleBay() - 1);
          // A box already held by another unit is left alone, and this piece then gets no drone
          // load from it.
          if (assign.getUnitId() == null)
          {
            assign.setUnitId(id);
            setDroneLoad(assign.getLoad());
            // The box's kind and mission are cleared once its load has moved into this piece, so
            // the ship no longer shows a loaded shuttle in that bay.
            assign.setKind("");
            assign.setMission("");
            ship.fireShuttleBoxAssignmentChange();
          }
        }
      }
    }
  }
  
  public String getShuttleType()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getShuttleType();
  }

  public void setShuttleType(String type)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setShuttleType(type);
  }


  
  public String getMission()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getMission();
  }

  public void setMission(String mission)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setMission(mission);
  }

  public String getImpulseLaunched()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getImpulseLaunched();
  }

  public void setImpulseLaunched(String impulse)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setImpulseLaunched(impulse);
  }

  public String getSpecialOrders()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getSpecialOrders();
  }

  public void setSpecialOrders(String orders)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setSpecialOrders(orders);
  }

  public String getTarget()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getTarget();
  }

  public void setTarget(String target)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setTarget(target);
  }

  public String getLaunchUnitId()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getLaunchUnitId();
  }
  
  public void setLaunchUnitId(String unitId)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setLaunchUnitId(unitId);
  }
  
  
  /**
   * Holds the total damage, which changeDamageTaken replaces rather than adds to.
   */
  public int getDamageTaken()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getDamageTaken();
  }
  
  public void setDamageTaken(int damage)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setDamageTaken(damage);
  }
  
  
  
  public Vector getDroneLoad()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getDroneLoad();
  }
  
  public void setDroneLoad(Vector drones)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setDroneLoad(drones);
  }
  
  /**
   * A 1-based index into the launching ship's shuttle box assignments; 0 or less means no bay, and
   * both setID and land() then skip the bay lookup.
   */
  public void setShuttleBay(int bay)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setShuttleBay(bay);
  }
  public int getShuttleBay()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getShuttleBay();
  }

  public void setFighterDefFilename(String filename, String baseDir, boolean loadAsResource)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setFighterDefFilename(filename, baseDir, loadAsResource);
  }
  
  public String getFighterDefFilename()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getFighterDefFilename();
  }
  
  
  
  
  public void setSquadronName(String name)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setSquadronName(name);
  }
  
  public String getSquadronName()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
  }
  
  public FighterSSD getFighterSSD()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getFighterSSD();
  }
  
  /**
   * Set by blossomSP after the scatter pack fires, so that land() does not put the drone load back
   * into the bay.
   */
  public boolean getLaunchedDrones()
  {
    return ((SFBShuttleGamePieceAttributes)attribs).getLaunchedDrones();
  }
  
  public void setLaunchedDrones(boolean launched)
  {
    ((SFBShuttleGamePieceAttributes)attribs).setLaunchedDrones(launched);
  }
  
  
  
  protected GamePiecePromptDlg getPromptDlg(Frame f, GameController gc)
  {
    return new SFBShuttlePromptDlg(f, "Shuttle/Fighter Settings", gc, this);
  }
  
  protected GamePiecePopupMenu createPopupMenu()
  {
    return new SFBShuttleGamePieceMenu(attribs);
  }
  
  
  /**
   * While a tractor is attached the piece never goes straight on a turn; otherwise the parent
   * class decides.
   */
  protected boolean goStraightOnTurn(int numFacing)
  {
    if (isTractorAttached()) return false;
    return super.goStraightOnTurn(numFacing);
  }
  
  /**
   * When the launcher resolves to a ship, counters such as the drones from launchSP are built by
   * that ship. Without a launcher, or when it is not a ship, the parent class builds them.
   */
  public GamePiece createRelatedCounter(String id)
  {
    if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && 
        getGameController() != null)
    {
      GamePiece gp = getGameController().getGamePiece(getLaunchUnitId());
      if (gp instanceof SFBShipGamePiece)
      {
        SFBShipGamePiece ship = (SFBShipGamePiece)gp;
        return ship.createRelatedCounter(id);
      }
    }
    
    return super.createRelatedCounter(id);
  }
  
  /**
   * Maps a click at (x, y) on the fighter SSD to a box and fires by its weapon number as a string;
   * a spot with no box does nothing.
   */
  public void fireAdd(int x, int y)
  {
    FighterSSD.Box ssdBox = getFighterSSD().findBoxByExactLocation(x, y);
    if (ssdBox != null)
      fireAdd(""+ ssdBox.getWeaponNum());
  }
  
  /**
   * The designator is parsed as a decimal integer (Integer.valueOf throws on anything else) and
   * matched against each box's weapon number. For example, "2" with boxes numbered 1 and 2 returns
   * the second box's expendable type. The result is null for a missing SSD or designator, no
   * boxes, no match or an unknown box kind.
   */
  public String getExpendableType(int boxType, String designator)
  {
    if (getFighterSSD() == null || designator == null) return null;
    
    FighterSSD.Box[] boxes = getFighterSSD().findBoxByType((short)boxType, true);
    if (boxes == null || boxes.length == 0) return null;
    int desigNo = Integer.valueOf(designator).intValue();
    for (int i = 0; i < boxes.length; i++)
    {
      if (desigNo == boxes[i].getWeaponNum()) 
      {
        SSD.BoxDefinition def = SSD.getBoxDefinition(boxes[i].getKind());
        if (def == null) return null;
        return def.getExpendableType();
      }
    }

    return null;
  }
  /**
   * The order is fixed as Drone, Plasma, Plasma Rack, Missile, using the same box type numbers as
   * the Launch submenu and promptForLaunchExpendables. Without an SSD the array is empty.
   */
  public String[] getKindOfExpendables()
  {
    ArrayList vec = new ArrayList();
    if (isBoxTypeAvailable(3))
      vec.add("Drone");
    if (isBoxTypeAvailable(2))
      vec.add("Plasma");
    if (isBoxTypeAvailable(13))
      vec.add("Plasma Rack");
    if (isBoxTypeAvailable(4))
      vec.add("Missile");
    
    String[] result = new String[vec.size()];
    vec.toArray(result);
    return result;
  }
  
  public boolean isBoxTypeAvailable(int boxDefType)
  {
    FighterSSD ssd = getFighterSSD();
    if (ssd == null) return false;
    return ssd.isBoxTypeAvailable(boxDefType);
  }
  
  
  
 /**
  * Given an array of ScatterPackTargetSelection objects this will create one drone counter
  * per selection.  It will then put the pieces on the board as long as the game controller
  * isn't null.
  */
  protected void launchSP(ScatterPackTargetSelection[] select)
  {
    if (select != null && getGameController() != null)
    {
      // One AlphaDrones speed table serves every selection in this launch.
      ExpendableType expType = ExpendableType.getType("AlphaDrones");
      for (int i = 0; i < select.length; i++)
      {
        // The counter is built through the launching ship's createRelatedCounter, and the cast
        // requires it to come back as a seeking weapon piece.
        SFBSeekingWeaponGamePiece pc = (SFBSeekingWeaponGamePiece)createRelatedCounter(" Drone");
        pc.setLabel(select[i].getName());
        pc.setFacing(select[i].getNumFacing());
        if (select[i].getTarget() != null)
          pc.setTarget(select[i].getTarget().toString());
        pc.setLaunchUnitId(getID());
        pc.setType(select[i].getExpendableTypeDef().toString());
        pc.setTypeDefLine(select[i].getExpendableTypeDef().createLine());
        
        // Each drone starts on this shuttle's own hex.
        pc.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
        // If the selection's speed type is not in the table, the drone keeps the speed it was
        // created with.
        SpeedType speedType = expType.getSpeedType(select[i].getExpendableTypeDef().getSpeedType());
        if (speedType != null)
          pc.setActualSpeed(speedType.getSpeed());
        // The launch impulse is read from the board's current turn impulse, so the board must be
        // an SFBGameBoard.
        pc.setImpulseLaunched(((SFBGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());
        
        getGameController().addPieceToBoard(pc);
      }
      // The shuttle is stopped only after all drones are placed, and only when a controller
      // exists.
      setActualSpeed(0);
    }
  }
  
  
  
  
  /**
   * Owner only. A cancelled dialog returns false with nothing launched; otherwise the drones are
   * placed and the flag is set so a later land() leaves the load out of the bay.
   */
  public boolean blossomSP()
  {
    if (!isLocalOwner())
    {
      JOptionPane.showMessageDialog(notifyParentComponent(), 
                                    "Sorry only the owner can blossom ths scatter pack.");
      return false;
    }
    
    
    ScatterPackBlossomDlg dlg = new ScatterPackBlossomDlg(notifyFrame(), "Scatter Pack Blossom - "+
                                                          getLabel(),
                                                          getGameController(), getDroneLoad());
    if (dlg.wasCancelled()) return false;
    launchSP(dlg.getTargetSelection());
    setLaunchedDrones(true);

    return true;
  }
  /**
   * Owner only. Lists the pieces whose unit_type is Ship, and cancelling the choice returns false.
   * The bay search follows the comments below.
   */
  public boolean land()
  {
    if (!isLocalOwner())
    {
      JOptionPane.showMessageDialog(notifyParentComponent(), 
                                    "Sorry only the owner can land the shuttle.");
      return false;
    }

    Vector ships = getGameController().findGamePieceExistsByAttribute("unit_type", "Ship", 2);
    Vector pieces = GamePieceListInfo.createGamePieceListInfo(ships);
    GamePieceListInfo[] info = new GamePieceListInfo[pieces.size()];
    pieces.copyInto(info);
    
    GamePieceListInfo result = (GamePieceListInfo)JOptionPane.showInputDialog(notifyParentComponent(),
                                                                              "Select Ship",
                                                                              "Land On...",
                                                                              JOptionPane.QUESTION_MESSAGE,
                                                                              null, info,
                                                                              info.length > 0 ? info[0] : null);
    if (result == null) return false;
    
    // The chosen piece is cast to a ship, so the list must hold only ship pieces.
    SFBShipGamePiece ship = (SFBShipGamePiece)result.getGamePiece();
    Vector shuttleBoxes = ship.getShuttleBoxAssignments();
    // A ship with no shuttle box list gets no box and the shuttle is not moved, yet the method
    // still returns true.
    if (shuttleBoxes != null)
    {
      int i = 0;
      int firstRoom = -1;
      ShuttleBoxAssignment assign = null;
      // Landing on the launching ship: reuse the bay this shuttle left from
      if (ship.getID().equals(getLaunchUnitId()) && getShuttleBay() > 0)
      {
        // If the old bay still holds this shuttle's id, i points at it and the scan below is
        // skipped; otherwise assign is cleared so the scan runs.
        assign = (ShuttleBoxAssignment)shuttleBoxes.elementAt(getShuttleBay() - 1);
        if (!getID().equals(assign.getUnitId()))
          assign = null;
        else
          i = getShuttleBay() - 1;
      }
      
      // After the scan, i < size means a box holding this shuttle's id was found, and firstRoom is
      // the last box that has no unit id and an empty kind.
      if (assign == null)
      {
        // Look for a bay held by this shuttle, remembering a free one as fallback
        for (i = 0; i < shuttleBoxes.size(); i++)
        {
          assign = (ShuttleBoxAssignment)shuttleBoxes.elementAt(i);
          if (assign.getUnitId() == null &&
              "".equals(assign.getKind()))
            firstRoom = i;
          if (getID().equals(assign.getUnitId())) break;
        }
      }
      
      
      // Example: boxes [free, this id, other] break the scan at i = 1 with firstRoom = 0, so box 1
      // is reused. With no box holding this id, i ends equal to the size and the free fallback is
      // used.
      if (i < shuttleBoxes.size())
      {
        // The box is reset and then given the shuttle type. A scatter pack whose drones were not
        // launched also brings back its mission and load.
        assign.reset();
        assign.setKind(getShuttleType());
        if ("Scatter Pack".equals(getMission()) && !getLaunchedDrones())
        {
          assign.setMission(getMission());
          assign.setLoad(getDroneLoad());
        }
        ship.fireShuttleBoxAssignmentChange();
      }
      else if (firstRoom >= 0)
      {
        assign = (ShuttleBoxAssignment)shuttleBoxes.elementAt(firstRoom);
        assign.reset();
        assign.setKind(getShuttleType());
        if ("Scatter Pack".equals(getMission()) && !getLaunchedDrones())
        {
          assign.setMission(getMission());
          assign.setLoad(getDroneLoad());
        }
        ship.fireShuttleBoxAssignmentChange();
      }
      else
      {
        // With no box available the shuttle stays on the board and the method returns false.
        JOptionPane.showMessageDialog(notifyParentComponent(), 
                  "Sorry no room to land the shuttle.");
        return false;
      }
    
      // The piece is moved off the board only after a box has been filled.
      getGameController().movePieceTo(this, 1);
    }

    return true;
  }
  
  /**
   * Owner only. The dialog starts with the current total, and the entered value replaces it.
   * Cancelling, or any text Integer.valueOf rejects, returns without change; negative numbers are
   * accepted as entered.
   */
  public void changeDamageTaken()
  {
    if (!isLocalOwner())
    {
      JOptionPane.showMessageDialog(notifyParentComponent(), 
                                    "Sorry only the owner can change the damage to this piece");
      return;
    }
    
    String str = (String)JOptionPane.showInputDialog(notifyParentComponent(), 
                                                     "Enter the total damage taken: ",
                                                     "Damage Taken", JOptionPane.PLAIN_MESSAGE, null, null, 
                                                     ""+getDamageTaken());
    if (str == null) return;
    int damage = 0;
    try { damage = Integer.valueOf(str).intValue(); }
    catch (Throwable ex) { return; }

    setDamageTaken(damage);
  }

  
  /**
   * Maps the kind name to a launcher list and box type. Drone and Missile both draw from the drone
   * racks, and an unknown name returns false without showing a dialog. Plasma Rack launches under
   * the name Plasma but keeps box type 13.
   */
  public boolean promptForLaunchExpendables(String type)
  {
    Vector launchers = null;
    int boxType = -1;
    if (type.equals("Drone"))
    {
      launchers = getDroneRacks();
      boxType   = 3;
    }
    else if (type.equals("Missile"))
    {
      launchers = getDroneRacks();
      boxType   = 4;
    }
    else if (type.equals("Plasma"))
    {
      launchers = getPlasmaLaunchers();
      boxType   = 2;
    }
    else if (type.equals("Plasma Rack"))
    {
      launchers = getPlasmaRacks();
      boxType   = 13;
    }
    
    if (boxType != -1)
    {
      LaunchSeekingWeaponDlg dlg = new LaunchSeekingWeaponDlg(notifyFrame(), 
                                                              "Launch "+ type +"(s) - "+ getLabel(),
                                                              this, launchers, boxType);
      if (dlg.wasCancelled()) return false;
      launchExpendables(dlg.getTargetSelection(), 
                        "Plasma Rack".equals(type) ? "Plasma" : type, 
                        boxType);
      return true;
    }
    
    return false;
  }
  
  
  
  /**
   * The popup menu for this piece. Its items send action commands back to actionPerformed, and the
   * enabled states are refreshed each time it opens.
   */
  public class SFBShuttleGamePieceMenu extends SFBMovingGamePieceMenu
  {
    JMenuItem changeDamage;
    JMenuItem blossom;
    JMenuItem land;
    JMenuItem launch;
    
    public SFBShuttleGamePieceMenu(GamePieceAttributes attribs)
    {
      super(attribs);
      
      JMenuItem menuItem = new JMenuItem("Change Damage Taken...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand(CHANGE_DAMAGE_TAKEN);
      add(menuItem);
      changeDamage = menuItem;
      
      menuItem = new JMenuItem("Land");
      menuItem.addActionListener(this);
      menuItem.setActionCommand(LAND);
      land = menuItem;
      add(new JSeparator());
      add(menuItem);
      
      menuItem = new JMenuItem("Blossom SP...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand(BLOSSOM_SP);
      blossom = menuItem;
      add(menuItem);
      
      // The Launch submenu is built only if the viewer owns the piece when the menu is
      // constructed, and it lists only box types present on the fighter SSD.
      if (isLocalOwner())
      {
        FighterSSD ssd = getFighterSSD(); 
        menu = new JMenu("Launch");
        launch = menu;
        menu.setActionCommand("LAUNCH");
        if (ssd.isBoxTypeAvailable(3))
          menu.add(createLaunch("Drone", "(s)"));
        if (ssd.isBoxTypeAvailable(2))
          menu.add(createLaunch("Plasma", "(s)"));
        if (ssd.isBoxTypeAvailable(13))
          menu.add(createLaunch("Plasma Rack", "(s)"));
        if (ssd.isBoxTypeAvailable(4))
          menu.add(createLaunch("Missile", "(s)"));
        
        // An empty submenu is not added, and launch is set to null so no code refers to an item
        // that is not shown.
        if (menu.getItemCount() > 0)
          add(menu);
        else
          launch = null;
      
        menu = null;
      }
    }
    
    /**
     * The command is "SFB_LAUNCH_" plus the name, and actionPerformed strips that prefix to get
     * the kind back. For example, "SFB_LAUNCH_Plasma Rack" becomes "Plasma Rack".
     */
    JMenuItem createLaunch(String name, String postfix)
    {
      JMenuItem menuItem = new JMenuItem(name + postfix +"...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("SFB_LAUNCH_" +name );
      return menuItem;
    }
    JMenuItem createLaunch(String name)
    {
      JMenuItem menuItem = new JMenuItem(name + "...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("SFB_LAUNCH_" +name );
      return menuItem;
    }
    
    /**
     * The command is "SFB_LAUNCH_MULTI" plus the name, which also begins with the prefix that
     * actionPerformed checks.
     */
    JMenuItem createLaunchMultiple(String name)
    {
      JMenuItem menuItem = new JMenuItem(name +"...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("SFB_LAUNCH_MULTI" +name);
      return menuItem;
    }
    
    /**
     * Gives a JMenu version of this menu the SetState listener, so its shuttle items are enabled
     * by the same rules as in show.
     */
    public MenuListener createMenuListener(JMenu menu)
    {
      return new SetState(menu, getGamePiece());
    }

    
    /**
     * Runs the parent show first, then enables Change Damage and Land only for the owner. Blossom
     * also needs the mission to be exactly "Scatter Pack".
     */
    public void show(Component invoker, int x, int y)
    {
      super.show(invoker, x, y);
      
      boolean isOwner = getGamePiece().isLocalOwner();
      blossom.setEnabled(isOwner && "Scatter Pack".equals(getMission()));
      changeDamage.setEnabled(isOwner);
      land.setEnabled(isOwner);
    }

    
    public class SetState extends SFBMovingGamePieceMenu.SetState
    {
      JMenuItem changeDamage;
      JMenuItem blossom;
      JMenuItem land;
      
      public SetState(JMenu menu, GamePiece gp)
      {
        super(menu, gp);
        // Items are found by action command among the menu's components, so the constants above
        // must match those set in the menu constructor.
        changeDamage = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), CHANGE_DAMAGE_TAKEN);
        blossom = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), BLOSSOM_SP);
        land = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), LAND);
      }

      public void menuSelected(MenuEvent e)
      {
        super.menuSelected(e);

        // Ownership is checked each time the menu is selected, not when it is built, so a change
        // of owner shows up at once.
        boolean isOwner = SFBShuttleGamePieceMenu.this.getGamePiece().isLocalOwner();
        changeDamage.setEnabled(isOwner);
        land.setEnabled(isOwner);
        blossom.setEnabled(isOwner && "Scatter Pack".equals(getMission()));
      }
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // The parent handles its own commands first, and the branches below then check the same
      // command again.
      super.actionPerformed(e);

      // The prefix test comes first, so every command starting with "SFB_LAUNCH_" goes to the
      // launch prompt, including those from createLaunchMultiple.
      if (e.getActionCommand().startsWith("SFB_LAUNCH_"))
      {
        String type = e.getActionCommand().substring("SFB_LAUNCH_".length());
        promptForLaunchExpendables(type);
      }
      else if (e.getActionCommand().equals(LAND))
      {
        land();
      }
      else if (e.getActionCommand().equals(BLOSSOM_SP))
      {
        blossomSP();
      }
      else if (e.getActionCommand().equals(CHANGE_DAMAGE_TAKEN))
      {
        changeDamageTaken();
      }
    }
    
  }
  
  

}
