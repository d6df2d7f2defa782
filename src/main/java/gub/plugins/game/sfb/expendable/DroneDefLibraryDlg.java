/*
 * Modal dialog that shows one drone library, loaded through the plugin for the given type, in a
 * two-column table and lets the user pick, add, edit or remove entries. Add and Edit open a
 * DroneDefDlg and, once it returns, store its definition in the library and tell the table model
 * which rows changed. Ok stores the selected row's ExpendableTypeDef for getDefinition and saves
 * the library; Cancel also saves but leaves the result null. As with DroneDefDlg, init shows the
 * dialog itself, so the constructor returns after it closes.
 */
package gub.plugins.game.sfb.expendable;

import gub.Util;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.sgbeal.ui.UIUtils;

public class DroneDefLibraryDlg extends JDialog implements ActionListener
{
	static final String ACTION_OK="ACTION_OK";
	static final String ACTION_CANCEL="ACTION_CANCEL"; 
	static final String ACTION_ADD="ACTION_ADD";
	static final String ACTION_EDIT="ACTION_EDIT";
	static final String ACTION_REMOVE="ACTION_REMOVE";

	/**
	 * Result for the caller: set by Ok to the selected row's type definition, and null after
	 * Cancel or when the window is closed without Ok.
	 */
	ExpendableTypeDef selectedDef;
	DroneDefLibrary lib;
	/**
	 * Set when loading threw, so the empty substitute library is never saved over the stored file.
	 */
	boolean libLoadFailed;
	JTable libTable;
	String type;
	SFBPlugin plugin;

	public DroneDefLibraryDlg(Frame frame, String title, String type, SFBPlugin plugin)
	{
		super(frame,title,true);
		this.type=type;
		this.plugin=plugin;
		init();
	}

	public DroneDefLibraryDlg(Dialog dlg, String title, String type, SFBPlugin plugin)
	{
		super(dlg,title,true);
		this.type=type;
		this.plugin=plugin;
		init();
	}

	protected void init()
	{
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add(new JLabel("Drone Packages Available:"), BorderLayout.NORTH);

		// Any Throwable is caught and its stack trace printed; the dialog then opens on an empty
		// library.
		try
		{ lib=plugin.loadDroneLibrary(type);  }
		catch (Throwable t)
		{
			lib=new DroneDefLibrary();
			libLoadFailed=true;
			t.printStackTrace(); 
		}
		JPanel centerPanel = new JPanel(new BorderLayout());
		libTable = new JTable(new DroneDefModel(lib));

		centerPanel.add(new JScrollPane(libTable), BorderLayout.CENTER);
		getContentPane().add(centerPanel,BorderLayout.CENTER);
		libTable.addMouseListener(new MouseHandler());
		
		JPanel btnPanel = new JPanel();

		btnPanel.setLayout( new BoxLayout(btnPanel,BoxLayout.X_AXIS) );
		JButton jbtn = new JButton("Ok");
		jbtn.setActionCommand(ACTION_OK);
		jbtn.addActionListener(this);
		getRootPane().setDefaultButton(jbtn);
		btnPanel.add(Box.createHorizontalGlue());
		btnPanel.add(jbtn);
		btnPanel.add(Box.createHorizontalGlue());

		jbtn = new JButton("Cancel");
		jbtn.setActionCommand(ACTION_CANCEL);
		jbtn.addActionListener(this);
		btnPanel.add(jbtn);
		btnPanel.add(Box.createHorizontalGlue());

		getContentPane().add(btnPanel, BorderLayout.SOUTH);

		JPanel sidePanel = new JPanel();
		sidePanel.setLayout( new BorderLayout() );
		centerPanel.add(sidePanel, BorderLayout.EAST);

		JPanel sideBtnPanel = new JPanel();
		sideBtnPanel.setLayout( new GridLayout(3,1) );

		jbtn = new JButton("Add");
		jbtn.setActionCommand(ACTION_ADD);
		jbtn.addActionListener(this);
		sideBtnPanel.add(jbtn);
		// Add, Edit and Remove are enabled only when the plugin reports this library type as
		// editable.
		jbtn.setEnabled(plugin.isDroneLibraryEditable(type));

		jbtn = new JButton("Edit");
		jbtn.setActionCommand(ACTION_EDIT);
		jbtn.addActionListener(this);
		sideBtnPanel.add(jbtn);
		jbtn.setEnabled(plugin.isDroneLibraryEditable(type));

		jbtn = new JButton("Remove");
		jbtn.setActionCommand(ACTION_REMOVE);
		jbtn.addActionListener(this);
		jbtn.setEnabled(plugin.isDroneLibraryEditable(type));
		sideBtnPanel.add(jbtn);

		sidePanel.add(sideBtnPanel, BorderLayout.NORTH);

		pack();
		Dimension dim = getSize();
		// The packed size is halved in each direction, for example 600x400 becomes 300x200, before
		// the dialog is centered and shown.
		setSize(dim.width/2,dim.height/2);
		UIUtils.centerDialog(this);
		show();
	}

