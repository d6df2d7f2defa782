/*
 * Lets the user build a drone load limited by capacity, moving DroneTypeWrapper entries between a
 * load list and an optional storage list. The constructor fills both list models from the given
 * vectors, then init lays out the window and shows it. Each addition goes through addToLoad, which
 * checks the summed container sizes against capacity, and updateRoom refreshes the label after
 * each command. On OK the models are copied back into loadout and droneStorage, which the getters
 * return.
 */
package gub.plugins.game.sfb.expendable;

import gub.Util;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog that loads drones (a scatter pack): drones come from the drone library of libType
 * or from the ship's drone storage, and the sizes of their containers may not pass the capacity.
 * Results are read after the constructor returns.
 */
public class SelectDronesDlg extends JDialog implements ActionListener {
	/**
	 * Action commands of the four list buttons, handled by this dialog's actionPerformed.
	 */
	static final String ACTION_ADD = "ACTION_ADD";
	static final String ACTION_REMOVE = "ACTION_REMOVE";
	static final String ACTION_FROM_STORAGE = "ACTION_FROM_STORAGE";
	static final String ACTION_TO_STORAGE = "ACTION_TO_STORAGE";

	String libType;
	float capacity;
	SFBPlugin plugin;
	DefaultListModel load = new DefaultListModel();
	DefaultListModel storage = new DefaultListModel();
	JList loadList = new JList(load);
	JList storageList = new JList(storage);
	JLabel room = new JLabel();
	/**
	 * Null means the ship has no storage: no storage column or transfer buttons are built, and OK
	 * leaves it null.
	 */
	Vector droneStorage;
	/**
	 * Stays null unless OK is pressed while canChange holds.
	 */
	Vector loadout;
	boolean canChange;

	public SelectDronesDlg(Frame frame, String title, Vector drones, String libType, float capacity,
			boolean canChange, Vector droneStorage, SFBPlugin plugin) {
		super(frame, title, true);
		this.libType = libType;
		this.capacity = capacity;
		this.plugin = plugin;
		this.droneStorage = droneStorage;
		this.canChange = canChange;
		fill(load, drones);
		fill(storage, droneStorage);
		init();
	}

	protected void init() {
		JPanel lists = new JPanel(new GridLayout(1, droneStorage == null ? 1 : 2));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(room, BorderLayout.NORTH);
		panel.add(new JScrollPane(loadList), BorderLayout.CENTER);
		lists.add(panel);
		JPanel buttons = new JPanel(new GridLayout(0, 1));
		buttons.add(createButton("Add from Library", ACTION_ADD, canChange));
		buttons.add(createButton("Remove", ACTION_REMOVE, canChange));
		if (droneStorage != null) {
			panel = new JPanel(new BorderLayout());
			panel.add(new JLabel("Drone Storage"), BorderLayout.NORTH);
			panel.add(new JScrollPane(storageList), BorderLayout.CENTER);
			lists.add(panel);
			buttons.add(createButton("Xfer from Storage", ACTION_FROM_STORAGE, canChange));
			buttons.add(createButton("Xfer to Storage", ACTION_TO_STORAGE, canChange));
		}
		panel = new JPanel(new BorderLayout());
		panel.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		panel.add(buttons, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lists, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.EAST);
		updateRoom();
		pack();
		UIUtils.centerDialog(this);
		// The dialog is modal, so this call returns only after OK or Cancel has disposed it, and
		// the constructor returns then too.
		show();
	}

	JButton createButton(String label, String action, boolean enabled) {
		JButton button = Util.makeButton(label, action, this);
		button.setEnabled(enabled);
		return button;
	}

	/**
	 * A null vector leaves the model empty; each element must be an ExpendableTypeDef or the cast
	 * fails.
	 */
	static void fill(DefaultListModel model, Vector defs) {
		for (int i = 0; defs != null && i < defs.size(); i++)
			model.addElement(new DroneTypeWrapper((ExpendableTypeDef) defs.elementAt(i)));
	}

	static Vector defs(DefaultListModel model) {
		Vector vec = new Vector();
		for (int i = 0; i < model.size(); i++)
			vec.addElement(((DroneTypeWrapper) model.elementAt(i)).getDef());
		return vec;
	}

	/** The container size of a drone; 0 when its container is unknown. */
	float sizeOf(ExpendableTypeDef def) {
		// Looked up on each call by the library type name, so if no ExpendableType matches it,
		// every drone counts as size 0 and never uses up room.
		ExpendableType type = ExpendableType.getType(libType);
		ContainerType container = type == null ? null : type.getContainerType(def.getContainerType());
		return container == null ? 0 : container.getSize();
	}

	float used() {
		float total = 0;
		for (int i = 0; i < load.size(); i++)
			total += sizeOf(((DroneTypeWrapper) load.elementAt(i)).getDef());
		return total;
	}

	void updateRoom() {
		room.setText("Loaded: " + used() + " of " + capacity);
	}

	/** Adds a drone to the load if there is room for it. */
	boolean addToLoad(ExpendableTypeDef def) {
		// The test is strictly greater than, so a drone that fills the room exactly still fits:
		// with capacity 4, 3 used and size 1, the total is 4, which is not more than 4, so the
		// drone is added.
		if (used() + sizeOf(def) > capacity) {
			JOptionPane.showMessageDialog(this, "There is no room left for " + def, "No Room", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		load.addElement(new DroneTypeWrapper(def));
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("OK".equals(cmd)) {
			// Without canChange, OK leaves loadout null, the same as cancel.
			if (canChange) {
				loadout = defs(load);
				if (droneStorage != null)
					droneStorage = defs(storage);
			}
			dispose();
		} else if ("CANCEL".equals(cmd)) {
			// Storage transfers are dropped as well, since droneStorage still holds the vector
			// given to the constructor.
			loadout = null;
			dispose();
		} else if (ACTION_ADD.equals(cmd)) {
			Vector possible;
			try {
				possible = plugin.loadDroneLibrary(libType).getPossibleTypeDefs();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "Error loading the drone library " + libType, "Loading Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Drones are added in the order chosen, and adding stops at the first one that does
			// not fit, so any later ones are skipped even when they are smaller.
			ExpendableTypeDef[] chosen = new DroneSelectionDlg(UIUtil.getFirstFrame(this), "Select Drone(s)", possible).getDefinitions();
			for (int i = 0; chosen != null && i < chosen.length && addToLoad(chosen[i]); i++)
				;
		} else if (ACTION_REMOVE.equals(cmd) || ACTION_TO_STORAGE.equals(cmd)) {
			Object[] selected = loadList.getSelectedValues();
			for (int i = 0; i < selected.length; i++) {
				load.removeElement(selected[i]);
				if (ACTION_TO_STORAGE.equals(cmd))
					storage.addElement(selected[i]);
			}
		} else if (ACTION_FROM_STORAGE.equals(cmd)) {
			Object[] selected = storageList.getSelectedValues();
			// A drone leaves storage only once it is in the load; the loop ends at the first one
			// that does not fit, leaving it and the rest in storage.
			for (int i = 0; i < selected.length && addToLoad(((DroneTypeWrapper) selected[i]).getDef()); i++)
				storage.removeElement(selected[i]);
		}
		// Runs after every command except a failed library load, which returns early.
		updateRoom();
	}

	/** The new load, or null when nothing may have changed (cancelled or read only). */
	public Vector getDroneLoadout() {
		return loadout;
	}

	/** The drone storage after the transfers (the one given when cancelled). */
	public Vector getDroneStorage() {
		return droneStorage;
	}
}
