/*
 * Shows the application preferences in a modal tabbed dialog: init loads each control from the
 * static GUB settings and from the GUBUI instance, and adds a tab for each game plugin definition
 * whose createSettingsComponent returns a component. The constructor blocks in show until Ok or
 * Cancel disposes the dialog. On Ok, actionPerformed first checks the three number fields and then
 * every plugin component, returning with the dialog still open at the first failure; only after
 * all checks pass does it write every setting back, set up the proxy, have each plugin save and
 * store the user info. Cancel drops all edits.
 */
package gub;

import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;

/**
 * Modal preferences dialog: chat, windows, network and timer settings of GUB and GUBUI, and one
 * tab per game plugin with the plugin's settings component. Building it shows it; Ok applies
 * and saves the settings.
 */
public class OptionsDlg extends JDialog implements ActionListener {
	static final String ACTION_OK = "ACTION_OK";
	static final String ACTION_CANCEL = "ACTION_CANCEL";

	/**
	 * Fetched once in the constructor; init reads the current values from it and Ok writes the new
	 * ones to it.
	 */
	GUBUI ui;

	JComboBox lookAndFeel;
	JCheckBox timestampShown = new JCheckBox("Show time stamps in chat");
	JCheckBox timestampGMT = new JCheckBox("Show time stamps in GMT");
	JCheckBox autoFocusChatArea = new JCheckBox("Keep the focus on the chat line");
	JCheckBox beepWhenInactive = new JCheckBox("Beep on messages in inactive windows");
	JTextField chatLineHistoryLimit = new JTextField(6);

	JCheckBox floatingRooms = new JCheckBox("Rooms in separate windows");
	JCheckBox tabbedChatRooms = new JCheckBox("Chat rooms as tabs of one window");
	JCheckBox defaultRoomFloating = new JCheckBox("Default room in a separate window");
	JCheckBox doubleBuffer = new JCheckBox("Double buffering");
	JCheckBox doubleBufferImages = new JCheckBox("Double buffer board images");
	JCheckBox boardAsImage = new JCheckBox("Draw the board as an image");

	JCheckBox useExternalDieRoller = new JCheckBox("Use the external die roller");
	JCheckBox compressedDownload = new JCheckBox("Compressed library downloads");
	/**
	 * The index of each button is the number stored by GUB.setProxySetting, so the button order
	 * must match those values.
	 */
	JRadioButton[] proxy = { new JRadioButton("No proxy"), new JRadioButton("SOCKS proxy"),
			new JRadioButton("HTTP proxy") };
	JTextField proxyServer = new JTextField(20);
	JTextField proxyPort = new JTextField(6);
	JTextField proxyUsername = new JTextField(12);
	JPasswordField proxyPassword = new JPasswordField(12);

	JTextField memoryTimer = new JTextField(6);
	JTextField gcTimer = new JTextField(6);

	/** The settings components of the plugins (GamePluginSettings). */
	Vector pluginSettings = new Vector();

	public OptionsDlg(Frame owner, String title) {
		super(owner, title, true);
		ui = GUB.getGUB().getUI();
		init();
		pack();
		setLocationRelativeTo(owner);
		show();
	}

	protected void init() {
		JTabbedPane tabs = new JTabbedPane();

		lookAndFeel = new JComboBox(GUBUI.getLnFs());
		lookAndFeel.setSelectedItem(GUBUI.getLnfName(ui.getCurrentLookAndFeel()));
		timestampShown.setSelected(ui.isTimestampShown());
		timestampGMT.setSelected(ui.isTimestampGMT());
		autoFocusChatArea.setSelected(ui.getAutoFocusChatArea());
		beepWhenInactive.setSelected(GUB.beepWhenInactive());
		chatLineHistoryLimit.setText("" + ui.getChatLineHistoryLimit());
		tabs.addTab("General", createPanel(new JComponent[] { UIUtil.addField("Look and feel:", lookAndFeel),
				timestampShown, timestampGMT, autoFocusChatArea, beepWhenInactive,
				UIUtil.addField("Chat line history:", chatLineHistoryLimit) }));

		floatingRooms.setSelected(GUB.isFloatingRooms());
		tabbedChatRooms.setSelected(GUB.isTabbedChatRooms());
		defaultRoomFloating.setSelected(GUB.isDefaultRoomFloating());
		doubleBuffer.setSelected(ui.getDoubleBuffer());
		doubleBufferImages.setSelected(ui.getDoubleBufferImages());
		boardAsImage.setSelected(ui.getBoardAsImage());
		tabs.addTab("Windows", createPanel(new JComponent[] { floatingRooms, tabbedChatRooms, defaultRoomFloating,
				doubleBuffer, doubleBufferImages, boardAsImage }));

		useExternalDieRoller.setSelected(GUB.useExternalDieRoller());
		compressedDownload.setSelected(GUB.isCompressedDownload());
		ButtonGroup group = new ButtonGroup();
		JPanel proxies = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < proxy.length; i++) {
			group.add(proxy[i]);
			proxies.add(proxy[i]);
		}
		int setting = GUB.getProxySetting();
		// A stored value outside 0 to 2 falls back to index 0, No proxy.
		proxy[setting >= 0 && setting < proxy.length ? setting : 0].setSelected(true);
		proxyServer.setText(GUB.getProxyServer());
		proxyPort.setText(GUB.getProxyPort());
		proxyUsername.setText(GUB.getProxyUsername());
		proxyPassword.setText(GUB.getProxyPassword());
		tabs.addTab("Network", createPanel(new JComponent[] { useExternalDieRoller, compressedDownload, proxies,
				UIUtil.addField("Proxy server:", proxyServer), UIUtil.addField("Proxy port:", proxyPort),
				UIUtil.addField("Proxy user name:", proxyUsername),
				UIUtil.addField("Proxy password:", proxyPassword) }));

