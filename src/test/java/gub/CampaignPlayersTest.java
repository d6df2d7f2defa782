/*
 * The setup starts bob's client through TwoPlayersTest and opens a new SFB Campaign game. It
 * stores the game's window, controller and board in GameRoom's static fields, which the GameRoom
 * helpers read, and then has bob join the room. The single test runs in order: bob switches to
 * player mode and places a unit, alice adds three units, becomes game master, applies the
 * visibility settings and saves the game, and bob loads the file. It then compares the pieces
 * bob's controller holds against a fixed string.
 */
package gub;

import static gub.TwoPlayersTest.bob;
import static gub.TwoPlayersTest.bobSees;
import static org.junit.Assert.assertEquals;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.ShipTypeVisibility;
import gub.plugins.game.sfb_campaign.CampaignTest;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The campaign's visibility rules between two clients through ngircd, with TwoPlayersTest's
 * second client (bob, in a child JVM): alice, the game master, applies the rules and saves the
 * game; bob, in player mode, loads it and sees only what the rules allow him.
 */
public class CampaignPlayersTest {
	/**
	 * The room name serves both to find the game's window by title and to have bob join the same
	 * room.
	 */
	static final String ROOM = "#SFBCampaign_v1";

	@BeforeClass
	public static void setUp() throws Exception {
		GameRoom.dir = GubFixture.folder();
		TwoPlayersTest.startWithBob(GameRoom.dir);
		GameRoom.newGame("SFB Campaign", "v1");
		GameRoom.frame = (JFrame)GubFixture.window(ROOM);
		// The controller is stored in both GameRoom.gc and TwoPlayersTest.game, because each
		// class's helpers read their own field.
		GameRoom.gc = TwoPlayersTest.game = GUB.getGUB().getUI().getCurrentGameController();
		GameRoom.board = GameRoom.gc.getGameBoard();
		TwoPlayersTest.bobJoins(ROOM, GameRoom.gc);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TwoPlayersTest.tearDown();
	}

	@Test
	public void aPlayerLoadingTheGameSeesOnlyWhatTheRulesAllow() throws Exception {
		// Bob asks to switch to player mode. Alice's client then shows a request dialog, which she
		// confirms with Yes before bob's board reports the Player mode.
		bob("pd.pfranz.ui.MenuUtil.findActionItem(gc.getGameBoard().getModeMenu(), \"ACTION_SWITCH_TO_MODE_Player\").doClick()");
		GubFixture.click(GubFixture.window("Request Switch to Player mode"), "Yes");
		bobSees("gc.getGameBoard().getCurrentMode()", "Player");
		bob("gp = gc.getGamePlugin().getGamePieceDef(\"Klingon - D7\").createGamePiece(); gp.setLabel(\"B1\");"
				+ " gp.setBoardLocation(new pd.pfranz.map.BoardLocation(10, 11)); gc.addPieceToBoard(gp)");
		// Bob's unit B1 is created in his client, and the wait lasts until it has reached alice's
		// board over the net.
		ChatTest.waitFor("bob's unit", () -> GameRoom.piece("B1"));
		// Alice's three units sit at hexes 1010, 1015 and 1030, in the same column as B1 at 1011.
		GameRoom.add("Federation - CA", "A1", 10, 10);
		GameRoom.add("Federation - CA", "A2", 10, 15);
		GameRoom.add("Federation - CA", "A3", 10, 30);

		GameRoom.popup("ACTION_GAME_MASTER");
		ChatTest.waitFor("alice game master", () -> GameRoom.board.isGameOwner());
		SFBCampaignGameBoard board = (SFBCampaignGameBoard)GameRoom.board;
		ShipTypeVisibility d7 = new ShipTypeVisibility("Klingon", "D7", 2);
		d7.setRanges(new int[] { 1, 5 });
		// The board's visibility settings are changed on the event thread, together with its other
		// Swing work.
		GubFixture.edt(() -> {
			board.setNumOfRanges(2);
			board.setActions(new int[] { 0, 2 });
			board.setShipTypeVisibility(Arrays.asList(d7));
		});
		CampaignTest.applyVisibility();
		GameRoom.menu("ACTION_SAVE_FILE");
		GameRoom.choose("Save", new File(GameRoom.dir, "turn"));
		File saved = new File(GameRoom.dir, "turn.SFBCampaign");
		ChatTest.waitFor("saved", () -> saved.isFile());

		// The Load item is clicked later on bob's event thread, because the click opens a modal
		// file chooser that would otherwise block bob's command.
		bob("it = pd.pfranz.ui.MenuUtil.findActionItem(frame.getJMenuBar(), \"ACTION_LOAD_FILE\");"
				+ " javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { it.doClick(); } })");
		bob("~GameRoom.choose(\"Open\", new java.io.File(\"" + saved.getPath() + "\"))");
		bob("~GameRoom.answer(\"Game Load\", null)");
		// Pieces are collected as "label@hex owner player" in a TreeSet, so the order is sorted
		// and stable. Bob gets A1 and his own B1, A2's hex shows only as Contact #1, and A3 is
		// absent.
		assertEquals("[A1@1010 nobody alice, B1@1011 bob , Contact #1(1.0 MC)@1015 nobody ]",
				bob("s = new TreeSet(); for (p : gc.getGamePieces(true)) s.add(p.getLabel() + \"@\""
						+ " + gc.getGameBoard().formatBoardLocation(p.getBoardLocation()) + \" \" + p.getOwner() + \" \" + p.getPlayer()); s"));
	}
}
