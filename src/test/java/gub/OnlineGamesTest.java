/*
 * Starts the program against a local download-server fixture, logs in offline and opens an SFB
 * game. It then drives the game window's online-game menu items: save writes a file under the
 * server folder, and load lists that file and restores the personal notes saved with it. Delete
 * then removes the file. Each menu click is queued, and the test then waits for the dialog it
 * opened by title. Save and delete are checked by polling the server folder.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import pd.pfranz.ui.MenuUtil;

/**
 * Game - My Online Games in an offline SFB game: save the game to the server, list the games,
 * load one back, delete it.
 */
public class OnlineGamesTest {
	/** Selects the item with that name (a game entry's date in brackets aside). */
	static void pick(Window w, String item) throws Exception {
		GubFixture.edt(() -> {
			JComboBox combo = GubFixture.find(w, JComboBox.class, 0);
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i).toString().split(" \\(")[0].equals(item))
					combo.setSelectedIndex(i);
		});
	}

	/** Clicks the game window's menu item, without waiting for the dialog it opens. */
	static void gameMenu(String action) throws Exception {
		JFrame frame = (JFrame)GubFixture.window("#SFB_t1");
		JMenuItem item = MenuUtil.findActionItem(frame.getJMenuBar(), action);
		// The click is queued on the event thread instead of run here, so this method returns
		// while the dialog it opens is still showing.
		SwingUtilities.invokeLater(item::doClick);
	}

	@Test
	public void saveListLoadAndDeleteAnOnlineGame() throws Exception {
		File dir = GubFixture.folder();
		File server = DownloadServerFixture.folder();
		int port = DownloadServerFixture.start(server);
		GubFixture.start(dir);
		DownloadServerFixture.use(port);
		GubFixture.loginOffline();
		GameRoom.newGame("SFB", "t1");
		GubFixture.window("#SFB_t1");
		GameController game = GUB.getGUB().getUI().getCurrentGameController();
		// These notes must travel with the save; they are changed before the load so that the load
		// can be seen restoring them.
		GubFixture.edt(() -> game.getPersonalNotes().setDocument("saved notes"));

		gameMenu(GUBUI.ACTION_SAVE_ONLINE_GAME);
		Window save = GubFixture.window("Save Game");
		GubFixture.edt(() -> GubFixture.find(save, JComboBox.class, 0).setSelectedItem("game1"));
		GubFixture.click(save, "OK");
		// The test expects the save under games/<user>/<plugin>/<name> in the server folder.
		File saved = new File(server, "games/tester/SFB/game1");
		// Polls at most 100 times at 50 ms, about 5 s, for the file to appear.
		for (int i = 0; i < 100 && !saved.exists(); i++)
			Thread.sleep(50);
		assertTrue(saved.isFile());

		GubFixture.edt(() -> game.getPersonalNotes().setDocument("changed notes"));
		gameMenu(GUBUI.ACTION_LOAD_ONLINE_GAME);
		Window load = GubFixture.window("Game Selection");
		String[] listed = new String[1];
		GubFixture.edt(() -> {
			JComboBox combo = GubFixture.find(load, JComboBox.class, 0);
			assertEquals(1, combo.getItemCount());
			listed[0] = combo.getItemAt(0).toString();
		});
		// The single entry must be the name followed by a timestamp in brackets of the form
		// yyyy-MM-dd HH:mm.
		assertTrue(listed[0], listed[0].matches("game1 \\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\)"));
		GubFixture.click(load, "OK");
		String[] notes = new String[1];
		GubFixture.edt(() -> notes[0] = game.getPersonalNotes().getDocument());
		assertEquals("saved notes", notes[0]);

		gameMenu(GUBUI.ACTION_DELETE_ONLINE_GAME);
		Window delete = GubFixture.window("Game Selection");
		pick(delete, "game1");
		GubFixture.click(delete, "OK");
		// Same 5 s poll, this time until the file is gone.
		for (int i = 0; i < 100 && saved.exists(); i++)
			Thread.sleep(50);
		assertFalse(saved.exists());
	}
}
