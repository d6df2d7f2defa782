/*
 * Provides a modal dialog that lets the local player launch seeking weapons from several of their
 * own moving pieces at once. init fills a MultiShipLauncherTableModel with the player's
 * SFBMovingGamePiece instances and attaches list editors for the facing, target and expendable
 * columns. It then shows the dialog, so the constructor returns only after the dialog closes.
 * Edits to the prefix, the starting number or the include-launcher box rename the pending counters
 * through the model. On OK the rows are validated and the naming settings are saved as game board
 * properties; the caller then reads wasCancelled and getTargetSelection and can pass that map to
 * launchExpendables.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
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

public class MultiUnitLaunchSeekingWeaponDlg extends JDialog implements ActionListener, DocumentListener, ItemListener {
    Vector gps;
    JTable launchersTable;
    JTextField prefix;
    JTextField starting;
    JCheckBox includeLauncher;
    /**
     * Holds "." plus the board's current turn impulse as user text. It is captured once in init
     * and passed to every rename.
     */
    String turnImpulse;
    /**
     * Starts true, so closing the dialog any way other than a successful OK reports a cancel.
     */
    boolean wasCancelled = true;
    /**
     * Chooses the counter type through getCounterType and keys the stored starting number. A value
     * of 2 also changes the default prefix.
     */
    int boxType;
    SFBPlugin plugin;

    public MultiUnitLaunchSeekingWeaponDlg(Frame frame, String title, SFBPlugin plugin, int boxType) {
        super(frame, title, true);
        this.plugin = plugin;
        this.boxType = boxType;
        init();
    }

    protected void init() {
        MultiShipLauncherTableModel model = new MultiShipLauncherTableModel(boxType);

        String[] facings = { "A", "B", "C", "D", "E", "F" };
        Vector targets = plugin.getTargets(false);

        turnImpulse = "." + ((SFBGameBoard) plugin.getGameBoard()).getCurrentTurnImpulse().toUserString();
        Vector pieces = plugin.getGameController().getMyGamePieces(false);
        // Only SFBMovingGamePiece entries become rows; any other pieces the player owns are
        // skipped.
        for (int i = 0; i < pieces.size(); i++) {
            if (pieces.elementAt(i) instanceof SFBMovingGamePiece)
                model.addGamePiece((SFBMovingGamePiece) pieces.elementAt(i));
        }
        model.autoSelect();
        launchersTable = new JTable(model);
        // Column indexes 5, 6 and 4 are tied to the model's column layout: facing letters A to F,
        // the target list, and the per-row expendable choices. Reordering the model's columns
        // means changing these numbers.
        TableColumn col = launchersTable.getTableHeader().getColumnModel().getColumn(5);
        // Sizes the viewport to the whole table, so pack shows every row without scrolling where
        // it fits.
        launchersTable.setPreferredScrollableViewportSize(launchersTable.getPreferredSize());
        col.setCellEditor(new ListCellEditor(facings));
        col = launchersTable.getTableHeader().getColumnModel().getColumn(6);
        col.setCellEditor(new ListCellEditor(GamePieceListInfo.createGamePieceListInfo(targets)));
        col = launchersTable.getTableHeader().getColumnModel().getColumn(4);
        // LauncherExpendables copies each row's type list at construction time, so every piece
        // must already be added to the model by this point.
        col.setCellEditor(new DynamicListCellEditor(new LauncherExpendables(model)));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(launchersTable), BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
        getContentPane().add(panel, BorderLayout.EAST);

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        prefix = new JTextField(10);
        starting = new JTextField(4);
        // The prefix key is shared by all box types, with a default of "P" for boxType 2 and "D"
        // otherwise. The starting number below is stored separately for each boxType.
        prefix.setText((String) plugin.getGameBoard().getProperty("SFB.MultiLaunchSeekingWeapon.prefix", boxType == 2 ? "P" : "D"));
        starting.setText((String) plugin.getGameBoard().getProperty("SFB.MultiLaunchSeekingWeapon.startingWith." + boxType, "1"));

        // The flag is stored as the string "1" or "0" and defaults to included.
        boolean include = "1".equals(plugin.getGameBoard().getProperty("SFB.MultiLaunchSeekingWeapon.includeLauncher", "1"));

        // Listeners are attached only after the initial setText calls. Otherwise those calls would
        // run updateDroneNames before includeLauncher exists and fail on a null field.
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
        // Names the rows once up front, so the table shows names before the user edits anything.
        updateDroneNames();

        pack();
        UIUtils.centerDialog(this);
        // Because the dialog is modal, this call blocks until actionPerformed disposes it.
        show();
    }

    public boolean wasCancelled() {
        return wasCancelled;
    }

    public Map getTargetSelection() {
        return ((MultiShipLauncherTableModel) launchersTable.getModel()).getTargetSelection();
    }

    /**
     * Maps boxType to a counter type name: 3 gives Drone, 2 and 13 give Plasma, 4 gives Missile,
     * and any other value gives null.
     */
    public String getCounterType(int boxType) {
        if (boxType == 3)
            return "Drone";

        if (boxType == 2)
            return "Plasma";

        if (boxType == 13)
            return "Plasma";

        if (boxType == 4)
            return "Missile";

        return null;
    }

    /**
     * A null map is a no-op. Each key is a launching piece and its value is that piece's array of
     * ShipTargetSelection, launched with this dialog's counter type and boxType.
     */
    public void launchExpendables(Map map) {
        if (map == null)
            return;

        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            SFBMovingGamePiece gp = (SFBMovingGamePiece) iter.next();

            gp.launchExpendables((ShipTargetSelection[]) map.get(gp), getCounterType(boxType), boxType);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The checks run in order (targets, then types, then duplicate names). The first failure
        // shows an error and returns, leaving the dialog open for correction.
        if (e.getActionCommand().equals("OK")) {
            if (!checkNotTargeted()) {
                JOptionPane.showMessageDialog(launchersTable, "One or more racks/launchers marked for launch have no targets selected for it. Please resolve.",
                        "Target(s) not selected", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (!checkNotTypeSelected()) {
                JOptionPane.showMessageDialog(launchersTable, "One or more racks/launchers marked for launch have no type selected for it. Please resolve.",
                        "Type not selected", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (!checkDupNames()) {
                JOptionPane.showMessageDialog(launchersTable, "One or more names already in use. Please use a different prefix or starting number", "Duplicate Names",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.prefix", prefix.getText());
            // The saved start moves past the names just used. For example, a start of 5 with 3
            // launches saves 8, so the next dialog for this boxType begins at 8. Text that cannot
            // be parsed counts as 0.
            plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.startingWith." + boxType, "" + (getStartingWith() + launchCount()));
            plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.includeLauncher", includeLauncher.getModel().isSelected() ? "1" : "0");
            wasCancelled = false;
            dispose();
        } else if (e.getActionCommand().equals("CANCEL")) {
            dispose();
        }
    }

    protected int launchCount() {
        return ((MultiShipLauncherTableModel) launchersTable.getModel()).getLaunchCount();
    }

    protected boolean checkDupNames() {
        return ((MultiShipLauncherTableModel) launchersTable.getModel()).checkDupNames(plugin.getGameController());
    }

    protected boolean checkNotTypeSelected() {
        return ((MultiShipLauncherTableModel) launchersTable.getModel()).checkNotTypeSelected();
    }

    protected boolean checkNotTargeted() {
        return ((MultiShipLauncherTableModel) launchersTable.getModel()).checkNotTargeted();
    }

    /**
     * Empty or non-numeric text such as "12a" yields 0 instead of an error, because any Throwable
     * from parsing is swallowed.
     */
    protected int getStartingWith() {
        int startingWith = 0;
        try {
            startingWith = Integer.valueOf(starting.getText()).intValue();
        } catch (Throwable t) {
        }

        return startingWith;
    }

    /**
     * Renames every row from the current prefix, starting number, turn impulse and checkbox state.
     * It runs on each document change in either text field and on each checkbox toggle.
     */
    protected void updateDroneNames() {
        boolean bool = includeLauncher.getModel().isSelected();

        ((MultiShipLauncherTableModel) launchersTable.getModel()).rename(prefix.getText(), getStartingWith(), turnImpulse, bool);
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
     * Supplies the per-row choice list for the expendable column, built once from the model's
     * rows.
     */
    static class LauncherExpendables implements DynamicListCellEditor.ListChooser {
        ArrayList ordinance = new ArrayList();

        public LauncherExpendables(MultiShipLauncherTableModel model) {
            init(model);
        }

        protected void init(MultiShipLauncherTableModel model) {
            // A row with no type list gets a one-element array holding null. Any other row gets a
            // fresh blank ExpendableTypeDef first, followed by its types, so a row with two types
            // offers three choices.
            for (int i = 0; i < model.getRowCount(); i++) {
                Vector vec = model.getExpendableTypeDefs(i);
                if (vec == null) {
                    ordinance.add(new ExpendableTypeDef[1]);
                } else {
                    Vector ammo = new Vector();
                    ammo.addElement(new ExpendableTypeDef());
                    for (int j = 0; j < vec.size(); j++)
                        ammo.addElement(vec.elementAt(j));
                    ExpendableTypeDef[] defs = new ExpendableTypeDef[ammo.size()];

                    ammo.copyInto(defs);
                    ordinance.add(defs);
                }
            }
        }

        /**
         * The column argument is ignored. row must be below the row count at construction, or
         * ArrayList.get throws IndexOutOfBoundsException.
         */
        public Object[] getList(int row, int col) {
            return (Object[]) ordinance.get(row);
        }
    }
}
