/*
 * Shows the drone library for one expendable type as a two-column table of definition names and
 * their types. Add, Edit and Remove buttons open a definition dialog or a confirmation, then write
 * the whole library back to disk. The library is loaded through the plugin by type name. setType
 * swaps libraries and hands each one to the table model. The buttons are enabled only when the
 * plugin reports that type's library as editable and it loaded without error.
 */
package gub.plugins.game.sfb.expendable;

import gub.Util;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class DroneDefLibraryPanel extends JPanel implements ActionListener {
	/**
	 * Action commands that tie each button to its branch in actionPerformed.
	 */
	static final String ACTION_ADD = "ACTION_ADD";
	static final String ACTION_EDIT = "ACTION_EDIT";
	static final String ACTION_REMOVE = "ACTION_REMOVE";
	
	/**
	 * Null while init builds the table, which the model shows as zero rows; reload then fills it
	 * in.
	 */
	DroneDefLibrary lib;
	JTable libTable;
	JButton addBtn, removeBtn, editBtn;
	/**
	 * Type name used both to load the library and to build the file name it is saved under.
	 */
	String type;
	SFBPlugin plugin;
	
	public DroneDefLibraryPanel(String type, SFBPlugin plugin) {
		super();
		this.type = type;
		this.plugin = plugin;
		init();
	}
	
	protected void init() {
		setLayout(new BorderLayout());
		
		add(new JLabel("Drone Packages Available:"), BorderLayout.NORTH);
		JPanel centerPanel = new JPanel(new BorderLayout());
		libTable = new JTable(new DroneDefModel(lib));
		centerPanel.add(new JScrollPane(libTable), BorderLayout.CENTER);
		add(centerPanel, BorderLayout.CENTER);
		// Sizes the scroll viewport to the table's current preferred size; setType repeats this
		// after each library change so the view follows the row count.
		libTable.setPreferredScrollableViewportSize(libTable.getPreferredSize());
		
		JPanel sidePanel = new JPanel();
		sidePanel.setLayout(new BorderLayout());
		centerPanel.add(sidePanel, BorderLayout.EAST);

		JPanel sideBtnPanel = new JPanel();
		sideBtnPanel.setLayout(new GridLayout(3, 1));
		JButton jbtn = new JButton("Add");
		jbtn.setActionCommand(ACTION_ADD);
		jbtn.addActionListener(this);
		sideBtnPanel.add(jbtn);
		// All three buttons take the first button's font face and style at size 10 with no
		// margins, stacked one per cell in a 3-by-1 grid at the top of the side panel.
		Font origFont = jbtn.getFont();
		if(origFont != null) jbtn.setFont(new Font(origFont.getName(), origFont.getStyle(), 10));
		jbtn.setMargin(new Insets(0, 0, 0, 0));
		addBtn = jbtn;
		
		jbtn = new JButton("Edit");
		jbtn.setActionCommand(ACTION_EDIT);
		jbtn.addActionListener(this);
		sideBtnPanel.add(jbtn);
		if(origFont != null) jbtn.setFont(new Font(origFont.getName(), origFont.getStyle(), 10));
		jbtn.setMargin(new Insets(0, 0, 0, 0));
		editBtn = jbtn;
		
		jbtn = new JButton("Remove");
		jbtn.setActionCommand(ACTION_REMOVE);
		jbtn.addActionListener(this);
		if(origFont != null) jbtn.setFont(new Font(origFont.getName(), origFont.getStyle(), 10));
		jbtn.setMargin(new Insets(0, 0, 0, 0));
		removeBtn = jbtn;
		sideBtnPanel.add(jbtn);
		
		sidePanel.add(sideBtnPanel, BorderLayout.NORTH);
		
		// Buttons start disabled; only setType turns them on for an editable type.
		addBtn.setEnabled(false);
		editBtn.setEnabled(false);
		removeBtn.setEnabled(false);
		
		reload();
	}
	
	/**
	 * Reads the currently selected row, so a row must be selected before calling this.
	 */
	public ExpendableTypeDef getDefinition() { return lib.getDefinition(libTable.getSelectedRow()).getExpendableTypeDef(); }
	public JTable getLibraryTable() { return libTable; }
	public DroneDefLibrary getLibrary() { return lib; }
	
	/**
	 * Clears the stored type before calling setType so that its early return for an unchanged type
	 * is skipped and the library is loaded again.
	 */
	public void reload() {
		String type = this.type;
		this.type = null;
		setType(type);
	}
	
	public void setType(String type) {
		// Setting the same non-null type again does nothing; a null type gets an empty library
		// with all buttons off.
		if(this.type != null && this.type.equals(type)) return;
		if(type == null) {
			lib = new DroneDefLibrary();
			this.type = type;
			
			addBtn.setEnabled(false);
			editBtn.setEnabled(false);
			removeBtn.setEnabled(false);
		} else {
			// Editability is decided per type by the plugin before loading, then revoked if
			// loading throws.
			addBtn.setEnabled(plugin.isDroneLibraryEditable(type));
			editBtn.setEnabled(plugin.isDroneLibraryEditable(type));
			removeBtn.setEnabled(plugin.isDroneLibraryEditable(type));
			try {
				lib = plugin.loadDroneLibrary(type);
			} catch(Throwable t) {
				// Any failure, not only an I/O one, leaves an empty library in place, prints the
				// trace and tells the user.
				lib = new DroneDefLibrary();
				t.printStackTrace();
				// Nothing may be saved over the library that failed to load.
				addBtn.setEnabled(false);
				editBtn.setEnabled(false);
				removeBtn.setEnabled(false);
				JOptionPane.showMessageDialog(this, "Problems loading library", "Error Loading", JOptionPane.ERROR_MESSAGE);
			}
			
			((DroneDefModel) libTable.getModel()).setLibrary(lib);
			libTable.setPreferredScrollableViewportSize(libTable.getPreferredSize());
			// The type is recorded only after the model holds the new library, so a later call
			// with the same name is skipped.
			this.type = type;
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals(ACTION_ADD)) {
			// A null definition from the dialog leaves the library untouched; otherwise the new
			// definition is appended, so its row index is the count minus one.
			DroneDefDlg dlg = new DroneDefDlg(Util.getFirstFrame(this), "Add Drone", ExpendableType.getType(type), null);
			ExpendableTypeDef typeDef = dlg.getDefinition();
			if(typeDef == null)	return;
			lib.addDefinition(dlg.getName(), typeDef);
			((DroneDefModel) libTable.getModel()).fireTableRowsInserted(lib.getNumOfDefinitions()-1, lib.getNumOfDefinitions()-1);
			saveLibDefinitions();
		} else if(e.getActionCommand().equals(ACTION_EDIT)) {
			// Edit and Remove act on the selected row and do nothing when no row is selected
			// (index -1).
			if(libTable.getSelectedRow() < 0) return;
			DroneDefDlg dlg = new DroneDefDlg(Util.getFirstFrame(this), "Edit Drone", ExpendableType.getType(type), lib.getDefinition(libTable.getSelectedRow()).getExpendableTypeDef(), lib.getDefinition(libTable.getSelectedRow()).getName());
			ExpendableTypeDef typeDef = dlg.getDefinition();
			if(typeDef == null)	return;
			// Only the definition is replaced; the entry keeps its existing name.
			lib.getDefinition(libTable.getSelectedRow()).setExpendableTypeDef(typeDef);
			((DroneDefModel) libTable.getModel()).fireTableRowsUpdated(libTable.getSelectedRow(), libTable.getSelectedRow());
			saveLibDefinitions();
		} else if(e.getActionCommand().equals(ACTION_REMOVE)) {
			if(libTable.getSelectedRow() < 0) return;
			// The entry is removed and saved only if the user answers Yes.
			int result = JOptionPane.showConfirmDialog(libTable, new StringBuffer().append("Are you sure you want to remove ").append(lib.getDefinition(libTable.getSelectedRow()).getName()).append(" ?").toString(), "Removal Confirmation", JOptionPane.YES_NO_OPTION);
			if(result == JOptionPane.YES_OPTION) {
				lib.removeDefinitionAt(libTable.getSelectedRow());
				((DroneDefModel) libTable.getModel()).fireTableRowsDeleted(libTable.getSelectedRow(), libTable.getSelectedRow());
				saveLibDefinitions();
			}
		}
	}
	
	/**
	 * Writes the whole library to <type>.lib in the plugin's expendable library directory; an
	 * IOException only shows an error dialog, so the in-memory library stays changed but unsaved.
	 */
	public void saveLibDefinitions() {
		try {
			lib.save(Util.getFullPath(SFBPlugin.getExpendableLibDir(), new StringBuffer().append(type).append(".lib").toString(), false));
		} catch(IOException ioe) {
			JOptionPane.showMessageDialog(this, "Problems saving library", "Error Saving", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Column 0 is the definition name; any other column is the text of its type definition, or an
	 * empty string when there is none. A null library gives zero rows.
	 */
	class DroneDefModel extends AbstractTableModel {
		DroneDefLibrary lib;
		
		public DroneDefModel(DroneDefLibrary lib) { this.lib = lib; }
		
		public void setLibrary(DroneDefLibrary lib) {
			this.lib = lib;
			fireTableDataChanged();
		}
		
		public String getColumnName(int column) {
			if(column == 0) return "Name";
			return "Drone Type";
		}
		public int getColumnCount() { return 2; }
		public int getRowCount() {
			if(lib == null) return 0;
			return lib.getNumOfDefinitions();
		}
		public Object getValueAt(int row, int col) {
			DroneDefLibrary.DroneDefinition def = lib.getDefinition(row);
			if(col == 0) return def.getName();
			return def.getExpendableTypeDef() != null ? def.getExpendableTypeDef().toString() : "";
		}
	}
}
