/*
 * A scrollable panel wrapping a SystemBoxStatusTable, with methods that pass piece additions,
 * removals, updates and lookups through to the table. With a null controller, it builds a table
 * with no pieces.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SystemBoxStatusPanel extends JPanel {
	SystemBoxStatusTable table;
	
	public SystemBoxStatusPanel(GameController gc) {
		init(gc);
	}

	protected void init(GameController gc) {
		if (gc == null)
			table = new SystemBoxStatusTable(null, null);
		else
			table = new SystemBoxStatusTable(gc, gc.getMyGamePieces(false));
		JScrollPane pane = new JScrollPane(table);
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
		// The viewport is sized to the rows present at construction, and later additions do not
		// resize it.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
	}

	public void addPiece(SFBMovingGamePieceAttributes gp) {
		table.addPiece(gp);
	}

	public void removePiece(String id) {
		table.removePiece(id);	
	}

	public void updatePiece(String id) {
		table.updatePiece(id);	
	}
	
	public boolean isPieceListed(String id) {
		return table.isPieceListed(id);	
	}
}
