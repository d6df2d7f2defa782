package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.PriorityDlg;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Base of the modal dialogs that take the damage on a ship's shields (or armor or panels) and
 * leave the internals for the DAC. A subclass is built by reflection through the (Frame,
 * GamePieceAttributes, SFBPlugin) constructor, lays out its tables around totalInternals and
 * clears cancelled when its OK is pressed.
 */
public class DamageDlg extends JDialog {
	protected GamePieceAttributes attribs;
	protected SFBPlugin plugin;
	protected SSD ssd;
	protected JTextField totalInternals = new JTextField("0", 5);
	/**
	 * True until a subclass's OK clears it, so closing the window counts as cancel.
	 */
	protected boolean cancelled = true;

	public DamageDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin) {
		super(frame, "Allocate Damage - " + attribs.getLabel(), true);
		this.attribs = attribs;
		this.plugin = plugin;
		ssd = (SSD) attribs.getAttribute("SSD");
	}

	/**
	 * The attributes of the ship and of its attached pods, in damage priority order.
	 */
	protected Vector getShipAttributes() {
		Vector result = new Vector();
		Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
		for (int i = 0; i < priority.size(); i++) {
			String id = (String) priority.elementAt(i);
			// The ship itself is taken as given, not looked up in the controller.
			if (id.equals(attribs.getID())) {
				result.addElement(attribs);
				continue;
			}
			GamePiece gp = plugin.getGameController().getGamePiece(id);
			// Ids without a piece, or whose piece is not a ship, are skipped.
			if (gp != null && gp.getAttributeObject() instanceof SFBShipGamePieceAttributes) {
				result.addElement(gp.getAttributeObject());
			}
		}
		if (!result.contains(attribs)) {
			// A ship missing from its own priority list still comes first.
			result.insertElementAt(attribs, 0);
		}
		return result;
	}

	/**
	 * The SSDs of the ship and its attached pods, in damage priority order.
	 */
	public Vector getSSDs() {
		Vector attrs = getShipAttributes();
		Vector ssds = new Vector();
		for (int i = 0; i < attrs.size(); i++) {
			SSD shipSSD = ((SFBShipGamePieceAttributes) attrs.elementAt(i)).getSSD();
			if (shipSSD != null) {
				ssds.addElement(shipSSD);
			}
		}
		return ssds;
	}

	/**
	 * Each SSD of getSSDs mapped to its ship's attributes.
	 */
	public Hashtable getSSDHash() {
		Vector attrs = getShipAttributes();
		Hashtable hash = new Hashtable();
		for (int i = 0; i < attrs.size(); i++) {
			SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) attrs.elementAt(i);
			if (attr.getSSD() != null) {
				hash.put(attr.getSSD(), attr);
			}
		}
		return hash;
	}

	/**
	 * With pods attached, the player orders the ships that take the damage.
	 */
	public void choosePriority() {
		SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes) attribs;
		Vector priority = shipAttr.getAttachedPriority();
		// With no pods there is no order to choose, so no dialog appears.
		if (priority.size() < 2) {
			return;
		}
		PriorityDlg dlg = new PriorityDlg(Util.getFirstFrame(this), "Damage Priority", plugin.getGameController(),
				priority);
		if (!dlg.wasCancelled()) {
			shipAttr.setAttachedPriority(dlg.getPriority());
		}
	}

	/**
	 * A DAC walk over the ship's DAC table (PF table for PFs) and the SSDs of getSSDs.
	 */
	public DACAllocator createDACAllocator() {
		String dacFile = ((SFBShipGamePieceAttributes) attribs).getDACFile();
		String filename = Util.getFullPath(attribs.getPluginDir(), dacFile, GUB.loadFilesAsResource());
		Vector attrs = getShipAttributes();
		Vector ssds = new Vector();
		Hashtable names = new Hashtable();
		for (int i = 0; i < attrs.size(); i++) {
			SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) attrs.elementAt(i);
			// Ships without an SSD take no part in the walk.
			if (attr.getSSD() != null) {
				ssds.addElement(attr.getSSD());
				names.put(attr.getSSD(), attr.getLabel());
			}
		}
		// A DAC file named "pf_..." selects the PF table walk.
		if (dacFile.startsWith("pf_")) {
			return new PFDacAllocator(filename, ssds, names);
		}
		return new DACAllocator(filename, ssds, names);
	}

	/**
	 * The internals left for the DAC; 0 when the dialog was cancelled.
	 */
	public int getTotalInternals() {
		if (cancelled) {
			return 0;
		}
		try {
			return Integer.parseInt(totalInternals.getText().trim());
		} catch (NumberFormatException e) {
			// Text that is not a whole number counts as 0 internals.
			return 0;
		}
	}

	public boolean wasCancelled() {
		return cancelled;
	}
}
