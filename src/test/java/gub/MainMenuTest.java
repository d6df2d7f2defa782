/*
 * Starts the program once for the class, offline, after setting the super_user_password system
 * property, and keeps its working folder in dir for the bug report test. Each test opens a main
 * menu item and reads the window that comes up, mostly through text, which returns the first text
 * area's content read on the event thread. The tests check About, View Log, the Windows menu, the
 * Tools menu with the Debug Console, and the bug report zip.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLauncher;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.ui.MenuUtil;

/** The main menu's jobs, offline, as a super user: About, View Log, Windows, Tools, Create Bug Report. */
public class MainMenuTest {
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		// Set before start, so the property is already in place while the program starts.
		System.setProperty("super_user_password", "SUPER_USER_PASSWORD");
		dir = GubFixture.folder();
		GubFixture.start(dir);
		GubFixture.loginOffline();
	}

	static String text(Window w) throws Exception {
		String[] text = new String[1];
		GubFixture.edt(() -> text[0] = GubFixture.find(w, JTextArea.class, 0).getText());
		return text[0];
	}

	@Test
	public void aboutShowsTheVersionsOfTheClientAndThePlugins() throws Exception {
		GubFixture.menu(GUBUI.ACTION_ABOUT);
		Window about = GubFixture.window(AboutDlg.class);
		String text = text(about);
		// The version is followed by a blank line and the plugin list header; each plugin line is
		// indented two spaces and reads "name: version".
		assertTrue(text, text.contains("Version " + GameBoardController.getClientVersion() + "\n\nPlugin Versions:\n"));
		for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray()) {
			GamePlugin plugin = def.createPlugin();
			// Plugin definitions whose createPlugin returns null are not looked for in the text.
			if (plugin != null)
				assertTrue(text, text.contains("  " + def.getName() + ": " + plugin.getVersion() + "\n"));
		}
		GubFixture.click(about, "Close");
	}

	@Test
	public void viewLogShowsTheNetworkLog() throws Exception {
		// The log joins type and text with a colon, so "Info" and "hello log\n" appear as
		// "Info:hello log\n".
		GUB.getGUB().getUI().addToNetLog("Info", "hello log\n");
		GubFixture.menu(GUBUI.ACTION_VIEW_LOG);
		assertTrue(text(GubFixture.window("Network Log")).contains("Info:hello log\n"));
	}

	@Test
	public void windowsMenuBringsBackTheLauncher() throws Exception {
		GamePluginLauncher launcher = GUB.getGUB().getUI().getLauncher();
		// Iconifying, clicking the menu entry and the checks all run in one event-thread task, so
		// the launcher state is read right after the click.
		GubFixture.edt(() -> {
			launcher.setIcon(true);
			JMenu windows = (JMenu)MenuUtil.findActionItem(GUB.getGUB().getUI().getGUBMenuBar(), "Windows");
			for (int i = 0; i < windows.getItemCount(); i++) {
				if ("Game Launcher".equals(windows.getItem(i).getText()))
					windows.getItem(i).doClick();
			}
			assertFalse(launcher.isIcon());
			assertTrue(launcher.isSelected());
		});
	}

	@Test
	public void toolsMenuStartsTheToolsOfGubIniThePluginsAndTheSuperUser() throws Exception {
		List<String> tools = new ArrayList<String>();
		GubFixture.edt(() -> {
			JMenu menu = (JMenu)MenuUtil.findActionItem(GUB.getGUB().getUI().getGUBMenuBar(), "Tools");
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				// Null entries such as separators are skipped; only items whose command starts
				// with the tool prefix count.
				if (item != null && item.getActionCommand().startsWith(GUBUI.ACTION_TOOLS_TOOL))
					tools.add(item.getText());
			}
		});
		// The menu order fixes the indexes: prefix+0 is Debug Console and prefix+1 is Dice
		// Monitor.
		assertEquals("[Debug Console, Dice Monitor, SSD Definition Tool]", tools.toString());

		GubFixture.menu(GUBUI.ACTION_TOOLS_TOOL + 1);
		assertNotNull(GubFixture.window("Dice Monitor"));

		GubFixture.menu(GUBUI.ACTION_TOOLS_TOOL + 0);
		Window console = GubFixture.window("Debug Console");
		GubFixture.edt(() -> {
			JTextField input = GubFixture.find(console, JTextField.class, 0);
			input.setText("gub.getUserName() + 1");
			// Posting the action event runs the typed expression as Enter would; the console
			// echoes it after "> " and prints "nobody1", the user name with 1 appended.
			input.postActionEvent();
		});
		assertTrue(text(console), text(console).contains("> gub.getUserName() + 1\nnobody1\n"));
	}

	@Test
	public void bugReportZipsTheDescriptionUserInfoAndLogs() throws Exception {
		GubFixture.menu(GUBUI.ACTION_CREATE_BUG_REPORT);
		Window describe = GubFixture.window("Enter description of problem");
		GubFixture.edt(() -> GubFixture.find(describe, JTextArea.class, 0).setText("The board froze."));
		GubFixture.click(describe, "OK");
		File zip = new File(dir, "report.zip");
		// The chosen name "report" becomes report.zip.
		GameRoom.choose("Save Bug Report File As...", new File(dir, "report"));
		GubFixture.click(GubFixture.window("Send Bug Report"), "OK");

		List<String> entries = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(e -> entries.add(e.getName()));
		}
		// The entries must appear in exactly this order.
		assertEquals("[userinfo.properties, bug_report.txt, debug.err, debug.out]", entries.toString());
		// The report text is also kept in the debug folder, where it is read back to check the
		// version and the description block.
		String report = new String(Files.readAllBytes(new File(dir, "debug/bug_report.txt").toPath()));
		assertTrue(report, report.contains("Client Version = 4.0.35"));
		assertTrue(report, report.contains("Start of Description ------\nThe board froze.\n"));
	}
}
