/*
 * Drives the login dialog against a local download server whose folder holds a users file, with
 * the program pointed at it through proxy settings written into userinfo.properties before
 * GubFixture.start reads them. A wrong password must bring a "Login Failed" dialog and leave the
 * mode at not logged. The dialog is then reopened from the launcher, and the right password must
 * switch the mode to PBEM and show the user in the launcher's status label.
 */
package gub;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Login in PBEM mode: the login check's fixed URL reaches the stand-in through the program's HTTP
 * proxy setting; a wrong password is refused, a known user is logged in, also with a '&' in the password.
 */
public class PbemLoginTest {
	/**
	 * Fields are filled by their position in the dialog (user name, password, then the third text
	 * field), and the mode combo box is set on the event thread before Ok is clicked.
	 */
	static void login(String password) throws Exception {
		Window login = GubFixture.window("Login Dialog");
		GubFixture.edt(() -> {
			List<JTextComponent> fields = GubFixture.findAll(login, JTextComponent.class);
			fields.get(0).setText("tester");
			fields.get(1).setText(password);
			fields.get(2).setText("Test User");
			GubFixture.find(login, JComboBox.class, 0).setSelectedItem("PBEM Mode");
		});
		GubFixture.click(login, "Ok");
	}

	@Test
	public void pbemLoginRefusesAWrongPasswordAndLogsInAKnownUser() throws Exception {
		File server = DownloadServerFixture.folder();
		// The users entry gives tester the password "se&cret", so the '&' has to reach the server
		// intact for the second login to pass.
		Files.write(new File(server, "users").toPath(), "tester=se&cret\n".getBytes("UTF-8"));
		int port = DownloadServerFixture.start(server);
		File dir = GubFixture.folder();
		Properties user = new Properties();
		user.setProperty("proxySetting", "2");
		user.setProperty("proxyServer", "127.0.0.1");
		user.setProperty("proxyPort", String.valueOf(port));
		// Must be written before GubFixture.start so the program picks up the proxy host and port
		// at startup.
		try (OutputStream out = new FileOutputStream(new File(dir, "userinfo.properties"))) {
			user.store(out, null);
		}
		GubFixture.start(dir);

		login("wrong");
		GubFixture.click(GubFixture.window("Login Failed"), "OK");
		assertEquals(GUB.MODE_NOT_LOGGED, GUB.getMode());

		ChatTest.press(GUB.getGUB().getUI().getLauncher(), "Login...");
		login("se&cret");
		// The mode changes after the click returns, so it polls up to 100 × 50 ms = 5 s before
		// asserting.
		for (int i = 0; i < 100 && GUB.getMode() != GUB.MODE_PBEM; i++)
			Thread.sleep(50);
		assertEquals(GUB.MODE_PBEM, GUB.getMode());
		assertEquals("tester", GUB.getGUB().getUserName());
		// A one-slot array lets the lambda run on the event thread hand the label text back, since
		// it cannot assign a local.
		String[] status = new String[1];
		GubFixture.edt(() -> {
			for (JLabel label : GubFixture.findAll(GUB.getGUB().getUI().getLauncher(), JLabel.class))
				if (label.getText() != null && label.getText().startsWith("PBEM"))
					status[0] = label.getText();
		});
		assertEquals("PBEM as tester", status[0]);
	}
}
