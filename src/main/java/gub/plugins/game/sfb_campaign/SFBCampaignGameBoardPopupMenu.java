/*
 * Popup menu of the campaign board, whose items are read from an XML menu file and handled in
 * actionPerformed by comparing the action command string. The modifier, visibility, calculated
 * visibility, rules and change-master commands first check that the user is the game owner and
 * otherwise show a warning and stop. show also disables four of these items for non-owners, but
 * not the calculated visibility item, which relies on its own check. The rules dialog's results
 * are written back to the board's attributes unless it was cancelled. Commands not handled here go
 * to the base menu.
 */
package gub.plugins.game.sfb_campaign;

import gub.GUB;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.MasterShipChartFrame;
import gub.plugins.game.sfb_campaign.ui.ApplyVisibilityRulesDlg;
import gub.plugins.game.sfb_campaign.ui.DlgModifiers;
import gub.plugins.game.sfb_campaign.ui.DlgRules;
import gub.plugins.game.sfb_campaign.ui.DlgVisibility;
import gub.plugins.game.sfb_campaign.ui.EnterMovesDlg;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import pd.pfranz.ui.MenuUtil;

public class SFBCampaignGameBoardPopupMenu extends GameBoardPopupMenu
{

    public static final String ACTION_CONFLICT_REPORT = "ACTION_CONFLICT_REPORT";

    public static final String ACTION_GAME_MASTER = "ACTION_GAME_MASTER";

    public static final String ACTION_CHANGE_GAME_MASTER = "ACTION_CHANGE_GAME_MASTER";

    public static final String ACTION_RULES = "ACTION_RULES";

    public static final String ACTION_CALC_VISIBILITY = "ACTION_CALC_VISIBILITY";

    public static final String ACTION_ENTER_MOVES = "ACTION_ENTER_MOVES";

    public static final String ACTION_MODIFIERS = "ACTION_MODIFIERS";

    public static final String ACTION_VISIBILITY = "ACTION_VISIBILITY";

    public static final String ACTION_SHOW_MSC = "ACTION_SHOW_MSC";

    /** Master ship chart window, created on first use. */
    MasterShipChartFrame mscChart;

    public SFBCampaignGameBoardPopupMenu(GameBoard gameBoard)
	{
	super(gameBoard);
	}

    public String getMenuFilename()
	{
	return "data/sfb_campaign/menu/campaign_board_popup.xml";
	}

