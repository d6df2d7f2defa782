/*
 * Shows one row per SSD box, each with a label and a combo box of the option mounts for the given
 * kind. Row i offers only options whose size is at most boxes.length - i. Choosing an item runs
 * processEnables, which disables and blanks the rows a multi-slot option covers. setOptionMounts
 * then writes the enabled choices onto the matching boxes of an SSD, and getOptionString joins
 * their abbreviations. OptionSelection must already be loaded; with no selection for the kind, the
 * panel stays empty.
 */
package gub.plugins.game.sfb;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OptionSelectionPanel extends JPanel implements ItemListener {
	SSD.Box[] boxes;
	ArrayList optionMounts;
	OptionSelection selection;
	boolean processing;

	public OptionSelectionPanel (int kind, SSD.Box[] boxes)
	{
		init(kind, boxes);
	}
	
	protected void init (int kind, SSD.Box[] boxes)
	{
		optionMounts = new ArrayList();
		this.boxes = boxes;
		selection = OptionSelection.getSelection(kind);
		setLayout(new GridLayout(boxes.length, 1));
		if (selection != null) {
			for (int i = 0; i < boxes.length; i++) {
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				add(panel);
				panel.add(new JLabel(boxes[i].getLabel() + " : ", SwingConstants.RIGHT));
				// only offer options that fit into the remaining mounts
				JComboBox box = new JComboBox(selection.getOptionBoxesForSize(boxes.length - i));
				// The blank entry means no option for this row and is always last.
				box.addItem("");
				panel.add(box);
				optionMounts.add(box);
				// Registered after the items are added, so building the rows does not trigger
				// processEnables.
				box.addItemListener(this);
			}
		}
	}
	
	public void setEnabled (boolean b)
	{
		super.setEnabled(b);
		// Disabling switches every row off, while enabling recomputes through processEnables so
		// that covered rows stay disabled.
		if (b == false) {
			for (int j=0; j<optionMounts.size(); j++) {
				JComboBox box = (JComboBox) optionMounts.get(j);
				box.setEnabled(b);
			}
		} else {
			processEnables();
		}
	}
	
	/**
	 * An option of size n at row j disables and blanks rows j+1 to j+n-1 and skips past them. For
	 * example, size 3 at row 0 disables rows 1 and 2. A row showing the blank entry counts as
	 * size 1.
	 */
	protected void processEnables ()
	{
		for (int j=0; j<optionMounts.size(); j++) {
			JComboBox optionBox = (JComboBox) optionMounts.get(j);
			Object item = optionBox.getSelectedItem();
			int max = j + ((item instanceof OptionSelection.OptionBox) ? ((OptionSelection.OptionBox) item).getSize() : 1);
			
			optionBox.setEnabled(true);
			// Because row j only offers sizes up to boxes.length - j, max never passes the last
			// row.
			for (int i=j+1; i<max; i++) {
				optionBox = (JComboBox) optionMounts.get(i);
				optionBox.setEnabled(false);
				// This fires item events back into itemStateChanged, which the processing flag
				// ignores.
				optionBox.setSelectedItem("");
				j++;
			}
		}
	}

	public String getAttribute ()
	{
		return selection.getAttribute();
	}
	
	public void setOptionMounts (SSD ssd)
	{
		setOptionMounts(ssd, -1);
	}
	
	/**
	 * A kindForNonPhaser of -1 means none; otherwise each chosen non-phaser option gets a
	 * possible-hits list holding only that kind.
	 */
	public void setOptionMounts (SSD ssd, int kindForNonPhaser)
	{
		Vector hits = null;
		if (ssd == null)
			return;

		if (kindForNonPhaser != -1) {
			hits = new Vector();
			hits.addElement(new Integer(kindForNonPhaser));
		}
		
		for (int j=0; j<optionMounts.size(); j++) {
			JComboBox optionBox = (JComboBox) optionMounts.get(j);
			if (optionBox.isEnabled()) {
				// Enabled rows left on the blank entry keep their current mount.
				if (!(optionBox.getSelectedItem() instanceof OptionSelection.OptionBox)) {
					continue;
				}
				OptionSelection.OptionBox optBox = (OptionSelection.OptionBox) optionBox.getSelectedItem();
				// Matches panel row j to the SSD box at the same coordinates.
				SSD.Box box = ssd.findBoxByExactLocation(boxes[j].getX(), boxes[j].getY());
				optBox.copyMount(box);
				if (kindForNonPhaser != -1) {
					SSD.BoxDefinition def = SSD.getBoxDefinition(optBox.getKind());
					if ((def != null) && (def.isPhaser() == false))
						box.setPossibleHits(hits);
				}
				box = null;
			} else {
				// A disabled row is covered by a larger option above it, so the panel's own box
				// for that row is marked destroyed.
				boxes[j].markDestroyed();
			}
		}
	}
	
	public String getOptionString ()
	{
		// Joins one abbreviation per enabled, chosen row in row order; two rows abbreviated A and
		// B give "AB", and a kind with no abbreviation adds "?".
		StringBuffer str = new StringBuffer();
		for (int j=0; j<optionMounts.size(); j++) {
			JComboBox optionBox = (JComboBox) optionMounts.get(j);
			if (optionBox.isEnabled() && optionBox.getSelectedItem() instanceof OptionSelection.OptionBox) {
				OptionSelection.OptionBox box = (OptionSelection.OptionBox) optionBox.getSelectedItem();
				String abbrev = OptionSelection.getAbbreviation(box.getKind());
				if (abbrev != null)
					str.append(abbrev);
				else
					str.append("?");
			}
		}
		
		return str.toString();
	}
	
	public void itemStateChanged (ItemEvent e)
	{
		// Stops re-entry while processEnables changes selections, which raises further item
		// events.
		if (processing)
			return;
		processing = true;
		processEnables();
		processing = false;
	}
}
