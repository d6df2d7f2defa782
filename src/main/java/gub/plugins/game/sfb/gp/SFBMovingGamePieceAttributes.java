/*
 * Holds the movement, speed and weapon state of a moving piece as named attributes and keeps the
 * derived ones in step. Location events reaching changePiece bump the move counter and step a
 * movement status flag through "", "?", "N" and "Y", and undo steps it back. Setting the actual
 * speed recomputes the current speed from this piece's own movement cost and the total movement
 * cost. Setting a speed plot rebuilds change-speed alarms that several ships can share; this
 * piece's alarm keys are kept as one comma-joined attribute so they can be removed later. Weapon
 * lookup filters system boxes by kind, recent use and firing arc.
 */
package gub.plugins.game.sfb.gp;

import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmDefinition;
import gub.event.PieceEvent;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.alarm.ChangeSpeedAlarm;
import gub.plugins.game.sfb.alarm.ImpulseAlarmCriteria;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StringSplitter;

public class SFBMovingGamePieceAttributes extends SFBBaseGamePieceAttributes {
	static final long serialVersionUID = 6677168130568991081L;

	public SFBMovingGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	/**
	 * Seeds defaults on top of the base attributes; moved_this_turn starts true, and the rack and
	 * launcher lists start as empty Vectors.
	 */
	protected void initAttributes() {
		super.initAttributes();

		setAttribute("moved_this_turn", new Boolean(true));
		setAttribute("initial_tractor_speed", new Integer(0));
		setAttribute("previous_speed", new Integer(0));
		setAttribute("current_speed", new Integer(0));
		setAttribute("actual_speed", new Integer(0));
		setAttribute("movement_cost", new Double(0.0));
		setAttribute("total_movement_cost", new Double(0.0));
		setAttribute("num_of_moves", new Integer(0));
		setAttribute("turn_mode", "");
		setAttribute("speed_plot", "");
		setAttribute("use_impulse", new Boolean(false));
		setAttribute("ignore_use_impulse", new Boolean(false));
		setAttribute("movement_status", "");
		setAttribute("drone_racks", new Vector());
		setAttribute("plasma_racks", new Vector());
		setAttribute("plasma_launchers", new Vector());
	}

	public Vector getInfoColumns() {
		Vector vec = super.getInfoColumns();
		vec.addElement("current_speed");
		return vec;
	}

	/**
	 * Reacts to attribute changes; only boardLocation and current_speed events are handled, and
	 * all others are ignored.
	 */
	protected void changePiece(PieceEvent pe) {
		if ("boardLocation".equals(pe.getAttribute())) {
			// Group moves and undos do not count as a move; undo instead restores the count
			// through restoreBoardLocationInfo.
			if (!pe.isGroupChange() && !pe.isUndo()) {
				incrementMoves();
			}
			// A first move turns "" into "?" and turns "N" into "Y"; undo reverses exactly these
			// two steps, and any other status is left as it is.
			if (!pe.isUndo()) {
				if ("".equals(getMovementStatus())) {
					setMovementStatus("?");
				} else if ("N".equals(getMovementStatus())) {
					setMovementStatus("Y");
				}
			} else {
				if ("?".equals(getMovementStatus())) {
					setMovementStatus("");
				} else if ("Y".equals(getMovementStatus())) {
					setMovementStatus("N");
				}
			}
		} else if ("current_speed".equals(pe.getAttribute()) && pe.getNewValue() != null && isLocal()) {

			// Reached only for a local piece with a non-null new value; a missing old value counts
			// as speed 0.
			int speed = ((Integer) pe.getNewValue()).intValue();
			int prevSpeed = 0;
			if (pe.getOldValue() != null) {
				prevSpeed = ((Integer) pe.getOldValue()).intValue();
			}

			// Figure out if moving in reverse or not.
			setMovedThisTurn(true);
			// Starting from a standstill resets the move count, e.g. old speed 0 and new speed 8
			// leaves num_of_moves at 0.
			if (prevSpeed == 0 && speed != 0 && speed != prevSpeed) {
				setNumOfMoves(0);
			}
			// A negative speed marks the piece as moving in reverse.
			setMovingInReverse(speed < 0);
			setSittingStill(speed == 0);
			if (speed == 0) {
				setNumOfMoves(0);
			}
		}
	}

