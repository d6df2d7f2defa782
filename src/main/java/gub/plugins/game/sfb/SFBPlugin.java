/*
 * Runs the SFB side of a shared game. The game data is loaded once per JVM. The board holds the
 * turn and impulse, and two decision rounds collect each player's activity or fire decision,
 * locally and from net messages, revealing them all once every player in the room has decided. The
 * four SFB net message types are handled later on the Swing thread, where they feed or cancel a
 * round or resolve hit and run raids on the receiver's own ships. Tractor beams are shared groups
 * whose members, across chained links, move at their summed movement cost. Damage allocation rolls
 * dice for a DAC allocator and turns each SSD's change buffer into an undo record.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameControlPanel;
import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmDefinition;
import gub.charts.Charts;
import gub.event.GamePluginEvent;
import gub.gd.GameDefinition;
import gub.gd.KindOfDice;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.sfb.alarm.ChangeSpeedAlarm;
import gub.plugins.game.sfb.alarm.ImpulseAlarmCriteria;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBBaseGamePiece;
import gub.plugins.game.sfb.gp.SFBGenericMine;
import gub.plugins.game.sfb.gp.SFBGenericMisc;
import gub.plugins.game.sfb.gp.SFBGenericSeekingWeapon;
import gub.plugins.game.sfb.gp.SFBGenericShip;
import gub.plugins.game.sfb.gp.SFBGenericShuttle;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.util.HexMapUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.ValueUtil;

/**
 * The ship-combat game plugin (id "SFB"): its data, the turn and impulse, the simultaneous
 * activity and fire decisions, reveals, tractor beams, damage allocation, hit and run raids, the
 * library pieces and the drone libraries.
 * <p>
 * Data read once at start, as resources under data/sfbol:
 * <pre>
 * hittypes.names, boxtypes.names, boxtype.defs, default.hittypes  SSD tables (format: SSD)
 * imp.act, decision.act, dec_abbrev.act    impulse segment lists: key,parentKey,name
 * options.index, option.letters            option mounts (format: OptionSelection)
 * expendable.types                         expendable type index (format: ExpendableType)
 * weapons.chart, omega_weapons.chart, lmc_weapons.chart, misc.chart   charts (format: Charts)
 * master_ship.chart                        master ship chart (format: MasterShipChart)
 * </pre>
 * Read when needed: the pieces file &lt;plugin dir&gt;/sfb.pieces, the drone libraries
 * &lt;type&gt;.lib (the user's copy in getExpendableLibDir(), else data/sfbol/&lt;type&gt;.lib) and
 * the default counters data/sfbol/images/default_{ship,shuttle,drone,mine}.gif.
 * <p>
 * The plugin library list (GamePluginLibrary) is read by the column names Race, Kind, Type, Name,
 * Counter and path. Kind is one of "Ship Definition", "Fighter Definition" (path is the .def
 * file), "Shuttle", "Seeking Weapon", "Mine" or "Misc" (path is the counter image); Counter, if
 * set, is the counter image of a definition.
 */
public class SFBPlugin extends GamePlugin {
	/**
	 * Used for the library directory and as the prefix of the static user setting keys, e.g.
	 * "SFB.autoHullSelection".
	 */
	static final String PLUGIN_ID = "SFB";
	static final String DATA_DIR = "data/sfbol";

	/**
	 * Names under which loadData registers the impulse segment lists and under which the dialogs
	 * and segmentLabel look them up.
	 */
	static final String IMPULSE_ACTIVITY_LIST = "Impulse Activity List";
	static final String ACTIVITY_DECISION_LIST = "Activity Decision List";
	static final String ACTIVITY_DECISION_ABBREV_LIST = "Activity Decision Abbrev. List";

	/**
	 * Text styles, listed in getTextStyles; each announcement below is sent in one of them.
	 */
	static final String ACTIVITY_STYLE = "Activity Decisions";
	static final String FIRE_STYLE = "Fire Decisions";
	static final String ENERGY_STYLE = "Energy Allocation";
	static final String TRACTOR_STYLE = "Tractor Beams";
	static final String HIT_AND_RUN_STYLE = "Hit and Run";
	static final String DAMAGE_STYLE = "Damage Allocation";

	/** Plugin events carrying the new TurnImpulse; only SET_IMP sets off impulse alarms. */
	static final String SET_IMPULSE = "SET_IMP";
	/**
	 * Sent when the player steps back; the board still follows, but no impulse alarm goes off.
	 */
	static final String UPDATE_IMPULSE = "UPDATE_IMP";

	/** Net messages between the players' plugins. */
	static final String ACTIVITY_DECISION = "SFB_ACTIVITY_DECISION";
	/**
	 * The decision messages carry a Decision object; the cancel message carries the round name
	 * "Activity" or "Fire".
	 */
	static final String FIRE_DECISION = "SFB_FIRE_DECISION";
	static final String CANCEL_DECISION = "SFB_CANCEL_DECISION";
	static final String HIT_AND_RUN = "SFB_HIT_AND_RUN";

	/**
	 * A tractor group name is this prefix plus the ship ID, "_" and the target ID, e.g.
	 * TractorLink_12_40.
	 */
	static final String TRACTOR_LINK = "TractorLink_";

	/**
	 * Code 3, distinct from the impulse alarm's code 2 in getAlarmDefinitionList.
	 */
	static final AlarmDefinition changeSpeedAlarmDef = new AlarmDefinition((short) 3, "Change Speed",
		"Change Speed Alarm", "gub.plugins.game.sfb.alarm.ChangeSpeedAlarm");

	/**
	 * Shared by all plugin instances. It is only read and written inside the synchronized
	 * getDefaultCounterImage.
	 */
	static final Hashtable counterImages = new Hashtable();
	/**
	 * Read and set under the class lock, so the data is loaded once however many plugins are
	 * created.
	 */
	private static boolean loaded;

	/**
	 * Non-null while the dialog is open. The start methods bring it to the front instead of
	 * opening a second one, and the end methods clear it.
	 */
	ActivityDecisionDlg activityDlg;
	FireDecisionDlg fireDlg;
	/**
	 * Each round pairs its name with the net message type and the text style of its announcements.
	 */
	DecisionRound activityRound = new DecisionRound("Activity", ACTIVITY_DECISION, ACTIVITY_STYLE);
	DecisionRound fireRound = new DecisionRound("Fire", FIRE_DECISION, FIRE_STYLE);

	/**
	 * Built by getLibraryGamePieces and kept with the library update stamp it was built from.
	 */
	LibraryGamePiece[] libraryPieces;
	long libraryLoaded;

	public SFBPlugin() {
		// The shared tables are loaded before the game definition is set.
		loadData();
		setGameDefinition(new SFBGameDefinition());
	}

	static String dataFile(String name) {
		// The true flag resolves the name as a resource under data/sfbol.
		return Util.getFullPath(DATA_DIR, name, true);
	}