		memoryTimer.setText("" + GUB.getMemoryTimer());
		gcTimer.setText("" + GUB.getGCTimer());
		tabs.addTab("Timers", createPanel(new JComponent[] {
				UIUtil.addField("Memory report every (s, 0 = off):", memoryTimer),
				UIUtil.addField("Garbage collection every (s, 0 = off):", gcTimer) }));

		GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();
		for (int i = 0; i < defs.length; i++) {
			JComponent comp = defs[i].createSettingsComponent();
			// A definition that returns null gets no tab and no entry in pluginSettings.
			if (comp == null)
				continue;
			((GamePluginSettings)comp).loadSettings();
			// Each kept component is later cast to GamePluginSettings for validation and saving,
			// so it must implement that type.
			pluginSettings.addElement(comp);
			tabs.addTab(defs[i].getName(), comp);
		}

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(Util.makeButton("Ok", ACTION_OK, this));
		buttons.add(Util.makeButton("Cancel", ACTION_CANCEL, this));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	protected JPanel createPanel(JComponent[] comps) {
		// A one-column grid puts each control on its own row; placing it at NORTH of a
		// BorderLayout keeps the rows at their preferred height instead of stretching them to fill
		// the tab.
		JPanel panel = new JPanel(new GridLayout(0, 1, 2, 2));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (int i = 0; i < comps.length; i++)
			panel.add(comps[i]);
		JPanel outer = new JPanel(new BorderLayout());
		outer.add(panel, BorderLayout.NORTH);
		return outer;
	}

	/** A number of at least min from the field, or -1 after telling the user. */
	protected int readNumber(JTextField field, String name, int min) {
		try {
			int value = Integer.parseInt(field.getText().trim());
			// For example, with min 1 both "0" and "abc" fall through to the message; the -1
			// returned means failure, which cannot clash with a valid value since every min used
			// is 0 or more.
			if (value >= min)
				return value;
		} catch (NumberFormatException e) {
		}
		JOptionPane.showMessageDialog(this, name + " must be a number of at least " + min + ".", "Bad Value",
				JOptionPane.ERROR_MESSAGE);
		return -1;
	}

	public void actionPerformed(ActionEvent e) {
		if (ACTION_CANCEL.equals(e.getActionCommand())) {
			dispose();
			return;
		}
		int limit = readNumber(chatLineHistoryLimit, "The chat line history", 1);
		// Chained so at most one error message appears: once a field fails, the later fields are
		// skipped and also come out as -1.
		int memory = limit < 0 ? -1 : readNumber(memoryTimer, "The memory report time", 0);
		int gc = memory < 0 ? -1 : readNumber(gcTimer, "The garbage collection time", 0);
		if (gc < 0)
			return;
		// Plugin checks run before any setting is changed, so a rejected plugin value leaves all
		// settings unapplied.
		for (int i = 0; i < pluginSettings.size(); i++) {
			if (!((GamePluginSettings)pluginSettings.elementAt(i)).validateSettings())
				return;
		}

		String lnf = GUBUI.getLnfClassName((String)lookAndFeel.getSelectedItem());
		// Changes the look and feel only when the chosen name maps to a class different from the
		// current one; a null class name leaves it as it is.
		if (lnf != null && !lnf.equals(ui.getCurrentLookAndFeel()))
			ui.changeUI(lnf);
		ui.setTimestampShown(timestampShown.isSelected());
		ui.setTimestampGMT(timestampGMT.isSelected());
		ui.setAutoFocusChatArea(autoFocusChatArea.isSelected());
		GUB.setBeepWhenInactive(beepWhenInactive.isSelected());
		ui.setChatLineHistoryLimit(limit);

		GUB.setFloatingRooms(floatingRooms.isSelected());
		GUB.setTabbedChatRooms(tabbedChatRooms.isSelected());
		// The tabbed rooms window moves to the other kind of window while the old setting holds.
		if (defaultRoomFloating.isSelected() != GUB.isDefaultRoomFloating()) {
			GUB.getGUB().switchTabbedFrame();
			GUB.setDefaultRoomFloating(defaultRoomFloating.isSelected());
		}
		ui.setDoubleBuffer(doubleBuffer.isSelected());
		ui.setDoubleBufferImages(doubleBufferImages.isSelected());
		ui.setBoardAsImage(boardAsImage.isSelected());

		GUB.setUseExternalDieRoller(useExternalDieRoller.isSelected());
		GUB.setCompressedDownload(compressedDownload.isSelected());
		// The ButtonGroup, together with init selecting one button, leaves exactly one button
		// selected here.
		for (int i = 0; i < proxy.length; i++) {
			if (proxy[i].isSelected())
				GUB.setProxySetting(i);
		}
		GUB.setProxyServer(proxyServer.getText().trim());
		GUB.setProxyPort(proxyPort.getText().trim());
		GUB.setProxyUsername(proxyUsername.getText().trim());
		// getPassword returns a char array, which is turned into a String for storing.
		GUB.setProxyPassword(new String(proxyPassword.getPassword()));
		// Called after all four proxy values are stored, so the setup sees the new ones.
		GUB.setupProxy();

		GUB.setMemoryTimer(memory);
		GUB.setGCTimer(gc);

		// Plugins save only now, after every check has passed.
		for (int i = 0; i < pluginSettings.size(); i++)
			((GamePluginSettings)pluginSettings.elementAt(i)).saveSettings();
		// Writes all the changed settings to the saved user info before the dialog closes.
		GUB.saveDefaultUserInfo();
		dispose();
	}
}
