/*
 * Registers the Star Fleet Battles campaign game and builds its catalogue of counter definitions
 * from the master ship chart. The static block loads the chart and a default counter image once
 * per class load, and it only prints any failure, so either may be missing afterward.
 * loadGamePieces walks the sorted chart entries. For each race it first emits one Fleet
 * definition, then one definition for each ship type, with BPV and EPV values parsed out of the
 * chart. The column, breakdown and massive-add methods describe how those pieces are shown and
 * bulk-created, and the massive-add stacks are the Fleet definitions.
 */
package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.GamePieceSelectorDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.MasterShipChart;

import java.awt.Frame;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class SFBCampaignGamePlugin extends GamePlugin {
    public static final String PLUGIN_ID = "SFBCampaign";

    /**
     * Stays null if the static loader failed, so getDefaultCounterImage can return null.
     */
    static Image defaultImage;

    static {
	try {
	    MasterShipChart.loadMasterShipChart("master_ship.chart",
	            "data/sfbol", true);
	} catch (Throwable t) {
	    t.printStackTrace();
	}
	try {
	    defaultImage = Util.loadImage("data/sfb_campaign/default.gif", true)
		    .getImage();
	} catch (Throwable t) {
	    t.printStackTrace();
	}
    }

    /**
     * Lazily cached by getInternalColumns through loadClass, so each class lookup runs at most
     * once per class load.
     */
    static Class integerClass;
    static Class stringClass;

    public static Image getDefaultCounterImage() {
	return defaultImage;
    }

    public SFBCampaignGamePlugin() {
	setGameDefinition(new SFBCampaignGameDefinition());
    }

    public GamePanel createGamePanel(final ChatFrame container,
	    final GamePanel.Configuration conf) {
	return new SFBCampaignGamePanel(container, conf);
    }

    public String getShownEventKey() {
	return "1";
    }

    public String getLockEventKey() {
	return "";
    }

    public String getVersion() {
	return "4.0.10";
    }

    public void plugin() {
    }

    protected String getPiecesFilename() {
	return null;
    }

    /**
     * Depends on the static block having loaded the master ship chart.
     */
    protected GamePlugin.GamePieceDefinition[] loadGamePieces() {
	MasterShipChart msc = MasterShipChart.getMasterShipChart();
	Vector entries = msc.getAllEntries();
	// Sorting first keeps each race's Fleet definition ahead of that race's ships in the output,
	// as long as the chart sorting groups entries by race.
	SortUtil.bubbleSort(entries, MasterShipChart.getSorting());
	Vector defs = new Vector(entries.size());
	ArrayList fleetsCreated = new ArrayList();
	MasterShipChart.Entry entry;
	for (int i = 0; i < entries.size(); i++) {
	    entry = (MasterShipChart.Entry) entries.elementAt(i);
	    // Chart entries without a ship_type value produce no definition at all.
	    if (entry.getValue("ship_type") != null) {
		String bpv = entry.getValue("bpv") == null ? "" : entry.getValue("bpv");
		final String race = entry.getRace().trim();
		final String shipType = entry.getValue("ship_type")
			.trim();

		// define the Fleet GPD for each race
		if (!fleetsCreated.contains(race)) {
		    GamePlugin.GamePieceDefinition def = new GamePlugin.GamePieceDefinition(
			    entry.getRace() + " Fleet",
			    "gub.plugins.game.sfb_campaign.gp.UnitGamePiece",
			    race + "/" + "Fleet", race + "/" +
			    "Fleet" + ".gif", getFleetString(race));
		    defs.addElement(def);
		    fleetsCreated.add(race);
		}

		StringBuffer buf = new StringBuffer("||");
		String epv = null;
		// A "bpv/epv" pair is split at the first slash, for example "120/135" gives bpv "120" and
		// epv "135". A single value such as "120" serves as both.
		if (bpv.indexOf('/') >= 0) {
		    epv = bpv.substring(bpv.indexOf('/') + 1);
		    bpv = bpv.substring(0, bpv.indexOf('/'));
		} else {
		    epv = bpv;
		}
		try {
		    // These checks only test that the value parses. Any value that fails, including the
		    // empty string used when the chart has no bpv, becomes "-1".
		    Integer.valueOf(epv).intValue();
		} catch (Throwable t) {
		    epv = "-1";
		}
		try {
		    Integer.valueOf(bpv).intValue();
		} catch (Throwable t) {
		    bpv = "-1";
		}
		// Ship types containing '+' map to image names with "plus", so "CA+" looks up
		// "CAplus.gif".
		String fileType = Util.replaceString(shipType, "+", "plus");
		buf.append(race);
		buf.append('/');
		buf.append(fileType);
		buf.append(".gif");
		// The fixed display fields match those in getFleetString, so ship and fleet counters share
		// one appearance. Race, ship type, BPV and EPV follow as the last four fields.
		buf
		.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
		buf.append('|');
		buf.append(race);
		buf.append('|');
		buf.append(shipType);
		buf.append('|');
		buf.append(bpv);
		buf.append('|');
		buf.append(epv);
		GamePlugin.GamePieceDefinition def = new GamePlugin.GamePieceDefinition(
			entry.getRace() + " - " +
			shipType,
			"gub.plugins.game.sfb_campaign.gp.UnitGamePiece",
			race + "/" + shipType, race +
			"/" + fileType + ".gif", buf.toString());
		defs.addElement(def);
		def = null;
		entry = null;
	    }
	}
	GamePlugin.GamePieceDefinition[] pcs = new GamePlugin.GamePieceDefinition[defs
	        .size()];
	defs.copyInto(pcs);
	return pcs;
    }

    /**
     * Builds the property string for a race's Fleet counter. It uses the same layout as a ship
     * counter, with the type "Fleet" and both point values set to 0.
     */
    protected static String getFleetString(final String race) {
	StringBuffer buf = new StringBuffer("||");
	buf.append(race);
	buf.append('/');
	buf.append("Fleet");
	buf.append(".gif");
	buf
	.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
	buf.append('|');
	buf.append(race);
	buf.append('|');
	buf.append("Fleet");
	buf.append('|');
	buf.append(0);
	buf.append('|');
	buf.append(0);
	return buf.toString();
    }

    protected void getInternalColumns(
	    final GamePlugin.ColumnDescriptionList list) {
	// Adds the campaign columns after the inherited ones. The trailing boolean flags vary per
	// column and are passed through to ColumnDescription.
	super.getInternalColumns(list);
	list.addColumn(new GamePlugin.ColumnDescription("bpv",
		"BPV", integerClass == null
		? (integerClass = loadClass("java.lang.Integer"))
		: integerClass));
	list.addColumn(new GamePlugin.ColumnDescription("epv",
		"EPV", integerClass == null
		? (integerClass = loadClass("java.lang.Integer"))
		: integerClass));
	list.addColumn(new GamePlugin.ColumnDescription("unit_type",
		"Unit Type", stringClass == null
		? (stringClass = loadClass("java.lang.String"))
		: stringClass, true));
	list.addColumn(new GamePlugin.ColumnDescription("race",
		"Race", stringClass == null
		? (stringClass = loadClass("java.lang.String"))
		: stringClass, true));
	list.addColumn(new GamePlugin.ColumnDescription("condition",
		"Condition", integerClass == null
		? (integerClass = loadClass("java.lang.Integer"))
		: integerClass, true, true));
	list.addColumn(new GamePlugin.ColumnDescription("status",
		"Status", stringClass == null
		? (stringClass = loadClass("java.lang.String"))
		: stringClass, true, true));
	list.addColumn(new GamePlugin.ColumnDescription("crew",
		"Crew", stringClass == null
		? (stringClass = loadClass("java.lang.String"))
		: stringClass, true, true));
	list.addColumn(new GamePlugin.ColumnDescription("refit",
		"Refit", stringClass == null
		? (stringClass = loadClass("java.lang.String"))
		: stringClass, false, true));
	list.addColumn(new GamePlugin.ColumnDescription(
		"fighters_pfs", "Fighters/PFs", stringClass == null
		? (stringClass = loadClass("java.lang.String"))
		: stringClass, false, true));
	list.addColumn(new GamePlugin.ColumnDescription(
		"max_speed", "Max Speed", integerClass == null
		? (integerClass = loadClass("java.lang.Integer"))
		: integerClass, false, true));
	list.addColumn(new GamePlugin.ColumnDescription("player",
		"Player", stringClass == null
		? (stringClass = loadClass("java.lang.String"))
		: stringClass, true));
	list.addColumn(new GamePlugin.ColumnDescription(
		"visible_to", "Visible To", stringClass == null
		? (stringClass = loadClass("java.lang.String"))
		: stringClass));
    }

    public Vector getGamePieceDefBreakdown() {
	Vector vec = super.getGamePieceDefBreakdown();
	vec.addElement("Race");
	vec.addElement("Ship Type");
	return vec;
    }

    public Vector getMassiveAddFields() {
	Vector vec = super.getMassiveAddFields();
	vec.addElement("refit");
	vec.addElement("bpv");
	vec.addElement("player");

	return vec;
    }

    public List getMassiveAddStackTypes() {
	List list = super.getMassiveAddStackTypes();

	// Fleet definitions were created with a "race/Fleet" breakdown, so this suffix test picks out
	// the one Fleet definition per race.
	GamePlugin.GamePieceDefinition[] types = getGamePieceDefs();
	String strFleetDesig = "/Fleet";
	for (int i = 0; i < types.length; i++) {
	    if (types[i].getTotalBreakdown().endsWith(strFleetDesig)) {
		list.add(types[i]);
	    }
	}
	return list;
    }

    public String getMassiveAddStackTypeName() {
	return "Fleet";
    }

    public String getMassiveAddClass() {
	return "gub.plugins.game.sfb_campaign.gp.UnitGamePiece";
    }

    /**
     * Returns false when no game frame exists for this plugin. Otherwise it opens the selector
     * dialog and reports whether the user finished it without cancelling.
     */
    public boolean selectPiece(Frame parent) {
	GamePiece piece = null;
	GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
	if (gf == null) {
	    return false;
	} else {
	    GameController gc = gf.getGamePanel().getGameController();
	    GamePieceSelectorDlg dlg = new GamePieceSelectorDlg(parent, gc,
		    true, true);
	    if (dlg.wasCancelled()) {
		return false;
	    } else {
		return true;
	    }
	}
    }

    /**
     * A missing class surfaces as an unchecked NoClassDefFoundError, so callers building columns
     * need no checked-exception handling.
     */
    static Class loadClass(String className) {
	try {
	    try {
		return Class.forName(className);
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError().initCause(e);
	    }
	} catch (Throwable t) {
	    throw rethrow(t);
	}
    }

    /**
     * Because T is erased, the cast performs no check, and the throwable propagates without being
     * declared. The RuntimeException return type only lets callers write "throw rethrow(t)", since
     * the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(
	    Throwable thrown) throws T {
	throw (T) thrown;
    }

}
