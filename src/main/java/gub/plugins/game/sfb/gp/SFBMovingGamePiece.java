/*
 * Gives a board piece its movement state: speeds, speed plot, move count, movement cost, system
 * boxes and launch racks, all held in the SFBMovingGamePieceAttributes object that each accessor
 * casts attribs to and delegates to. Moves go through isLegalMove, which adds confirm dialogs on
 * top of the base rule. Launches go either through launchExpendables, which builds seeking-weapon
 * counters in this piece's hex, or through launchFrom, which finds a rack by designator; the
 * expendable-type lookups return null and markFired does nothing here. A popup menu adds Change
 * Speed and Change Speed Plot items, enabled only while the local player owns the piece, and their
 * listeners edit the speed values.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.ChangeSpeedPlotDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.SpeedType;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.HexMapUtil;

/**
 * Declares no instance fields; all per-piece state lives in attribs, which createAttributes builds
 * as SFBMovingGamePieceAttributes.
 */
public class SFBMovingGamePiece extends SFBBaseGamePiece
{
  /**
   * Counter type names; launchExpendables compares counterType with PLASMA to decide whether to
   * set the full loadout text.
   */
  public static final String DRONE = "Drone";
  public static final String MISSILE = "Missile";
  public static final String PLASMA = "Plasma";
  public static final String PLASMA_RACK = "Plasma Rack";

  public static final String SFB_LAUNCH = "SFB_LAUNCH_";
  public static final String SFB_LAUNCH_MULTI = "SFB_LAUNCH_MULTI";

  /**
   * Action commands set on the two menu items; SetState finds the items again by these strings, so
   * the values used there and in the menu constructor must stay the same.
   */
  public static String ACTION_CHANGE_SPEED = "ACTION_CHANGE_SPEED";
  public static String ACTION_CHANGE_SPEED_PLOT = "ACTION_CHANGE_SPEED_PLOT";

  public SFBMovingGamePiece(String name, String lbl)
  {
    super(name, lbl);
  }