    public void actionPerformed(ActionEvent ae)
	{
	if (ae.getActionCommand().equals(ACTION_CONFLICT_REPORT))
	    {
	    // Each selection opens a new report frame, unlike the ship chart below, which is reused.
	    ConflictReportFrame frame = new ConflictReportFrame("Conflict Report", board.getGameController());
	    board.getGamePanel().addFloatingWindow(frame);
	    }
	else if (ae.getActionCommand().equals(ACTION_GAME_MASTER))
	    {
	    // The game master can be claimed only while no owner is set; otherwise a warning is shown
	    // and nothing changes.
	    if (board.getGameOwner() != null)
		{
		JOptionPane.showMessageDialog(board, "Sorry Gane Master is already assigned", "Error Assigning Game Master",
		        JOptionPane.WARNING_MESSAGE);
		return;
		}

	    // The current user's name becomes the owner.
	    board.setGameOwner(GUB.getGUB().getUserName());
	    }
	else if (ae.getActionCommand().equals(ACTION_CHANGE_GAME_MASTER))
	    {
	    if (!board.isGameOwner())
		{
		JOptionPane.showMessageDialog(board,
		        "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
		        "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
		return;
		}

	    String result = JOptionPane.showInputDialog(board, "Enter New Game Master:", "Change Game Master",
		    JOptionPane.QUESTION_MESSAGE);

	    // A null result means the input dialog was cancelled; any other text becomes the new owner
	    // with no further check.
	    if (result == null)
		{
		return;
		}

	    board.setGameOwner(result);
	    }
	else if (ae.getActionCommand().equals(ACTION_ENTER_MOVES))
	    {
	    SFBCampaignGameBoard brd = (SFBCampaignGameBoard) board;
	    // No owner check applies here, so any player can enter moves; the dialog gets the user's
	    // own pieces and the pulses per turn.
	    new EnterMovesDlg(board.getFrame(), board.getGameController().getMyGamePieces(true), brd.getPulsesPerTurn());
	    }
	else if (ae.getActionCommand().equals(ACTION_MODIFIERS))
	    {
	    if (!board.isGameOwner())
		{
		JOptionPane.showMessageDialog(board,
		        "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
		        "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
		return;
		}

	    new DlgModifiers(board.getFrame(), board.getGameController());
	    }
	else if (ae.getActionCommand().equals(ACTION_VISIBILITY))
	    {
	    if (!board.isGameOwner())
		{
		JOptionPane.showMessageDialog(board,
		        "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
		        "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
		return;
		}

	    new DlgVisibility(board.getFrame(), board.getGameController());
	    }
	else if (ae.getActionCommand().equals(ACTION_CALC_VISIBILITY))
	    {
	    if (!board.isGameOwner())
		{
		JOptionPane.showMessageDialog(board,
		        "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
		        "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
		return;
		}

	    new ApplyVisibilityRulesDlg(board.getFrame(), board.getGameController());
	    }
	else if (ae.getActionCommand().equals(ACTION_SHOW_MSC))
	    {
	    // The chart window is created and added as a floating window once, and later selections
	    // show the same window and bring it to the front.
	    if (mscChart == null)
		{
		mscChart = new MasterShipChartFrame();
		board.getGamePanel().addFloatingWindow(mscChart);
		}

	    mscChart.show();
	    mscChart.toFront();
	    }
	else if (ae.getActionCommand().equals(ACTION_RULES))
	    {
	    if (!board.isGameOwner())
		{
		JOptionPane.showMessageDialog(board,
		        "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.",
		        "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
		return;
		}

	    SFBCampaignGameBoard brd = (SFBCampaignGameBoard) board;
	    // The dialog opens with the board's current rule values.
	    DlgRules dlg = new DlgRules(board.getFrame(), brd.getPulsesPerTurn(), brd.getMovesPerPulse(),
		    brd.getNumOfRanges(), brd.getActions(), brd.getTerrainModOption());

	    // apply the rules unless the dialog was cancelled
	    if (!dlg.wasCancelled())
		{
		// Moves per pulse is taken from the dialog's distance per pulse.
		brd.setMovesPerPulse(dlg.getDistancePerPulse());
		brd.setPulsesPerTurn(dlg.getPulsesPerTurn());
		brd.setNumOfRanges(dlg.getNumberOfRanges());
		brd.setActions(dlg.getRangeActions());
		brd.setTerrainModOption(dlg.getTerrainModifierOption());
		}
	    }
	else
	    {
	    // Any other command is handled by the base menu.
	    super.actionPerformed(ae);
	    }
	}

    /**
     * Shows the menu, enabling the game master's items only for the game master.
     */
    public void show(Component origin, int x, int y)
	{
	super.show(origin, x, y);
	// Each of these four items must exist in the loaded menu, as findActionItem's result is used
	// without a null check.
	JMenuItem mi = MenuUtil.findActionItem(this, ACTION_MODIFIERS);
	mi.setEnabled(board.isGameOwner());

	mi = MenuUtil.findActionItem(this, ACTION_VISIBILITY);
	mi.setEnabled(board.isGameOwner());

	mi = MenuUtil.findActionItem(this, ACTION_RULES);
	mi.setEnabled(board.isGameOwner());

	mi = MenuUtil.findActionItem(this, ACTION_CHANGE_GAME_MASTER);
	mi.setEnabled(board.isGameOwner());
	}
    }
