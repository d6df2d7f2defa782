package gub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Tools - Library against the download server stand-in: Update List, the checksum check that
 * selects the new and changed files, Download, Export List (CSV) and Upload.
 */
public class LibraryTest {
	static void write(File file, String text) throws Exception {
		// Creates the parent folders, since the library paths are nested, for example
		// library/SFB/ships.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Waits for the background job to end: Download is enabled again. */
	static void waitForButtons(Window w) throws Exception {
		boolean[] enabled = new boolean[1];
		// Polls up to 100 × 50 ms, reading the buttons on the event thread; after the limit it
		// returns without failing, and the assertions that follow report the problem.
		for (int i = 0; i < 100 && !enabled[0]; i++) {
			Thread.sleep(50);
			GubFixture.edt(() -> {
				for (JButton b : GubFixture.findAll(w, JButton.class))
					enabled[0] |= "Download".equals(b.getText()) && b.isEnabled();
			});
		}
	}

	static void choose(String title, File file) throws Exception {
		Window w = GubFixture.window(title);
		GubFixture.edt(() -> {
			JFileChooser chooser = GubFixture.find(w, JFileChooser.class, 0);
			// Sets the file through the multi-selection setter, so the same helper works for both
			// the Save chooser and the Open chooser.
			chooser.setSelectedFiles(new File[] { file });
			chooser.approveSelection();
		});
	}

	@Test
	public void updateListCheckDownloadExportAndUpload() throws Exception {
		File dir = GubFixture.folder();
		File server = DownloadServerFixture.folder();
		write(new File(server, "library/SFB/readme.txt"), "read me");
		write(new File(server, "library/SFB/ships/fed.txt"), "fed v2");
		write(new File(server, "library/SFB/ships/kzin.txt"), "kzin");
		write(new File(dir, "library/SFB/ships/fed.txt"), "fed v1");
		write(new File(dir, "library/SFB/ships/kzin.txt"), "kzin");
		// The server is started first, and its address is set once GUB exists after start, before
		// the login.
		int port = DownloadServerFixture.start(server);
		GubFixture.start(dir);
		DownloadServerFixture.use(port);
		GubFixture.loginOffline();

		GubFixture.menu(GUBUI.ACTION_TOOLS_LIBRARY);
		Window library = GubFixture.window("Library");
		JTabbedPane tabs = GubFixture.find(library, JTabbedPane.class, 0);
		// The table of the tab selected at open, which is asserted to be SFB.
		JTable table = GubFixture.find((Container)tabs.getSelectedComponent(), JTable.class, 0);
		assertEquals("SFB", tabs.getTitleAt(tabs.getSelectedIndex()));
		GubFixture.click(library, "Update List");
		GubFixture.click(GubFixture.window("Check for Updates"), "Yes");
		waitForButtons(library);
		int[][] rows = new int[1][];
		GubFixture.edt(() -> {
			// The three rows are readme.txt, then the two files under "ships"; the folder name
			// shows in the first column of row 1.
			assertEquals(3, table.getRowCount());
			assertEquals("ships", table.getValueAt(1, 0));
			rows[0] = table.getSelectedRows();
		});
		// readme.txt is missing here and fed.txt differs; kzin.txt is the same
		assertArrayEquals(new int[] { 0, 1 }, rows[0]);

		GubFixture.click(library, "Download");
		GubFixture.click(GubFixture.window("Message"), "OK");
		assertEquals("read me", read(new File(dir, "library/SFB/readme.txt")));
		assertEquals("fed v2", read(new File(dir, "library/SFB/ships/fed.txt")));

		ChatTest.press(library, "Export List");
		choose("Save", new File(dir, "list"));
		// "list" is saved as list.csv; polls for it up to 100 × 50 ms.
		for (int i = 0; i < 100 && !new File(dir, "list.csv").exists(); i++)
			Thread.sleep(50);
		// The export equals the local library/library.SFB list, which starts with the CSV header.
		assertEquals(read(new File(dir, "library/library.SFB")), read(new File(dir, "list.csv")));
		assertTrue(read(new File(dir, "list.csv")).startsWith("Folder,Description,path,checksum\n"));

		write(new File(dir, "mine.txt"), "my ship");
		ChatTest.press(library, "Upload New File(s)");
		Window upload = GubFixture.window("Upload for the SFB Library");
		ChatTest.press(upload, "Add");
		choose("Open", new File(dir, "mine.txt"));
		JTable files = GubFixture.find(upload, JTable.class, 0);
		// The added file shows as a row only after a while; the test waits for it before setting
		// the description in column 1.
		for (int i = 0; i < 100 && files.getRowCount() == 0; i++)
			Thread.sleep(50);
		GubFixture.edt(() -> files.setValueAt("My ship", 0, 1));
		GubFixture.click(upload, "Upload");
		GubFixture.click(GubFixture.window("Message"), "OK");
		assertEquals("my ship", read(new File(server, "library/SFB/mine.txt")));
		// The server stores the description as "name=description" in the game's .desc file.
		assertTrue(read(new File(server, "library/SFB.desc")).contains("mine.txt=My ship"));
	}
}
