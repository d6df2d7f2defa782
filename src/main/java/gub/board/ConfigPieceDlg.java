/*
 * Edits a GameControlPanel.Configuration in a modal dialog: check boxes for its show flags, an
 * available list and a shown list with Add and Remove moving columns between them, Up and Down
 * ordering the shown columns, and a combo for the sort column. The constructor does not call show,
 * so the caller must show the dialog and then check wasCancelled. All edits act on the dialog's
 * own list models; only OK writes the flags, the shown column names and the sort key into conf,
 * while Cancel leaves conf unchanged.
 */
package gub.board;

import gub.GameController;
import gub.Util;
import gub.plugins.game.ColumnDescriptionComboModel;
import gub.plugins.game.ColumnDescriptionListModel;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;

/**
 * Modal dialog to configure the game control window: which parts it shows, which piece columns
 * its tables have and in what order, and the column the lists are sorted by. OK writes the choices
 * into the configuration passed in.
 */
public class ConfigPieceDlg extends JDialog implements ActionListener {
	static final String ACTION_ADD = "ACTION_ADD";
	static final String ACTION_REMOVE = "ACTION_REMOVE";
	static final String ACTION_UP = "ACTION_UP";
	static final String ACTION_DOWN = "ACTION_DOWN";

	/**
	 * The configuration passed in; it is changed in place only on OK.
	 */
	GameControlPanel.Configuration conf;
	boolean wasCancelled = true;

	JCheckBox showMiniMap = new JCheckBox("Show mini map");
	JCheckBox showMoveBtns = new JCheckBox("Show movement buttons");
	JCheckBox useSmallButtons = new JCheckBox("Small movement buttons");
	JCheckBox showActionBar = new JCheckBox("Show action bar");
	JCheckBox showChatArea = new JCheckBox("Show chat area");
	JCheckBox showNickList = new JCheckBox("Show nick list");
	JCheckBox showChatLog = new JCheckBox("Show chat log");

	ColumnDescriptionListModel available;
	ColumnDescriptionListModel shown;
	JList availableList;
	JList shownList;
	ColumnDescriptionComboModel sortModel;