	private static synchronized void loadData() {
		// The flag is set before the loads run, so a load that throws is not tried again by later
		// plugins.
		if (loaded) {
			return;
		}
		loaded = true;
		SSD.loadHitTypeNames(dataFile("hittypes.names"));
		SSD.loadKindNames(dataFile("boxtypes.names"));
		SSD.loadBoxDefinitions(dataFile("boxtype.defs"));
		SSD.loadDefaultHitTypes(dataFile("default.hittypes"));
		ImpulseSegment.loadImpulseSegments(IMPULSE_ACTIVITY_LIST, dataFile("imp.act"));
		ImpulseSegment.loadImpulseSegments(ACTIVITY_DECISION_LIST, dataFile("decision.act"));
		ImpulseSegment.loadImpulseSegments(ACTIVITY_DECISION_ABBREV_LIST, dataFile("dec_abbrev.act"));
		// A failure in the option tables is printed and the remaining tables are still loaded.
		try {
			OptionSelection.loadOptions(dataFile("options.index"), DATA_DIR);
			OptionSelection.loadOptionAbbreviations(dataFile("option.letters"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		ExpendableType.loadTypes(dataFile("expendable.types"), DATA_DIR, true);
		// Each chart is registered under its "SFB:" name, by which it is later fetched from
		// Charts.
		Charts.loadCharts("SFB:weapons", dataFile("weapons.chart"));
		Charts.loadCharts("SFB:omega_weapons", dataFile("omega_weapons.chart"));
		Charts.loadCharts("SFB:lmc_weapons", dataFile("lmc_weapons.chart"));
		Charts.loadCharts("SFB:misc_chart", dataFile("misc.chart"));
		// The master ship chart load may throw FileNotFoundException; the stack trace is printed
		// and the previous chart is kept.
		try {
			MasterShipChart.loadMasterShipChart("master_ship.chart", DATA_DIR, true);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/** The SFB map: hexes on a 42 by 30 board that may be resized, rolled with 1d6 or 2d6. */
	static class SFBGameDefinition extends GameDefinition {
		SFBGameDefinition() {
			// A non-fixed map lets the 42 by 30 board be resized.
			setFixedMap(false);
			setMap(new HexMap(20));
			setBoardSize(new BoardLocation(42, 30));
			// Players may roll either one or two six-sided dice.
			setDiceList(new KindOfDice[] { new KindOfDice(1, 6), new KindOfDice(2, 6) });
		}
	}

	// ---- plugin definition

	public void plugin() {
	}

	public String getVersion() {
		return "4.0.8";
	}

	/**
	 * Null when the plugin has no definition, else the definition's directory plus "/sfb.pieces".
	 */
	protected String getPiecesFilename() {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		return def.getDir() + "/sfb.pieces";
	}

	public String getMassiveAddClass() {
		return "gub.plugins.game.sfb.gp.SFBShipGamePiece";
	}

	public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf) {
		return new SFBGamePanel(container, conf);
	}

	public GameControlPanel createGameControlPanel(ChatFrame container) {
		return new SFBGameControlPanel(getGameController(), container);
	}

	/**
	 * Without a game frame for this plugin it returns false and shows nothing; otherwise it
	 * returns true unless the selector dialog reports a cancel.
	 */
	public boolean selectPiece(Frame parent) {
		GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
		if (gf == null) {
			return false;
		}
		GameController gc = gf.getGamePanel().getGameController();
		SFBGamePieceSelectorDlg dlg = new SFBGamePieceSelectorDlg(parent, gc, null, true);
		return !dlg.wasCancelled();
	}

	public Vector getTextStyles() {
		// The SFB styles follow the base styles in the returned list.
		Vector vec = super.getTextStyles();
		vec.addElement("Game Piece Announcements");
		vec.addElement("Movement Announcements");
		vec.addElement("Movement Count Announcements");
		vec.addElement("Speed Announcements");
		vec.addElement(DAMAGE_STYLE);
		vec.addElement(ACTIVITY_STYLE);
		vec.addElement(FIRE_STYLE);
		vec.addElement(ENERGY_STYLE);
		vec.addElement(TRACTOR_STYLE);
		vec.addElement(HIT_AND_RUN_STYLE);
		return vec;
	}

	/** The pieces file's breakdown "race/kind" (e.g. Klingon/Ship), for Massive Add. */
	public Vector getGamePieceDefBreakdown() {
		Vector vec = super.getGamePieceDefBreakdown();
		vec.addElement("Race");
		vec.addElement("Type");
		return vec;
	}

	public List getAlarmDefinitionList() {
		List defs = super.getAlarmDefinitionList();
		// Appended to the superclass list on every call; it uses code 2.
		defs.add(new AlarmDefinition((short) 2, "Impulse", "Impulse Alarm", "gub.plugins.game.sfb.alarm.ImpulseAlarm"));
		return defs;
	}

	public static AlarmDefinition getChangeSpeedAlarmDef() {
		return changeSpeedAlarmDef;
	}

	protected void getInternalColumns(ColumnDescriptionList list) {
		// Base columns come first, then the SFB attribute keys, each with its shown name and value
		// class.
		super.getInternalColumns(list);
		list.addColumn(new ColumnDescription("race", "Race", String.class));
		list.addColumn(new ColumnDescription("unit_type", "Unit Type", String.class));
		list.addColumn(new ColumnDescription("current_speed", "Speed", Integer.class, true));
		list.addColumn(new ColumnDescription("speed_plot", "Speed Plot", String.class));
		list.addColumn(new ColumnDescription("ew_status", "EW (ECM/ECCM)", String.class, true, true));
		list.addColumn(new ColumnDescription("loaned_ew", "Loaned EW", String.class, false, true));
		list.addColumn(new ColumnDescription("total_ew", "Total EW", String.class));
		list.addColumn(new ColumnDescription("doubling_status", "Doubling", String.class));
		list.addColumn(new ColumnDescription("ship_type", "Ship Type", String.class));
		list.addColumn(new ColumnDescription("option_mounts", "Option Mounts", String.class));
		list.addColumn(new ColumnDescription("nwos", "NWO", String.class));
		list.addColumn(new ColumnDescription("apr*", "APR", String.class));
		list.addColumn(new ColumnDescription("SSD", "SSD", SSD.class));
		list.addColumn(new ColumnDescription("Eaf", "EAF", Eaf.class));
		list.addColumn(new ColumnDescription("attached_to", "Attached To", String.class));
		list.addColumn(new ColumnDescription("panel_level", "Panel Level", Integer.class));
		list.addColumn(new ColumnDescription("msc_notes", "MSC Notes", String.class));
		list.addColumn(new ColumnDescription("shuttle_type", "Shuttle Type", String.class));
		list.addColumn(new ColumnDescription("mission", "Mission", String.class, false, true));
		list.addColumn(new ColumnDescription("target", "Target", String.class, false, true));
		list.addColumn(new ColumnDescription("special_orders", "Special Orders", String.class, false, true));
		list.addColumn(new ColumnDescription("launch_unit_id", "Launched By", String.class));
		list.addColumn(new ColumnDescription("launched_from", "Launched From", String.class));
		list.addColumn(new ColumnDescription("impulse_launched", "Impulse Launched", String.class));
		list.addColumn(new ColumnDescription("damage_taken", "Damage Taken", Integer.class, false, true));
		list.addColumn(new ColumnDescription("type", "Type", String.class));
		list.addColumn(new ColumnDescription("pseudo", "Pseudo ?", Boolean.class));
		list.addColumn(new ColumnDescription("complete_loadout", "Loadout", String.class));
		list.addColumn(new ColumnDescription("activation_radius", "Activation Radius", Integer.class));
		list.addColumn(new ColumnDescription("size_classes", "Size Classes", String.class));
		list.addColumn(new ColumnDescription("skip_count", "Skip Count", Integer.class));
		list.addColumn(new ColumnDescription("radius", "Radius", Integer.class));
		list.addColumn(new ColumnDescription("energy", "Energy", Integer.class));
		list.addColumn(new ColumnDescription("impulse_activated", "Impulse Activated", String.class));
		list.addColumn(new ColumnDescription("strength_left", "Strength Left", Integer.class));
		list.addColumn(new ColumnDescription("strength", "Strength", Integer.class));
		list.addColumn(new ColumnDescription("impulse_cast", "Impulse Cast", String.class));
		list.addColumn(new ColumnDescription("displacement_hex", "Displacement Hex", String.class));
	}

	// ---- user settings

	public boolean isAutoFocusCommandLine() {
		// The key is built from getPluginId(). The default "0" leaves it off until the user turns
		// it on.
		return ValueUtil.getBooleanValue(GUB.getUserInfoProp(getPluginId() + ".autoFocusCommandLine", "0"));
	}

	/** Lets the DAC pick among hull boxes without asking. */
	public static boolean isAutoHullSelection() {
		// The default "1" turns automatic hull selection on unless the user turns it off.
		return ValueUtil.getBooleanValue(GUB.getUserInfoProp(PLUGIN_ID + ".autoHullSelection", "1"));
	}

	/**
	 * Returns the spelling used by the first piece definition whose first breakdown matches
	 * without regard to case, e.g. "klingon" gives "Klingon" if such a definition exists.
	 * Otherwise it returns the argument as given.
	 */
	public String getActualRace(String race) {
		GamePieceDefinition[] defs = getGamePieceDefs();
		for (int i = 0; defs != null && i < defs.length; i++) {
			String r = defs[i].getFirstBreakdown();
			if (r != null && r.equalsIgnoreCase(race)) {
				return r;
			}
		}
		return race;
	}

	// ---- impulse chart and movement

	public static boolean doesSpeedMoveThisImpulse(int speed, int impulse) {
		// A turn has 32 impulses.
		return doesSpeedMoveThisImpulse(speed, impulse, 32);
	}

	/**
	 * A unit at speed s moves in the impulses (1-based) where the s moves spread evenly over the
	 * turn fall, that is where floor(impulse*s/n) grows: speed 3 moves in impulses 11, 22 and 32.
	 */
	public static boolean doesSpeedMoveThisImpulse(int speed, int impulse, int numOfImpulses) {
		// Direction of movement does not matter: speed -3 moves in the same impulses as 3.
		speed = Math.abs(speed);
		// Speed 0 and impulses outside 1..n never move.
		if (speed == 0 || impulse < 1 || impulse > numOfImpulses) {
			return false;
		}
		// Integer division counts the moves made by the end of each impulse. For speed 3 at
		// impulse 11 it gives 33/32 = 1 against 30/32 = 0, so the unit moves. Speed 32 moves in
		// every impulse.
		return (impulse * speed) / numOfImpulses > ((impulse - 1) * speed) / numOfImpulses;
	}

	/**
	 * A step to a neighbouring hex that is neither straight ahead nor straight back along the
	 * facing (0 = A, up the map).
	 */
	public static boolean isSideSlip(BoardLocation from, BoardLocation to, int facing) {
		// Ends that are null or not adjacent are never a side slip.
		if (from == null || to == null || HexMapUtil.range(from, to) != 1) {
			return false;
		}
		// The angle is turned into one of six hex directions, 60 degrees apart, with an angle of
		// 90 giving 0. The double modulo keeps negative results in 0..5: an angle of 150 gives -1,
		// then 5.
		int direction = (int) ((Math.round((90 - HexMapUtil.getAngle(from, to)) / 60.0) % 6 + 6) % 6);
		// Only the facing direction and its opposite (facing+3) are excluded; the other four
		// neighbours count.
		return direction != facing % 6 && direction != (facing + 3) % 6;
	}

	// ---- turn and impulse

	SFBGameBoard getSFBGameBoard() {
		// The plugin's board must be an SFBGameBoard; all turn and impulse state is read from it.
		return (SFBGameBoard) getGameBoard();
	}

	public SFBGameBoardAttributes.TurnImpulse getCurrentTurnImpulse() {
		return getSFBGameBoard().getCurrentTurnImpulse();
	}

	public int getCurrentImpulse() {
		return getSFBGameBoard().getCurrentImpulse();
	}

	/** The event log keys: entries of the current impulse stay editable. */
	public String getShownEventKey() {
		// Both keys are empty while no game frame is open. Otherwise they are the user form and
		// the plain string form of the same turn and impulse.
		return gameFrame == null ? "" : getCurrentTurnImpulse().toUserString();
	}

	public String getLockEventKey() {
		return gameFrame == null ? "" : getCurrentTurnImpulse().toString();
	}

	/**
	 * Tells the other players the current turn and impulse. Only a set (not a plain update, as
	 * after a resync) sets off the impulse alarms.
	 */
	public void sendTurnImpulseUpdate(boolean setImpulse) {
		// Sent as a plugin event; pluginEvent on each receiver applies it to its board.
		fireGamePluginEvent(setImpulse ? SET_IMPULSE : UPDATE_IMPULSE, getCurrentTurnImpulse());
	}

	public void nextImpulse() {
		SFBGameBoard board = getSFBGameBoard();
		// Lists the labels of units that have not moved. Any answer but Yes, including closing the
		// box, leaves the impulse unchanged.
		Vector units = board.getUnmovedUnits();
		if (units.size() > 0) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < units.size(); i++) {
				buf.append(((GamePiece) units.elementAt(i)).getLabel()).append("\n");
			}
			int result = JOptionPane.showConfirmDialog(board, "These units have not moved in this impulse:\n" + buf
				+ "Go to the next impulse anyway?", "Next Impulse", JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// The turn is read before advancing so that impulseChanged can tell whether a new turn
		// began.
		int turn = board.getCurrentTurn();
		board.nextImpulse();
		// Moved flags are cleared so that the unmoved-units check of the next impulse starts
		// fresh.
		board.clearMovedFlag();
		impulseChanged(turn);
		// true makes the other clients set off their impulse alarms.
		sendTurnImpulseUpdate(true);
	}

	public void previousImpulse() {
		// Stepping back neither clears moved flags nor sets off alarms, because the update is sent
		// with false.
		int turn = getSFBGameBoard().getCurrentTurn();
		getSFBGameBoard().previousImpulse();
		impulseChanged(turn);
		sendTurnImpulseUpdate(false);
	}

	/**
	 * Pending decisions belong to the impulse they were made in. A new turn frees the weapon use
	 * counts and the guard assignments of the own units.
	 */
	void impulseChanged(int oldTurn) {
		// Both rounds are emptied on every change, even a step back. Their waiting dialogs close
		// with them.
		activityRound.clear();
		fireRound.clear();
		// Turn resets happen only when the turn rose. Going from 3.32 to 4.1 resets them; a step
		// back or a move within turn 3 does not.
		if (getSFBGameBoard().getCurrentTurn() <= oldTurn) {
			return;
		}
		Vector pieces = getGameController().getMyGamePieces(false);
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.elementAt(i) instanceof SFBMovingGamePiece) {
				SFBMovingGamePiece gp = (SFBMovingGamePiece) pieces.elementAt(i);
				SystemBoxStatus[] boxes = gp.getSystemBoxStatus();
				if (boxes != null) {
					for (int j = 0; j < boxes.length; j++) {
						// Each box's per-turn use is reset; the array is then set back on the
						// piece so the change is stored.
						boxes[j].resetTurnUse();
					}
					gp.setSystemBoxStatus(boxes);
				}
			}
			// Ships may assign guards again in the new turn.
			if (pieces.elementAt(i) instanceof SFBShipGamePiece) {
				((SFBShipGamePiece) pieces.elementAt(i)).setAssignGuardLocked(false);
			}
		}
	}

	public void pluginEvent(GamePluginEvent pe) {
		super.pluginEvent(pe);
		// Both event types move the board, but only on the Swing thread, since the board is a
		// Swing component.
		if (SET_IMPULSE.equals(pe.getType()) || UPDATE_IMPULSE.equals(pe.getType())) {
			SwingUtilities.invokeLater(new SetTurnImpulse((SFBGameBoardAttributes.TurnImpulse) pe.getObject()));
		}
	}

	class SetTurnImpulse implements Runnable {
		SFBGameBoardAttributes.TurnImpulse ti;

		SetTurnImpulse(SFBGameBoardAttributes.TurnImpulse ti) {
			this.ti = ti;
		}

		public void run() {
			SFBGameBoard board = getSFBGameBoard();
			SFBGameBoardAttributes.TurnImpulse old = board.getCurrentTurnImpulse();
			// The same impulse again (a resync) keeps the last segment.
			if (ti.equals(old)) {
				board.setCurrentTurnImpulse(ti, true);
				return;
			}
			board.setCurrentTurnImpulse(ti);
			// A real change clears the rounds and, when the turn rose, resets the turn use.
			impulseChanged(old.turn);
		}
	}

	// ---- reveals

	public void revealEW() {
		StringBuffer buf = new StringBuffer();
		Vector pieces = getGameController().getMyGamePieces(false);
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.elementAt(i) instanceof SFBBaseGamePiece) {
				SFBBaseGamePiece gp = (SFBBaseGamePiece) pieces.elementAt(i);
				// Every own unit shows its EW, but only units with a non-empty status appear in
				// the announcement, e.g. "EW: <label> <status>, ...".
				gp.showEWStatus();
				if (gp.getEWStatus() != null && gp.getEWStatus().length() > 0) {
					buf.append(buf.length() == 0 ? "EW: " : ", ").append(gp.getLabel()).append(" ").append(gp.getEWStatus());
				}
			}
		}
		if (buf.length() > 0) {
			// Nothing is sent when no unit has a status.
			sendMessage(buf.toString(), REVEAL_INFO_STYLE);
		}
	}

