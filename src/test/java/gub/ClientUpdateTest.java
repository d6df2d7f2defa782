/*
 * The test builds a run folder and a download server folder. lib/notes.txt differs between them,
 * data/new.txt exists only on the server, and plugins/gub-sfb.jar is the same in both. The offer
 * must list exactly the two differing paths, in sorted order. The test then polls the progress
 * window's label until the download ends, and checks the file in update/. Last, the start's
 * install step must move both files into the run folder and remove them from update/.
 */
package gub;

import static gub.LibraryTest.read;
import static gub.LibraryTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gub.start.StartClient;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Test;

/**
 * Help - Check for Update lists the server's client files that differ from the run folder's,
 * downloads them into update/, and the next start (StartClient) installs them.
 */
public class ClientUpdateTest {
	@Test
	public void checkForUpdateDownloadsTheNewerFilesAndTheNextStartInstallsThem() throws Exception {
		File dir = GubFixture.folder();
		File server = DownloadServerFixture.folder();
		write(new File(dir, "lib/notes.txt"), "old notes");
		write(new File(server, "client/lib/notes.txt"), "new notes");
		write(new File(server, "client/data/new.txt"), "a new file");
		File sfb = new File(server, "client/plugins/gub-sfb.jar");
		sfb.getParentFile().mkdirs();
		// The plugin jar is copied unchanged, so it must not be among the files offered.
		Files.copy(new File(dir, "plugins/gub-sfb.jar").toPath(), sfb.toPath());
		int port = DownloadServerFixture.start(server);

		GubFixture.start(dir);
		// The client is pointed at the fixture server after starting, before the update check.
		DownloadServerFixture.use(port);
		GubFixture.loginOffline();
		GubFixture.menu(GUBUI.ACTION_CHECK_FOR_UPDATE);
		Window offer = GubFixture.window("Update Available");
		String[] listed = new String[2];
		GubFixture.edt(() -> {
			ListModel model = GubFixture.find(offer, JList.class, 0).getModel();
			assertEquals(2, model.getSize());
			listed[0] = ((GUB.VersionInfo)model.getElementAt(0)).getPath();
			listed[1] = ((GUB.VersionInfo)model.getElementAt(1)).getPath();
		});
		assertArrayEquals(new String[] { "data/new.txt", "lib/notes.txt" }, listed);
		GubFixture.click(offer, "OK");

		Window progress = GubFixture.window("Downloading Client Update ...");
		String[] status = new String[1];
		// Polls up to 100 times, 50 ms apart, while the label is still unread or starts with
		// "Downloading".
		for (int i = 0; i < 100 && (status[0] == null || status[0].startsWith("Downloading")); i++) {
			Thread.sleep(50);
			GubFixture.edt(() -> status[0] = GubFixture.find(progress, JLabel.class, 0).getText());
		}
		assertEquals("The update was downloaded. Restart the client to install it.", status[0]);
		assertEquals("new notes", read(new File(dir, "update/lib/notes.txt")));

		// Runs the client start's install step in this JVM. It must move update/'s files into the
		// run folder and leave none behind.
		StartClient.updateClient();
		assertEquals("new notes", read(new File(dir, "lib/notes.txt")));
		assertEquals("a new file", read(new File(dir, "data/new.txt")));
		assertFalse(new File(dir, "update/lib/notes.txt").exists());
	}
}
