/*
 * Writes a userinfo.properties file with three settings before start, then checks that the Options
 * dialog shows them and that every plugin with a settings component has its tab. It then changes
 * several controls and presses Ok. Finally it reads the properties file back, along with a JVM
 * system property, to see the changes stored and applied. Controls are found by their visible
 * text: buttons by their own text, fields by the label beside them.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gub.plugins.game.GamePluginDefinition;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

import pd.pfranz.ui.MenuUtil;

/** Options: the dialog shows the settings read at the start, and Ok applies and saves the changes. */
public class OptionsTest {
	/**
	 * Returns the first button whose text matches exactly; if none does, the test fails with that
	 * text as the message.
	 */
	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : GubFixture.findAll(c, AbstractButton.class)) {
			if (text.equals(b.getText()))
				return b;
		}
		throw new AssertionError(text);
	}

	/** The text field beside the label. */
	static JTextField field(Container c, String label) {
		for (JLabel l : GubFixture.findAll(c, JLabel.class)) {
			if (label.equals(l.getText()))
				return GubFixture.find(l.getParent(), JTextField.class, 0);
		}
		throw new AssertionError(label);
	}

	@Test
	public void optionsAreReadAtTheStartAndSavedOnOk() throws Exception {
		File dir = GubFixture.folder();
		for (String id : new String[] { "SFB", "SFBCampaign", "SFBTourn" })
			new File(dir, "library/" + id).mkdirs(); // the plugins' library folders, else Ok asks to create them
		Properties saved = new Properties();
		// The stored "0" values must show up as unselected checkboxes.
		saved.setProperty("rooms.floating", "0");
		saved.setProperty("beepWhenInactive", "0");
		// Stored in milliseconds and shown in seconds: 45000 appears as "45".
		saved.setProperty("gc_timer", "45000");
		try (OutputStream out = new FileOutputStream(new File(dir, "userinfo.properties"))) {
			saved.store(out, null);
		}
		GubFixture.start(dir);
		GubFixture.loginOffline();
		// rooms on the desktop: the global menu, with the board options under Options
		assertNotNull(MenuUtil.findActionItem(GUB.getGUB().getUI().getGUBMenuBar(), GUBUI.ACTION_BOARD_SAVE_AS_DEFAULT));

		GubFixture.menu(GUBUI.ACTION_OPTIONS);
		Window options = GubFixture.window("Options");
		GubFixture.edt(() -> {
			assertFalse(button(options, "Rooms in separate windows").isSelected());
			assertFalse(button(options, "Beep on messages in inactive windows").isSelected());
			assertEquals("45", field(options, "Garbage collection every (s, 0 = off):").getText());
			JTabbedPane tabs = GubFixture.find(options, JTabbedPane.class, 0);
			// Only plugins whose createSettingsComponent returns non-null need a tab, and the tab
			// is named after the plugin.
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray()) {
				if (def.createSettingsComponent() != null)
					assertTrue(def.getName(), tabs.indexOfTab(def.getName()) >= 0);
			}

			button(options, "Chat rooms as tabs of one window").setSelected(true);
			button(options, "Compressed library downloads").setSelected(true);
			button(options, "HTTP proxy").setSelected(true);
			field(options, "Proxy server:").setText("127.0.0.1");
			field(options, "Proxy port:").setText("3128");
			// 10 s entered here is saved as "10000" ms, the same conversion as the
			// garbage-collection timer.
			field(options, "Memory report every (s, 0 = off):").setText("10");
			// The first combo box is the look-and-feel choice; "Nimbus" is saved as its full class
			// name.
			GubFixture.find(options, JComboBox.class, 0).setSelectedItem("Nimbus");
		});
		GubFixture.click(options, "Ok");

		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(dir, "userinfo.properties"))) {
			props.load(in);
		}
		assertEquals("1", props.getProperty("rooms.chat.tabbed"));
		assertEquals("1", props.getProperty("compressedDownload"));
		// Selecting the HTTP proxy button is stored as proxySetting "2".
		assertEquals("2", props.getProperty("proxySetting"));
		assertEquals("127.0.0.1:3128", props.getProperty("proxyServer") + ":" + props.getProperty("proxyPort"));
		// Ok also applies the proxy host to the running JVM's system properties, not only to the
		// file.
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
		assertEquals("10000", props.getProperty("memory_timer"));
		assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", props.getProperty("LAF"));
	}
}