	public void revealDoublingStatus() {
		StringBuffer buf = new StringBuffer();
		Vector pieces = getGameController().getMyGamePieces(false);
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.elementAt(i) instanceof SFBShipGamePiece) {
				SFBShipGamePiece gp = (SFBShipGamePiece) pieces.elementAt(i);
				((SFBShipGamePieceAttributes) gp.getAttributeObject()).showDoublingStatus();
				if (gp.getDoublingStatus() != null && gp.getDoublingStatus().length() > 0) {
					buf.append(buf.length() == 0 ? "Doubling: " : "; ").append(gp.getLabel()).append(" ").append(gp.getDoublingStatus());
				}
			}
		}
		if (buf.length() > 0) {
			sendMessage(buf.toString(), REVEAL_INFO_STYLE);
		}
	}

	/** Sets each own unit to the speed its plot gives for impulse 1. */
	public void revealInitialSpeed() {
		StringBuffer buf = new StringBuffer();
		Vector pieces = getGameController().getMyGamePieces(false);
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.elementAt(i) instanceof SFBMovingGamePiece) {
				SFBMovingGamePiece gp = (SFBMovingGamePiece) pieces.elementAt(i);
				// A negative speed from the plot is skipped, leaving that unit's speed as it was.
				int speed = new SpeedPlot(gp.getSpeedPlot()).getSpeed(1);
				if (speed >= 0) {
					gp.setActualSpeed(speed);
					buf.append(buf.length() == 0 ? "Initial speed: " : ", ").append(gp.getLabel()).append(" ").append(speed);
				}
			}
		}
		if (buf.length() > 0) {
			sendMessage(buf.toString(), REVEAL_INFO_STYLE);
		}
	}

	// ---- simultaneous decisions

	public String getActivityDecisionList() {
		return ACTIVITY_DECISION_LIST;
	}

	public String getActivityDecisionAbbrevList() {
		return ACTIVITY_DECISION_ABBREV_LIST;
	}

	/** The list whose segment names are shown when the decisions are revealed. */
	public String getSelectImpSegmentList() {
		return IMPULSE_ACTIVITY_LIST;
	}

	/** The abbreviated list is shown as a flat list, the others as a tree. */
	public ActivityDecisionDlg createActivityDlg(String listName) {
		SFBGameBoard board = getSFBGameBoard();
		if (getActivityDecisionAbbrevList().equals(listName)) {
			// Both dialog kinds get the board's last played segment and the player's pending
			// action, so a postponed action is offered again.
			return new ActivityDecisionListDlg(this, listName, board.getLastSegment(), board.getMyImpulseAction());
		}
		return new ActivityDecisionLongDlg(this, listName, board.getLastSegment(), board.getMyImpulseAction());
	}

	public void startActivityDecision(String listName) {
		// There are three cases: an open dialog comes to the front; a decision already submitted
		// this impulse opens the waiting list; otherwise a new dialog opens.
		if (activityDlg != null) {
			activityDlg.toFront();
		} else if (activityRound.decisions.containsKey(user())) {
			activityRound.showWaiting();
		} else {
			activityDlg = createActivityDlg(listName);
			activityDlg.show();
		}
	}

	public void startFireDecision() {
		if (fireDlg != null) {
			fireDlg.toFront();
		} else if (fireRound.decisions.containsKey(user())) {
			fireRound.showWaiting();
		} else {
			fireDlg = new FireDecisionDlg(this);
			fireDlg.show();
		}
	}

	/** Called as the activity dialog closes. */
	public void endActivityDlg() {
		// The field is cleared first, so a second call does nothing and a new start opens a fresh
		// dialog.
		ActivityDecisionDlg dlg = activityDlg;
		activityDlg = null;
		if (dlg == null) {
			return;
		}
		// Closing the dialog any other way submits nothing, so the player can still decide.
		if (dlg.getActionCode() == ActivityDecisionDlg.EXECUTE) {
			// The action is offered again until its segment has been played.
			getSFBGameBoard().setMyImpulseAction(dlg.getImpulseAction());
			// The decision pairs the chosen segment with the written orders.
			activityRound.submit(new Decision(dlg.getActivitySegment(), dlg.getActivityOrder()));
		} else if (dlg.getActionCode() == ActivityDecisionDlg.NO_ACTIVITY) {
			// No activity is a decision too; it counts toward the round being complete.
			activityRound.submit(new Decision(null, null));
		}
	}

	/** Called as the fire dialog closes. */
	public void endFireDlg() {
		FireDecisionDlg dlg = fireDlg;
		fireDlg = null;
		if (dlg == null) {
			return;
		}
		if (dlg.getActionCode() == FireDecisionDlg.FIRE) {
			// The fire decision has no segment, only orders.
			fireRound.submit(new Decision(null, dlg.getFireOrder()));
		} else if (dlg.getActionCode() == FireDecisionDlg.NO_FIRE) {
			fireRound.submit(new Decision(null, null));
		}
	}

	/** A player with units left the room: the open decisions can not be completed. */
	public void cancelAction() {
		// Both rounds are cancelled; each one announces only if it had something pending.
		activityRound.cancel("because a player has left the room");
		fireRound.cancel("because a player has left the room");
	}

	static String user() {
		return GUB.getGUB().getUserName();
	}

	/** The owners of units who are in the room. */
	Vector getPlayers() {
		// An owner counts once, when the name is non-empty and it is either this user or a nick in
		// the room list. Decisions are therefore never awaited from players who left.
		Vector owners = getGameController().getGamePieceOwners();
		Vector players = new Vector();
		for (int i = 0; i < owners.size(); i++) {
			String owner = (String) owners.elementAt(i);
			if (owner != null && owner.length() > 0 && !players.contains(owner)
				&& (owner.equals(user()) || getGamePanel().isNickInList(owner))) {
				players.addElement(owner);
			}
		}
		return players;
	}

	String segmentLabel(String key) {
		ImpulseSegment seg = ImpulseSegment.findImpulseSegment(getSelectImpSegmentList(), key);
		// An unknown key is shown alone; otherwise the key is followed by its segment name from
		// the impulse activity list.
		return seg == null ? key : key + " " + seg.getName();
	}

	/**
	 * Only the activity of the earliest segment takes place and is shown; later segments stay
	 * secret and their players decide again.
	 */
	void revealActivity(Hashtable decisions) {
		// Users are sorted by name so that every client prints the same order.
		Vector users = new Vector(decisions.keySet());
		SortUtil.bubbleSort(users, SortUtil.stringCompare);
		String earliest = null;
		for (int i = 0; i < users.size(); i++) {
			String segment = ((Decision) decisions.get(users.elementAt(i))).segment;
			// The earliest segment is the smallest key in string order, so keys must sort as
			// strings in the order they are played. Null segments, meaning no activity, are
			// ignored.
			if (segment != null && (earliest == null || segment.compareTo(earliest) < 0)) {
				earliest = segment;
			}
		}
		StringBuffer log = new StringBuffer("Activity " + getCurrentTurnImpulse().toUserString() + "\n");
		for (int i = 0; i < users.size(); i++) {
			Decision d = (Decision) decisions.get(users.elementAt(i));
			String line;
			if (d.segment == null) {
				line = users.elementAt(i) + ": No Activity";
			} else if (d.segment.equals(earliest)) {
				line = users.elementAt(i) + ": " + segmentLabel(d.segment) + "\n" + d.orders;
			} else {
				// The later segment itself is not named, so it stays secret.
				line = users.elementAt(i) + ": activity in a later segment";
			}
			echoMessage(line, ACTIVITY_STYLE);
			log.append(line).append("\n");
		}
		if (earliest == null) {
			echoMessage("No activity was declared.", ACTIVITY_STYLE);
		} else {
			// The board remembers the segment played, which the next activity dialog receives as
			// its starting point.
			getSFBGameBoard().setLastSegment(earliest);
			echoMessage("Activity takes place in segment " + segmentLabel(earliest) + ".", ACTIVITY_STYLE);
			Decision mine = (Decision) decisions.get(user());
			// Only a player whose activity was played loses the saved orders, segment and pending
			// action; the others keep them to decide again.
			if (mine != null && earliest.equals(mine.segment)) {
				ActivityDecisionDlg.clearPreviousOrders(this);
				ActivityDecisionDlg.clearCurrentSegment(this);
				getSFBGameBoard().setMyImpulseAction(null);
			}
		}
		// The log entry holds the same lines that were echoed.
		if (getSFBGameBoard().autoLogActivityFire()) {
			getGameController().addLogEntry(log.toString(), false);
		}
		// When the played segment is the fire decision segment, every player who has units in the
		// room is put straight into the fire decision.
		if (ActivityDecisionDlg.FIRE_DECISION_SEGMENT.equals(earliest) && getPlayers().contains(user())) {
			startFireDecision();
		}
	}

	void revealFire(Hashtable decisions) {
		Vector users = new Vector(decisions.keySet());
		SortUtil.bubbleSort(users, SortUtil.stringCompare);
		StringBuffer log = new StringBuffer("Fire " + getCurrentTurnImpulse().toUserString() + "\n");
		for (int i = 0; i < users.size(); i++) {
			Decision d = (Decision) decisions.get(users.elementAt(i));
			// Null orders print as no fire; otherwise the orders follow the name on new lines.
			String line = users.elementAt(i) + (d.orders == null ? ": No Fire" : ":\n" + d.orders);
			echoMessage(line, FIRE_STYLE);
			log.append(line).append("\n");
		}
		if (getSFBGameBoard().autoLogActivityFire()) {
			getGameController().addLogEntry(log.toString(), false);
		}
	}

	/** One player's decision: the activity segment (null for none) and the orders (null for none). */
	static class Decision implements Serializable {
		/**
		 * A fixed serial ID, because Decision objects travel between clients in net messages.
		 */
		static final long serialVersionUID = 2213879165493300174L;
		String segment;
		String orders;

		Decision(String segment, String orders) {
			this.segment = segment;
			this.orders = orders;
		}
	}

	/**
	 * The decisions of one kind collected from the players; they are revealed once every player
	 * has decided. The waiting dialog lists who has decided; its Cancel cancels the round for all.
	 */
	class DecisionRound implements ActionListener {
		String name;
		String msgType;
		String style;
		/**
		 * Maps user name to decision; a repeated decision from the same user replaces the earlier
		 * one.
		 */
		Hashtable decisions = new Hashtable();
		WaitingDlg waiting;

		DecisionRound(String name, String msgType, String style) {
			this.name = name;
			this.msgType = msgType;
			this.style = style;
		}

		void submit(Decision d) {
			// The own decision is stored and sent before the check, so the last player to decide
			// reveals at once. Otherwise the board setting chooses between a chat line and the
			// waiting dialog.
			decisions.put(user(), d);
			sendMessageObject(msgType, d);
			if (!check()) {
				if (getSFBGameBoard().isSuppressWaiting()) {
					echoMessage("Your " + name.toLowerCase() + " decision is made; waiting for the other players.", style);
				} else {
					showWaiting();
				}
			}
		}

		void received(String user, Decision d) {
			decisions.put(user, d);
			// The echo only says that the user decided; the content stays hidden until the reveal.
			echoMessage(user + " has made the " + name.toLowerCase() + " decision.", style);
			check();
		}

		/** Reveals the decisions once every player has decided; true if it did. */
		boolean check() {
			// The waiting dialog is refreshed before the test, so it shows the latest decider even
			// when the round is not complete.
			Vector players = getPlayers();
			if (waiting != null) {
				waiting.setOrdersOwners(players, new Vector(decisions.keySet()));
			}
			// An empty table never reveals. A decision from a user who is no longer a player does
			// not block the reveal; every current player must be in the table.
			if (decisions.size() == 0 || !decisions.keySet().containsAll(players)) {
				return false;
			}
			// The table is held in a local before clear() replaces it, so the reveal reads it
			// while the round already takes new decisions.
			Hashtable all = decisions;
			clear();
			// The round identifies itself by identity to pick the reveal.
			if (this == activityRound) {
				revealActivity(all);
			} else {
				revealFire(all);
			}
			return true;
		}

		void showWaiting() {
			// The dialog is created and its listener added once per round, then refreshed on each
			// call.
			if (waiting == null) {
				waiting = new WaitingDlg(getGameBoard().notifyFrame());
				waiting.setTitle("Waiting for " + name + " Decisions");
				waiting.addListener(this);
			}
			waiting.setOrdersOwners(getPlayers(), new Vector(decisions.keySet()));
			waiting.show();
		}

		void clear() {
			decisions = new Hashtable();
			if (waiting != null) {
				waiting.dispose();
				waiting = null;
			}
		}

		/** The Cancel button of the waiting dialog. */
		public void actionPerformed(ActionEvent e) {
			// The cancel is sent by round name, so the receiver cancels the round with the same
			// name.
			sendMessageObject(CANCEL_DECISION, name);
			cancel("by " + user());
		}

		void cancel(String reason) {
			// The dialog of this round, if one is open.
			DecisionDlg dlg = this == activityRound ? (DecisionDlg) activityDlg : fireDlg;
			// Checked before clear() so that only a round with something in progress is announced
			// as cancelled.
			boolean pending = decisions.size() > 0 || waiting != null || dlg != null;
			clear();
			if (dlg != null) {
				// An open dialog is closed too, so the player can not submit into the cancelled
				// round.
				dlg.cancelDlg();
			}
			if (pending) {
				echoMessage("The " + name.toLowerCase() + " decision was cancelled " + reason + ".", style);
			}
		}
	}

	public boolean processMessage(GUBNetMessage msg) {
		// The superclass gets each message first; only those it does not take are checked here.
		if (super.processMessage(msg)) {
			return true;
		}
		String type = msg.getType();
		// These types are claimed at once but handled later on the Swing thread, where the rounds
		// and dialogs are used.
		if (ACTIVITY_DECISION.equals(type) || FIRE_DECISION.equals(type) || CANCEL_DECISION.equals(type)
			|| HIT_AND_RUN.equals(type)) {
			SwingUtilities.invokeLater(new ReceiveMessage(msg));
			return true;
		}
		return false;
	}

	class ReceiveMessage implements Runnable {
		GUBNetMessage msg;

		ReceiveMessage(GUBNetMessage msg) {
			this.msg = msg;
		}

		public void run() {
			String type = msg.getType();
			if (ACTIVITY_DECISION.equals(type)) {
				// The message author becomes the key under which the decision is stored.
				activityRound.received(msg.getAuthor(), (Decision) msg.getObject());
			} else if (FIRE_DECISION.equals(type)) {
				fireRound.received(msg.getAuthor(), (Decision) msg.getObject());
			} else if (CANCEL_DECISION.equals(type)) {
				(activityRound.name.equals(msg.getObject()) ? activityRound : fireRound).cancel("by " + msg.getAuthor());
			} else if (HIT_AND_RUN.equals(type)) {
				// Every client resolves the request, but resolveHitAndRun acts only on ships that
				// client owns.
				resolveHitAndRun((HitRunRequest) msg.getObject(), msg.getAuthor());
			}
		}
	}

	// ---- energy allocation

	int getEafTurn() {
		SFBGameBoardAttributes.TurnImpulse ti = getCurrentTurnImpulse();
		// During impulse 32 the allocation is for the coming turn.
		return ti.impulse == 31 ? ti.turn + 2 : ti.turn + 1;
	}

	public void sendStartOfEafMessage() {
		sendMessage(user() + " has started the energy allocation for turn " + getEafTurn() + ".", ENERGY_STYLE);
	}

	public void sendSubmitEafMessage() {
		sendMessage(user() + " has submitted the energy allocation for turn " + getEafTurn() + ".", ENERGY_STYLE);
	}

	/** Deletes the speed change alarms of impulses already past. */
	public void cleanupSpeedAlarms() {
		AlarmController ac = getGameController().getAlarmController();
		// With no registered alarms there is nothing to delete.
		if (ac.getRegisteredAlarms() == null) {
			return;
		}
		SFBGameBoardAttributes.TurnImpulse now = getCurrentTurnImpulse();
		// A copy is walked so that deleting alarms does not change the list being iterated.
		List alarms = new ArrayList(ac.getRegisteredAlarms());
		for (int i = 0; i < alarms.size(); i++) {
			Alarm alarm = (Alarm) alarms.get(i);
			// Only change-speed alarms with an impulse criterion are checked; an alarm without a
			// turn and impulse is kept.
			if (alarm instanceof ChangeSpeedAlarm && alarm.getCriteria() instanceof ImpulseAlarmCriteria) {
				SFBGameBoardAttributes.TurnImpulse ti = ((ImpulseAlarmCriteria) alarm.getCriteria()).getTurnImpulse();
				if (ti != null && ti.compare(now) > 0) {
					ac.deleteAlarm(alarm);
				}
			}
		}
	}

	// ---- targets and tractors

	/** The moving units on the board, the own ones only if asked for. */
	public Vector getTargets(boolean includeOwn) {
		Vector targets = new Vector();
		Vector pieces = getGameController().getGamePieces(true);
		for (int i = 0; i < pieces.size(); i++) {
			GamePiece gp = (GamePiece) pieces.elementAt(i);
			// Only moving units count; the own ones are left out unless includeOwn is true.
			if (gp instanceof SFBMovingGamePiece && (includeOwn || !gp.isLocalOwner())) {
				targets.addElement(gp);
			}
		}
		return targets;
	}

	/** Whether the two units can share a movement cost without a change of speed. */
	public boolean isSameMovementCost(double sizeFrom, double sizeTo) {
		// Costs such as 1/3 can differ in their last bits when computed in different ways, so a
		// 0.001 tolerance counts them as equal.
		return Math.abs(sizeFrom - sizeTo) < 0.001;
	}

	Vector getTractorLinks(GamePiece gp) {
		Vector links = new Vector();
		// A unit may belong to several tractor groups; only groups with the tractor prefix are
		// returned.
		Vector groups = gp.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			if (((String) groups.elementAt(i)).startsWith(TRACTOR_LINK)) {
				links.addElement(groups.elementAt(i));
			}
		}
		return links;
	}

	Vector getLinkMembers(String link) {
		// Off-board members are found too, so a link stays whole when a member leaves the board.
		return getGameController().findGamePieceExistsByGroup(link,
			GameController.ONBOARD_PIECES | GameController.OFFBOARD_PIECES);
	}

	/**
	 * Links the ship with a unit it picks, nearest first, into a tractor group; both then move
	 * together at the speed of their combined movement cost.
	 */
	public void tractor(Frame frame, SFBShipGamePiece ship) {
		// Builds the candidate list as an insertion sort by range from the ship. A unit is placed
		// after all units at an equal or smaller range; e.g. with ranges 2 and 5 listed, a unit at
		// range 3 goes between them.
		Vector units = new Vector();
		Vector pieces = getGameController().getGamePieces(true);
		for (int i = 0; i < pieces.size(); i++) {
			GamePiece gp = (GamePiece) pieces.elementAt(i);
			if (gp != ship && gp instanceof SFBMovingGamePiece) {
				int range = HexMapUtil.range(ship.getBoardLocation(), gp.getBoardLocation());
				int j = 0;
				while (j < units.size() && HexMapUtil.range(ship.getBoardLocation(), ((GamePiece) units.elementAt(j)).getBoardLocation()) <= range) {
					j++;
				}
				units.insertElementAt(gp, j);
			}
		}
		// The ship alone on the board gives only a message.
		if (units.size() == 0) {
			JOptionPane.showMessageDialog(frame, "There is no unit to tractor.");
			return;
		}
		// Each choice shows the label and range; the nearest unit is the default.
		String[] choices = new String[units.size()];
		for (int i = 0; i < choices.length; i++) {
			GamePiece gp = (GamePiece) units.elementAt(i);
			choices[i] = gp.getLabel() + " (range " + HexMapUtil.range(ship.getBoardLocation(), gp.getBoardLocation()) + ")";
		}
		Object choice = JOptionPane.showInputDialog(frame, "Unit to tractor:", "Tractor - " + ship.getLabel(),
			JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
		// Cancelling the input dialog links nothing.
		if (choice == null) {
			return;
		}
		SFBMovingGamePiece target = null;
		// The chosen text is matched back to its unit by position.
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].equals(choice)) {
				target = (SFBMovingGamePiece) units.elementAt(i);
			}
		}
		String link = TRACTOR_LINK + ship.getID() + "_" + target.getID();
		// Each unit's speed is saved as its initial tractor speed before the link changes it.
		ship.setInitialTractorSpeed(ship.getCurrentSpeed());
		target.setInitialTractorSpeed(target.getCurrentSpeed());
		// Both units join the same named group as independent members.
		ship.addGroup(link, GamePieceAttributes.INDEPENDENT_MEMBER);
		target.addGroup(link, GamePieceAttributes.INDEPENDENT_MEMBER);
		// Starting from the ship reaches the target through the new link, so both get the combined
		// cost.
		updateTractorSpeeds(ship);
		sendMessage(ship.getLabel() + " has tractored " + target.getLabel() + ".", TRACTOR_STYLE);
	}

	public void releaseTractor(Frame frame, SFBShipGamePiece ship) {
		// A ship holding nothing only gets a message.
		Vector links = getTractorLinks(ship);
		if (links.size() == 0) {
			JOptionPane.showMessageDialog(frame, ship.getLabel() + " holds no unit in a tractor beam.");
			return;
		}
		String[] choices = new String[links.size()];
		for (int i = 0; i < choices.length; i++) {
			// Each choice is the labels of the other members of that link.
			Vector members = getLinkMembers((String) links.elementAt(i));
			StringBuffer buf = new StringBuffer();
			for (int j = 0; j < members.size(); j++) {
				if (members.elementAt(j) != ship) {
					buf.append(buf.length() == 0 ? "" : ", ").append(((GamePiece) members.elementAt(j)).getLabel());
				}
			}
			choices[i] = buf.toString();
		}
		// A single link is released without asking; with several, the chosen text is matched back
		// to its index.
		int index = 0;
		if (choices.length > 1) {
			Object choice = JOptionPane.showInputDialog(frame, "Release the tractor beam on:", "Release Tractor - " + ship.getLabel(),
				JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
			if (choice == null) {
				return;
			}
			while (!choices[index].equals(choice)) {
				index++;
			}
		}
		String link = (String) links.elementAt(index);
		Vector members = getLinkMembers(link);
		// The group is removed from every member before any speed is recomputed, so no chain still
		// runs through the released link.
		for (int i = 0; i < members.size(); i++) {
			((GamePiece) members.elementAt(i)).removeGroup(link);
		}
		// A member still linked elsewhere gets the cost of its remaining chain, and a freed unit
		// gets its own.
		for (int i = 0; i < members.size(); i++) {
			if (members.elementAt(i) instanceof SFBMovingGamePiece) {
				updateTractorSpeeds((SFBMovingGamePiece) members.elementAt(i));
			}
		}
		sendMessage(ship.getLabel() + " has released " + choices[index] + " from its tractor beam.", TRACTOR_STYLE);
	}

	/** Gives every unit linked with this one, through any tractor chain, their combined cost. */
	void updateTractorSpeeds(SFBMovingGamePiece unit) {
		// The linked list grows while it is walked, a breadth-first search: with links A-B and
		// B-C, starting at A reaches C. The contains check stops cycles and duplicates.
		Vector linked = new Vector();
		linked.addElement(unit);
		for (int i = 0; i < linked.size(); i++) {
			Vector links = getTractorLinks((GamePiece) linked.elementAt(i));
			for (int j = 0; j < links.size(); j++) {
				Vector members = getLinkMembers((String) links.elementAt(j));
				for (int k = 0; k < members.size(); k++) {
					if (!linked.contains(members.elementAt(k))) {
						linked.addElement(members.elementAt(k));
					}
				}
			}
		}
		// Movement costs are summed over the whole chain, e.g. 1 + 1/3 = 1.333.
		double total = 0;
		for (int i = 0; i < linked.size(); i++) {
			if (linked.elementAt(i) instanceof SFBMovingGamePiece) {
				total += ((SFBMovingGamePiece) linked.elementAt(i)).getMovementCost();
			}
		}
		for (int i = 0; i < linked.size(); i++) {
			if (linked.elementAt(i) instanceof SFBMovingGamePiece) {
				SFBMovingGamePiece gp = (SFBMovingGamePiece) linked.elementAt(i);
				// A unit whose own cost equals the total, which is a unit alone, keeps its own
				// cost. Otherwise every member gets the total.
				gp.setTotalMovementCost(isSameMovementCost(gp.getMovementCost(), total) ? gp.getMovementCost() : total);
				// The speed is recomputed from the new total movement cost.
				gp.calcCurrentSpeed();
			}
		}
	}

	// ---- damage

	/**
	 * Rolls the DAC for each internal and marks the hits on the SSDs of the allocator; every hit is
	 * announced and kept in the undo record of its ship.
	 */
	public void allocateDamage(final DACAllocator dac, SFBShipGamePieceAttributes attribs, int internals) {
		// Maps each SSD covered by the allocator to the attributes of the ship that carries it, so
		// the undo records reach the right ship.
		Hashtable ships = new Hashtable();
		Vector pieces = getGameController().getGamePieces(false);
		for (int i = 0; i < pieces.size(); i++) {
			GamePieceAttributes a = ((GamePiece) pieces.elementAt(i)).getAttributeObject();
			if (a instanceof SFBShipGamePieceAttributes) {
				SSD ssd = ((SFBShipGamePieceAttributes) a).getSSD();
				if (ssd != null && dac.ssds.contains(ssd)) {
					ships.put(ssd, a);
				}
			}
		}
		// The caller's attributes are put last, so they win for its own SSD.
		if (attribs.getSSD() != null) {
			ships.put(attribs.getSSD(), attribs);
		}
		// Each SSD starts a fresh change buffer so the hits of this allocation can be kept for
		// undo.
		for (int i = 0; i < dac.ssds.size(); i++) {
			((SSD) dac.ssds.elementAt(i)).setChangeBuffer(new StringBuffer());
		}
		DamageListener report = new DamageListener() {
			public void startDamage() {
			}

			public void hitAllocated(DamageEvent e) {
				SSD.Box box = e.getBox();
				Object ship = dac.shipNames.get(box.getSSD());
				// A negative roll marks a hit taken by armor; other hits show the roll and the hit
				// type name.
				String hit = e.getRoll() < 0 ? "Armor" : "Roll " + e.getRoll() + ", " + SSD.getHitTypeName(e.getHitType());
				sendMessage(hit + ": " + box.getLabel() + (ship == null ? "" : " on " + ship), DAMAGE_STYLE);
			}

			public void endDamage() {
			}
		};
		dac.addDamageListener(report);
		sendMessage(internals + " internal damage to " + attribs.getLabel() + ":", DAMAGE_STYLE);
		// One roll per internal: the allocator's number of six-sided dice is summed, e.g. two dice
		// showing 3 and 4 give 7.
		dac.startDamage();
		for (int i = 0; i < internals; i++) {
			int[] dice = Util.rollDice(dac.getNumOfDice(), 6);
			int roll = 0;
			for (int j = 0; j < dice.length; j++) {
				roll += dice[j];
			}
			// A hit the allocator can not place is announced instead of being marked.
			if (!dac.allocateHit(roll)) {
				sendMessage("Roll " + roll + ": no system is left to take the hit", DAMAGE_STYLE);
			}
		}
		dac.endDamage();
		// The listener is removed so that later allocations with the same allocator do not
		// announce through it.
		dac.removeDamageListener(report);
		for (int i = 0; i < dac.ssds.size(); i++) {
			SSD ssd = (SSD) dac.ssds.elementAt(i);
			SFBShipGamePieceAttributes ship = (SFBShipGamePieceAttributes) ships.get(ssd);
			// An SSD with no ship found keeps no undo record, but its buffer is still reset below.
			if (ship != null) {
				StringBuffer buf = ssd.getChangeBuffer();
				ship.addUndoDamage(buf);
				// The caller announces the change of its own ship.
				if (ship != attribs && buf != null && buf.length() > 0) {
					ship.firePieceChangeEvent("SSD");
				}
			}
			// Every buffer is set to null so later marks are no longer collected.
			ssd.setChangeBuffer(null);
		}
	}

	// ---- hit and run raids

	/** The raids are resolved by the client of each raided ship's owner, who knows the guards. */
	public void attemptHitAndRun(HitRunRequest request) {
		// The raid count is the number of positions in the ship's box buffer.
		for (int i = 0; i < request.ships.size(); i++) {
			ShipHitRunRequest ship = (ShipHitRunRequest) request.ships.elementAt(i);
			GamePiece gp = getGameController().getGamePiece(ship.pieceId);
			if (gp != null) {
				sendMessage(user() + " attempts hit and run raids on " + Util.convertBufferToPtArray(ship.boxes).length
					+ " system(s) of " + gp.getLabel() + ".", HIT_AND_RUN_STYLE);
			}
		}
		// The request is sent to the others and also resolved here, because each client resolves
		// only the ships it owns.
		sendMessageObject(HIT_AND_RUN, request);
		resolveHitAndRun(request, user());
	}

	/**
	 * For each raided system of an own ship: tells whether it is guarded and rolls a die for the
	 * raid. The guards can not be moved for the rest of the turn.
	 */
	void resolveHitAndRun(HitRunRequest request, String attacker) {
		for (int i = 0; i < request.ships.size(); i++) {
			ShipHitRunRequest raid = (ShipHitRunRequest) request.ships.elementAt(i);
			GamePiece gp = getGameController().getGamePiece(raid.pieceId);
			// Ships of other owners, unknown pieces and non-ship pieces are skipped.
			if (gp == null || !gp.isLocalOwner() || !(gp.getAttributeObject() instanceof SFBShipGamePieceAttributes)) {
				continue;
			}
			SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes) gp.getAttributeObject();
			// The lock is set before the raids are announced.
			attribs.setAssignGuardLocked(true);
			Point[] pts = Util.convertBufferToPtArray(raid.boxes);
			for (int j = 0; j < pts.length; j++) {
				// An empty position in the buffer is skipped.
				if (pts[j] == null) {
					continue;
				}
				SSD.Box box = attribs.getSSD() == null ? null : attribs.getSSD().findBoxByExactLocation(pts[j].x, pts[j].y);
				// The label falls back to the plain position "x,y" when no box is found there.
				String label = box == null ? pts[j].x + "," + pts[j].y : box.getLabel();
				// One six-sided die is rolled for each raided box, and the guard state at that
				// position is shown with it.
				sendMessage("Hit and run raid by " + attacker + " on " + gp.getLabel() + " " + label
					+ (attribs.isGuarded(pts[j].x, pts[j].y) ? " (guarded)" : " (unguarded)") + ": die roll "
					+ Util.rollDice(1, 6)[0], HIT_AND_RUN_STYLE);
			}
		}
	}

	public static class HitRunRequest implements Serializable {
		static final long serialVersionUID = -4512983371520948725L;
		/**
		 * One ShipHitRunRequest per raided ship, sent together as one net message.
		 */
		Vector ships = new Vector();

		public HitRunRequest() {
		}

		public void add(ShipHitRunRequest request) {
			ships.addElement(request);
		}
	}

	/** The systems of one ship chosen for raids, as "x,y|x,y" box positions. */
	public static class ShipHitRunRequest implements Serializable {
		static final long serialVersionUID = 7039414520381745672L;
		String pieceId;
		StringBuffer boxes;

		public ShipHitRunRequest(String pieceId, StringBuffer boxes) {
			this.pieceId = pieceId;
			this.boxes = boxes;
		}
	}

	// ---- expendables

	public static ExpendableTypeDef createDefaultAntiDrone() {
		// An anti-drone type with no packages.
		return new ExpendableTypeDef("ADD", " ", null);
	}

	public static ExpendableTypeDef createDefaultPlasmaRackAmmo() {
		// A plasma ammunition type with the single package "Standard".
		Vector packages = new Vector();
		packages.addElement("Standard");
		return new ExpendableTypeDef("Plasma-D", " ", packages);
	}

	/** Where the user's editable drone libraries are kept. */
	public static String getExpendableLibDir() {
		// The directory is created on each call, so callers can write to it at once.
		String dir = Util.getFullPath(GUB.getLibraryDir(PLUGIN_ID), "expendables", false);
		new File(dir).mkdirs();
		return dir;
	}

	/** The user's copy of the library if there is one, else the one that comes with the game. */
	public DroneDefLibrary loadDroneLibrary(String type) throws FileNotFoundException, IOException {
		DroneDefLibrary lib = new DroneDefLibrary();
		// The user's library, if present, is read from a file; otherwise the one under data/sfbol
		// is read as a resource.
		String file = Util.getFullPath(getExpendableLibDir(), type + ".lib", false);
		if (new File(file).exists()) {
			lib.load(file, false);
		} else {
			lib.load(dataFile(type + ".lib"), true);
		}
		return lib;
	}

	public boolean isDroneLibraryEditable(String type) {
		// Every drone library type is editable.
		return true;
	}

	// ---- counters and library pieces

	static synchronized Image getDefaultCounterImage(String name) {
		// Images are cached by name, including the blank fallback, so each file is tried only
		// once.
		Image image = (Image) counterImages.get(name);
		if (image == null) {
			try {
				image = Util.loadImage(dataFile("images/default_" + name + ".gif"), true).getImage();
			} catch (Throwable t) {
				image = null;
			}
			// A missing counter is drawn blank, as the generic units expect an image.
			if (image == null || image.getWidth(null) <= 0) {
				// A 32 by 32 fully transparent image.
				image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			}
			counterImages.put(name, image);
		}
		return image;
	}

	public static Image getDefaultShipCounterImage() {
		return getDefaultCounterImage("ship");
	}

	public static Image getDefaultShuttleCounterImage() {
		return getDefaultCounterImage("shuttle");
	}

	public static Image getDefaultDroneCounterImage() {
		return getDefaultCounterImage("drone");
	}

	public static Image getDefaultMineCounterImage() {
		return getDefaultCounterImage("mine");
	}

	/** The pieces of the plugin library; read again when the library list has been updated. */
	public LibraryGamePiece[] getLibraryGamePieces() {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		GamePluginLibrary lib = def.getPluginLibrary();
		// The list is rebuilt when it was never built or when the library's update stamp differs
		// from the stamp it was built from.
		if (libraryPieces == null || libraryLoaded != lib.getLastUpdate()) {
			libraryLoaded = lib.getLastUpdate();
			Vector vec = new Vector();
			GamePluginLibrary.LibraryEntry[] entries = lib.getLibraryEntries();
			for (int i = 0; i < entries.length; i++) {
				LibraryGamePiece lgp = new LibraryGamePiece(entries[i], GUB.getLibraryDir(def.getId()));
				// Entries whose Kind is not in KINDS are dropped.
				if (LibraryGamePiece.KINDS.contains(lgp.kind)) {
					vec.addElement(lgp);
				}
			}
			libraryPieces = new LibraryGamePiece[vec.size()];
			vec.copyInto(libraryPieces);
		}
		return libraryPieces;
	}

	public LibraryGamePiece findLibraryGamePiece(String race, String name) {
		LibraryGamePiece[] pieces = getLibraryGamePieces();
		for (int i = 0; pieces != null && i < pieces.length; i++) {
			// Matches race exactly and name exactly; the name argument must not be null.
			if (pieces[i].isOfRace(race) && name.equals(pieces[i].getName())) {
				return pieces[i];
			}
		}
		return null;
	}

	/** The library pieces of one kind; a null race gives those of every race. */
	public List findKindOfLibraryGamePieces(String race, String kind) {
		List list = new ArrayList();
		LibraryGamePiece[] pieces = getLibraryGamePieces();
		for (int i = 0; pieces != null && i < pieces.length; i++) {
			// A null race matches every piece of the given kind.
			if (kind.equals(pieces[i].kind) && (race == null || pieces[i].isOfRace(race))) {
				list.add(pieces[i]);
			}
		}
		return list;
	}

	/** A unit that the plugin library offers: a ship or fighter definition, or a counter. */
	public static class LibraryGamePiece {
		static final String SHIP = "Ship Definition";
		static final String FIGHTER = "Fighter Definition";
		/**
		 * The Kind values accepted from the library list.
		 */
		static final List KINDS = Arrays.asList(new String[] { SHIP, FIGHTER, "Shuttle", "Seeking Weapon", "Mine", "Misc" });

		String race;
		String kind;
		String type;
		String name;
		String counter;
		String path;
		String libDir;
		ImageIcon icon;

		LibraryGamePiece(GamePluginLibrary.LibraryEntry entry, String libDir) {
			race = entry.getValue("Race");
			kind = entry.getValue("Kind");
			type = entry.getValue("Type");
			name = entry.getValue("Name");
			counter = entry.getValue("Counter");
			// The path column holds the definition file or the counter image, depending on the
			// kind.
			path = entry.getValue(GamePluginLibrary.PATH);
			this.libDir = libDir;
		}

		boolean isOfRace(String r) {
			// A piece with no race matches no race.
			return race != null && race.equals(r);
		}

		boolean isDefinition() {
			return SHIP.equals(kind) || FIGHTER.equals(kind);
		}

		public String getName() {
			return name;
		}

		public String getRace() {
			return race;
		}

		public String getType() {
			return type;
		}

		public String getShipDefFile() {
			// Only definitions have a definition file; for other kinds the path is their counter.
			return isDefinition() ? path : null;
		}

		public String getCounterFile() {
			// A non-empty Counter column wins. Otherwise the counter kinds use their path, and a
			// definition without Counter has no counter file.
			if (counter != null && counter.length() > 0) {
				return counter;
			}
			return isDefinition() ? null : path;
		}

		public ImageIcon getImageIcon() {
			if (icon == null) {
				// Loaded once and cached. The file is resolved in the library directory and loaded
				// only if it exists.
				String file = getCounterFile() == null ? null : Util.getFullPath(libDir, getCounterFile(), false);
				try {
					if (file != null && new File(file).exists()) {
						icon = Util.loadImage(file, false);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				// When there is no usable file, a ship definition gets the default ship counter
				// and every other kind the default shuttle counter.
				if (icon == null) {
					icon = new ImageIcon(SHIP.equals(kind) ? getDefaultShipCounterImage() : getDefaultShuttleCounterImage());
				}
			}
			return icon;
		}

		public GamePiece createGamePiece() {
			SFBBaseGamePiece gp;
			if (SHIP.equals(kind)) {
				SFBGenericShip ship = new SFBGenericShip();
				// A Counter value replaces the generic ship's counter; the definition file is then
				// read from the library directory.
				if (getCounterFile() != null) {
					ship.setCounterFile(getCounterFile());
				}
				ship.setShipDefFilename(path, libDir, false);
				gp = ship;
			} else if (FIGHTER.equals(kind) || "Shuttle".equals(kind)) {
				SFBGenericShuttle shuttle = new SFBGenericShuttle();
				if (getCounterFile() != null) {
					shuttle.setCounterFile(getCounterFile());
				}
				if (FIGHTER.equals(kind)) {
					shuttle.setFighterDefFilename(path, libDir, false);
				}
				gp = shuttle;
			} else if ("Seeking Weapon".equals(kind)) {
				SFBGenericSeekingWeapon sw = new SFBGenericSeekingWeapon();
				sw.setCounterFile(path);
				gp = sw;
			} else if ("Mine".equals(kind)) {
				SFBGenericMine mine = new SFBGenericMine();
				mine.setCounterFile(path);
				gp = mine;
			} else {
				SFBGenericMisc misc = new SFBGenericMisc();
				misc.setCounterFile(path);
				// A misc piece without a type takes its name as its type.
				misc.setType(type == null ? name : type);
				gp = misc;
			}
			// The name, label, race and location are set while the piece is frozen, and the piece
			// is unfrozen at the end.
			gp.setIsFrozen(true);
			gp.setName(name);
			gp.setLabel(name);
			gp.setRace(race);
			gp.setLocation(-1, -1);
			gp.setIsFrozen(false);
			return gp;
		}
	}
}
