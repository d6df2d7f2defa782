/*
 * Lets the user move system labels of the SSD into the weapon and non-weapon line lists of an
 * EafDefinition and pick its template type. setSSD fills the left list from the SSD's box summary,
 * and setEafDefinition fills the type and both line lists; each button changes the definition
 * directly and then reloads the line lists from it. With no definition set, the controls change
 * nothing.
 */
package gub.plugins.game.sfb.tools;

import gub.Util;
import gub.plugins.game.sfb.EafDefinition;
import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The EAF tab of the SSD definition tool: the EAF template type, and which systems of the SSD get
 * a weapon line or a non-weapon line on the ship's energy allocation form.
 */
public class EafLinesPanel extends JPanel implements ActionListener {
	/**
	 * A type's position in this array is the number stored in the definition, so reordering it
	 * changes the meaning of saved types.
	 */
	static final String[] TYPES = {"Standard", "Tournament", "Andromedan", "PF", "Orion (2 engines)",
			"Orion (3 engines)", "MWP"};

	SSD ssd;
	EafDefinition eafDef;
	JComboBox type = new JComboBox(TYPES);
	JList systems = new JList();
	JList weapons = new JList();
	JList nonWeapons = new JList();

	public EafLinesPanel() {
		super(new BorderLayout());
		JPanel top = new JPanel();
		top.add(new JLabel("EAF type : "));
		top.add(type);
		type.addActionListener(this);
		add(top, BorderLayout.NORTH);

		JPanel buttons = new JPanel(new GridLayout(3, 1));
		buttons.add(Util.makeButton("Weapon >", "WEAPON", this));
		buttons.add(Util.makeButton("Non-weapon >", "NONWEAPON", this));
		buttons.add(Util.makeButton("< Remove", "REMOVE", this));
		JPanel middle = new JPanel(new BorderLayout());
		middle.add(buttons, BorderLayout.NORTH);

		JPanel lines = new JPanel(new GridLayout(2, 1));
		lines.add(createList("Weapon lines", weapons));
		lines.add(createList("Non-weapon lines", nonWeapons));

		JPanel center = new JPanel(new BorderLayout());
		center.add(createList("SSD systems", systems), BorderLayout.WEST);
		center.add(middle, BorderLayout.CENTER);
		center.add(lines, BorderLayout.EAST);
		add(center, BorderLayout.CENTER);
		// the systems defined since the last look at this tab
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				updateBoxList();
			}
		});
	}

	static JPanel createList(String title, JList list) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(title), BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		return panel;
	}

	public void setSSD(SSD ssd) {
		this.ssd = ssd;
		updateBoxList();
	}

	public void setEafDefinition(EafDefinition eafDef) {
		// Assigned before the combo box is set, because setSelectedIndex fires actionPerformed,
		// which then writes the same type back to this definition.
		this.eafDef = eafDef;
		if (eafDef != null)
			type.setSelectedIndex(eafDef.getEafType());
		updateLines();
	}

	/** Lists the systems of the SSD, each label once. */
	public void updateBoxList() {
		Vector labels = new Vector();
		// Summary entries can repeat a label, so each label is added once; with no SSD the list is
		// emptied.
		SSD.SystemBoxSummary[] summary = ssd == null ? null : ssd.createBoxSummary();
		for (int i = 0; summary != null && i < summary.length; i++) {
			if (!labels.contains(summary[i].getLabel()))
				labels.addElement(summary[i].getLabel());
		}
		systems.setListData(labels);
	}

	void updateLines() {
		// Copies the lines into new Vectors for setListData; with no definition both lists are
		// emptied.
		weapons.setListData(eafDef == null ? new Vector() : new Vector(eafDef.getWeaponLines()));
		nonWeapons.setListData(eafDef == null ? new Vector() : new Vector(eafDef.getNonWeaponLines()));
	}

	public void actionPerformed(ActionEvent e) {
		if (eafDef == null)
			return;
		if (e.getSource() == type) {
			eafDef.setEafType(type.getSelectedIndex());
			return;
		}
		// The add buttons take every selected system; this loop also runs for Remove but matches
		// neither command.
		Object[] selected = systems.getSelectedValues();
		for (int i = 0; i < selected.length; i++) {
			if ("WEAPON".equals(e.getActionCommand()))
				eafDef.addWeaponLine((String) selected[i]);
			else if ("NONWEAPON".equals(e.getActionCommand()))
				eafDef.addNonWeaponLine((String) selected[i]);
		}
		// Remove takes the selected entries of both line lists at once.
		if ("REMOVE".equals(e.getActionCommand())) {
			selected = weapons.getSelectedValues();
			for (int i = 0; i < selected.length; i++)
				eafDef.removeWeaponLine((String) selected[i]);
			selected = nonWeapons.getSelectedValues();
			for (int i = 0; i < selected.length; i++)
				eafDef.removeNonWeaponLine((String) selected[i]);
		}
		// Reloads both line lists from the definition so they show its state after the change.
		updateLines();
	}
}
