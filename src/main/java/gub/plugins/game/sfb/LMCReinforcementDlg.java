/*
 * Splits incoming damage over eight shields and the ship's internals. The outer table model takes
 * the damage for shields 1 to 6; each time it changes, tableChanged copies its forward and rear
 * pass-through into the two rows of the inner model and shows the inner model's internals total.
 * On OK, the outer table's open cell edit is committed and the OK handler is done.
 * allocateShieldDamage then runs as a later event on the Swing thread. It marks shield boxes on
 * the SSDs, stores each ship's changes as its undo record and announces the damage and remaining
 * shields.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.pfranz.ui.UIUtil;

/**
 * Damage dialog for ships with eight shields: the outer shields 1 to 6 take the damage with
 * reinforcement and VRFs, what passes the forward outer shields (6, 1, 2) hits inner shield 7 and
 * what passes the rear ones (3, 4, 5) inner shield 8; what passes the inner shields is internals.
 */
public class LMCReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener {
	/**
	 * Outer shields 1 to 6, numbered by row order. The dialog listens to it so that its
	 * pass-through reaches the inner model.
	 */
	OuterShieldReinforcementModel outerModel;
	InnerShieldModel innerModel;
	/**
	 * Kept as a field so that actionPerformed can end an edit that is still open before the
	 * allocation reads the model.
	 */
	JTable outerTable;

	public LMCReinforcementDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin) {
		super(frame, attribs, plugin);
		init();
	}

	protected void init() {
		// Both models are built over the same SSD set that allocateShieldDamage later marks.
		outerModel = new OuterShieldReinforcementModel(getSSDs());
		innerModel = new InnerShieldModel(getSSDs());
		// Listeners are added after both models exist, because tableChanged reads innerModel even
		// for events from outerModel.
		outerModel.addTableModelListener(this);
		innerModel.addTableModelListener(this);
		outerTable = new JTable(outerModel);
		JTable innerTable = new JTable(innerModel);
		// Sizing the viewport to the whole table lets each scroll pane show every row without
		// scrolling.
		outerTable.setPreferredScrollableViewportSize(outerTable.getPreferredSize());
		innerTable.setPreferredScrollableViewportSize(innerTable.getPreferredSize());

		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
		center.add(new JLabel("Outer Shields:"));
		center.add(new JScrollPane(outerTable));
		center.add(new JLabel("Inner Shields:"));
		center.add(new JScrollPane(innerTable));

		JPanel south = new JPanel(new BorderLayout());
		// totalInternals is inherited; tableChanged rewrites it after every edit.
		south.add(UIUtil.addField("Total Internals:", totalInternals), BorderLayout.NORTH);
		// The dialog serves both buttons; actionPerformed tells them apart by the "OK" command.
		south.add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
	}

	public void tableChanged(TableModelEvent e) {
		// Inner damage is overwritten only from outer-model events and only when the inner model
		// has its two rows, forward then rear. An edit made directly in the inner table only
		// refreshes the total.
		if (e.getSource() == outerModel && innerModel.getRowCount() == 2) {
			innerModel.setDamage(0, outerModel.getForwardDamage());
			innerModel.setDamage(1, outerModel.getRearDamage());
		}
		// The total is recomputed from the inner model on any change of either model.
		totalInternals.setText("" + innerModel.getTotalInternals());
	}

	public void actionPerformed(ActionEvent e) {
		// Any command other than OK closes the dialog without marking anything.
		if (!"OK".equals(e.getActionCommand())) {
			dispose();
			return;
		}
		// choosePriority is inherited and runs before the allocation.
		choosePriority();
		// A cell still being edited has not reached the model yet. Stopping the edit stores the
		// value, which fires tableChanged, so the inner rows are current before they are read.
		if (outerTable.isEditing()) {
			outerTable.getCellEditor().stopCellEditing();
		}
		cancelled = false;
		// The allocation and the dispose run as a later event on the Swing thread, after this
		// button event has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				allocateShieldDamage();
				dispose();
			}
		});
	}

	/**
	 * Marks the shield boxes of each shield number, in damage order, and keeps the changes as the
	 * ships' undo records.
	 */
	protected void allocateShieldDamage() {
		// Maps each SSD to its ship attributes, as the undo loop below reads it.
		Hashtable ssdHash = getSSDHash();
		// A fresh change buffer on every SSD makes each box marked below get recorded for that
		// ship.
		for (Enumeration keys = ssdHash.keys(); keys.hasMoreElements();) {
			((SSD) keys.nextElement()).setChangeBuffer(new StringBuffer());
		}
		// Candidate boxes are gathered from all of the dialog's SSDs at once. markShield then
		// picks them out by their shield designation.
		SSD.Box[] boxes = MultiSSD.findBoxByHit(getSSDs(), 29, true, true);
		StringBuffer damageBuf = new StringBuffer("Damage: ");
		StringBuffer shieldBuf = new StringBuffer("Remaining Shield: ");
		int total = 0;
		// Row i of the outer allocation is shield i+1; for example, row 0 marks the boxes
		// designated "1".
		ShieldReinforcementModel.Shield[] outer = outerModel.getShieldAllocation();
		for (int i = 0; outer != null && i < outer.length; i++) {
			markShield(boxes, i + 1, outer[i].getShieldDamage());
			// Only the outer damage is added up. The inner rows receive what passed the outer
			// shields, so adding them again would count that damage twice.
			total += outer[i].damage;
			// The text grows as, for example, "Damage: 4/0/0/2/0/0", followed by a slash and each
			// inner value.
			damageBuf.append(i > 0 ? "/" : "").append(outer[i].damage);
			shieldBuf.append(i > 0 ? "/" : "").append(outer[i].getRemainingShield());
		}
		InnerShieldModel.Shield[] inner = innerModel.getShieldAllocation();
		for (int i = 0; inner != null && i < inner.length; i++) {
			// Inner rows are numbered from the model's starting shield. With a starting shield of
			// 7, the two rows mark shields 7 and 8.
			markShield(boxes, innerModel.getStartingShield() + i, inner[i].getShieldDamage());
			damageBuf.append("/").append(inner[i].damage);
			shieldBuf.append("/").append(inner[i].getRemainingShield());
		}
		// Each SSD's change buffer becomes its ship's undo record. It is then set to null so that
		// later marks are no longer collected into it.
		for (Enumeration keys = ssdHash.keys(); keys.hasMoreElements();) {
			SSD shipSSD = (SSD) keys.nextElement();
			((SFBShipGamePieceAttributes) ssdHash.get(shipSSD)).setUndoDamage(shipSSD.getChangeBuffer());
			shipSSD.setChangeBuffer(null);
		}
		// Three announcements in the Damage Allocation style: the ship, the damage per shield with
		// the outer total, and the shields left.
		plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(), "Damage Allocation");
		plugin.sendMessage(damageBuf.toString() + " (Total: " + total + ")", "Damage Allocation");
		plugin.sendMessage(shieldBuf.toString(), "Damage Allocation");
	}

	/**
	 * Marks at most damage boxes, in array order, whose designation is this shield number and
	 * which can still be destroyed. It stops when the damage is used up, and damage left over once
	 * the boxes run out marks nothing further. Zero or negative damage marks no box.
	 */
	void markShield(SSD.Box[] boxes, int shield, int damage) {
		for (int i = 0; i < boxes.length && damage > 0; i++) {
			// The designation is compared as whole text, so shield 1 never matches a box
			// designated "10".
			if (("" + shield).equals(boxes[i].getDesignation()) && boxes[i].canBeDestroyed()) {
				boxes[i].markDestroyed();
				damage--;
			}
		}
	}
}