	public ExpendableTypeDef getDefinition()
		{ return selectedDef; }

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(ACTION_ADD))
		{
			// DroneDefDlg is modal, so getDefinition is read only after the user has closed it;
			// null means it was not confirmed with Ok.
			DroneDefDlg dlg = new DroneDefDlg(Util.getFirstFrame(this),"Add Drone",ExpendableType.getType(type), null);
			ExpendableTypeDef typeDef = dlg.getDefinition();

			if (typeDef==null)
				return;

			// addDefinition appends, so the new entry is always the last row, which is the index
			// reported to the table.
			lib.addDefinition(dlg.getName(), typeDef);
			((DroneDefModel)libTable.getModel()).fireTableRowsInserted( lib.getNumOfDefinitions()-1, lib.getNumOfDefinitions()-1);
		}
		else if (e.getActionCommand().equals(ACTION_EDIT))
		{
			if (libTable.getSelectedRow()<0)
				return;

			// Passing the existing name makes DroneDefDlg disable its name field, so only the type
			// definition is replaced afterwards.
			DroneDefDlg dlg = new DroneDefDlg(this,"Edit Drone",ExpendableType.getType(type), lib.getDefinition(libTable.getSelectedRow()).getExpendableTypeDef(), lib.getDefinition(libTable.getSelectedRow()).getName());

			ExpendableTypeDef typeDef = dlg.getDefinition();
			if (typeDef==null)
				return;

			lib.getDefinition(libTable.getSelectedRow()).setExpendableTypeDef(typeDef);
			((DroneDefModel)libTable.getModel()).fireTableRowsUpdated(libTable.getSelectedRow(), libTable.getSelectedRow());
		}
		else if (e.getActionCommand().equals(ACTION_REMOVE))
		{
			if (libTable.getSelectedRow()<0)
				return;

			int result = JOptionPane.showConfirmDialog(
				libTable,
				"Are you sure you want to remove "+
					lib.getDefinition(libTable.getSelectedRow()).getName()+" ?",
				"Removal Confirmation",
				JOptionPane.YES_NO_OPTION);
			
			if (result==JOptionPane.YES_OPTION)
			{
				lib.removeDefinitionAt(libTable.getSelectedRow());
				((DroneDefModel)libTable.getModel()).fireTableRowsDeleted(libTable.getSelectedRow(), libTable.getSelectedRow() );
			}
		}
		else if (e.getActionCommand().equals(ACTION_OK))
		{
			// Without a selected row, Ok does nothing and the dialog stays open.
			if (libTable.getSelectedRow()<0)
				return;

			selectedDef = lib.getDefinition(libTable.getSelectedRow()).getExpendableTypeDef();
			try
			{				
				// Ok and Cancel both save unless loading failed, so adds, edits and removals persist
				// either way. Save errors are only printed.
				if (!libLoadFailed)
					lib.save(Util.getFullPath(SFBPlugin.getExpendableLibDir(),type+".lib",false));
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			dispose();
		}
		else if (e.getActionCommand().equals(ACTION_CANCEL))
		{
			try
			{
				if (!libLoadFailed)
					lib.save(Util.getFullPath(SFBPlugin.getExpendableLibDir(),type+".lib",false));
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			// Cleared so that getDefinition returns null after Cancel, even though the library
			// itself was saved.
			selectedDef=null;
			dispose();
		}
	}
	  
	class DroneDefModel extends AbstractTableModel
	{
		DroneDefLibrary lib;

		public DroneDefModel(DroneDefLibrary lib)
		{
			this.lib=lib;
		}

		public String getColumnName(int column)
			{ return column==0?"Name":"Drone Type"; }

		public int getColumnCount()
			{ return 2; }

		/**
		 * A null library gives an empty table instead of failing.
		 */
		public int getRowCount()
			{ return lib==null?0:lib.getNumOfDefinitions(); }

		/**
		 * Any column other than 0 is the drone type column, shown through the type definition's
		 * toString, or as an empty string when the entry has no definition.
		 */
		public Object getValueAt(int row, int col)
		{
			DroneDefLibrary.DroneDefinition def = lib.getDefinition(row);
			if (col==0)
				return def.getName();
			
			return def.getExpendableTypeDef()!=null?def.getExpendableTypeDef().toString():"";
		}
	}

	/** A double click on a row acts like pressing Ok */
	class MouseHandler extends MouseAdapter
	{
		public void mouseClicked(MouseEvent me)
		{
			if (me.getSource()==libTable)
			{
				if (me.getClickCount()>1)
					actionPerformed(new ActionEvent(libTable,ActionEvent.ACTION_PERFORMED,ACTION_OK) );
			}
		}
	}
}