	public ConfigPieceDlg(Frame frame, GameControlPanel.Configuration conf, GameController gc) {
		super(frame, "Configure Game Control", true);
		this.conf = conf;

		showMiniMap.setSelected(conf.showMiniMap);
		showMoveBtns.setSelected(conf.showMoveBtns);
		useSmallButtons.setSelected(conf.useSmallMovementButtons);
		showActionBar.setSelected(conf.showActionBar);
		showChatArea.setSelected(conf.showChatArea);
		showNickList.setSelected(conf.showNickList);
		showChatLog.setSelected(conf.showChatLog);
		JPanel checks = new JPanel(new GridLayout(0, 2));
		checks.add(showMiniMap);
		checks.add(showMoveBtns);
		checks.add(showActionBar);
		checks.add(useSmallButtons);
		checks.add(showChatArea);
		checks.add(showNickList);
		checks.add(showChatLog);

		// the configured columns in their order, then every other column the plugin knows
		List all = gc.getGamePlugin().getColumnsList().getColumns();
		// Used only to look up columns by name while building the shown list.
		ColumnDescriptionListModel allModel = new ColumnDescriptionListModel(all, false);
		List shownCols = new ArrayList();
		Vector names = conf.getColumns();
		for (int i = 0; i < names.size(); i++) {
			GamePlugin.ColumnDescription col = allModel.getValue((String) names.elementAt(i));
			// Names with no known column are dropped and repeats are kept once; for example names
			// [a, x, a] with x unknown give [a].
			if (col != null && !shownCols.contains(col)) shownCols.add(col);
		}
		// The remaining columns, in the plugin's order, start in the available list.
		List rest = new ArrayList(all);
		rest.removeAll(shownCols);
		available = new ColumnDescriptionListModel(rest, true);
		shown = new ColumnDescriptionListModel(shownCols, false);
		availableList = new JList(available);
		shownList = new JList(shown);

		JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
		buttons.add(Util.makeButton("Add >", ACTION_ADD, this));
		buttons.add(Util.makeButton("< Remove", ACTION_REMOVE, this));
		buttons.add(Util.makeButton("Up", ACTION_UP, this));
		buttons.add(Util.makeButton("Down", ACTION_DOWN, this));
		JPanel buttonHolder = new JPanel(new BorderLayout());
		buttonHolder.add(buttons, BorderLayout.NORTH);

		JPanel lists = new JPanel(new BorderLayout(5, 5));
		lists.setBorder(BorderFactory.createTitledBorder("Columns"));
		lists.add(listPanel("Available", availableList), BorderLayout.WEST);
		lists.add(buttonHolder, BorderLayout.CENTER);
		lists.add(listPanel("Shown", shownList), BorderLayout.EAST);

		// The sort combo lists every column, shown or not, and starts on the configured sortBy.
		sortModel = new ColumnDescriptionComboModel(all, true);
		sortModel.setSelectedItemByKey(conf.sortBy);
		JPanel sortPanel = new JPanel(new BorderLayout(5, 5));
		sortPanel.add(new JLabel("Sort by:"), BorderLayout.WEST);
		sortPanel.add(new JComboBox(sortModel), BorderLayout.CENTER);
		lists.add(sortPanel, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(checks, BorderLayout.NORTH);
		getContentPane().add(lists, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	JPanel listPanel(String title, JList list) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(title), BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(160, 200));
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

	/**
	 * Moves the selected entries from one list to the other, appending them.
	 */
	void move(JList from, ColumnDescriptionListModel fromModel, ColumnDescriptionListModel toModel) {
		// The selected indices are turned into values before anything is removed, since each
		// removal shifts the indices that follow.
		Object[] sel = fromModel.getValues(from.getSelectedIndices());
		for (int i = 0; i < sel.length; i++) {
			fromModel.removeElement(sel[i]);
			toModel.addElement(sel[i]);
		}
	}

	/**
	 * Moves the selected shown column one place up (delta -1) or down (delta 1).
	 */
	void shift(int delta) {
		int index = shownList.getSelectedIndex();
		int to = index + delta;
		// Does nothing without a selection or at either end; for example, with 3 columns shown,
		// index 2 and delta 1 give 3, which equals the size.
		if (index < 0 || to < 0 || to >= shown.getSize()) return;
		Object col = shown.getElementAt(index);
		shown.removeElementAt(index);
		shown.insertElementAt(col, to);
		// Reselecting the moved column lets repeated presses keep moving the same column.
		shownList.setSelectedIndex(to);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (ACTION_ADD.equals(cmd)) {
			move(availableList, available, shown);
		} else if (ACTION_REMOVE.equals(cmd)) {
			move(shownList, shown, available);
		} else if (ACTION_UP.equals(cmd)) {
			shift(-1);
		} else if (ACTION_DOWN.equals(cmd)) {
			shift(1);
		} else if ("OK".equals(cmd)) {
			conf.showMiniMap = showMiniMap.isSelected();
			conf.showMoveBtns = showMoveBtns.isSelected();
			conf.useSmallMovementButtons = useSmallButtons.isSelected();
			conf.showActionBar = showActionBar.isSelected();
			conf.showChatArea = showChatArea.isSelected();
			conf.showNickList = showNickList.isSelected();
			conf.showChatLog = showChatLog.isSelected();
			// The order of the shown list becomes the configured column order, stored by attribute
			// name.
			conf.setColumns(new Vector(shown.getAttributeNames()));
			// With no sort column selected, the old sortBy is kept.
			if (sortModel.getSelectedItem() != null) {
				conf.sortBy = sortModel.getSelectedKey();
			}
			wasCancelled = false;
			dispose();
		} else if ("CANCEL".equals(cmd)) {
			dispose();
		}
	}
}
