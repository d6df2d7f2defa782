package gub;

import gub.start.StartClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import pd.pfranz.ui.MenuUtil;

/**
 * Starts the program as `java -jar start.jar` does (StartClient.main, then GUB.main), in a fresh
 * working folder, and drives its windows. GUB is a singleton, so start it once per test class
 * (surefire gives each test class a JVM of its own). Usage:
 *
 *   File dir = GubFixture.folder();          // temp working folder, with the built plugin jars in plugins/
 *   // ... put userinfo.properties, update/ files and the like into dir ...
 *   GubFixture.start(dir);                   // StartClient.main with curDir=dir; the login dialog comes up
 *   GubFixture.loginOffline();               // fills the login dialog, mode "Offline", Ok; waits for offline mode
 *   GubFixture.menu(GUBUI.ACTION_ABOUT);     // clicks the main menu item with that action command (does not wait)
 *   Window w = GubFixture.window(AboutDlg.class); // waits for a shown window of that type (or with that title)
 *   GubFixture.click(w, "Close");            // clicks the button with that text, on the event thread
 *   GubFixture.edt(() -> ...);               // runs code on the event thread and waits for it
 *   T c = GubFixture.find(w, JTable.class, 0); // the first component of that type in the window
 */
public class GubFixture {
	public interface Code {
		void run() throws Exception;
	}

	public static File folder() throws Exception {
		File dir = Files.createTempDirectory("gub").toFile();
		File plugins = new File(dir, "plugins");
		plugins.mkdir();
		// Plugin jars come from gub.test.plugins, by default target/plugins; if that folder is
		// missing, listFiles returns null and this loop throws.
		for (File jar : new File(System.getProperty("gub.test.plugins", "target/plugins")).listFiles())
			Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath());
		return dir;
	}

	public static void start(File dir) throws Exception {
		// Must be set before main, which takes curDir as the working folder.
		System.setProperty("curDir", dir.getPath());
		StartClient.main(new String[0]);
	}

	public static void loginOffline() throws Exception {
		final Window login = window("Login Dialog");
		edt(() -> {
			List<JTextComponent> fields = findAll(login, JTextComponent.class);
			// Fields are filled by their order in the dialog, so a change to its layout breaks
			// this.
			fields.get(0).setText("tester");
			fields.get(1).setText("secret");
			fields.get(2).setText("Test User");
			find(login, JComboBox.class, 0).setSelectedItem("Offline");
		});
		click(login, "Ok");
		// Waits up to 10 s but does not fail on timeout; the next step that needs offline mode
		// fails instead.
		for (int i = 0; i < 200 && GUB.getMode() != GUB.MODE_OFFLINE; i++)
			Thread.sleep(50);
	}

	public static void menu(String action) throws Exception {
		final JMenuItem item = MenuUtil.findActionItem(GUB.getGUB().getUI().getGUBMenuBar(), action);
		if (item == null)
			throw new AssertionError("no menu item " + action);
		// invokeLater, so that a modal dialog opened by the item does not block the test thread.
		SwingUtilities.invokeLater(item::doClick);
	}

	public static Window window(String title) throws Exception {
		// Only frames and dialogs have titles; no other window ever matches.
		return window(title, w -> title.equals(w instanceof Frame ? ((Frame)w).getTitle()
				: w instanceof Dialog ? ((Dialog)w).getTitle() : null));
	}

	public static Window window(Class<? extends Window> type) throws Exception {
		return window(type.getName(), type::isInstance);
	}

	static Window window(String name, Predicate<Window> match) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// Hidden windows are skipped, because getWindows also returns disposed windows and
				// ones not shown yet.
				if (w.isShowing() && match.test(w))
					return w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + name);
	}

	public static void click(Container c, String text) throws Exception {
		for (AbstractButton b : findAll(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				// Runs the click and waits for it, so a modal dialog opened by the button blocks
				// here until it closes; GameRoom.press clicks later instead.
				edt(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void edt(Code code) throws Exception {
		// Already on the event thread, the code runs directly, because invokeAndWait throws an
		// Error when called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			code.run();
			return;
		}
		Throwable[] failed = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				code.run();
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		// Rethrows the failure on the caller's thread; Errors such as AssertionError keep their
		// type.
		if (failed[0] instanceof Error)
			throw (Error)failed[0];
		if (failed[0] != null)
			throw (Exception)failed[0];
	}

	public static <T> T find(Container c, Class<T> type, int index) {
		return findAll(c, type).get(index);
	}

	public static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Searches depth first in component order, so index 0 is the first match in that order.
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp))
				found.add(type.cast(comp));
			// A matching component is searched too if it is also a container.
			if (comp instanceof Container)
				found.addAll(findAll((Container)comp, type));
		}
		return found;
	}
}
