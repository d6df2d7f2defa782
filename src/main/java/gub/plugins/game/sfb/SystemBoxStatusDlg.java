/*
 * A standalone window showing the system box status table for the local player's game pieces. The
 * scroll viewport is sized to the table's preferred size before packing, so the window opens large
 * enough to show all rows.
 */
package gub.plugins.game.sfb;

import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SystemBoxStatusDlg extends JFrame implements RestoreSavePosition {
	public SystemBoxStatusDlg(String title, SFBPlugin plugin) {
		super(title);
		init(plugin);
	}

	protected void init(SFBPlugin plugin) {
		JTable table = new SystemBoxStatusTable(plugin.getGameController(), plugin.getGameController().getMyGamePieces(false));
		JScrollPane pane = new JScrollPane(table);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pane, BorderLayout.CENTER);
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		pack();
		show();
	}
	
	public String getWindowName() {
		// Fixed name this window returns through RestoreSavePosition.
		return "SystemBoxStatusWindow";
	}
}
