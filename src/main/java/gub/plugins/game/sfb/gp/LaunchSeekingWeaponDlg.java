/*
 * Modal dialog for launching seeking weapons from a set of launchers, with one table row per
 * launcher. A LauncherTableModel holds the rows: column 3 picks the ordnance type from per-row
 * choices, column 4 a facing from A to F, and column 5 a target from the plugin's target list.
 * Whenever the prefix, starting number or include-launcher control changes, the weapons in the
 * table are renamed. On OK the choices are validated, and the prefix, next starting number and
 * include flag are saved as game board properties for the next launch. The caller then reads
 * wasCancelled() and getTargetSelection().
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class LaunchSeekingWeaponDlg extends JDialog implements ActionListener,
		DocumentListener, ItemListener {
	SFBMovingGamePiece gp;
	JTable launchersTable;
	JTextField prefix;
	JTextField starting;
	JCheckBox includeLauncher;
	/**
	 * A dot followed by the current turn and impulse, passed to rename along with the naming
	 * options.
	 */
	String turnImpulse;
	boolean wasCancelled = true;
	int boxType;

	public LaunchSeekingWeaponDlg(Frame frame, String title,
			SFBMovingGamePiece gp, Vector launchers, int boxType) {
		super(frame, title, true);
		this.gp = gp;
		this.boxType = boxType;
		init(launchers);
	}

	protected void init(Vector launchers) {
		LauncherTableModel model = new LauncherTableModel(launchers, boxType, gp);
		String[] facings = new String[] { "A", "B", "C", "D", "E", "F" };
		Vector targets = ((SFBPlugin) gp.getGamePlugin()).getTargets(false);
		turnImpulse = "."
				+ ((SFBGameBoard) gp.getGameBoard()).getCurrentTurnImpulse()
						.toUserString();
		// Runs on the model before the table is built: a launcher whose available list holds
		// exactly one type gets that type preselected in its row.
		autoSelectExpendableTypeDef(model, launchers);
		launchersTable = new JTable(model);

		// Columns are chosen by index, so these editors assume the model's column order of 3 type,
		// 4 facing and 5 target.
		TableColumn col = launchersTable.getTableHeader().getColumnModel()
				.getColumn(4);
		launchersTable.setPreferredScrollableViewportSize(launchersTable
				.getPreferredSize());
		col.setCellEditor(new ListCellEditor(facings));

		col = launchersTable.getTableHeader().getColumnModel().getColumn(5);
		col.setCellEditor(new ListCellEditor(
				GamePieceListInfo.createGamePieceListInfo(targets)));

		col = launchersTable.getTableHeader().getColumnModel().getColumn(3);
		// The type choices differ per row, so a dynamic editor asks LauncherExpendables for the
		// list of the row being edited.
		col.setCellEditor(new DynamicListCellEditor(new LauncherExpendables(
				launchers)));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(launchersTable), BorderLayout.CENTER);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(UIUtil.getVerticalOkCancelButtons(this, this),
				BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.EAST);

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		prefix = new JTextField(10);
		starting = new JTextField(4);
		// The default prefix is P for box type 2 and D for any other type.
		prefix.setText((String) gp.getGameBoard().getProperty(
				"SFB.LaunchSeekingWeapon.prefix",
				(boxType == 2) ? "P" : "D"));
		// Each box type keeps its own counter under a key ending in its type number, defaulting to
		// 1.
		starting.setText((String) gp.getGameBoard().getProperty(
				"SFB.LaunchSeekingWeapon.startingWith." + boxType, "1"));
		boolean include = "1".equals(gp.getGameBoard().getProperty(
				"SFB.LaunchSeekingWeapon.includeLauncher", "1"));
		prefix.getDocument().addDocumentListener(this);
		starting.getDocument().addDocumentListener(this);

		panel.add(new JLabel("Prefix: "));
		panel.add(prefix);
		panel.add(new JLabel("Starting Number: "));
		panel.add(starting);
		includeLauncher = new JCheckBox("Include Launcher/Rack", include);
		includeLauncher.addItemListener(this);
		panel.add(includeLauncher);
		getContentPane().add(panel, BorderLayout.NORTH);
		// Called once here so the table shows names before any field is edited.
		updateDroneNames();
		pack();
		UIUtils.centerDialog(this);
		show();
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

	public ShipTargetSelection[] getTargetSelection() {
		return ((LauncherTableModel) launchersTable.getModel())
				.getTargetSelection();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			// The checks run in order: targets, then types, then duplicate names. The first
			// failure shows an error and keeps the dialog open without saving anything.
			if (!checkNotTargeted()) {
				JOptionPane
						.showMessageDialog(
								launchersTable,
								"One or more racks/launchers marked for launch have no targets selected for it. Please resolve.",
								"Target(s) not selected",
								JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (!checkNotTypeSelected()) {
				JOptionPane
						.showMessageDialog(
								launchersTable,
								"One or more racks/launchers marked for launch have no type selected for it. Please resolve.",
								"Type not selected",
								JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (!checkDupNames()) {
				JOptionPane
						.showMessageDialog(
								launchersTable,
								"One or more names already in use. Please use a different prefix or starting number",
								"Duplicate Names", JOptionPane.ERROR_MESSAGE);
				return;
			}
			gp.getGameBoard().setProperty(
					"SFB.LaunchSeekingWeapon.prefix", prefix.getText());
			// Stores the next free number. With a starting number of 5 and 3 launches, the
			// property becomes 8, so the next dialog continues from there.
			gp.getGameBoard().setProperty(
					"SFB.LaunchSeekingWeapon.startingWith." + boxType,
					"" + (getStartingWith() + launchCount()));
			gp.getGameBoard().setProperty(
					"SFB.LaunchSeekingWeapon.includeLauncher",
					includeLauncher.getModel().isSelected() ? "1"
							: "0");
			wasCancelled = false;
			dispose();
		} else if (e.getActionCommand().equals("CANCEL")) {
			dispose();
		}
	}

	protected void autoSelectExpendableTypeDef(LauncherTableModel model,
			Vector launchers) {
		for (int i = 0; i < launchers.size(); i++) {
			ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
			Vector vec = box.getAvailableToLaunch();
			if ((vec != null) && (vec.size() == 1)) {
				model
						.setExpendableTypeDef(i, (ExpendableTypeDef) vec
								.elementAt(0));
			}
		}
	}

	protected int launchCount() {
		return ((LauncherTableModel) launchersTable.getModel()).getLaunchCount();
	}

	protected boolean checkDupNames() {
		return ((LauncherTableModel) launchersTable.getModel())
				.checkDupNames(gp.getGameController());
	}

	protected boolean checkNotTypeSelected() {
		return ((LauncherTableModel) launchersTable.getModel())
				.checkNotTypeSelected();
	}

	protected boolean checkNotTargeted() {
		return ((LauncherTableModel) launchersTable.getModel())
				.checkNotTargeted();
	}

	/**
	 * Empty or non-numeric text, or any other parsing failure, yields 0 instead of an error.
	 */
	protected int getStartingWith() {
		int startingWith = 0;

		try {
			startingWith = Integer.valueOf(starting.getText()).intValue();
		} catch (Throwable ex) {
		}

		return startingWith;
	}

	/**
	 * Every keystroke in either text field and every checkbox toggle reaches here, so the names in
	 * the table follow the controls as they are edited.
	 */
	protected void updateDroneNames() {
		boolean selected = includeLauncher.getModel().isSelected();
		((LauncherTableModel) launchersTable.getModel()).rename(prefix
				.getText(), getStartingWith(), turnImpulse, selected);
	}

	public void insertUpdate(DocumentEvent e) {
		updateDroneNames();
	}

	public void removeUpdate(DocumentEvent e) {
		updateDroneNames();
	}

	public void changedUpdate(DocumentEvent e) {
		updateDroneNames();
	}

	public void itemStateChanged(ItemEvent e) {
		updateDroneNames();
	}

	/**
	 * Supplies the type choices for column 3 as one array per launcher, kept in launcher order, so
	 * row i of the table must correspond to launcher i.
	 */
	static class LauncherExpendables implements
			DynamicListCellEditor.ListChooser {
		Vector ordinance = new Vector();

		public LauncherExpendables(Vector launchers) {
			init(launchers);
		}

		protected void init(Vector launchers) {
			for (int i = 0; i < launchers.size(); i++) {
				ExpendableBox box = (ExpendableBox) launchers.elementAt(i);
				Vector vec = box.getAvailableToLaunch();
				if (vec == null) {
					// A launcher with no available list gets a single empty slot: a one-element
					// array holding null.
					ordinance.addElement(new ExpendableTypeDef[1]);
				} else {
					Vector ammo = new Vector();
					ammo.addElement(new ExpendableTypeDef()); // NO Ordinance
					for (int j = 0; j < vec.size(); j++) {
						ammo.addElement(vec.elementAt(j));
					}
					// The array holds the no-ordnance entry at index 0, followed by the available
					// types in their own order.
					ExpendableTypeDef[] defs = new ExpendableTypeDef[ammo.size()];
					ammo.copyInto(defs);
					ordinance.addElement(defs);
				}
			}
		}

		/**
		 * The column is ignored; only the row selects the array, which is returned as it is.
		 */
		public Object[] getList(int row, int col) {
			return (Object[]) ordinance.elementAt(row);
		}
	}
}
