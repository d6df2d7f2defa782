/*
 * Edits one or more SSD boxes in a modal dialog. The constructor seeds every field from the first
 * box and blocks in show() until the dialog is disposed. Picking another kind resets the hit list
 * to that kind's defaults, and "Hit On" opens SSDBoxHitOnDlg to choose it by hand. "Ok" writes the
 * fields to every box and "Delete" removes each box from its SSD. The caller reads wasCancelled()
 * and wasDeleted() once the constructor returns.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

/**
 * Edits the kind, designation, firing arc, hit types and section of one or more boxes, or
 * deletes them; a modal dialog shown by the constructor. With several boxes an empty designation
 * leaves theirs unchanged.
 */
public class SSDBoxEditDlg extends JDialog implements ActionListener, ItemListener {
	SSDDefinitionTool tool;
	SSD.Box[] boxes;
	JComboBox kind, section;
	JTextField desig, firingArc;
	int[] hitOn;
	boolean wasCancelled = true;
	boolean wasDeleted;

	public SSDBoxEditDlg(SSDDefinitionTool tool, SSD.Box[] boxes) {
		super(tool, "Edit Box", true);
		this.tool = tool;
		this.boxes = boxes;
		// The first box stands for all of them, so boxes must hold at least one element.
		SSD.Box box = boxes[0];

		Vector names = new Vector(SSD.getKindNames((short) 1));
		// The box's own kind may be missing from the kind names for (short) 1, so it is added so
		// the combo can still show and select it.
		if (!names.contains(SSD.getKindName(box.getKind()))) {
			names.addElement(SSD.getKindName(box.getKind()));
		}
		Collections.sort(names);
		kind = new JComboBox(names);
		kind.setSelectedItem(SSD.getKindName(box.getKind()));
		// The listener is added only after the initial selection, so opening the dialog does not
		// replace the box's hits with the defaults.
		kind.addItemListener(this);
		desig = new JTextField(boxes.length == 1 ? box.getDesignation() : "", 10);
		firingArc = new JTextField(SSD.getFiringArcString(box.getFiringArc()), 10);
		section = new JComboBox(SSDDefinitionDlg.sections);
		// Combo index is section + 1, so section -1 shows as index 0 and section 2 as index 3. The
		// value is clamped into the combo's range, and it is written back as index - 1.
		section.setSelectedIndex(Math.max(0, Math.min(box.getSection() + 1, SSDDefinitionDlg.sections.length - 1)));
		hitOn = box.getPossibleHits();

		JPanel fields = new JPanel(new GridLayout(0, 2));
		fields.add(new JLabel("Kind Of Box: "));
		fields.add(kind);
		fields.add(new JLabel("Designator: "));
		fields.add(desig);
		fields.add(new JLabel("Firing Arc: "));
		fields.add(firingArc);
		fields.add(new JLabel("Section: "));
		fields.add(section);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		String[] labels = { "Ok", "Hit On", "Delete", "Cancel" };
		for (int i = 0; i < labels.length; i++) {
			JButton btn = new JButton(labels[i]);
			btn.addActionListener(this);
			buttons.add(btn);
			if (i == 0) {
				getRootPane().setDefaultButton(btn);
			}
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(boxes.length + " box(es)"), BorderLayout.NORTH);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		// Modal show() returns only after dispose(), so the result flags are final when the
		// constructor finishes.
		show();
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Any kind change throws away the current hit list, including one just chosen through
			// "Hit On".
			hitOn = SSD.getDefaultHits(getKind());
		}
	}

	int getKind() {
		Integer k = SSD.getKindInt((String) kind.getSelectedItem());
		// A name that SSD does not map to a kind keeps the first box's kind rather than failing.
		return k == null ? boxes[0].getKind() : k.intValue();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("Hit On".equals(cmd)) {
			SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg(this, hitOn, false);
			if (!dlg.wasCancelled()) {
				hitOn = dlg.getHitTypes();
			}
			return;
		}
		if ("Ok".equals(cmd)) {
			int arc = SSD.convertStringToFiringArc(firingArc.getText());
			for (int i = 0; i < boxes.length; i++) {
				boxes[i].setKind(getKind());
				boxes[i].setFiringArc(arc);
				// Each box gets its own copy, so editing one box's hits later cannot change
				// another's.
				boxes[i].setPossibleHits(hitOn == null ? null : (int[]) hitOn.clone());
				boxes[i].setSection(section.getSelectedIndex() - 1);
				if (boxes.length == 1 || desig.getText().length() > 0) {
					boxes[i].setDesignation(desig.getText());
				}
			}
			wasCancelled = false;
		} else if ("Delete".equals(cmd)) {
			for (int i = 0; i < boxes.length; i++) {
				boxes[i].getSSD().removeBox(boxes[i]);
			}
			wasCancelled = false;
			wasDeleted = true;
		}
		// Cancel also ends here with no box touched and wasCancelled still true.
		dispose();
		tool.repaint();
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

	public boolean wasDeleted() {
		return wasDeleted;
	}
}
