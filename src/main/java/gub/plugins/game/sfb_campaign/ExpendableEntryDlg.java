package gub.plugins.game.sfb_campaign;

import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog, shown by its constructor, that lists a unit's expendables (drones, mines,
 * shuttles...) with their numbers. Each element of the unit's expendables Vector is one row, a
 * Vector holding the name (String) and the number (Integer). OK writes the rows with a name back
 * into the unit; Cancel leaves it as it was.
 */
public class ExpendableEntryDlg extends JDialog implements ActionListener {
	static final String[] columns = new String[]{"Expendable","Number"};

	UnitGamePiece gp;
	JTable table;
	DefaultTableModel model;

	public ExpendableEntryDlg(Frame owner, String title, UnitGamePiece gp) {
		super(owner,title,true);
		this.gp = gp;

		// the table works on copies of the rows
		Vector rows = new Vector();
		Vector expendables = gp.getExpendables();
		for(int i=0;expendables != null && i<expendables.size();i++) {
			// Name and number are String and Integer, both immutable, so copying each row Vector
			// fully separates the table from the unit.
			rows.add(new Vector((Vector)expendables.get(i)));
		}
		model = new DefaultTableModel(rows,new Vector(Arrays.asList(columns))) {
			public Class getColumnClass(int col) {
				// Typing Integer makes the table use its number editor for the count.
				return col == 1 ? Integer.class : String.class;
			}
		};
		table = new JTable(model);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton(buttons,"btnAdd","Add");
		addButton(buttons,"btnRemove","Remove");
		JButton btnOk = addButton(buttons,"btnOk","OK");
		JButton btnCancel = addButton(buttons,"btnCancel","Cancel");

		getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
		getContentPane().add(buttons,BorderLayout.SOUTH);
		DlgKeyHandler.addDefaultKeysHandler(this,btnOk,btnCancel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(350,250);
		UIUtils.centerDialog(this);
		show();
	}

	JButton addButton(JPanel panel, String name, String text) {
		JButton button = new JButton(text);
		button.setName(name);
		button.addActionListener(this);
		panel.add(button);
		return button;
	}

	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}

	public void onbtnAdd() {
		// A new row starts blank with number 1; left blank, it is dropped on OK.
		model.addRow(new Object[]{"",new Integer(1)});
		table.editCellAt(model.getRowCount()-1,0);
	}

	public void onbtnRemove() {
		int[] rows = table.getSelectedRows();
		// No open editor is left on a row that is about to go.
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
		// Removed from the highest index down, so earlier removals do not shift rows still to
		// remove; with rows 1 and 3, removing 1 first would move old row 3 to 2.
		for(int i=rows.length-1;i>=0;i--) {
			model.removeRow(rows[i]);
		}
	}

	/**
	 * Rows with a blank name are dropped. The unit's own Vector is refilled, so the change is
	 * announced with fireExpendablesChange.
	 */
	public void onbtnOk() {
		// An open edit is committed first; if the editor refuses it, the dialog stays open.
		if (table.isEditing() && !table.getCellEditor().stopCellEditing())
			return;
		Vector rows = new Vector();
		for(int i=0;i<model.getRowCount();i++) {
			String name = (String)model.getValueAt(i,0);
			if (name != null && name.trim().length() > 0) {
				Vector row = new Vector();
				row.add(name.trim());
				// A missing number is stored as 0.
				row.add(model.getValueAt(i,1) == null ? new Integer(0) : model.getValueAt(i,1));
				rows.add(row);
			}
		}
		Vector expendables = gp.getExpendables();
		if (expendables == null) {
			// A unit with no Vector yet gets the new rows as its Vector.
			gp.setExpendables(rows);
		} else {
			expendables.clear();
			expendables.addAll(rows);
			gp.fireExpendablesChange();
		}
		dispose();
	}

	public void onbtnCancel() {
		dispose();
	}
}