  public SFBMovingGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
  }

  public SFBMovingGamePiece()
  {
  }

  /**
   * Like every accessor below, this casts attribs, so it works only while attribs is an
   * SFBMovingGamePieceAttributes, as createAttributes makes it or as a caller passes it in.
   */
  public int getTotalBoxes()
  {
    return((SFBMovingGamePieceAttributes)attribs).getTotalBoxes();
  }

  public void setTotalBoxes(int boxes)
  {
    ((SFBMovingGamePieceAttributes)attribs).setTotalBoxes(boxes);
  }

  public int getBoxesLeft()
  {
    return((SFBMovingGamePieceAttributes)attribs).getBoxesLeft();
  }

  public void setBoxesLeft(int boxes)
  {
    ((SFBMovingGamePieceAttributes)attribs).setBoxesLeft(boxes);
  }

  public int getCurrentSpeed()
  {
    return((SFBMovingGamePieceAttributes)attribs).getCurrentSpeed();
  }

  public void setCurrentSpeed(int speed)
  {
    ((SFBMovingGamePieceAttributes)attribs).setCurrentSpeed(speed);
  }

  public int getActualSpeed()
  {
    return((SFBMovingGamePieceAttributes)attribs).getActualSpeed();
  }

  public void setActualSpeed(int speed)
  {
	((SFBMovingGamePieceAttributes)attribs).setActualSpeed(speed);
  }

  public void setPreviousSpeed(int speed)
  {
    ((SFBMovingGamePieceAttributes)attribs).setPreviousSpeed(speed);
  }

  public int getPreviousSpeed()
  {
    return((SFBMovingGamePieceAttributes)attribs).getPreviousSpeed();
  }

  public void setInitialTractorSpeed(int speed)
  {
    ((SFBMovingGamePieceAttributes)attribs).setInitialTractorSpeed(speed);
  }

  public int getInitialTractorSpeed()
  {
    return((SFBMovingGamePieceAttributes)attribs).getInitialTractorSpeed();
  }

  public void setNumOfMoves(int moves)
  {
    ((SFBMovingGamePieceAttributes)attribs).setNumOfMoves(moves);
  }

  public int getNumOfMoves()
  {
    return((SFBMovingGamePieceAttributes)attribs).getNumOfMoves();
  }

  public void incrementMoves()
  {
    ((SFBMovingGamePieceAttributes)attribs).incrementMoves();
  }

  public void decrementMoves()
  {
    ((SFBMovingGamePieceAttributes)attribs).decrementMoves();
  }

  public void setUseImpulse(boolean useImp)
  {
    ((SFBMovingGamePieceAttributes)attribs).setUseImpulse(useImp);
  }

  public boolean getUseImpulse()
  {
    return((SFBMovingGamePieceAttributes)attribs).getUseImpulse();
  }

  public void setIgnoreUseImpulse(boolean useImp)
  {
    ((SFBMovingGamePieceAttributes)attribs).setIgnoreUseImpulse(useImp);
  }

  public boolean getIgnoreUseImpulse()
  {
    return((SFBMovingGamePieceAttributes)attribs).getIgnoreUseImpulse();
  }

  public int getSizeClass()
  {
    return((SFBMovingGamePieceAttributes)attribs).getSizeClass();
  }

  public boolean changesSpeed(int impulse)
  {
    return((SFBMovingGamePieceAttributes)attribs).changesSpeed(impulse);
  }

  public void createSpeedPlotAlarms()
  {
    ((SFBMovingGamePieceAttributes)attribs).createSpeedPlotAlarms();
  }

  public void createSpeedPlotAlarms(String speedplot)
  {
    ((SFBMovingGamePieceAttributes)attribs).createSpeedPlotAlarms(speedplot);
  }

  public void deleteSpeedPlotAlarms()
  {
    ((SFBMovingGamePieceAttributes)attribs).deleteSpeedPlotAlarms();
  }

  public void setSpeedPlot(String speedplot)
  {
    ((SFBMovingGamePieceAttributes)attribs).setSpeedPlot(speedplot);
  }

  public String getSpeedPlot()
  {
    return((SFBMovingGamePieceAttributes)attribs).getSpeedPlot();
  }

  public boolean getMovedThisTurn()
  {
    return((SFBMovingGamePieceAttributes)attribs).getMovedThisTurn();
  }

  public void setMovedThisTurn(boolean b)
  {
    ((SFBMovingGamePieceAttributes)attribs).setMovedThisTurn(b);
  }

  public String getMovementStatus()
  {
    return((SFBMovingGamePieceAttributes)attribs).getMovementStatus();
  }

  public void setMovementStatus(String str)
  {
    ((SFBMovingGamePieceAttributes)attribs).setMovementStatus(str);
  }

  //TODO: need to make sure that if there is more than one
  //tractorLink attached to this object that we compare the
  // specific one.
  public boolean isTractorAttached()
  {
    // Any group whose name starts with TractorLink_ counts, so one such group is enough to return
    // true; an empty group list returns false.
    Vector groups = getGroups();
    for (int i = 0; i < groups.size(); i++) {
      if (((String)groups.elementAt(i)).startsWith("TractorLink_")) {
        return true;
      }
    }
    return false;
  }

  public double getMovementCost()
  {
    return((SFBMovingGamePieceAttributes)attribs).getMovementCost();
  }

  public void setMovementCost(double value)
  {
    ((SFBMovingGamePieceAttributes)attribs).setMovementCost(value);
  }

  public double getTotalMovementCost()
  {
    return((SFBMovingGamePieceAttributes)attribs).getTotalMovementCost();
  }

  public void setTotalMovementCost(double value)
  {
    ((SFBMovingGamePieceAttributes)attribs).setTotalMovementCost(value);
  }

  public void calcCurrentSpeed()
  {
    ((SFBMovingGamePieceAttributes)attribs).calcCurrentSpeed();
  }

  public int calcCurrentSpeed(int speed)
  {
    return ((SFBMovingGamePieceAttributes)attribs).calcCurrentSpeed(speed);
  }

  public SystemBoxStatus[] getSystemBoxStatus()
  {
    return((SFBMovingGamePieceAttributes)attribs).getSystemBoxStatus();
  }

  public void setSystemBoxStatus(SystemBoxStatus[] boxes)
  {
    ((SFBMovingGamePieceAttributes)attribs).setSystemBoxStatus(boxes);
  }

  public boolean promptForLaunchExpendables(String type)
  {
    return false;  // no expendables for base
  }

  /**
   * A single shared zero-length array lets callers loop over the result without a null check, and
   * no new array is made on each call.
   */
  static final String[] emptyType = new String[0];
  public String[] getKindOfExpendables()
  {
     // no box types
    return emptyType;
  }

  public Vector getExpendableTypeDef(int boxType, String designator)
  {
    return null; // no expendables for base
  }

  /**
   * Returning null makes launchExpendables skip every selection, because it launches only when
   * this type string is non-null.
   */
  public String getExpendableType(int boxType, String designator)
  {
    return null; // no expendables for base
  }

  public void fireSystemBoxStatusChange()
  {
    ((SFBMovingGamePieceAttributes)attribs).fireSystemBoxStatusChange();
  }

  public Vector getDroneRacks()
  {
    return((SFBMovingGamePieceAttributes)attribs).getDroneRacks();
  }

  public void setDroneRacks(Vector vec)
  {
    ((SFBMovingGamePieceAttributes)attribs).setDroneRacks(vec);
  }

  public Vector getPlasmaRacks()
  {
    return((SFBMovingGamePieceAttributes)attribs).getPlasmaRacks();
  }

  public void setPlasmaRacks(Vector vec)
  {
    ((SFBMovingGamePieceAttributes)attribs).setPlasmaRacks(vec);
  }

  public Vector getPlasmaLaunchers()
  {
    return((SFBMovingGamePieceAttributes)attribs).getPlasmaLaunchers();
  }

  public void setPlasmaLaunchers(Vector vec)
  {
    ((SFBMovingGamePieceAttributes)attribs).setPlasmaLaunchers(vec);
  }
  
  public boolean isNimble()
  {
    return((SFBMovingGamePieceAttributes)attribs).isNimble();
  }

  public boolean isLegalMove(BoardLocation oldLoc, BoardLocation newLoc)
  {
    // The base rule runs first, and only a move it allows reaches the prompts below.
    boolean legalMove = super.isLegalMove(oldLoc, newLoc);

    // we can't do anything, what a pitty. Bye, bye
    if (!legalMove) {
      return false;
    }
    try {
      // The parent component stays locked while the dialogs are open; the finally block unlocks it
      // on every return path, including each early false.
      lockParentComp();
      // showConfirmDialog offers Yes, No and Cancel; Yes returns 0, the same value as OK_OPTION,
      // so only Yes lets the move go on, and No, Cancel or closing the dialog rejects it.
      if (getMovedThisTurn()) {
			int result = JOptionPane.showConfirmDialog(notifyParentComponent(), "This piece has already moved. Do you want to move again?");
			if (result != JOptionPane.OK_OPTION)
				return false;
      }

      // The check uses the next impulse, current + 1, which is the one this move would take place
      // in; for example, at current impulse 5 it asks whether the current speed moves on impulse
      // 6.
      if (!SFBPlugin.doesSpeedMoveThisImpulse(getCurrentSpeed(),
                                              ((SFBPlugin)getGamePlugin()).getCurrentImpulse() + 1)) {
			int result = JOptionPane.showConfirmDialog(notifyParentComponent(), "This piece does not move this implulse. Do you want to move anyway?");
			if (result != JOptionPane.OK_OPTION)
				return false;
      }

      // does unit moved more than one hex
      int dist = HexMapUtil.range(oldLoc, newLoc);

      // HexMapUtil.range gives the distance in hexes; a move of 0 or 1 hex passes without a
      // question, and 2 or more asks first.
      if (dist > 1) {
			int result = JOptionPane.showConfirmDialog(notifyParentComponent(), "This piece moved more than 1 hex. Do you want to move anyway?");
			if (result != JOptionPane.OK_OPTION)
   			return false;
		}
	  // Reached only after every prompt was either skipped or answered Yes.
	  return true; 
    } finally {
 		unlockParentComp();
	}
  }

  /**
   * Creates one counter for each selection whose designator maps to an expendable type; a null
   * select array or a missing game controller makes the whole call do nothing.
   */
  public void launchExpendables(ShipTargetSelection[] select, String counterType, int boxType)
  {
    if (select == null || getGameController() == null) {
      return;
    }

    for (int i = 0; i < select.length; i++) {
      // With this class's getExpendableType, which always returns null, no selection gets past
      // this test.
      String type = getExpendableType(boxType, select[i].getDesignator());
      if (type != null) {
				ExpendableType expType = ExpendableType.getType(type);
				// The counter kind is looked up with a space in front of counterType, and the cast
				// requires that lookup to produce an SFBSeekingWeaponGamePiece.
				SFBSeekingWeaponGamePiece pc = (SFBSeekingWeaponGamePiece)createRelatedCounter(" " + counterType);
				ExpendableTypeDef def = select[i].getExpendableTypeDef();
				pc.setLabel(select[i].getName());
				pc.setFacing(select[i].getNumFacing());
				if (select[i].getTarget() != null) {
					pc.setTarget(select[i].getTarget().toString());
				}
				pc.setLaunchUnitId(this.getID());
				// The pseudo flag is read from def before trimPseudo replaces it two lines down,
				// so the flag comes from the untrimmed definition while type and type line come
				// from the trimmed one.
				pc.setPseudo(SFBSeekingWeaponGamePiece.isPseudo(def));
				pc.setLaunchedFrom(select[i].getDesignator());
				pc.setUnitType(counterType);
				def = SFBSeekingWeaponGamePiece.trimPseudo(def);
				pc.setType(def.toString());
				pc.setTypeDefLine(def.createLine());
				// Plasma counters get no full loadout text; every other counter type gets the
				// description built from def and its expendable type.
				if (!SFBMovingGamePiece.PLASMA.equals(counterType)) {
					pc.setCompleteLoadout(def.getFullDescription(expType));
				}

				// The new counter starts in this piece's own hex.
				pc.setBoardLocation(this.getBoardLocation().x, this.getBoardLocation().y);

				// Speed is set only when the definition's speed type resolves; otherwise the
				// counter keeps the actual speed it was created with.
				SpeedType speedType =  expType.getSpeedType(def.getSpeedType());
				if (speedType != null) {
					pc.setActualSpeed(speedType.getSpeed());
				}
				// Records the board's current turn and impulse in user form as the launch time.
				pc.setImpulseLaunched(((SFBGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());

				// The counter is added to the board before moveToFront and repaint so that it can
				// be raised and drawn, and it is then added to the board's selected pieces.
				getGameController().addPieceToBoard(pc);
				pc.moveToFront();
				pc.repaint();

				// Selects the GamePiece
				getGameBoard().addSelectedGamePiece(pc);
			}
    }
  }

  public void fireAdd(int x, int y)
  {
  }

  public void fireAdd(String designator)
  {
    // Launches a default anti-drone from the first drone rack whose designator matches; this path
    // does not call markFired, and with no racks or no match it does nothing.
    ExpendableTypeDef def = SFBPlugin.createDefaultAntiDrone();
    Vector racks = getDroneRacks();
    if (racks != null) {
      for (int i = 0; i < racks.size(); i++) {
			ExpendableBox box = (ExpendableBox)racks.elementAt(i);
			if (designator.equals(box.getDesignator())) {
				box.launch(def);
			break;
			}
      }
    }
  }

  public void launchFrom(String designator, ExpendableTypeDef def)
  {
    // Searches drone racks, then plasma launchers, then plasma racks; the first box whose
    // designator matches launches def, is passed to markFired, and ends the search. If no list
    // holds the designator, nothing happens.
    Vector racks = getDroneRacks();
    if (racks != null) {
      for (int i = 0; i < racks.size(); i++) {
			ExpendableBox box = (ExpendableBox)racks.elementAt(i);
			if (designator.equals(box.getDesignator())) {
				box.launch(def);
				markFired(box, def);
				return;
			}
      }
    }

    racks = getPlasmaLaunchers();
    if (racks != null) {
      for (int i = 0; i < racks.size(); i++) {
			ExpendableBox box = (ExpendableBox)racks.elementAt(i);
			if (designator.equals(box.getDesignator())) {
				box.launch(def);
				markFired(box, def);
				return;
			}
      }
    }

    racks = getPlasmaRacks();
    if (racks != null) {
      for (int i = 0; i < racks.size(); i++) {
			ExpendableBox box = (ExpendableBox)racks.elementAt(i);
			if (designator.equals(box.getDesignator())) {
				box.launch(def);
				markFired(box, def);
				return;
			}
      }
    }
  }

  /*
  This method is used to check for all weapons currently installed on this
  unit.

  @param currentTurn The current game turn.
  @param currentImpulse The current game impulse.
  @param target The board location of the enemy ship that this is firing at.
  @param excludeTurn Turn used to keep weapons from being included in the search.
  @param excludeLastImpulse Impulse used to keep weapons from being included in
   the search.
  @param excludedWeapons Weapons to leave out of the search.

  @return Returns an array of <b>SystemBoxStatus</b> objects that represents
  all of the weapons found.
  */
  public SystemBoxStatus[] findWeapons(int currentTurn, int currentImpulse,
                                       BoardLocation target, int excludeTurn,
                                       int excludeLastImpulse, int[] excludedWeapons)
  {
    return ((SFBMovingGamePieceAttributes)attribs).findWeapons(currentTurn,
                                                               currentImpulse,
                                                               target,
                                                               excludeTurn,
                                                               excludeLastImpulse,
                                                               excludedWeapons);
  }

  /**
   * Hook that launchFrom calls after each launch; it does nothing here.
   */
  protected void markFired(ExpendableBox expBox, ExpendableTypeDef def)
  {
  }

  protected GamePiecePopupMenu createPopupMenu()
  {
    return new SFBMovingGamePieceMenu(attribs);
  }

  protected GamePieceAttributes createAttributes()
  {
    // Creates the attributes type that every accessor above casts attribs to.
    return new SFBMovingGamePieceAttributes(this);
  }

  protected GamePiecePromptDlg getPromptDlg(Frame f, GameController gc)
  {
    return new SFBMovingPromptDlg(f, "Moving Unit", gc, this);
  }

  public class SFBMovingGamePieceMenu extends SFBBaseGamePiece.SFBBaseGamePieceMenu
  {
      JMenuItem changeSpeed;
      JMenuItem changeSpeedPlot;

      public SFBMovingGamePieceMenu(GamePieceAttributes attribs)
      {
	  super(attribs);

	  // Each item gets an action command so that SetState can find it later among a JMenu's
	  // components by that string.
	  JMenuItem menuItem = new JMenuItem("Change Speed...");
	  menuItem.addActionListener( new ChangeSpeed());
	  menuItem.setActionCommand(ACTION_CHANGE_SPEED);
	  changeSpeed = menuItem;
	  add( menuItem );

	  menuItem = new JMenuItem("Change Speed Plot...");
	  menuItem.addActionListener( new ChangeSpeedPlot());
	  menuItem.setActionCommand(ACTION_CHANGE_SPEED_PLOT);
	  changeSpeedPlot = menuItem;
	  add( menuItem );
      }

      public MenuListener createMenuListener(JMenu menu)
      {
	  // Returns a listener that checks ownership again each time the menu is selected.
	  return new SetState(menu, getGamePiece());
      }

      // this catches puts up the context menu. We can check if the piece
      // is still owned by us. 
      public void show(Component invoker, int x, int y)
      {
	  super.show(invoker, x, y);

	  // check who owns this piece right now,.. That can change very quickly
	  // especially in a race condition
	  boolean isOwner = getGamePiece().isLocalOwner();

	  // Ownership is read after super.show, at the moment the popup appears, so a piece whose
	  // owner changed since the menu was built still gets the right enabled state.
	  changeSpeed.setEnabled(isOwner);
	  changeSpeedPlot.setEnabled(isOwner);
      }

    public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState
	{
      JMenuItem changeSpeed;
      JMenuItem changeSpeedPlot;

      public SetState(JMenu menu2, GamePiece gp)
      {
		super(menu2, gp);
		// Items are found by action command among the menu's components, so they must have been
		// added with ACTION_CHANGE_SPEED and ACTION_CHANGE_SPEED_PLOT as the popup constructor
		// does.
		changeSpeed = (JMenuItem)UIUtil.findActionItem(menu2.getMenuComponents(),
                                                     ACTION_CHANGE_SPEED_PLOT);
		changeSpeedPlot = (JMenuItem)UIUtil.findActionItem(menu2.getMenuComponents(),
                                                         ACTION_CHANGE_SPEED);
      }

		public void menuSelected(MenuEvent e)
		{
			super.menuSelected(e);

			// check who owns this piece right now,.. That can change very quickly
			// especially in a race condition
			boolean isOwner = SFBMovingGamePieceMenu.this.getGamePiece().isLocalOwner();

			// Applies the same ownership check as show, at the time the menu is selected.
			changeSpeed.setEnabled(isOwner);
			changeSpeedPlot.setEnabled(isOwner);
      }

    } // SetState
  }
 
  class ChangeSpeed implements ActionListener
  {
	public void actionPerformed(ActionEvent e)
	{
	   // Ownership is checked again when the action runs, because the item may have been enabled
	   // while ownership was different.
	   if (!isLocalOwner()) {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry but only the owner can change the speed of this piece");
			return;
	   }
   
	   getGameFrame();
	   // The prompt is filled in with the current speed, but the value entered is stored as the
	   // actual speed; cancelling returns null and changes nothing.
	   String value = (String)JOptionPane.showInputDialog(notifyParentComponent(), "Enter new Speed:", "Speed", JOptionPane.WARNING_MESSAGE, null, null, "" + getCurrentSpeed());
	   if (value != null) {
			Integer i = new Integer(value);
			setActualSpeed(i.intValue());
		}
	}
  }
  class ChangeSpeedPlot implements ActionListener
  {
	public void actionPerformed(ActionEvent e)
	{
	   if (!isLocalOwner()) {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry but only the owner can change the speed of this piece");
			return;
	   }
   
	   // The dialog receives the current plot, the board's current impulse, the movement cost and
	   // the use-impulse flag; its result replaces the speed plot unless that result is null.
	   ChangeSpeedPlotDlg dlg = new ChangeSpeedPlotDlg(notifyFrame(), "Change Speed", getSpeedPlot(),
			((SFBGameBoard)getGameBoard()).getCurrentImpulse(), getMovementCost(), getUseImpulse());
	   String value = dlg.getSpeedPlot();
	   if (value != null) {
			setSpeedPlot(value);
		}
	}
  }
}
