/*
 * Moves a plugin jar into update/ before start. It then checks that start moved the jar back and
 * removed the staged copy, created the working folder's subfolders and wrote the debug log. After
 * an Offline login it checks that the launcher tree has five rooms and that New Game opens an SFB
 * game.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Test;

/** The start: StartClient applies update/, GUB.main lays out the working folder, Offline login, the launcher. */
public class StartTest {
	@Test
	public void startAppliesTheUpdateAndTheOfflineLauncherListsThePluginsAndOffersThemForANewGame() throws Exception {
		// The fixture folder must already hold plugins/gub-sfb_tourn.jar, or the move below fails.
		File dir = GubFixture.folder();
		File jar = new File(dir, "plugins/gub-sfb_tourn.jar");
		File staged = new File(dir, "update/plugins/gub-sfb_tourn.jar");
		staged.getParentFile().mkdirs();
		Files.move(jar.toPath(), staged.toPath());

		GubFixture.start(dir);
		assertTrue(jar.isFile());
		assertFalse(staged.exists());
		for (String sub : new String[] { "debug", "restore", "plugins", "temp", "library" })
			assertTrue(sub, new File(dir, sub).isDirectory());
		// Start's debug output must be in debug/debug.out and contain the start-date line.
		assertTrue(new String(Files.readAllBytes(new File(dir, "debug/debug.out").toPath())).contains("Start Date is"));

		GubFixture.loginOffline();
		assertTrue(GUB.getGUB().isWorkOffline());
		List<String> rooms = new ArrayList<String>();
		boolean[] offline = new boolean[1];
		GubFixture.edt(() -> {
			JTree tree = GubFixture.find(GUB.getGUB().getUI().getLauncher(), JTree.class, 0);
			TreeModel model = tree.getModel();
			for (int i = 0; i < model.getChildCount(model.getRoot()); i++)
				rooms.add(model.getChild(model.getRoot(), i).toString());
			for (JLabel label : GubFixture.findAll(GUB.getGUB().getUI().getLauncher(), JLabel.class))
				offline[0] |= "Offline".equals(label.getText());
		});
		assertTrue(offline[0]);
		// Exactly five top-level nodes under the launcher tree's root, named below.
		assertEquals(5, rooms.size());
		assertTrue(rooms.toString(), rooms.containsAll(Arrays.asList("Default Room", "Chat Rooms", "SFB", "SFB Campaign",
				"SFB Tournament")));

		GameRoom.press(GUB.getGUB().getUI().getLauncher(), "New Game...");
		GameRoom.chooseGame("SFB", "launched");
		GubFixture.window("#SFB_launched");
		// Launching the game records its room as DefaultRoomName in the user info.
		assertEquals("SFB", GUB.getUserInfoProp("DefaultRoomName", null));
	}
}
