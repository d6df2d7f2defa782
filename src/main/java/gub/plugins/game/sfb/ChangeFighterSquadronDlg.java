/*
 * Modal dialog showing a table of fighter squadrons for the given ids, backed by
 * FighterSquadronTableModel. OK writes the edits back through submitChanges. Both OK and CANCEL
 * store the window bounds, which the next opening restores after pack.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.UIUtil;

public class ChangeFighterSquadronDlg extends JDialog implements ActionListener
{
	JTable table;

	public ChangeFighterSquadronDlg(Frame frame, GameController gc, List ids)
	{
		super(frame, "Change Squadron", true);
		init(gc, ids);
	}
	protected void init(GameController gc, List ids)
	{
		FighterSquadronTableModel model = new FighterSquadronTableModel(gc, ids);
		table = new JTable(model);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		pack();
		Util.restoreWindowBounds(this, "ChangeFighterSquadronDlg.Rect");
		show();
	}
	public void actionPerformed(ActionEvent e)
	{
		if("OK".equals(e.getActionCommand()))
		{
			// A cell still being edited is committed first, so its value reaches the model before
			// submitChanges runs.
			if(table.isEditing())
			{
				table.getCellEditor().stopCellEditing();
			}
			FighterSquadronTableModel model = (FighterSquadronTableModel)table.getModel();
			model.submitChanges();
			Util.saveWindowBounds(this, "ChangeFighterSquadronDlg.Rect");
			dispose();
		}
		else if("CANCEL".equals(e.getActionCommand()))
		{
			Util.saveWindowBounds(this, "ChangeFighterSquadronDlg.Rect");
			dispose();
		}
	}
}
