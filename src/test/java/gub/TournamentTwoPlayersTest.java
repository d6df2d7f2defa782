package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gub.gp.GamePiece;

import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.ui.JTextPanePlus;

/**
 * Two players in a tournament game room, with TwoPlayersTest's second client (bob, a Peer in a
 * child JVM): alice creates the room, bob joins, each picks a ship in the Select Ship tab and
 * presses Start Game; once both have chosen, both ships are on both boards.
 */
public class TournamentTwoPlayersTest {
	static final String ROOM = "#SFBTourn_t1";

	@BeforeClass
	public static void setUp() throws Exception {
		// Starts the same ngircd and bob as TwoPlayersTest in its static fields, without the SFB
		// room; tearDown stops them.
		TwoPlayersTest.startWithBob(GubFixture.folder());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TwoPlayersTest.tearDown();
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : GubFixture.findAll(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	@Test
	public void bothChooseAShipAndBothShipsArePutOnBothBoards() throws Exception {
		GameRoom.newGame("SFB Tournament", "t1");
		Window frame = GubFixture.window(ROOM);
		GameController game = GUB.getGUB().getUI().getCurrentGameController();
		TwoPlayersTest.bobJoins(ROOM, game);

		// the Select Ship tab: ship, name, position (Start Game waits for the second player)
		Container select = (Container)ChatTest.waitFor("the Select Ship tab", () -> {
			// The tab may appear late; until then null keeps waitFor waiting.
			int i = game.getGamePanel().getTabsMain().indexOfTab("Select Ship");
			return i < 0 ? null : game.getGamePanel().getTabsMain().getComponentAt(i);
		});
		GubFixture.edt(() -> {
			GubFixture.find(select, JComboBox.class, 0).setSelectedItem("Klingon TD7C");
			GubFixture.find(select, JTextField.class, 0).setText("Kahless");
		});
		// Per the comment above, Start Game is enabled only once the second player is in.
		ChatTest.waitFor("Start Game enabled", () -> button(select, "Start Game").isEnabled());
		GubFixture.click(select, "Start Game");
		// No piece is placed while bob has not chosen.
		assertEquals(0, game.getGamePieces(false).size());

		// p is bob's selection panel in his interpreter; the next lines read its fields ships,
		// name, position and startGame.
		TwoPlayersTest.bob("p = GubFixture.find(GubFixture.window(\"" + ROOM + "\"), gub.plugins.game.sfb_tourn.SFBTournShipSelectionPanel.class, 0)");
		// not registered: the demo ships only
		assertEquals("[Federation TCC, Klingon TD7C]", TwoPlayersTest.bob("p.ships"));
		// Bob keeps the offered position. "2530A" should show up as 25,30 below.
		assertEquals("2530A", TwoPlayersTest.bob("p.name.setText(\"Tal\"); p.position.getSelectedItem()"));
		TwoPlayersTest.bobSees("p.startGame.isEnabled()", "true");
		TwoPlayersTest.bob("p.startGame.doClick()");

		ChatTest.waitFor("both ships", () -> game.getGamePieces(false).size() == 2);
		String pieces = "";
		for (Object p : game.getGamePieces(false))
			pieces += ((GamePiece)p).getLabel() + " " + ((GamePiece)p).getAttribute("boardLocation") + ", ";
		// Each ship stands on its position: Tal from "2530A" at 25,30, and Kahless at 17,1 from
		// alice's unchanged default.
		assertTrue(pieces, pieces.contains("Kahless 17,1, ") && pieces.contains("Tal 25,30, "));
		// The selection tab is removed once the game starts.
		assertEquals(-1, game.getGamePanel().getTabsMain().indexOfTab("Select Ship"));
		TwoPlayersTest.bobSees("s = \"\"; for (o : gc.getGamePieces(false)) s += o.getLabel() + \" \" + o.getAttribute(\"boardLocation\") + \", \"; s",
				"Kahless 17,1, ");
		TwoPlayersTest.bobSees("s", "Tal 25,30, ");
		String[] text = new String[1];
		GubFixture.edt(() -> text[0] = GubFixture.find(game.getGamePanel(), JTextPanePlus.class, 0).getText());
		// Both selections are logged in the game panel's text.
		assertTrue(text[0], text[0].contains("bob has selected Federation TCC") && text[0].contains("alice has selected Klingon TD7C"));
	}
}
