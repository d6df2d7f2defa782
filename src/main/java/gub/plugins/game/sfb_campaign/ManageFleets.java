package gub.plugins.game.sfb_campaign;

import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pd.pfranz.map.BoardLocation;

/**
 * Modal dialog over the units of one hex that puts them into fleets and takes them out again.
 * A fleet is a stack piece of unit type "Fleet" made from the "race/Fleet" piece definition; its
 * units are the pieces stacked in it. The fleet work itself is done by the game plugin
 * (createStack, splitStack, moveUnitsToStack, updatePieceLabel, removePiece). The caller shows
 * the dialog.
 */
public class ManageFleets extends JDialog implements ActionListener {
	static final String[] columns = new String[]{"Unit","Race","Type","Fleet"};

	GameController gc;
	BoardLocation loc;
	// the units shown in the table, row by row, and the fleets of the hex as in the combo
	Vector units = new Vector();
	Vector fleets = new Vector();
	DefaultTableModel model;
	JTable table;
	JComboBox cmbFleet = new JComboBox();

	public ManageFleets(Frame owner, UnitGamePiece[] piecesAtHex, GameController gc) {
		super(owner,"Manage Fleets",true);
		this.gc = gc;
		// All pieces are taken to share the first piece's hex; with none, loc stays null, the
		// table stays empty and New does nothing.
		if (piecesAtHex.length > 0)
			loc = piecesAtHex[0].getBoardLocation();

		model = new DefaultTableModel(columns,0) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		table = new JTable(model);

		JPanel fleetButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fleetButtons.add(new JLabel("Fleet:"));
		fleetButtons.add(cmbFleet);
		addButton(fleetButtons,"btnJoin","Join Fleet");
		addButton(fleetButtons,"btnRename","Rename Fleet...");
		addButton(fleetButtons,"btnDisband","Disband Fleet");
		JPanel unitButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		addButton(unitButtons,"btnNew","New Fleet...");
		addButton(unitButtons,"btnLeave","Leave Fleet");
		addButton(unitButtons,"btnClose","Close");
		JPanel buttons = new JPanel(new GridLayout(2,1));
		buttons.add(fleetButtons);
		buttons.add(unitButtons);

		getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
		getContentPane().add(buttons,BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		refresh();
		pack();
		// Not shown here; the caller shows it.
		setLocationRelativeTo(owner);
	}

	void addButton(JPanel panel, String name, String text) {
		JButton button = new JButton(text);
		button.setName(name);
		button.addActionListener(this);
		panel.add(button);
	}

	/**
	 * Lists the units and fleets at the hex again, and the units held by those fleets.
	 */
	void refresh() {
		units.clear();
		fleets.clear();
		Vector pieces = loc == null ? new Vector() : gc.findGamePieceExistsByAttribute("boardLocation",loc,2);
		for(int i=0;i<pieces.size();i++) {
			if (!(pieces.get(i) instanceof UnitGamePiece))
				continue;
			UnitGamePiece gp = (UnitGamePiece)pieces.get(i);
			if (isFleet(gp)) {
				fleets.add(gp);
				Vector ids = gp.getStackPieceIds();
				for(int j=0;j<ids.size();j++) {
					GamePiece unit = gc.getGamePiece((String)ids.get(j));
					// A fleet's units are listed even when the search did not find them at the
					// hex, each once; ids that give no unit piece are skipped.
					if (unit instanceof UnitGamePiece && !pieces.contains(unit) && !units.contains(unit))
						units.add(unit);
				}
			} else if (!units.contains(gp)) {
				units.add(gp);
			}
		}

		model.setRowCount(0);
		for(int i=0;i<units.size();i++) {
			UnitGamePiece gp = (UnitGamePiece)units.get(i);
			// The fleet column shows the label of the stack piece the unit sits in, blank when it
			// sits in none.
			GamePiece fleet = gp.inStack() ? gc.getGamePiece(gp.getStackPiece()) : null;
			model.addRow(new Object[]{gp.getLabel(),gp.getRace(),gp.getUnitType(),fleet == null ? "" : fleet.getLabel()});
		}
		// Combo items are added in the order of fleets, so the combo index is the index into
		// fleets, as units' index is the table row.
		cmbFleet.removeAllItems();
		for(int i=0;i<fleets.size();i++) {
			cmbFleet.addItem(((GamePiece)fleets.get(i)).getLabel());
		}
	}

	static boolean isFleet(UnitGamePiece gp) {
		// A piece counts as a fleet by being a stack piece or by its unit type, so an empty fleet
		// still counts.
		return gp.isStackPiece() || UnitGamePieceAttributes.FLEET_DESIGNATOR.equals(gp.getUnitType());
	}

	/**
	 * The ids of the selected units, grouped by the id of the fleet that holds them (null for
	 * units in no fleet).
	 */
	HashMap getSelectedByFleet() {
		HashMap byFleet = new HashMap();
		int[] rows = table.getSelectedRows();
		for(int i=0;i<rows.length;i++) {
			UnitGamePiece gp = (UnitGamePiece)units.get(rows[i]);
			// HashMap takes a null key, so units in no fleet form one group under null.
			String fleetId = gp.inStack() ? gp.getStackPiece() : null;
			ArrayList ids = (ArrayList)byFleet.get(fleetId);
			if (ids == null) {
				ids = new ArrayList();
				byFleet.put(fleetId,ids);
			}
			ids.add(gp.getID());
		}
		return byFleet;
	}

	GamePiece getSelectedFleet() {
		int index = cmbFleet.getSelectedIndex();
		// With no fleet in the combo the user is warned, and callers do nothing.
		if (index < 0) {
			JOptionPane.showMessageDialog(this,"There is no fleet in this hex.","Manage Fleets",JOptionPane.WARNING_MESSAGE);
			return null;
		}
		return (GamePiece)fleets.get(index);
	}

	GamePlugin getPlugin() {
		return gc.getGamePlugin();
	}

	public void actionPerformed(ActionEvent e) {
		try {
			DlgUtils.invokeHandler(this,e);
		} catch(IllegalArgumentException iae) {
			// the plugin refuses, e.g. when the race has no fleet definition
			JOptionPane.showMessageDialog(this,iae.getMessage(),"Manage Fleets",JOptionPane.ERROR_MESSAGE);
		}
		// Runs after every handler, even after a refusal, so table and combo keep matching the
		// plugin's pieces.
		refresh();
	}

	/**
	 * Makes a fleet of the selected units' race (of the first unit of the hex when none is
	 * selected) and moves the selected units into it.
	 */
	public void onbtnNew() {
		String race = null;
		if (table.getSelectedRow() >= 0)
			race = ((UnitGamePiece)units.get(table.getSelectedRow())).getRace();
		else if (units.size() > 0)
			race = ((UnitGamePiece)units.get(0)).getRace();
		if (race == null || loc == null)
			return;
		String name = JOptionPane.showInputDialog(this,"Enter Fleet Name:","New Fleet",JOptionPane.QUESTION_MESSAGE);
		// Only Cancel stops here; an empty name still makes a fleet.
		if (name == null)
			return;

		String breakDown = race + "/" + UnitGamePieceAttributes.FLEET_DESIGNATOR;
		HashMap byFleet = getSelectedByFleet();
		if (byFleet.isEmpty()) {
			// Nothing selected: an empty fleet is created at the hex.
			getPlugin().createStack(breakDown,name,loc);
			return;
		}
		String newFleetId = null;
		// The first group is split off into the new fleet, whose id splitStack returns; later
		// groups are moved into it. HashMap order is not fixed, so which group comes first is
		// arbitrary, and a null id stands for units in no fleet.
		for(Iterator it=byFleet.keySet().iterator();it.hasNext();) {
			String fromId = (String)it.next();
			ArrayList ids = (ArrayList)byFleet.get(fromId);
			if (newFleetId == null)
				newFleetId = getPlugin().splitStack(breakDown,fromId,name,ids);
			else
				getPlugin().moveUnitsToStack(fromId,newFleetId,ids);
		}
	}

	/**
	 * Moves the selected units into the fleet chosen in the combo.
	 */
	public void onbtnJoin() {
		GamePiece fleet = getSelectedFleet();
		if (fleet == null)
			return;
		HashMap byFleet = getSelectedByFleet();
		for(Iterator it=byFleet.keySet().iterator();it.hasNext();) {
			String fromId = (String)it.next();
			// Units already in the chosen fleet stay; the null group joins from no fleet.
			if (!fleet.getID().equals(fromId))
				getPlugin().moveUnitsToStack(fromId,fleet.getID(),(ArrayList)byFleet.get(fromId));
		}
	}

	/**
	 * Takes the selected units out of their fleets.
	 */
	public void onbtnLeave() {
		HashMap byFleet = getSelectedByFleet();
		for(Iterator it=byFleet.keySet().iterator();it.hasNext();) {
			String fromId = (String)it.next();
			// Units in no fleet are skipped; a null target takes the others out.
			if (fromId != null)
				getPlugin().moveUnitsToStack(fromId,null,(ArrayList)byFleet.get(fromId));
		}
	}

	public void onbtnRename() {
		GamePiece fleet = getSelectedFleet();
		if (fleet == null)
			return;
		String name = (String)JOptionPane.showInputDialog(this,"Enter Fleet Name:","Rename Fleet",
			JOptionPane.QUESTION_MESSAGE,null,null,fleet.getLabel());
		if (name != null)
			getPlugin().updatePieceLabel(fleet.getID(),name);
	}

	/**
	 * Takes every unit out of the fleet chosen in the combo, then removes the fleet piece.
	 */
	public void onbtnDisband() {
		GamePiece fleet = getSelectedFleet();
		if (fleet == null)
			return;
		// Units are moved out before the fleet piece is removed; the plugin gets a copy of the
		// ids, not the fleet's own Vector.
		getPlugin().moveUnitsToStack(fleet.getID(),null,new ArrayList(fleet.getStackPieceIds()));
		getPlugin().removePiece(fleet.getID());
	}

	public void onbtnClose() {
		dispose();
	}
}
