/*
 * Groups shuttle pieces into tabs, one per squadron name, and each tab holds a
 * FighterSquadronPanel inside a scroll pane. The tabs and the squadrons list share indexes: the
 * tab at index i shows the panel stored at squadrons index i, so every addition or removal must
 * change both. addPiece sends a piece to the tab whose title matches its squadron name, or creates
 * a new tab. removePiece drops a tab once its panel has no fighters left, and updatePiece moves a
 * piece to another squadron by removing it and adding it again. Pieces that are not shuttle
 * attributes are ignored, and the Change Squadron button exists only when the panel is built for
 * the player's own ships.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class
MultiSquadronPanel
    extends	JPanel
    implements	MultiPiecePanel, ActionListener
{
  static final String	CHANGE_SQUADRON = "CHANGE_SQUADRON";

  SFBPlugin	plugin;
  JTabbedPane	tabs;
  ArrayList	squadrons = new ArrayList();
  boolean	ownShips;

  public
  MultiSquadronPanel(SFBPlugin plugin, boolean ownShips)
  {
    this.plugin = plugin;
    this.ownShips = ownShips;

    tabs = new JTabbedPane();

    setLayout(new BorderLayout());

    if (ownShips) {
      JPanel	btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

      JButton	btn = new JButton("Change Squadron/Damage");
      btn.setActionCommand(CHANGE_SQUADRON);
      btn.setMnemonic('C');
      btn.addActionListener(this);

      btnPanel.add(btn);

      add(btnPanel, BorderLayout.NORTH);
    }

    add(tabs, BorderLayout.CENTER);
  }

  public void
  addPiece(GamePieceAttributes attribs)
  {
    if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
      return;
    }

    String	 squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
    // Tab titles are set to the squadron name in addSquadron, so a title match also gives the
    // index of the panel in squadrons.
    int		i = getSquadronTab(squadronName);

    if (i < 0) {
      addSquadron(attribs);
    }
    else {
      FighterSquadronPanel	panel = (FighterSquadronPanel)squadrons.get(i);

      panel.addFighter((SFBShuttleGamePieceAttributes)attribs);
    }
  }

  protected void
  addSquadron(GamePieceAttributes attribs)
  {
    if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
      return;
    }

    String			squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
    FighterSquadronPanel	panel = new FighterSquadronPanel(squadronName, ownShips);

    tabs.addTab(squadronName, new JScrollPane(panel));
    panel.addFighter((SFBShuttleGamePieceAttributes)attribs);

    squadrons.add(panel);
  }

  protected int
  getSquadronTab(String squadronName)
  {
    for (int i = 0; i < tabs.getTabCount(); i++) {
      String	tabName = tabs.getTitleAt(i);

      if (squadronName.equals(tabName)) {
	return i;
      }
    }

    return -1;
  }

  /**
   * Counts squadron tabs, not fighters: two squadrons of six fighters each give 2.
   */
  public int
  getNumOfPieces()
  {
    return tabs.getTabCount();
  }

  public void
  removePiece(GamePieceAttributes attribs)
  {
    if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
      return;
    }

    String			squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
    // The panel is found by piece id rather than by squadron name, so a piece whose squadron name
    // has already changed is still removed from the squadron it is in now.
    FighterSquadronPanel	panel = getSquadronPanel(attribs.getID());

    if (panel != null) {
      panel.removeFighter((SFBShuttleGamePieceAttributes)attribs);

      if (panel.getNumOfFighters() == 0) {
	// The tab is looked up by the panel's own name, not the piece's, for the same reason, and tab
	// and list entry are removed at the same index.
	int	i = getSquadronTab(panel.getSquadronName());

	if (i >= 0) {
	  tabs.removeTabAt(i);
	  squadrons.remove(i);
	}
      }
    }
  }

  public void
  renamePiece(String oldName, String newName)
  {
    for (int i = 0; i < squadrons.size(); i++) {
      FighterSquadronPanel	panel = (FighterSquadronPanel)squadrons.get(i);

      // The search stops at the first squadron that reports a successful rename.
      if (panel.renameFighterName(oldName, newName)) {
	return;
      }
    }
  }

  public void
  selectPiece(GamePieceAttributes attribs)
  {
    if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
      return;
    }

    String	squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
    int		i = getSquadronTab(squadronName);

    if (i < 0) {
      return;
    }

    tabs.setSelectedIndex(i);
  }

  /**
   * Returns true only when the piece was in no squadron and had to be added; an existing piece
   * gives false, whether it was updated in place or moved.
   */
  public boolean
  updatePiece(GamePieceAttributes attribs)
  {
    if (!(attribs instanceof SFBShuttleGamePieceAttributes)) {
      return false;
    }

    String			squadronName = ((SFBShuttleGamePieceAttributes)attribs).getSquadronName();
    FighterSquadronPanel	panel = getSquadronPanel(attribs.getID());

    if (panel != null) {
      if (panel.getSquadronName().equals(squadronName)) {
	panel.updateFighterAttributes((SFBShuttleGamePieceAttributes)attribs);
	panel.repaint();
      }
      else {
	// The squadron name differs, so the piece is moved; removing it first can drop the old tab if
	// that tab becomes empty.
	removePiece(attribs);
	addPiece(attribs);
      }
      return false;
    }
    else {
      addPiece(attribs);
    }

    return true;
  }

  protected FighterSquadronPanel
  getSquadronPanel(String id)
  {
    for (int i = 0; i < squadrons.size(); i++) {
      FighterSquadronPanel	panel = (FighterSquadronPanel)squadrons.get(i);

      if (panel.isPartOfSquadron(id)) {
	return panel;
      }
    }

    return null;
  }

  public void
  actionPerformed(ActionEvent e)
  {
    if (CHANGE_SQUADRON.equals(e.getActionCommand())) {
      ArrayList	ids = new ArrayList();

      for (int i = 0; i < tabs.getTabCount(); i++) {
	// Relies on tab i and squadrons entry i referring to the same squadron.
	FighterSquadronPanel	panel = (FighterSquadronPanel)squadrons.get(i);

	if (panel == null) {
	  return;
	}

	ids.addAll(panel.getFighterIds());
      }

      // Gathers the ids of every fighter in every squadron so the dialog can reassign any of them.
      ChangeFighterSquadronDlg	dlg = new ChangeFighterSquadronDlg(Util.getFirstFrame(this), plugin.getGameController(), ids);
    }
  }
}
