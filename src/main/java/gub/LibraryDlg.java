package gub;

import gub.exceptions.ExceptionDlg;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import pd.pfranz.ui.HashVectorTableModel;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StreamUtil;

/**
 * Dialog for managing library files.
 * 
 * For each GamePlugin, a tab is added to this dialog.  The tab has a JTable containing a list of availible library files.  
 * 
 * downloads are handled by selecting the library files you want to download (using the JTables), then 
 * pushing the 'Download' button.
 * 
 * 'Update List' downloads the latest list of files that are availible for downloading.  The list also contains
 * various information about the file, depending on the GamePlugin's implementation of 
 * GamePluginLibrary. 
 */
public class LibraryDlg extends JFrame implements ActionListener, ItemListener {

	public static final String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";

	public static final String ACTION_UPLOAD = "ACTION_UPLOAD";

	public static final String ACTION_CANCEL = "ACTION_CANCEL";

	public static final String ACTION_UPDATE_LIST = "ACTION_UPDATE_LIST";

	public static final String ACTION_EXPORT_LIST = "ACTION_EXPORT_LIST";

	JLabel status;

	JTabbedPane tab; // for the tabs

	// List of GameLibraries
	Hashtable<String, GamePluginLibrary> libs = new Hashtable<>(); 
  
	// List of Combos
	Hashtable comboS = new Hashtable(); 

	// TableS
	Hashtable tables = new Hashtable(); 

	// List of Buttons
	Vector btns = new Vector(); 

	JButton cancelBtn;

	boolean downloading = false;

	boolean cancel = false;

	// Table and displayed vector the running update check was started on.
	JTable checkTable;

	Vector checkVector;

	String currentUploadDir;

	public LibraryDlg(String name) {
		super(name);

		init();
	}

	protected void init() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel wrapPanel = new JPanel(new BorderLayout());
		JPanel statusPanel = new JPanel(new BorderLayout());

		tab = new JTabbedPane();

		getContentPane().setLayout(new BorderLayout());
		status = new JLabel("Status Bar");

		statusPanel.setBorder(new javax.swing.border.BevelBorder(
				javax.swing.border.BevelBorder.LOWERED));
		statusPanel.add(status, BorderLayout.CENTER);

		btns.addElement(addButton(buttonPanel, "Download", 'D', ACTION_DOWNLOAD));
		btns.addElement(addButton(buttonPanel, "Upload New File(s)", 'N',
				ACTION_UPLOAD));
		btns.addElement(addButton(buttonPanel, "Update List", 'U',
				ACTION_UPDATE_LIST));
		btns.addElement(addButton(buttonPanel, "Export List", 'E',
				ACTION_EXPORT_LIST));

		cancelBtn = addButton(buttonPanel, "Close", 'C', ACTION_CANCEL);

		wrapPanel.add(buttonPanel, BorderLayout.NORTH);
		wrapPanel.add(statusPanel, BorderLayout.SOUTH);

		getContentPane().add(wrapPanel, BorderLayout.SOUTH);
		getContentPane().add(tab, BorderLayout.CENTER);

		addPluginTabs();

		// set selected tab (from user info properties)
		setSelectedTab(GUB.getUserInfoProp("Library.selectedTab",
				GUB.getGUB().getProperties().getProperty("defaultLibraryTab",""))); 

		pack();

		// Runs after pack so saved bounds override the packed size.
		Util.restoreWindowBounds(this, "LibraryDlgBounds");

		// Closing goes through RestoreBounds so the window can't close mid-download and bounds and
		// tab get saved first.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new RestoreBounds());