	/**
	 * A move to null or to the same location does not set the moved flag. The comparison has to
	 * come before the super call, because after it the location already equals p.
	 */
	public void setBoardLocation(BoardLocation p) {
		boolean changed = false;
		if (p != null && !p.equals(getBoardLocation())) {
			changed = true;
		}
		super.setBoardLocation(p);
		if (changed) setMovedThisTurn(true);
	}

	public void setFacing(int facing) {
		// Compared before super.setFacing for the same reason as in setBoardLocation.
		boolean changed = facing != getFacing();
		super.setFacing(facing);
		if (changed) setMovedThisTurn(true);
	}

	protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo info) {
		super.restoreBoardLocationInfo(info);
		// The move count is restored only for single-piece restores; the moved flag is cleared in
		// both cases.
		if (isGroupChange()) {
			//do nothing
		} else {
			// The cast expects the snapshot built by getBoardLocationInfo below.
			undoAttribute("num_of_moves", new Integer( ((SFBSavePositionInfo) info). getNumOfMoves()));
		}
		setMovedThisTurn(false);
	}

	public GamePieceAttributes.SavePositionInfo getBoardLocationInfo() {
		// Saves the move count with location and facing, so restoreBoardLocationInfo can undo it.
		return new SFBSavePositionInfo(getBoardLocation(), getFacing(), getNumOfMoves());
	}

	public int getTotalBoxes() {
		return getIntAttribute("total_boxes", 0);
	}

	public void setTotalBoxes(int boxes) {
		setAttribute("total_boxes", new Integer(boxes));
	}

	public int getBoxesLeft() {
		// boxes_left gets no default in initAttributes, so an unset value reads as 0.
		if (getAttribute("boxes_left") == null) return 0;
		return ((Integer) getAttribute("boxes_left")).intValue();
	}

	public void setBoxesLeft(int boxes) {
		setAttribute("boxes_left", new Integer(boxes));
	}

	/**
	 * This is what the ship actually moved.  The current speed
	 * is the speed based on what the ship moved and the MC of the
	 * current turn mode.
	 * @return ships actual speed
	 */
	public int getActualSpeed() {
		// Falls back to the current speed when actual_speed is unset.
		return this.getIntAttribute("actual_speed", getCurrentSpeed());
	}

	public void setActualSpeed(int speed) {
		setAttribute("actual_speed", new Integer(speed));
		// Every change of actual speed immediately rewrites current_speed.
		calcCurrentSpeed();
	}

	public int getCurrentSpeed() {
		return this.getIntAttribute("current_speed", 0);
	}

	public void setCurrentSpeed(int speed) {
		setAttribute("current_speed", new Integer(speed));
	}

	public void setPreviousSpeed(int speed) {
		setAttribute("previous_speed", new Integer(speed));
	}

	public int getPreviousSpeed() {
		return this.getIntAttribute("previous_speed", 0);
	}

	/** Indicates if use of impulse drives will bump up current speed */
	public void setUseImpulse(boolean useImp) {
		setAttribute("use_impulse", new Boolean(useImp));
	}

	public boolean getUseImpulse() {
		return this.getBooleanAttribute("use_impulse", false);
	}

	public void setIgnoreUseImpulse(boolean useImp) {
		setAttribute("ignore_use_impulse", new Boolean(useImp));
	}

	public boolean getIgnoreUseImpulse() {
		return this.getBooleanAttribute("ignore_use_impulse", false);
	}

	public int getSizeClass() {
		// Size class defaults to 3 when unset.
		return this.getIntAttribute("size_class", 3);
	}

	/**
	 * True when the plot holds a different speed at the next impulse than at this one.
	 */
	public boolean changesSpeed(int impulse) {
		SpeedPlot plot = new SpeedPlot(this.getSpeedPlot());
		int currentSpeed = plot.getSpeed(impulse);
		int nextSpeed = plot.getSpeed(impulse + 1);
		return currentSpeed != nextSpeed;
	}

	public void setSpeedPlot(String speedplot) {
		this.setAttribute("speed_plot", speedplot);
		// Storing a plot always rebuilds this piece's alarms.
		createSpeedPlotAlarms(speedplot);
	}

	public void createSpeedPlotAlarms() {
		this.createSpeedPlotAlarms(getSpeedPlot());
	}

	/**
	 * Drops this ship from its old alarms first, then adds it to one alarm per speed break. Alarms
	 * are keyed "Impulse<turn>.<impulse>" and shared by every ship whose plot breaks at the same
	 * point.
	 */
	public void createSpeedPlotAlarms(String speedplot) {
		AlarmController ac = getGameController().getAlarmController();
		deleteSpeedPlotAlarms();
		SpeedPlot plot = new SpeedPlot(speedplot);
		List list = plot.getSpeedBreaks();
		List keys = new ArrayList();
		AlarmDefinition def = SFBPlugin.getChangeSpeedAlarmDef();
		SFBPlugin sfbPlug = (SFBPlugin) this.getGameController().getGamePlugin();
		boolean firstImpulse = ( (SFBGameBoard) this.getGameController().getGameBoard()).isFirstImpulse();
		int turn = sfbPlug.getCurrentTurnImpulse().turn;
		Eaf eaf = (Eaf) getAttribute("Eaf");
		// An EAF filed outside the turn schedules the speed changes for the next turn
		if (eaf != null && !eaf.getDuringTurn() && !firstImpulse) {
			turn++;
		}

		for (int i = 0; i < list.size(); i++) {

			SpeedPlot.SpeedImpulse si = (SpeedPlot.SpeedImpulse) list.get(i);
			String key = "Impulse" + turn + "." + si.startingImpulse;
			// A break at impulse 1 or earlier gets neither an alarm nor a key.
			if (si.startingImpulse > 1) {
				keys.add(key);

				List alarmList = ac.findAlarms(key);
				ChangeSpeedAlarm alarm = null;
				// Reuses the first alarm already under this key, so each ship adds its own
				// ShipSpeed to one shared alarm.
				if (alarmList != null && alarmList.size() != 0) {
					alarm = (ChangeSpeedAlarm) alarmList.get(0);
				}
				if (alarm == null) {
					alarm = (ChangeSpeedAlarm) (def.createAlarm());
					alarm.setKey(key);
					alarm.setMessage("");
					// The alarm fires two impulses before the break; e.g. turn 3 with a break at
					// impulse 9 gives key "Impulse3.9" and criteria turn 3, impulse 7.
					SFBGameBoardAttributes.TurnImpulse turnImp = new SFBGameBoardAttributes.TurnImpulse(turn, si.startingImpulse - 2);
					alarm.setCriteria(new ImpulseAlarmCriteria(turnImp));
					ac.addAlarm(alarm);
				}
				ChangeSpeedAlarm.ShipSpeed shipSpeed = new ChangeSpeedAlarm.ShipSpeed(getLabel(), getID(), si.speed);
				alarm.addShip(shipSpeed);
			}

		}

		// Saves the keys so deleteSpeedPlotAlarms can find this ship's alarms again.
		setSpeedPlotAlarms(StringSplitter.join(keys, ","));
	}

	/**
	 * Removes this ship by ID from each recorded alarm and deletes only the alarms left with no
	 * ships. The stored key list itself is not cleared here; createSpeedPlotAlarms overwrites it.
	 */
	public void deleteSpeedPlotAlarms() {

		String alarms = getSpeedPlotAlarms();
		AlarmController ac = getGameController().getAlarmController();

		// Null when no plot alarms were ever recorded.
		if (alarms != null) {

			Vector parts = StringSplitter.splitString(alarms, ",");

			for (int i = 0; i < parts.size(); i++) {
				String alarmKey = (String) parts.elementAt(i);
				List list = ac.findAlarms(alarmKey);
				if (list != null && list.size() != 0) {
					ChangeSpeedAlarm csAlarm = (ChangeSpeedAlarm) list.get(0);
					csAlarm.deleteShip(getID());
					if (csAlarm.getNumOfShipSpoeds() == 0) {
						ac.deleteAlarm(csAlarm);
					}
				}
			}
		}
	}

	public String getSpeedPlot() {
		return (String) this.getAttribute("speed_plot");
	}

	public void setSpeedPlotAlarms(String alarms) {
		this.setAttribute("speed_plot_alarms", alarms);
	}

	public String getSpeedPlotAlarms() {
		return (String) this.getAttribute("speed_plot_alarms");
	}

	public void setInitialTractorSpeed(int speed) {
		setAttribute("initial_tractor_speed", new Integer(speed));
	}

	public int getInitialTractorSpeed() {
		return this.getIntAttribute("initial_tractor_speed", 0);
	}

	public void setNumOfMoves(int moves) {
		setAttribute("num_of_moves", new Integer(moves));
	}

	public int getNumOfMoves() {
		return this.getIntAttribute("num_of_moves", 0);
	}

	/**
	 * There are no bounds, so decrementMoves can push the count below zero.
	 */
	public void incrementMoves() {
		setNumOfMoves(getNumOfMoves() + 1);
	}

	public void decrementMoves() {
		setNumOfMoves(getNumOfMoves() - 1);
	}

	/** Holds true if ship has moved this turn */
	public boolean getMovedThisTurn() {
		// Reads true when the attribute is unset.
		return getBooleanAttribute("moved_this_turn", true);
	}

	public void setMovedThisTurn(boolean b) {
		setAttribute("moved_this_turn", new Boolean(b));
	}

	public String getMovementStatus() {
		return getStringAttribute("movement_status", "");
	}

	public void setMovementStatus(String str) {
		setAttribute("movement_status", str);
	}

	/**
	 * A value stored as a String is parsed and replaced by a Double. If parsing fails, 1.0 is
	 * stored instead. Any other non-Double value returns 1.0 without being replaced.
	 */
	public double getMovementCost() {
		try {
			return getDoubleAttribute("movement_cost", 0.0);
		} catch (ClassCastException cce) {
			if (getAttribute("movement_cost") instanceof String) {
				Double mc = new Double(1);
				try {
					mc = Double.valueOf(getStringAttribute("movement_cost", "1.0"));
				} catch (Throwable t) {
				}
				setAttribute("movement_cost", mc);
				return mc;
			}
		}
		return 1.0;
	}

	public void setMovementCost(double value) {
		setAttribute("movement_cost", new Double(value));
	}

	/**
	 * Holds the combined movement cost; defaults to this piece's own
	 * movement cost.
	 * @return total movement cost
	 */
	public double getTotalMovementCost() {
		// When unset, this defaults to the piece's own cost, and calcCurrentSpeed then leaves the
		// speed unchanged.
		return getDoubleAttribute("total_movement_cost", getMovementCost());
	}

	public void setTotalMovementCost(double value) {
		setAttribute("total_movement_cost", new Double(value));
	}

	public void calcCurrentSpeed() {
		setCurrentSpeed(calcCurrentSpeed(getActualSpeed()));
	}

	/** take speed and convert it to effective speed of this object
	 * based on the total movement cost.
	 * @param speed a speed that may need change due to tractor
	 * @return the effective speed, unchanged if the total movement cost
	 *      equals this piece's movement cost
	 */
	public int calcCurrentSpeed(int speed) {

		// Example: speed 10, own cost 1, total cost 2, no impulse: sp = 10, ss = 5.003, and the
		// result is 5. With impulse: sp = 9, ss = 4.503, plus 1 gives 5.503, which truncates to 5.
		double combinedMC = getTotalMovementCost();
		if (combinedMC == getMovementCost()) {
			return speed;
		}
		System.out.println("calcCurrentSpeed: imp = " + getUseImpulse() + " speed = " + speed);
		// m.c. is defined as warp energy per unit speed
		double sp = (speed - (getUseImpulse() ? 1 : 0)) * getMovementCost();

		// Adding .003 lifts quotients just short of a whole number, such as 2.9999, so truncation
		// still reaches 3.
		double ss = sp / combinedMC + .003;

		// The cap applies before the impulse point is added back, so the result can reach 16.
		if (ss > 15) {
			ss = 15;
		}

		if ( (getUseImpulse())) {
			// The ignore flag stops the impulse point from being added back, even though it was
			// still subtracted above.
			ss += getIgnoreUseImpulse() ? 0 : 1;
		}

		// The cast truncates toward zero, so negative speeds also lose their fraction toward zero.
		return (int) ss;

	}

	/**
	 * Returns the list of weapons that are in this ship's firing
	 * arc. This does not include checking for range.
	 *
	 * @param target the location where we are trying to shoot at
	 * @param excludeTurn weapons last used on this turn are
	 *      excluded; ignored if negative
	 */
	public SystemBoxStatus[] findWeapons(int currentTurn, int currentImpulse, BoardLocation target, int excludeTurn, int excludeLastImpulse, int[] excludedWeapons) {
		// Takes the bearing from this piece's hex center to the target's center and compares it
		// with the heading derived from the facing; range is not checked.
		ArrayList list = new ArrayList();
		SystemBoxStatus[] boxes = getSystemBoxStatus();

		Point pt1 = getGamePiece().getGameBoard().getCenterOfBoardLocation(target);
		Point pt2 = getGamePiece().getGameBoard().getCenterOfBoardLocation(getBoardLocation());
		double angle = Math.atan2(pt1.y - pt2.y, pt1.x - pt2.x);
		double heading = Math.toRadians(getAngleBasedOnFacing(getFacing()));

		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) {
				boolean exclude = false;
				// excludedWeapons must be non-null; pass an empty array to exclude no kinds.
				for (int j = 0; j < excludedWeapons.length; j++) {
					if (excludedWeapons[j] == boxes[i].getKind()) {
						exclude = true;
						break;
					}
				}
				if (exclude) {
					continue;
				}
				// Boxes with no recorded use are not caught by this test as long as excludeTurn is
				// non-negative.
				if ((excludeTurn >= 0 && boxes[i].getLastUsedTurn() == excludeTurn)) {
					continue;
				}
				if (excludeLastImpulse >= 0 && boxes[i].getLastUsedTurn() >= 0) {
					// This counts the impulses elapsed since last use, assuming 32 impulses per
					// turn. For example, a weapon last used at turn 2 impulse 30, checked at turn
					// 3 impulse 4: the count is (3-2)*32 - 30 + 4 = 6. The weapon is skipped
					// whenever the count is below excludeLastImpulse.
					int impulseDiff = (currentTurn - boxes[i].getLastUsedTurn()) * 32;
					impulseDiff = impulseDiff - boxes[i].getLastUsedImpulse();
					impulseDiff = impulseDiff + currentImpulse;
					if (impulseDiff < excludeLastImpulse) {
						continue;
					}

				}

				// The arc comes from getFiringArc, which returns 0 here unless overridden.
				SSD.FiringArcList arcList = SSD.getFiringArcList(getFiringArc(boxes[i], true));

				if (arcList.isInArc(heading, angle)) {
					list.add(boxes[i]);
				}
			}
		}

		// With no boxes or no match, the result is an empty array rather than null.
		SystemBoxStatus[] result = new SystemBoxStatus[list.size()];
		list.toArray(result);
		return result;
	}

	/**
	 * Return the firing arc for a given box. This base implementation
	 * always returns 0.
	 */
	public int getFiringArc(SystemBoxStatus box, boolean directFire) {
		return 0;
	}

	public boolean isNimble() {
		return false;
	}

	/**
	 * Returns a SystemBoxStatus array that reflects the current system
	 * status.
	 */
	public SystemBoxStatus[] getSystemBoxStatus() {
		// May be null; findWeapons treats null as having no weapons.
		return (SystemBoxStatus[]) getAttribute("system_box_status");
	}

	/**
	 * Sets the system status array.
	 */
	public void setSystemBoxStatus(SystemBoxStatus[] boxes) {
		setAttribute("system_box_status", boxes);
	}

	/**
	 * Notifies listeners that the system box status array has been changed. Use
	 * this if a _part_ of a SystemBoxStatus in the array was changed.
	 */
	public void fireSystemBoxStatusChange() {
		// Setting the same array again may not be noticed as a change, so in-place edits need this
		// explicit event.
		firePieceChangeEvent("system_box_status");
	}

	public Vector getDroneRacks() {
		return (Vector) getAttribute("drone_racks");
	}

	public void setDroneRacks(Vector vec) {
		setAttribute("drone_racks", vec);
	}

	public void fireDroneRacksChange() {
		firePieceChangeEvent("drone_racks");
	}

	public Vector getPlasmaLaunchers() {
		return (Vector) getAttribute("plasma_launchers");
	}

	public void setPlasmaLaunchers(Vector vec) {
		setAttribute("plasma_launchers", vec);
	}

	public void firePlasmaLaunchersChange() {
		firePieceChangeEvent("plasma_launchers");
	}

	public Vector getPlasmaRacks() {
		return (Vector) getAttribute("plasma_racks");
	}

	public void setPlasmaRacks(Vector vec) {
		setAttribute("plasma_racks", vec);
	}

	public void firePlasmaRacksChange() {
		firePieceChangeEvent("plasma_racks");
	}

	/**
	 * Extends the location and facing snapshot with the move count, so undo can restore
	 * num_of_moves.
	 */
	public static class SFBSavePositionInfo extends FacingGamePieceAttributes.FacingSavePositionInfo {
		static final long serialVersionUID = -6943405968461730039L;
		int numOfMoves;

		public SFBSavePositionInfo(BoardLocation loc, int facing, int numOfMoves) {
			super(loc, facing);
			this.numOfMoves = numOfMoves;
		}

		public int getNumOfMoves() {
			return numOfMoves;
		}
	}
}
