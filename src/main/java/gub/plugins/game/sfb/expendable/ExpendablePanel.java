/*
 * Tabbed editor for a game piece's expendables: a General tab always, plus a Seeking Weapons tab
 * when the piece reports seeking weapons.
 */
package gub.plugins.game.sfb.expendable;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ExpendablePanel extends JPanel {
	JTabbedPane tab;
	GamePieceAttributes gp;
	SFBPlugin plugin;
	
	public ExpendablePanel(GamePieceAttributes gp, SFBPlugin plugin) {
		super();
		this.gp = gp;
		this.plugin = plugin;
		init();
	}
	
	protected void init() {
		setLayout(new BorderLayout());
		tab = new JTabbedPane();
		add(tab, BorderLayout.CENTER);
		tab.addTab("General", new GeneralExpendPanel(gp, plugin));
		// The cast requires the piece to be ship attributes.
		if(((SFBShipGamePieceAttributes) gp).hasSeekingWeapons()) tab.addTab("Seeking Weapons", new SeekingWeaponExpendPanel(gp));
	}
}