		show();
	}

	protected void addPluginTabs() {
		JTabbedPane tab = getTabbedPane();
		Hashtable hash = GUB.getGamePlugins();
		Enumeration enumKeys = hash.elements();

		while (enumKeys.hasMoreElements()) {
			GamePluginDefinition def = (GamePluginDefinition) enumKeys.nextElement();

			GamePluginLibrary lib = def.getPluginLibrary();
			String[] entryInfo = lib.getVisibleEntryInfo();
			libs.put(def.getId(), lib);

			JPanel panel = new JPanel(new BorderLayout());
			JTable table = new JTable(new HashVectorTableModel(lib.getLibraryEntriesAsHash(), entryInfo, entryInfo));
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			JComponent comp = new JScrollPane(table);

			panel.add(comp, BorderLayout.CENTER);

			tables.put(def.getId(), table);

			if (entryInfo != null && entryInfo.length > 0) {
				// make combox with the first element from entryInfo
				JPanel perPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				perPanel.add(new JLabel("" + entryInfo[0] + " : "));

				JComboBox breakDown;
				if (getBreakDownList(lib) != null) {
					breakDown = new JComboBox(getBreakDownList(lib));
				} else {
					breakDown = new JComboBox();
				}

				perPanel.add(breakDown);

				comboS.put(def.getId(), breakDown);

				breakDown.addItemListener(this);

				panel.add(perPanel, BorderLayout.SOUTH);
			}

			// The tab title is the plugin id, which is the key into libs, tables and comboS;
			// renaming a tab breaks those lookups.
			tab.addTab(def.getId(), panel);
		}
	}

	/**
	 * Set the selected tab by its title.
	 */
	protected void setSelectedTab(String title) {
		if (title == null || "".equals(title))
			return;

		for (int i = 0; i < tab.getTabCount(); i++) {
			if (title.equals(tab.getTitleAt(i))) {
				tab.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Saves that currently selected tab to a property kept with UserInfo.
	 */
	protected void saveSelectedTab() {
		// An empty value clears the saved tab; setSelectedTab ignores it on the next open.
		if (tab.getSelectedIndex() < 0)
			GUB.setUserInfoProp("Library.selectedTab", "");
		else
			GUB.setUserInfoProp("Library.selectedTab", tab.getTitleAt(tab.getSelectedIndex()));
	}

	/**
	 * Return a vector of the distinct values of the first visible entry info field, preceded by an empty entry,
	 * for use in a combo box; null if the library has no entries.
	 */
	protected Vector getBreakDownList(GamePluginLibrary lib) {
		String[] info = lib.getVisibleEntryInfo();
		Vector entries = lib.getLibraryEntriesAsHash();

		// Null tells the caller to build an empty combo, so a library with no entries still gets
		// the filter row.
		if (entries == null || entries.size() == 0) {
			return null;
		}
		
		Vector<String> vec = new Vector<>();
		// The leading empty item means "no filter", which filterList treats as showing every
		// entry.
		vec.addElement("");

		for (int i = 0; i < entries.size(); i++) {
			// Assumes every entry carries the first visible info field; a row missing it adds a
			// null item to the combo, once.
			Hashtable hash = (Hashtable) entries.elementAt(i);
			if (!(vec.contains((String) hash.get(info[0])))) {
				vec.addElement((String) hash.get(info[0]));
			}
		}

		return vec;
	}

	public JTabbedPane getTabbedPane() {
		return tab;
	}

	protected JButton addButton(JPanel panel, String name, char hotKey, String actionCommand) {
		JButton btn = new JButton(name);

		btn.setMnemonic(hotKey);
		btn.setActionCommand(actionCommand);
		btn.addActionListener(this);
		panel.add(btn);

		return btn;
	}

	protected JTable getSelectedTable() {
		String id = getSelectedId();
		if (id == null)
			return null;

		return (JTable) tables.get(id);
	}

	protected String getSelectedId() {
		int index = tab.getSelectedIndex();
		if (index < 0)
			return null;
		else
			return tab.getTitleAt(index);
	}

	public void filterList(String select) {
		String id = getSelectedId();
		JTable table = getSelectedTable();

		if (id == null || table == null)
			return;

		GamePluginLibrary lib = (GamePluginLibrary) libs.get(id);
		String[] info = lib.getVisibleEntryInfo();

		Vector entries = lib.getLibraryEntriesAsHash();
		Vector vec = null;

		// Null or empty selection shows the library's own vector; otherwise a new vector holds
		// only rows whose first visible field equals the selection.
		if (select == null || select.length() == 0) {
			vec = entries;
		} else {
			vec = new Vector();
			for (int i = 0; i < entries.size(); i++) {
				Hashtable hash = (Hashtable) entries.elementAt(i);
				if (select.equals((String) hash.get(info[0]))) {
					vec.addElement(hash);
				}
			}
		}

		// Replacing the model drops the current row selection, so downloads always act on rows
		// chosen after the last filter.
		table.setModel(new HashVectorTableModel(vec, lib
				.getVisibleEntryInfo(), lib.getVisibleEntryInfo()));
	}

	protected void enableBtns(boolean enable) {
		for (int i = 0; i < btns.size(); i++) {
			((JButton) btns.elementAt(i)).setEnabled(enable);
		}

		if (enable)
			cancelBtn.setText("Close");
		else
			cancelBtn.setText("Cancel");
	}

	protected void updateStatus(String text) {
		status.setText(text);

		// Forces a relayout and repaint so the new text shows while worker threads keep posting
		// updates.
		status.invalidate();
		status.repaint();
	}

	public void itemStateChanged(ItemEvent e) {
		// Reads the combo of the tab now showing, not the one that fired; a tab without a combo
		// has no entry here.
		JComboBox combo = (JComboBox) comboS.get(getSelectedId());
		filterList((String) combo.getSelectedItem());
	}

	class EnableBtns implements Runnable {
		boolean enabled;

		public EnableBtns(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public void run() {
			enableBtns(enabled);
		}

    }

	class ShowException implements Runnable {
		String msg;

		String title;

		Throwable e;

		public ShowException(String title, String msg, Throwable t) {
			this.title = title;
			this.msg = msg;
			e = t;
		}

		@Override
		public void run() {
			new ExceptionDlg(Util.getFirstFrame(tab), title, msg, e, true);
		}

    }

	class ShowMsg implements Runnable {
		String msg;

		public ShowMsg(String msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			JOptionPane.showMessageDialog(LibraryDlg.this, msg);
		}

    }

	class UpdateStatus implements Runnable {
		String msg;

		public UpdateStatus(String msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			updateStatus(msg);
		}

    }

	class DownloadFiles implements Runnable {
		GamePluginLibrary lib;

		Vector entries;

		public DownloadFiles(GamePluginLibrary lib, Vector entries) {
			this.lib = lib;
			this.entries = entries;
		}

		@Override
		public void run() {
			boolean error = false;

			for (int i = 0; i < entries.size(); i++) {
				Hashtable hash = (Hashtable) entries.elementAt(i);
				String path = (String) hash.get("path");
				String desc = (String) hash.get("Description");

				// check to see of the user hit cancel
				if (cancel)
					break;

				SwingUtilities.invokeLater(new UpdateStatus("Downloading "
						+ (i + 1) + " of " + entries.size() + " : " + path
						+ " (" + desc + ")"));

				try {
					Properties props = GUB.getDefaultUserInfoProps();
					String username = props.getProperty("username");
					String password = props.getProperty("password");

					lib.downloadFile(username, password, path);
				} catch (Throwable e) {
					SwingUtilities.invokeLater(new ShowException(
							"Download Error",
							("Problem downloading the file " + path), e));

					error = true;
				}
			}

			// show a success message (if no errors occured)
			if (!error)
				SwingUtilities
						.invokeLater(new ShowMsg(
								"File(s) successfully downloaded"));

			SwingUtilities.invokeLater(new UpdateStatus("Done"));

			// re-enable the buttons and turn Cancel back into Close
			SwingUtilities.invokeLater(new EnableBtns(true));
			// Set from the worker thread while Close reads it on the event thread, so a click just
			// before this line still only cancels.
			downloading = false;
		} // run

    }

	/**
	 * Downloads the latest list for the currently selected GamePlugin/Library
	 */
	class UpdateLibraryList implements Runnable {
		GamePluginLibrary lib;

		public UpdateLibraryList(GamePluginLibrary lib) {
			this.lib = lib;
		}

		@Override
		public void run() {
			SwingUtilities.invokeLater(new UpdateStatus(
					"Downloading Library List..."));

			// download the latest library listing from the server
			try {
				Properties props = GUB.getDefaultUserInfoProps();
				String username = props.getProperty("username");
				String password = props.getProperty("password");
				lib.updateList(username, password);

				// On success the buttons stay disabled; UpdateTableList, or the check it may
				// start, re-enables them.
				SwingUtilities.invokeLater(new UpdateTableList());
			} catch (Throwable e) {
				SwingUtilities.invokeLater(new ShowException("Download Error",
						"Problem getting the latest list from the server.", e));

				// re-enable the buttons
				SwingUtilities.invokeLater(new EnableBtns(true));
				downloading = false;
			}
		} // run

    }

	/**
	 * Refreshes the table with the updated library list and offers to check
	 * the library for new or changed files.
	 * 
	 */
	class UpdateTableList implements Runnable {

		@Override
		public void run() {
			// Runs on the event thread and uses the tab selected now, so switching tabs during the
			// download refreshes that tab instead.
			JTable table = getSelectedTable();
			GamePluginLibrary lib = (GamePluginLibrary) libs.get(getSelectedId());
			JComboBox combo = (JComboBox) comboS.get(getSelectedId());

			updateStatus("Downloading Library List...");

			if (combo != null) {
				// filter the new list based on the selected combo item (if
				// availible)
				filterList((String) combo.getSelectedItem());
			} else {
				table.setModel(new HashVectorTableModel(
						lib.getLibraryEntriesAsHash(), lib
								.getVisibleEntryInfo(), lib
								.getVisibleEntryInfo()));
			}

			// Asked after the refresh so the check runs over the rows now displayed, filter
			// included.
			int result = JOptionPane.showConfirmDialog(LibraryDlg.this,
					"Library List successfully updated. Do you want to check for updates?",
					"Check for Updates",
					JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION) {
				// get the currently displayed vector
				Vector vec = ((HashVectorTableModel) table.getModel()).getVector();
				checkTable = table;
				checkVector = vec;
				// The check reads this vector from its own thread; the same vector backs the
				// table, so it must not change while the check runs.
				new Thread(new CheckForNewFiles(lib, vec)).start();
				vec = null;
			} else {
				// re-enable the buttons
				SwingUtilities.invokeLater(new EnableBtns(true));
				downloading = false;
			}
		}

	}

	/**
	 * Marks the entries whose files don't exist or have different checksums
	 * compared to the files currently in the library, then selects them in
	 * the table
	 * 
	 */
	class CheckForNewFiles implements Runnable {
		GamePluginLibrary lib;

		Vector entries;

		public CheckForNewFiles(GamePluginLibrary lib, Vector entries) {
			this.lib = lib;
			this.entries = entries;
		}

		@Override
		public void run() {
			// Indexed like the vector's rows, so row i of the table is selected when selected[i]
			// is true.
			boolean[] selected = new boolean[entries.size()];

			SwingUtilities.invokeLater(new UpdateStatus(
					"Checking Library List for Updates..."));

			for (int i = 0; i < entries.size(); i++) {
				Hashtable hash = (Hashtable) entries.elementAt(i);
				// Stays 0 when the list has no checksum or one Long can't parse, so a local file
				// is still selected unless its checksum is also 0.
				long checkSum = 0;

				SwingUtilities.invokeLater(new UpdateStatus("Checking "
						+ (String) hash.get("path") + " for update..."));

				// check to see of the user hit cancel
				if (cancel)
					break;

				// get the checksum of the server file
				try {
					if (hash.get("checksum") != null)
						checkSum = Long.valueOf((String) hash.get("checksum")).longValue();
				} catch (Throwable t) { // an unparsable checksum is left at 0
				}

				long fileChecksum = lib.getCheckSum((String) hash.get("path"));

				// A missing local file is always selected, whatever the checksums say.
				if (!lib.fileExist((String) hash.get("path"))
				|| (fileChecksum != checkSum)){ // if checksums differ, select it

					selected[i] = true;
				}

				hash = null;
			} // for

			SwingUtilities.invokeLater(new UpdateStatus("Done Checking."));
			// Sent even after a cancel; entries not yet reached stay unselected.
			SwingUtilities.invokeLater(new UpdateTableSelection(selected));
		} // run

    }

	/**
	 * Selects the rows in a table that have been marked
	 */
	class UpdateTableSelection implements Runnable {
		boolean[] selected;

		public UpdateTableSelection(boolean[] selected) {
			this.selected = selected;
		}

		@Override
		public void run() {
			JTable table = checkTable;
			// Rows are marked only while the table still shows the vector that was checked.
			boolean sameList = ((HashVectorTableModel) table.getModel()).getVector() == checkVector;

			for (int i = 0; i < selected.length; i++) {
				if (sameList && selected[i]) {
					// Adds to the current selection rather than replacing it, so rows the user
					// already picked stay selected.
					table.addRowSelectionInterval(i, i);
				}
			}

			// re-enable the buttons
			SwingUtilities.invokeLater(new EnableBtns(true));
			downloading = false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		Properties props = GUB.getDefaultUserInfoProps();
		String username = props.getProperty("username");
		String password = props.getProperty("password");

		// While a job runs, Close only sets the cancel flag for the worker loop to see; the window
		// stays open until the job ends.
		if (ae.getActionCommand().equals(ACTION_CANCEL)) {
			if (downloading == false) {
				// save the currently selected tab
				saveSelectedTab();
				Util.saveWindowBounds(this, "LibraryDlgBounds");
				dispose();
			}
			// Also set after dispose, harmlessly, since the next job clears it before starting.
			cancel = true;
		} else if (ae.getActionCommand().equals(ACTION_UPLOAD)) {
			if (getSelectedId() == null)
				return;

			new UploadDlg(this, getSelectedId(), true, (GamePluginLibrary) libs.get(getSelectedId()));
		} else if (ae.getActionCommand().equals(ACTION_DOWNLOAD)) {
			// Row indexes are read against the model's own vector, so they match only while no
			// sort or filter sits between view and model.
			JTable table = getSelectedTable();
			String id = getSelectedId();
			Vector vec; // rows corresponding to list
			boolean error = false;

			// Check first to see that something is selected
			if (table == null)
				return;

			GamePluginLibrary lib = (GamePluginLibrary) libs.get(id);
			int[] rows = table.getSelectedRows();

			// get the currently displayed vector
			vec = ((HashVectorTableModel) table.getModel()).getVector();

			Vector entries = new Vector();
			// Selecting nothing gives an empty array, not null, so the download thread still
			// starts and reports success for zero files.
			if (rows == null)
				return;

			for (int i = 0; i < rows.length; i++) {
				entries.addElement(vec.elementAt(rows[i]));
			}

			// Buttons go off and the flag goes on before the thread starts, so a second Download
			// or Update List can't overlap this one.
			enableBtns(false);
			downloading = true;
			// Clears a cancel left over from an earlier run; without it the new loop would stop at
			// its first entry.
			cancel = false;

			new Thread(new DownloadFiles(lib, entries)).start();
		} else if (ae.getActionCommand().equals(ACTION_UPDATE_LIST)) {
			String id = getSelectedId();
			JTable table = getSelectedTable();

			// Check first to see that something is selected
			if (id == null || table == null)
				return;

			GamePluginLibrary lib = (GamePluginLibrary) libs.get(id);

			enableBtns(false);
			downloading = true;
			cancel = false;

			Thread th = new Thread(new UpdateLibraryList(lib));
			th.start();
		} else if (ae.getActionCommand().equals(ACTION_EXPORT_LIST)) {
			String id = getSelectedId();
			JTable table = getSelectedTable();

			// Check first to see that something is selected
			if (id == null || table == null)
				return;

			GamePluginLibrary lib = (GamePluginLibrary) libs.get(id);

			// Show the File Chooser
			JFileChooser choose = new JFileChooser();
			choose.setFileFilter(new ExtensionFilter("csv", "Comma Separated"));

			// show the dlg and wait for the user to respond
			int result = choose.showSaveDialog(Util.getFirstFrame(tab));

			if (result == JFileChooser.APPROVE_OPTION) {
				// Ensures the saved name ends in ".csv" whatever the user typed.
				File file = Util.enforceExtension(choose.getSelectedFile(),
						".csv");
				
				try {
					// Export copies the library's list file unchanged, so the CSV is whatever that
					// file holds.
					StreamUtil.copyFile(lib.getLibraryFilename(), file
							.getPath());
				} catch (IOException ioe) {
					new ExceptionDlg(Util.getFirstFrame(tab),
							"Export Library List Failed",
							"Unable to export file", ioe, true);
				}
			}
		}

	}

	class RestoreBounds extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			if (downloading == false) {
				// save the currently selected tab
				saveSelectedTab();
				Util.saveWindowBounds(LibraryDlg.this, "LibraryDlgBounds");
				dispose();
			}
		}
	}
}
