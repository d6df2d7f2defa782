/*
 * Models a ship counter on the game board, mostly by delegating its data (SSD, EAF, refits,
 * BPV/EPV, expendables, tractor and attachment lists, undo-damage log) to its
 * SFBShipGamePieceAttributes object. On turns and slips it keeps two companion counters, marking
 * the point of turn and the point of slip, at the ship's location before the move. It creates
 * these by definition lookup and discards or removes them together with the ship. It launches
 * shuttles, fighters and seeking weapons through dialogs and library definitions. It replays
 * recorded SSD damage backwards, and it builds a popup menu whose owner-only submenus follow local
 * ownership.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.PanelManagementDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGamePanel;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.StringSplitter;

public class SFBShipGamePiece extends SFBMovingGamePiece {
  /**
   * Appended directly to the ship's label to name the point-of-slip counter, so the leading space
   * separates the two, e.g. label "Alpha" gives "Alpha POS".
   */
  public static final String SS_NAME = " POS";
  /**
   * Appended to the ship's label to name the point-of-turn counter, in the same way as SS_NAME.
   */
  public static final String POT_NAME = " POT";

  /**
   * Suffix passed to createRelatedCounter to find the point-of-slip piece definition; the leading
   * space matters because it is concatenated straight onto the prefix.
   */
  public static final String SS_TYPE_NAME = " Point of Slip";
  /**
   * Definition-name suffix for the point-of-turn counter, used the same way as SS_TYPE_NAME.
   */
  public static final String POT_TYPE_NAME = " Point of Turn";

  /**
   * Action commands for the popup menu. Each is set on a menu item here and compared against in
   * SFBShipGamePieceMenu.actionPerformed.
   */
  public static final String MANAGE_PANELS = "MANAGE_PANELS";
  public static final String PANELS_TO_REINFORCED = "PANELS_TO_REINFORCED";
  public static final String ATTACH_TRACTOR = "ATTACH_TRACTOR";
  public static final String RELEASE_TRACTOR = "RELEASE_TRACTOR";
  public static final String RESET_TRACTOR = "RESET_TRACTOR";
  
  /**
   * Unit-type strings. They are used as launch-menu names, as the counter types passed to
   * launchShuttles, and as fallbacks in definition lookup.
   */
  public static final String SHUTTLE = "Shuttle";
  public static final String FIGHTER = "Fighter";

  /**
   * Stores the ship definition file name on the attributes created by the superclass constructor.
   */
  public SFBShipGamePiece(String id, String label, String shipDef) {
    super(id, label);
    ((SFBShipGamePieceAttributes)attribs).setShipDefFilename(shipDef);
  }

  /**
   * Wraps existing attributes, which must be SFBShipGamePieceAttributes because every accessor
   * below casts to that class.
   */
  public SFBShipGamePiece(GamePieceAttributes attribs) {
    super(attribs);
  }
  
  /**
   * No-argument constructor; attribute setup is left to the superclass.
   */
  public SFBShipGamePiece() {
  }

  /**
   * Double-clicking the counter opens its SSD in the game panel, the same as the menu's "SSD..."
   * entry.
   */
  public void doubleClickAction() {
    SFBGamePanel frame = (SFBGamePanel)getGameFrame().getGamePanel();;
    frame.showSsd(getAttributeObject());
  }

  /**
   * Delegates expendable initialisation to the attributes.
   */
  public void setupExpendables() {
    ((SFBShipGamePieceAttributes)attribs).setupExpendables();
  }

  /**
   * HTML tooltip shown when only this piece is under the cursor: name and current speed.
   */
  public String getSinglePieceToolTipText() {
    StringBuffer buf = new StringBuffer();
    buf.append("<html><body><b>Unit Name: </b>");
    buf.append(getLabel());
    buf.append("<br><b>Speed: </b>" + getCurrentSpeed());
    buf.append("</body></html>");

    return buf.toString();
  }

  /**
   * One line of a multi-piece tooltip: name, facing and speed. It has no html/body wrapper so the
   * caller can join several lines.
   */
  public String getMultiPieceToolTipTextLine() {
    StringBuffer buf = new StringBuffer();
    buf.append("<b>Unit Name: </b>");
    buf.append(getLabel());
    buf.append(" <b>Facing: </b>");
    buf.append(getCurrentFacingString());
    buf.append(" <b>Speed: </b>");
    buf.append(getCurrentSpeed());

    return buf.toString();
  }

  /**
   * Removes the ship and then disposes of its point-of-turn and point-of-slip counters. Counters
   * are removed outright when the ship was already in the discard pile, and otherwise sent to the
   * discard pile. The counters are only touched when the superclass removal succeeded.
   */
  public boolean removePiece(Component parent) {
    // The discard state is read before super.removePiece, because the removal itself can change
    // it.
    boolean discard = false;
    // Without a controller, discard stays false.
    if (getGameController() != null) {
      discard = getGameController().isDiscarded(getID());
    }
    // The result of the superclass removal decides whether the related counters are touched and is
    // returned unchanged.
    boolean result = super.removePiece(parent);
    if (result == true) {
      GamePiece gp = null;
      // A null POT id leaves gp null, so the point-of-turn step is skipped.
      if (getPotId() != null) {
        gp = getGameController().getGamePiece(getPotId());
      }
      if (gp != null) {
        if (discard == true) {
          attribs.getGameController().removePieceFromBoard(gp);
        }
        else {
          attribs.getGameController().movePieceToDiscardPile(gp);
        }
      }
      // gp is reset to null explicitly so a POT counter found above is not handled twice when
      // there is no SS id.
      if (getSsId() != null) {
        gp = getGameController().getGamePiece(getSsId());
      }
      else {
        gp = null;
      }
      if (gp != null) {
        if (discard == true) {
          attribs.getGameController().removePieceFromBoard(gp);
        }
        else {
          attribs.getGameController().movePieceToDiscardPile(gp);
        }
      }
    }
    return result;
  }

  /**
   * Doubling status, guard status, turn status, SSD, EAF and prefix all live in the attributes;
   * these methods only forward to them.
   */
  public String getDoublingStatus() {
    return ((SFBShipGamePieceAttributes)attribs).getDoublingStatus();
  }
  public void setDoublingStatus(String status) {
    ((SFBShipGamePieceAttributes)attribs).setDoublingStatus(status);
  }

  public void hideDoublingStatus() {
    ((SFBShipGamePieceAttributes)attribs).hideDoublingStatus();
  }
  public void showDoublingStatus() {
    ((SFBShipGamePieceAttributes)attribs).showDoublingStatus();
  }

  /**
   * Reports whether the ship is guarded at the given turn and impulse, as decided by the
   * attributes.
   */
  public boolean isGuarded(int turn, int impulse) {
    return ((SFBShipGamePieceAttributes)attribs).isGuarded(turn, impulse);
  }

  public int getTurnStatus() {
    return ((SFBShipGamePieceAttributes)attribs).getTurnStatus();
  }

  public SSD getSSD() {
    return ((SFBShipGamePieceAttributes)attribs).getSSD();
  }

  public Eaf getEaf() {
    return ((SFBShipGamePieceAttributes)attribs).getEaf();
  }

  public String getPotSsPrefix() {
    return ((SFBShipGamePieceAttributes)attribs).getPotSsPrefix();
  }

  /**
   * Prefix used to look up related counters. An empty POT/SS prefix falls back to the race name,
   * so a ship without its own prefix uses its race's counters.
   */
  public String getRelatedCounterPrefix() {
    if (("").equals(getPotSsPrefix()) == true) {
      return getRace();
    }
    return getPotSsPrefix();
  }

  /**
   * Returns the distinct box designations of the given type in SSD order, or null when there is no
   * SSD or no matching box. Boxes with a null designation are skipped.
   */
  public Vector getDesignators(int boxType) {
    if (getSSD() == null) {
      return null;
    }
    // Type 2 is the only type for which the second lookup flag is false.
    SSD.Box[] boxes = getSSD().findBoxByType(boxType, boxType != 2);
    if (boxes == null || boxes.length == 0) {
      return null;
    }
    // vec.contains keeps each designation once, e.g. boxes designated A, B, A yield [A, B].
    Vector vec = new Vector();
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getDesignation() != null && vec.contains(boxes[i].getDesignation()) == false) {
        vec.addElement(boxes[i].getDesignation());
      }
    }
    return vec;
  }

  /**
   * Maps a click at SSD coordinates to the box at exactly that point and fires its designation; a
   * click on no box does nothing.
   */
  public void fireAdd(int x, int y) {
    SSD.Box ssdBox = getSSD().findBoxByExactLocation(x, y);
    if (ssdBox != null) {
      fireAdd(ssdBox.getDesignation());
    }
  }
  /**
   * Records a launch on the SSD system box that holds the given expendable box. The box is matched
   * by designator, and a null designator on both sides counts as a match. Every status entry at
   * that box's x/y is stamped with the current turn and impulse, the box kind, the mode "Launch "
   * plus the definition, and one more use.
   */
  protected void markFired(ExpendableBox expBox, ExpendableTypeDef def) {
    // Looks the box up by kind using the expendable box's box type.
    SSD.Box[] boxes = getSSD().findBoxByKind(expBox.getBoxType(), false);
    SSD.Box box = null;
    if (boxes != null) {
      for (int i = 0; i < boxes.length; i++) {
        // A box without a designation matches only an expendable box that also has no designator.
        if (boxes[i].getDesignation() == null) {
          if (expBox.getDesignator() == null) {
            box = boxes[i];
            break;
          }
        }
        else if (boxes[i].getDesignation().equals(expBox.getDesignator()) == true) {
          box = boxes[i];
          break;
        }
      }
    }
    // No matching SSD box means no status is updated.
    if (box == null) {
      return;
    }
    // Status entries are tied to boxes only by coordinates, so the loop compares x and y rather
    // than object identity.
    SystemBoxStatus[] statusBoxes = getSystemBoxStatus();
    if (statusBoxes == null) {
      return;
    }
    // The loop does not stop at the first hit; every status entry sharing the coordinates is
    // updated.
    for (int i = 0; i < statusBoxes.length; i++) {
      if (statusBoxes[i].getX() == box.getX() && statusBoxes[i].getY() == box.getY()) {
        // The current turn and impulse come from the plugin at the moment of firing.
        SFBGameBoardAttributes.TurnImpulse turnImp = ((SFBPlugin)getGamePlugin()).getCurrentTurnImpulse();
        statusBoxes[i].setLastUsedImpulse(turnImp.impulse);
        statusBoxes[i].setLastUsedTurn(turnImp.turn);
        statusBoxes[i].setUsedAs(box.getKind());
        statusBoxes[i].setLastUsedMode("Launch " + def);
        statusBoxes[i].incrementUse();
      }
    }

  }

  /**
   * Returns the launchable types of the rack whose designator matches. Types 3 and 4 search the
   * drone racks, type 2 the plasma launchers and type 13 the plasma racks. It returns null for
   * other types, empty rack lists or no match.
   */
  public Vector getExpendableTypeDef(int boxType, String designator) {
    // Missiles (4) share the drone rack list with drones (3), as in promptForLaunchExpendables.
    if (boxType == 3 || boxType == 4) {
      Vector racks = getDroneRacks();
      if (racks == null || racks.size() == 0) {
        return null;
      }
      for (int i = 0; i < racks.size(); i++) {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()) == true) {
          return box.getAvailableToLaunch();
        }
      }
    }
    else if (boxType == 2) {
      // Plasma launchers and plasma racks are separate lists, each searched by designator.
      Vector racks = getPlasmaLaunchers();
      if (racks == null || racks.size() == 0) {
        return null;
      }
      for (int i = 0; i < racks.size(); i++) {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()) == true) {
          return box.getAvailableToLaunch();
        }
      }
    }
    else if (boxType == 13) {
      // Plasma racks use box type 13.
      Vector racks = getPlasmaRacks();
      if (racks == null || racks.size() == 0) {
        return null;
      }
      for (int i = 0; i < racks.size(); i++) {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()) == true) {
          return box.getAvailableToLaunch();
        }
      }

    }
    // Reached for unknown box types and for designators no rack carries.
    return null;
  }  
  
  /**
   * Gives the expendable type named by the box definition of the first SSD box of this type with
   * the given designator. It returns null when there is no SSD, no designator, no box, or no
   * definition for that box kind.
   */
  public String getExpendableType(int boxType, String designator) {
    if (getSSD() == null || designator == null) {
      return null;
    }
    // Unlike getDesignators, this lookup passes false for every box type.
    SSD.Box[] boxes = getSSD().findBoxByType(boxType, false);
    if (boxes == null || boxes.length == 0) {
      return null;
    }
    
    // Only the first box with the designator is considered; its definition decides the result even
    // when it is null.
    for (int i = 0; i < boxes.length; i++) {
      if (designator.equals(boxes[i].getDesignation()) == true) {
        SSD.BoxDefinition def = SSD.getBoxDefinition(boxes[i].getKind());
        if (def == null) {
          return null;
        }
        return def.getExpendableType();
      }
    }
    return null;
  }

  /**
   * Shuttle bay assignments feed ShuttleLaunchDlg; after changing them,
   * fireShuttleBoxAssignmentChange lets the attributes notify listeners.
   */
  public Vector getShuttleBoxAssignments() {
    return ((SFBShipGamePieceAttributes)attribs).getShuttleBoxAssignments();
  }
  public void setShuttleBoxAssignments(Vector vec) {
    ((SFBShipGamePieceAttributes)attribs).setShuttleBoxAssignments(vec);
  }
  public void fireShuttleBoxAssignmentChange() {
    ((SFBShipGamePieceAttributes)attribs).fireShuttleBoxAssignmentChange();
  }

  /**
   * Drone storage forwards to the attributes.
   */
  public Vector getDroneStorage() {
    return ((SFBShipGamePieceAttributes)attribs).getDroneStorage();
  }
  public void setDroneStorage(Vector vec) {
    ((SFBShipGamePieceAttributes)attribs).setDroneStorage(vec);
  }

  /**
   * Lock flag for guard assignment, held on the attributes.
   */
  public boolean isAssignGuardLocked() {
    return ((SFBShipGamePieceAttributes)attribs).isAssignGuardLocked();
  }

  public void setAssignGuardLocked(boolean b) {
    ((SFBShipGamePieceAttributes)attribs).setAssignGuardLocked(b);
  }





  /**
   * Factory hooks called by the superclass: the ship-specific menu, attributes and prompt dialog.
   */
  protected GamePiecePopupMenu createPopupMenu() {
    return new SFBShipGamePieceMenu(attribs);
  }

  protected GamePieceAttributes createAttributes() {
    return new SFBShipGamePieceAttributes(this);
  }

  /**
   * Opens the ship prompt dialog titled "Ship".
   */
  protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
    return new SFBShipPromptDlg(frame, "Ship", gc, this);
  }

  public String getShipDefFilename() {
    return ((SFBShipGamePieceAttributes)attribs).getShipDefFilename();
  }

  public void setShipDefFilename(String filename) {
    ((SFBShipGamePieceAttributes)attribs).setShipDefFilename(filename);
  }

  /**
   * Also tells the attributes where to load the definition from and whether to load it as a
   * resource.
   */
  public void setShipDefFilename(String filename, String baseDir, boolean loadAsResource) {
    ((SFBShipGamePieceAttributes)attribs).setShipDefFilename(filename, baseDir, loadAsResource);
  }
  /**
   * Refits, SSD processing, location tracking and option mounts forward to the attributes;
   * processSSD rebuilds SSD state there.
   */
  public void setRefits(int[] refits) {
    ((SFBShipGamePieceAttributes)attribs).setRefits(refits);
  }
  public int[] getRefits() {
    return ((SFBShipGamePieceAttributes)attribs).getRefits();
  }

  public void processSSD() {
    ((SFBShipGamePieceAttributes)attribs).processSSD();
  }

  /**
   * When location tracking is off, moveSlipCounter and moveTurnCounter do nothing.
   */
  public void setTrackLocation(boolean b) {
    ((SFBShipGamePieceAttributes)attribs).setTrackLocation(b);
  }

  public boolean getTrackLocation() {
    return ((SFBShipGamePieceAttributes)attribs).getTrackLocation();
  }

  public String getOptionMounts() {
    return ((SFBShipGamePieceAttributes)attribs).getOptionMounts();
  }

  public void setOptionMounts(String mounts) {
    ((SFBShipGamePieceAttributes)attribs).setOptionMounts(mounts);
  }

  /**
   * Ordered list of attached piece IDs; undoDamage walks it when undoing everything.
   */
  public java.util.Vector getAttachedPriority() {
    return ((SFBShipGamePieceAttributes)attribs).getAttachedPriority();
  }
  public java.util.Vector getAttached() {
    return ((SFBShipGamePieceAttributes)attribs).getAttached();
  }
  public void setAttached(Vector attached) {
    ((SFBShipGamePieceAttributes)attribs).setAttached(attached);
  }

  /**
   * Undo-damage log: a "|" separated buffer of damage entries, consumed by internalUndoDamage.
   */
  public int getUndoDamageCount() {
    return ((SFBShipGamePieceAttributes)attribs).getUndoDamageCount();
  }
  /**
   * Returns the attributes' buffer; internalUndoDamage replaces it through setUndoDamage instead
   * of editing it in place.
   */
  public StringBuffer getUndoDamage() {
    return ((SFBShipGamePieceAttributes)attribs).getUndoDamage();
  }
  public void setUndoDamage(StringBuffer buf) {
    ((SFBShipGamePieceAttributes)attribs).setUndoDamage(buf);
  }
  /**
   * Base and current BPV/EPV and ship type, all stored on the attributes.
   */
  public int getBaseBPV() {
    return ((SFBShipGamePieceAttributes)attribs).getBaseBPV();
  }
  public int getBPV() {
    return ((SFBShipGamePieceAttributes)attribs).getBPV();
  }
  public void setBPV(int val) {
    ((SFBShipGamePieceAttributes)attribs).setBPV(val);
  }
  public int getBaseEPV() {
    return ((SFBShipGamePieceAttributes)attribs).getBaseEPV();
  }
  public int getEPV() {
    return ((SFBShipGamePieceAttributes)attribs).getEPV();
  }
  public void setEPV(int val) {
    ((SFBShipGamePieceAttributes)attribs).setEPV(val);
  }
  public String getBaseShipType() {
    return ((SFBShipGamePieceAttributes)attribs).getBaseShipType();
  }
  public String getShipType() {
    return ((SFBShipGamePieceAttributes)attribs).getShipType();
  }

  public void setShipType(String val) {
    ((SFBShipGamePieceAttributes)attribs).setShipType(val);
  }
  /**
   * IDs of the point-of-turn and point-of-slip counters. An empty string means no counter exists;
   * createCounter returns "" when it cannot make one.
   */
  public void setPotId(String id) {
    ((SFBShipGamePieceAttributes)attribs).setPotId(id);
  }
  public String getPotId() {
    return ((SFBShipGamePieceAttributes)attribs).getPotId();
  }
  public void setSsId(String id) {
    ((SFBShipGamePieceAttributes)attribs).setSsId(id);
  }
  public String getSsId() {
    return ((SFBShipGamePieceAttributes)attribs).getSsId();
  }
  /**
   * Each slip or turn captures the location before calling the superclass, so the marker counter
   * lands where the manoeuvre started.
   */
  public void slipLeft(int numOfFacings) {
    // Read before the move; after super.slipLeft the location is the new one.
    BoardLocation loc = getBoardLocation();
    super.slipLeft(numOfFacings);
    moveSlipCounter(loc);
  }
  public void slipRight(int numOfFacings) {
    BoardLocation loc = getBoardLocation();
    super.slipRight(numOfFacings);
    moveSlipCounter(loc);
  }
  public void turnRight(int numOfFacings)  {
    BoardLocation loc = getBoardLocation();
    super.turnRight(numOfFacings);
    moveTurnCounter(loc);
  }
  public void turnLeft(int numOfFacings) {
    BoardLocation loc = getBoardLocation();
    super.turnLeft(numOfFacings);
    moveTurnCounter(loc);
  }

  /**
   * Lets code that moves the ship elsewhere report a slip or turn from a known old location.
   */
  public void notifySlip(BoardLocation oldLocation) {
    moveSlipCounter(oldLocation);
  }

  public void notifyTurn(BoardLocation oldLocation) {
    moveTurnCounter(oldLocation);
  }

  /**
   * Ensures the point-of-slip counter exists and puts it at oldLocation, or at the current
   * location when oldLocation is null. It adds the counter to the board if it was not there.
   */
  protected void moveSlipCounter(BoardLocation oldLocation) {
    SFBShipGamePieceAttributes shipAttribs = (SFBShipGamePieceAttributes)attribs;
    // Tracking off leaves any existing counter where it is.
    if (shipAttribs.getTrackLocation() == false) {
      return;
    }
    // Reuses the existing counter when its ID still resolves, otherwise creates one; the returned
    // ID is stored before the empty check so a failure is recorded as "".
    String newId = createCounter(getSsId(), SS_TYPE_NAME, SS_NAME);
    setSsId(newId);
    // An empty ID means no definition was found, so there is nothing to place.
    if (newId.equals("") == true) {
      return;
    }
    GamePiece gp = getGameController().getGamePiece(newId);

    // movePieceTo is only called for a counter that is not already on the board.
    if (getGameController().isOnBoard(newId) == false) {
      getGameController().movePieceTo(gp, 2);
    }
    // A null old location collapses to the ship's current location.
    if (oldLocation == null) {
      oldLocation = getBoardLocation();
    }
    // The board location is set first and the screen position is then recomputed from it; without
    // the second call the counter would not be redrawn in the new hex.
    gp.setBoardLocation(oldLocation.x, oldLocation.y);
    gp.calcPositionFromBoardLocation();
  }

  /**
   * Same flow as moveSlipCounter for the point-of-turn counter, with one extra rule: no new
   * counter is created while the ship is sitting still.
   */
  protected void moveTurnCounter(BoardLocation oldLocation) {
    SFBShipGamePieceAttributes shipAttribs = (SFBShipGamePieceAttributes)attribs;
    if (shipAttribs.getTrackLocation() == false) {
      return;
    }
    // Looks up the existing counter only to decide whether a stationary ship needs a new one.
    GamePiece gp = getGameController().getGamePiece(shipAttribs.getPotId());
    if (gp == null) {
      // A stationary ship without a turn counter gets none; a ship that already has one still gets
      // it moved.
      if (isSittingStill() == true) {
        return;
      }
    }

    // createCounter reuses the counter found above when it exists.
    String newId = createCounter(getPotId(), POT_TYPE_NAME, POT_NAME);
    setPotId(newId);
    // An empty ID is stored as well, so the next turn retries creation.
    if (newId.equals("") == true) {
      return;
    }
    gp = getGameController().getGamePiece(newId);

    if (getGameController().isOnBoard(newId) == false) {
      getGameController().movePieceTo(gp, 2);
    }
    // Null falls back to the current location, as for the slip counter.
    if (oldLocation == null) {
      oldLocation = getBoardLocation();
    }
    gp.setBoardLocation(oldLocation.x, oldLocation.y);
    gp.calcPositionFromBoardLocation();
  }

  /**
   * Clears all tractor links on the attributes; the menu asks for confirmation first.
   */
  public void resetTractorLinks() {
    ((SFBShipGamePieceAttributes)attribs).resetTractorLinks();
  }

  /**
   * Returns id unchanged when it is non-empty and still names a piece. Otherwise it creates a
   * related counter from the type suffix, labels it with the ship label plus name, places it at
   * the ship's current location, adds it to the board and returns its new ID. It returns "" when
   * no counter can be created.
   */
  public String createCounter(String id, String type, String name) {
    SFBShipGamePieceAttributes shipAttribs = (SFBShipGamePieceAttributes)attribs;

    // A stale ID whose piece no longer exists is treated like an empty one and replaced.
    if (id.equals("") == false && getGameController().getGamePiece(id) != null) {
      return id;
    }
    // The type suffix selects the definition, e.g. SS_TYPE_NAME.
    GamePiece gp = createRelatedCounter(type);
    if (gp == null) {
      return "";
    }
    // Label example: ship "Alpha" with POT_NAME becomes "Alpha POT".
    gp.setLabel(getLabel()+name);
    // Placed at the ship's current hex; moveSlipCounter and moveTurnCounter then move it to the
    // old location.
    gp.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
    getGameController().addPieceToBoard(gp);
    return gp.getID();

  }

  /**
   * Creates a counter from the definition named by the ship's POT/SS prefix plus name. With an
   * empty prefix it defers to the superclass. It returns null when no definition has that name.
   */
  public GamePiece createRelatedCounter(String name) {
    SFBShipGamePieceAttributes shipAttribs = (SFBShipGamePieceAttributes)attribs;
    String prefix = shipAttribs.getPotSsPrefix();
    // An empty prefix uses the superclass lookup instead.
    if (prefix.equals("") == true) {
      return super.createRelatedCounter(name);
    }
    else {
      // The definition name is the prefix and suffix joined directly, e.g. prefix "P" and " Point
      // of Turn" give "P Point of Turn".
      GamePlugin.GamePieceDefinition def = getGamePlugin().getGamePieceDef(prefix + name);
      if (def == null) {
        return null;
      }
      return def.createGamePiece();
    }
  }

  /**
   * Three race names count as pirates; fighter lookups for them ignore race.
   */
  public boolean isPirate() {
    return "Orion".equals(getRace()) || "WYN".equals(getRace()) || "General".equals(getRace());
  }

  /**
   * Lists fighter and shuttle types the ship can launch. It gathers them from library "Fighter
   * Definition" pieces and from game piece definitions of class SFBShuttleGamePiece. For pirates
   * the race filter is dropped and full names are listed; otherwise short type words are listed.
   */
  public List getFighterTypes() {
    String race = getRace();
    // A null race makes both the library search and the definition loop take every race.
    if (isPirate()) {
      race = null;
    }
    // Library fighters are filtered by race unless race is null.
    List list = ((SFBPlugin)getGamePlugin()).findKindOfLibraryGamePieces(race, "Fighter Definition");
    ArrayList types = new ArrayList();
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        SFBPlugin.LibraryGamePiece lgp = (SFBPlugin.LibraryGamePiece)list.get(i);
        // The duplicate check compares against the library type before adding.
        if (types.contains(lgp.getType()) == false) {
          if (race == null) {
            types.add(lgp.getName());
          }
          else {
            types.add(lgp.getType());
          }
        }
      }
    }
    // Shuttle definitions from the controller are added after the library entries, with no
    // duplicate check.
    GamePlugin.GamePieceDefinition[] pieces = getGameController().getGamePieceDefs();
    if (pieces != null) {
      for (int i = 0; i < pieces.length; i++) {
        // A definition matches when race is null or its first breakdown equals the race.
        if (race == null || pieces[i].getFirstBreakdown().equals(race)) {
          // Only shuttle definitions are considered, matched by fully qualified class name.
          if (pieces[i].getClassName().equals("gub.plugins.game.sfb.gp.SFBShuttleGamePiece")) {
            String name = pieces[i].getName();
            // The definition name is split on spaces to pull out the type word.
            Vector parts = StringSplitter.splitString(name, " ");
            // Pirates get the whole definition name, which createLibraryFighter and launchShuttles
            // later use for lookup.
            if (race == null) {
              types.add(name);
            }
            else if (parts.size() > 2) {
              // Three or more words give the second-to-last, e.g. "R Heavy Fighter" gives "Heavy".
              types.add(parts.elementAt(parts.size() - 2));
            }
            else if (parts.size() == 2) {
              // Two words give the last, e.g. "R Fighter" gives "Fighter", while "R Shuttle" is
              // reported as "Admin".
              String type = (String)parts.elementAt(parts.size() - 1);
              if (SHUTTLE.equals(type) == true) {
                type = "Admin";
              }
              types.add(type);
            }
          }
        }
      }
    }
    return types;
  }

  /**
   * Finds the first library "Fighter Definition" matching type and creates a shuttle piece from
   * it. Pirates match by name or type, other races by type only. It returns null when nothing
   * matches.
   */
  protected SFBShuttleGamePiece createLibraryFighter(String type) {
    String race = getRace();
    if (isPirate()) {
      race = null;
    }

    // The same race rule as getFighterTypes, so the types listed there can be found here.
    List list = ((SFBPlugin)getGamePlugin()).findKindOfLibraryGamePieces(race, "Fighter Definition");
    if (list == null) {
      return null;
    }
    // The first match in list order wins.
    for (int i = 0; i < list.size(); i++) {
      SFBPlugin.LibraryGamePiece lgp = (SFBPlugin.LibraryGamePiece)list.get(i);
      // Name matching applies only when race is null, matching the full names getFighterTypes
      // lists for pirates.
      if (race == null && type.equals(lgp.getName()) == true) {
        return (SFBShuttleGamePiece)lgp.createGamePiece();
      }
      // Type matching applies for every race.
      if (type.equals(lgp.getType()) == true) {
        return (SFBShuttleGamePiece)lgp.createGamePiece();
      }
    }
    return null;
  }

  /**
   * Creates and places one counter per selection. Each counter is taken from the library first,
   * then from related-counter definitions. Each gets its label, facing, target, launcher ID,
   * mission, bay, orders, unit and shuttle type, speed and launch impulse. It is added to the
   * board at the ship's location, brought to the front and selected.
   */
  protected void launchShuttles(ShuttleTargetSelection[] select, String counterType) {
    if (select == null || getGameController() == null) {
      return;
    }
    // The other unit type is the second fallback, so a fighter can use shuttle definitions and a
    // shuttle can use fighter ones.
    String otherType = null;
    if (FIGHTER.equals(counterType) == true) {
      otherType = SHUTTLE;
    }
    else {
      otherType = FIGHTER;
    }
    // Selections are launched in order; an exception on one leaves the earlier ones already on the
    // board.
    for (int i = 0; i < select.length; i++) {
      // A library hit skips the fallback loop entirely, since pc is already non-null.
      SFBShuttleGamePiece pc = createLibraryFighter(select[i].getType());
      // Two passes, first with counterType, then with otherType. Example: type "Heavy",
      // counterType Fighter tries " Heavy Fighter", " Fighter", " Heavy", then " Heavy Shuttle", "
      // Shuttle", " Heavy".
      for (int j = 0; j < 2; j++) {
        String currentType;
        if (j == 0) {
          currentType = counterType;
        }
        else {
          currentType = otherType;
        }
        // Each fallback runs only while no counter has been found yet.
        if (pc == null) {
          pc = (SFBShuttleGamePiece)createRelatedCounter(" " + select[i].getType() + " " + currentType);
        }
        // Broader fallback: the unit type alone.
        if (pc == null) {
          pc = (SFBShuttleGamePiece)createRelatedCounter(" " + currentType);
        }
        // Last fallback: the selection's type alone.
        if (pc == null) {
          pc = (SFBShuttleGamePiece)createRelatedCounter(" " + select[i].getType());
        }
        if (pc != null) {
          break;
        }
      }
      // Failing all lookups aborts the launch with an exception naming the type and counter type.
      if (pc == null) {
        throw new IllegalArgumentException("Unable to find type = " + select[i].getType() + " counterType = " + counterType);
      }
      // The dialog's chosen name becomes the counter's label.
      pc.setLabel(select[i].getName());
      pc.setFacing(select[i].getNumFacing());
      if (select[i].getTarget() != null) {
        pc.setTarget(select[i].getTarget().toString());
      }
      // Records this ship's ID as the launcher.
      pc.setLaunchUnitId(getID());
      pc.setMission(select[i].getMission());
      pc.setShuttleBay(select[i].getBayNum());
      pc.setSpecialOrders(select[i].getSpecialInstructions());
      // The unit type is the requested counterType even when a definition of the other type was
      // used.
      pc.setUnitType(counterType); //Either Shuttle/Fighter
      pc.setShuttleType(select[i].getType());
      pc.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
      pc.setActualSpeed(select[i].getSpeed());
      // Stores the launch turn and impulse in user-readable form.
      pc.setImpulseLaunched(((SFBGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());
      getGameController().addPieceToBoard(pc);
      pc.moveToFront();
      getGameBoard().addSelectedGamePiece(pc);
    }
  }

  /**
   * False when the ship has no SSD; otherwise the SSD decides.
   */
  public boolean isBoxTypeAvailable(int boxDefType) {
    SSD ssd = getSSD();
    if (ssd == null) {
      return false;
    }
    return ssd.isBoxTypeAvailable(boxDefType);
  }

  /**
   * A count of zero or more undoes that many most recent entries on this ship only. A negative
   * count restores every attached ship in priority order completely, and this ship only if it
   * appears in that list.
   */
  public void undoDamage(int undoCount) {
    // Zero passes through here and is then ignored by internalUndoDamage.
    if (undoCount >= 0) {
      internalUndoDamage(undoCount);
      return;
    }
    // Pieces in the priority list that are not ships are skipped.
    Vector priority = getAttachedPriority();
    for (int i = 0; i < priority.size(); i++) {
      GamePiece pc = getGameController().getGamePiece((String)priority.elementAt(i));
      if (pc instanceof SFBShipGamePiece) {
        SFBShipGamePiece spc = (SFBShipGamePiece)pc;
        spc.internalUndoDamage(undoCount);
      }
    }

  }

  public String[] getMscNotes() {
    return ((SFBShipGamePieceAttributes)attribs).getMscNotes();
  }


  /**
   * Restores SSD damage from the undo log. A negative count replays the whole log and empties it.
   * A positive count replays the last undoCount entries and keeps the rest. The piece then fires
   * an "SSD" change and stores the new buffer.
   */
  private void internalUndoDamage(int undoCount) {
    StringBuffer buf = getUndoDamage();
    // Nothing happens for an empty log, a zero count or a missing SSD.
    if (buf == null || buf.length() == 0 || undoCount == 0) {
      return;
    }
    SSD ssd = getSSD();
    if (ssd == null) {
      return;
    }
    // A negative count means restore everything and clear the log.
    if (undoCount < 0) {
      ssd.restoreDamage(buf.toString());
      buf = new StringBuffer();
    }
    else {
      // Splitting can leave empty pieces, e.g. from a trailing "|", so they are removed first to
      // keep the count exact.
      Vector parts = StringSplitter.splitString(buf.toString(), "|");
      StringBuffer newBuf = new StringBuffer();
      // The loop walks backwards so removeElementAt does not shift entries not yet visited.
      for (int i = parts.size() - 1; i >= 0; i--) {
        String str = (String)parts.elementAt(i);
        if (str.length() == 0) {
          parts.removeElementAt(i);
        }
      }

      // The newest entries are last. Example: "a|b|c|" with undoCount 1 restores "c|" and keeps
      // "a|b|".
      for (int i = parts.size() - undoCount; i < parts.size(); i++) {
        newBuf.append((String)parts.elementAt(i));
        newBuf.append("|");
      }

      // Only the selected tail is passed to the SSD, in its original order.
      ssd.restoreDamage(newBuf.toString());
      buf = new StringBuffer();
      // The rebuilt log keeps the older entries, each still ending in "|".
      for (int i = 0; i < parts.size() - undoCount; i++) {
        buf.append((String)parts.elementAt(i));
        buf.append("|");
      }
    }
    // Listeners hear of the SSD change before the shortened log is stored.
    attribs.firePieceChangeEvent("SSD");
    setUndoDamage(buf);
  }

  /**
   * Lists the launchable kinds this ship's SSD supports, in the same order and with the same names
   * as the Launch menu.
   */
  public String[] getKindOfExpendables() {
    ArrayList vec = new ArrayList();
    if (isBoxTypeAvailable(10) == true) {
      vec.add(SHUTTLE);
    }
    if (isBoxTypeAvailable(11) == true) {
      vec.add(FIGHTER);
    }
    if (isBoxTypeAvailable(3) ==  true) {
      vec.add("Drone");
    }
    if (isBoxTypeAvailable(2) == true) {
      vec.add("Plasma");
    }
    if (isBoxTypeAvailable(13) == true) {
      vec.add("Plasma Rack");
    }
    if (isBoxTypeAvailable(4) == true) {
      vec.add("Missile");
    }
    String[] result = new String[vec.size()];
    vec.toArray(result);

    return result;
  }

  /**
   * Opens the launch dialog for the kind named by type. Drone, Missile, Plasma and Plasma Rack go
   * to the seeking-weapon dialog; Shuttle and Fighter go to the shuttle dialog. It returns true
   * once a launch is carried out, and false on cancel or an unknown type.
   */
  public boolean promptForLaunchExpendables(String type) {
    Vector launchers = null;
    int boxType = -1;
    if (type.equals("Drone") == true) {
      launchers = getDroneRacks();
      boxType = 3;
    }
    else if (type.equals("Missile") == true) {
      // Missiles use the drone rack list with box type 4.
      launchers = getDroneRacks();
      boxType = 4;
    }
    else if (type.equals("Plasma") == true) {
      launchers = getPlasmaLaunchers();
      boxType = 2;
    }
    else if (type.equals("Plasma Rack") == true) {
      launchers = getPlasmaRacks();
      boxType = 13;
    }
    if (boxType != -1) {
      // The dialog gets the rack list and box type; its result is null-checked by
      // launchExpendables' contract, not here.
      LaunchSeekingWeaponDlg dlg = new LaunchSeekingWeaponDlg(notifyFrame(), "Launch " + type + "(s) - " + getLabel(), this, launchers, boxType);
      if (dlg.wasCancelled() == true) {
        return false;
      }
      // Plasma racks are launched under the kind "Plasma", while their box type stays 13.
      launchExpendables(dlg.getTargetSelection(), "Plasma Rack".equals(type) == true ? "Plasma" : type, boxType);
      return true;
    }
    // Shuttles and fighters use the bay assignments instead of a rack list.
    if (type.equals(SHUTTLE) || type.equals(FIGHTER)) {
      ShuttleLaunchDlg dlg = new ShuttleLaunchDlg(notifyFrame(), "Launch " + type + "(s) - " + getLabel(), getGameController(), getShuttleBoxAssignments(), type);
      if (dlg.wasCancelled() == true) {
        return false;
      }
      launchShuttles(dlg.getTargetSelection(), type);
      return true;
    }
    return false;
  }


  /**
   * Menu handler that edits the attached pods and pallets; the attachment list is replaced only
   * when the dialog is confirmed.
   */
  class AttachTo implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      AttachToDlg dlg = new AttachToDlg(notifyFrame(), "Attach to " + getLabel(), getGameController(), ((SFBShipGamePieceAttributes)attribs).getAttached(), SFBShipGamePiece.this);
      if (dlg.wasCancelled() == false) {
        setAttached(dlg.getAttached());
      }
    }
  }

  /**
   * Handlers for the "Ship Info Sheets" items; each opens one view of this piece in the game
   * panel.
   */
  class SSDSelected implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      SFBGamePanel frame = (SFBGamePanel)getGameFrame().getGamePanel();;
      frame.showSsd(getAttributeObject());
    }
  }

  class EafSelected implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      SFBGamePanel frame = (SFBGamePanel)getGameFrame().getGamePanel();;
      frame.showEaf(getAttributeObject());
    }
  }

  class ExpendableSelected implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      SFBGamePanel frame = (SFBGamePanel)getGameFrame().getGamePanel();;
      frame.showExpendable(getAttributeObject());
    }
  }



  /**
   * Ship popup menu. It adds Attach, Ship Info Sheets, an Andromedan-only PA Panel submenu,
   * Tractor and Launch. Owner-only entries carry action commands so SetState can find them again
   * by command.
   */
  public class SFBShipGamePieceMenu extends SFBMovingGamePieceMenu {
    /**
     * Kept so show() can enable or disable them; a null entry means the menu was not added.
     */
    JMenu launch;
    JMenu tractor;
    JMenu panel;
    JMenuItem attachTo;

    /**
     * Only ships with an SSD get the PA Panel, Tractor and Launch submenus.
     */
    public SFBShipGamePieceMenu(GamePieceAttributes attribs) {
      super(attribs);
      JMenuItem menuItem = new JMenuItem("Attach Pod/Pallet...");
      menuItem.addActionListener(new AttachTo());
      // The command lets SetState locate this item.
      menuItem.setActionCommand("ATTACH_TO");
      attachTo = menuItem;
      add(menuItem);
      // Entries are added to this submenu in order: SSD, EAF, and last Expendables.
      JMenu me = new JMenu("Ship Info Sheets");

      menuItem = new JMenuItem("SSD...");
      menuItem.addActionListener(new SSDSelected());
      me.add(menuItem);
      menuItem = new JMenuItem("EAF...");
      menuItem.addActionListener(new EafSelected());
      me.add(menuItem);

      add(me);
      // Without an SSD the ship has no panel, tractor or launch entries.
      SSD ssd = getSSD();
      if (ssd != null) {
        // The PA Panel submenu is offered only for the race "Andromedan".
        if ("Andromedan".equals(getRace())) {
          panel = new JMenu("PA Panel");
          panel.setActionCommand("PANEL");
          JMenuItem mi = new JMenuItem("Panel Management");
          mi.setActionCommand(MANAGE_PANELS);
          mi.addActionListener(this);
          panel.add(mi);
          mi = new JMenuItem("Switch to Reinforced");
          mi.setActionCommand(PANELS_TO_REINFORCED);
          mi.addActionListener(this);
          panel.add(mi);

          // An empty panel submenu would not be added, and the field is cleared so show() skips
          // it.
          if (panel.getItemCount() > 0) {
            this.add(panel);
          }
          else {
            panel = null;
          }
        }
        JMenuItem mi;
        JMenu me2 = null;
        // The tractor entries are handled by actionPerformed through the plugin.
        me2 = new JMenu("Tractor");
        tractor = me2;
        me2.setActionCommand("TRACTOR");
        mi = new JMenuItem("Attach Tractor");
        mi.setActionCommand(ATTACH_TRACTOR);
        mi.addActionListener(this);
        me2.add(mi);
        mi = new JMenuItem("Release Tractor");
        mi.setActionCommand(RELEASE_TRACTOR);
        mi.addActionListener(this);
        me2.add(mi);
        mi = new JMenuItem("Reset Tractor Links");
        mi.setActionCommand(RESET_TRACTOR);
        mi.addActionListener(this);
        me2.add(mi);
        add(me2);


        me2 = new JMenu("Launch");
        launch = me2;
        me2.setActionCommand("LAUNCH");

        // Launch entries follow the same box-type order as getKindOfExpendables; each command is
        // "SFB_LAUNCH_" plus the kind.
        if (ssd.isBoxTypeAvailable(10) == true) {
          me2.add(createLaunch(SHUTTLE, "(s)"));
        }
        if (ssd.isBoxTypeAvailable(11) == true) {
          me2.add(createLaunch(FIGHTER, "(s)"));
        }
        if (ssd.isBoxTypeAvailable(3) ==  true) {
          me2.add(createLaunch("Drone", "(s)"));
        }
        if (ssd.isBoxTypeAvailable(2) == true) {
          me2.add(createLaunch("Plasma", "(s)"));
        }
        if (ssd.isBoxTypeAvailable(13) == true) {
          me2.add(createLaunch("Plasma Rack", "(s)"));
        }
        if (ssd.isBoxTypeAvailable(4) ==  true) {
          me2.add(createLaunch("Missile", "(s)"));
        }
        // An empty Launch menu is dropped and the field cleared so show() does not touch it.
        if (me2.getItemCount() > 0) {
          add(me2);
        }
        else {
          launch = null;
        }
        me2 = null;
      }
      // Added after the SSD block, so Expendables is last in Ship Info Sheets.
      menuItem = new JMenuItem("Expendables...");
      menuItem.addActionListener(new ExpendableSelected());
      me.add(menuItem);
    }
    /**
     * Gives each submenu a listener that updates ship-specific items when the submenu opens.
     */
    public MenuListener createMenuListener(JMenu menu) {
      return new SetState(menu, getGamePiece());
    }
    /**
     * The menu label is name plus postfix, e.g. "Drone(s)...", and the command keeps the bare name
     * so the launch handler receives "Drone".
     */
    JMenuItem createLaunch(String name, String postfix) {
      JMenuItem menuItem = new JMenuItem(name+postfix+"...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("SFB_LAUNCH_" + name);
      return menuItem;
    }
    JMenuItem createLaunch(String name) {
      JMenuItem menuItem = new JMenuItem(name+"...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("SFB_LAUNCH_" + name);
      return menuItem;
    }
    /**
     * The command here is "SFB_LAUNCH_MULTI" followed directly by the name.
     */
    JMenuItem createLaunchMultiple(String name) {
      JMenuItem menuItem = new JMenuItem(name+"...");
      menuItem.addActionListener(this);
      menuItem.setActionCommand("SFB_LAUNCH_MULTI" + name);
      return menuItem;
    }

    /**
     * Dispatches on the action command after the moving-piece menu has handled it.
     */
    public void actionPerformed(ActionEvent e) {
      // The superclass sees every command first, including the ship-specific ones.
      super.actionPerformed(e);
      // Launch commands carry the kind after the prefix.
      if (e.getActionCommand().startsWith("SFB_LAUNCH_") == true) {
        // e.g. "SFB_LAUNCH_Plasma Rack" becomes "Plasma Rack".
        String type = e.getActionCommand().substring("SFB_LAUNCH_".length());
        promptForLaunchExpendables(type);
      }
      else if (e.getActionCommand().equals(MANAGE_PANELS) == true) {
        PanelManagementDlg dlg = new PanelManagementDlg(notifyFrame(), SFBShipGamePiece.this.attribs, (SFBPlugin)getGameController().getGamePlugin());
        dlg.show();
      }
      else if (e.getActionCommand().equals(PANELS_TO_REINFORCED) == true) {
        // "Switch to Reinforced" sets the panel_level attribute to 2.
        SFBShipGamePiece.this.attribs.setAttribute("panel_level", new Integer(2));
      }
      else if (e.getActionCommand().equals(SFBShipGamePiece.ATTACH_TRACTOR) == true) {
        ((SFBPlugin)getGameController().getGamePlugin()).tractor(notifyFrame(), SFBShipGamePiece.this);
      }
      else if (e.getActionCommand().equals(SFBShipGamePiece.RELEASE_TRACTOR) == true) {
        ((SFBPlugin)getGameController().getGamePlugin()).releaseTractor(notifyFrame(), SFBShipGamePiece.this);
      }
      else if (e.getActionCommand().equals(SFBShipGamePiece.RESET_TRACTOR) == true) {
        // Resetting tractor links asks for confirmation; only OK proceeds.
        int result = JOptionPane.showConfirmDialog(this, "Are you sure that you want to reset all tractor info?", "Reset Tractor Confirmation", JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION) {
          resetTractorLinks();
        }
      }
    }
    /**
     * Each time the popup is shown, owner-only entries are enabled only when the local player owns
     * the piece.
     */
    public void show(Component invoker, int x, int y) {
      super.show(invoker, x, y);
      // Ownership is checked at show time, because it can change between popups.
      boolean isOwner = getGamePiece().isLocalOwner();
      if (launch != null) {
        launch.setEnabled(isOwner);
      }
      if (tractor != null) {
        tractor.setEnabled(isOwner);
      }
      if (attachTo != null) {
        attachTo.setEnabled(isOwner);
      }

      if (panel != null) {
        panel.setEnabled(isOwner);
      }
    }

    /**
     * Listener for the JMenu form of this menu. It finds the owner-only items by action command
     * once, then re-enables them on each selection.
     */
    public class SetState extends SFBMovingGamePiece.SFBMovingGamePieceMenu.SetState {
      JMenu launch;
      JMenu tractor;
      JMenu panel;
      JMenuItem attachTo;


      /**
       * Items not present, such as PA Panel for non-Andromedan ships, come back null and are
       * skipped later.
       */
      public SetState(JMenu menu, GamePiece gp) {
        super(menu, gp);
        // The lookup keys must match the commands set in SFBShipGamePieceMenu.
        launch = (JMenu)UIUtil.findActionItem(menu.getMenuComponents(), "LAUNCH");
        tractor = (JMenu)UIUtil.findActionItem(menu.getMenuComponents(), "TRACTOR");
        panel = (JMenu)UIUtil.findActionItem(menu.getMenuComponents(), "PANEL");
        attachTo = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), "ATTACH_TO");

      }
      /**
       * Re-evaluates local ownership every time the menu opens.
       */
      public void menuSelected(MenuEvent e) {
        super.menuSelected(e);
        boolean isOwner = SFBShipGamePieceMenu.this.getGamePiece().isLocalOwner();
        if (launch != null) {
          launch.setEnabled(isOwner);
        }
        if (tractor != null) {
          tractor.setEnabled(isOwner);
        }
        if (panel != null) {
          panel.setEnabled(isOwner);
        }
        if (attachTo != null) {
          attachTo.setEnabled(isOwner);
        }
      }

    }
  }

  /**
   * Sums the energy above 6 held by each panel from PaPanelUtil.getPanels, counting degradation
   * plus energy. A panel whose degradation alone reaches 6 releases all its energy.
   */
  public int energyReleased() {
    // The two numeric arguments are passed to PaPanelUtil unchanged.
    PaPanelUtil.Panel[] panels = PaPanelUtil.getPanels(getSSD(), 1, -1);
    int released = 0;
    for (int i = 0; i < panels.length; i++) {
      // Panels at or under 6 in total release nothing.
      if (panels[i].getDegradation() + panels[i].getEnergy() > 6) {
        // Example: degradation 7 with energy 2 releases 2.
        if (panels[i].getDegradation() >= 6) {
          released += panels[i].getEnergy();
        }
        else {
          // Example: degradation 4 with energy 5 gives 9, releasing 9 - 6 = 3.
          released += (panels[i].getDegradation() + panels[i].getEnergy() - 6);
        }
      }
    }
    return released;
  }
}
