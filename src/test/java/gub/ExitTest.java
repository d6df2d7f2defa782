package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Permission;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Exit: after the confirmation the window bounds and settings are saved, then the JVM exits. */
public class ExitTest {
	@Test
	public void exitSavesUserInfo() throws Exception {
		File dir = GubFixture.folder();
		GubFixture.start(dir);
		GubFixture.loginOffline();
		File userinfo = new File(dir, "userinfo.properties");
		userinfo.delete();
		// Stays -1 until the exit check records a status; the wait loop below polls for that
		// change.
		int[] exitStatus = { -1 };
		// stops the program's System.exit on the event thread (surefire's own exit passes), keeps its status
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so only exits are intercepted.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				if (SwingUtilities.isEventDispatchThread()) {
					exitStatus[0] = status;
					throw new SecurityException("exit");
				}
			}
		});
		GubFixture.menu(GUBUI.ACTION_EXIT_APP);
		GubFixture.click(GubFixture.window("Exit Client"), "Yes");
		// Waits up to 10 s (200 × 50 ms), because the exit runs later on the event thread after
		// Yes.
		for (int i = 0; i < 200 && exitStatus[0] < 0; i++)
			Thread.sleep(50);
		assertEquals(0, exitStatus[0]);
		// Read only after the exit attempt, since the bounds and settings are saved before it.
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(userinfo)) {
			props.load(in);
		}
		assertEquals("" + GUB.getGUB().getUI().getWidth(), props.getProperty("WindowWidth"));
		assertEquals("tester", props.getProperty("username"));
		assertTrue(props.containsKey("rect:Game Launcher"));
	}
}
